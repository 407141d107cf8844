/*
 * Wraps one named map from CacheUtil as a typed cache from id to bean. Every BeanCache built with
 * the same key shares the same underlying map, so entries added through one are seen by the
 * others.
 */
package com.solvovex.framework.cache;

import com.solvovex.framework.exception.AppException;

import java.util.Map;

/**
 * 通用的实体bean缓存类。
 * 
 */
public class BeanCache<T> {
  protected Map<String, T> cache = null;

  /**
   * 创建实体bean缓存
   * 
   * @param beanKey
   *          用于标识该缓存的key值，字符型。
   * @throws AppException
   */
  @SuppressWarnings("unchecked")
  public BeanCache(String beanKey) throws AppException {
    synchronized (this) {
      if (beanKey == null || "".equals(beanKey)) {
        throw new AppException("初始化BeanCache出错，传入的BeanKey为空。");
      }
      this.cache = (Map<String, T>) CacheUtil.getCacheMap(beanKey);
      if (this.cache == null) {
        throw new AppException("初始化BeanCache【" + beanKey + "】出错，通过CacheUtil生成缓存Map时返回空值。");
      }
    }
  }

  /**
   * 根据实体bean的ID属性值返回实体bean对象。
   * 
   * @param id
   *          实体bean的ID属性值
   * @return 实体bean对象，若指定id不存在，则返回null。
   */
  public T get(String id) throws AppException {
    // get and remove reject a null id explicitly, while add passes its arguments straight to the
    // map.
    if (id == null) {
      throw new AppException("读取缓存时出错，传入的id参数为null。");
    } else {
      return this.cache.get(id);
    }
  }
  
  /**
   * 向缓存里添加实体bean对象。
   * 
   * @param id
   *          实体bean的ID属性值
   * @param obj
   *          实体bean对象
   */
  public void add(String id, T obj) {
      // An existing entry with the same id is replaced.
      this.cache.put(id, obj);
  }

  /**
   * 清除指定id的Bean对象缓存
   * 
   * @param id
   *          存放在cache中的key值
   */
  public void remove(String id) throws AppException {
    if (id == null) {
      throw new AppException("移除缓存时出错，传入的id参数为null。");
    }

    this.cache.remove(id);
  }

  /**
   * 清除所有缓存的Bean对象
   */
  public void clear() {
    // clear empties the shared map, so it also affects other BeanCache instances built with the
    // same key.
    this.cache.clear();
  }

  /**
   * 获取当前缓存的Bean对象数量
   * 
   * @return 对象数量
   */
  public int size() {
    return this.cache.size();
  }
}
