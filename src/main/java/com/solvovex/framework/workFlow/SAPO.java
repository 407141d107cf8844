/*
 * Base class for business objects that dispatch their calls through reflection and can build
 * instances of all four related business object types. doEntry sends "entry" to doMethod, which
 * runs init, maps the method name for the current business institution through getCustomMethod,
 * and wraps the reflective call in a CallStackTracer node. The factory methods use no-argument
 * constructors and return null when construction fails.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SAPO extends AbstractBusinessSupport{

	/**
	 * If the no-argument constructor cannot be used, the stack trace is printed and null is
	 * returned; the other three factories below work the same way.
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
	
	protected <T extends APO> T newAPO(Class<T> clazz)
	{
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
	
	protected <T extends SAPO> T newSAPO(Class<T> clazz){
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
		// Going through doMethod applies the institution mapping and tracing to entry as well.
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
		
		// The mapping key is the runtime class name, a dot and the requested method name, for
		// example a.B.entry.
		String pMethodFullName =this.getClass().getName() +"."+ pMethodName;
		// This stays false until startNode returns, so the finally block closes only a node that
		// was actually opened.
		boolean vNodeStarted = false;
		
		try
		{
			String vMethodName = getCustomMethod(this.getBizInstitution(),pMethodFullName);
			CallStackTracer.startNode(this.getClass().getName(), vMethodName);
			vNodeStarted = true;
			// Only a method declared on the runtime class with one DataObject parameter is found;
			// inherited methods are not, and that case ends as a wrapped NoSuchMethodException.
			Method method = this.getClass().getDeclaredMethod(vMethodName, new Class[]{DataObject.class});
			
			return (DataObject) method.invoke(this, new Object[]{para});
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
			// This catches only an AppException from the name lookup or from opening the node, and
			// it wraps it again.
			throw new AppException(e);
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown by the target arrives wrapped by reflection; BusinessException
			// and AppException go back to the caller unchanged, and anything else is wrapped in
			// AppException.
			Throwable t = e.getCause();
			if(t instanceof BusinessException) throw (BusinessException) t;
			
			if(t instanceof AppException)throw (AppException) t;
			
			throw new AppException(t);
		}
		finally
		{
			// endNode runs whether the call returns or throws, once the node has been started.
			if (vNodeStarted) CallStackTracer.endNode();
		}
	}
	
	/**
	 * This empty hook runs on every doMethod call before the method name is resolved.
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
		// This always throws a BusinessException carrying the message; the overload below also
		// passes a state flag.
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
