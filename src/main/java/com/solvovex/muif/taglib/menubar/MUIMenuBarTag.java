/*
 * JSP tag that builds a menu bar component. doStartTag creates a fresh DOM id and a new
 * MUIMenuBarTagImpl and skips the tag body. doEndTag configures the impl, then either hands it to
 * the enclosing MUISTagI or, when there is none, renders it directly. In that standalone case a
 * temporary MUIBodyTagImpl acts as the parent, so the impl's after-init script has somewhere to
 * collect. Fields are cleared by release after each use, so a container that reuses tag instances
 * starts each one clean.
 */
package com.solvovex.muif.taglib.menubar;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.body.MUIBodyTagImpl;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIMenuBarTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel height passed as the fixed content height, together with heightMode 0.
	 */
	private static final int MENU_BAR_HEIGHT = 54;

	private String domID = null;

	private MUIMenuBarTagImpl impl = null;

	private String name = null;

	private String container = null;

	@Override
	public int doStartTag() throws JspException
	{
		// A new UUID on every use keeps ids distinct when several menu bars share a page; name
		// falls back to this id when the attribute is missing or empty.
		domID = "mui-menubar-" + StringUtil.getUUID();

		if (name == null || "".equals(name))
			name = domID;

		impl = new MUIMenuBarTagImpl();
		// The body is never evaluated, so no nested tag runs inside this one.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			impl.setDomID(domID);
			impl.setName(name);
			impl.setContainer(container);
			impl.setHeightMode(0);
			impl.setFixContentHeight(MENU_BAR_HEIGHT);
			impl.setBorderTop(1);
			impl.setTagType(1);
			impl.setWidthMode(2);

			// The cast assumes the enclosing tag implements MUISTagI; any other parent throws
			// ClassCastException, which the catch below rewraps as JspException.
			MUISTagI parent = ((MUISTagI) getParent());

			if (parent != null)
			{
				parent.addChild(impl);
			} else
			{
				MUIBodyTagImpl top = new MUIBodyTagImpl();
				top.addChild(impl);
				pageContext.getOut().println(impl.genHTML());

				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				// Printed after the constructor script from genJS, so the queued doActionAfterInit
				// call comes after the MUIMenuBar object is created.
				pageContext.getOut().println(top.genAfterInitJS());
				pageContext.getOut().println("</script>");
			}

			// By this point impl has been handed to the parent or already printed, so the
			// references can be dropped.
			release();
		} catch (Exception e)
		{
			// The error goes to the framework handler first and is then rethrown, so page
			// processing still stops.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}

		return EVAL_PAGE;
	}

	@Override
	public void release()
	{
		super.release();
		domID = null;
		impl = null;
		name = null;
		container = null;
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		// Only usable between doStartTag and release, because impl is null outside that window.
		this.impl.addChild(impl);
	}

}
