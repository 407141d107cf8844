/*
 * Immutable event carrying a face-verification request: the event id is handed to BaseEvent, and
 * the app id, url and callback names are set once in the constructor and read back through
 * getters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event asking to open Alipay face verification: the mini-app id, its url and the callbacks.
 */
public class AliFaceModel extends BaseEvent {

    private String appid;
    private String url;
    private String callback;
    private String callbackFailed;

    public AliFaceModel(@NonNull String eventId, String appid, String url, String callback, String callbackFailed) {
        super(eventId);
        this.appid = appid;
        this.url = url;
        this.callback = callback;
        this.callbackFailed = callbackFailed;
    }

    public String getUrl() {
        return url;
    }

    public String getAppid() {
        return appid;
    }

    public String getCallback() {
        return callback;
    }
}
