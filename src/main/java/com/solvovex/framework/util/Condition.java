package com.solvovex.framework.util;

/**
 * One "column operator value" part of a QuickDataStore condition; objValue is the value typed by
 * the column's type.
 */
public class Condition {

	private String columnName;
	private String operator;
	private String value;
	private Object objValue;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object getObjValue() {
		return objValue;
	}

	public void setObjValue(Object objValue) {
		this.objValue = objValue;
	}
}
