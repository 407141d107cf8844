package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;
import org.springframework.web.context.ContextLoader;

/**
 * Hands out JdbcTemplates over the Spring DataSource beans, looked up by bean name ("dataSource"
 * by default). The context is the one this class was registered in as a bean, or else the root
 * WebApplicationContext.
 */
public class DatabaseSessionUtil implements ApplicationContextAware
{
	public static final String DEFAULT_DB_NAME = "dataSource";

	private static ApplicationContext context = null;
	private static volatile DataSource dbTypeSource = null;
	private static volatile int dbType = -1;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
	{
		context = applicationContext;
	}

	/**
	 * The DataSource bean of that name; null means the default source.
	 */
	public static DataSource getDataSource(String dbName) throws AppException
	{
		String name = dbName == null ? DEFAULT_DB_NAME : dbName;
		ApplicationContext ctx = context != null ? context : ContextLoader.getCurrentWebApplicationContext();
		if (ctx == null)
			throw new AppException("没有可用的Spring上下文，无法获取数据源【" + name + "】。");
		try
		{
			return ctx.getBean(name, DataSource.class);
		}
		catch (Exception e)
		{
			throw new AppException("获取数据源【" + name + "】出错。", e);
		}
	}

	public static JdbcTemplate getCurrentSession() throws AppException
	{
		return getCurrentSession(null);
	}

	/**
	 * The template takes part in the thread's current Transaction of the same name.
	 */
	public static JdbcTemplate getCurrentSession(String dbName) throws AppException
	{
		return new JdbcTemplate(getDataSource(dbName));
	}

	/**
	 * 0 = Oracle, 1 = PostgreSQL, -1 = other. H2 counts as the database whose MODE it runs in.
	 * The answer is kept for the default DataSource it was read from.
	 */
	public static int getDBType() throws AppException
	{
		DataSource ds = getDataSource(null);
		if (ds == dbTypeSource)
			return dbType;
		try
		{
			int type = new JdbcTemplate(ds).execute(new ConnectionCallback<Integer>()
			{
				public Integer doInConnection(Connection con) throws SQLException
				{
					String product = con.getMetaData().getDatabaseProductName().toLowerCase();
					if ("h2".equals(product))
					{
						Statement st = con.createStatement();
						try
						{
							ResultSet rs = st.executeQuery("select value from information_schema.settings where name = 'MODE'");
							product = rs.next() ? rs.getString(1).toLowerCase() : "";
						}
						finally
						{
							st.close();
						}
					}
					if (product.startsWith("oracle"))
						return 0;
					if (product.startsWith("postgre"))
						return 1;
					return -1;
				}
			});
			dbType = type;
			dbTypeSource = ds;
			return type;
		}
		catch (RuntimeException e)
		{
			throw new AppException("获取数据库类型出错。", e);
		}
	}

	/**
	 * The JDBC URL of the default source, or null when it can't be told.
	 */
	public static String getJdbcUrl()
	{
		try
		{
			DataSource ds = getDataSource(null);
			if (ds instanceof AbstractDriverBasedDataSource)
				return ((AbstractDriverBasedDataSource) ds).getUrl();
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
