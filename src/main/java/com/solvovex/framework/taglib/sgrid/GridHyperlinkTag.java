/*
 * JSP tag for a grid column that shows a hyperlink. It keeps its own body alignment, href, width,
 * visibility, body font settings and value, defaulting to left alignment and width 160. doStartTag
 * creates a GridHyperlinkTagImpl and prepares the header. doEndTag copies the attributes onto the
 * impl, registers it with the enclosing GridColumnsTag, attaches biz-scene info and restores the
 * defaults.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.LabelValueUtil;

import javax.servlet.jsp.JspException;

public class GridHyperlinkTag extends GridColumnElement {
	private static final long serialVersionUID = 1L;


	/**
	 * Fields marked with BizSceneTagAttr are still set when attachBizSceneTagInfo receives this
	 * instance in doEndTag, because release runs only afterwards.
	 */
	@BizSceneTagAttr
	private String bodyAlign = "left";
	@BizSceneTagAttr
	private String href = null;
	@BizSceneTagAttr
	private String width = "160";
	@BizSceneTagAttr
	private boolean widthFixed = false;
	@BizSceneTagAttr
	private boolean hidden = false;
	@BizSceneTagAttr
	private String bodyFontColor;
	@BizSceneTagAttr
	private boolean bodyBold;
	@BizSceneTagAttr
	private boolean bodyOblique;
	@BizSceneTagAttr
	private String value;
	GridHyperlinkTagImpl impl;
	public GridHyperlinkTag(){
		href = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		value = null;
		impl=null;
	}

	public int doStartTag() throws JspException {
		impl=new GridHyperlinkTagImpl();
		if (head == null)
			head = "";
		if (tailAlign == null) {
			// tailAlign is taken from bodyAlign only when unset. With no alignment attributes at
			// all, the tail becomes "left" like the body.
			tailAlign = bodyAlign;
		}
		head = LabelValueUtil.getLabelValue(head);
		return (EVAL_BODY_INCLUDE);
	}
	public int doEndTag() throws JspException {
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setHref(href);
		impl.setName(name);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setBodyAlign(bodyAlign);
		impl.setBodyBold(bodyBold);
		impl.setBodyFontColor(bodyFontColor);
		impl.setBodyOblique(bodyOblique);
		impl.setHeadBold(headBold);
		impl.setHeadFontColor(headFontColor);
		impl.setHeadOblique(headOblique);
		impl.setTailBold(tailBold);
		impl.setTailFontColor(tailFontColor);
		impl.setTailOblique(tailOblique);
		impl.setValue(value);
		
		if (!(getParent() instanceof GridColumnsTag)) {
			throw new JspException("名称为【" + name
					+ "】的【gridHyperlink】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		}
		GridColumnsTag gt = (GridColumnsTag) getParent();
		gt.addColumn(impl);
		impl.attachBizSceneTagInfo(this);
		// release restores the declared defaults, so a reused handler starts again with left
		// alignment, width 160, visible and not width-fixed.
		release();
		return super.doEndTag();
	}

	public void release() {
		super.release();
		bodyAlign = "left";
		href = null;
		width = "160";
		widthFixed = false;
		hidden = false;
		href = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		value = null;
		impl=null;
	}
	
	public void addPopMenu(GridPopMenuI popMenu) {
		impl.addPopMenu(popMenu);
	}
	
	/**
	 * align and bodyAlign write the same field, so whichever setter the container calls last
	 * decides the body alignment.
	 */
	public void setAlign(String align){
		bodyAlign=align;		
	}

	// 字段是否可见
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique) {
		this.bodyOblique = bodyOblique;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
