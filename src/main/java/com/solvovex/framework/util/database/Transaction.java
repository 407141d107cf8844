package com.solvovex.framework.util.database;

import com.solvovex.framework.exception.AppException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The transaction of one thread on one data source; TransactionManager hands out the instances.
 * While it is open its connection is bound to the thread, so Sql and the JdbcTemplates of
 * DatabaseSessionUtil run on it.
 */
public class Transaction
{
	private final String dbName;
	private DataSource dataSource = null;
	private Connection connection = null;

	Transaction(String dbName)
	{
		this.dbName = dbName;
	}

	/**
	 * @return 1 when this call opened the transaction, 0 when one was already open and is joined.
	 */
	public int begin() throws AppException
	{
		if (connection != null)
			return 0;
		DataSource ds = DatabaseSessionUtil.getDataSource(dbName);
		Connection con = null;
		try
		{
			con = ds.getConnection();
			con.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (SQLException closeError)
				{
					// the error from opening the transaction is the one reported
				}
			}
			throw new AppException("开启事务出错。", e);
		}
		TransactionSynchronizationManager.bindResource(ds, new ConnectionHolder(con));
		dataSource = ds;
		connection = con;
		return 1;
	}

	/** Commits and opens a new transaction at once. */
	public void commit() throws AppException
	{
		end(true);
		begin();
	}

	/** Rolls back and opens a new transaction at once. */
	public void rollback() throws AppException
	{
		end(false);
		begin();
	}

	/** Commits; afterwards no transaction is open. Harmless when none is. */
	public void commitWithoutStart() throws AppException
	{
		end(true);
	}

	/** Rolls back; afterwards no transaction is open. Harmless when none is. */
	public void rollbackWithoutStart() throws AppException
	{
		end(false);
	}

	private void end(boolean commit) throws AppException
	{
		if (connection == null)
			return;
		Connection con = connection;
		connection = null;
		TransactionSynchronizationManager.unbindResource(dataSource);
		try
		{
			if (commit)
				con.commit();
			else
				con.rollback();
		}
		catch (SQLException e)
		{
			throw new AppException(commit ? "提交事务出错。" : "回滚事务出错。", e);
		}
		finally
		{
			try
			{
				con.setAutoCommit(true);
				con.close();
			}
			catch (SQLException e)
			{
				// the outcome of commit or rollback stands
			}
		}
	}
}
