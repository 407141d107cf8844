package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;

import java.util.HashMap;
import java.util.Map;

/**
 * One Transaction per thread and data-source name.
 */
public class TransactionManager
{
	private static final ThreadLocal<Map<String, Transaction>> TRANSACTIONS = new ThreadLocal<Map<String, Transaction>>()
	{
		@Override
		protected Map<String, Transaction> initialValue()
		{
			return new HashMap<String, Transaction>();
		}
	};

	public static Transaction getTransaction() throws AppException
	{
		return getTransaction(null);
	}

	/**
	 * @param dbName the DataSource bean name; null means the default source "dataSource".
	 */
	public static Transaction getTransaction(String dbName) throws AppException
	{
		String name = dbName == null ? DatabaseSessionUtil.DEFAULT_DB_NAME : dbName;
		Map<String, Transaction> map = TRANSACTIONS.get();
		Transaction tm = map.get(name);
		if (tm == null)
		{
			tm = new Transaction(name);
			map.put(name, tm);
		}
		return tm;
	}
}
