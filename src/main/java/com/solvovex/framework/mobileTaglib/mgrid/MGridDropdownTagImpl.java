/*
 * Holds one dropdown column's settings and turns them into script for the grid. genJS wraps toJSON
 * in a "new MGridDropdown(...)" call. toJSON takes the inherited select-element JSON and adds the
 * option map under codeArray.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DropdownTag的实现。
 */
public class MGridDropdownTagImpl extends MGridSelectElement implements MGridColumnI  {
    private static final long serialVersionUID = 1L;
    /**
     * Option map in insertion order. The tag sets it from the resolved data source, and toJSON
     * reads it.
     */
    private LinkedHashMap codeMap;

    public MGridDropdownTagImpl() {
        super();
    }
    public LinkedHashMap getCodeMap() {
        return codeMap;
    }
    public void setCodeMap(LinkedHashMap codeMap) {
        this.codeMap = codeMap;
    }
    public String genJS() throws JspException {
        try {
        	StringBuffer sb = new StringBuffer();
            // Output has the form new MGridDropdown({...}), with the JSON object inlined as the
            // only argument.
            sb.append("new MGridDropdown(" + this.toJSON() );
            sb.append(")");
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including JSON errors from toJSON, surfaces as a JspException.
            throw new JspException(e); 
        }
    }
    public String toJSON() throws Exception{
        String jsonStr = super.toJSON();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // Each map entry becomes a one-key object, so {"1":"Yes","2":"No"} turns into
        // [{"1":"Yes"},{"2":"No"}] and the map order is kept.
        JSONArray dpCodeArray = new JSONArray();
        if (codeMap != null) {
            Iterator<String> iterator = codeMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = codeMap.get(key);
                JSONObject jObj = new JSONObject();
                jObj.put(key, value);
                dpCodeArray.put(jObj);
            }
        }
        // codeArray is always written; a null codeMap yields an empty array.
        jsonObject.put("codeArray", dpCodeArray);
        return jsonObject.toString();
    }

    public String getHead() throws JspException {
        return head;
    }
    public String getName() throws JspException {
        return name;
    }

    public int getWidth() throws JspException {
        // width is stored as text, so a value such as "90px" throws NumberFormatException here.
        return Integer.parseInt(width);
    }

    public boolean getRequired() throws JspException {
        return required;
    }
    
}
