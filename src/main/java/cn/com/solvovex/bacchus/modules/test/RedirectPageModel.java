/*
 * Event carrying one URL string, set in the constructor and read with getUrl; the event id goes to
 * BaseEvent.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying a URL.
 */
public class RedirectPageModel extends BaseEvent {

    private String url;

    public RedirectPageModel(@NonNull String eventId, String url) {
        super(eventId);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
