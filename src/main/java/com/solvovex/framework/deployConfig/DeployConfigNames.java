package com.solvovex.framework.deployConfig;

/**
 * Title: 部署环境配置静态属性
 */
public class DeployConfigNames {

//==================用于从外层BE获取内部BE调用时前方BE的验证码 ================//
    public static final String BE_JSESSIONID_SAVEKEY = "__bejsessionid_save_key";

    //================各子系统版本号CONSTANTS_KEY================//
    public static final String APP_VERSION_KEY = "__app_version_key";
}
