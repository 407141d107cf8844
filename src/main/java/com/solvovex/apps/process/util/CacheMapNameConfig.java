/*
 * Maps the integer indexes 0 to 4 to cache names; the map is filled once by the static initializer
 * when the class loads.
 */
package com.solvovex.apps.process.util;

import java.util.HashMap;
import java.util.Map;

/**
 * map缓存的名称
 *
 */
public class CacheMapNameConfig {
    public static final Map<Integer,String> MAP_NAME = new HashMap<>();
    static{
        MAP_NAME.put(0, "adbean");
        MAP_NAME.put(1, "dpbean");
        MAP_NAME.put(2, "pdabean");
        MAP_NAME.put(3, "pdbean");
        MAP_NAME.put(4, "tdbean");
    }
}
