/*
 * Tag handler for a line-break element in a segment: it creates a NextLineTagImpl, registers it
 * with the enclosing tag, and takes no attributes, body or children.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class NextLineTag extends BodyTagSupport implements STagI		
{
	private static final long serialVersionUID = 1L;
	private NextLineTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		// All the work happens at start: the impl is created, handed to the parent and given this
		// handler's info, then release clears the reference before the body is skipped.
		impl = new NextLineTagImpl();

		// 放置钩子程序
		STagI parent = (STagI) getParent();
		// With no enclosing tag, rendering stops with a JspException.
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);

		// 传递包含标签信息给impl对象
		impl.attachBizSceneTagInfo(this);

		// 回收tag
		this.release();

		// 不执行标签体
		return SKIP_BODY;
	}

	@Override
	public void release()
	{
		super.release();
		impl = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException
	{		
	}

	@Override
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}
}
