/*
 * Point type with no fields of its own, returning the base JSON with pointType set to YZM2DPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class YZM2DPoint extends AbstractPoint {
    public String toJSON()throws AppException {
        try {
            // Parse errors become AppException.
            JSONObject o = new JSONObject(super.toJSON());
            o.put("pointType","YZM2DPOINT");
            return o.toString();
        }catch (JSONException e){
            throw new AppException(e);
        }
    }
}
