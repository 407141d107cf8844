/*
 * Grid tag for use inside a LOV body. It forces the grid to be read-only, single-select and in lov
 * mode. At the end tag it hands its name, data source and renderer to the nearest enclosing
 * MLovBodyTag. The start tag requires the direct parent to be an MLovBodyTag.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class MLovTableTag extends MGridTag
{
	private static final long serialVersionUID = 1;

	public MLovTableTag()
	{
	}

	public int doStartTag() throws JspException
	{
		MLovBodyTag parent = (MLovBodyTag) getParent();

		setReadonly(true);
		setSelectionMode("single");
		// Without LOV buttons, clicking a row invokes the body's return function directly.
		if (!parent.isHaveLovButtons())
		{
			setOnClickRow(parent.getReturnAction());			
		}
		setLov(true);

		return super.doStartTag();
	}
	

	public int doEndTag() throws JspException
	{
		try
		{
			Tag parent = this.getParent();
			// Walks up the ancestors and stops at the first MLovBodyTag, so it also works when the
			// body is not the direct parent.
			while (parent != null)
			{
				if (parent instanceof MLovBodyTag)
				{
					((MLovBodyTag) parent).setDataWindowName(getName());
					((MLovBodyTag) parent).setDataWindowDataSource(genDataSource());
					((MLovBodyTag) parent).setLovImpl(getImpl());
					break;
				}
				parent = parent.getParent();
			}

			return super.doEndTag();
		}
		catch(Exception ex)
		{
			throw new JspException(ex);
		}
	}

}
