/*
 * Tag handler for an input field with an LOV lookup. The container calls the setters with the
 * page's attributes. doStartTag then creates a DOM id and a new MLovInputTagImpl, fixes the column
 * span from the hidden flag and normalises the label text. doEndTag copies every collected
 * attribute into the impl, adds the impl to the enclosing MTagI tag and calls release, which puts
 * each field back to its declared default so a reused handler starts clean.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MLovInputTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;

	/** LOV框对应输入字段的映射关系 */
	private String fillMapping = null;

	/** 输入框的最大输入长度 */
	private int maxLength = 0;

	/** LOV查询的URL */
	private String lovUrl = null;

	/** 调用LOV框之前需要调用的js方法 */
	private String lovJS = null;

	/** 填充输入字段后需要调用的js方法 */
	private String jsAfterFill = null;

	/**
	 * Handed unchanged to the impl in doEndTag; this class never reads it.
	 */
	private String fieldsClearOnChange = null;

	private String domID = null;
	private MLovInputTagImpl impl = null;

	private String align = null;
	private String fontColor = null;
	private boolean bold = false;
	private String backgroundColor = null;
	private boolean underline = false;
	private boolean oblique = false;
	/**
	 * Border is the only flag that defaults to true, and release restores it to true rather than
	 * false.
	 */
	private boolean border = true;
	private String value = null;
	private String onclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String ondblclick = null;
	/**
	 * Rewritten through LabelValueUtil in doStartTag before it is copied to the impl.
	 */
	private String labelValue = null;
	private String invalidMessage = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;

	/**
	 * Any colspan attribute is lost, because attribute setters run before doStartTag, which always
	 * overwrites this field.
	 */
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private boolean widthFixed = false;
	private int width = 0;

	private String title = null;
	private String name = null;

	public int doStartTag() throws JspException
	{

		// A new prefixed UUID for each use, so every input on the page gets its own DOM id.
		domID = "__dw_mform_mlovInput_" + StringUtil.getUUID();
		impl = new MLovInputTagImpl();

		// Visible inputs span two columns and hidden ones none; for example, hidden true gives
		// colspan 0.
		colspan = 2;
		if (hidden)
		{
			colspan = 0;
		}
		labelValue = LabelValueUtil.getLabelValue(labelValue);

		// The body is evaluated and written straight to the page output.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{

		// Relies on doStartTag having created impl; the JSP lifecycle calls doStartTag first for
		// each use.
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
		impl.setReadonly(this.readonly);
		impl.setRequired(this.required);
		impl.setTitle(this.title);
		impl.setUnderline(this.underline);
		impl.setValue(this.value);
		impl.setWidth(this.width);
		impl.setWidthFixed(this.widthFixed);

		// The LOV settings are passed through unchanged, with maxLength 0 when the page gives
		// none.
		impl.setFillMapping(this.fillMapping);
		impl.setMaxLength(this.maxLength);
		impl.setLovUrl(this.lovUrl);
		impl.setLovJS(this.lovJS);
		impl.setJsAfterFill(this.jsAfterFill);
		impl.setFieldsClearOnChange(this.fieldsClearOnChange);
		impl.setInvalidMessage(this.invalidMessage);

		// The enclosing tag must implement MTagI; null means there is no enclosing tag, and the
		// page is rejected.
		MTagI parent = (MTagI) this.getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// impl is cleared only after the parent has taken it, so the parent keeps the configured
		// object.
		MLovInputTag.this.release();
		return super.doEndTag();
	}
	
	/**
	 * Every field is reset, down to invalidMessage at the end, so attributes from one use do not
	 * carry into the next use of a pooled handler.
	 */
	public void release()
	{
		super.release();
		this.fillMapping = null;
		this.maxLength = 0;
		this.lovUrl = null;
		this.lovJS = null;
		this.jsAfterFill = null;
		this.fieldsClearOnChange = null;
		this.domID = null;
		this.impl = null;
		this.align = null;
		this.fontColor = null;
		this.bold = false;
		this.backgroundColor = null;
		this.underline = false;
		this.oblique = false;
		this.border = true;
		this.value = null;
		this.onclick = null;
		this.onkeydown = null;
		this.onchange = null;
		this.onblur = null;
		this.onfocus = null;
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
		this.invalidMessage = null;

	}

	/**
	 * Children are ignored, because the input keeps no child list.
	 */
	public void addChild(MImpl impl) throws JspException
	{
	}

	/**
	 * Returns null rather than an empty list.
	 */
	public List<MImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setLovUrl(String lovUrl)
	{
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJs)
	{
		this.lovJS = lovJs;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnChange(String fieldsClearOnChange)
	{
		this.fieldsClearOnChange = fieldsClearOnChange;
	}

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

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

}
