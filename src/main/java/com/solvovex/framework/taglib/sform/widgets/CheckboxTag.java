/*
 * Turns a checkbox tag into a CheckboxTagImpl and hands it to the enclosing STagI container.
 * doStartTag creates the impl and a fresh DOM id, resolves the label and settles the colspan.
 * doEndTag copies the collected attributes into the impl, derives its width scale from an
 * enclosing FormTag, registers it with the parent and resets the fields so the tag object can be
 * reused. The checkbox takes no nested widgets.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CheckboxTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String value = null;
	
	@BizSceneTagAttr
	private boolean required = false;
	
	@BizSceneTagAttr
	private boolean hidden = false;
	
	@BizSceneTagAttr
	private String labelValue = null;
	
	@BizSceneTagAttr
	private boolean readonly = false;
	
	private String domID = null;
	
	private CheckboxTagImpl impl = null;	
	
	@BizSceneTagAttr
	private int colspan = 0;
	
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;
	
	@BizSceneTagAttr
	private boolean widthFixed = false;
	
	@BizSceneTagAttr
	private int width = 0;
	
	@BizSceneTagAttr
	private String onclick;
	
	@BizSceneTagAttr
	private String onkeydown;
	
	@BizSceneTagAttr
	private String onchange;
	
	@BizSceneTagAttr
	private String onblur;
	
	@BizSceneTagAttr
	private String onfocus;
	
	@BizSceneTagAttr
	private String title = null;
	
	@BizSceneTagAttr
	private String name = null;
	
	@BizSceneTagAttr
	private String ondblclick;
	
	@BizSceneTagAttr
	private String invalideMessage;
	
	public int doStartTag() throws JspException
	{
		domID = "__dw_sform_checkbox_"+StringUtil.getUUID();
		impl = new CheckboxTagImpl();
		// Under the ext theme the label is resolved before the colspan default and check below, so
		// the resolved label, including a null result, decides them; under the default theme the
		// raw attribute decides and the lookup happens afterward.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		//对于没有标签名称的，默认占1个，有标签名称的，默认占2个
		if(colspan<=0)
		{
			if(labelValue==null)
				colspan = 1;
			else
				colspan = 2;
		}
		
		// Applies to an explicit colspan too: a labelValue with colspan="1" is rejected, while
		// colspan 0 has already become 2 above. The check runs before the hidden reset, so a
		// hidden checkbox is still validated.
		if(labelValue!=null&&colspan<=1)
		{
			throw new JspException("标签【"+this.name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+this.colspan+"】,请检查!");
		}
		
		//隐藏状态占的空间为0
		if(hidden){
			colspan = 0;
		}
		
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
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
		impl.setInvalideMessage(invalideMessage);
		// The cast runs before the null check; a null parent passes the cast and is reported by
		// the exception below.
		STagI parent = (STagI)this.getParent();
		if(parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		//如果parent为FormTag且配置了labelValue，那么widthscale根据parent计算；
		//否则widthscale使用默认的1：2
		if(parent instanceof FormTag&&labelValue!=null)
		{
			//隐藏的控件直接使用parent的widthscale
			if(!hidden){
				// The parent scale must read as two integers around a colon, or parseInt or the
				// array index throws. Label plus field together get (left+right)*colspan/2, one
				// form label/field pair per two columns: with "1:2" and colspan 4, rightNewScale =
				// (3*4)/2.0-1 = 5, giving "2:10". Doubling both sides keeps a half as an integer,
				// so colspan 3 gives 3.5 and "2:7".
				String parentWidthScale = ((FormTag)parent).getWidthScale();
				int leftScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int rightScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
				double rightNewScale = ((leftScale+rightScale) * this.colspan)/2.0-leftScale;
				impl.setWidthScale((leftScale*2)+":"+(int)(rightNewScale*2));
			}else{
				impl.setWidthScale(((FormTag)parent).getWidthScale());
			}
			impl.setFormWidthScale(((FormTag)parent).getWidthScale());
		}else{
			// Without a FormTag parent or a label the scale is the fixed 1:2, and no form width
			// scale is set on the impl.
			impl.setWidthScale("1:2");
		}
		
		impl.attachBizSceneTagInfo(this);
		parent.addChild(impl);
		// Runs after the impl has been handed to the parent, so clearing the fields here does not
		// change what was registered.
		this.release();
		return super.doEndTag();
	}

	/**
	 * Children added to a checkbox are dropped, and getChildren returns null.
	 */
	public void addChild(SImpl impl) throws JspException {
	}

	public List<SImpl> getChildren() throws JspException {
		return null;
	}
	
	/**
	 * Restores the defaults that doStartTag relies on, such as colspan 0 meaning "derive from the
	 * label".
	 */
	public void release()
	{
		super.release();
		this.value = null;
		this.required = false;
		this.hidden = false;
		this.labelValue = null;
		this.readonly = false;
		this.domID = null;
		impl = null;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		invalideMessage = null;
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

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange)
	{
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

	public void setImpl(CheckboxTagImpl impl)
	{
		this.impl = impl;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
}
