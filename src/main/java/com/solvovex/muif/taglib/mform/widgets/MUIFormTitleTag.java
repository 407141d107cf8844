/*
 * JSP body tag that builds a form title element. doStartTag creates a fresh MUIFormTitleTagImpl
 * and an id, and the body is evaluated so nested tags can attach their impls through addChild.
 * doEndTag then copies the collected attributes into the impl and hands it to the enclosing
 * MUISTagI. The impl exists only between doStartTag and release, so addChild and getChildren work
 * only while the tag's body is running. release restores the defaults so a reused instance starts
 * clean.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIFormTitleTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String domID = null;
	private String backgroundColor = null;
	private String value = null;
	private MUIFormTitleTagImpl impl = null;
	private String iconId = "tag_form_title";

	public MUIFormTitleTag() {
	}

	@Override
	public int doStartTag() throws JspException {

		// The id is regenerated on every start, so a domID given through setDomID is replaced.
		// When no name is given, the id doubles as the name.
		domID = "__dw_mui_mform_mformTitle_" + StringUtil.getUUID();
        if(name == null || "".equals(name)) {
            name = domID;
        }
		impl = new MUIFormTitleTagImpl();

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		/** 把属性设入impl **/
		impl.setBackgroundColor(backgroundColor);
		impl.setDomID(domID);
		impl.setName(name);
		impl.setValue(value);
		impl.setIconId(iconId);

		/** 加入到父Tag **/
		// 取得父Tag
		MUISTagI parent = (MUISTagI) this.getParent();
		// The parent must implement MUISTagI; a missing parent aborts the page with a
		// JspException.
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// 给父Tag增加子标签Impl
		parent.addChild(impl);

		/** 清理资源，避免下一次使用时属性重新设置 ** */
		this.release();

		return super.doEndTag();
	}

	@Override
	public void release() {

		super.release();

		name = null;
		domID = null;
		backgroundColor = null;
		value = null;
		impl = null;
		iconId = "tag_form_title";
	}

	/** ********************函数******************** **/
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

    public void setName(String name) {
		this.name = name;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {

		return impl.getChildren();
	}

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

}
