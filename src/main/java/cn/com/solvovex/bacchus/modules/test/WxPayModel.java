/*
 * Event that carries six payment strings next to its event id. They are stored as passed, null
 * included, and exposed only through getters, so a model cannot change after construction.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class WxPayModel extends BaseEvent {

    /**
     * Argument order matters: each string goes to the field in the same position, with no checking
     * of its value.
     */
    public WxPayModel(@NonNull String eventId,String mch_id, String prepay_id, String packageName, String nonce_str, String timeStamp, String sign){
        super(eventId);
        this.mch_id =mch_id;
        this.prepay_id = prepay_id;
        this.packageName = packageName;
        this.nonce_str = nonce_str;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }
    private String mch_id;
    private String prepay_id;
    private String packageName;
    private String nonce_str;
    private String timeStamp;
    private String sign;



    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }


}
