/*
 * JSP tag handler for a row of buttons. It checks the align attribute and creates a
 * MUIButtonGroupTagImpl that collects the nested button tags through addChild. In doEndTag it
 * fills that object and hands it to the enclosing tag.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIButtonGroupTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private MUIButtonGroupTagImpl impl;
	
	private String align = "right";
	private String domID = null;
	private boolean hidden = false;

	public int doStartTag() throws JspException
	{
		domID = "dw_mui_button_group_" + StringUtil.getUUID();
		impl = new MUIButtonGroupTagImpl();
		
		// hidden无需判断
		
		if(!align.equals("left") && !align.equals("center") && !align.equals("right"))
		{
			// align must be exactly left, center or right; any other value, including a different
			// letter case, stops the page here.
			throw new JspException("MUIButtonGroup标签属性【align】配置错误：取值只能为right、center、left。");
		}
		
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setHidden(hidden);
		// The height mode, width mode and tag type are set to the same fixed values for every
		// button group.
		impl.setHeightMode(1);
		impl.setWidthMode(2);
		impl.setTagType(1);

		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();

		// align goes back to its declared default of right. impl is left as it is and is replaced
		// in the next doStartTag.
		align = "right";
		hidden = false;
		domID = null;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public void addChild(MUISImpl tagImpl) throws JspException
	{
		this.impl.addChild(tagImpl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}
}
