/*
 * A static key-to-text table that MessagePlugIn fills. getLocalValue returns null for a null,
 * empty or unknown key, and a repeated addLocalValue replaces the earlier text.
 */
package com.solvovex.framework.plugin;

import java.util.LinkedHashMap;

public class LocalValueCache {
    private static LinkedHashMap<String, String> localValueList = new LinkedHashMap<String, String>();

    public static void clear() {
        localValueList.clear();

    }

    public static void addLocalValue(String valueName, String value) {
        localValueList.put(valueName, value);
    }

    public static String getLocalValue(String valueName) {
        if (valueName == null || "".equals(valueName)) {
            return null;
        }
        if (localValueList.containsKey(valueName)) {
            return localValueList.get(valueName);
        }
        return null;
    }
}
