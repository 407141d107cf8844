/*
 * Thin wrapper that sends a debug message with the given tag to Log.d.
 */
package cn.com.solvovex.bacchus.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    /**
     * 调试日志
     */
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }
}
