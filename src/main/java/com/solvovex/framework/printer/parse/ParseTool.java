/*
 * Static string helpers for the template parser. They find matching braces, split and read words,
 * convert spreadsheet references such as "b2:d10" into numeric coordinates, and divide rounding
 * up. The methods keep no state, and only getStr and getS signal bad input with ParseException.
 */
package com.solvovex.framework.printer.parse;

import java.util.ArrayList;
import java.util.Stack;

public class ParseTool {
	/**
	 * Returns the index of the rightBrace that closes the first leftBrace, or -1 if there is no
	 * leftBrace or it is never closed. The stack only counts open braces: "a{b{c}}" pushes at 1
	 * and 3, pops at 5 and 6, and returns 6.
	 */
	public static int getMatchedBracePos(String content, String leftBrace,
			String rightBrace) {
		Stack<String> stack = new Stack<String>();
		int leftPos = content.indexOf(leftBrace);
		int rightPos = content.indexOf(rightBrace, leftPos);
		while (true) {
			// an opening brace before the current closing one: nest deeper
			if ((leftPos < rightPos) && (-1 != leftPos)) {
				stack.push(leftBrace);
				leftPos = content.indexOf(leftBrace, leftPos + 1);
				continue;
			}
			if (-1 == rightPos) {
				return -1;
			}
			if (stack.empty()) {
				return -1;
			}
			stack.pop();
			if (stack.empty()) {
				break;
			}
			rightPos = content.indexOf(rightBrace, rightPos + 1);
		}
		return rightPos;
	}

	/**
	 * Splits on a one-character separator and keeps empty parts, so "a,,b" gives "a", "", "b". A
	 * null or empty string or separator gives null.
	 */
	public static ArrayList<String> getWordBySpilt(String string, String spilt) {
		ArrayList<String> list = new ArrayList<String>();
		if ((string == null) || ("".equals(string)) || (spilt == null)
				|| ("".equals(spilt))) {
			return null;
		}
		StringBuffer sb = new StringBuffer(string);
		String splt = spilt;
		int i = 0;
		int len = sb.length();
		int j = 0;
		while (i < len) {
			i = sb.indexOf(splt, j);
			if (i < 0) {
				break;
			}
			list.add(sb.substring(j, i));
			j = i + 1;
		}
		list.add(sb.substring(sb.lastIndexOf(splt) + 1));
		return list;
	}

	/**
	 * Reads backwards from the end and returns the trailing run of letters and digits, so "  $D"
	 * gives "D"; null gives an empty string.
	 */
	public static String getWordFromExpression(String content) {
		if (content != null) {
			int i = content.length();
			StringBuffer result = new StringBuffer("");
			while (i > 0) {
				i--;
				char ch = content.charAt(i);
				if ((Character.isLetter(ch)) || (Character.isDigit(ch))) {
					result.insert(0, ch);
				} else {
					return result.toString();
				}
			}
			return result.toString();
		}
		return "";
	}

	/**
	 * Six comma-separated fields are returned as given. Otherwise a range like "b2:d10" becomes
	 * "2", "2", "4", "10", "false", "false" via getS. Null or empty input gives null, and anything
	 * else without a colon after its first character throws.
	 */
	public static String[] getStr(String s) throws ParseException {
		String[] array = null;
		if ((s != null) && (!"".equals(s))) {
			array = s.split(",");
			if (array.length != 6) {
				int colon = s.indexOf(":");
				if (colon > 0) {
					String first = s.substring(0, colon);
					String second = s.substring(colon + 1);
					StringBuffer sb = new StringBuffer();
					sb.append(getS(first)).append(",").append(getS(second))
							.append(",").append("false,false");
					array = sb.toString().split(",");
				} else {
					throw new ParseException("解析字符串时出错：内容为：" + s);
				}
			}
		}
		return array;
	}

	/**
	 * Leading letters become the base-26 column number (A=1, AA=27), followed by the digits, so
	 * "c12" gives "3,12". Letters-only text is rejected because pos stays 0.
	 */
	public static String getS(String s) throws ParseException {
		StringBuffer result = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		int i;	int pos = 0;
		// Null or empty input falls through to return an empty string.
		if ((s != null) && (!"".equals(s))) {
			int size = s.length();
			for (i = 0; i < size; i++) {
				char c = s.charAt(i);
				if (!Character.isLetter(c)) {
					pos = i;
					break;
				}
				sb.append(Character.toUpperCase(c));
			}

			String numS = s.substring(pos);
			for (int j = 0; j < numS.length(); j++) {
				char c = numS.charAt(j);
				if (!Character.isDigit(c)) {
					throw new ParseException("检查数字时，不全是数字！");
				}
			}
			String cton = sb.toString();

			int sum = 0;
			for (i = 0; i < cton.length(); i++) {
				// '@' is the character just before 'A', so 'A' maps to 1 and 'Z' to 26.
				int c = cton.charAt(i) - '@';
				sum = sum * 26 + c;
			}
			result.append(sum).append(",").append(numS);
			return result.toString();
		}
		return sb.toString();
	}

	public static boolean isExpression(String str) {
		return (str != null) && (str.trim().startsWith("$"));
	}

	/**
	 * Divides and rounds up when there is a remainder, so 7 and 3 give 3. A negative dividend is
	 * not rounded up because its remainder is not positive, and a zero divisor throws
	 * ArithmeticException.
	 */
	public static int getDivTop(int divdn, int divn) {
		int dtmp = divdn / divn;
		int mtmp = divdn % divn;
		if (mtmp > 0) {
			dtmp++;
		}
		return dtmp;
	}
}
