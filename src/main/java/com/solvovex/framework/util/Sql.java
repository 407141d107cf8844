/*
 * Collects one statement and its parameters in memory, then binds them by Java type on each
 * execute and runs them on a connection from Spring's DataSourceUtils. Every execute first checks
 * ActiveThread's termination flag, then reports the start and end of the statement to ActiveThread
 * unless it is tracing. Calls go in order: setSql, then the setters, then one execute. Batch
 * entries pile up with addBatch until executeBatch runs and empties them. Queries come back as
 * DataStores keyed by lower-cased column labels.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Runs one statement at a time on a Spring DataSource bean, inside the thread's current
 * Transaction of that name when one is open, otherwise on its own auto-commit connection.
 * Parameters are 1-based. Building the object touches no database, so it can be a field
 * initialiser.
 */
public class Sql implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Passed straight to DatabaseSessionUtil.getDataSource. The no-argument constructor leaves it
	 * null for the default source.
	 */
	private String dbName = null;
	private String sqlString = null;
	/**
	 * Slot i holds parameter i+1. A plain null slot was never set, while a NullValue is an
	 * explicit SQL NULL.
	 */
	private ArrayList<Object> para = new ArrayList<Object>();
	/**
	 * Each entry is one full parameter list handed over by addBatch. setSql does not touch it, so
	 * pending entries run with whatever statement is current.
	 */
	private ArrayList<ArrayList<Object>> batch = new ArrayList<ArrayList<Object>>();

	/** 使用缺省数据源 dataSource */
	public Sql()
	{
	}

	/** 使用名为 dbName 的数据源 */
	public Sql(String dbName)
	{
		this.dbName = dbName;
	}

	/** Sets the statement and clears its parameters. */
	public void setSql(String sqlstmt) throws AppException
	{
		this.sqlString = sqlstmt;
		this.para = new ArrayList<Object>();
	}

	/**
	 * Whether sqlstr is one query: it starts with select or with, and holds no ';' but one at its end.
	 */
	public static boolean isQueryOnly(String sqlstr)
	{
		// Case-folded, so "WITH x AS (...) SELECT ..." counts as a query. A single trailing ';' is
		// dropped before the check.
		String s = sqlstr.trim().toLowerCase();
		if (s.endsWith(";"))
		{
			s = s.substring(0, s.length() - 1).trim();
		}
		// "select 1;" passes, but "select 1; delete from t" fails on its inner ';'.
		return (s.startsWith("select") || s.startsWith("with")) && s.indexOf(";") < 0;
	}

	public void setString(int index, String value) throws AppException
	{
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			setPara(index, value);
	}

	public void setInt(int index, int value) throws AppException
	{
		setPara(index, Integer.valueOf(value));
	}

	public void setDouble(int index, Double value) throws AppException
	{
		if (value == null)
			setNull(index, Types.VARCHAR);
		else
			setPara(index, value);
	}

	public void setBigDecimal(int index, String value) throws AppException
	{
		if (value == null)
			setNull(index, Types.NUMERIC);
		else
		{
			try
			{
				// Trimming lets " 12.50 " bind as 12.50, while "abc" turns into an AppException
				// naming the parameter position.
				setPara(index, new BigDecimal(value.trim()));
			}
			catch (NumberFormatException e)
			{
				throw new AppException("第" + index + "个参数[" + value + "]不是合法的数字。", e);
			}
		}
	}

	public void setDate(int index, java.util.Date value) throws AppException
	{
		if (value == null)
			setNull(index, Types.DATE);
		else
			setPara(index, new java.sql.Date(value.getTime()));
	}

	public void setDateTime(int index, java.util.Date value) throws AppException
	{
		if (value == null)
			setNull(index, Types.DATE);
		else
			setPara(index, new Timestamp(value.getTime()));
	}

	public void setClob(int index, String value) throws AppException
	{
		if (value == null)
			setNull(index, Types.LONGVARCHAR);
		else
			setPara(index, new ClobValue(value));
	}

	public void setBlob(int index, byte[] value) throws AppException
	{
		if (value == null)
			setNull(index, Types.LONGVARCHAR);
		else
			setPara(index, new BlobValue(value));
	}

	/** The String is stored as its GBK bytes. */
	public void setBlob(int index, String value) throws AppException
	{
		if (value == null)
			setNull(index, Types.LONGVARCHAR);
		else
			setPara(index, new BlobValue(value));
	}

	public void setNull(int index, int sqlType) throws AppException
	{
		setPara(index, new NullValue(sqlType));
	}

	private void setPara(int index, Object value) throws AppException
	{
		if (index < 1)
			throw new AppException("参数序号[" + index + "]必须从1开始。");
		// Pads with unset slots: setString(3, "x") on an empty list gives [null, null, "x"].
		// Binding fails later unless slots 1 and 2 are filled.
		while (para.size() < index)
			para.add(null);
		para.set(index - 1, value);
	}

	/** Keeps the parameters set so far as one batch entry and starts an empty parameter list. */
	public void addBatch() throws AppException
	{
		// The list object itself moves into batch. para gets a new list rather than being cleared,
		// so later setters cannot change the stored entry.
		batch.add(para);
		para = new ArrayList<Object>();
	}

	public void resetBatch() throws AppException
	{
		batch = new ArrayList<ArrayList<Object>>();
	}

	public DataStore executeQuery() throws AppException
	{
		// Row range 1..Integer.MAX_VALUE keeps every row the statement returns.
		return query(sqlString, 1, Integer.MAX_VALUE);
	}

	/** The result must have at least minNum rows. */
	public DataStore executeQuery(int minNum) throws AppException
	{
		return executeQuery(minNum, Integer.MAX_VALUE);
	}

	/** The result must have between minNum and maxNum rows. */
	public DataStore executeQuery(int minNum, int maxNum) throws AppException
	{
		// The full result is read before the counts are checked, so rows past maxNum are still
		// fetched before the exception.
		DataStore ds = executeQuery();
		if (ds.rowCount() < minNum)
			throw new AppException("查询结果行数[" + ds.rowCount() + "]少于要求的最少行数[" + minNum + "]");
		if (ds.rowCount() > maxNum)
			throw new AppException("查询结果行数[" + ds.rowCount() + "]多于要求的最多行数[" + maxNum + "]");
		return ds;
	}

	/**
	 * Rows beginRowNo to endRowNo (1-based, inclusive) of the statement, ordered by
	 * orderByExpress when one is given.
	 */
	public DataStore selectPageRows(int beginRowNo, int endRowNo, String orderByExpress) throws AppException
	{
		String pageSql = sqlString;
		// The order clause wraps the statement as derived table t_page. The paging itself is not
		// done in SQL: query reads and skips rows, so rows 11 to 20 still read rows 1 to 10 first.
		if (orderByExpress != null && !"".equals(orderByExpress.trim()))
			pageSql = "select * from (" + sqlString + ") t_page order by " + orderByExpress;
		return query(pageSql, beginRowNo, endRowNo);
	}

	public int executeUpdate() throws AppException
	{
		// Checked before any connection is taken, so a terminated thread touches no database.
		if (ActiveThread.isToTerminateThread())
			throw new AppException("当前线程已被设置为关闭!");
		startTraceSql();
		DataSource ds = DatabaseSessionUtil.getDataSource(dbName);
		// DataSourceUtils hands back the connection bound to the thread's Spring transaction when
		// there is one. releaseConnection below closes only a connection that is not bound.
		Connection conn = getConnection(ds);
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(sqlString);
			setParas(pstmt, para);
			int updateCount = pstmt.executeUpdate();
			// Guarded like startTraceSql, so every registSqlBegin is paired with one registSqlEnd.
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(false, updateCount);
			return updateCount;
		}
		catch (SQLException e)
		{
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(true, 0);
			throw new AppException("sql执行出错:" + e.getMessage(), e);
		}
		finally
		{
			JdbcUtils.closeStatement(pstmt);
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/** Runs the statement once for each entry added with addBatch, then empties the batch. */
	public int[] executeBatch() throws AppException
	{
		if (ActiveThread.isToTerminateThread())
			throw new AppException("当前线程已被设置为关闭!");
		startTraceSql();
		DataSource ds = DatabaseSessionUtil.getDataSource(dbName);
		Connection conn = getConnection(ds);
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(sqlString);
			for (ArrayList<Object> row : batch)
			{
				// Each entry is checked against the statement's placeholder count on its own, so
				// one short entry fails the whole batch before anything runs.
				setParas(pstmt, row);
				pstmt.addBatch();
			}
			int[] counts = pstmt.executeBatch();
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(false, counts.length);
			return counts;
		}
		catch (SQLException e)
		{
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(true, 0);
			throw new AppException("sql执行出错:" + e.getMessage(), e);
		}
		finally
		{
			// Emptied in finally, so after a failure the batch must be rebuilt with addBatch
			// before retrying.
			batch = new ArrayList<ArrayList<Object>>();
			JdbcUtils.closeStatement(pstmt);
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	/**
	 * The statement with its parameters written in as literals, for logging. Question marks
	 * inside quotes are left alone.
	 */
	public String getSqlString() throws AppException
	{
		Object[] args = new Object[para.size()];
		for (int i = 0; i < para.size(); i++)
		{
			Object o = para.get(i);
			// Numbers go in unquoted. Strings are quoted with inner quotes doubled: O'Brien
			// becomes 'O''Brien'.
			if (o instanceof Integer || o instanceof Double || o instanceof BigDecimal)
				args[i] = o.toString();
			else if (o instanceof String)
				args[i] = "'" + ((String) o).replaceAll("'", "''") + "'";
			else if (o instanceof Timestamp)
				args[i] = "to_date('" + DateUtil.FormatDate((java.util.Date) o, "yyyyMMddHHmmss") + "','yyyymmddhh24miss')";
			else if (o instanceof java.util.Date)
				args[i] = "to_date('" + DateUtil.FormatDate((java.util.Date) o, "yyyyMMdd") + "','yyyymmdd')";
			else if (o instanceof BlobValue)
				Alert.SqlError("第" + (i + 1) + "个参数类型是BlobValue，不能转成String");
			else if (o instanceof ClobValue)
				args[i] = "'" + ((ClobValue) o).value.replaceAll("'", "''") + "'";
			else if (o instanceof NullValue)
				args[i] = "null";
			else if (o == null)
				Alert.SqlError("第" + (i + 1) + "个参数未定义");
			else
				Alert.SqlError("第" + (i + 1) + "个参数类型不合法");
		}

		StringBuffer result = new StringBuffer();
		int argNo = 0;
		boolean inQuote = false;
		for (int i = 0; i < sqlString.length(); i++)
		{
			char c = sqlString.charAt(i);
			// Every quote flips the flag, so a doubled quote inside a literal flips it twice.
			// 'it''s ?' flips four times, and its '?' is kept as text.
			if (c == '\'')
				inQuote = !inQuote;
			// Placeholders past the last parameter are copied as '?'.
			if (c == '?' && !inQuote && argNo < args.length)
				result.append(args[argNo++]);
			else
				result.append(c);
		}
		return result.toString();
	}

	/**
	 * Keeps rows first to last (1-based) of the result. Column names are lower-cased and the
	 * type list is taken from the result's metadata.
	 */
	private DataStore query(String sqlText, int first, int last) throws AppException
	{
		if (ActiveThread.isToTerminateThread())
			throw new AppException("当前线程已被设置为关闭!");
		startTraceSql();
		DataSource dataSource = DatabaseSessionUtil.getDataSource(dbName);
		Connection conn = getConnection(dataSource);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataStore ds = new DataStore();
		try
		{
			pstmt = conn.prepareStatement(sqlText);
			setParas(pstmt, para);
			rs = pstmt.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			String[] column = new String[rsmd.getColumnCount()];
			int[] types = new int[column.length];
			LinkedHashMap<String, String> typeList = new LinkedHashMap<String, String>();
			for (int i = 0; i < column.length; i++)
			{
				// Lower-cased so callers can read "USER_ID" as "user_id" whatever case the driver
				// reports.
				column[i] = rsmd.getColumnLabel(i + 1).toLowerCase();
				types[i] = rsmd.getColumnType(i + 1);
				typeList.put(column[i], typeName(types[i]));
			}
			ds.setTypeList(typeList);

			// rowNo counts every row fetched from 1, while row is the index in ds from 0. With
			// first 11 and last 20, rows 1 to 10 are skipped, row 11 lands at index 0, and
			// fetching stops on row 21.
			int rowNo = 0;
			int row = 0;
			while (rs.next())
			{
				rowNo++;
				if (rowNo < first)
					continue;
				if (rowNo > last)
					break;
				for (int j = 0; j < column.length; j++)
				{
					Object value;
					// A rowid column is read as text instead of the driver's own rowid object.
					if ("rowid".equals(column[j]))
						value = rs.getString(j + 1);
					else if (types[j] == Types.LONGVARCHAR)
						value = readChars(rs.getCharacterStream(j + 1));
					else if (types[j] == Types.TIMESTAMP)
						value = rs.getTimestamp(j + 1);
					else if (types[j] == Types.BLOB)
						value = BlobUtil.getBytes((Blob) rs.getObject(j + 1));
					else if (types[j] == Types.CLOB)
						value = StringUtil.clob2string((java.sql.Clob) rs.getObject(j + 1));
					else
						value = rs.getObject(j + 1);
					ds.put(row, column[j], value);
				}
				row++;
			}
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(false, ds.rowCount());
			return ds;
		}
		catch (SQLException e)
		{
			if (!ActiveThread.isTraceMySql())
				ActiveThread.registSqlEnd(true, ds.rowCount());
			throw new AppException("sql执行出错:" + e.getMessage(), e);
		}
		finally
		{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(pstmt);
			DataSourceUtils.releaseConnection(conn, dataSource);
		}
	}

	/**
	 * Oracle reports NUMBER as NUMERIC; the H2 stand-in reports it as DECIMAL and count(*) as
	 * BIGINT, so those are numbers too.
	 */
	private static String typeName(int type)
	{
		switch (type)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return "string";
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return "number";
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return "date";
			case Types.BOOLEAN:
				return "boolean";
			case Types.BLOB:
				return "blob";
			case Types.CLOB:
				return "clob";
			default:
				// Types not listed, such as BINARY or ARRAY, are marked "null" in the type list.
				return "null";
		}
	}

	private static String readChars(Reader reader) throws AppException
	{
		// The driver gives a null stream for SQL NULL, which stays null in the DataStore.
		if (reader == null)
			return null;
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		try
		{
			int n;
			while ((n = reader.read(buf)) != -1)
				sb.append(buf, 0, n);
			reader.close();
		}
		catch (IOException e)
		{
			throw new AppException("处理LONGVARCHAR类型数据出错!", e);
		}
		return sb.toString();
	}

	private static Connection getConnection(DataSource ds) throws AppException
	{
		try
		{
			// DataSourceUtils reports connection failures as unchecked exceptions, which are
			// rewrapped here as AppException.
			return DataSourceUtils.getConnection(ds);
		}
		catch (RuntimeException e)
		{
			throw new AppException("获取数据库连接出错。", e);
		}
	}

	/** The parameter count must equal the statement's question marks. */
	private static void setParas(PreparedStatement pstmt, ArrayList<Object> para) throws AppException, SQLException
	{
		// Counted by the driver. A statement with two '?' and three setters fails with the "more
		// than required" message before any value is bound.
		int required = pstmt.getParameterMetaData().getParameterCount();
		if (para.size() < required)
			throw new AppException("设置的参数个数[" + para.size() + "]少于sql要求的参数个数[" + required + "]");
		if (para.size() > required)
			throw new AppException("设置的参数个数[" + para.size() + "]多于sql要求的参数个数[" + required + "]");

		for (int i = 0; i < para.size(); i++)
		{
			Object o = para.get(i);
			if (o instanceof Integer)
				pstmt.setInt(i + 1, ((Integer) o).intValue());
			else if (o instanceof Double)
				pstmt.setDouble(i + 1, ((Double) o).doubleValue());
			else if (o instanceof BigDecimal)
				pstmt.setBigDecimal(i + 1, (BigDecimal) o);
			else if (o instanceof String)
				pstmt.setString(i + 1, (String) o);
			else if (o instanceof java.sql.Date)
				pstmt.setDate(i + 1, (java.sql.Date) o);
			else if (o instanceof Timestamp)
				pstmt.setTimestamp(i + 1, (Timestamp) o);
			else if (o instanceof BlobValue)
			{
				byte[] bytes = ((BlobValue) o).value;
				// The length is passed so the driver knows the stream's size up front.
				pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(bytes), bytes.length);
			}
			else if (o instanceof ClobValue)
			{
				String s = ((ClobValue) o).value;
				pstmt.setCharacterStream(i + 1, new StringReader(s), s.length());
			}
			else if (o instanceof NullValue)
				pstmt.setNull(i + 1, ((NullValue) o).type);
			else if (o == null)
				throw new AppException("第" + (i + 1) + "个参数未定义");
			else
				throw new AppException("第" + (i + 1) + "个参数类型不合法");
		}
	}

	/** Registers the statement and its parameters, one per line, with ActiveThread. */
	private void startTraceSql() throws AppException
	{
		if (!ActiveThread.isTraceMySql())
		{
			StringBuffer paraStr = new StringBuffer();
			for (int i = 0; i < para.size(); i++)
			{
				Object o = para.get(i);
				// Unset slots and NullValues both print as "null,". Other values print through
				// their own toString.
				if (o == null || o instanceof NullValue)
					paraStr.append("null,\n");
				else
					paraStr.append(o.toString() + "\n");
			}
			ActiveThread.registSqlBegin(sqlString, paraStr.toString());
		}
	}

	/**
	 * Wraps text for a CLOB, so setParas binds it as a character stream and not as a plain string.
	 */
	private static class ClobValue implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String value;

		ClobValue(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps bytes so setParas binds them through setBinaryStream with their length.
	 */
	private static class BlobValue implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final byte[] value;

		BlobValue(byte[] value)
		{
			this.value = value;
		}

		/** Strings are stored as GBK bytes, or in the platform encoding if GBK is missing. */
		BlobValue(String value)
		{
			byte[] bytes;
			try
			{
				// getBytes with a charset name throws UnsupportedEncodingException when GBK is
				// absent, which falls through to the platform default.
				bytes = value.getBytes("GBK");
			}
			catch (Exception e)
			{
				bytes = value.getBytes();
			}
			this.value = bytes;
		}
	}

	/**
	 * Carries the SQL type that setParas passes to setNull, which tells an explicit NULL apart
	 * from an unset slot.
	 */
	private static class NullValue implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final int type;

		NullValue(int type)
		{
			this.type = type;
		}
	}
}
