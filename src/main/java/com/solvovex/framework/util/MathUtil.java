package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.math.BigDecimal;

public class MathUtil {

	/** A plain decimal number, optionally signed: "12", "-3.5"; null or "" is not. */
	public static boolean isNumber(String s) throws AppException {
		return s != null && s.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/** Rounded half up to scale decimals. */
	public static double round(double value, int scale) throws AppException {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
