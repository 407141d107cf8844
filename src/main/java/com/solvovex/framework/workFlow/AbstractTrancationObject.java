/*
 * Runs a named business method of the concrete subclass by reflection, inside a database
 * transaction, and records the calling user for later business logging. doMethod stores the user
 * and institution, picks the database from an optional "dbName" entry, and looks up a
 * per-institution replacement for the method name. It opens a call-trace node, then begins the
 * transaction, invokes the method and commits. On any failure it rolls back and rethrows, wrapping
 * reflection errors as AppException. Commit and rollback happen only when this call itself began
 * the transaction. saveBizLog reads the user that doMethod or setUser stored.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbstractTrancationObject extends AbstractBusinessSupport
{

	/**
	 * User of the most recent doMethod call; it is instance state, so one object serving two calls
	 * at once would share it.
	 */
	private CurrentUser _user = null;

	protected CurrentUser getUser()
	{
		return _user;
	}

	protected void setUser(CurrentUser user)
	{
		_user = user;
	}

	public void saveBizLog(DataObject para) throws Exception
	{
		// The caller's DataObject is changed in place: the user id is added under "jbr" before it
		// is logged.
		para.put("jbr", this.getUser().getUserid());
		LogHandler.saveBizLog(para);
	}

	public final DataObject doMethod(String pBizInstitution, String pMethodName,
			DataObject para, CurrentUser user) throws Exception
	{

		setUser(user);
		this.setBizInstitution(pBizInstitution);
		String dbName = null;
		// Without a "dbName" entry, null is passed to getTransaction.
		if (para.containsKey("dbName"))
			dbName = para.getString("dbName");

		Transaction tm = TransactionManager.getTransaction(dbName);
		int tmFlag = 0;//事务是否启动标识，1 表示由本次调用启动
		DataObject vdo;
		boolean nodeStarted = false;
		try
		{
			try
			{
				String pMethodFullName = this.getClass().getName() + "." + pMethodName;
				// The lookup key is the class name plus the method name, e.g. "a.B.save", and the
				// returned name is the one actually invoked.
				String customMethodName = this.getCustomMethod(pBizInstitution, pMethodFullName);
				CallStackTracer.startNode(this.getClass().getName(), customMethodName);
				nodeStarted = true;
				tmFlag = tm.begin();
				// The target must be a public method taking exactly one DataObject; otherwise
				// NoSuchMethodException becomes an AppException.
				Method method = this.getClass().getMethod(customMethodName,
						DataObject.class);
				vdo = (DataObject) method.invoke(this, para);
				// When begin did not return 1, an outer call owns the transaction and is left to
				// commit it.
				if (tmFlag == 1)
				{
					tm.commitWithoutStart();
				}
			}
			catch (SecurityException e)
			{
				throw new AppException(e);
			}
			catch (NoSuchMethodException e)
			{
				throw new AppException(e);
			}
			catch (IllegalArgumentException e)
			{
				throw new AppException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new AppException(e);
			}
			catch (InvocationTargetException e)
			{
				// The invoked method's own exception arrives wrapped, so its cause is rethrown,
				// keeping BusinessException and AppException types.
				Throwable t = e.getCause();
				if (t instanceof BusinessException)
					throw (BusinessException) t;
				else if (t instanceof AppException)
					throw (AppException) t;
				else
					throw new AppException(t);
			}
		}
		catch (Exception e)
		{
			if (tmFlag == 1)
			{
				try
				{
					tm.rollbackWithoutStart();
				}
				catch (AppException ae)
				{
					// A rollback failure replaces the thrown exception, but the original failure
					// is kept as its cause.
					throw new AppException("事务回滚出错！" + ae.getMessage(), e);
				}
			}

			throw e;
		}
		finally
		{
			// Runs on every path once startNode has been called, matching it.
			if (nodeStarted)
				CallStackTracer.endNode();
		}
		return vdo;
	}

	/**
	 * Needs a public no-argument constructor on the class; any instantiation failure becomes an
	 * IllegalStateException.
	 */
	protected <T extends BPO> T newBPO(Class<T> clazz)
	{

		T clazzObj = null;
		try
		{
			clazzObj = clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IllegalStateException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		return clazzObj;
	}

}
