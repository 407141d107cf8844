/*
 * Reuses the radio-group implementation unchanged, passing only the script class, CSS class, input
 * type checkbox and the per-row height.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

/**
 * 手机版复选框组实现类：选项按每行countPerRow个排列（同单选框组，选项为复选框）
 */
public class MCheckboxListTagImpl extends MRadioTagImpl
{
	public MCheckboxListTagImpl()
	{
		super("MCheckboxList", "dw-mform-mcheckboxlist", "checkbox", MFormElement.MFORM_CHECKBOXLIST_HEIGHT_PERROW);
	}
}
