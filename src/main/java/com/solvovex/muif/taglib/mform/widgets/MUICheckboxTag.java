/*
 * Implements a JSP body tag for a form checkbox that gathers its attributes and passes them to a
 * MUICheckboxTagImpl render object. doStartTag creates that object, so nested tags evaluated in
 * the body can attach to it through addChild. doEndTag then copies every attribute across, hands
 * the object to the enclosing MUISTagI tag and resets this handler. addChild and getChildren
 * therefore work only between those two calls, while impl is non-null.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUICheckboxTag extends BodyTagSupport implements  MUISTagI{

	private static final long serialVersionUID = 1L;
	
	private String name = null;
	private boolean value = false;
	private String labelValue = null;
	private boolean hidden = false;
	private String valueAlign = "left";
	private String backgroundColor = null;
	private boolean readonly = false;
	private String onchange = null;
	private String invalidMessage = null;
	private String domID = null;
	
	private MUICheckboxTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException {
		// The id is built once per tag use from a fixed prefix plus StringUtil.getUUID. The render
		// object writes it as the outer div id and, with "-table" appended, as the table id.
		domID = "__dw_mui_mform_checkbox_" + StringUtil.getUUID();
		impl = new MUICheckboxTagImpl();
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		// Only "left" or "right" pass; "center", for example, stops the page with this exception
		// before the body is evaluated.
		if (!valueAlign.equals("left") && !valueAlign.equals("right"))
			throw new JspException("标签MUICheckBox属性【valueAlign】配置错误：left、right。");
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		
		impl.setName(name);
		impl.setValue(value);
		impl.setLabelValue(labelValue);
		impl.setHidden(hidden);
		impl.setValueAlign(valueAlign);
		impl.setBackgroundColor(backgroundColor);
		impl.setReadonly(readonly);
		impl.setOnchange(onchange);
		impl.setInvalidMessage(invalidMessage);
		impl.setDomID(domID);
		
		// The enclosing tag must implement MUISTagI for this cast; getParent returns null only
		// when there is no enclosing tag at all.
		MUISTagI parent = (MUISTagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting after the hand-off lets a pooled handler start clean on its next use, while
		// the parent keeps its own reference to impl.
		this.release();
		return super.doEndTag();
	}
	
	public void release() {
		super.release();
		name			= null;
		value			= false;
		labelValue		= null;
		hidden			= false;
		valueAlign		= "left";
		backgroundColor	= null;
		readonly		= false;
		onchange		= null;
		invalidMessage	= null;
		domID			= null;

		impl			= null;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

}
