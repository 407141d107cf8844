/*
 * Builds the markup and script for one body container from the values BodyTag copies in. genHTML
 * emits a sized div containing hidden trace info followed by each child's HTML, and genJS emits an
 * expression that constructs a LayoutPanel from this impl's JSON plus each child's JS.
 * Post-initialisation snippets from the subtree bubble up through addAfterInitJS until they reach
 * an impl with no parent, which stores them for genAfterInitJS.
 */
package com.solvovex.framework.taglib.body;

import com.solvovex.framework.taglib.FieldSet.FieldSetTagImpl;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyTagImpl extends SImpl {
    private String domID;
    private String backgroundImage;
    private String backgroundColor;
    private String backgroundPosition;
    private String jspPath;
    private String callStackJson;
    private String title;

    @Override
    public void init() throws JspException {
    }

    /**
     * Filled only on the root impl, because impls with a parent forward their snippets upward
     * instead.
     */
    private ArrayList<String> afterInitFun = new ArrayList<String>();

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();

        // Each background style is written only when its value is non-empty; otherwise two spaces
        // stand in its place. The width and height come from the content size computed by
        // handleWidth and handleHeight.
        sb.append("<div id=\"" + domID + "\" class=\"dw-body\" " +
                "style=\"width:" + this.getContentWidth() + "px; height:" + this.getContentHeight() + "px;" +
                (backgroundImage != null && !"".equals(backgroundImage) ? "background:url(" + backgroundImage + ") no-repeat; " : "  ") +
                (backgroundColor != null && !"".equals(backgroundColor) ? "background-color:" + backgroundColor + "; " : "  ") +
                (backgroundPosition != null && !"".equals(backgroundPosition) ? "background-position:" + backgroundPosition + "; " : "  ") +
                "\"" + "_frame_refreshable" +
                ">");
        // Hidden block carrying the JSP path and call-stack string for client-side diagnostics.
        sb.append("<div id=\"callStackTraceInfo_" + domID + "\" style=\"display:none;\">");
        sb.append("<div id=\"jspPath\">" + this.getJspPath() + "</div>");
        sb.append("<div id=\"callStack\">" + this.getCallStackJson() + "</div>");
        sb.append("</div>");

        // Children are emitted in insertion order, and null or empty HTML is skipped.
        for (int i = 0; i < this.getChildren().size(); i++) {
            String html = this.getChildren().get(i).genHTML();
            if (html != null && !"".equals(html)) {
                sb.append(html);
            }
        }

        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        try {
            StringBuffer sb = new StringBuffer();

            sb.append("(function(){");
            sb.append("\t\treturn new LayoutPanel(");
            sb.append(this.toJSON());
            // Each non-empty child JS becomes an extra constructor argument. For example, children
            // returning "a" and "b" produce new LayoutPanel({...},a,b).
            for (int i = 0; i < this.getChildren().size(); i++) {
                String tagJS = this.getChildren().get(i).genJS();
                if (tagJS != null && !"".equals(tagJS)) {
                    sb.append("," + tagJS);
                }
            }
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        } catch (Exception ex) {
            throw new JspException(ex);
        }

    }

    public String genAfterInitJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        // Each snippet is prefixed with a semicolon so fragments without a trailing one still
        // separate; with no snippets, the result is an empty function body.
        sb.append(";(function(){");
        for (int i = 0; i < afterInitFun.size(); i++) {
            sb.append(";" + afterInitFun.get(i));
        }
        sb.append("}());");
        return sb.toString();
    }

    public void addAfterInitJS(String afterInitJS) throws JspException {
        SImpl parent = this.getParent();
        // Under "ext", a parent fieldset with hasTag false is the wrapper BodyTag generates, so it
        // is skipped and the snippet goes to the grandparent.
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") && parent != null && parent instanceof FieldSetTagImpl) {
            if (!((FieldSetTagImpl) parent).isHasTag()) {
                parent = parent.getParent();
            }
        }
        if (parent != null) {
            parent.addAfterInitJS(afterInitJS);
        } else {
            afterInitFun.add(afterInitJS);
        }
    }


    /**
     * Both calculate methods return 0.
     */
    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }


    /**
     * Reparses the base class JSON and adds domID so the client-side LayoutPanel can find its div.
     * A JSON error is rethrown as JspException.
     */
    public String toJSON() throws JspException {
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("domID", this.domID);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }

    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundPosition(String backgroundPosition) {
        this.backgroundPosition = backgroundPosition;
    }

    public String getBackgroundPosition() {
        return backgroundPosition;
    }

    public void setJspPath(String jspPath) {
        this.jspPath = jspPath;
    }

    public String getJspPath() {
        return jspPath;
    }

    public void setCallStackJson(String callStackJson) {
        this.callStackJson = callStackJson;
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
