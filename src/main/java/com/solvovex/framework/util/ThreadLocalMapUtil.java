/*
 * Keeps a map of named values for each thread, so code on one thread can pass Strings, DataObjects
 * and DataStores along without passing them as arguments. Each keyed call fetches the thread's map
 * through getMap, and writes hand it back through putMap so that a map made on first use is
 * attached to the thread. Values stay on the thread until remove or removeAll is called.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.util.HashMap;
import java.util.Map;

/**
 * Description <code>ThreadLocalMapUtil</code> is java utils for Map as a ThreadLocal variable.
 */
public class ThreadLocalMapUtil
{
	static ThreadLocal<Map<String, Object>> mapLocal = new ThreadLocal<Map<String, Object>>();

	/**
	 * When the thread has no map this returns a new empty one that is not yet stored; a caller
	 * that changes it must pass it to putMap to keep the change.
	 */
	private static Map<String, Object> getMap()
	{
		Map<String, Object> map = mapLocal.get();
		if (map == null)
		{
			map = new HashMap<String, Object>();
		}
		return map;
	}

	private static void putMap(Map<String, Object> map)
	{
		mapLocal.set(map);
	}

	private static void removeMap()
	{
		mapLocal.remove();
	}

	public static void put(String key, String val) throws AppException
	{
		// Null and the empty string are both rejected; every keyed method here makes the same
		// check.
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		map.put(key, val);
		putMap(map);
	}

	public static void put(String key, DataObject val) throws AppException
	{
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		map.put(key, val);
		putMap(map);
	}

	public static void put(String key, DataStore val) throws AppException
	{
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		map.put(key, val);
		putMap(map);
	}

	public static String getString(String key) throws AppException
	{
		String s;
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		// A missing key and a key stored with a null value both give null, so callers cannot tell
		// them apart.
		if (!map.containsKey(key))
			s = null;
		else
		{
			Object val = map.get(key);
			if (val == null)
			{
				s = null;
			}
			else if (!(val instanceof String))
			{
				// A value that another put overload stored under this key, such as a DataObject,
				// makes this getter throw rather than return null.
				throw new AppException("Map中key为【" + key + "】的值不是一个String类型，请检查!");
			}
			else
			{
				s = (String) val;
			}
		}
		return s;
	}

	public static DataObject getDataObject(String key) throws AppException
	{
		DataObject dataObject;
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		if (!map.containsKey(key))
			dataObject = null;
		else
		{
			Object val = map.get(key);
			if (val == null)
			{
				dataObject = null;
			}
			else if (!(val instanceof DataObject))
			{
				throw new AppException("Map中key为【" + key + "】的值不是一个DataObject类型，请检查!");
			}
			else
			{
				dataObject = (DataObject) val;
			}
		}
		return dataObject;
	}

	public static DataStore getDataStore(String key) throws AppException
	{
		DataStore dataStore;
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		if (!map.containsKey(key))
			dataStore = null;
		else
		{
			Object val = map.get(key);
			if (val == null)
			{
				dataStore = null;
			}
			else if (!(val instanceof DataStore))
			{
				throw new AppException("Map中key为【" + key + "】的值不是一个DataStore类型，请检查!");
			}
			else
			{
				dataStore = (DataStore) val;
			}
		}
		return dataStore;
	}

	public static void remove(String key) throws AppException
	{
		if (key == null || "".equals(key))
		{
			throw new AppException("入参【key】为空，请检查!");
		}
		Map<String, Object> map = getMap();
		// On a thread with no map this stores an empty one, so the thread holds a map after remove
		// even when nothing was put.
		map.remove(key);
		putMap(map);
	}

	public static void removeAll() throws AppException
	{
		// Clears every key at once by dropping the thread's map; the next put starts a fresh one.
		removeMap();
	}
}
