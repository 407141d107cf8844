/*
 * Renders a badge as static HTML plus a JavaScript expression that builds a client-side MUIBadge
 * object. The markup carries only domID and name. The icon id, value and click handler reach the
 * browser only through the JSON from toJSON, which genJS passes as the constructor argument. The
 * setters must run before genHTML or genJS, since both read the fields directly.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBadgeTagImpl
        extends MUISImpl {
    private String        name;
    private String        iconId;
    private String        value;
    private String        onclick;
    private String        domID;

    /**
     * 标签初始化代码，子类可以在该方法中初始化一些变量
     */
    public void init() throws JspException {
    }

    /**
     * 生成标签对应的html代码
     *
     * @return 标签对应的html代码
     */
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        // domID and name are concatenated as given, so a field that was never set prints as the
        // text null. The icon and text containers start empty.
        sb.append("<div " + "class=\"dw-mui-badge\"" + "id=\"" + domID + "\" name=\"" + name + "\" >");
        sb.append("	<div class=\"dw-mui-badge-icon-container\">");
        sb.append("		<div class=\"dw-mui-badge-icon\" style=\"background-size:35px 35px !important;\"></div>");
        sb.append("	</div>");
        sb.append("	<div class=\"dw-mui-badge-text-container\">");
        sb.append("		<div class=\"dw-mui-badge-text\"></div>");
        sb.append("	</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * 生成标签对应的js代码，可以是标签自身生成的，也可以是引用的js文件
     *
     * @return 标签对应的js代码，可以是标签自身生成的，也可以是引用的js文件
     */
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        // The constructor call sits inside an immediately invoked function, so the whole string is
        // one expression whose value is the new object, e.g. (function(){ return new
        // MUIBadge({...}); }()).
        sb.append("		return new MUIBadge(");
        sb.append(toJSON());
        sb.append("		);");
        sb.append("}())");
        return sb.toString();
    }

    /**
     * 将MUISImpl子类中用于构造类的参数信息继承到json对象中，构造js对象需要用到
     *
     * @return MUISImpl子类中用于构造类的参数信息
     * @throws JspException
     */
    public String toJSON() throws JspException {
        JSONObject jsonObject;
        try {
            // Starts from the superclass JSON so inherited construction parameters are kept, then
            // adds this tag's five fields, replacing any same-named key. With org.json, putting a
            // null value removes the key, so unset fields are absent rather than null. A
            // JSONException from parsing or putting is rethrown as JspException.
            jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            jsonObject.put("iconId", iconId);
            jsonObject.put("value", value);
            jsonObject.put("onclick", onclick);
            jsonObject.put("domID", domID);
        } catch (JSONException e) {
            throw new JspException(e);
        }
        return jsonObject.toString();
    }

    /**
     * 增加一段在引用树中所有标签初始化之后执行的初始化代码
     *
     * @param afterInitJS
     */
    public void addAfterInitJS(String afterInitJS) throws JspException {
    }

    public int calculateHeight() throws JspException {
        return 0;
    }

    public int calculateWidth() throws JspException {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIconId() {
        return iconId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getDomID() {
        return domID;
    }
}
