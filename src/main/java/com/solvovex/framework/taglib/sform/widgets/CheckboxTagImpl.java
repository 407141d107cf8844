/*
 * A single checkbox element: InputWidgetElement supplies the label-and-widget layout, the JSON and
 * the client-side object.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 复选框实现类
 */
public class CheckboxTagImpl extends InputWidgetElement
{
	private static final long serialVersionUID = 1L;

	public CheckboxTagImpl()
	{
		super("SCheckbox", "dw-sform-checkbox");
	}

	@Override
	protected String genWidgetHTML()
	{
		// Unlike the other widgets, the checkbox gets no font or colour styling; only hiding is
		// applied.
		return "<input name=\"" + name + "\" type=\"checkbox\" tabIndex=-1 class=\"dw-sform-checkbox-widget\" style=\"" + (isHidden() ? "display:none;" : "") + "\"/>";
	}

	@Override
	protected int getWidgetHeight()
	{
		return FormElement.FORM_CHECKBOX_HEIGHT;
	}
}
