/*
 * JSP tag for a dropdown grid field that gathers its attributes and, on the closing tag, copies
 * them into a fresh DropdownGridTagImpl and hands that to the enclosing tag, which must implement
 * STagI. doStartTag must run first, since it creates the impl and the DOM ID that doEndTag passes
 * on, and it also settles colspan from the label and hidden settings. After handing off, the tag
 * clears its fields through release so the instance can be reused. It accepts no children of its
 * own.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DropdownGridTag extends BodyTagSupport implements STagI{
	
	private static final long serialVersionUID = 1L;
	
	private String invalideMessage;//自定义异常提示信息
	private String fillMapping = null;//文本框填充后的属性映射表达式
    private String jsAfterFill = null;//输入框填充后会运行的自定义javascript代码
	
	private String domID = null;//页面DOM结构对象所拥有的唯一标识ID
	/**
	 * Created in doStartTag, filled in doEndTag and then held by the parent tag; null outside that
	 * span.
	 */
	private DropdownGridTagImpl impl = null;
	private String align = null;//对齐方式
	private String fontColor = null;//字体颜色
	private boolean bold = false;//字体加粗
	private String backgroundColor = null;//背景色
	private boolean underline = false;//下划线
	private boolean oblique = false;//斜体
	
	private String value = null;//组件中所包含的值
	private String onclick = null;//组件鼠标点击事件
	private String onkeydown = null;//组件键盘按键事件
	private String ondblclick = null;//双击事件
	private String labelValue = null;//组件的标签名称
	private boolean hidden = false;//是否隐藏
	private boolean required = false;//是否必输校验
	private boolean readonly = false;//是否只读
	private int colspan=0;//组件占几个单元格
	private boolean nextTagFollowed = false;//是否有紧跟的Tag
	private boolean widthFixed = false;//宽度是否固定
	private int width = 0;//宽度
	private String title = null;//title属性
	private String name = null;
	
	/**
	 * Grid name, column lists, width config and patentId are passed to the impl unchanged; the
	 * list, config and patentId fields default to empty strings rather than null.
	 */
	private String ddgridDataName = null;
	private String visiableColNames = "";
	private String searchableColNames = "";
	private String widthConfig = "";
	private String patentId = "";
		

	public int doStartTag() throws JspException {
		// The random UUID suffix keeps the ID unique when several of these tags appear on one
		// page.
		domID = "__dw_sform_lovInput_" + StringUtil.getUUID(); 
	
		impl = new DropdownGridTagImpl();
		
		// An unset or non-positive colspan defaults to 1, or to 2 when labelValue is set.
		if (colspan <= 0) {
			if (this.labelValue == null) {
				colspan = 1;
			} else {
				colspan = 2;
			}
		}
		// A label needs more than one cell: labelValue with an explicit colspan of 1 throws, while
		// a colspan of 0 would already have become 2.
		if (this.labelValue != null && this.colspan <= 1) {
			throw new JspException("标签【" + this.name
					+ "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + this.colspan
					+ "】,请检查!");
		}		
		// Hidden tags take no cells, whatever colspan was configured or defaulted; this runs after
		// the label check, so a hidden tag with a label and colspan 1 still throws.
		if (this.hidden)
			colspan = 0;
		// The raw attribute is resolved through LabelValueUtil only after the checks above, which
		// test whether it was set at all.
		this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		// EVAL_BODY_INCLUDE writes any body content directly to the page without buffering it.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag()throws JspException{
    	String tagName="body";
    	impl.setAlign(align);
    	impl.setBackgroundColor(backgroundColor);
    	impl.setBold(bold);
    	impl.setColspan(colspan);
    	impl.setDomID(domID);
    	impl.setFontColor(fontColor);
    	impl.setHidden(hidden);
    	impl.setLabelValue(labelValue);
    	impl.setName(name);
    	impl.setNextTagFollowed(nextTagFollowed);
    	impl.setOblique(oblique);
    	impl.setOnclick(onclick);
    	impl.setOndblclick(ondblclick);
    	impl.setOnkeydown(onkeydown);
    	impl.setReadonly(readonly);
    	impl.setRequired(required);
    	impl.setTitle(title);
    	impl.setUnderline(underline);
    	impl.setValue(value);
    	impl.setWidth(width);
    	impl.setWidthFixed(widthFixed);
    	impl.setFillMapping(fillMapping);
    	impl.setJsAfterFill(jsAfterFill);
    	impl.setDdgridDataName(ddgridDataName);
    	impl.setVisiableColNames(visiableColNames);
    	impl.setSearchableColNames(searchableColNames);
    	impl.setWidthConfig(widthConfig);
    	impl.setPatentId(patentId);
    	impl.setInvalideMessage(invalideMessage);
    	
        // A parent that does not implement STagI fails the cast with ClassCastException; a missing
        // parent gets the explicit message naming the body tag.
        STagI parent = (STagI) this.getParent();
        if (null==parent){
			throw new JspException("JSP页面中缺少"+tagName+"标签，"+tagName+"标签必须作为JSP页面中的顶级标签，请检查。");
		}

        parent.addChild(this.impl);
		// Resetting before super.doEndTag lets a container-reused instance start its next use with
		// default values, and the impl already handed to the parent is unaffected because release
		// only clears this tag's fields.
		this.release();
		return super.doEndTag();
	}
	 
	/**
	 * Restores the attributes listed here to their declared defaults of null, false, 0 or empty
	 * string.
	 */
	public void release() {
		super.release();
		this.fillMapping = null;
		this.jsAfterFill = null;
		this.domID = null;
		this.impl = null;
		this.align = null;
		this.fontColor = null;
		this.bold = false;
		this.backgroundColor = null;
		this.underline = false;
		this.oblique = false;
		this.value = null;
		this.onclick = null;
		this.onkeydown = null;
		this.ondblclick = null;
		this.labelValue = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.colspan = 0;
		this.nextTagFollowed = false;
		this.widthFixed = false;
		this.width = 0;
		this.title = null;
		this.name = null;
		this.ddgridDataName = null;
		this.visiableColNames = "";
		this.searchableColNames = "";
		this.widthConfig = "";
		this.invalideMessage = null;
	}
	
	
	/**
	 * Leaf tag: children offered to it are ignored, and getChildren reports none by returning
	 * null.
	 */
	public void addChild(SImpl impl) throws JspException {

	}
	public List<SImpl> getChildren() throws JspException {
		return null;
	}
	    
	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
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

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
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

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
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

	public String getDdgridDataName() {
		return ddgridDataName;
	}

	public void setDdgridDataName(String ddgridDataName) {
		this.ddgridDataName = ddgridDataName;
	}

	public String getVisiableColNames() {
		return visiableColNames;
	}

	public void setVisiableColNames(String visiableColNames) {
		this.visiableColNames = visiableColNames;
	}

	public String getSearchableColNames() {
		return searchableColNames;
	}

	public void setSearchableColNames(String searchableColNames) {
		this.searchableColNames = searchableColNames;
	}

	public boolean isWidthFixed() {
		return widthFixed;
	}

	public String getWidthConfig() {
		return widthConfig;
	}

	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}

	public String getPatentId() {
		return patentId;
	}

	public void setPatentId(String patentId) {
		this.patentId = patentId;
	}
	/** 设置自定义异常提示信息 */
	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
	
}
