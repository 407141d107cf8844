/*
 * Point type that adds a name and a double font to the base JSON and tags it YJPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class YJPoint extends AbstractPoint {
    private double font;
    private String name;

    public double getFont() {
        return font;
    }

    public void setFont(double font) {
        this.font = font;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toJSON()throws AppException {
        try {
            JSONObject o = new JSONObject(super.toJSON());
            o.put("name", name);
            o.put("pointType","YJPOINT");
            // org.json rejects a NaN or infinite font with JSONException, which becomes
            // AppException, while an unset font is written as 0.
            o.put("font",font);
            return o.toString();
        }catch (JSONException e){
            throw new AppException(e);
        }
    }
}
