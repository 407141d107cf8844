/*
 * Carries a message code, text and detail, and serializes the three fields into a JSON object
 * string.
 */
package com.solvovex.apps.process.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MSGBean {
    private String code;
    private String msg_text;
    private String msg_detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public String getMsg_detail() {
        return msg_detail;
    }

    public void setMsg_detail(String msg_detail) {
        this.msg_detail = msg_detail;
    }


    /**
     * With org.json, put with a null value removes the key, so any unset field is left out of the
     * output.
     */
    public String toJSOString() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("code", this.code);
        jobj.put("msg_text", this.msg_text);
        jobj.put("msg_detail", this.msg_detail);
        return jobj.toString();
    }
}
