/*
 * Implements the JSP tag for a single-line text input widget. doStartTag assigns a fresh DOM id
 * and an empty MUIStringBoxTagImpl and resolves the label. doEndTag copies the attributes,
 * including the event-handler scripts, mask and maxLength, into the impl, adds the impl to the
 * enclosing MUISTagI tag, and then clears all fields through release. While the tag is open,
 * nested tags add their impls to this tag's impl.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIStringBoxTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	//标签的唯一id，采用UUID作为标签的唯一id
	private String domID = null;
	private MUIStringBoxTagImpl impl = null;
	//标签属性
	private String name = null;
	private String value = null;
	private String labelValue = null;
	private boolean hidden = false;
	private String backgroundColor = null;
	private boolean readonly = false;
	private boolean required = false;
	private String onclick = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String invalidMessage = null;
	private String mask = null;
	/**
	 * Passed unchanged to the impl. 0 is both the field's default and the value release restores.
	 */
	private int maxLength =0;
	private String placeholder=null;

	/**
	 * 标签开始时的处理
	 */
	public int doStartTag() throws JspException {
		// Replaces any value set through setDomID, so every start gets a new id even when the
		// handler instance is reused.
		domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		impl = new MUIStringBoxTagImpl();
		
		//将标签描述的key转换成具体的值
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签结束时的处理
	 */
	public int doEndTag() throws JspException {
		// impl is created only in doStartTag, so this method needs doStartTag to have run on the
		// same use of the tag.
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setMask(mask);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		
		// The enclosing tag must implement MUISTagI, otherwise this cast fails. A missing
		// enclosing tag gives the JspException below.
		MUISTagI parent = (MUISTagI)this.getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		
		parent.addChild(impl);
		// This call must come after addChild because release sets impl to null. It also resets
		// every attribute before the handler is reused.
		this.release();
		
		return super.doEndTag();
	}
	
	public void release(){
		super.release();
		domID = null;
		impl = null;
		
		name = null;
		value = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		invalidMessage = null;
		backgroundColor = null;
		placeholder = null;
		mask = null;
		maxLength = 0;
		onclick = null;
		onchange = null;
		onblur = null;
		onfocus = null;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		// This delegates to impl, so it works only while the tag is open. Before doStartTag and
		// after doEndTag, impl is null.
		return impl.getChildren();
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}
	
}
