/*
 * Implements a picture-button tag inside a grid button bar. doStartTag creates a
 * GridPicButtonTagImpl and the body is skipped. doEndTag then copies the attributes into that
 * impl, passes it to the enclosing GridButtonsTag and resets the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * GridButtons标签中的Button组件标签
 */
public class GridPicButtonTag extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	protected String onclick = null;
	@BizSceneTagAttr
	private String iconCls = null;
	@BizSceneTagAttr
	private String iconPath = null;
	@BizSceneTagAttr
	protected boolean disabled = false;
	private GridPicButtonTagImpl impl = null;
	@BizSceneTagAttr
	private String iconId = null;
	@BizSceneTagAttr
	private String title = null;

	@Override
	public int doStartTag() throws JspException {
		impl = new GridPicButtonTagImpl();
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setDisabled(disabled);
		impl.setIconCls(iconCls);
		impl.setIconPath(iconPath);
		impl.setOnclick(onclick);
		impl.setIconId(iconId);
		impl.setTitle(title);

		// The cast assumes the parent is a GridButtonsTag; any other parent throws
		// ClassCastException.
		GridButtonsTag gTag = (GridButtonsTag) this.getParent();

		gTag.addPicButton(impl);
		// This runs before release(), so the attribute fields still hold their values.
		impl.attachBizSceneTagInfo(this);
		release();

		return super.doEndTag();
	}

	public void addTitleButton() {
	}

	@Override
	public void release() {
		// Fields go back to their defaults because the container may reuse this tag instance for
		// another occurrence.
		super.release();
		onclick = null;
		iconCls = null;
		iconPath = null;
		disabled = false;
		impl = null;
		iconId = null;
		title = null;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImpl(GridPicButtonTagImpl impl) {
		this.impl = impl;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
