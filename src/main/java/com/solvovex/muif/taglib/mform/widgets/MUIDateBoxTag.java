/*
 * Implements the JSP body tag for a date input: it collects seventeen values, fills in defaults at
 * start and transfers them to a MUIDateBoxTagImpl at end. doStartTag creates the render object so
 * nested tags in the body can register as its children through addChild. doEndTag copies all
 * fields, attaches the object to the enclosing MUISTagI tag and clears this handler. addChild and
 * getChildren rely on impl being non-null, so they work only between those two calls.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIDateBoxTag extends BodyTagSupport implements MUISTagI {

	private static final long serialVersionUID = 1L;
	
	private String  name    	= null;
	private String  domID   	= null;
	private String  labelValue 	= null;
	private String  value	   	= null;
	private boolean hidden  	= false;
	private boolean required 	= false;
	private boolean readonly	= false;
	private String  invalidMessage			= null;
	private String  backgroundColor			= null;
	private String  placeholder	= null;
	private String  mask		= null;
	private String  onclick		= null;
	private String  onchange 	= null;
	private String  onblur		= null;
	private String  onfocus		= null;
	private String  sourceType  = null;
	private String  sourceMask  = null;
	
	private MUIDateBoxTagImpl impl = null;
	
	@Override
	public int doStartTag() throws JspException {
		// The id is regenerated on every start, so a domID set as an attribute is replaced; its
		// suffix comes from StringUtil.getUUID.
		domID = "__dw_mui_mform_mstringbox_" + StringUtil.getUUID();
		impl = new MUIDateBoxTagImpl();
		
		// Both a null and an empty mask fall back to yyyy-MM-dd, so mask="" renders with that
		// pattern. Because release sets mask back to null, a reused handler reapplies this
		// default.
		if(mask == null || "".equals(mask)) {
			mask = "yyyy-MM-dd";
		}
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		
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
	    impl.setInvalidMessage(invalidMessage);
	    impl.setBackgroundColor(backgroundColor);
	    impl.setPlaceholder(placeholder);
	    impl.setSourceMask(sourceMask);
	    impl.setSourceType(sourceType);
		
		// The cast requires the enclosing tag to implement MUISTagI; the null check catches the
		// case where there is no enclosing tag.
		MUISTagI parent = (MUISTagI)this.getParent();
		if(parent==null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Clearing runs after the parent holds impl, so the render object survives while this
		// handler becomes ready for reuse.
		this.release();
		return super.doEndTag();
	}
	
	@Override
	public void release() {
		// Runs both from doEndTag and, under the JSP tag life cycle, from the container. Every
		// field returns to its declared starting value, with mask null rather than its yyyy-MM-dd
		// default.
		super.release();
		name  		 = null;
		domID 		 = null;
		labelValue 	 = null;
		value		 = null;
		hidden		 = false;
		required	 = false;
		readonly	 = false;
		invalidMessage = null;
		backgroundColor = null;
		placeholder	 = null;
		mask		 = null;
		onclick		 = null;
		onchange	 = null;
		onblur		 = null;
		onfocus		 = null;
		sourceType   = null;
		sourceMask   = null;
		
		impl    = null;
	}
	
	public void setMask(String mask) {
		this.mask = mask;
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

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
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
