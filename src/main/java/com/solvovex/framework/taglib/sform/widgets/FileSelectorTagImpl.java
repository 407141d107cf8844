/*
 * A file input element: InputWidgetElement supplies the layout, JSON and client-side object, and
 * this class supplies the input markup and its fixed height.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 文件选择框实现类
 */
public class FileSelectorTagImpl extends InputWidgetElement
{
	private static final long serialVersionUID = 1L;

	public FileSelectorTagImpl()
	{
		super("SFileSelector", "dw-sform-fileselector");
	}

	@Override
	protected String genWidgetHTML()
	{
		// Carries the same bold, underline, oblique, background and colour styling as the other
		// text widgets.
		return "<input name=\"" + name + "\" type=\"file\" tabIndex=-1 class=\"dw-sform-fileselector-widget\" " + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>";
	}

	@Override
	protected int getWidgetHeight()
	{
		return FormElement.FORM_FILESELECTOR_HEIGHT;
	}
}
