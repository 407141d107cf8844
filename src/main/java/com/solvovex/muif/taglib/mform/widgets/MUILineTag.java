/*
 * JSP tag for a horizontal separator line in a form. doStartTag generates a fresh id, also uses it
 * as the name, and creates a MUILineTagImpl. doEndTag passes both values to the impl and adds it
 * to the enclosing MUISTagI, throwing a JspException when there is no parent. Nested tags can
 * attach impls through addChild only while the impl exists, between doStartTag and release.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUILineTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	private String name;
	
	//成员
	private String domID = null;
	//Impl对象
	private MUILineTagImpl impl = null;

	/** **********************标准的bodyTag方法*********************** **/
	public MUILineTag() {
		super();
	}

	@Override
	public int doStartTag() throws JspException {

		domID = "__dw_mui_mform_line_" + StringUtil.getUUID();
        // No name setter is exposed, so the name is always the generated id.
        name = domID;
		impl = new MUILineTagImpl();

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		/*******************把属性设入impl********************/
		impl.setDomID(domID);
		impl.setName(name);

		/*******************加入到父Tag********************/
		// 取得父Tag
		MUISTagI parent = (MUISTagI) this.getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		//给父Tag增加子标签Impl
		parent.addChild(impl);

		/*******************清理资源，避免下一次使用时属性重新设置*********************/
		this.release();

		return super.doEndTag();
	}

	@Override
	public void release() {
		
		super.release();
		domID = null;
		impl = null;
	}

	
	/** *********************函数***************************** **/
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	
	@Override
	public List<MUISImpl> getChildren() throws JspException {

		return impl.getChildren();
	}
}
