/*
 * JSP tag that gathers checkbox attributes into an MCheckboxTagImpl and hands it to the enclosing
 * tag. doStartTag creates the impl and a generated DOM id, and it sets the column span and
 * resolves the label. The page's attribute setters fill the other fields. doEndTag copies the
 * fields onto the impl, attaches it to the parent through MTagI.addChild, and then resets the tag
 * through release. The tag takes no children of its own, so it acts as a leaf of the tag tree.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MCheckboxTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;
	private String value = null;
	private boolean required = false;
	private boolean hidden = false;
	private String labelValue = null;
	private String invalidMessage = null;
	private boolean readonly = false;
	
	private String domID = null;
	
	private String onclick;
	private String onkeydown;
	private String onchange;
	private String onblur;
	private String onfocus;
	private String ondblclick;
	
	private MCheckboxTagImpl impl = null;
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	
	private boolean widthFixed = false;
	private int width = 0;
	
	private String title = null;
	
	private String name = null;
	
	public MCheckboxTag() {
		super();
	}
	
	@Override
	public int doStartTag() throws JspException {
		// The id is a fixed prefix followed by StringUtil.getUUID(), so a domID set through
		// setDomID before this point is overwritten.
		domID = "__dw_mform_mcheckbox_" + StringUtil.getUUID();
    	impl = new MCheckboxTagImpl();
    	// A visible checkbox spans 2 columns and hidden=true drops it to 0, so any value set
    	// through setColspan is replaced here either way.
    	colspan = 2;
    	if(hidden){
    		colspan = 0;
    	}
    	
    	// The label attribute is passed through LabelValueUtil before it reaches the impl, which
    	// receives the resolved value in doEndTag.
    	labelValue = LabelValueUtil.getLabelValue(labelValue);
    	
		return EVAL_BODY_INCLUDE;
	}
	
	@Override 
	public int doEndTag() throws JspException{
		impl.setColspan(colspan);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setTitle(title);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setRequired(required);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setReadonly(readonly);
		impl.setDomID(domID);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setInvalidMessage(invalidMessage);
		
		// The enclosing tag must implement MTagI, and with no enclosing tag the page fails with a
		// JspException.
		MTagI parent = (MTagI)getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}else{
			parent.addChild(impl);
		}
		
		// release has to run after addChild because it nulls impl; resetting here means a reused
		// tag instance starts its next use from the field defaults.
		release();
		return super.doEndTag();
	}
	
	@Override
	public void release() {
		super.release();
		value = null;
		required = false;
		hidden = false;
		labelValue = null;
		readonly = false;
		domID = null;
		impl = null;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
	}

	@Override
	public void addChild(MImpl impl) throws JspException {
		
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return null;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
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

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setImpl(MCheckboxTagImpl impl) {
		this.impl = impl;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}
	
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
	
	public void setWidth(int width){
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDomID(String domID){
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
}
