/*
 * JSP tag that captures its buffered body as raw HTML and hands it to a new HTMLTagImpl, which the
 * enclosing STagI tag adopts as a child. doStartTag assigns the DOM id and creates the impl, and
 * doEndTag copies the attributes and body into it, registers it with the parent and then clears
 * this tag's state through release.
 */
package com.solvovex.framework.taglib.html;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * HTML标签Tag类。
 */
public class HTMLTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String height = null;
	private String domID = null;
	private HTMLTagImpl impl = null;

	public HTMLTag() {
	}

	@Override
	public int doStartTag() throws JspException {
		//设置domID，所有HTML标签的DOM_ID前缀为dw_diy_
		domID = "dw_diy_" + StringUtil.getUUID();
		// A missing or empty name falls back to the generated DOM id.
		if(name==null||"".equals(name)){
			name = domID;
		}
		impl = new HTMLTagImpl();
		// Buffering the body lets doEndTag read it back as a string from getBodyContent.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setName(name);
		impl.setDomID(domID);
		impl.setHeight(height);
		if(this.getBodyContent()!=null){
			impl.setInnerHTML(this.getBodyContent().getString());
		}
		impl.setTagType(1);
		// "fit", null and empty all select height mode 2. Any other value containing px loses its
		// last two characters and is parsed, e.g. "300px" gives mode 0 with fixed height 300. A
		// non-numeric value makes parseInt throw NumberFormatException.
		if ("fit".equals(height)) {
			impl.setHeightMode(2);
		} else if (height == null || "".equals(height)) {
			impl.setHeightMode(2);
		} else {
			//去除px
			if (height.indexOf("px") > -1)
				height = height.substring(0, height.length() - 2);
			impl.setHeightMode(0);
			impl.setFixContentHeight(Integer.parseInt(height));
		}
		impl.setWidthMode(2);
		
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		impl.attachBizSceneTagInfo(this);
		this.release();		
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		name = null;
		height = null;
		domID = null;
		impl = null;
	}

	@Override
	public void addChild(SImpl impl) throws JspException {
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setInnerHTML(String innerHTML) {
		impl.setInnerHTML(innerHTML);
	}

}
