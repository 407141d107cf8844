/*
 * Builds a lattice title as an HTML fragment and as a JavaScript expression that creates a
 * MUILatticeTitle from this object's JSON. genHTML writes a container div carrying domID and name,
 * with empty icon and text divs inside it. genJS wraps the toJSON output in a self-invoking
 * function that returns the new object. toJSON starts from the superclass JSON and adds the five
 * string fields, so the setters have to run before either generator. Both size methods report
 * zero, and after-init script is ignored.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILatticeTitleTagImpl extends MUISImpl {
    private String name;
    private String iconId;
    private String value;
    private String backgroundColor;
    private String domID;

    public void init() throws JspException {

    }

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        // domID and name are joined into the markup as they are, without escaping, so a field that
        // was never set shows up as the literal text "null".
        sb.append("<div class=\"dw-mui-lattice-title\" id=\"" + domID + "\" name=\"" + this.name + "\" >")
                .append("\t<div class=\"dw-mui-lattice-title-icon\" style=\"background-size:20px 20px !important;\"></div>")
                .append("\t<div class=\"dw-mui-lattice-title-text\"></div>")
                .append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        // The whole result is a parenthesised expression that yields the constructed object, so
        // the caller can drop it anywhere a value is expected.
        sb.append("(function(){")
                .append("\t\treturn new MUILatticeTitle(")
                .append(this.toJSON()).append("\t\t);")
                .append("}())");
        return sb.toString();
    }


    public String toJSON() throws JspException {
        JSONObject jsonObject = null;
        try {
            // The superclass JSON string is parsed back into an object so these keys can be added
            // to it; org.json's put removes a key whose value is null, so unset fields are left
            // out.
            jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", this.name);
            jsonObject.put("iconId", this.iconId);
            jsonObject.put("value", this.value);
            jsonObject.put("backgroundColor", this.backgroundColor);
            jsonObject.put("domID", this.domID);
        } catch (JSONException e) {
            // A JSON failure is rethrown as JspException so it travels through the tag's normal
            // error path.
            throw new JspException(e);
        }
        return jsonObject.toString();

    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {

    }

    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

}
