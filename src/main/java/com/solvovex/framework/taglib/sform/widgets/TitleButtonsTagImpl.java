/*
 * Renders a right-floated container of title-bar buttons inside a hidden div. It also produces a
 * JavaScript expression that builds a TitleButtons object from this impl's JSON, with each child's
 * JS as a further constructor argument. Height and width both report 0, so the container adds
 * nothing to size calculations. After-init scripts are passed on to the parent impl rather than
 * kept here.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class TitleButtonsTagImpl extends SImpl {
    private String domID;
    private String name;

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div style=\"display:none;\">");
        sb.append("\t\t<div id=\"" + domID + "\" name=\"" + name + "\" style=\"float:right;\">");
        // Children are rendered in the order they were added, and those returning null or empty
        // HTML are skipped.
        for (int i = 0; i < this.getChildren().size(); i++) {
            SImpl impl = this.getChildren().get(i);
            String html = impl.genHTML();
            if (html != null && !"".equals(html)) {
                sb.append(html);
            }
        }
        sb.append("\t\t</div>");
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();
        // An immediately invoked function returns the object. Example with two children: new
        // TitleButtons(json, childJS1, childJS2).
        sb.append("(function(){");
        sb.append("\t\treturn new TitleButtons(");
        sb.append(toJSON());
        for (int i = 0; i < this.getChildren().size(); i++) {
            SImpl impl = this.getChildren().get(i);
            String tagJS = impl.genJS();
            if (tagJS != null && !"".equals(tagJS)) {
                sb.append("," + tagJS);
            }
        }
        sb.append("\t\t);");
        sb.append("}())");
        return sb.toString();
    }

    @Override
    public String toJSON() throws JspException {
        try {
            JSONObject jsonObject = new JSONObject(super.toJSON());

            jsonObject.put("name", name);
            jsonObject.put("domID", domID);
            return jsonObject.toString();
        } catch (Exception e) {
            // Any failure while building the JSON is rethrown with a message naming this tag.
            throw new JspException("生成标签【titleButtons:" + name + "】属性JSON数据时出错！", e);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    @Override
    public void init() throws JspException {
    }

    /**
     * Reports no height, so the hidden container takes no layout space.
     */
    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // The impl must already be attached to a parent, or this throws instead of forwarding.
        SImpl parentTagImpl = this.getParent();
        if (parentTagImpl == null) {
            throw new JspException("解析【TitleButtonTagImpl】时，找不到父元素。");
        }
        parentTagImpl.addAfterInitJS(afterInitJS);
    }

}
