/*
 * Single checkbox with an optional label: the shared MFormWidgetLayout builds its HTML and height,
 * and the MFormElementImplI methods expose the inherited name and colspan fields to the form's row
 * layout.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

/**
 * 手机版复选框实现类
 */
public class MCheckboxTagImpl extends MTextElement implements MFormElementImplI
{

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		// A hidden element also hides its input inline; tabIndex -1 keeps the input out of the
		// keyboard tab order.
		sbWidget.append("<input name=\"" + name + "\" type=\"checkbox\" tabIndex=-1 class=\"dw-mform-mcheckbox-widget\" style=\"" + (isHidden() ? "display:none;" : "") + "\"/>");
		return MFormWidgetLayout.genHTML("dw-mform-mcheckbox", domID, labelValue, required, readonly, sbWidget.toString());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			return "new MCheckbox(" + toJSON() + ")";
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【Mcheckbox:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// Uses the height rule shared with the other widgets, with the fixed checkbox widget
		// height.
		return MFormWidgetLayout.calculateHeight(labelValue, width, isHidden(), MFormElement.MFORM_CHECKBOX_HEIGHT);
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	/**
	 * The form calls this to clamp a colspan that is wider than its column count.
	 */
	@Override
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	@Override
	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
