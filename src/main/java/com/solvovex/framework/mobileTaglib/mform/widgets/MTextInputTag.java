/*
 * Turns one text-input element in a mobile-form JSP page into a configured MTextInputTagImpl and
 * attaches it to the enclosing tag. The container first fills the fields through the setters.
 * doStartTag then normalises dataType, fills in a default mask, derives colspan from hidden and
 * resolves the label text. doEndTag copies every field into the impl created at start, hands it to
 * the parent's addChild and resets this handler through release. Nested body content is evaluated,
 * but child impls offered to this tag are ignored.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * <strong> MTextInputTag 标签实现类</strong>
 * </p>
 */
public class MTextInputTag extends BodyTagSupport implements MTagI {

	private static final long serialVersionUID = 1L;

	/**
	 * dom容器id，用户不能配置，运行时自动生成。
	 */
	private String domID = null;

	/**
	 * 标签实现类
	 */
	private MTextInputTagImpl impl = null;

	/**
	 * 数据类型
	 */
	private String dataType=null;
	
	/**
	 *	显示格式 (默认:date='yyyy-MM-dd'/'string=null'/number='###,###.00')
	 */
	private String mask=null;
	
	/**
	 * 	当数值为0时，该字段是否显示0，字段值为false时不显示，为true时显示
	 */
	private boolean zeroDisplayAs0 = true;
	
	/**
	 *组件原始数据类型
	 */
	private String sourceType="date";
	
	/**
	 *组件原始格式数据格式(当sourceType='string'且dataType='date'一般需要设置)
	 */
	private String sourceMask="yyyy-MM-dd";
	
	/**
	 * 最大长度 
	 */
	private int maxLength=0;
	
	/**
	 * 对齐方式，只能为left,center,right。
	 */
	private String align=null;

	/**
	 * 控件上的文本颜色。
	 */
	private String fontColor=null;

	/**
	 * 控件上的文本是否加粗，默认为false。
	 */
	private boolean bold=false;

	/**
	 * 控件背景色。
	 */
	private String backgroundColor=null;

	/**
	 * 控件上的文本是否加下划线，默认为false。
	 */
	private boolean underline=false;

	/**
	 * 控件上的文本是否倾斜，默认为false。
	 */
	private boolean oblique=false;

	/**
	 * 控件有效时是否边框，默认显示。
	 */
	private boolean border=true;

	/**
	 * 控件值显示的字符串。
	 */
	private String value=null;

	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：onclick。
	 */
	private String onclick = null;

	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：onkeydown。
	 */
	private String onkeydown = null;
	
	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：onchange。
	 */
	private String onchange = null;

	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：onblur。
	 */
	private String onblur = null;

	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：onfocus。
	 */
	private String onfocus = null;

	/**
	 * js 公共回调函数，该回调id与name在同一页面中唯一对应，js原生关联事件函数：ondblclick。
	 */
	private String ondblclick = null;

	/**
	 * 标签显示的文本
	 */
	private String labelValue=null;

	/**
	 * 标签控件作验证失败的提示错误信息
	 */
	private String invalidMessage=null;
	
	/**
	 * 该标签控件是否隐藏，默认为false。
	 */
	private boolean hidden = false;

	/**
	 * 该标签控件是否必须输入，默认为非必输。
	 */
	private boolean required=false;

	/**
	 * 该标签控件是否只读，默认为可编辑状态。
	 */
	private boolean readonly =false;

	/**
	 * 该标签控件的List内占位数，默认占2个，隐藏时为0。
	 */
	private int colspan=0;

	/**
	 * 该标签控件后是否后续有其它标签，如果后面有其它标签且需要同行显示，该值设置为true。 默认为false。
	 */
	private boolean nextTagFollowed=false;

	/**
	 * 	该标签控件的宽度是否固定，默认为自适应宽度。
	 */
	private boolean widthFixed=false;

	/**
	 * 该标签的宽度,widthFixed=false时该值无效。
	 */
	private int width=0;

	/**
	 * 控件悬浮在上面显示的提示文本
	 */
	private String title=null;

	/**
	 *  控件的name属性。
	 */
	private String name=null;
	
	/**
	 *  tab键执行函数。
	 */
	private String tabFn=null;
	
	/**
	 *  是否显示日期选择按钮（date类型有效）
	 */
	private boolean showDatePicBtn=false;
	
	/**
	 *  可选择的开始年份（date类型有效）
	 */
	private String beginYear=null;
	
	/**
	 *  可选择的结束年份（date类型有效）
	 */
	private String endYear=null;
	
	/**
	 * Runs before doEndTag and must do so, because it creates the impl that doEndTag fills in. For
	 * example, dataType "Number" with no mask becomes dataType "number" and mask "###,###.00". The
	 * method returns EVAL_BODY_INCLUDE, so the body is written out unbuffered.
	 */
	@Override
	public int doStartTag() throws JspException {
		// The id is rebuilt from a fresh UUID on every start tag, so two inputs on one page never
		// share a container id. Any value passed to setDomID is overwritten here.
		domID="__dw_mform_mtextInput_" + StringUtil.getUUID();
		impl=new MTextInputTagImpl();
		// The literal is the receiver of equalsIgnoreCase, so a null dataType matches no branch
		// and reaches the JspException instead of throwing a NullPointerException. The check
		// ignores case, and each branch stores the lower-case spelling that the impl later
		// compares against.
		if("date".equalsIgnoreCase(dataType)){
			dataType="date";
			// An empty mask counts as unset, the same as null; a mask that is present is kept
			// unchanged.
			if(mask==null || "".equals(mask)){
				mask="yyyy-MM-dd";
			}
		}else if("number".equalsIgnoreCase(dataType)){
			dataType="number";
			if(mask==null || "".equals(mask)){
				mask="###,###.00";
			}
		}else if("string".equalsIgnoreCase(dataType)){
			// A "string" input gets no default mask, so mask stays null unless the page set one.
			dataType="string";
		}else{
			// The message names the tag's name and the rejected value; a missing dataType shows as
			// "null".
			throw new JspException("MtextInput标签【"+name+"】的dataType属性值【"+dataType+"】非法,可选值为【string、number、date】!");
		}
		
		// colspan is recomputed on every use: 2 when the input is visible and 0 when it is hidden.
		// Whatever setColspan stored is replaced before doEndTag copies it.
		colspan=2;
		if(hidden){
			colspan=0;
		}

		// The raw attribute is replaced by whatever LabelValueUtil.getLabelValue returns; the impl
		// uses that result to choose between its labelled and unlabelled layouts.
		labelValue=LabelValueUtil.getLabelValue(labelValue);
		
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Copies the state prepared in doStartTag into the impl, then registers it with the parent.
	 * The order matters: release runs last because it sets impl to null.
	 */
	@Override
	public int doEndTag() throws JspException {
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTitle(title);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setMaxLength(maxLength);
		impl.setDataType(dataType);
		impl.setMask(mask);
		impl.setZeroDisplayAs0(zeroDisplayAs0);
		impl.setSourceType(sourceType);
		impl.setMaxLength(maxLength);
		impl.setSourceMask(sourceMask);
		impl.setTabFn(tabFn);
		impl.setShowDatePicBtn(showDatePicBtn);
		impl.setInvalidMessage(invalidMessage);
		impl.setBeginYear(beginYear);
		impl.setEndYear(endYear);
		
		// The cast requires the enclosing tag to implement MTagI; any other enclosing tag fails
		// here with a ClassCastException before the null check runs.
		MTagI parent=(MTagI)this.getParent();
		if(parent == null){
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		
		// From here the parent owns the impl, and this handler keeps no reference to it once
		// release has run.
		parent.addChild(impl);

		// Clearing the fields before returning means a handler the container reuses for the next
		// occurrence starts from the declared defaults and carries no attributes over.
		// super.doEndTag returns EVAL_PAGE, so the rest of the page is still processed.
		this.release();
		return super.doEndTag();
	}

	/**
	 * Each field goes back to the value it was declared with, for example sourceType "date",
	 * sourceMask "yyyy-MM-dd", border true and zeroDisplayAs0 true. A new field must be reset here
	 * with the same default, or a reused handler keeps the previous tag's value.
	 */
	@Override
	public void release() {
		super.release();
		dataType=null;
		mask=null;
		zeroDisplayAs0=true;
		sourceType="date";
		sourceMask="yyyy-MM-dd";
		maxLength=0;
		domID=null;
		impl=null;
		align=null;
		fontColor=null;
		bold=false;
		backgroundColor=null;
		underline=false;
		oblique=false;
		border=true;
		value=null;
		onclick=null;
		onkeydown=null;
		onchange=null;
		onblur=null;
		onfocus=null;
		ondblclick=null;
		labelValue=null;
		hidden=false;
		required=false;
		readonly=false;
		colspan=0;
		nextTagFollowed=false;
		widthFixed=false;
		width=0;
		title=null;
		name=null;
		tabFn=null;
		showDatePicBtn=false;
		invalidMessage=null;
		beginYear=null;
		endYear=null;
	}

	/**
	 * The container calls these attribute setters before doStartTag; doStartTag may still rewrite
	 * dataType and mask.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setMask(String mask) {
		this.mask = mask;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}
	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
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
	public void setBorder(boolean border) {
		this.border = border;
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
	/**
	 * The stored value does not survive, because doStartTag always sets colspan to 2 or 0.
	 */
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
	/**
	 * doStartTag overwrites this value with a generated id.
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	public void setBeginYear(String beginYear) {
		this.beginYear = beginYear;
	}
	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}
	/**
	 * Any impl that a nested tag passes in is dropped, so nested widgets never reach the rendered
	 * form.
	 */
	@Override
	public void addChild(MImpl impl) throws JspException {
		//do nothing 
	}
	/**
	 * The result is null rather than an empty list, so callers must check for null before
	 * iterating.
	 */
	@Override
	public List<MImpl> getChildren() throws JspException {
		//do nothing
		return null;
	}
	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}



}
