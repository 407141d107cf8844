/*
 * Tag handler for a row of buttons. Nested button tags add their impls to an MButtonsTagImpl,
 * which doEndTag configures and registers with the enclosing MTagI tag. Sizing follows the hidden
 * flag, which doStartTag reads, so it must be set as an attribute before the tag starts.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MButtonsTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;
    private MButtonsTagImpl impl;
    private String align = "center";
    private int colspan = 0;
    private boolean nextTagFollowed = false;
    private String domID = null;
    private String name=null;
	private boolean hidden=false;

    public int doStartTag() throws JspException 
    {
        domID = "dw_mbuttons_" + StringUtil.getUUID();
        impl = new MButtonsTagImpl();
        if(this.name==null||"".equals(this.name))
        	this.name=domID;
        // Any colspan attribute is overwritten here: a visible row always spans 2 columns and a
        // hidden one 0.
        this.colspan=2;
		if(hidden)
		   this.colspan=0;
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException 
    {
    	impl.setAlign(align);
    	impl.setDomID(domID);
    	impl.setName(this.name);
    	impl.setNextTagFollowed(nextTagFollowed);
    	impl.setColspan(colspan);
		impl.setHidden(hidden);
		// Hidden rows get every size mode and fixed size set to 0; visible rows use height mode 1
		// and width mode 2 and leave the fixed sizes untouched.
		if(hidden)
		{
		  impl.setHeightMode(0);
		  impl.setFixContentHeight(0);
		  impl.setWidthMode(0);
		  impl.setFixContentWidth(0);
		}else
		{
    	impl.setHeightMode(1);
		  impl.setWidthMode(2);		
		}
		impl.setTagType(1);
        MTagI parent = (MTagI)getParent();
        
        // A missing parent is thrown directly here, without the JspExceptionHandler step that
        // MButtonTag performs.
        if(parent== null)
        {
        	throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }

        parent.addChild(impl);

    	// release does not reset impl, but doStartTag replaces it on the next use.
    	release();

        return super.doEndTag();
    }

    /** 
     * 清空标签成员变量值，便于复用
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    public void release()
    {
    	super.release();
    	this.align = "center";
    	this.colspan = 0;
    	this.nextTagFollowed = false;
    	this.domID = null;
    	this.name=null;
		hidden=false;
    }

	public void setAlign(String align) {
		this.align = align;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void addChild(MImpl tagImpl)throws JspException
	{
		this.impl.addChild(tagImpl);
	}

	public List<MImpl> getChildren()throws JspException
	{
		return this.impl.getChildren();
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}
}
