/*
 * Turns a grid text-input column tag into a column object for its enclosing grid. doStartTag
 * checks dataType, name and actionAfterBatchSet, and fills in alignment and mask defaults that
 * depend on the data type. doEndTag copies every attribute into the MGridTextInputTagImpl created
 * in doStartTag and passes it to the parent MGridColumnsTag through addColumn. doEndTag therefore
 * depends on doStartTag having run first. Afterwards release puts the fields back to their
 * declared defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

public class MGridTextInputTag extends MGridTextElement
{

	private static final long serialVersionUID = 1L;

	/**
	 * Matched case-insensitively in doStartTag and rewritten to lowercase, so "Number" is stored
	 * as "number".
	 */
	private String dataType = "string";

	private boolean zeroDisplayAs0 = true;

	private String sourceMask = null;

	private String sourceType = null;

	private String mask = null;

	private MGridTextInputTagImpl impl = null;

	private String tabFn = null;

	public int doStartTag() throws JspException
	{
		impl = new MGridTextInputTagImpl();
		// Alignment defaults replace only null, so an explicit empty alignment is kept, while a
		// mask is replaced when it is null or empty; for example dataType "DATE" with no mask
		// becomes "date", centred, with mask "yyyy-MM-dd".
		if ("date".equalsIgnoreCase(dataType))
		{
			this.dataType = "date";
			this.bodyAlign = (this.bodyAlign == null) ? "center" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "center" : this.tailAlign;
			if (this.mask == null || "".equals(this.mask))
				this.mask = "yyyy-MM-dd";
		}
		else if ("number".equalsIgnoreCase(dataType))
		{
			this.dataType = "number";
			this.bodyAlign = (this.bodyAlign == null) ? "right" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "right" : this.tailAlign;
			if (this.mask == null || "".equals(this.mask))
				this.mask = "###,###.00";
		}
		else if ("string".equalsIgnoreCase(dataType))
		{
			this.dataType = "string";
			this.bodyAlign = (this.bodyAlign == null) ? "left" : this.bodyAlign;
			this.tailAlign = (this.tailAlign == null) ? "left" : this.tailAlign;
		}
		else
		{
			// Any other value ends the tag here, including null, because equalsIgnoreCase(null)
			// returns false.
			throw new JspException("textInput标签【" + this.name + "】的dataType属性值【" + this.dataType + "】非法,可选值为【string、number、date】!");
		}
		// Replacing a null head with "" means the impl never receives a null head.
		if (this.head == null)
			this.head = "";
		if (this.name == null || "".equals(this.name))
			throw new JspException("GridTextInput标签的name属性不能为空，请检查!");
		// The value must be a bare function name: "refresh" passes and "refresh()" is rejected.
		if(this.actionAfterBatchSet != null
				&& this.actionAfterBatchSet.indexOf("(") != -1)
		{
			throw new JspException("GridTextInput标签actionAfterBatchSet配置的事件应该是函数名,不应该带括号,请改正！");
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		impl.setBodyAlign(bodyAlign);
		impl.setDataType(dataType);
		impl.setZeroDisplayAs0(zeroDisplayAs0);
		impl.setHead(head);
		impl.setHidden(hidden);
		impl.setMask(mask);
		impl.setName(name);
		impl.setOnblur(this.onblur);
		impl.setOnchange(this.onchange);
		impl.setOnclick(this.onclick);
		impl.setOndblclick(this.ondblclick);
		impl.setOnfocus(this.onfocus);
		impl.setOnkeydown(this.onkeydown);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setSourceMask(this.sourceMask);
		impl.setSourceType(this.sourceType);
		impl.setTail(tail);
		impl.setTailAlign(tailAlign);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setBodyBold(this.bodyBold);
		impl.setBodyFontColor(this.bodyFontColor);
		impl.setBodyOblique(this.bodyOblique);
		impl.setHeadBold(this.headBold);
		impl.setHeadFontColor(this.headFontColor);
		impl.setHeadOblique(this.headOblique);
		impl.setTailBold(this.tailBold);
		impl.setTailFontColor(this.tailFontColor);
		impl.setTailOblique(this.tailOblique);
		impl.setBatchSet(this.batchSet);
		impl.setActionAfterBatchSet(this.actionAfterBatchSet);
		impl.setMaxLength(this.maxLength);
		impl.setTabFn(this.tabFn);
		// The parent check comes after all the setters, so a misplaced tag fails here and
		// addColumn is never called.
		if (!(getParent() instanceof MGridColumnsTag))
			throw new JspException("名称为【" + name + "】的【gridTextInput】标签 没有嵌套在【gridColumns】标签下，请检查JSP代码!");
		MGridColumnsTag gt = (MGridColumnsTag) getParent();
		gt.addColumn(impl);
		// The grid keeps its own reference to impl, so nulling the field in release does not
		// affect the column that was just added; resetting before super.doEndTag means a reused
		// handler starts from defaults.
		release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();
		dataType = "string";
		zeroDisplayAs0 = true;
		sourceMask = null;
		sourceType = null;
		mask = null;
		impl = null;
		tabFn = null;
	}
	
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}


	public void setMask(String mask)
	{
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0)
	{
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
	}


	public void setSourceMask(String sourceMask)
	{
		this.sourceMask = sourceMask;
	}

	/**
	 * Whatever is set here before doStartTag is replaced there by a new instance.
	 */
	public void setImpl(MGridTextInputTagImpl impl)
	{
		this.impl = impl;
	}

	public void setTabFn(String tabFn)
	{
		this.tabFn = tabFn;
	}
}
