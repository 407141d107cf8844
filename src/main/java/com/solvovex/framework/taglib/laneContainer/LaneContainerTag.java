/*
 * JSP tag that builds a LaneContainerTagImpl and collects child impls registered by nested tags.
 * It then either attaches itself to an enclosing STagI or, when it has no parent, writes its own
 * HTML and script to the page. State is created in doStartTag and cleared by release at the end of
 * doEndTag, so addChild and getChildren work only between those two calls.
 */
package com.solvovex.framework.taglib.laneContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LaneContainerTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	private String name = null;
	private String height = null;
	private String width = null;
	private String domID = null;
	private boolean showLaneSwitcher = true;
	private LaneContainerTagImpl impl = null;

	public LaneContainerTag() {
		super();
	}

	public int doStartTag() throws JspException {
		domID = "dw_lanecontainer_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		impl = new LaneContainerTagImpl();
		// The body is written straight through without buffering; nested tags see this tag as
		// their parent and call addChild on it.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException {
		// The body is evaluated only once.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			impl.setShowLaneSwitcher(showLaneSwitcher);
			// An empty size selects mode 2. Otherwise a value containing px drops its last two
			// characters and is parsed, e.g. width "800px" gives mode 0 with fixed width 800.
			if (height == null || "".equals(height)) {
				impl.setHeightMode(2);
			} else {
				if (height.indexOf("px") > -1) {
					height = height.substring(0, height.length() - 2);
				}
				impl.setHeightMode(0);
				impl.setFixContentHeight(Integer.parseInt(height));
			}
			if (width == null || "".equals(width))
				impl.setWidthMode(2);
			else {
				if (width.indexOf("px") > -1) {
					width = width.substring(0, width.length() - 2);
				}
				impl.setWidthMode(0);
				impl.setFixContentWidth(Integer.parseInt(width));
			}
			impl.setTagType(1);
			STagI parent = (STagI) getParent();
			if (parent != null) {
				parent.addChild(impl);
			} else {//没有父元素,说明本Tag为页面最顶层Tag，这里直接用impl对象直接输出js和html
				// Top-level output uses __genHTML, which sizes the div at 100% rather than from
				// the computed content size.
				pageContext.getOut().println(impl.__genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println("</script>");
			}
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
			// The handler is given the page context first, and the exception is then still
			// rethrown as a JspException.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	public void release() {
		super.release();
		name = null;
		height = null;
		width = null;
		domID = null;
		showLaneSwitcher = true;
		impl = null;
	}

	/*
	 * STagI接口的两个方法：
	 * 1. addChild(SImpl tagImpl)
	 * 2. getChildren()
	 */
	public void addChild(SImpl tagImpl) throws JspException {
		impl.addChild(tagImpl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setShowLaneSwitcher(boolean showLaneSwitcher) {
		this.showLaneSwitcher = showLaneSwitcher;
	}

}
