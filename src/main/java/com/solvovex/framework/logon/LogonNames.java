package com.solvovex.framework.logon;

/**
 * 登录相关配置
 */
public class LogonNames {
	//登录类的全路径
	public static String LOGONCLASS_FULLNAME = "";
}
