/*
 * Renders a badge title as a small HTML block plus a JavaScript expression that builds a
 * client-side MUIBadgeTitle object. Only domID and name appear in the markup. The icon id, value
 * and background colour are passed through the JSON that toJSON builds and genJS embeds as the
 * constructor argument. MUIBadgeTitleTag fills every field through the setters before handing this
 * object to its parent.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBadgeTitleTagImpl
        extends MUISImpl {
    private String        name;
    private String        iconId;
    private String        value;
    private String        backgroundColor;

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
        // Unset domID or name values print as the text null; the icon and text divs start empty.
        sb.append("<div " + "class=\"dw-mui-badge-title\"" + " id=\"" + domID + "\" name=\"" + name + "\" >");
        sb.append("	<div class=\"dw-mui-badge-title-icon\" style=\"background-size:20px 20px !important;\"></div>");
        sb.append("	<div class=\"dw-mui-badge-title-text\"></div>");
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
        // Wrapped in an immediately invoked function so the result is a single expression, e.g.
        // (function(){ return new MUIBadgeTitle({...}); }()), which a parent can place in an
        // argument list.
        sb.append("		return new MUIBadgeTitle(");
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
            // The superclass JSON is parsed first so its keys survive. This tag's fields are then
            // added, replacing equal keys; a null value leaves its key out. A JSONException is
            // wrapped as JspException.
            jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            jsonObject.put("iconId", iconId);
            jsonObject.put("value", value);
            jsonObject.put("backgroundColor", backgroundColor);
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
