/*
 * JSP tag for a mobile form that collects nested tags into a MUIFormTagImpl. doStartTag creates
 * the impl with a prefixed unique DOM id and evaluates the body, so nested tags can reach the impl
 * through addChild. doEndTag copies attributes onto the impl, resolves the named data source,
 * chooses layout modes, initializes the impl and attaches it to the enclosing tag. Unlike the menu
 * bar, the form never renders itself and requires an enclosing MUISTagI.
 */
package com.solvovex.muif.taglib.mform;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIFormTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String dataSource = null;

	private String domID = null;

	private MUIFormTagImpl impl = null;

	private String widthScale = null;

	private boolean hidden = false;

	@Override
	public int doStartTag() throws JspException
	{
		// Example: __dw_mui_mform_mform_ followed by the UUID; name falls back to this id when it
		// is unset or empty.
		domID = MUIFormConstants.DOMID_PREFIX + "mform_" + StringUtil.getUUID();

		if (name == null || "".equals(name))
			name = domID;

		impl = new MUIFormTagImpl();

		impl.setMarginLeft(1);
		impl.setMarginRight(1);

		// The body is evaluated while impl exists, so nested tags can add their impls through
		// addChild.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			impl.setDataSource(dataSource);
			impl.setDomID(domID);
			impl.setName(name);
			impl.setWidthScale(widthScale);

			if (dataSource != null && !"".equals(dataSource))
			{
				DataStore vds = null;
				// findAttribute searches page, request, session and application scope in that
				// order; a missing attribute or any non-DataStore value results in setData(null).
				Object o = pageContext.findAttribute(dataSource);
				if (o instanceof DataStore)
				{
					vds = (DataStore) o;
				}
				impl.setData(vds);
			}

			impl.setHidden(hidden);

			// Hidden forms get a fixed zero height and width; visible ones use height mode 1 and
			// width mode 2.
			if (hidden)
			{
				impl.setHeightMode(0);
				impl.setFixContentHeight(0);

				impl.setWidthMode(0);
				impl.setFixContentWidth(0);
			} else
			{
				impl.setHeightMode(1);
				impl.setWidthMode(2);
			}

			impl.setTagType(1);

			// Called after every setter, so init sees the final data, ids and layout modes.
			impl.init();

			// A parent that is not a MUISTagI fails the cast, and the catch below rewraps that as
			// JspException.
			MUISTagI parent = ((MUISTagI) getParent());

			if (parent == null)
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");

			parent.addChild(impl);
			// Resets every attribute, including hidden back to false, before super.doEndTag
			// returns EVAL_PAGE.
			release();
		} catch (Exception ex)
		{
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
		return super.doEndTag();
	}

	@Override
	public void release()
	{
		name = null;
		dataSource = null;
		domID = null;
		impl = null;

		widthScale = null;

		hidden = false;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public String getDataSource()
	{
		return dataSource;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		// Delegates to the impl, which is null before doStartTag and after release.
		return impl.getChildren();
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}
}
