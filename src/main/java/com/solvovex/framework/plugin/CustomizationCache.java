/*
 * Caches customization values in two static levels: the outer key selects an institution's inner
 * map, which maps zjm to khhm. addCustomization creates the inner map on first use, and a repeated
 * zjm replaces the earlier value. The lookups return null when the institution is null, empty or
 * unknown, or when zjm is absent.
 */
package com.solvovex.framework.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账户客户化缓存
 */
public class CustomizationCache {
    //账户客户化缓存，第一个string为机构号，第二个string为账种，第三个string为客户号
    private static LinkedHashMap<String, LinkedHashMap<String, String>> customizationList = new LinkedHashMap<>(
            809);
    public static void clear() {
        customizationList.clear();
    }

    public static void addCustomization(String pBizInstitution, String zjm, String khhm) {
        LinkedHashMap<String, String> list;
        if (customizationList.get(pBizInstitution) == null) {
            list = new LinkedHashMap<>();
        } else {
            list = customizationList.get(pBizInstitution);
        }
        list.put(zjm, khhm);
        // Putting an existing inner map back changes nothing; this put only matters for a newly
        // created map.
        customizationList.put(pBizInstitution, list);
    }

    public static String getCustomization(String pBizInstitution, String zjm) {
        String customCid = null;
        Map<String, String> map = getCustomizationMap(pBizInstitution);
        if (map != null && map.get(zjm) != null) {
            customCid = map.get(zjm);
        }
        return customCid;
    }

    /**
     * Returns the stored inner map itself, so changes a caller makes to it change the cache.
     */
    public static Map<String, String> getCustomizationMap(String pBizInstitution) {
        Map<String, String> map = null;
        if (pBizInstitution != null && !"".equals(pBizInstitution)) {
            map = customizationList.get(pBizInstitution);
        }
        return map;
    }
}
