/*
 * JSP tag for a lane container. It gathers name, size and switcher attributes, creates an
 * MLaneContainerTagImpl at the start tag and configures it at the end tag. The body is included
 * once, and nested tags attach their renderers through addChild to this impl. Inside another MTagI
 * the impl becomes that parent's child. At top level the tag writes the HTML and the LaneContainer
 * script directly to the page. release resets every field after each use.
 */
package com.solvovex.framework.mobileTaglib.mlaneContainer;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 摘    要： 泳道容器标签，生成LaneContainer组件
 */
public class MLaneContainerTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String height = null;
	private String width = null;
	private String domID = null;
	private boolean showLaneSwitcher = false;

	private MLaneContainerTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		// Each use gets a fresh UUID-based DOM id, and the name defaults to it when not given.
		domID = "dw_lanecontainer_" + StringUtil.getUUID();
		if(name==null || "".equals(name)){
			name=domID;
		}
		impl = new MLaneContainerTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			impl.setName(name);
			impl.setHeight(height);
			impl.setWidth(width);
			impl.setDomID(domID);
			impl.setShowLaneSwitcher(showLaneSwitcher);
			/****************begin 渲染区大小配置*********************/
			int heightMode;
			// A size such as "300px" loses its last two characters, giving fixed mode 0 with 300.
			// A missing or empty size selects mode 2 instead.
			if(height!=null && !"".equals(height)){
				if (height.indexOf("px") > -1)
					height = height.substring(0, height.length() - 2);
				heightMode = 0;
				impl.setHeightMode(heightMode);
				// A non-numeric value such as "50%" makes parseInt throw. The handler then records
				// the error and it is rethrown as a JspException.
				impl.setFixContentHeight(Integer.parseInt(height));
			}else{
				impl.setHeightMode(2);
			}
			
			int widthMode;
			if(width!=null && !"".equals(width)){
				if (width.indexOf("px") > -1)
					width = width.substring(0, width.length() - 2);
				widthMode = 0;
				impl.setWidthMode(widthMode);
				impl.setFixContentWidth(Integer.parseInt(width));
			}else{
				impl.setWidthMode(2);
			}
			impl.setTagType(1);
			/****************end 渲染区大小配置*********************/
			MTagI parent = (MTagI) getParent();
			// Nested use defers rendering to the parent. Top-level use renders at once and uses
			// __genHTML so the div fills its space.
			if (parent != null) {
				parent.addChild(impl);
			} else {
				String html = impl.__genHTML();
				pageContext.getOut().println(html);
				// The script is deferred so it runs after the div has been parsed.
				pageContext.getOut().println("<script type=\"text/javascript\" defer=\"defer\">");
				pageContext.getOut().println(impl.genJS());
				pageContext.getOut().println("</script>");
			}
			// Called explicitly so a pooled tag instance starts the next use with cleared
			// attributes.
			release();
			return EVAL_PAGE;
		} catch (Exception e) {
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
		showLaneSwitcher = false;
		impl = null;
		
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

	/**
	 * Valid only between doStartTag and release, while impl exists.
	 */
	public void addChild(MImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
