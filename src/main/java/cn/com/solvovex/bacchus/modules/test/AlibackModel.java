package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

/**
 * Event carrying the callback name and the parameter returned from Alipay.
 */
public class AlibackModel extends CallbackModel {

    public AlibackModel(@NonNull String eventId, String callback, String para) {
        super(eventId, callback, para);
    }
}
