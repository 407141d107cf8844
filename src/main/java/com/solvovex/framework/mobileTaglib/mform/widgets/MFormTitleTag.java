/*
 * JSP tag for a form title. doStartTag generates the DOM id and creates an MFormTitleTagImpl.
 * doEndTag copies the style attributes onto it and attaches it to the enclosing MTagI tag, and
 * release then restores the defaults. Unlike the leaf field tags, it forwards children from nested
 * tags to its impl, so those children end up inside the title element.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MFormTitleTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;
	
	private String name = null;
	
	private String domID = null;
	
	private String align = "left";
	private String fontColor = null;
	private boolean bold = true;
	private String backgroundColor = null;
	private boolean underline = false;
	private String value = null;
	private boolean oblique = false;
	
	private MFormTitleTagImpl impl = null;
	
	private String iconId = "tag_form_title";
	
	public MFormTitleTag(){
		super();
	}
	
	@Override
	public int doStartTag() throws JspException {
		domID = "__dw_mform_mformTitle_" + StringUtil.getUUID();
		// An empty or missing name falls back to the generated id, which is __dw_mform_mformTitle_
		// followed by the value from StringUtil.getUUID().
		if(name == null || "".equals(name)){
			name = domID;
		}
    	impl = new MFormTitleTagImpl();
		return EVAL_BODY_INCLUDE;
	}
	
	@Override 
	public int doEndTag() throws JspException{
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setName(name);
		impl.setOblique(oblique);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setIconId(iconId);
		
		MTagI parent = (MTagI)getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}else{
			parent.addChild(impl);
		}
		
		// release must follow addChild because it nulls impl. It restores align "left", bold true
		// and iconId "tag_form_title", the same defaults as the field initializers.
		release();
		return super.doEndTag();
	}
	
	@Override
	public void release() {
		super.release();
		name = null;
		domID = null;
		align = "left";
		fontColor = null;
		bold = true;
		backgroundColor = null;
		underline = false;
		value = null;
		oblique = false;
		impl = null;
		iconId = "tag_form_title";
	}
	
	@Override
	public void addChild(MImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconId(String iconId){
		this.iconId = iconId;
	}

}
