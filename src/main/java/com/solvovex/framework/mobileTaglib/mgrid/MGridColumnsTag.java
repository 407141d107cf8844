/*
 * JSP tag that wraps a grid's columns. doStartTag creates an MGridColumnsTagImpl that carries
 * frozenToColumn and widthConfig. Nested column tags add their models through addColumn. doEndTag
 * hands the finished impl to the enclosing MGridTag and then resets the tag.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 标签：MGrid的列集合，收集其下的列并交给MGrid
 */
public class MGridColumnsTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private String frozenToColumn = null;
	private String widthConfig = null;
	private MGridColumnsTagImpl impl = null;

	public MGridColumnsTag() {
		super();
	}

	public int doStartTag() throws JspException {
		impl = new MGridColumnsTagImpl();
		impl.setFrozenToColumn(frozenToColumn);
		impl.setWidthConfig(widthConfig);
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Requires the direct parent to be an MGridTag; any other parent makes this cast fail.
		MGridTag gt = (MGridTag) (this.getParent());
		gt.addGridColumns(impl);
		release();
		return super.doEndTag();
	}

	public void addColumn(MGridColumnI tag) {
		// impl is set only between doStartTag and release, so columns can only be added by nested
		// tags during the body.
		impl.addColumn(tag);
	}

	/**
	 * 1. 将标签中的变量和对象都之向null 2. 将逻辑中的变量和对象都指向null 3. 调用父类的release方法
	 */
	public void release() {
		super.release();
		frozenToColumn = null;
		widthConfig = null;
		impl = null;
	}

	public void setFrozenToColumn(String frozenToColumn) {
		this.frozenToColumn = frozenToColumn;
	}

	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}
}
