/*
 * Base class for ASO service classes, adding tracing and rollback around the invoked method.
 * doMethod runs init, resolves the method name through getCustomMethod, opens a CallStackTracer
 * node and invokes the method reflectively. On success it records a trace entry. When the invoked
 * method throws, it rolls back the current transaction, records the exception and rethrows it as
 * ASOException or AppException. Trace entries go to the logASOTrace operation of ASOTraceService,
 * and only while ActiveThread.isTraceAso() is true. logAcc writes a separate business log record
 * through LogHandler.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <br>Class Name   : ASO
 * <br>Description  : ASO父类， 所有的ASO必须继承此类
 */ 
public abstract class ASO extends AbstractBusinessSupport
{
	

	/**
	 * ACO方法，返回ACO对象Clazz
	 * @return T
	 */
	protected <T extends ACO> T newACO(Class<T> clazz) 
	{
		// On failure the stack trace is printed and null is returned. The other three helpers work
		// the same way.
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
	 * ASO的执行入口，执行entry方法
	 * @param para 入参
	 * @return 业务返回值
	 */
	public DataObject doEntry(DataObject para) throws AppException, ASOException
	{
		// No customization ID is set here, so getCustomMethod receives whatever setBizInstitution
		// last stored, which is null by default.
		return doMethod("entry", para);
	}

	/**
	 * ASO 对entry方法的处理，判断是否有客户化定制，再执行
	 * 
	 * @param pMethodName 方法名称
	 * @param para 入参
	 * @return 业务返回值
	 */
	protected final DataObject doMethod(String pMethodName, DataObject para) throws AppException, ASOException {

		init();
		String asoClassName = this.getClass().getName();
		// Stays null until the invoked method returns. It is returned only on the success path,
		// because every catch block throws.
		DataObject result = null ;
		String pMethodFullName = asoClassName + "." + pMethodName;
		boolean nodeStarted = false;
		try {
			// 取客户化方法名，通过反射调用
			String vMethodName = getCustomMethod(getBizInstitution(), pMethodFullName);
			CallStackTracer.startNode(this.getClass().getName(), vMethodName);
			nodeStarted = true;
			Method method = this.getClass().getDeclaredMethod(vMethodName, new Class[] { DataObject.class });
			Object obj = method.invoke(this, new Object[] { para });
			result = (DataObject) obj;
			// Logged only after a successful invoke. If this call throws AppException, that
			// exception leaves doMethod instead of the result.
			logASOTraceInNormal(asoClassName, para,result);
		} catch (SecurityException e) {
			String exceptionType = "AppException";
			String exceptionErrCode = "-1000";
			logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,e);
			throw new AppException(e);
		} catch (NoSuchMethodException e) {
			String exceptionType = "AppException";
			// NoSuchMethodException is the only reflection failure recorded with code -1001; the
			// other reflection failures use -1000. None of them roll back the transaction.
			String exceptionErrCode = "-1001";
			logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,e);
			throw new AppException(e);
		} catch (IllegalArgumentException e) {
			String exceptionErrCode = "-1000";
			String exceptionType = "AppException";
			logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,e);
			throw new AppException(e);
		} catch (IllegalAccessException e) {
			String exceptionErrCode = "-1000";
			String exceptionType = "AppException";
			logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,e);
			throw new AppException(e);
		} catch (InvocationTargetException e) {
			// Rollback happens only for exceptions thrown by the invoked method. When begin()
			// returns 1, an AppException is thrown with the target exception as its cause, and
			// neither rollback nor trace logging takes place.
			Transaction tm = TransactionManager.getTransaction();
			if (tm.begin() == 1)
				throw new AppException("BKO调用ASO时，产生异常，回滚事务时出错：没有处于开启状态的事务。", e.getTargetException());
			tm.rollback();
			Throwable t = e.getTargetException();
			// The cause is mapped as follows. ASOException is rethrown as is. BusinessException
			// becomes an ASOException with the same message and the original as its cause.
			// AppException is rethrown as is. Anything else is wrapped in AppException. All are
			// recorded with code -1000, labelled ASOException for the first two and AppException
			// for the rest.
			if (t instanceof ASOException)
			{
				String exceptionType = "ASOException";
				String exceptionErrCode = "-1000";
				// The real cause t is logged rather than the reflection wrapper e, so the recorded
				// stack frames and message come from the cause.
				logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,(Exception) t);
				throw (ASOException) t;
			}
			else if (t instanceof BusinessException)
			{
				String exceptionType = "ASOException";
				String exceptionErrCode = "-1000";
				logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,(Exception) t);
				throw new ASOException(t.getMessage(), t);
			}
			else if (t instanceof AppException)
			{
				String exceptionType = "AppException";
				String exceptionErrCode = "-1000";
				logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,(Exception) t);
				throw (AppException) t;
			}
			else
			{
				String exceptionType = "AppException";
				String exceptionErrCode = "-1000";
				// A cause that is not an Exception, such as an Error, cannot be passed to the
				// logger, so the InvocationTargetException wrapper is logged in its place.
				logASOTraceInException(asoClassName, para,exceptionType,exceptionErrCode,t instanceof Exception ? (Exception) t : e);
				throw new AppException(t);
			}
		} finally
		{
			// Closes the trace node on every path once it was opened.
			if (nodeStarted)
				CallStackTracer.endNode();
		}
		return result;
	}

	
	protected void init()
	{
	}

	/**
	 * ASO记录日志操作
	 * @param ywztlx
	 * @param ywztid
	 * @param czlx
	 * @param pjbh
	 */
	public void logAcc(String ywztlx, String ywztid, String czlx, String pjbh) throws Exception
	{
		// Builds a DataObject with the four given keys and passes it to LogHandler.saveASOLog. An
		// AppException from saving is rethrown as a plain Exception whose message lists the ASO
		// class, all four values and the client description.
		try{
			DataObject log = new DataObject();
			log.put("ywztlx", ywztlx);
			log.put("ywztid", ywztid);
			log.put("czlx", czlx);
			log.put("pjbh", pjbh);
			LogHandler.saveASOLog(log);
		} catch (AppException e) {
			throw new Exception("ASO【"+ this.getClass().getName() +"】记录日志数据【业务状态类型:" + ywztlx + ";业务状态ID:" + ywztid + ";操作类型:" + czlx + ";凭据编号:" + pjbh + ";】发生异常，异常信息【"+e.getClientDesc()+"】",e);
		} 
		
	}

	/**
	 * 抛出ASO异常
	 * @param msg 异常信息
	 * @throws ASOException
	 */
	public void asoException(String msg) throws ASOException 
	{
		throw new ASOException(msg);
	}
	
	/**
	 * 抛出带状态标志的ASO异常
	 * @param stateFlag 状态标志
	 * @param msg 异常信息
	 * @throws ASOException
	 */
	public void asoException(int stateFlag,String msg) throws ASOException 
	{
		throw new ASOException(stateFlag,msg);
	}
	

	/**
	 * 所有ASO都必须实现的抽象方法，也是ASO对外提供服务的方法
	 * @param para 输入业务参数
	 * @return 返回业务值
	 * @throws Exception
	 */
	public abstract DataObject entry(DataObject para) throws Exception;
	
	/**
	 * 记录ASO异常日志信息
	 * @param asoClassName ASO类名
	 * @param inputPara 入参
	 * @param exceptionType 异常类型
	 * @param exceptionErrCode 异常代码
	 * @param e 异常
	 */
	private void logASOTraceInException(String asoClassName, DataObject inputPara,String exceptionType,String exceptionErrCode,Exception e)  throws AppException
	{
		// Does nothing unless ASO tracing is switched on for the thread. State "1" marks an
		// exceptional run.
		if(ActiveThread.isTraceAso()){
		String asoExecuteState = "1";
		// Only the class name of each stack frame is collected, in frame order; method names and
		// line numbers are dropped.
		StackTraceElement[] stackElements =e.getStackTrace();
		String exceptionString = "";
		if(stackElements != null){
			for(int i=0;i<stackElements.length;i++){
				exceptionString=exceptionString+stackElements[i].getClassName()+"/t";
			}
		}
		String exceptionErrText = e.getMessage();
		String inputXml = XMLUtil.DataObjectToXmlString(inputPara);
		// No result exists on this path, so an empty DataObject is serialized as the output.
		String outputXml = XMLUtil.DataObjectToXmlString(new DataObject());
		String clientIP = ActiveThread.getTreadIP();
		DataObject servicePara = new DataObject();
		servicePara.put("asoExecuteState", asoExecuteState);
		servicePara.put("asoClassName", asoClassName);
		servicePara.put("clientIP", clientIP);
		servicePara.put("inputXml", inputXml);
		servicePara.put("outputXml", outputXml);
		servicePara.put("exceptionType",exceptionType);
		servicePara.put("exceptionString", exceptionString);
		servicePara.put("exceptionErrCode",exceptionErrCode);
		servicePara.put("exceptionErrText", exceptionErrText);
			try {
				// A BusinessException from the trace service is converted to AppException,
				// matching this method's throws clause.
				LocalServiceClient.invokeService("ASOTraceService", "logASOTrace", servicePara);
			} catch (BusinessException e1) {
				throw new AppException(e1);
			}
		}
	}
	
	/**
	 * 记录ASO正常日志信息
	 * @param asoClassName ASO类名
	 * @param inputPara 入参
	 * @param outputResult 返回值
	 */
	private void logASOTraceInNormal(String asoClassName, DataObject inputPara,DataObject outputResult)  throws AppException
	{
		if(ActiveThread.isTraceAso()){
		// State "0" marks a normal run. The four exception fields are sent as empty strings, so
		// the record carries the same keys as an exception entry.
		String asoExecuteState = "0";
		String exceptionType = "";
		String exceptionString = "";
		String exceptionErrCode = "";
		String exceptionErrText = "";
		String inputXml = XMLUtil.DataObjectToXmlString(inputPara);
		String outputXml = XMLUtil.DataObjectToXmlString(outputResult);
		String clientIP = ActiveThread.getTreadIP();
		DataObject servicePara = new DataObject();
		servicePara.put("asoExecuteState", asoExecuteState);
		servicePara.put("asoClassName", asoClassName);
		servicePara.put("clientIP", clientIP);
		servicePara.put("inputXml", inputXml);
		servicePara.put("outputXml", outputXml);
		servicePara.put("exceptionType",exceptionType);
		servicePara.put("exceptionString", exceptionString);
		servicePara.put("exceptionErrCode",exceptionErrCode);
		servicePara.put("exceptionErrText", exceptionErrText);
			try {
				LocalServiceClient.invokeService("ASOTraceService", "logASOTrace", servicePara);
			} catch (BusinessException e) {
				throw new AppException(e);
			}
		}
	}

}
