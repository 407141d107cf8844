/*
 * JSP tag for one grid cell. doStartTag gives it a fresh DOM id, a default name and a new impl.
 * doEndTag copies name, iconId, value and onclick onto the impl and adds it to the enclosing tag;
 * inside a grid group, the group wraps it in a list item. Unlike the group and divider tags, it
 * sets no tag type and no width or height modes. release clears every field after each use.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUILattice：网格内容
 */
public class MUILatticeTag extends BodyTagSupport implements MUISTagI {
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
	 * 网格中显示的文字
	 */
	private String value = null;

	/**
	 * onclick<br>
	 */
	private String onclick = null;

	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	private MUILatticeTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		this.domID = "mui_lattice_" + StringUtil.getUUID();
		// Attribute setters run before doStartTag, so the name defaults to the new id only when
		// none was given.
		if (this.name == null || "".equals(this.name)) {
			this.name = this.domID;
		}
		this.impl = new MUILatticeTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		this.impl.setName(this.name);
		this.impl.setIconId(this.iconId);
		this.impl.setValue(this.value);
		this.impl.setOnclick(this.onclick);
		this.impl.setDomID(this.domID);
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
		this.iconId = null;
		this.value = null;
		this.onclick = null;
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
	 * 网格中显示的文字
	 * </p>
	 *
	 * @param value 文字
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置onclick<br>
	 *
	 * @param onclick onclick
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
}
