/*
 * JSP tag that, on start, writes an empty frame div with a fresh id and a deferred script that
 * builds the client-side frame, then lets its body render as written. All markup comes from a
 * MUIMFrameTagImpl set up here.
 */
package com.solvovex.muif.taglib.mFrame;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <pre>
 * MFrame 标签
 * </pre>
 * 
 */
public class MUIMFrameTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException
	{
		// The UUID suffix gives each frame its own DOM id, so several frames on one page do not
		// clash.
		String domID = "mui_mframe_" + StringUtil.getUUID();

		MUIMFrameTagImpl impl = new MUIMFrameTagImpl();
		impl.setDomID(domID);
		impl.setHeightMode(2);
		impl.setWidthMode(2);
		impl.setTagType(1);

		try
		{
			pageContext.getOut().println(impl.genHTML());
			// The script is marked defer, so it runs after the page is parsed and can find the div
			// by its id.
			pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
			pageContext.getOut().println(impl.genJS());
			pageContext.getOut().println("</script>");
		}
		catch (IOException e)
		{
			// The IOException is wrapped in an unchecked exception, because doStartTag only
			// declares JspException.
			throw new RuntimeException(e);
		}

		// The body is evaluated and written straight into the page output after the frame markup.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException
	{

	}

	@Override
	public List<MUISImpl> getChildren() throws JspException
	{
		// No children are held: addChild ignores its argument and this returns null.
		return null;
	}

}
