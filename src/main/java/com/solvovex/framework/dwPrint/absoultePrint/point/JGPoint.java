/*
 * Point type that adds the string fields zbs and zlbbh to the base JSON and tags it JGPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class JGPoint extends AbstractPoint {
    private String zbs;
    private String zlbbh;

    public String toJSON()throws AppException {
        try {
            // The base string is parsed again with org.json, and a null zbs or zlbbh leaves that
            // key out, since org.json's put removes a key given null.
            JSONObject o = new JSONObject(super.toJSON());
            o.put("zbs", zbs);
            o.put("zlbbh", zlbbh);
            o.put("pointType","JGPOINT");
            return o.toString();
        }catch (JSONException e){
            throw new AppException(e);
        }
    }

    public String getZbs() {
        return zbs;
    }

    public void setZbs(String zbs) {
        this.zbs = zbs;
    }

    public String getZlbbh() {
        return zlbbh;
    }

    public void setZlbbh(String zlbbh) {
        this.zlbbh = zlbbh;
    }
}
