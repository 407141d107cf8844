/*
 * Root layout model that renders its attached child impls. genHTML nests their HTML inside a sized
 * div, together with a hidden block holding the page path and the call stack. genJS nests their JS
 * as extra arguments of a LayoutPanel constructor, and genAfterInitJS joins the after-init
 * snippets collected from the tree. Snippets travel upward through addAfterInitJS and are stored
 * only by an impl with no parent. MBodyTag sets the fields before any gen call.
 */
package com.solvovex.framework.mobileTaglib.mbody;

import com.solvovex.framework.mobileTaglib.MImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MBodyTagImpl extends MImpl
{
    private String backgroundImage;
    private String backgroundColor;
    private String domID;
    private String callStackJson;// 调用栈
    private String jspPath;
    /**
     * Filled only while this impl has no parent, and the order of registration is kept.
     */
    private ArrayList<String> afterInitFun = new ArrayList<String>();

    public void init() throws JspException
    {
    }

    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        // Each background rule is emitted only for a non-empty value: image "bg.png" gives
        // "background:url(bg.png) no-repeat; ", otherwise two spaces are written.
        sb.append("<div id=\"" + domID
                + "\" class=\"dw-body\" style=\""
                + "width:" + this.getContentWidth() + "px; "
                + "height:" + this.getContentHeight() + "px;"
                + (backgroundImage != null && !"".equals(backgroundImage) ? "background:url("
                        + backgroundImage + ") no-repeat; "
                        : "  ")
                + (backgroundColor != null && !"".equals(backgroundColor) ? "background-color:"
                        + backgroundColor + "; "
                        : "  ") + "\""
                + "_frame_refreshable>");
        // 写入调用栈到页面。
        sb.append(
                "<div id=\"callStackTraceInfo_" + domID + "\" style=\"display:none;\">")
                .append("<div id=\"jspPath\">" + getJspPath() + "</div>")
                .append("<div id=\"callStack\">" + getCallStackJson() + "</div>")
                .append("</div>");

        // Children are rendered in insertion order, and null or empty HTML from a child is
        // skipped.
        for (int i = 0; i < this.getChildren().size(); i++)
        {
            String html = this.getChildren().get(i).genHTML();
            if (html != null && !"".equals(html))
                sb.append(html);
        }
        sb.append("</div>");
        return sb.toString();
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("\t\treturn new LayoutPanel(");
            sb.append(this.toJSON());
            // Child scripts become further constructor arguments. With toJSON J and children whose
            // JS is A, an empty string and B, the result, tabs aside, is "(function(){return new
            // LayoutPanel(J,A,B);}())".
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                String tagJS = this.getChildren().get(i).genJS();

                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
            }

            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }

    }

    public String genAfterInitJS() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        // Each snippet gets a leading semicolon, so one lacking a trailing semicolon cannot merge
        // with the next. With no snippets the output is ";(function(){}());".
        sb.append(";(function(){");
        for (int i = 0; i < afterInitFun.size(); i++)
        {
            sb.append(";" + afterInitFun.get(i));
        }
        sb.append("}());");
        return sb.toString();

    }

    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // Forwarding upward means the root of the tree holds every snippet registered through this
        // chain, so genAfterInitJS on the root sees them all.
        MImpl parent = this.getParent();
        if (parent != null)
        {
            parent.addAfterInitJS(afterInitJS);
        }
        else
        {
            afterInitFun.add(afterInitJS);
        }
    }

    /**
     * Both size calculations return 0 for this container.
     */
    public int calculateHeight() throws JspException
    {
        return 0;
    }

    public int calculateWidth() throws JspException
    {
        return 0;
    }

    /**
     * 将当前元素按JSON格式写出来。
     * 
     * @return String
     */
    public String toJSON() throws JspException
    {
        try
        {
            // Extends the base JSON from MImpl with domID, replacing any existing domID key.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }

    }

    public String getDomID()
    {
        return domID;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage)
    {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setJspPath(String jspPath)
    {
        this.jspPath = jspPath;
    }

    public String getJspPath()
    {
        return jspPath;
    }

    public void setCallStackJson(String callStackJson)
    {
        this.callStackJson = callStackJson;
    }

    public String getCallStackJson()
    {
        return callStackJson;
    }

}
