/*
 * Renders a multi-line text input as a JSP body tag: setters collect the attributes, doStartTag
 * works out the column span and label, and doEndTag copies everything into a fresh
 * MultiLineTextTagImpl and registers it with the enclosing STagI container. The impl and the
 * generated DOM id are shared between the two phases through fields, so doStartTag must run before
 * doEndTag. The width ratio of label to input is derived from the parent FormTag's width scale
 * when a label is present. After registering, release() resets every field to its declared default
 * so the instance can serve the next use.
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

public class MultiLineTextTag extends BodyTagSupport implements STagI
{

	private static final long serialVersionUID = 1L;

	/*
	 * 配置相关属性
	 */
	@BizSceneTagAttr
	private String invalideMessage;

	@BizSceneTagAttr
	private int rowspan = 4;

	@BizSceneTagAttr
	private int maxLength = 0;

	private String  domID   = null;
	/**
	 * Created in doStartTag and filled in doEndTag; it is the object that is handed to the parent
	 * container.
	 */
	private MultiLineTextTagImpl  impl    = null;

	@BizSceneTagAttr
	private String  align           = null;

	@BizSceneTagAttr
	private String  fontColor       = null;

	@BizSceneTagAttr
	private String  fontSize        = null;

	@BizSceneTagAttr
	private boolean bold            = false;

	@BizSceneTagAttr
	private String  backgroundColor = null;

	@BizSceneTagAttr
	private boolean underline       = false;

	@BizSceneTagAttr
	private boolean oblique         = false;

	@BizSceneTagAttr
	private boolean border          = true;

	@BizSceneTagAttr
	private String  value           = null;

	@BizSceneTagAttr
	private String  onclick         = null;

	@BizSceneTagAttr
	private String  onkeydown       = null;

	@BizSceneTagAttr
	private String  onchange        = null;

	@BizSceneTagAttr
	private String  onblur          = null;

	@BizSceneTagAttr
	private String  onfocus         = null;

	@BizSceneTagAttr
	private String  ondblclick      = null;

	@BizSceneTagAttr
	private String  labelValue          = null;

	@BizSceneTagAttr
	private boolean hidden          = false;

	@BizSceneTagAttr
	private boolean required        = false;

	@BizSceneTagAttr
	private boolean readonly        = false;

	@BizSceneTagAttr
	private int  colspan           = 0;

	@BizSceneTagAttr
	private boolean nextTagFollowed = false;

	@BizSceneTagAttr
	private boolean widthFixed      = false;

	@BizSceneTagAttr
	private int width = 0;

	@BizSceneTagAttr
	private String  title           = null;

	@BizSceneTagAttr
	private String  name            = null;

	public int doStartTag() throws JspException
	{
		// A fresh id on every start, so repeated uses of the tag on one page get distinct DOM ids.
		domID = "__dw_sform_multiLineText_" + StringUtil.getUUID();
		impl = new MultiLineTextTagImpl();

		//如果MultiLineText所在的容器是表单或折叠面板，将容器的
		//列数拷贝到当前文本框中
		if (this.colspan <= 0)
		{
			if (getParent() instanceof FormTag)
			{
				FormTag parentTag = (FormTag) getParent();
				this.colspan = parentTag.getColCount();
			}

			if (getParent() instanceof CollapsibleBlockTag)
			{
				CollapsibleBlockTag parentTag = (CollapsibleBlockTag) getParent();

				this.colspan = parentTag.getColCount();
			}

		}

		// In the "ext" theme the label is resolved before the colspan check below, while in the
		// "default" theme it is resolved only after, so the check sees the raw attribute there.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}

		// A label cell and an input cell need at least two columns; for example, a labelled tag in
		// a one-column form fails here with the tag name and the current colspan.
		if (this.labelValue != null && this.colspan <= 1)
		{
			throw new JspException("标签【" + this.name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + this.colspan + "】,请检查!");
		}

		// A hidden field takes up no grid columns; this runs after the label check, so a hidden
		// labelled tag still needs a valid span.
		if (hidden)
		{
			this.colspan = 0;
		}


		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}



	/**
	 * Hands every attribute over to the impl, picks its label to input width ratio, and adds it to
	 * the parent.
	 */
	public int doEndTag() throws JspException
	{
		impl.setAlign(align);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setBorder(border);
		impl.setColspan(colspan);
		impl.setDomID(domID);
		impl.setFontColor(fontColor);
		impl.setFontSize(fontSize);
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
		impl.setRowspan(rowspan);
		impl.setMaxLength(maxLength);
		impl.setInvalideMessage(invalideMessage);

		// The enclosing tag must implement STagI; a missing parent means the page has no body tag
		// at the top.
		STagI parent = (STagI)getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}



		if (parent instanceof FormTag && this.labelValue != null)
		{
			if (hidden)
			{
				// A hidden field occupies no columns, so it simply takes over the form's ratio
				// unchanged.
				String parentWidthScale = ((FormTag)parent).getWidthScale();
				impl.setWidthScale(parentWidthScale);
			}
			else
			{
				String parentWidthScale = ((FormTag)parent).getWidthScale();
				// The parent scale has the form "label:content"; both parts are trimmed and parsed
				// as integers.
				int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));

				// 当前标签在Form中将占用宽度的倍数
				double colspanScale = (parentLabelScale + parentContentScale) * colspan / 2.0;

				// 再减去label的宽度，即是当前标签的输入框的宽度比例
				colspanScale = colspanScale - parentLabelScale;

				// 获取当前标签的标签比例和输入框比例
				int scaleLabel = parentLabelScale * 2;
				// Example with parent "1:2" and colspan 4: (1+2)*4/2 = 6.0, minus the label's 1
				// gives 5.0, so the label becomes 2 and the content 10, giving "2:10". Doubling
				// both parts turns half-unit results into whole numbers.
				int scaleContent = (int) (colspanScale * 2.0);


				// 设置当前标签的标签比例和输入框比例
				impl.setWidthScale(scaleLabel + ":" + scaleContent);
			}
			// The form's own ratio is kept alongside the derived one for the impl's use.
			impl.setFormWidthScale(((FormTag)parent).getWidthScale());
		}
		else
		{
			// 不在表单中或没有labelValue属性时，使用默认宽度比例
			impl.setWidthScale("1:2");
		}

		// The impl must be fully configured before this call, because the parent keeps it as its
		// child.
		parent.addChild(impl);

		impl.attachBizSceneTagInfo(this);
		// Must come after addChild and attachBizSceneTagInfo, because it clears impl and every
		// attribute that they read.
		release();

		return super.doEndTag();
	}

	/**
	 * Resets each attribute to the same default as its field declaration, so a reused tag instance
	 * does not carry over values from its previous use.
	 */
	public void release()
	{
		super.release();
		rowspan = 4;
		maxLength  = 0;
		domID   = null;
		impl    = null;
		align           = null;
		fontColor       = null;
		fontSize        = null;
		bold            = false;
		backgroundColor = null;
		underline       = false;
		oblique         = false;
		border          = true;
		value           = null;
		onclick         = null;
		onkeydown       = null;
		onchange        = null;
		onblur          = null;
		onfocus         = null;
		ondblclick      = null;
		labelValue          = null;
		hidden          = false;
		required        = false;
		readonly        = false;
		colspan           = 0;
		nextTagFollowed = false;
		widthFixed      = false;
		width = 0;
		title           = null;
		invalideMessage = null;

		name            = null;
	}

	/**
	 * This tag is a leaf: children are ignored, and getChildren returns null rather than an empty
	 * list.
	 */
	public void addChild(SImpl impl) throws JspException
	{

	}

	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}


	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}


	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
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

	public void setReadonly(boolean readonly) {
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

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * doStartTag always overwrites this with a generated id, so a value set here does not reach
	 * the impl.
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}
}
