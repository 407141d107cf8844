/*
 * JSP tag handler for a form title bar. doStartTag assigns a UUID-based DOM id, uses it as the
 * name when none is given, resolves the title text and creates a FormTitleTagImpl. Nested tags
 * inside the title are passed straight to that impl through addChild, so they become its children
 * while the body is evaluated. doEndTag copies the attributes, attaches biz-scene info, adds the
 * impl to the parent and calls release to restore defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class FormTitleTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;
	//属性集合----------------------------------------
	@BizSceneTagAttr
	private String align = "left";// 对齐类型
    @BizSceneTagAttr
	private String fontColor = null;// 字体颜色(值类似于#000000)
    @BizSceneTagAttr
	private boolean bold = true;// 字体是否加粗
    @BizSceneTagAttr
    private String backgroundColor= "#f2f2f2";// 背景色(值类似于#000000)
    @BizSceneTagAttr
    private boolean underline = false;// 字体是否有下划线
    @BizSceneTagAttr
    private String value = null;//标题内容
    @BizSceneTagAttr
    private boolean oblique = false;// 字体是否倾斜
    /**
     * Exists only between doStartTag and release; addChild and getChildren dereference it, so
     * nested tags work only inside the title's body.
     */
    private FormTitleTagImpl impl = null;
    @BizSceneTagAttr
	private String iconId = "tag_form_title";
    
    @Override
    public int doStartTag() throws JspException
    {
    	domID = "__dw_sform_formTitle_"+ StringUtil.getUUID();
    	// Falling back to the generated id guarantees a non-empty name, which is unique per use
    	// because the id carries a UUID.
    	if(name == null  || "".equals(name))name = domID;
    	impl = new FormTitleTagImpl();
    	// The title text is resolved for every theme, unlike FileSelectorTag, which resolves its
    	// label depending on THEME_TYPE.
    	value = LabelValueUtil.getLabelValue(value);
        return EVAL_BODY_INCLUDE;
    } 
    @Override
    public int doEndTag() throws JspException {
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
        // Attached before the impl is added to the parent, while the attribute fields are still
        // set; release below clears them.
        impl.attachBizSceneTagInfo(this);
    	STagI parent = (STagI)getParent();
		// The parent must implement STagI; a null parent means no enclosing container tag, and the
		// handler fails fast here.
		if(parent == null)throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		parent.addChild(impl);
    	release();
        return super.doEndTag();
    }
    
    @Override
    public void release()
    {
    	super.release();
    	name = null;
    	domID = null;
    	//属性置空
    	align = "left";
    	fontColor = null;
    	bold = true;
    	backgroundColor= "#f2f2f2";
    	underline = false;
    	value = null;
    	oblique = false;
    	impl = null;
    	iconId = "tag_form_title";
    }

	@Override
	public void addChild(SImpl impl) throws JspException {
		// Children go to the impl, whose genHTML and genJS render them inside the title's button
		// group.
		this.impl.addChild(impl);
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
	//属性赋值----------------------------------------
    public void setAlign(String align)
    {
    	this.align = align;
    }
    public void setFontColor(String fontColor)
    {
    	this.fontColor = fontColor;
    }
    public void setBold(boolean bold)
    {
    	this.bold = bold;
    }
    public void setBackgroundColor(String backgroundColor)
    {
    	this.backgroundColor = backgroundColor;
    }
    public void setUnderline(boolean underline)
    {
    	this.underline = underline;
    }

    public void setValue(String value)
    { 
        this.value = value;
    }
    public void setOblique(boolean oblique)
    {
    	this.oblique = oblique;
    }

    public void setDomID(String domID)
    {
    	this.domID = domID;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
