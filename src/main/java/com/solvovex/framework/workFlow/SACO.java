/*
 * Base class for business objects whose methods are called through reflection. doEntry passes
 * "entry" to doMethod, which runs init, asks getCustomMethod which method name to use for the
 * current business institution, opens a CallStackTracer node and calls that one-DataObject method
 * on the runtime class. The factory methods build helper objects through their no-argument
 * constructors.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SACO extends AbstractBusinessSupport{

	/**
	 * This uses the class's no-argument constructor; if construction fails, the stack trace is
	 * printed and null is returned, so callers must check for null.
	 */
	protected <T extends ACO> T newACO(Class<T> clazz){
		T clazzObj =null;
		try {
			clazzObj = clazz.newInstance();	
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
	
	protected <T extends SACO> T newSACO(Class<T> clazz){
		T clazzObj =null;
		try {
			clazzObj = clazz.newInstance();	
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
	
	/***
	 * 通用入口，通过doMethod调用entry方法
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public final DataObject doEntry(DataObject para) throws Exception
	{
		// Going through doMethod means entry can be swapped per institution and is traced like any
		// other call.
		return doMethod("entry",para);
	}

	/***
	 * 按业务机构取得定制的方法名，通过反射调用该方法。
	 * 被调用方法抛出的BusinessException与AppException原样抛出，其它异常包装为AppException。
	 * @param pMethodName
	 * @param para
	 * @return
	 * @throws BusinessException
	 * @throws AppException
	 */
	protected final DataObject doMethod(String pMethodName,DataObject para) throws BusinessException, AppException
	{
		init();
		
		// The lookup key is the runtime class name joined to the method name; for a subclass a.B
		// calling "entry" the key is a.B.entry.
		String pMethodFullName =this.getClass().getName() +"."+ pMethodName;
		// The flag makes sure endNode runs only after startNode has succeeded, so a failure in
		// getCustomMethod does not close a node that was never opened.
		boolean nodeStarted = false;
		
		try
		{
			String vMethodName = getCustomMethod(this.getBizInstitution(),pMethodFullName);
			CallStackTracer.startNode(this.getClass().getName(), vMethodName);
			nodeStarted = true;
			// getDeclaredMethod finds only methods declared on the runtime class itself, with
			// exactly one DataObject parameter. A method inherited from a superclass is not found
			// and ends as a wrapped NoSuchMethodException.
			Method method = this.getClass().getDeclaredMethod(vMethodName, new Class[]{DataObject.class});
			return (DataObject)method.invoke(this, new Object[]{para});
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
		catch (AppException e)
		{
			throw new AppException(e);
		}
		catch (InvocationTargetException e)
		{
			// Reflection wraps whatever the target throws; BusinessException and AppException are
			// unwrapped and rethrown as they are, and any other cause is wrapped in AppException.
			Throwable t = e.getCause();
			if(t instanceof BusinessException) throw (BusinessException) t;
			
			if(t instanceof AppException)throw (AppException) t;
			
			throw new AppException(t);
		}
		finally
		{
			// Runs on every exit path once startNode has succeeded.
			if(nodeStarted) CallStackTracer.endNode();
		}
	}
	
	/**
	 * This empty hook runs at the start of every doMethod call and can be overridden by
	 * subclasses.
	 */
	protected void init()
	{
	}
	
	/***
	 * 通用的 输出业务错误的方式
	 * 
	 * @param msg
	 * @throws BusinessException
	 */
	public void bizException(String msg) throws BusinessException
	{
		// This always throws, so the code after a call to it never runs.
		throw new BusinessException(msg);
	}
	
	public void bizException(int stateFlag,String msg) throws BusinessException
	{
		throw new BusinessException(stateFlag,msg);
	}
	
	/**
	 * 默认入口方法，由doEntry经doMethod调用
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public abstract DataObject entry(DataObject para) throws Exception;

}
