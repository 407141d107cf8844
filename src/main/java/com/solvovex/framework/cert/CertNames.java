/*
 * Holds the static switch that turns electronic certificate checks on.
 */
package com.solvovex.framework.cert;

public class CertNames {
    //是否检测电子证书
    public static boolean isCheckCert = true;
}
