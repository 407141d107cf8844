/*
 * Holds operand type codes and small helpers that classify or unbox operand values. The parser
 * helpers return zero for null instead of failing. char2int maps the letters i, n, s and d to the
 * INT, DOUBLE, STRING and DATE codes. DataStoreStatement uses the isConstance tests to decide
 * which tokens keep their text and which are replaced.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

/**
 * 操作数
 *
 */
public class Operand {
	/**
	 * 常量数值型 int double long float byte short BigInteger BigDecimal
	 * 常量布尔型 true false
	 * 常量字符型
	 * 变量
	 * 函数表达式
	 */

	/**
	 * 操作数的类型
	 */
	public static final int PARA = -99;
	public static final int FUNCTION = -100;
	public static final int INT = -1;
	public static final int STRING = -2;
	public static final int DATE = -3;
	public static final int DOUBLE = -4;
	public static final int LONG = -5;
	public static final int FLOAT = -6;
	public static final int BOOL = -7;
	public static final int BYTE = -9;
	public static final int SHORT = -10;
	public static final int BIGDECIMAL = -11;
	public static final int BIGINTEGER = -12;

	/**
	 * A null wrapper becomes zero for each of these four unboxing helpers.
	 */
	static int parserInt(Integer integer) {
		return integer == null ? 0 : integer.intValue();
	}

	static double parserDouble(Double dbl) {
		return dbl == null ? 0.0 : dbl.doubleValue();
	}

	static float parserFloat(Float flt) {
		return flt == null ? 0 : flt.floatValue();
	}

	static long parserLong(Long lng) {
		return lng == null ? 0 : lng.longValue();
	}

	/**
	 * Any letter other than i, n, s or d raises a DQL exception.
	 */
	static int char2int(char type) throws AppException {
		int r;
		switch (type) {
		case 'i':
			r = INT;
			break;
		case 'n':
			r = DOUBLE;
			break;
		case 's':
			r = STRING;
			break;
		case 'd':
			r = DATE;
			break;

		default:
			throw new AppException(ExceptionCode.DQLEXCEPTION, "目前不支持此种数据类型" + type);
		}
		return r;
	}

	public static boolean isConstanceString(Object infixValue) {
		// Matches string tokens whose first character after trimming is a single quote, the form
		// that literals and quoted substituted values take.
		return (infixValue instanceof String) && infixValue.toString().trim().charAt(0) == '\'';
	}

	public static boolean isConstanceBoolean(Object infixValue) {
		// Tests toString without case, so Boolean objects as well as the words true and false
		// match.
		return "true".equalsIgnoreCase(infixValue.toString()) || "false".equalsIgnoreCase(infixValue.toString());
	}

	public static boolean isConstanceNumber(Object infixValue) {
		return infixValue instanceof Number;
	}

}
