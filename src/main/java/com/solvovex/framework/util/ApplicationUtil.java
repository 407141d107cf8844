/*
 * Looks up entries in CodeCache code tables: getCode upper-cases the table name, getCodeContent
 * falls back to the value itself, and isInCode is true only for a non-null mapping.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.plugin.CodeCache;

import java.util.Map;

public class ApplicationUtil {
	public static Map<String, String> getCode(String code) {
		return CodeCache.getCodeMap(code.toUpperCase());
	}

	public static String getCodeContent(String code, String value) {
		String content = CodeCache.getCodeContent(code, value);
		return content != null ? content : value;
	}

	public static boolean isInCode(String code, String value) {
		Map<String, String> codemap = getCode(code);
		return codemap.get(value) != null;
	}

}
