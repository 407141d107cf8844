/*
 * Contract for a statement over a logic expression. Parameter values are set by 1-based position,
 * the expression text is set, and replaceParaAndKey swaps tokens in a postfix list for values.
 * DataStoreStatement implements it.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface PrepareStatement {

	public void setDouble(int position, double value);
	public void setInt(int position, int value);
	public void setLong(int position, long value);
	public void setFloat(int position, float value);
	public void setBigDecimal(int position, BigDecimal value);
	public void setDate(int position, Date value);
	public void setString(int position, String value);
	public void setBool(int position, Boolean bool);

	/**
	 * Returns the list it was given, with tokens replaced in place.
	 */
	public List<Object> replaceParaAndKey(List<Object> infixExpList) throws AppException;
	
	public void setLogicExpress(String logicExpress);
}
