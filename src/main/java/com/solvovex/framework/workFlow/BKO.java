/*
 * Invokes a business method by name through reflection: doMethod finds a method declared on the
 * concrete subclass that takes one DataObject, calls it, casts the result to PRBean and records
 * the call as a CallStackTracer node. newASO builds helpers through their no-arg constructor.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <br>Class Name   : BKO
 * <br>Description  : BKO父类，所有的BKO必须继承此类。doMethod 不开启事务，由调用者开启和提交。
 */
public abstract class BKO extends AbstractBusinessSupport
{
	/**
	 * ASO方法，返回ASO对象；实例化失败时打印堆栈并返回null
	 */
	protected <T extends ASO> T newASO(Class<T> clazz)
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}

	/**
	 * Calls the method of that name declared on the concrete BKO; it takes one DataObject and
	 * returns a PRBean.
	 */
	public PRBean doMethod(String pMethodName, DataObject para) throws Exception
	{
		CallStackTracer.startNode(this.getClass().getName(), pMethodName);
		try {
			// Only the runtime class's own methods are searched, so a method inherited from a
			// parent BKO is not found.
			Method method = this.getClass().getDeclaredMethod(pMethodName, new Class[] { DataObject.class });
			return (PRBean) method.invoke(this, new Object[] { para });
		} catch (SecurityException e) {
			throw new AppException(e);
		} catch (NoSuchMethodException e) {
			throw new AppException(e);
		} catch (IllegalArgumentException e) {
			throw new AppException(e);
		} catch (IllegalAccessException e) {
			throw new AppException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the method, so BusinessException and
			// AppException reach the caller unchanged and anything else is wrapped once.
			Throwable t = e.getCause();
			if (t instanceof BusinessException)
				throw (BusinessException) t;
			if (t instanceof AppException)
				throw (AppException) t;
			throw new AppException(t);
		} finally {
			CallStackTracer.endNode();
		}
	}
}
