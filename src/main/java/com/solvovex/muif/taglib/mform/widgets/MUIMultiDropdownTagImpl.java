/*
 * Reuses all of the single dropdown's rendering, script and sizing, changing only the script
 * class, CSS prefix and fixed height.
 */
package com.solvovex.muif.taglib.mform.widgets;

/**
 * 多选下拉框实现类：可选项通过JSON的codeArray传给前台，后缀子元素排在控件右侧（同单选下拉框）
 */
public class MUIMultiDropdownTagImpl extends MUISingleDropdownTagImpl
{
	public MUIMultiDropdownTagImpl()
	{
		super("MUIMultiDropdown", "dw-mui-mform-multidropdown", MUIFormElement.MUIFORM_MULTISELECT_HEIGHT);
	}
}
