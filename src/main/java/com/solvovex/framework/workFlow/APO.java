/*
 * Base class for APO business classes. doEntry stores the customization ID on the instance and
 * then calls doMethod. doMethod runs init, asks getCustomMethod for the method name to use, opens
 * a CallStackTracer node, invokes that method reflectively with the DataObject argument and closes
 * the node in finally. The new* helpers create ACO, APO, SACO and SAPO objects through their
 * no-argument constructors. Subclasses implement entry and may override init.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <br>Class Name   : APO
 * <br>Description  : APO父类，所有的APO必须继承此类
 */
public abstract class APO extends AbstractBusinessSupport
{

	
	/**
	 * ACO方法，返回ACO对象Clazz
	 * @return T
	 */
	protected <T extends ACO> T newACO(Class<T> clazz) 
	{
		// If the class cannot be instantiated, the stack trace is printed and null is returned, so
		// the caller gets null rather than an exception. The three helpers below work the same
		// way.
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
	 * APO方法，返回APO对象Clazz
	 * @return T
	 */
	protected <T extends APO> T newAPO(Class<T> clazz) 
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
	 * SACO方法，返回SACO对象Clazz
	 * @return T
	 */
	protected <T extends SACO> T newSACO(Class<T> clazz) 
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
	 * SAPO方法，返回SAPO对象Clazz
	 * @return T
	 */
	protected <T extends SAPO> T newSAPO(Class<T> clazz) 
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
	 * APO的执行入口，设置客户化ID后执行entry方法
	 * @param pBizInstitution 客户化ID
	 * @param para 入参
	 * @return 业务返回值
	 */
	public final DataObject doEntry(String pBizInstitution, DataObject para) throws Exception
	{
		// The ID must be set before doMethod runs, because getCustomMethod receives it through
		// getBizInstitution.
		setBizInstitution(pBizInstitution);
		return doMethod("entry", para);
	}

	/**
	 * APO 对entry方法的处理，判断是否有客户化定制，再执行
	 * 
	 * @param pMethodName 方法名称
	 * @param para 入参
	 * @return 业务返回值
	 */
	protected final DataObject doMethod(String pMethodName, DataObject para) throws BusinessException, AppException {

		// Runs on every doMethod call, before the method name is looked up.
		init();
		String pMethodFullName = this.getClass().getName() + "." + pMethodName;
		// Set only after startNode returns, so the finally block calls endNode once for each
		// opened node, and never when resolving the name failed.
		boolean vStarted = false;
		try {
			
			// 取客户化方法名，通过反射调用
			String vMethodName = getCustomMethod(getBizInstitution(), pMethodFullName);
			CallStackTracer.startNode(this.getClass().getName(), vMethodName);
			vStarted = true;
			// getDeclaredMethod searches only the runtime class itself. A method inherited from a
			// superclass is not found, and the resulting NoSuchMethodException is reported as
			// AppException.
			Method method = this.getClass().getDeclaredMethod(vMethodName, new Class[] { DataObject.class });
			Object obj = method.invoke(this, new Object[] {para});
			return (DataObject) obj;
		} catch (SecurityException e) {
			throw new AppException(e);
		} catch (NoSuchMethodException e) {
			throw new AppException(e);
		} catch (IllegalArgumentException e) {
			throw new AppException(e);
		} catch (IllegalAccessException e) {
			throw new AppException(e);
		} catch (AppException e) {
			// An AppException raised before the invocation, such as one from getCustomMethod, is
			// wrapped in a fresh AppException.
			throw new AppException(e);
		} catch (InvocationTargetException e) {
			// The invoked method's own exception arrives wrapped. BusinessException and
			// AppException are rethrown unchanged; any other cause, including an Error, is wrapped
			// in AppException.
			Throwable t = e.getCause();
			if (t instanceof BusinessException)
				throw (BusinessException) t;
			else if (t instanceof AppException)
				throw (AppException) t;
			else
				throw new AppException(t);
		} finally
		{
			// Closes the trace node once it was opened, also when an exception is thrown.
			if (vStarted)
				CallStackTracer.endNode();
		}
	}

	
	protected void init()
	{
	}
	
	/**
	 * 抛出业务异常
	 * @param msg 异常信息
	 * @throws BusinessException
	 */
	public void bizException(String msg) throws BusinessException 
	{
		throw new BusinessException(msg);
	}
	
	/**
	 * 抛出带状态标志的业务异常
	 * @param stateFlag 状态标志
	 * @param msg 异常信息
	 * @throws BusinessException
	 */
	public void bizException(int stateFlag, String msg) throws BusinessException 
	{
		throw new BusinessException(stateFlag, msg);
	}
	
	
	/**
	 * 所有APO都必须实现的抽象方法，也是APO对外提供服务的方法
	 * @param para 输入业务参数
	 * @return 返回业务值
	 * @throws Exception
	 */
	public abstract DataObject entry(DataObject para) throws Exception;

}
