/*
 * JSP tag for a horizontal divider that takes no attributes. doStartTag gives it a fresh DOM id
 * and a new impl. doEndTag sets the impl's id and layout modes, adds the impl to the enclosing
 * tag, and then clears its own state through release.
 */
package com.solvovex.muif.taglib.hline;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUIHLine：水平细分割线
 */
public class MUIHLineTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;

	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	private MUIHLineTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		this.domID = "dw_mui_hline_" + StringUtil.getUUID();
		this.impl = new MUIHLineTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		this.impl.setDomID(this.domID);
		this.impl.setTagType(1);
		this.impl.setWidthMode(2);
		this.impl.setHeightMode(1);
		// The enclosing tag must implement MUISTagI. A null parent makes the tag fail with a
		// JspException rather than being silently dropped.
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		} else {
			parent.addChild(this.impl);
		}
		this.release();
		return BodyTagSupport.EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		this.domID = null;
		this.impl = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {

	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return null;
	}
}
