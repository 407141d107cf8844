/*
 * Builds a custom HTML block from a JSP tag and hands it to the enclosing tag. doStartTag assigns
 * a fresh DOM id, defaults the name to that id and creates a MUIDiyTagImpl. doEndTag copies the
 * attributes and the buffered body onto the impl, picks the height mode, registers the impl
 * through the parent's addChild, and then clears its own fields with release.
 */
package com.solvovex.muif.taglib.diy;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUIDiy:自定义HTML区域
 */
public class MUIDiyTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;

	/**
	 * 名称 <br>
	 * 未设置时使用组件ID
	 */
	private String name = null;
	/**
	 * 高度<br>
	 * 为fit或未设置时自适应<br>
	 * 否则为固定高度，可带px后缀<br>
	 */
	private String height = null;
	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;
	private MUIDiyTagImpl impl = null;
	private String innerHTML = null;

	@Override
	public int doStartTag() throws JspException {
		// The container calls attribute setters before this method, so an empty or missing name
		// can be defaulted here to the new id.
		domID = "mui_diy_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name)) {
			this.name = this.domID;
		}
		this.impl = new MUIDiyTagImpl();
		// Buffering makes the body available as BodyContent in doEndTag, where it replaces any
		// innerHTML attribute.
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		this.impl.setName(this.name);
		this.impl.setDomID(this.domID);
		// The impl gets the height string exactly as given, e.g. 100px, because the suffix is only
		// stripped further down.
		this.impl.setHeight(this.height);
		this.impl.setInnerHTML(this.innerHTML);
		// Body content is null when the tag body is empty, and innerHTML then keeps the attribute value.
		if (this.getBodyContent() != null) {
			this.impl.setInnerHTML(this.getBodyContent().getString());
		}
		this.impl.setTagType(1);
		if ("fit".equals(height)) {
			this.impl.setHeightMode(2);
		} else if (this.height == null || "".equals(this.height)) {
			this.impl.setHeightMode(2);
		} else {
			if (this.height.indexOf("px") > -1) {
				// Trace: 100px becomes 100 and then a fixed content height of 100. A non-numeric
				// value such as auto makes parseInt throw NumberFormatException.
				this.height = this.height.substring(0, this.height.length() - 2);
			}
			this.impl.setHeightMode(0);
			this.impl.setFixContentHeight(Integer.parseInt(height));
		}
		this.impl.setWidthMode(2);
		// The enclosing tag must implement MUISTagI or this cast fails. A null parent means there
		// is no enclosing tag at all.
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
		this.name = null;
		this.height = null;
		this.domID = null;
		this.impl = null;
		this.innerHTML = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return null;
	}

	/**
	 * 设置名称
	 *
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置高度
	 * <p>
	 * 为fit或未设置时自适应<br>
	 * 否则为固定高度，可带px后缀<br>
	 * </p>
	 *
	 * @param height 高度
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 设置内部HTML
	 * <p>
	 * 为innerHTML赋值
	 * </p>
	 *
	 * @param innerHTML innerHTML
	 */
	public void setInnerHTML(String innerHTML) {
		this.innerHTML = innerHTML;
	}

}
