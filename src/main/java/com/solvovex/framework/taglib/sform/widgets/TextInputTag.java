/*
 * Turns the attributes of a JSP text-input tag into a TextInputTagImpl that is attached to the
 * enclosing tag. doStartTag fills in and checks colspan, dataType, alignment and mask, and
 * resolves labelValue through LabelValueUtil at a point that depends on the theme. doEndTag copies
 * every field into a new impl, works out a width scale when the parent is a FormTag, and adds the
 * impl to the parent's children. The fields are then cleared through release(), so doStartTag must
 * run before doEndTag on each use.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TextInputTag extends BodyTagSupport implements STagI{

	private static final long serialVersionUID = 1L;

	@BizSceneTagAttr
	private String dataType = null;
	@BizSceneTagAttr
	private String mask = null;
	@BizSceneTagAttr
	private boolean zeroDisplayAs0 = true;
	@BizSceneTagAttr
	private String sourceType = "date";	
	@BizSceneTagAttr
	private String sourceMask = "yyyy-MM-dd";	
	@BizSceneTagAttr
	private int maxLength = 0;
	
	@BizSceneTagAttr
	private String domID = null;
	/**
	 * Created fresh in each doStartTag and handed to the parent in doEndTag, so doEndTag assumes
	 * doStartTag has already run on this use.
	 */
	private TextInputTagImpl impl = null;
	
	@BizSceneTagAttr
	private String align = null;
	@BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private boolean bold = false;
	@BizSceneTagAttr
	private String backgroundColor = null;
	@BizSceneTagAttr
	private boolean underline = false;
	@BizSceneTagAttr
	private boolean oblique = false;
	@BizSceneTagAttr
	private boolean border = true;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private String onclick = null;
	@BizSceneTagAttr
	private String onkeydown = null;
	@BizSceneTagAttr
	private String onkeyup = null;
	@BizSceneTagAttr
	private String onchange = null;
	@BizSceneTagAttr
	private String onblur = null;
	@BizSceneTagAttr
	private String onfocus = null;
	@BizSceneTagAttr
	private String ondblclick = null;
	@BizSceneTagAttr
	private String onmouseover = null;
	@BizSceneTagAttr
	private String onmouseout = null;
	@BizSceneTagAttr
	private String labelValue = null;
	@BizSceneTagAttr
	private boolean hidden = false;
	@BizSceneTagAttr
	private boolean required = false;
	@BizSceneTagAttr
	private boolean readonly = false;
	@BizSceneTagAttr
	private int colspan = 0;
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;
	@BizSceneTagAttr
	private boolean widthFixed = false;
	@BizSceneTagAttr
	private int width = 0;
	@BizSceneTagAttr
	private String title = null;
	@BizSceneTagAttr
	private String name = null;
	@BizSceneTagAttr
	private String tabFn=null;
	@BizSceneTagAttr
	private boolean showDatePicBtn = STagNames.DEFAULT_SHOW_DATE_PICBTN;
	@BizSceneTagAttr
	private String invalideMessage;
	
	/**
	 * Normalizes the configured attributes before the body is evaluated, and throws for an invalid
	 * colspan or dataType so the page fails early.
	 */
	public int doStartTag() throws JspException {
		// Always replaced with a new UUID-based id, so any value given through setDomID is
		// overwritten here.
		this.domID = "__dw_sform_textInput_" + StringUtil.getUUID();
		impl = new TextInputTagImpl();

		//配置labelValue
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		}
		//配置colspan
		if(this.colspan <= 0){
			if(this.labelValue == null){
				this.colspan = 1;
			}else{
				this.colspan = 2;
			}
		}
		// Under the "ext" theme labelValue has already been resolved at this point, but under
		// "default" it is still the raw attribute. An explicit colspan of 1 with a label throws.
		if(this.labelValue != null && this.colspan <= 1){
			throw new JspException("标签【" + this.name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + this.colspan + "】,请检查!");
		}
		
		//配置dataType属性、mask属性、align属性
		if("date".equalsIgnoreCase(this.dataType)){
			this.dataType = "date";
			this.align = align == null ? "center" : align;
			if(this.mask == null || "".equals(this.mask)){
				this.mask = "yyyy-MM-dd";
			}
		}else if("number".equalsIgnoreCase(this.dataType)){
			this.dataType = "number";
			this.align = align == null ? "right" : align;
			if(this.mask == null || "".equals(this.mask)){
				this.mask = "###,###.00";
			}
		}else if("string".equalsIgnoreCase(this.dataType)){
			this.dataType = "string";
			this.align = align == null ? "left" : align;
		}else{
			throw new JspException("textInput标签【" + this.name + "】的dataType属性值【" + this.dataType +"】非法,可选值为【string、number、date】!");
		}
		
		//转换hidden的属性
		if(this.hidden){
			this.colspan = 0;
		}
		//默认主题时配置labelValue
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		}
		// The body is included directly without buffering, because this tag never collects
		// children of its own.
		return BodyTag.EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Copies the normalized state into impl, registers it with the parent, and then clears this
	 * tag so it can be reused.
	 */
	public int doEndTag() throws JspException {
		impl.setAlign(this.align);
		impl.setBackgroundColor(this.backgroundColor);
		impl.setBold(this.bold);
		impl.setBorder(this.border);
		impl.setColspan(this.colspan);
		impl.setDomID(this.domID);
		impl.setFontColor(this.fontColor);
		impl.setHidden(this.hidden);
		impl.setLabelValue(this.labelValue);
		impl.setName(this.name);
		impl.setNextTagFollowed(this.nextTagFollowed);
		impl.setOblique(this.oblique);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setOnkeyup(this.onkeyup);
		impl.setOnmouseover(this.onmouseover);
		impl.setOnmouseout(this.onmouseout);
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);		
		impl.setTitle(this.title);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);
		impl.setMaxLength(maxLength);
		impl.setDataType(dataType);
		impl.setMask(mask);
		impl.setZeroDisplayAs0(zeroDisplayAs0);
		impl.setSourceType(sourceType);
		impl.setMaxLength(maxLength);
		impl.setSourceMask(sourceMask);
		impl.setTabFn(this.tabFn);
		impl.setShowDatePicBtn(this.showDatePicBtn);
		impl.setInvalideMessage(invalideMessage);
		/*
		校验是否存在上级标签；若上级是Form标签且配置了labelValue，则按Form的widthScale计算宽度比例
		*/
		STagI parent = (STagI)getParent();				
		// The parent must exist and implement STagI; a null parent throws with the missing-body
		// message.
		if(parent!=null){
			// labelValue here is the value after theme resolution. Any other parent, or a missing
			// label, gets the fixed "1:2" scale.
			if(parent instanceof com.solvovex.framework.taglib.sform.FormTag && labelValue != null){
				if(!hidden){
					String parentWidthScale = ((FormTag)parent).getWidthScale();
					// The form scale must be "int:int". A missing ':' fails on index [1], and a
					// non-number fails in parseInt. Example with "1:2": colspan 2 gives
					// contentScale (1+2)*2/2.0-1 = 2, so the result is "2:4". Colspan 4 gives
					// 3*4/2.0-1 = 5, so the result is "2:10".
					int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
					int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
					double contentScale = ((parentLabelScale + parentContentScale) * colspan / 2.0) - parentLabelScale;
					// Both parts are doubled, and the content part is truncated to int after
					// doubling, so a half-unit contentScale survives as a whole number.
					impl.setWidthScale( parentLabelScale*2 + ":" + (int)(contentScale*2));
				} else{
					// Hidden fields have colspan 0, so they take the form's scale unchanged
					// instead of using the formula above.
					impl.setWidthScale(((FormTag)parent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag)parent).getWidthScale());
			} else {
				impl.setWidthScale("1:2");
			}
			//将实现对象加入上级标签
			parent.addChild(impl);		
			impl.attachBizSceneTagInfo(this);
		}else{			
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		// Must come after the impl is handed off, because it also sets impl to null.
		this.release();//清空实例变量	
		return super.doEndTag();
	}
	
	/**
	 * Every reset value matches the field's declared initializer, so a new attribute field needs a
	 * matching line here or its value would carry over to the next use.
	 */
	public void release(){
		super.release();
		
		dataType = null;
		mask = null;
		zeroDisplayAs0 = true;
		sourceType = "date";	
		sourceMask = "yyyy-MM-dd";	
		maxLength = 0;
		
		domID = null;
		impl = null;
		
		align = null;
		fontColor = null;
		bold = false;
		backgroundColor = null;
		underline = false;
		oblique = false;
		border = true;
		value = null;
		onclick = null;
		onkeydown = null;
		onkeyup = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		onmouseover = null;
		onmouseout = null;
		labelValue = null;
		hidden = false;
		required = false;
		readonly = false;
		colspan = 0;
		nextTagFollowed = false;
		widthFixed = false;
		width = 0;
		title = null;
		name = null;
		this.tabFn=null;
		this.showDatePicBtn= STagNames.DEFAULT_SHOW_DATE_PICBTN;
		this.invalideMessage = null;
	}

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

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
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
	 * @param domID the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getOnmouseover() {
		return onmouseover;
	}

	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public String getOnmouseout() {
		return onmouseout;
	}

	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public void setShowDatePicBtn(boolean showDatePicBtn) {
		this.showDatePicBtn = showDatePicBtn;
	}

	/**
	 * Ignores any child, because a text input holds no nested widgets.
	 */
	@Override
	public void addChild(SImpl child) throws JspException {
		
	}

	/**
	 * Returns null rather than an empty list, so callers that iterate must check for null.
	 */
	@Override
	public List<SImpl> getChildren() throws JspException {
		return null;
	}
	
    public void setTabFn(String tabFn) {
	 this.tabFn = tabFn;
	}
	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}

}
