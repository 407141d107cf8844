/*
 * Forms a tree of tag implementations: addChild links parent and child in both directions, and the
 * same children list feeds LayoutImpl's layout through getLayoutChildren.
 */
package com.solvovex.framework.mobileTaglib;

import com.solvovex.framework.taglib.LayoutImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 手机版标签实现类的基类：维护标签实现树；布局计算见LayoutImpl（手机版不用内边距）。
 */
public abstract class MImpl extends LayoutImpl
{
	private static final long serialVersionUID = 1L;

	private MImpl parent = null;
	private ArrayList<MImpl> children = new ArrayList<MImpl>();

	public void addChild(MImpl child)
	{
		// Sets the back-pointer that getParent returns; the child is not removed from any earlier
		// parent's list.
		child.parent = this;
		children.add(child);
	}

	/**
	 * 子元素列表本身（可直接增删改）
	 */
	public List<MImpl> getChildren() throws JspException
	{
		return children;
	}

	public MImpl getParent()
	{
		return parent;
	}

	@Override
	protected List<MImpl> getLayoutChildren()
	{
		return children;
	}

	/**
	 * 手机版标签不附带业务场景信息
	 */
	@Override
	protected boolean isBizSceneLogged()
	{
		return false;
	}
}
