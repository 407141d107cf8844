/*
 * Holds request-code constants shared across the app's screens.
 */
package cn.com.solvovex.bacchus.model;

public class RequestCodes {

    public static final int REQUEST_SCAN_CODE = 0x2711;

}
