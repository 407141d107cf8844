package com.solvovex.framework.logon;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;

/**
 * 登录管理入口类，将调用转交给配置的登录实现类
 */
public class LogonHandler {

	/**
	 * Shared by all callers once created; it is set on the first successful lookup and never
	 * reset.
	 */
	private static LogonInterface logonI = null;
	//本方法到【LogonNames.LOGONCLASS_FULLNAME】变量上找登录管理类的全路径，
	//所以，使用这个类前，使用者应该将它正确配置在这个变量上，实现类只初始化一次，不必每次都初始化
	private static LogonInterface getLogonImpl() throws AppException
	{
		try{
			// This is checked on every call, even after caching, so clearing the name makes later
			// calls fail while changing it has no effect.
			if(LogonNames.LOGONCLASS_FULLNAME==null||"".equals(LogonNames.LOGONCLASS_FULLNAME))
				throw new AppException("\u6ca1\u6709\u5728\u3010LogonNames.LOGONCLASS_FULLNAME\u3011\u53d8\u91cf\u4e0a\u914d\u7f6e\u3010\u767b\u5f55\u7c7b\u7684\u5168\u8def\u5f84\u3011\uff0c\u8bf7\u68c0\u67e5!");
			if(logonI==null)
				logonI = (LogonInterface)Class.forName(LogonNames.LOGONCLASS_FULLNAME).newInstance();
			return logonI;
		}
		catch(InstantiationException e)
		{
			// Reflection failures are wrapped so that callers only deal with AppException.
			throw new AppException(e);
		}
		catch(IllegalAccessException e)
		{
			throw new AppException(e);
		}
		catch(ClassNotFoundException e)
		{
			throw new AppException(e);
		}
	}
	/**
	 * 登录
	 * @param empno 用户名
	 * @return CurrentUser
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static CurrentUser getUser(String empno) throws AppException, BusinessException{
		return getLogonImpl().getUser(empno);

	}

	/**
	 * 用户认证
	 * @param loginName 登录名
	 * @param pwd 密码
	 * @return 员工编号
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String dEmpAuth(String loginName,String pwd) throws AppException, BusinessException{
		return getLogonImpl().dEmpAuth(loginName, pwd);
	}
	/**
	 * 如果用户忘记了“登录名”，用本方法可找回“登录名”，前提是人员身份证号与登录名之间有一一对应的关系
	 * @param sfzhm 身份证号码
	 * @return 登录名
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String foundLoginName(String sfzhm) throws AppException, BusinessException{
		return getLogonImpl().foundLoginName(sfzhm);
	}
	/**
	 * 细化权限
	 * @param cu CurrentUser
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void loadPermissions(CurrentUser cu) throws AppException, BusinessException
	{
		getLogonImpl().loadPermissions(cu);
	}

	/**
	 * Returns the organisation name for the given jbjgbh, as LogonInterface describes.
	 */
	public static String getJBJGName(String jbjgbh) throws AppException, BusinessException
	{
	   return getLogonImpl().getJBJGName(jbjgbh);
	}


	/**
	 * 根据我们定义的NSCAKeyId获得CurrentUser
	 * @param keyid NSCA的keyId
	 * @return 最一般的CurrentUser，是一个用户有效用户的最基础的信息，可以通过本方法直接登录系统
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static CurrentUser getUserByNSCAKeyId(String keyid) throws AppException, BusinessException{
		return getLogonImpl().getUserByNSCAKeyId(keyid);
	}
}
