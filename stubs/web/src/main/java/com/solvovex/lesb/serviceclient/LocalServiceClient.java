// Stands in for the service bus client's LocalServiceClient (com.solvovex.lesb.serviceclient),
// which is not served by any registry. A call (service, operation, DataObject) goes to the
// service object that lesb.properties names for the service (key "service.<name>"; this
// application's own <APPID>_AFSService under "service.{APPID}_AFSService"). The operation is the
// object's public method DataObject op(DataObject), run by reflection on a thread of its own,
// as a remote service runs in its own transaction; the caller waits at most the wait time.
package com.solvovex.lesb.serviceclient;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceengine.ServiceClient;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalServiceClient {
	private static Properties settings;

	public static synchronized String getSetting(String key, String def) {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = LocalServiceClient.class.getResourceAsStream("/lesb.properties")) {
				if (in != null)
					p.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("读取lesb.properties出错：" + e.getMessage(), e);
			}
			settings = p;
		}
		return settings.getProperty(key, def);
	}

	public static DataObject invokeService(String serviceName, String operation, DataObject para)
			throws AppException, BusinessException {
		return invokeServiceWithWaitTime(serviceName, operation, para,
				ServiceClient.getSERVICE_INVOKE_TIMEOUT() * 1000L);
	}

	/** The address is the bus's own business; every service here is reached the same way. */
	public static DataObject invokeServiceByAppUrl(String appUrl, String serviceName, String operation,
			DataObject para, long waitTime) throws AppException, BusinessException {
		return invokeServiceWithWaitTime(serviceName, operation, para, waitTime);
	}

	public static DataObject invokeServiceByUddiAddress(String uddiAddress, String serviceName, String operation,
			DataObject para, long waitTime) throws AppException, BusinessException {
		return invokeServiceWithWaitTime(serviceName, operation, para, waitTime);
	}

	public static DataObject invokeServiceWithWaitTime(String serviceName, String operation,
			final DataObject para, long waitTime) throws AppException, BusinessException {
		String className = getSetting("service." + serviceName, null);
		if (className == null && serviceName.equals(BusinessNames.APPID + "_AFSService"))
			className = getSetting("service.{APPID}_AFSService", null);
		if (className == null)
			throw new BusinessException("LESB中不存在服务[" + serviceName + "]！");
		final Object service;
		final Method method;
		try {
			service = Class.forName(className).newInstance();
			method = service.getClass().getMethod(operation, DataObject.class);
		} catch (NoSuchMethodException e) {
			throw new BusinessException("服务[" + serviceName + "]中不存在操作[" + operation + "]！");
		} catch (Exception e) {
			throw new AppException("创建服务[" + serviceName + "]的服务对象出错：" + e, e);
		}
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return method.invoke(service, para);
			}
		});
		Thread thread = new Thread(task, "LESB " + serviceName + "." + operation);
		thread.setDaemon(true);
		thread.start();
		try {
			return (DataObject) task.get(waitTime, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new BusinessException("调用服务[" + serviceName + "." + operation + "]超时（" + waitTime + "毫秒）！");
		} catch (InterruptedException e) {
			throw new AppException(e);
		} catch (ExecutionException e) {
			Throwable t = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
			if (t instanceof BusinessException)
				throw (BusinessException) t;
			if (t instanceof AppException)
				throw (AppException) t;
			throw new AppException(t);
		}
	}
}
