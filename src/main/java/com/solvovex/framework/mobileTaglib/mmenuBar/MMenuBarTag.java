/*
 * JSP tag that renders a menu bar. doStartTag generates a DOM id, uses it as the name when none is
 * given, creates the renderer and skips the body. doEndTag copies the attributes and a fixed
 * layout onto the renderer. Inside an enclosing MTagI it hands the renderer to that parent; at
 * page top level it wraps the renderer in a new MBodyTagImpl and prints its HTML and script
 * directly. release clears every field after each use.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mbody.MBodyTagImpl;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 【MMenuBarTag】
 * 主菜单栏.
 * 
 *
 */
public class MMenuBarTag extends BodyTagSupport implements MTagI{
	/** 菜单栏的高度*/
	private static final int MENU_BAR_HEIGHT = 54;
	private static final long serialVersionUID = 1L;
	/** DOM 的ID*/
	private String domID = null;
	/** 标签解析实现类*/
	private MMenuBarTagImpl impl = null;
	/** name属性*/
	private String name = null;
	/** 容器*/
	private String container = null;
	
	@Override
	public int doStartTag() throws JspException {
		// 生成domID
		domID = "mmenubar_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		impl = new MMenuBarTagImpl();
		// The body is never evaluated, so anything written between the start and end tags produces
		// no output.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setDomID(domID);
			impl.setName(name);
			impl.setContainer(container);
			
			// Height mode 0 is paired with a fixed content height here, the 54 px constant; the
			// sheet container uses the same pairing when a height is given.
			impl.setHeightMode(0);
			impl.setFixContentHeight(MENU_BAR_HEIGHT);
			impl.setBorderTop(1);
			impl.setTagType(1);
			impl.setWidthMode(2);
			
			MTagI parent = (MTagI)getParent();
			if (parent != null){	// 嵌套于某个标签中
				parent.addChild(impl);
			}
			else{	// 直接放置在JSP页面中
				// The temporary body renderer becomes the parent that
				// MMenuBarTagImpl.addAfterInitJS requires, and without it genJS would throw. genJS
				// must run before genAfterInitJS so that the queued doActionAfterInit call is
				// included in the script.
				MBodyTagImpl top = new MBodyTagImpl();
				top.addChild(impl);
				pageContext.getOut().println(impl.genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println(top.genAfterInitJS());
				pageContext.getOut().println("</script>");
			}
			// Fields are cleared so that a reused tag instance does not carry this use's name,
			// container or renderer into the next one.
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
			// The shared handler sees the error first, then it is rethrown wrapped as a
			// JspException so page processing stops.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException(e);
		}
	}

	@Override
	public void release() {
		super.release();
		domID = null;
		impl = null;
		name = null;
		container = null;
	}
	
	@Override
	public List<MImpl> getChildren() throws JspException {
		// The menu bar tag exposes no child list and always returns null.
		return null;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setContainer(String container) {
		this.container = container;
	}

	@Override
	public void addChild(MImpl impl) throws JspException {
		this.impl.addChild(impl);
	}
}
