/*
 * A JSP body tag for a multi-line text box. doStartTag gives the box a fresh UUID-based DOM id,
 * creates a new impl and resolves the label text, then lets the body run so that nested tags can
 * add themselves to impl. doEndTag copies every attribute into impl, attaches impl to the
 * enclosing MUISTagI parent and then resets the tag to its defaults. No option data is loaded.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIMultiLineBoxTag extends BodyTagSupport implements MUISTagI
{
	private static final long serialVersionUID = 1L;

	private String name = null;

	private String domID = null;

	private String labelValue = null;

	private String value = null;

	private boolean hidden = false;

	private boolean required = false;

	private boolean readonly = false;

	private String invalidMessage = null;

	private String backgroundColor = null;
	private String placeholder = null;
	/**
	 * Zero is the default and is passed to impl unchanged.
	 */
	private int maxLength = 0;

	/**
	 * The number of text rows; impl multiplies it by a per-row height to get the box height, and
	 * release restores the default of 3.
	 */
	private int rowspan = 3;
	
	private String onclick = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
 

	private MUIMultiLineBoxTagImpl impl = null;

	@Override
	public int doStartTag() throws JspException
	{
		// Overwrites any domID given through the setter, so each box on a page gets its own id.
		domID = "__dw_mui_mform_mmultiLinebox_" + StringUtil.getUUID();
		impl = new MUIMultiLineBoxTagImpl();

		labelValue = LabelValueUtil.getLabelValue(labelValue);

		// Including the body lets nested tags call addChild, which goes into the impl created
		// above.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setValue(value);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOnfocus(onfocus);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setRowspan(rowspan);
		impl.setMaxLength(maxLength);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);

		// A null parent means the tag sits outside any enclosing tag, which is reported as a
		// missing body tag.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Resetting after addChild leaves the parent holding impl while a reused tag starts clean.
		this.release();
		return super.doEndTag();
	}

	@Override
	public void release()
	{
		super.release();

		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.value = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.placeholder = null;
		this.maxLength = 0;
		this.rowspan = 3;
		
		this.onclick = null;
		this.onchange = null;
		this.onblur = null;
		this.onfocus = null;
		
		this.impl = null;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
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

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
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

	/**
	 * Works only while impl exists, that is, between doStartTag and release.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

}
