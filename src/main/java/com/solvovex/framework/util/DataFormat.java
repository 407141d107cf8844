/*
 * Turns values into display text. formatValue chooses a date mask or a number mask by the value's
 * type. The formatDouble overloads either build a "0.###" mask or take one given by the caller.
 * Every number mask goes through decimalFormat, which rounds half up and reports a bad pattern as
 * AppException. numberToChinese spells a money amount with the digit and unit tables.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Value formatting. Number masks are DecimalFormat patterns ("#,##0.00"), date masks DateUtil
 * masks.
 */
public class DataFormat {

	/**
	 * Indexed by digit value, 0 to 9.
	 */
	private static final String NUM = "零壹贰叁肆伍陆柒捌玖";
	private static final String[] SMALL_UNIT = { "", "拾", "佰", "仟" };
	/**
	 * Indexed by (p / 4) % 4, where p is the digit's position from the right: p = 4 gives 万, p = 8
	 * gives 亿, and p = 12 gives 万 again.
	 */
	private static final String[] BIG_UNIT = { "", "万", "亿", "万" };

	/** A Date with a date mask, a Number with a number mask; other values as text, null as "". */
	public static String formatValue(Object value, String mask) throws AppException {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return DateUtil.FormatDate((Date) value, mask);
		}
		if (value instanceof Number) {
			// The number goes through its text into BigDecimal, so 0.1 formats from "0.1" rather
			// than from its binary double value.
			return decimalFormat(mask).format(new BigDecimal(value.toString()));
		}
		return value.toString();
	}

	public static String formatInt(int value) throws AppException {
		return String.valueOf(value);
	}

	/** At most decimals digits after the point, no trailing zeros, no grouping: 2.50 gives "2.5". */
	public static String formatDouble(double value, int decimals) throws AppException {
		StringBuilder mask = new StringBuilder("0");
		if (decimals > 0) {
			mask.append('.');
			for (int i = 0; i < decimals; i++) {
				mask.append('#');
			}
		}
		return decimalFormat(mask.toString()).format(value);
	}

	/** Up to 10 decimals, no trailing zeros: 12.0 gives "12". */
	public static String formatDouble(double value) throws AppException {
		return formatDouble(value, 10);
	}

	public static String formatDouble(double value, String mask) throws AppException {
		return decimalFormat(mask).format(value);
	}

	public static String formatBoolean(boolean value) throws AppException {
		return String.valueOf(value);
	}

	private static DecimalFormat decimalFormat(String mask) throws AppException {
		try {
			DecimalFormat df = new DecimalFormat(mask);
			// DecimalFormat rounds half-even by default; with HALF_UP, 2.5 under mask "0" gives
			// "3", not "2".
			df.setRoundingMode(java.math.RoundingMode.HALF_UP);
			return df;
		} catch (IllegalArgumentException e) {
			throw new AppException(ExceptionCode.FormatError, "数字格式【" + mask + "】不正确");
		}
	}

	/** The upper-case Chinese amount, to the fen: 1203.5 gives "壹仟贰佰零叁元伍角整". */
	public static String numberToChinese(double value) throws AppException {
		// Rounds to whole fen once; the sign is added back separately below.
		long cents = Math.round(Math.abs(value) * 100);
		long yuan = cents / 100;
		int jiao = (int) (cents / 10 % 10);
		int fen = (int) (cents % 10);
		StringBuilder sb = new StringBuilder();
		String digits = String.valueOf(yuan);
		int len = digits.length();
		for (int i = 0; i < len; i++) {
			int d = digits.charAt(i) - '0';
			int p = len - 1 - i;
			sb.append(NUM.charAt(d));
			if (d != 0) {
				sb.append(SMALL_UNIT[p % 4]);
			}
			// Trace for 100000: the loop builds "壹拾零万零零零零", the regex pass collapses the zeros to
			// "壹拾万零", and the trailing 零 is then dropped, giving "壹拾万".
			if (p % 4 == 0 && p > 0) {
				sb.append(BIG_UNIT[(p / 4) % 4]);
			}
		}
		String s = sb.toString().replaceAll("零+", "零").replaceAll("零(万|亿)", "$1").replaceAll("亿万", "亿")
				.replaceAll("零$", "");
		// The minus sign needs a nonzero rounded amount, so -0.001 gives "零元整" with no sign.
		StringBuilder r = new StringBuilder(value < 0 && cents > 0 ? "负" : "");
		if (yuan > 0) {
			r.append(s).append("元");
		}
		if (jiao > 0) {
			r.append(NUM.charAt(jiao)).append("角");
		} else if (yuan > 0 && fen > 0) {
			r.append("零");
		}
		if (fen > 0) {
			r.append(NUM.charAt(fen)).append("分");
		} else {
			r.append(yuan == 0 && jiao == 0 ? "零元整" : "整");
		}
		return r.toString();
	}
}
