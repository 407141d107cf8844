/*
 * Event payload with success and failure callback names and a URL. The fields are package-visible,
 * so code in the same package can change them without the setters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class RedirectModel extends BaseEvent {

    String callbacksuccess;
    String callbackfailed;
    String url;

    public String getCallbacksuccess() {
        return callbacksuccess;
    }

    public void setCallbacksuccess(String callbacksuccess) {
        this.callbacksuccess = callbacksuccess;
    }

    public String getCallbackfailed() {
        return callbackfailed;
    }

    public void setCallbackfailed(String callbackfailed) {
        this.callbackfailed = callbackfailed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The URL comes last, after both callback names; all three are strings, so a swapped argument
     * order still compiles.
     */
    public RedirectModel(@NonNull String eventId, String callbacksuccess, String callbackfailed, String url) {
        super(eventId);
        this.callbacksuccess = callbacksuccess;
        this.callbackfailed = callbackfailed;
        this.url = url;
    }
}
