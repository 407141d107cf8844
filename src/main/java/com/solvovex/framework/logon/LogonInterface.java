package com.solvovex.framework.logon;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;

/**
 * 登录管理接口，登录实现类需实现下述功能
 * @see LogonHandler 这么使用本接口
 */
public interface LogonInterface {
	/**
	 * 用户登录
	 * @param empno CurrentUser.empno.value，用户名
	 * @return CurrentUser
	 * @throws AppException
	 * @throws BusinessException
	 */
	public CurrentUser getUser(String empno) throws AppException, BusinessException;
	/**
	 * 用户认证
	 * @param loginName 用户名，CurrentUser.loginName.value
	 * @param pwd 密码
	 * @return 员工编号 CurrentUser.empno.value
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String dEmpAuth(String loginName,String pwd) throws AppException, BusinessException;
	/**
	 * 如果用户忘记了“登录名”，用本方法可找回“登录名”，前提是人员身份证号与登录名之间有一一对应的关系
	 * @param sfzhm 身份证号码
	 * @return 登录名
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String foundLoginName(String sfzhm) throws AppException, BusinessException;
	/**
	 * 细化权限
	 * @param cu 当前登录用户
	 * @throws AppException
	 * @throws BusinessException
	 */
	public void loadPermissions(CurrentUser cu) throws AppException, BusinessException;
	/**
	 * 返回机构名称
	 * @param jbjgbh 机构编号，CurrentUser.jgbm.value
	 * @return 机构名称
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String getJBJGName(String jbjgbh) throws AppException, BusinessException;
	
	/**
	 * 获取CurrentUser
	 * 这个keyId是通过证书登录时用的证书上保存keyId，用以标示每个人
	 * @param keyid 证书上保存的keyId
	 * @return CurrentUser
	 * @throws AppException
	 * @throws BusinessException
	 */
	public CurrentUser getUserByNSCAKeyId(String keyid) throws AppException, BusinessException;
}
