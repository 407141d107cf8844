/*
 * Reads a named parameter from a DataObject as a string and parses it as a double or int,
 * returning a default (zero unless one is given) when the value is null or empty; also appends "%"
 * to a key.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

public class ParaUtil {
	public static double getDoubleParaWithZero(DataObject para, String name) throws AppException {
		return getDoubleParaWithZero(para, name, 0);
	}

	public static double getDoubleParaWithZero(DataObject para, String name, double defaultDouble) throws AppException {
		double ret = defaultDouble;
		String numberString = para.getString(name, null);
		// Only null or the empty string fall back to the default, so text such as " " still goes
		// to the parser.
		if (numberString != null && (!numberString.equalsIgnoreCase("")))
			ret = StringUtil.stringToDouble(numberString);
		return ret;
	}

	public static int getIntParaWithZero(DataObject para, String name) throws AppException {
		return getIntParaWithZero(para, name, 0);
	}

	public static int getIntParaWithZero(DataObject para, String name, int defaultInt) throws AppException {
		int ret = defaultInt;
		String numberString = para.getString(name, null);
		if (numberString != null && (!numberString.equalsIgnoreCase("")))
			ret = StringUtil.stringToInt(numberString);
		return ret;
	}
	
	public static String addParaWithPercent(String key){
		// An empty key gives "%" alone and "abc" gives "abc%"; a null key throws
		// NullPointerException.
		if(key.equalsIgnoreCase(""))
			return "%";
		else 
			return key+"%";
	}
	
}
