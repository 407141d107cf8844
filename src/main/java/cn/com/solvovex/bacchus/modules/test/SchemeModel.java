/*
 * Event payload that carries a scheme URL and a callback method name next to the event id kept by
 * BaseEvent; both strings can be replaced after construction through the setters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class SchemeModel  extends BaseEvent{

    public String getSchemeurl() {
        return schemeurl;
    }

    public void setSchemeurl(String schemeurl) {
        this.schemeurl = schemeurl;
    }

    public String getCallbackMethod() {
        return CallbackMethod;
    }

    public void setCallbackMethod(String callbackMethod) {
        CallbackMethod = callbackMethod;
    }

    private String schemeurl;
    private String  CallbackMethod;

    /**
     * The event id is marked non-null, while the two strings are stored exactly as given, null
     * included.
     */
    public SchemeModel(@NonNull String eventId,String schemeurl,String CallbackMethod) {
        super(eventId);
        this.schemeurl = schemeurl;
        this.CallbackMethod = CallbackMethod;
    }
}
