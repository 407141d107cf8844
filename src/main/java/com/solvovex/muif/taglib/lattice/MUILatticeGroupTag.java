/*
 * JSP tag for a grid group. doStartTag creates the impl, a fresh DOM id and a default name. While
 * the body runs, nested title and lattice tags add themselves to that impl through addChild.
 * doEndTag copies name and hidden, sets the layout modes and registers the impl with the enclosing
 * tag, and then release clears the fields.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * MUILatticeGroup：网格集合
 */
public class MUILatticeGroupTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称<br>
	 * 未设置时使用组件ID<br>
	 */
	private String name = null;

	/**
	 * 隐藏<br>
	 * 该组件是否可见
	 * <P>
	 * 默认false<br>
	 * <p>
	 */
	private boolean hidden = false;

	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	private MUILatticeGroupTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		this.domID = "mui_lattice_group_" + StringUtil.getUUID();
		if (this.name == null || "".equals(this.name)) {
			this.name = this.domID;
		}
		// The impl must exist before the body is evaluated, because nested tags call addChild,
		// which delegates to it.
		this.impl = new MUILatticeGroupTagImpl();
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		this.impl.setName(this.name);
		this.impl.setHidden(this.hidden);
		this.impl.setDomID(this.domID);
		this.impl.setTagType(1);
		this.impl.setWidthMode(2);
		this.impl.setHeightMode(1);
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
		// hidden is reset to its default of false so that a reused instance does not keep an
		// earlier true.
		this.hidden = false;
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
	 * 设置是否隐藏
	 * <P>
	 * true:隐藏<br>
	 * false:显示<br>
	 * <p>
	 *
	 * @param hidden 显示状态
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
