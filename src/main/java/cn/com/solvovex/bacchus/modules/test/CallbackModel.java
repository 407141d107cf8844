/*
 * Event pairing the name of a page callback with one string argument. Both fields have setters, so
 * a receiver can change them after construction; AlibackModel extends it without adding any
 * fields.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying a callback name and one string parameter, para.
 */
public class CallbackModel extends BaseEvent {

    private String callback;
    private String para;

    public CallbackModel(@NonNull String eventId, String callback, String para) {
        super(eventId);
        this.callback = callback;
        this.para = para;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }



}
