/*
 * Typed accessors for three settings stored as strings in the shared preference file: the app name
 * and the init and exit addresses. Each call goes through a newly created SharePreferncesManager.
 */
package cn.com.solvovex.bacchus.utils.sp_manager;

public class SP2BeanUtils{
    /**
     * 保存app的名字
     */
    public static void saveAppName(String appName) {
        SharePreferncesManager.getInstance().saveString("app_name", appName);
    }

    /**
     * 获取app的名字
     */
    public static String getAppName() {
        // Returns "bacchus" when no name has been saved.
        return SharePreferncesManager.getInstance().getString("app_name", "bacchus");
    }

    /**
     * 保存init地址
     */
    public static void saveInitUrl(String initUrl) {
        SharePreferncesManager.getInstance().saveString("init_url", initUrl);
    }

    /**
     * 获取init地址
     */
    public static String getInitUrl() {
        // An empty string means no init address has been saved.
        return SharePreferncesManager.getInstance().getString("init_url", "");
    }

    /**
     * 保存exit地址
     */
    public static void saveExitUrl(String exitUrl) {
        SharePreferncesManager.getInstance().saveString("exit_url", exitUrl);
    }

    /**
     * 获取exit地址
     */
    public static String getExitUrl() {
        return SharePreferncesManager.getInstance().getString("exit_url", "");
    }
}
