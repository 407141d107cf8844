/*
 * Runs a task on a separate worker thread while the caller blocks until it finishes, then hands
 * back the task's DataObject result. execute makes a one-thread pool per call, waits on the Future
 * and shuts the pool down afterwards. Failures inside the task are unwrapped, so BusinessException
 * and AppException reach the caller unchanged. executeBPO creates a BPO from a class name and runs
 * its doMethod through execute.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.workFlow.BPO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 新开线程执行bpo的bizMethod<br>
 * input（不包括transaction）、output与bpo中的一致<br>
 * 所有的需要调用CurrentUser的方法，都需要把CurrentUser传递进去<br>
 * 
 */
public class ThreadCallUtil {
	public static DataObject execute(Callable<DataObject> bo)
			throws BusinessException, AppException {
		// A new pool per call means no thread is shared between calls; the shutdown in finally
		// lets the thread end after the task, even when get throws.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future future = executor.submit(bo);
		try {
			Future<DataObject> result = future;
			DataObject object = null;
			try {
				object = result.get();
			} catch (InterruptedException e) {
				throw new AppException(e);
			} catch (ExecutionException e) {
				// ExecutionException wraps whatever the task threw. Its cause is rethrown as it is
				// when it is a BusinessException or AppException, and any other cause is wrapped
				// in a new AppException.
				Throwable except = e.getCause();
				if (except instanceof BusinessException)
					throw (BusinessException) except;
				if (except instanceof AppException)
					throw (AppException) except;
				throw new AppException(except);
			}
			return object;
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * 已被ThreadCallUtil#execute(java.util.concurrent.Callable)替代
	 * 
	 * */
	@Deprecated
	public static DataObject executeBPO(final String bizInstitution,
			final String className, final String methodName, final DataObject para, final CurrentUser cuser)
			throws BusinessException, AppException {
		Object o;
		try {
			// Requires an accessible no-argument constructor; a class that is not a BPO is refused
			// before anything runs on the worker thread.
			o = Class.forName(className).newInstance();
			if (!(o instanceof BPO))
				throw new AppException("[" + className + "]不是BPO。");
		} catch (InstantiationException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		} catch (IllegalAccessException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		} catch (ClassNotFoundException e) {
			throw new AppException("[" + className + "]实例化出错。", e);
		}
		final BPO bpo = (BPO) o;
		return execute(new Callable<DataObject>() {
			public DataObject call() throws AppException, BusinessException {
				try {
					// doMethod is found by its exact signature (String, String, DataObject,
					// CurrentUser) and receives the institution, method name, parameters and user
					// as given.
					Method method = bpo.getClass().getMethod(
							"doMethod",
							new Class[] { String.class, String.class,
									DataObject.class, CurrentUser.class });

					DataObject vdo = (DataObject) method.invoke(bpo,
							bizInstitution, methodName, para, cuser);
					return vdo;
				} catch (SecurityException e) {
					throw new AppException("无权访问方法[doMethod]。", e);
				} catch (IllegalArgumentException e) {
					throw new AppException("调用[doMethod]参数不合法。", e);
				} catch (NoSuchMethodException e) {
					throw new AppException("不存在方法[doMethod]。", e);
				} catch (IllegalAccessException e) {
					throw new AppException("无权访问方法[doMethod]。", e);
				} catch (InvocationTargetException e) {
					// Unwraps exceptions thrown by doMethod itself, the same way execute unwraps
					// task failures.
					Throwable t = e.getCause();
					if (t instanceof BusinessException)
						throw (BusinessException) t;
					if (t instanceof AppException)
						throw (AppException) t;
					throw new AppException(t);
				}
			}
		});
	}
}
