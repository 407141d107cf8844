/*
 * Builds the shared outer markup of radio and dropdown widgets. It is a div with the widget's
 * class and id, a required marker that is hidden unless required, and a one-row table of an
 * optional label cell and the given content.
 */
package com.solvovex.muif.taglib.mform.widgets;

/**
 * MUI表单选择类控件（单选框组、下拉框）共用的“标签 + 控件”外框。
 */
final class MUIFormWidgetLayout
{
	private MUIFormWidgetLayout()
	{
	}

	/**
	 * 生成控件整体HTML：必填标记，有labelValue时标签列在左、控件列在右。
	 * @param cssName 控件样式名，如 dw-mui-mform-radio
	 * @param content 控件本身的HTML
	 */
	static String genHTML(String cssName, String domID, String labelValue, boolean required, String content)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"" + cssName + "\" id=\"" + domID + "\">");
		sb.append("<span class=\"dw-mui-mform-widget-required\" style=\"" + (required ? "" : "display:none;") + "\">*</span>");
		sb.append("<table class=\"" + cssName + "-table\">");
		// Only a null labelValue drops the header and the label cell; an empty string still gets
		// both.
		if (labelValue != null)
		{
			sb.append("<thead><tr><th class=\"dw-mui-mform-widgets-lable-th\"></th><th class=\"dw-mui-mform-widgets-value-th\"></th></tr></thead>");
		}
		sb.append("<tbody><tr>");
		if (labelValue != null)
		{
			sb.append("<td><div class=\"" + cssName + "-label\">" + labelValue + "</div></td>");
		}
		sb.append("<td>" + content + "</td>");
		sb.append("</tr></tbody></table>");
		sb.append("</div>");
		return sb.toString();
	}
}
