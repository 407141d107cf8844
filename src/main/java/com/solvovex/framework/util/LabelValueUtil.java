package com.solvovex.framework.util;

import com.solvovex.framework.plugin.LocalValueCache;

public class LabelValueUtil {

	/**
	 * 将标签描述的key转换成具体的值: the text of key in the messages loaded by MessagePlugIn; a key
	 * with no message is itself the label text and is returned unchanged.
	 */
	public static String getLabelValue(String key) {
		String value = LocalValueCache.getLocalValue(key);
		return value == null ? key : value;
	}
}
