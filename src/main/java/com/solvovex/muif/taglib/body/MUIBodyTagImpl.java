/*
 * Generates the output of the body panel. genHTML wraps the children's markup, in list order, in a
 * sized div with optional background styling and a hidden trace block. genJS builds a MUIPanel
 * constructor call whose first argument is this object's JSON and whose further arguments are the
 * children's JS expressions. addAfterInitJS passes snippets up through the parents, so only the
 * topmost impl collects them. genAfterInitJS joins the collected snippets into one self-invoking
 * function.
 */
package com.solvovex.muif.taglib.body;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、生成其标签对应的html代码。
 * 2、生成其标签对应的js代码。
 */
public class MUIBodyTagImpl
        extends MUISImpl {
    private String     backgroundImage;
    private String     backgroundColor;
    private String     backgroundSize;
    private String     domID;
    private String     callStackJson;
    private String     jspPath;
    private String     title;

    /**
     * Filled only when this impl has no parent; otherwise snippets go to the parent and this list
     * stays empty.
     */
    private ArrayList<String> afterInitFun = new ArrayList<String>();

    /**
     * 标签初始化代码，子类可以在该方法中初始化一些变量
     */
    public void init()
            throws JspException {
    }

    /**
     * 生成标签对应的html代码
     *
     * @return 标签对应的html代码
     */
    public String genHTML()
            throws JspException {
        StringBuffer sb = new StringBuffer();
        // Each background rule is emitted only for a non-empty field, otherwise two spaces. For
        // example, a backgroundColor of #fff gives background-color:#fff;. The backgroundSize
        // value itself is never written: any non-empty value yields background-size:100% 100%.
        sb.append("<div id=\"" + domID + "\" "
                + "class=\"mui-panel\" "
                + "style=\"width:" + getContentWidth() + "px; height:" + getContentHeight() + "px;"
                + ((backgroundImage == null || "".equals(backgroundImage)) == true ? "  " : "background:url(" + backgroundImage + ") no-repeat; ")
                + ((backgroundColor == null || "".equals(backgroundColor)) == true ? "  " : "background-color:" + backgroundColor + "; ")
                + ((backgroundSize == null || "".equals(backgroundSize)) == true ? "  " : "background-size:100" + "%" + " 100" + "%" + "; ")
                + "\""
                + "_frame_refreshable"
                + ">");
        // The hidden block's id is prefixed with domID, so each body on a page gets its own block
        // holding the JSP path and call stack.
        sb.append("<div id=\"callStackTraceInfo_" + domID + "\" style=\"display:none;\">");
        sb.append("<div id=\"jspPath\">" + getJspPath() + "</div>");
        sb.append("<div id=\"callStack\">" + getCallStackJson() + "</div>");
        sb.append("</div>");
        // Children whose HTML is null or empty are skipped, and the rest are appended in list
        // order.
        for (int i = 0; i < getChildren().size(); i++) {

            String html = getChildren().get(i).genHTML();
            if (html == null || "".equals(html)) {
                continue;
            }
            sb.append(html);
        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * 生成标签对应的js代码，可以是标签自身生成的，也可以是引用的js文件
     *
     * @return 标签对应的js代码，可以是标签自身生成的，也可以是引用的js文件
     */
    public String genJS()
            throws JspException {

        try {
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");

            sb.append("		return new MUIPanel(");
            sb.append(toJSON());

            // Each child's expression is prefixed with a comma so it becomes one more constructor
            // argument, e.g. new MUIPanel({...},(function(){ return new MUIBadge({...}); }()));
            // empty results are skipped.
            for (int i = 0; i < getChildren().size(); i++) {
                String tagJS = getChildren().get(i).genJS();
                if (tagJS == null || "".equals(tagJS)) {
                    continue;
                }
                sb.append("," + tagJS);
            }
            sb.append("		);");
            sb.append("}())");
            return sb.toString();
        } catch (Exception ex) {
            throw new JspException(ex);
        }

    }

    /**
     * 生成标签初始化之后执行的js代码
     *
     * @return 初始化js代码
     * @throws JspException
     */
    public String genAfterInitJS()
            throws JspException {
        StringBuffer sb = new StringBuffer();

        sb.append(";(function(){");
        // Each snippet is preceded by a semicolon, so each one starts a separate statement.
        // Snippets a and b produce ;(function(){;a;b}());. With no snippets, the output is an
        // empty function that does nothing.
        for (int i = 0; i < afterInitFun.size(); i++) {
            sb.append(";" + afterInitFun.get(i));
        }
        sb.append("}());");

        return sb.toString();
    }

    /**
     * 增加一段在引用树中所有标签初始化之后执行的初始化代码
     *
     * @param afterInitJS
     */
    public void addAfterInitJS(String afterInitJS)
            throws JspException {

        // Snippets bubble up one parent at a time until an impl with no parent stores them. That
        // impl is the one whose genAfterInitJS is printed.
        MUISImpl parent = getParent();

        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            afterInitFun.add(afterInitJS);
        }
    }

    public int calculateHeight()
            throws JspException {
        int hasCalculatedHeight = 0;
        //标签高度计算
        return hasCalculatedHeight;
    }

    public int calculateWidth()
            throws JspException {
        int hasCalculatedWidth = 0;
        //标签宽度计算
        return hasCalculatedWidth;
    }

    /**
     * 将MUISImpl子类中用于构造类的参数信息继承到json对象中，构造js对象需要用到
     *
     * @return MUISImpl子类中用于构造类的参数信息
     * @throws JspException
     */
    public String toJSON()
            throws JspException {
        // Only domID is added to the superclass JSON; background fields, jspPath and call stack
        // reach the page through the HTML alone.
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", domID);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID=domID;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage=backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor=backgroundColor;
    }

    public String getBackgroundSize() {
        return backgroundSize;
    }

    public void setBackgroundSize(String backgroundSize) {
        this.backgroundSize=backgroundSize;
    }

    public void setJspPath(String jspPath) {
        this.jspPath=jspPath;
    }

    public String getJspPath() {
        return jspPath;
    }

    public void setCallStackJson(String callStackJson) {
        this.callStackJson=callStackJson;
    }

    public String getCallStackJson() {
        return callStackJson;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
