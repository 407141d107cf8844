package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying the callback name and the parameter returned from Alipay.
 */
public class AlibackModel extends BaseEvent {

    private String callback;
    private String para;

    public AlibackModel(@NonNull String eventId, String callback, String para) {
        super(eventId);
        this.callback = callback;
        this.para = para;
    }

    public String getCallback() {
        return callback;
    }

    public String getPara() {
        return para;
    }
}
