/*
 * Routes session operations for an HTTP request to the implementation that matches how the
 * application is deployed. Each public static method first calls getSessionUtil, which checks the
 * deploy configuration through DeployPluginNames. It then builds a FeSessionUtil,
 * LesbFeSessionUtil or BeSessionUtil and forwards its arguments unchanged. No state is kept
 * between calls.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.deployConfig.BE.BeSessionUtil;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.FeSessionUtil;
import com.solvovex.framework.deployConfig.LESBFE.LesbFeSessionUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.http.HttpServletRequest;

/**
 * web服务器中，session操作的工具类。
 * 
 */
public class SessionUtil {
	
	/**
	 * FE is tested before LESB FE, and BE is the fallback when neither applies; a fresh instance
	 * is created on every call.
	 */
	private static SessionUtilInterface getSessionUtil() throws AppException
	{
		DeployPluginNames.checkConfigCorrect();

		if (DeployPluginNames.isDeployAsFe())
		{
			return new FeSessionUtil();
		}
		else if(DeployPluginNames.isDeployAsLesbFe())
		{
			return new LesbFeSessionUtil();
		}

		return new BeSessionUtil();

	}
	
	/**
	 * 检查session中是否存在用户对象，来判断用户是否用户已经登陆。
	 * 
	 * */
	public static boolean isUserExist(HttpServletRequest req) throws AppException
	{
		return getSessionUtil().isUserExist(req);  
	}

	/**
	 * 得到用户对象的方法
	 * 
	 * */
	public static CurrentUser getUser(HttpServletRequest req) throws AppException
	{
		return getSessionUtil().getUser(req);
	}

	/**
	 * 存入用户自定义对象到session的方法
	 * 
	 * */
	public static void putObject(HttpServletRequest req, String key, Object obj) throws AppException
	{
		getSessionUtil().putObject(req, key, obj);
	}

	/**
	 * 得到用户自定义对象的方法
	 * */
	public static Object getObject(HttpServletRequest req, String key) throws AppException
	{
		return getSessionUtil().getObject(req, key);
	}

	/**
	 * 删除之前存入的自定义对象的方法
	 * */
	public static void removeObject(HttpServletRequest req, String key) throws AppException
	{
		getSessionUtil().removeObject(req, key);
	}

	/**
	 * Boxes the interface's primitive boolean result into a Boolean.
	 */
	public static Boolean containsObject(HttpServletRequest req, String key) throws AppException
	{
		return getSessionUtil().containsObject(req, key);
		
	}

	
	/**
	 * 存入独占对象的方法
	 * 
	 * */
	public static void putObjectAlone(HttpServletRequest req, String key, Object obj) throws AppException
	{
		// The Alone objects have their own put, get, remove and contains calls, kept apart from
		// the ordinary object methods above.
		getSessionUtil().putObjectAlone(req, key, obj);		
	}

	/**
	 * 取得独占对象的方法
	 * 
	 * */	
	public static Object getObjectAlone(HttpServletRequest req, String key) throws AppException
	{
		return getSessionUtil().getObjectAlone(req, key);
	}

	/**
	 * 删除独占对象的方法
	 * 
	 * */		
	public static void removeObjectAlone(HttpServletRequest req, String key) throws AppException
	{
		getSessionUtil().removeObjectAlone(req, key);		
	}
	
	/**
	 * 检查是否存在独占对象的方法
	 * 
	 * */		
	public static Boolean containsObjectAlone(HttpServletRequest req, String key) throws AppException {
	
		return getSessionUtil().containsObjectAlone(req, key);	
		
	}
}
