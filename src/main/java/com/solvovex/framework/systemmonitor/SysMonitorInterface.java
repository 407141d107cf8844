package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;

/**
 * Implementations are built by SysMonitorHandler through reflection, so they need a public
 * no-argument constructor. One instance serves every call.
 */
public interface SysMonitorInterface {
	/**
	 * 判断一个用户是否系统管理员
	 * @param empno 用户名
	 * @return true－是，false－否
	 * @throws AppException 不可预止错误(不受检错误)
	 */
	public boolean amILicensor(String empno) throws AppException, BusinessException;

	/**
	 * 获取某一个用户管控的系统清单
	 * @param userid 用户名称
	 * @return DSbasesystem
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataStore getLicenseeOptionList(String userid) throws AppException, BusinessException;

}
