/*
 * Event payload pairing a URL with the name of a failure callback, keyed by the event id handed to
 * BaseEvent; both fields stay mutable through setters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class FailTransferModel extends BaseEvent{

    private String url;
    private String failCallback;

    public String getFailCallback() {
        return failCallback;
    }

    public void setFailCallback(String failCallback) {
        this.failCallback = failCallback;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FailTransferModel(@NonNull String eventId, String url, String failCallback) {
        super(eventId);
        this.url = url;
        this.failCallback = failCallback;
    }

}
