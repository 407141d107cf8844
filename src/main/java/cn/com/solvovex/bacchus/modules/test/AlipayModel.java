package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event payload carrying a URL, a main callback name and separate cancel and failed callback
 * names, identified by the event id passed to BaseEvent.
 */
public class AlipayModel extends BaseEvent{

    private String url;
    private String callback;
    private String callbackcancel;
    private String callbackfailed;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getCallbackcancel() {
        return callbackcancel;
    }

    public void setCallbackcancel(String callbackcancel) {
        this.callbackcancel = callbackcancel;
    }

    public String getCallbackfailed() {
        return callbackfailed;
    }

    public void setCallbackfailed(String callbackfailed) {
        this.callbackfailed = callbackfailed;
    }

    /**
     * The parameters put callbackfailed before callbackcancel, the reverse of the field order.
     * Swapping the arguments at a call site still compiles and silently exchanges the failure and
     * cancel callbacks.
     */
    public AlipayModel(@NonNull String eventId, String url, String callback, String callbackfailed, String callbackcancel) {
        super(eventId);
        this.url = url;
        this.callback = callback;
        this.callbackcancel = callbackcancel;
        this.callbackfailed = callbackfailed;
    }
}
