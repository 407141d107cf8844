/*
 * Point type that adds zbs to the base JSON and tags it QMPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class QMPoint extends AbstractPoint {
    private String zbs;

    public String getZbs() {
        return zbs;
    }

    public void setZbs(String zbs) {
        this.zbs = zbs;
    }

    public String toJSON()throws AppException {
        try {
            // A JSONException from parsing or putting is rethrown as AppException, and a null zbs
            // is left out because org.json's put drops null values.
            JSONObject o = new JSONObject(super.toJSON());
            o.put("zbs", zbs);
            o.put("pointType","QMPOINT");
            return o.toString();
        }catch (JSONException e){
            throw new AppException(e);
        }
    }
}
