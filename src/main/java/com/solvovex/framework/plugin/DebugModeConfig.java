/*
 * The flag is stored by FramePlugIn, and each read checks it against FormalRunDB.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;

/**
 * 持有debug模式的配置值及配置校验时产生的错误信息。
 * 异常将会在调用 getDebugMode 方法时进行抛出。
 */
public class DebugModeConfig {
	private static Boolean debugMode = null;
	private static String errMsg = "";
	public static void setDebugMode(Boolean _debugMode) {
		debugMode=_debugMode;
	}
	//获取用户配置的值
	public static Boolean getDebugMode() throws AppException {
		// Outcomes: a true flag on a non-formal database gives true; false on either kind gives
		// false; true on a formal database throws; an unset flag throws with errMsg.
		// FormalRunDB.isFormalRunDB also throws if its own flag was never set.
		Boolean result = null;
		//非正式库，仍按照原路径由配置文件获取
		if(! FormalRunDB.isFormalRunDB()){
			if(debugMode != null && debugMode){
				result = true;
			} else {
				if(debugMode != null && !debugMode){
					result = false;
				} else{
					throw new AppException(errMsg);
				}
			}
		}else if(FormalRunDB.isFormalRunDB()){//正式库，按照正式库方式获取
			if(debugMode != null && debugMode){
				throw new AppException("当前数据库库为正式库，【DEBUGMODE】不允许为true！请修改framePlugin.xml文件中【DEBUGMODE】的值为false！！");
			} else {
				if(debugMode != null && !debugMode){
					result = false;
				} else{
					throw new AppException(errMsg);
				}
			}
		}
		// Each path either assigns result or throws, so the return value is never null.
		return result;
	}
	public static void setErrMsg(String errMsg) {
		DebugModeConfig.errMsg = errMsg;
	}
}
