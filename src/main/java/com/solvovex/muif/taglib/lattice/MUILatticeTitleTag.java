/*
 * JSP tag for a grid title. doStartTag makes a fresh DOM id, a default name and a new
 * MUILatticeTitleTagImpl. doEndTag copies name, iconId, value and backgroundColor onto the impl
 * and adds it to the enclosing tag. Inside a grid group, the group impl renders titles above its
 * lattices and counts 40 px of height for each one. Nested tags reach the impl through addChild,
 * so they must run after doStartTag has created it.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUILatticeTitle：网格标题
 */
public class MUILatticeTitleTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;

	/**
	 * 名称<br>
	 * 未设置时使用组件ID<br>
	 */
	private String name = null;

	/**
	 * 图标<br>
	 */
	private String iconId = null;

	/**
	 * 文字<br>
	 * 网格标题中显示的文字
	 */
	private String value = null;

	/**
	 * 背景色<br>
	 */
	private String backgroundColor = null;

	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	private MUILatticeTitleTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		this.domID = "mui_lattice_title_" + StringUtil.getUUID();
		// Attribute setters have already run, so an empty or missing name defaults to the new id.
		if (name == null || name.equals("")) {
			name = domID;
		}
		this.impl = new MUILatticeTitleTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		this.impl.setName(name);
		this.impl.setIconId(iconId);
		this.impl.setValue(value);
		this.impl.setBackgroundColor(backgroundColor);
		this.impl.setDomID(domID);
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		} else {
			parent.addChild(this.impl);
		}
		// After release the impl is null, so addChild and getChildren only work between doStartTag
		// and doEndTag.
		this.release();
		return BodyTagSupport.EVAL_PAGE;
	}

	@Override
	public void release() {
		super.release();
		this.name = null;
		this.iconId = null;
		this.value = null;
		this.backgroundColor = null;
		this.domID = null;
		this.impl = null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return this.impl.getChildren();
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
	 * 设置图标
	 *
	 * @param iconId 图标
	 */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	/**
	 * 设置文字
	 * <p>
	 * 网格标题中显示的文字
	 * </p>
	 *
	 * @param value 文字
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置背景色
	 *
	 * @param backgroundColor 背景色
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
