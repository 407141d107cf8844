/*
 * Collects the attributes of a picture button in a grid's button bar and passes them on as a
 * MGridPicButtonTagImpl. doStartTag creates the impl and skips the body. doEndTag copies the six
 * attributes into it, adds it to the parent MGridButtonsTag and resets the tag through release.
 * The tag keeps no children: addChild does nothing and getChildren returns null.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridPicButtonTag extends BodyTagSupport implements MTagI
{

    private static final long serialVersionUID = 1L;
    protected String onclick = null;
    private String iconCls = null;
    private String iconPath = null;
    protected boolean disabled = false;
    private MGridPicButtonTagImpl impl = null;
    private String iconId = null;
    private String title = null;
    public int doStartTag() throws JspException
    {
        impl = new MGridPicButtonTagImpl();
        // The body is never evaluated, so only attributes define the button.
        return javax.servlet.jsp.tagext.BodyTagSupport.SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        impl.setDisabled(disabled);
        impl.setIconCls(iconCls);
        impl.setIconPath(iconPath);
        impl.setOnclick(onclick);
        impl.setIconId(iconId);
        impl.setTitle(title);
        // The cast expects the direct parent to be a buttons tag; any other parent ends in a
        // ClassCastException rather than a descriptive JspException.
        MGridButtonsTag gTag = (MGridButtonsTag)getParent();
        gTag.addPicButton(impl);//把图片按钮放入表格的按钮中
        // All fields, impl included, are cleared after the parent already holds the impl.
        release();
        return super.doEndTag();
    }

    public void addTitleButton(){
        
    }
    
    public void release()
    {
        super.release();
        onclick = null;
        iconCls = null;
        iconPath = null;
        // disabled returns to false, its field default, so a reused instance does not carry the
        // previous button's state.
        disabled = false;
        impl = null;
        iconId = null;
        title = null;
        
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setIconCls(String iconCls)
    {
        this.iconCls = iconCls;
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setImpl(MGridPicButtonTagImpl impl)
    {
        this.impl = impl;
    }

    public void addChild(MImpl impl) throws JspException
    {
        
    }

    public List<MImpl> getChildren() throws JspException
    {
        return null;
    }
    public void setIconId(String iconId)
    {
       this.iconId = iconId;
    }
}
