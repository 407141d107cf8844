/*
 * Builds the title bar of a collapsible block. doStartTag gives it a fresh DOM id, uses that id as
 * the name when none is given, resolves the display text through LabelValueUtil and creates the
 * impl. Nested tags add their impls to it during the body. doEndTag copies the styling attributes
 * across and registers the impl with the enclosing container; a collapsible block parent requires
 * it to be the first child.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CollapsibleBlockTitleTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;
	@BizSceneTagAttr
	private String align = "left";
	@BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private boolean bold = true;
	@BizSceneTagAttr
	private String backgroundColor = null;
	@BizSceneTagAttr
	private boolean underline = false;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private boolean oblique = false;

	private CollapsibleBlockTitleTagImpl impl = null;

	public int doStartTag() throws JspException {
		domID = "__dw_sform_formTitle_" + StringUtil.getUUID();
		// A blank or missing name takes the generated domID, so the rendered element carries a
		// non-empty name attribute.
		if(name==null||"".equals(name))
		{
			name=domID;
		}
		impl = new CollapsibleBlockTitleTagImpl();
		value = LabelValueUtil.getLabelValue(value);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setName(name);
		impl.setOblique(oblique);
		impl.setUnderline(underline);
		impl.setValue(value);

		impl.attachBizSceneTagInfo(this);
		STagI parent = (STagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		this.release();
		return super.doEndTag();
	}

	/**
	 * Restores the declared defaults, left alignment and bold text, rather than nulls, so a reused
	 * instance starts like a fresh one.
	 */
	public void release() {
		super.release();
		name = null;
		domID = null;
		align = "left";
		fontColor = null;
		bold = true;
		backgroundColor = null;
		underline = false;
		value = null;
		oblique = false;
		impl = null;
	}

	/**
	 * 添加直接子容器
	 * 
	 * @param impl
	 *            直接子容器
	 */
	public void addChild(SImpl impl) throws JspException {
		// Nested impls end up in the title's button group in the HTML and as extra constructor
		// arguments in the generated JS.
		this.impl.addChild(impl);
	}

	/**
	 * 获取本容器的孩子集合
	 * 
	 * @return List<SImpl> 获取本容器的孩子集合
	 */
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	// ////set get方法

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
}
