/*
 * Holds the FE/BE deployment settings as process-wide static fields, filled by setters at startup
 * and read through getters. The getters for the two addresses and the service name reject a null
 * or empty value with AppException. The address getters return the value passed through
 * SecUtil.decryptMode when the matching encrypt flag is set. checkConfigCorrect rejects enabling
 * the plain split mode and the bus-based split mode together.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;

/**
 * <p>Title: FE/BE分离配置项静态属性</p>
 */
public class DeployPluginNames
{

    //==========================FE/BE分离模式============================//
    private static boolean deployAsFe = false;//以FE方式部署

    /**
     * Null until set, and stored exactly as configured, which may be encrypted text.
     */
    private static String beAddress = null;//远程BE地址
    //BE地址是否加密，默认不加密
    private static boolean encryptBeAddress = false;

    private static boolean deployAsLesbFe = false;   //是否作为通过总线通信的FE/BE分离模式部署。
    //LESB服务地址是否加密，默认不加密
    private static boolean encryptLesbAdress = false;
    private static String lesbAddress = null;        //转发至老BE的总线地址
    private static String lesbBeServiceName = null;  //老BE的服务功能名称

    public static void setBeAddress(String beAddress)
    {
        DeployPluginNames.beAddress = beAddress;
    }

    public static void setDeployAsFe(boolean deployAsFe)
    {
        DeployPluginNames.deployAsFe = deployAsFe;
    }

    /**
     *
     * 远程BE地址
     * @return String
     * @throws AppException
     */
    public static String getBeAddress() throws AppException
    {
        // A null and an empty address are treated alike, so an empty BE_ADDRESS value in the XML
        // still fails here.
        if (beAddress == null || "".equals(beAddress))
        {
            throw new AppException("分离模式下,BE_ADDRESS不能为空！请在deployPlugin.xml文件中配置【BE_ADDRESS】项!");
        }

        // Decryption runs on every call using the flag as it is at that moment, so the stored
        // field always keeps the configured text.
        return isEncryptBeAddress() ? SecUtil.decryptMode(beAddress) : beAddress;
    }

    public static boolean isDeployAsFe()
    {
        return deployAsFe;
    }

    public static void setEncryptBeAddress(boolean encryptBeAdress)
    {
        DeployPluginNames.encryptBeAddress = encryptBeAdress;
    }

    public static boolean isEncryptBeAddress()
    {
        return encryptBeAddress;
    }

    public static boolean isDeployAsLesbFe()
    {
        return deployAsLesbFe;
    }

    public static void setDeployAsLesbFe(boolean deployAsLesbFe)
    {
        DeployPluginNames.deployAsLesbFe = deployAsLesbFe;
    }

    public static boolean isEncryptLesbAdress()
    {
        return encryptLesbAdress;
    }

    public static void setEncryptLesbAdress(boolean encryptLesbAdress)
    {
        DeployPluginNames.encryptLesbAdress = encryptLesbAdress;
    }

    public static String getLesbAddress() throws AppException
    {
        // Same rule as getBeAddress, but it uses the LESB encrypt flag.
        if (lesbAddress == null || "".equals(lesbAddress))
        {
            throw new AppException("通过总线通信的分离模式下,LESB_ADDRESS不能为空！请在deployPlugin.xml文件中配置【LESB_ADDRESS】项!");
        }
        return isEncryptLesbAdress() ? SecUtil.decryptMode(lesbAddress) : lesbAddress;
    }

    public static void setLesbAddress(String lesbAddress)
    {
        DeployPluginNames.lesbAddress = lesbAddress;
    }

    public static String getLesbBeServiceName() throws AppException
    {
        if (lesbBeServiceName == null || "".equals(lesbBeServiceName))
        {
            throw new AppException("通过总线通信的分离模式下,LESB_BE_SERVICENAME不能为空！请在deployPlugin.xml文件中配置【LESB_BE_SERVICENAME】项!");
        }
        // The service name is returned as stored, without any decryption step.
        return lesbBeServiceName;
    }

    public static void setLesbBeServiceName(String lesbBeServiceName)
    {
        DeployPluginNames.lesbBeServiceName = lesbBeServiceName;
    }

    /**
     * 检查相关配置是否正确，若有错误，抛出异常
     * @throws AppException
     */
    public static void checkConfigCorrect() throws AppException
    {
        // Either mode alone passes, and so does neither mode; only both set to true throws.
        if (deployAsFe && deployAsLesbFe)
        {
            throw new AppException("普通分离模式和通过总线通信的分离模式不能同时为true！请在deployPlugin.xml文件中检查【DEPLOY_AS_FE】和【DEPLOY_AS_LESB_FE】配置项！");
        }
    }

}
