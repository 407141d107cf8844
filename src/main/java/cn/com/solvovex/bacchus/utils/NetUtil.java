/*
 * Checks whether a URL answers by opening an HTTP connection on a new named thread and reading the
 * response code. Any response counts as success, a socket timeout gives ERR_TIMEOUT and any other
 * Exception gives ERR_UNREACHABLE; the chosen callback is posted to a main-looper Handler, so
 * PingCallback methods run on the main thread.
 */
package cn.com.solvovex.bacchus.utils;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 网络检测
 */
public class NetUtil {

    public static final int ERR_TIMEOUT = 1;
    public static final int ERR_UNREACHABLE = 2;

    /**
     * 检测地址能否连通: 在后台线程请求该地址, 有应答即成功; 结果在主线程回调
     *
     * @param url     地址
     * @param timeout 超时, 单位秒
     */
    public static void ping(final String url, final long timeout, final PingCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                Runnable result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // timeout is in seconds and applies separately to connecting and to reading; 3
                    // becomes 3000 ms for each.
                    conn.setConnectTimeout((int) (timeout * 1000));
                    conn.setReadTimeout((int) (timeout * 1000));
                    // Reading the code sends the request; an HTTP error status such as 404 still
                    // returns normally and is reported as success.
                    conn.getResponseCode();
                    conn.disconnect();
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // delay runs from thread start until the main thread runs this
                            // callback, so it includes the wait in the main queue.
                            callback.onSuccess(url, System.currentTimeMillis() - start);
                        }
                    };
                } catch (SocketTimeoutException e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimeout(url, timeout, ERR_TIMEOUT);
                        }
                    };
                } catch (Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(url, ERR_UNREACHABLE);
                        }
                    };
                }
                handler.post(result);
            }
        }, "NetUtil-ping").start();
    }

    public interface PingCallback {
        void onSuccess(String host, long delay);

        void onTimeout(String host, long timeout, int errCode);

        void onFail(String host, int errCode);
    }
}
