package com.solvovex.framework.plugin;

import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代码缓存：代码名 -> (代码值 -> 代码内容)，按代码值排序。代码表为 bpzone.syscode(code, value, name)，
 * 每个代码名在第一次使用时读入。
 */
public class CodeCache
{
	private static final Map<String, LinkedHashMap<String, String>> CACHE = new ConcurrentHashMap<String, LinkedHashMap<String, String>>();

	/**
	 * @return a LinkedHashMap of value to content, or null for an unknown code
	 */
	public static Map<String, String> getCodeMap(String CODE)
	{
		if (CODE == null)
			return null;
		LinkedHashMap<String, String> codeMap = CACHE.get(CODE);
		if (codeMap == null)
		{
			codeMap = load(CODE);
			if (codeMap != null)
				CACHE.put(CODE, codeMap);
		}
		return codeMap;
	}

	/**
	 * @return the content of that value, or null when the code or the value is unknown
	 */
	public static String getCodeContent(String code, String value)
	{
		Map<String, String> codeMap = getCodeMap(code);
		return codeMap == null ? null : codeMap.get(value);
	}

	private static LinkedHashMap<String, String> load(String code)
	{
		try
		{
			Sql sql = new Sql();
			sql.setSql("select value, name from bpzone.syscode where code = ? order by value");
			sql.setString(1, code);
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0)
				return null;
			LinkedHashMap<String, String> codeMap = new LinkedHashMap<String, String>();
			for (int i = 0; i < ds.rowCount(); i++)
				codeMap.put(ds.getString(i, "value"), ds.getString(i, "name"));
			return codeMap;
		}
		catch (Exception e)
		{
			LogHandler.log("读取代码【" + code + "】出错：" + e.getMessage());
			return null;
		}
	}
}
