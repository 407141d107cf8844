/*
 * A JSP body tag for a multi-line text field in a mobile form. The container calls the setters
 * with the tag's attributes, and doStartTag creates a fresh MMultiLineTextTagImpl and a unique DOM
 * id. doEndTag then copies every attribute onto that impl, hands it to the enclosing MTagI parent
 * with addChild, and resets all fields. Because the impl is created in doStartTag, doEndTag
 * depends on doStartTag having run first on the same instance. The reset lets a pooled handler
 * instance start the next use from the declared defaults.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class MMultiLineTextTag extends BodyTagSupport implements MTagI
{
	private static final long serialVersionUID = 1L;
	/**
	 * By default the field is four rows tall, and a maxLength of 0 is passed on unchanged to the
	 * impl.
	 */
	private int rowspan=4;
	private int maxLength=0;
	private String domID = null;
	private MMultiLineTextTagImpl impl = null;

	private String align = null;
	private String fontColor = null;
	private String fontSize = null;
	private boolean bold = false;
	private String backgroundColor = null;
	private boolean underline = false;
	private boolean oblique = false;
	private boolean border = true;

	private String value = null;

	private String onclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String ondblclick = null;
	private String labelValue = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private boolean widthFixed = false;
	private int width = 0;
	private String title = null;
	private String name=null;
	
	private String invalidMessage=null;

	public int doStartTag() throws JspException
	{
		// The id is the fixed prefix plus a UUID, so each rendering of the tag gets its own DOM
		// id, and any id set through setDomID is replaced.
		this.domID = "__dw_mform_mmultiLineText_" + StringUtil.getUUID();
		this.impl = new MMultiLineTextTagImpl();
		// Colspan is fixed here at 2, or 0 when hidden, which replaces any value given through
		// setColspan before the tag started.
		this.colspan = 2;

		if (this.hidden)
		{
			this.colspan = 0;
		}
		// The label attribute is replaced by what LabelValueUtil returns for it before it reaches
		// the impl.
		this.labelValue = LabelValueUtil.getLabelValue(this.labelValue);
		// The tag body is evaluated and written straight to the page output with no buffering.
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		this.impl.setAlign(this.align);
		this.impl.setBackgroundColor(this.backgroundColor);
		this.impl.setBold(this.bold);
		this.impl.setBorder(this.border);
		this.impl.setColspan(this.colspan);
		this.impl.setDomID(this.domID);
		this.impl.setFontColor(this.fontColor);
		this.impl.setFontSize(this.fontSize);
		this.impl.setHidden(this.hidden);
		this.impl.setLabelValue(this.labelValue);
		this.impl.setName(this.name);
		this.impl.setNextTagFollowed(this.nextTagFollowed);
		this.impl.setOblique(this.oblique);
		this.impl.setOnblur(this.onblur);
		this.impl.setOnchange(this.onchange);
		this.impl.setOnclick(this.onclick);
		this.impl.setOndblclick(this.ondblclick);
		this.impl.setOnfocus(this.onfocus);
		this.impl.setOnkeydown(this.onkeydown);
		this.impl.setReadonly(this.readonly);
		this.impl.setRequired(this.required);
		this.impl.setTitle(this.title);
		this.impl.setUnderline(this.underline);
		this.impl.setValue(this.value);
		this.impl.setWidth(this.width);
		this.impl.setWidthFixed(this.widthFixed);
		this.impl.setRowspan(this.rowspan);
		this.impl.setMaxLength(this.maxLength);
		this.impl.setInvalidMessage(this.invalidMessage);

		// The parent must implement MTagI, otherwise the cast throws ClassCastException. A missing
		// parent is reported as a JspException saying the page lacks the top-level body tag.
		MTagI parent = (MTagI) this.getParent();

		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}

		parent.addChild(this.impl);

		// Fields are reset before delegating, so this instance holds no attributes from this use.
		// The impl already given to the parent keeps its copied values.
		this.release();

		return super.doEndTag();

	}
	/**
	 * Restores each field to the same initial value as its declaration. A new field must be reset
	 * here too, or its value would carry over into the next use of a pooled instance.
	 */
	public void release()
	{
		super.release();
		this.rowspan=4;
    	this.maxLength=0;
		this.domID = null;
		this.impl = null;

		this.align = null;
		this.fontColor = null;
		this.fontSize = null;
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
		this.name=null;
		this.invalidMessage=null;
	}
	/**
	 * The tag is a leaf: it ignores children passed in and reports none, returning null rather
	 * than an empty list.
	 */
	public void addChild(MImpl impl) throws JspException
	{
	}

	public List<MImpl> getChildren() throws JspException
	{
		return null;
	}
	
	/**
	 * Attribute setters only store the value; it takes effect when doEndTag copies it onto the
	 * impl.
	 */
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
	/**
	 * Any id set here is replaced by the one generated in doStartTag.
	 */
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
