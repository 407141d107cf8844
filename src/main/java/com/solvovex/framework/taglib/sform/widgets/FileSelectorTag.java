/*
 * JSP tag handler for a file selector form field: it collects attributes through its setters and
 * hands them to a FileSelectorTagImpl that it registers with the enclosing tag. doStartTag must
 * run first, because it creates the impl, assigns a fresh DOM id, resolves the label and settles
 * colspan. doEndTag then copies every field onto the impl and derives its width scale from a
 * parent FormTag. Finally it adds the impl to the parent, attaches the biz-scene info and calls
 * release so a reused handler starts from the declared defaults.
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

public class FileSelectorTag extends BodyTagSupport implements STagI
{
	private static final long serialVersionUID = 1L;
	private String domID = null;
	/**
	 * Created in doStartTag, filled and handed to the parent in doEndTag, and nulled in release,
	 * so doEndTag relies on doStartTag having run on the same instance.
	 */
	private FileSelectorTagImpl impl = null;
	//属性集合----------------------------------------
	@BizSceneTagAttr
	private String align = null;// 对齐类型
    @BizSceneTagAttr
	private String fontColor = null;// 字体颜色(值类似于#000000)
    @BizSceneTagAttr
	private boolean bold = false;// 字体是否加粗
    @BizSceneTagAttr
    private String backgroundColor= null;// 背景色(值类似于#000000)
    @BizSceneTagAttr
    private boolean underline = false;// 字体是否有下划线
    @BizSceneTagAttr
    private boolean oblique = false;// 字体是否倾斜
    @BizSceneTagAttr    
    private boolean border = true;// 是否显示单元格边框
    @BizSceneTagAttr    
    private String value = null;// 文件控件显示的路径或文件名
    @BizSceneTagAttr    
    private String onclick = null;//当鼠标点击时，将调用此脚本
    @BizSceneTagAttr    
    private String onkeydown = null;//当某个键被按下时，将调用此脚本
    @BizSceneTagAttr    
    private String onchange = null;//当内容改变时，将调用此脚本
    @BizSceneTagAttr    
    private String onblur = null;//当文件控件失去焦点时，将调用此脚本
    @BizSceneTagAttr    
    private String onfocus = null;//当文件控件获得焦点时，将调用此脚本
    @BizSceneTagAttr    
    private String ondblclick = null;//当鼠标双击时，将调用此脚本
    @BizSceneTagAttr    
    private String labelValue = null;// 左侧标签的显示内容
    @BizSceneTagAttr    
    private boolean hidden = false;// 是否隐藏
    @BizSceneTagAttr    
    private boolean required = false;// 是否必填
    @BizSceneTagAttr    
    private boolean readonly = false;// 是否只读
    @BizSceneTagAttr    
    private int colspan = 0;// 占整行宽度的列数，0时为自动计算
    @BizSceneTagAttr
    private boolean nextTagFollowed = false;// 下一个标签是否必须和当前标签同行显示
    @BizSceneTagAttr    
    private boolean widthFixed = false;// 当前标签是否显示为组件预设长度
    @BizSceneTagAttr    
    private int width = 0;// 当前标签显示的宽度
    @BizSceneTagAttr    
    private String title = null;// 当鼠标移动到当前标签时，显示此内容
    @BizSceneTagAttr    
    private String name = null;// 标签标识符
    
    /**
     * 标签校验不通过时的提示内容
     */
    @BizSceneTagAttr
    private String invalideMessage;
    
    @Override
    public int doStartTag() throws JspException
    {
    	// A new UUID on every start makes each rendered selector's id unique, and it overrides any
    	// value passed through setDomID.
    	domID = "__dw_sform_fileselector_"+ StringUtil.getUUID();
    	impl = new FileSelectorTagImpl();
    	
    	// The ext theme resolves the label before colspan is computed, so the resolved value
    	// decides the null check below; the default theme resolves it afterwards, so the raw
    	// attribute decides instead.
    	if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))labelValue = LabelValueUtil.getLabelValue(labelValue);
    	
    	//根据labelValue和colspan计算实际colspan
    	if(colspan<=0){
    		// With no explicit colspan the field takes one column, or two when a label needs its
    		// own column: labelValue null gives 1, non-null gives 2.
    		if(labelValue == null)colspan = 1;
    		else colspan = 2;
    	}else if(labelValue != null && colspan<=1){
    		// An explicit colspan of 1 (or less) leaves no room for a label beside the input, so a
    		// labelled field with colspan 1 is rejected rather than laid out.
    		throw new JspException("标签【"+name+"】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"+colspan+"】,请检查!");
    	}
    	
    	// Applied after validation, so a hidden field still passes the label check but occupies no
    	// columns in the row layout.
    	if(hidden)colspan = 0;//如果被隐藏，占有的宽度不被计算
    	if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))labelValue = LabelValueUtil.getLabelValue(labelValue);
        return EVAL_BODY_INCLUDE;
    } 
    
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
    	impl.setInvalideMessage(invalideMessage);
    	
    	// The parent must implement STagI; a parent of another type fails this cast before the
    	// null check is reached.
    	STagI parent = (STagI)getParent();
    	if(parent == null)throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
    		
    	// Only labelled fields inside a FormTag get a scale derived from the form, and everything
    	// else falls back to a fixed 1:2. Parent widthScale must be "a:b" with integer parts, or
    	// the split index or parseInt throws.
    	if(parent instanceof FormTag && labelValue!=null){//更新formWidthScale
    		if(!hidden) {
    			String parentWidthScale = ((FormTag)parent).getWidthScale();
    			int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
    			int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
    			// Stretches the content part so label plus content spans colspan half-rows of the
    			// form ratio. For example, parent "1:2" with colspan 2 gives (1+2)*2/2-1 = 2, so
    			// the scale is "2:4". With colspan 4 it gives 3*4/2-1 = 5, so the scale is "2:10".
    			double contentScale = (parentLabelScale + parentContentScale)*colspan/2d - parentLabelScale;
    			impl.setWidthScale((parentLabelScale*2)+":"+((int)(contentScale*2d)));
        	}else {
        		// A hidden field contributes no width, so it simply reuses the form's ratio
        		// unchanged.
        		impl.setWidthScale(((FormTag)parent).getWidthScale());
        	}
    		
    		impl.setFormWidthScale(((FormTag)parent).getWidthScale());
    		
    	}else {
    		impl.setWidthScale("1:2");
    	}
    	
    	parent.addChild(impl);
    	
        // Must run before release, while this handler's attribute fields still hold the values of
        // the current use.
        impl.attachBizSceneTagInfo(this);
    	release();
        return super.doEndTag();
    }
    
    @Override
    public void release()
    {
    	// Resets every attribute to its declared default, not blindly to null; border, for
    	// instance, goes back to true, so a pooled handler renders the same as a fresh one.
    	super.release();
    	domID = null;
    	impl = null;
    	
    	//属性置空
    	align = null;
    	fontColor = null;
    	bold = false;
    	backgroundColor= null;
    	underline = false;
    	oblique = false;
    	border = true;
    	value = null;
    	onclick = null;
    	onkeydown = null;
    	onchange = null;
    	onblur = null;
    	onfocus = null;
    	ondblclick = null;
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
    	invalideMessage = null;
    }

	/**
	 * Any nested tag added here is discarded, because the file selector keeps no children.
	 */
	@Override
	public void addChild(SImpl impl) throws JspException {
		
	}

	@Override
	public List<SImpl> getChildren() throws JspException {
		// Returns null rather than an empty list, so callers walking children must check for null.
		return null;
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
    
    public void setOblique(boolean oblique)
    {
    	this.oblique = oblique;
    }
    
    public void setBorder(boolean border)
    {
    	this.border = border;
    }
    
    public void setValue(String value)
    {
    	this.value = value;
    }
    
    public void setOnclick(String onclick)
    {
    	this.onclick = onclick;
    }
    
    public void setOnkeydown(String onkeydown)
    {
    	this.onkeydown = onkeydown;
    }
    
    public void setOnchange(String onchange)
    {
    	this.onchange = onchange;
    }
    
    public void setOnblur(String onblur)
    {
    	this.onblur = onblur;
    }
    
    public void setOnfocus(String onfocus)
    {
    	this.onfocus = onfocus;
    }
    
    public void setOndblclick(String ondblclick)
    {
    	this.ondblclick = ondblclick;
    }
    
    public void setLabelValue(String labelValue)
    {
    	this.labelValue = labelValue;
    }
    
    public void setHidden(boolean hidden)
    {
    	this.hidden = hidden;
    }
    
    public void setRequired(boolean required)
    {
    	this.required = required;
    }
    
    public void setReadonly(boolean readonly)
    {
    	this.readonly = readonly;
    }
    
    public void setColspan(int colspan)
    {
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
    
    public void setTitle(String title)
    {
    	this.title = title;
    }
    
    public void setDomID(String domID)
    {
    	this.domID = domID;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }
    
    public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}

}
