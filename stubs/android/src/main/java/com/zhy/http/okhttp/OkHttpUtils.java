// Stand-in for okhttputils (com.zhy.http.okhttp.OkHttpUtils), which no registry serves: a small working
// replacement on okhttp3. Requests run on okhttp's threads; callbacks are answered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;
    private static Handler handler;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized Handler getDelivery() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** A form POST. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
