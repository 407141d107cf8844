/*
 * JSP tag that creates a MenuBarTagImpl in doStartTag and, in doEndTag, configures it with a fixed
 * 34-pixel height, height mode 0, tag type 1 and width mode 2. It then either hands the bar to the
 * enclosing tag or renders it straight to the page. The body is skipped. release clears every
 * field after each use, so a reused tag instance starts empty.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.body.BodyTagImpl;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MenuBarTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;

	private String domID = null;

	private MenuBarTagImpl impl = null;
	
	
	@BizSceneTagAttr
	private String name = null;
	
	@BizSceneTagAttr
	private String container = null;
	
	private static final int MENU_BAR_HEIGHT = 34;

	@Override
	public int doStartTag() throws JspException {
		// Each use gets a unique generated domID. A blank name falls back to it, so the generated
		// getObject(name) call still has a name to look up.
		domID = "menubar_" + StringUtil.getUUID();
		if (name == null || "".equals(name)) {
			name = domID;
		}
		impl = new MenuBarTagImpl();
		return (SKIP_BODY);
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			
			impl.setDomID(domID);
			impl.setName(name);
			impl.setContainer(container);
			
			impl.setHeightMode(0);
			impl.setFixContentHeight(MENU_BAR_HEIGHT);
			
			impl.setTagType(1);

			impl.setWidthMode(2);

			// With no enclosing tag, the bar writes its own HTML and a deferred script straight to
			// the page; a top-level BodyTagImpl collects its after-init script, written after it.
			STagI parent = (STagI) getParent();
			if (parent != null) {
				parent.addChild(impl);
			}else{
				// The temporary BodyTagImpl is the bar's parent, so the after-init call that genJS
				// registers has somewhere to go.
				BodyTagImpl top = new BodyTagImpl();
				top.addChild(impl);
				pageContext.getOut().println(impl.genHTML());
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println(top.genAfterInitJS());
				pageContext.getOut().println("</script>");
			}
			
			impl.attachBizSceneTagInfo(this);
			
			release();
			return (EVAL_PAGE);
		} catch (Exception ex) {
			// The page context is passed to the handler first, then the exception is rethrown
			// wrapped.
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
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
	public void addChild(SImpl impl) throws JspException {
		// Forwards to impl, which exists only between doStartTag and the release at the end of
		// doEndTag.
		this.impl.addChild(impl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContainer(String container) {
		this.container = container;
	}
}
