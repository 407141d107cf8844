package com.solvovex.framework.systemmonitor;

/**
 * 系统监控用全局参数
 * 
 * @ClassName SysMonitorNames
 */
public class SysMonitorNames {
	/**
	 * 配置系统监控实现类的全路径
	 * 
	 * @see com.solvovex.framework.systemmonitor.SysMonitorInterface#amILicensor
	 *      (String)
	 */
	public static String SYSMONITOR_FULLNAME = "";
}
