/*
 * Handles a grid title tag that must sit directly inside a grid tag. doStartTag creates a fresh
 * MGridTitleTagImpl and a new UUID as the DOM id. doEndTag copies the colour, weight, slant and
 * text into the impl, registers it with the parent MGridTag through setTitle, and writes the
 * impl's HTML to the page. While the body runs, child tags attach to the impl through addChild.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MGridTitleTag extends BodyTagSupport implements MTagI
{

	private static final long serialVersionUID = 1L;

	private String value = null;

	private String fontColor = null;

	private String backgroundColor = null;

	private boolean bold = true;

	private boolean oblique = false;

	/**
	 * A new UUID is generated on each doStartTag, so each rendering of the title gets a new
	 * identifier.
	 */
	private String domID = null;// 描述符

	private MGridTitleTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		domID = StringUtil.getUUID();
		impl = new MGridTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			impl.setBackgroundColor(backgroundColor);
			impl.setBold(bold);
			impl.setFontColor(fontColor);
			impl.setOblique(oblique);
			impl.setValue(value);
			impl.setDomID(domID);
			// The check accepts only an MGridTag as the direct parent, and it runs after the impl
			// has been filled, so a misplaced tag fails before setTitle is called.
			if (!(getParent() instanceof MGridTag))
				throw new JspException("<gridTitle value=\"" + value + "\" ....>必须直接嵌套在<grid>标签中使用！请检查JSP代码!");
			MGridTag gTag = (MGridTag) getParent();
			gTag.setTitle(impl);
			// MGridTitleTagImpl.genHTML returns an empty string, so this writes nothing visible;
			// the title reaches the page through the grid's script instead.
			pageContext.getOut().write(impl.genHTML());

		}
		catch (IOException e)
		{
			throw new JspException(e);
		}
		// Resetting here before super.doEndTag means a reused handler starts with bold true and
		// all other fields null or false.
		release();
		return super.doEndTag();

	}

	

	public void release()
	{
		super.release();
		value = null;
		fontColor = null;
		backgroundColor = null;
		bold = true;
		oblique = false;
		domID = null;
		impl = null;
	}
	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public List<MFormElementImplI> getChildTag()
	{
		return null;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Delegates to the impl, so it only works between doStartTag and doEndTag; any other time impl
	 * is null and the call throws NullPointerException.
	 */
	public void addChild(MImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren() throws JspException
	{
		return impl.getChildren();
	}


}
