/*
 * Tag handler for a button-group container. doStartTag creates an MUTPButtonsContainerTagImpl and
 * fixes colspan from the hidden flag. Nested tags then add their impls through addChild. doEndTag
 * copies alignment, ids, colspan, hidden state and size modes onto the impl and registers it with
 * the enclosing MTagI tag. Unlike the mbuttons tag, a domID given as an attribute is kept, and an
 * id is generated only when none is given.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * TP按钮（mbutton）子标签的父标签
 *
 */
public class MUTPButtonsContainerTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	private MUTPButtonsContainerTagImpl impl = null;
	/**
	 * Defaults to center, and release restores that default.
	 */
	private String align = "center";
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private String domID = null;
	private String name = null;
	private boolean hidden = false;

	public int doEndTag() throws JspException
	{

		impl.setAlign(align);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setColspan(colspan);
		impl.setHidden(hidden);
		// A hidden group gets mode 0 and fixed size 0 on both axes; a visible one gets height mode
		// 1 and width mode 2, with the fixed sizes left as they are.
		if (hidden)
		{
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}
		else
		{
			impl.setHeightMode(1);
			impl.setWidthMode(2);
		}
		impl.setTagType(1);
		// The enclosing tag must implement MTagI; with no parent a JspException is thrown and the
		// impl is not registered.
		MTagI parent = (MTagI) this.getParent();
		if (parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);

		// release resets the attributes but not impl; the next doStartTag replaces it.
		this.release();
		return super.doEndTag();
	}

	public int doStartTag() throws JspException
	{
		// Generated only when no domID was given, for example dw_mutpbuttonscontainer_ followed by
		// a UUID; the name then defaults to this id.
		if (this.domID == null || "".equals(this.domID))
			domID = "dw_mutpbuttonscontainer_" + StringUtil.getUUID();
		impl = new MUTPButtonsContainerTagImpl();
		if (this.name == null || "".equals(this.name))
			this.name = this.domID;
		// 此标签的itemcolspan为2，隐藏时为0
		colspan = 2;
		// Any colspan attribute is overwritten here: 2 when visible, 0 when hidden. Attribute
		// setters run before doStartTag, so hidden is already known at this point.
		if (hidden)
			colspan = 0;
		return EVAL_BODY_INCLUDE;
	}

	public void release()
	{
		super.release();
		align = "center";
		colspan = 0;
		nextTagFollowed = false;
		domID = null;
		name = null;
		hidden = false;
	}

	/** 设置mbutton组的对齐方式。值的范围：left、center、right。默认 为center。 */
	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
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

	public void addChild(MImpl tagImpl) throws JspException
	{

		impl.addChild(tagImpl);

	}

	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
