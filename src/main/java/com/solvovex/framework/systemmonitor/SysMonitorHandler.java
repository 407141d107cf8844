/*
 * Routes administrator checks and per-user system lists to a SysMonitorInterface implementation
 * named in SysMonitorNames.SYSMONITOR_FULLNAME. The implementation is loaded by reflection on
 * first use and cached, so later calls reuse one instance.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;

/**
 * 处理系统监控功能
 */
public class SysMonitorHandler
{
    /**
     * It is never reset, so changing SYSMONITOR_FULLNAME after the first call does not switch the
     * implementation.
     */
    private static SysMonitorInterface sysmonI = null;

    private static SysMonitorInterface getLogonImpl() throws AppException
    {
        try
        {
            // The name is checked on every call, even after the instance is cached, so clearing it
            // later makes every call fail.
            if (null == SysMonitorNames.SYSMONITOR_FULLNAME
                || "".equals(SysMonitorNames.SYSMONITOR_FULLNAME))
            {
                throw new AppException(
                    "没有在【SysMonitorNames.SYSMONITOR_FULLNAME】变量上配置【系统监控实现类的全路径】，请检查!");
            }
            if (sysmonI == null)
            {
                // This needs a public no-argument constructor. Loading, instantiation and access
                // failures are wrapped as AppException, but a class that does not implement
                // SysMonitorInterface fails the cast with ClassCastException instead.
                sysmonI = (SysMonitorInterface) Class
                    .forName(SysMonitorNames.SYSMONITOR_FULLNAME)
                    .newInstance();
            }
        }
        catch (InstantiationException e)
        {
            throw new AppException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new AppException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new AppException(e);
        }
        return sysmonI;
    }

    /**
     * 判断一个用户是否系统管理员
     * @param empno 用户名
     * @return true－是，false－否
     * @throws AppException 不可预止错误(不受检错误)
     */
    public static boolean amILicensor(String empno)
        throws AppException, BusinessException
    {
        return getLogonImpl().amILicensor(empno);
    }
    
    /**
     * 获取某一个用户管控的系统清单
     * @param uerid  用户名
     * @return  返回具体的系统 DS
     * @throws AppException
     * @throws BusinessException
     */
    public static DataStore getLicenseeOptionList(String uerid)  throws AppException, BusinessException
    {
    	return getLogonImpl().getLicenseeOptionList(uerid) ;
    }
}
