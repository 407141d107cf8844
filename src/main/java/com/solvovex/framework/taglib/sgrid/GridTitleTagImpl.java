/*
 * Holds a grid title's display settings and its child elements, and renders them. genJS produces
 * "new GridTitle(json, childJS...)" from toJSON plus each child's script, and genHTML puts the
 * children's markup into one hidden div. addAfterInitJS passes scripts up to the parent element.
 * Its layout contribution is fixed: width 10 and height 0.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class GridTitleTagImpl extends SImpl
{
    private String  domID;
    private boolean bold;
    private boolean oblique;
    private String  backgroundColor;
    private String  fontColor;
    private String  value;
    private String  iconId;

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new GridTitle(");
            sb.append(this.toJSON());

            // Children with null or empty script are skipped, so three children A, B and C where B
            // returns "" give "new GridTitle({...},A,C)".
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                SImpl tag = this.getChildren().get(i);
                String tagJS = tag.genJS();
                if (tagJS != null && !"".equals(tagJS))
                    sb.append("," + tag.genJS());
            }

            sb.append(")");
            return sb.toString();
        }
        catch (JspException e)
        {
            throw new JspException(e);
        }

    }

    public void init() throws JspException
    {
    }

    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        // The wrapper is always hidden, even with no children, in which case the result is just
        // the empty div.
        sb.append("<div style=\"display:none;\">");
        for (int i = 0; i < this.getChildren().size(); i++)
        {
            SImpl tag = this.getChildren().get(i);
            String tagHTML = tag.genHTML();
            if (tagHTML != null && !"".equals(tagHTML))
                sb.append(tagHTML);
        }
        sb.append("</div>");
        return sb.toString();
    }

    public String toJSON() throws JspException
    {
        try
        {
            // Fields are merged into the base class JSON, replacing any base key with the same
            // name.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);

            jsonObject.put("domID", domID);
            jsonObject.put("value", value);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("backgroundColor", backgroundColor);
            // Booleans are always written, while null strings are dropped by org.json.
            jsonObject.put("bold", bold);
            jsonObject.put("oblique", oblique);
            jsonObject.put("iconId", iconId);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }

    }

    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setOblique(boolean oblique)
    {
        this.oblique = oblique;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int calculateWidth() throws JspException
    {
        return 10;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public int calculateHeight() throws JspException
    {
        return 0;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // The title keeps no after-init script of its own, and without a parent there is nowhere
        // to send it, so this fails rather than losing the script.
        SImpl parent = this.getParent();
        if (parent == null)
        {
            throw new JspException("解析【GridTitleTagImpl】时，找不到父元素。");
        }
        parent.addAfterInitJS(afterInitJS);
    }

    public String getIconId()
    {
        return iconId;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }

}
