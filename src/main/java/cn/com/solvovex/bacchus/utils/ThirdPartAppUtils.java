/*
 * Tells whether an app is installed by asking PackageManager for its package info: a normal return
 * means installed, NameNotFoundException means not. hasZfbApplication runs this check for the
 * fixed package name PKG_ALIPAY.
 */
package cn.com.solvovex.bacchus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方应用检测
 */
public class ThirdPartAppUtils {

    private static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";

    /**
     * 是否安装了支付宝
     */
    public static boolean hasZfbApplication(Context context) {
        return isAvilible(context, PKG_ALIPAY);
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
