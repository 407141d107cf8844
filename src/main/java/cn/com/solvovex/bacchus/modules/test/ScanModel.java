/*
 * Event payload with a URL and a callback method name, keyed by the event id given to BaseEvent.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class ScanModel extends BaseEvent {

    String url;
    String CallbackMethod;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallbackMethod() {
        return CallbackMethod;
    }

    public void setCallbackMethod(String callbackMethod) {
        CallbackMethod = callbackMethod;
    }

    /**
     * Takes the callback name before the URL; both are strings, so a swap still compiles.
     */
    public ScanModel(@NonNull String eventId, String callbackMethod, String url) {
        super(eventId);
        CallbackMethod = callbackMethod;
        this.url = url;
    }


}
