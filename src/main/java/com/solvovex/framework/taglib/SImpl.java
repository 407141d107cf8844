/*
 * Adds the parent and child tree that LayoutImpl walks; getLayoutChildren and getChildren return
 * the same list, so edits made through getChildren change what layout visits.
 */
package com.solvovex.framework.taglib;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 所有标签实现类的基类：维护标签实现树；布局计算见LayoutImpl。
 */
public abstract class SImpl extends LayoutImpl
{
	private static final long serialVersionUID = 1L;

	private SImpl parent = null;
	private ArrayList<SImpl> children = new ArrayList<SImpl>();

	public void addChild(SImpl child)
	{
		// The parent link is set before insertion, and adding the same child twice lists it twice.
		child.parent = this;
		children.add(child);
	}

	/**
	 * 子元素列表本身（可直接增删改）
	 */
	public List<SImpl> getChildren() throws JspException
	{
		return children;
	}

	public SImpl getParent()
	{
		return parent;
	}

	@Override
	protected List<SImpl> getLayoutChildren()
	{
		return children;
	}
}
