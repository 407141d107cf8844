/*
 * Holds one key/value initialization parameter for a tree and renders it as a "key:value" string.
 * It contributes no script and no width or height. Any after-init script it receives is forwarded
 * to its parent element.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

public class ParaTagImpl extends SImpl
{
    private String key;
    private String value;

    public String genHTML() throws JspException
    {
        // For example, key "expand" and value "true" give "expand:true". A null field is
        // concatenated as the text "null".
        return key + ":" + value;
    }

    public String genJS() throws JspException
    {
        return null;
    }

    public void init() throws JspException
    {
    }

    public int calculateHeight() throws JspException
    {
        return 0;
    }

    public int calculateWidth() throws JspException
    {
        return 0;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // With no parent the script has nowhere to go, so this throws a JspException instead of
        // dropping it.
        SImpl parent = getParent();

        if (parent == null)
        {
            throw new JspException("解析【ParaTagImpl】时，找不到父元素。");
        }

        parent.addAfterInitJS(afterInitJS);
    }
}
