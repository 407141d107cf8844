/*
 * Multi-select dropdown whose behaviour all comes from MDropdownTagImpl; it only supplies its
 * client class name, CSS prefix and fixed height.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

/**
 * 手机版多选下拉框实现类：可选项通过JSON的codeArray传给前台（同下拉选择框）
 */
public class MMultiSelectTagImpl extends MDropdownTagImpl
{
	public MMultiSelectTagImpl()
	{
		super("MMultiSelect", "dw-mform-mmultiselect", MFormElement.MFORM_MULTISELECT_HEIGHT);
	}
}
