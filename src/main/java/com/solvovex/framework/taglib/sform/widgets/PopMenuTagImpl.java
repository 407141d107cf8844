/*
 * One item of a button's popup menu, produced in two forms. genHTML writes a "label:href[:icon];"
 * text entry, and genJS wraps the construction of an SPopMenu, built from the base JSON plus
 * popValue, href and iconId, in an immediately invoked function. Its form-element methods return
 * zero, false or null, or do nothing, and any after-init script is passed up to the parent impl.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class PopMenuTagImpl extends SImpl
    implements FormElementImplI
{

    private String href;
    private String iconId;
    private String popValue;

    public PopMenuTagImpl()
    {
    }

    public String genHTML()
        throws JspException
    {
        StringBuffer sb = new StringBuffer();
        // The text entry uses the label resolved by LabelValueUtil, while toJSON sends popValue
        // exactly as set.
        sb.append(LabelValueUtil.getLabelValue(popValue));
        // A null href is written as the text "null", since StringBuilder appends null that way.
        sb.append((new StringBuilder(":")).append(href).toString());
        // Example: if popValue resolves to "Save", with href "save.do" and iconId "i1", the entry
        // is "Save:save.do:i1;"; with an empty iconId it is "Save:save.do;".
        if(iconId != null && !iconId.equals(""))
            sb.append(":").append(iconId);
        sb.append(";");
        return sb.toString();
    }

    public String genJS()
        throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("\t\treturn new SPopMenu(");
            sb.append(toJSON());
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        }
        catch(Exception e)
        {
            throw new JspException("\u751F\u6210\u6807\u7B7E\u3010nextLine\u3011\u5C5E\u6027JSON\u6570\u636E\u65F6\u51FA\u9519\uFF01", e);
        }
    }

    public String toJSON()
        throws JspException
    {
        try
        {
            // Starts from the superclass JSON; a null field is left out because org.json's put
            // removes a key given null.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("popValue", popValue);
            jsonObject.put("href", href);
            jsonObject.put("iconId", iconId);
            return jsonObject.toString();
        }
        catch(Exception e)
        {
            throw new JspException(e);
        }
    }

    public void init()
        throws JspException
    {
    }

    public void setPopValue(String popValue)
    {
        this.popValue = popValue;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public int getItemColspan()
    {
        return 0;
    }

    public void setItemColspan(int colspan)
    {
    }

    public boolean getNextFollowed()
    {
        return false;
    }

    /**
     * Returns null because the item has no form field name.
     */
    public String getName()
    {
        return null;
    }

    public int calculateHeight()
        throws JspException
    {
        return 0;
    }

    public int calculateWidth()
        throws JspException
    {
        return 0;
    }

    /**
     * Ignored: a menu item holds no value.
     */
    public void setValue(String str)
    {
    }

    public int calculateElementHeight(int width)
        throws JspException
    {
        return 0;
    }

    public String getIconId()
    {
        return iconId;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        // Needs a parent impl, set when ButtonTag added this item; without one it throws, since
        // the item cannot run script itself.
        SImpl parent = getParent();
        if(parent != null)
            parent.addAfterInitJS(afterInitJS);
        else
            throw new JspException("\u89E3\u6790\u3010PopMenuTagImpl\u3011\u65F6\uFF0C\u627E\u4E0D\u5230\u7236\u5143\u7D20\u3002");
    }
}
