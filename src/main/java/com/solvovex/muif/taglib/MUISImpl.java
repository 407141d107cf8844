/*
 * Base of the MUI tag implementations, holding a parent link and an ordered, mutable child list.
 * The same list is returned by getChildren and handed to LayoutImpl as the layout children, so
 * edits through getChildren also change the layout.
 */
package com.solvovex.muif.taglib;

import com.solvovex.framework.taglib.LayoutImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * MUI标签实现类的基类：维护标签实现树；布局计算见LayoutImpl。
 */
public abstract class MUISImpl extends LayoutImpl
{
	private static final long serialVersionUID = 1L;

	private MUISImpl parent = null;
	private ArrayList<MUISImpl> children = new ArrayList<MUISImpl>();

	// 分配给子元素的宽度（MUIListViewSImpl）
	private int dispatchWidth = 0;

	public void addChild(MUISImpl child)
	{
		// Only the back link is set here, so a child added to two parents stays in both lists and
		// keeps the last one as parent.
		child.parent = this;
		children.add(child);
	}

	/**
	 * 子元素列表本身（可直接增删改）
	 */
	public List<MUISImpl> getChildren() throws JspException
	{
		return children;
	}

	public MUISImpl getParent()
	{
		return parent;
	}

	@Override
	protected List<MUISImpl> getLayoutChildren()
	{
		return children;
	}

	public int getDispatchWidth()
	{
		return dispatchWidth;
	}

	public void setDispatchWidth(int dispatchWidth)
	{
		this.dispatchWidth = dispatchWidth;
	}
}
