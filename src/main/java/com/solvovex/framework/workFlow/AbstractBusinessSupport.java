/*
 * Shared state and name resolution for the business base classes. Each instance holds its own
 * customization ID and two Sql objects. getCustomMethod maps a full method name to the name of the
 * method to invoke.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.util.Sql;

/**
 * <br>Class Name   : AbstractBusinessSupport
 * <br>Description  : 抽象业务支撑类，所有的业务支撑类都继承此类，实现一些基本的业务支撑函数。
 */
public class AbstractBusinessSupport
{
	/**
	 * Read when each instance creates readonlysql, so assigning a new value affects only objects
	 * created afterwards.
	 */
	public static String READONLY_SQL_DATASOURCE_NAME = "dataSource";
  
	/**
	 * 客户化ID
	 */
	private String bizInstitution = null;

	/** 继承AbstractBusinessSupport的方法可以直接使用Sql对象*/
	public Sql sql = new Sql();
	/** 使用READONLY_SQL_DATASOURCE_NAME数据源的Sql对象*/
	public Sql readonlysql = new Sql( AbstractBusinessSupport.READONLY_SQL_DATASOURCE_NAME );
	
	/**
	 * 获取bizInstitution值
	 * @return String bizInstitution客户化ID
	 */
	protected String getBizInstitution(){
		return this.bizInstitution;
	}
	
	/**
	 * 设置bizInstitution值
	 * @param newBizInstitution 客户化ID
	 * @return String 客户化ID
	 */
	protected String setBizInstitution(String newBizInstitution)
	{
		this.bizInstitution = newBizInstitution;
		
		return newBizInstitution;
	}
	
	/**
	 * 获取客户化方法名
	 * @param pBizInstitution 客户化ID
	 * @param pMethodFullName 方法名称
	 * @return String 
	 */
	protected String getCustomMethod(String pBizInstitution, String pMethodFullName) throws AppException
	{
		String zjm = pMethodFullName.trim();
		String khhm = CustomizationCache.getCustomization(pBizInstitution, zjm);
		String methodName;
		// Without a registered customization, the part after the last dot is used; for example,
		// "x.MyAso.entry" gives "entry". A registered name is returned as is, but one with a dot
		// after its first character is rejected.
		if (khhm == null)
			methodName = zjm.substring(zjm.lastIndexOf(".") + 1);
		else
		{
			methodName = khhm;
			if(methodName.indexOf(".")>0)
        		throw new AppException("客户化的方法只能注册方法名，不能包含类名信息。");
		}
		return methodName;
	}

}
