package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.UUID;

/**
 * String helpers. A "Chinese" character is any character above U+00FF: it counts as width 2 in
 * chnStrLen and chnSubstring, every other character as width 1.
 */
public class StringUtil {

	/** 32 hex digits, usable in DOM ids, session keys and file names. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Leading and trailing blanks removed; null gives "". */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** Trailing blanks removed; null gives "". */
	public static String rTrim(String s) throws AppException {
		if (s == null) {
			return "";
		}
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) <= ' ') {
			end--;
		}
		return s.substring(0, end);
	}

	private static boolean isChn(char c) {
		return c > 0xff;
	}

	/** The number of Chinese characters: "张三abcdefgh" gives 2. */
	public static int getChnNumber(String s) {
		int n = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (isChn(s.charAt(i))) {
					n++;
				}
			}
		}
		return n;
	}

	/** The number of other characters: "张三abcdefgh" gives 8. */
	public static int getchrNumber(String s) {
		return s == null ? 0 : s.length() - getChnNumber(s);
	}

	/** The width, Chinese characters counting 2. */
	public static int chnStrLen(String s) {
		return s == null ? 0 : s.length() + getChnNumber(s);
	}

	/**
	 * The characters that lie wholly within widths begin (inclusive) to end (exclusive); a Chinese
	 * character cut by either bound is left out, so chnStrLen of the result is at most end-begin.
	 */
	public static String chnSubstring(String s, int begin, int end) throws AppException {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < s.length() && pos < end; i++) {
			char c = s.charAt(i);
			int w = isChn(c) ? 2 : 1;
			if (pos >= begin && pos + w <= end) {
				sb.append(c);
			}
			pos += w;
		}
		return sb.toString();
	}

	public static double stringToDouble(String s) throws AppException {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new AppException(ExceptionCode.FormatError, "【" + s + "】不是有效的数字");
		}
	}

	public static int stringToInt(String s) throws AppException {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new AppException(ExceptionCode.FormatError, "【" + s + "】不是有效的整数");
		}
	}

	/** The text of a Clob; a null Clob (a NULL column) gives null. */
	public static String clob2string(Clob clob) throws AppException {
		if (clob == null) {
			return null;
		}
		try {
			Reader r = clob.getCharacterStream();
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				for (int n; (n = r.read(buf)) != -1;) {
					sb.append(buf, 0, n);
				}
				return sb.toString();
			} finally {
				r.close();
			}
		} catch (SQLException e) {
			throw new AppException(ExceptionCode.SQLError, "读取clob出错:" + e.getMessage());
		} catch (IOException e) {
			throw new AppException(ExceptionCode.IOError, "读取clob出错:" + e.getMessage());
		}
	}
}
