/*
 * Holds a label's text and style and renders it as a div whose text, title and style come from
 * client-side bindings, plus a script that builds an SLabel from the element's JSON. Layout state
 * such as colspan, margins, name and DOM id comes from AdjustableColspanSimpleElement. This class
 * adds the text styling to the superclass JSON and computes the label's height for a given box
 * width. LabelTag fills it through the setters before passing it to a parent tag.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelTagImpl extends AdjustableColspanSimpleElement implements FormElementImplI
{
    private String  align           = null;
    private String  fontColor       = null;
    private boolean bold            = false;
    private String  backgroundColor = null;
    private boolean underline       = false;
    private String  value           = null;
    private boolean oblique         = false;

    public void init() throws JspException
    {
        return;
    }

    /**
     * Only id and name are written into the markup; text, title and style are data-bind
     * expressions evaluated against the JSON from toJSON. The two theme branches differ only in
     * CSS class, and under any other theme the result is an empty string.
     */
    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            sb
                    .append(
                            "<div class=\"dw-sform-label\"")
                    .append("id=\"").append(domID).append("\" name=\"")
                    .append(name).append("\" data-bind=\"html: value, ")
                    .append("attr:{title:title},")
                    .append("style: {")
                    .append("   fontWeight: bold() ? 'bold' : 'normal',")
                    .append("    color: fontColor(),")
                    .append("    textDecoration: underline() ? 'underline' : '',")
                    .append("    backgroundColor: backgroundColor(),")
                    .append("    textAlign: align() ? align : 'right',")
                    .append("    fontStyle: oblique() ? 'oblique' : ''")
                    .append(" }\"></div>");
        }
        else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            // 兼容ext主体
            sb
                    .append(
                            "<div class=\"dw-sform-label-ext\"")
                    .append("id=\"").append(domID).append("\" name=\"")
                    .append(name).append("\" data-bind=\"html: value, ")
                    .append("attr:{title:title},")
                    .append("style: {")
                    .append("   fontWeight: bold() ? 'bold' : 'normal',")
                    .append("    color: fontColor(),")
                    .append("    textDecoration: underline() ? 'underline' : '',")
                    .append("    backgroundColor: backgroundColor(),")
                    .append("    textAlign: align() ? align : 'right',")
                    .append("    fontStyle: oblique() ? 'oblique' : ''")
                    .append(" }\"></div>");
        }
        return sb.toString();
    }

    /**
     * Wraps the JSON in a constructor call; any failure, including a JspException from toJSON, is
     * rethrown with the label's name in the message.
     */
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new SLabel(");
            sb.append(toJSON());
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【label：" + name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * Parses the superclass JSON and adds the seven text and style fields; with org.json, putting
     * a null string removes that key instead of storing null.
     */
    public String toJSON() throws JspException
    {
        try
        {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);

            jsonObject.put("align", align);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("backgroundColor", backgroundColor);
            jsonObject.put("value", value);
            jsonObject.put("bold", bold);
            jsonObject.put("underline", underline);
            jsonObject.put("oblique", oblique);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * Exposes the inherited colspan through the FormElementImplI getter, so a later setItemColspan
     * call is reflected here.
     */
    public int getItemColspan()
    {
        return colspan;
    }

    public boolean getNextFollowed()
    {
        return nextTagFollowed;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String str)
    {
        this.value = str;
    }

    public void setAlign(String align)
    {
        this.align = align;
    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    /**
     * Writes straight into the inherited colspan that LabelTag set, replacing it for
     * getItemColspan.
     */
    @Override
    public void setItemColspan(int keepColspan)
    {
        this.colspan = keepColspan;
    }

    /**
     * Subtracts horizontal margin, border and padding from boxWidth to get the text width,
     * measures the value's height at that width with FormUtil, then adds the vertical margin,
     * border and padding. Example with the ext spacing from LabelTag and zero borders and other
     * margins: boxWidth 200 gives contentWidth 180, and the total is the text height plus 10. A
     * box no wider than its horizontal spacing yields 0 without measuring.
     */
    @Override
    public int calculateElementHeight(int boxWidth) throws JspException
    {
        int totalHeight = 0;
        int contentWidth = boxWidth - getMarginLeft() - getBorderLeft() - getPaddingLeft() - getPaddingRight()
                - getBorderRight() - getMarginRight();
        if (contentWidth <= 0)
        {
            totalHeight = 0;
        }
        else
        {
            int contentHeight = FormUtil.calcTextContentHeight(value, contentWidth);
            totalHeight = getMarginTop() + contentHeight + getBorderTop() + getPaddingTop() + getPaddingBottom()
                    + getBorderBottom() + getMarginBottom();
        }
        return totalHeight;
    }
}
