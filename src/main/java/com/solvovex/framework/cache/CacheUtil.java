/*
 * Keeps a lazily created single instance that maps cache names to ConcurrentHashMap instances,
 * creating each named map on its first request.
 */
package com.solvovex.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存类
 * 
 *
 */
public class CacheUtil {

  /**
   * 获取缓存util 实例
   * 
   * @return 缓存util实例
   */
  public static synchronized CacheUtil getDefaultCache() {

    if (self == null) {
      self = new CacheUtil();
    }
    return self;
  }

  private static CacheUtil self = null;

  /**
   * 获取业务缓存Map
   * 
   * @param cacheMapKey
   *          缓存Map的key
   * @return 缓存Map
   */
  public static synchronized Map<String, Object> getCacheMap(String cacheMapKey) {
    // Synchronising on the class makes the lookup and the insert one step, so two callers asking
    // for the same new name get the same map. A null or empty name returns null and creates
    // nothing.
    Map<String, Object> cache = null;
    if (cacheMapKey != null && !"".equals(cacheMapKey)) {
      cache = getDefaultCache().get(cacheMapKey);
      if (cache == null) {
        cache = new ConcurrentHashMap<String, Object>();
        getDefaultCache().put(cacheMapKey, cache);
      }
    }
    return cache;
  }

  /**
   * 构造函数
   */
  private CacheUtil() {
    if (globalCacheMap == null) {
      globalCacheMap = new ConcurrentHashMap<String, Map<String, Object>>();
    }
  }

  /**
   * key为cacheMapKey,Value为业务内容cache对象的Map
   */
  private Map<String, Map<String, Object>> globalCacheMap = null;

  /**
   * 根据key，获取Map
   * 
   * @param key
   *          key
   * @return Map
   */
  public Map<String, Object> get(String key) {
    // get and put always go through the singleton rather than this; since the constructor is
    // private, only one instance can exist anyway.
    return getDefaultCache().globalCacheMap.get(key);
  }

  /**
   * 放入缓存
   * 
   * @param key
   *          key
   * @param value
   *          map缓存
   */
  public void put(String key, Map<String, Object> value) {
    getDefaultCache().globalCacheMap.put(key, value);
  }
}
