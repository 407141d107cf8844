/*
 * JSP tag handler for an empty spacer row in a form. It collects the backgroundColor and height
 * attributes, passes them with a generated DOM id to a MUIBlankRowTagImpl, and hands that object
 * to the enclosing tag in doEndTag.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIBlankRowTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String backgroundColor = null;  // 背景色
	private int height = 0;                 // 空白栏高度
	private String domID = null;            // 标签DOM对应ID
	private MUIBlankRowTagImpl impl = null; // 实现类

	public int doStartTag() throws JspException
	{
		// A fresh UUID suffix is generated on each use, so each spacer row gets its own DOM id.
		domID = "__dw_mui_mform_blankrow_" + StringUtil.getUUID();
		impl = new MUIBlankRowTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setBackgroundColor(backgroundColor);
		impl.setHeight(height);
		impl.setDomID(domID);

		// The enclosing tag must implement MUISTagI; when there is no parent at all, the page
		// fails with a message asking for the body tag as the top-level tag.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Resets attributes to their defaults once the impl has been handed off. impl is nulled
		// here, so addChild and getChildren work only between doStartTag and doEndTag.
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();

		backgroundColor = null;
		height = 0;
		domID = null;
		impl = null;
	}

	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	/**
	 * 设置背景颜色
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 设置空白栏高度
	 * @param height
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}
}
