/*
 * Holds whether the database is the formal one, as set by FormalRunDBPlugin. Reading it before it
 * is set throws AppException with the stored message, which stays empty unless setErrMsg supplied
 * one.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;

public class FormalRunDB {
	private static Boolean Formal_Run_DB = null;
	private static String errMsg = "";
	public static void setFormalRunDB(Boolean formalRunDB){
		Formal_Run_DB=formalRunDB;
	}
	//获取用户配置的值
	public static Boolean isFormalRunDB() throws AppException{
		Boolean b;
		if(Formal_Run_DB!=null && Formal_Run_DB){
			b = true;
		}else if(Formal_Run_DB!=null && !Formal_Run_DB){
			b = false;
		}else{
			throw new AppException(errMsg);
		}
		return b;
	}
	public static void setErrMsg(String errStr) {//配置的错误信息
		FormalRunDB.errMsg = errStr;
	}
}
