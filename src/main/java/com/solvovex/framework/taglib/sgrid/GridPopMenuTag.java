/*
 * Implements the pop-up menu item tag. doStartTag creates a GridPopMenuTagImpl. doEndTag copies
 * value, onclick and onRowOnly into it, adds it to the enclosing GridTag or column element, then
 * attaches biz-scene information and resets the tag.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import javax.servlet.jsp.JspException;

/**
 * 表格弹出式菜单项标签，嵌套在grid或实体列标签下
 */
public class GridPopMenuTag extends GridPopMenuI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private String onclick = null;
	@BizSceneTagAttr
	private boolean onRowOnly = false;
	private GridPopMenuTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		impl = new GridPopMenuTagImpl();
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		impl.setOnclick(onclick);
		impl.setOnRowOnly(onRowOnly);
		impl.setValue(value);

		// Only a GridTag or GridColumnElement parent is accepted. Any other parent fails the page
		// with a JspException before biz-scene information is attached.
		if (this.getParent() instanceof GridTag) {
			GridTag gt = (GridTag) this.getParent();
			gt.addPopMenu(impl);
		} else if (this.getParent() instanceof GridColumnElement) {
			GridColumnElement gt = (GridColumnElement) this.getParent();
			gt.addPopMenu(impl);
		} else {
			throw new JspException(
					"【gridPopMenu】标签只能嵌套在【grid】或各实体列标签下，请检查JSP代码!");

		}
		impl.attachBizSceneTagInfo(this);
		release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		// Resets the attributes so a reused tag instance starts clean.
		super.release();
		value = null;
		onclick = null;
		onRowOnly = false;
		impl = null;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnRowOnly(boolean onRowOnly) {
		this.onRowOnly = onRowOnly;
	}

}
