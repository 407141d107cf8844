/*
 * Static helpers that wrap a widget's HTML in a label-plus-control table and compute the matching
 * height, so widgets that use both stay consistent.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

/**
 * 手机版表单输入类控件共用的“标签 + 控件”布局（与MTextInputTagImpl相同的表格结构和高度算法）。
 */
final class MFormWidgetLayout
{
	private MFormWidgetLayout()
	{
	}

	/**
	 * 生成控件整体HTML。
	 * @param cssName 控件样式名，如 dw-mform-mradio
	 * @param widget 控件本身的HTML
	 */
	static String genHTML(String cssName, String domID, String labelValue, boolean required, boolean readonly, String widget)
	{
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div style=\"position:relative; width:100%;\">");
		// This star shows only when there is no label to carry it.
		sbContent.append("<span class=\"dw-mform-widget-required-withoutLabelValue\" style=\"" + (required && labelValue == null ? "" : "display:none;")
				+ "\">*</span>");
		sbContent.append(widget);
		// Shown over the widget only when it is readonly.
		sbContent.append("<label class=\"dw-mform-widget-readonlyMask\" style=\"" + (readonly ? "" : "display:none;") + "\"></label>");
		sbContent.append("</div>");

		StringBuffer sb = new StringBuffer();
		// With no label, a single cell spanning both columns holds the content.
		if (labelValue == null)
		{
			sb.append("<table class=\"" + cssName + "\" id=\"" + domID + "\"><tbody><tr><td colspan=\"2\">");
			sb.append(sbContent.toString());
			sb.append("</td></tr></tbody></table>");
		}
		else
		{
			sb.append("<table class=\"" + cssName + "\" id=\"" + domID + "\"><thead><tr>");
			sb.append("<th class=\"dw-mform-widgets-lable-th\"></th><th class=\"dw-mform-widgets-value-th\"></th>");
			sb.append("</tr></thead><tbody><tr><td>");
			sb.append("<div class=\"" + cssName + "-label\">");
			// With a label, the required star sits inside the label cell instead.
			sb.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none") + "\">*</span>");
			sb.append("<span class=\"" + cssName + "-label-value\">" + labelValue + "</span>");
			sb.append("</div></td><td>");
			sb.append(sbContent.toString());
			sb.append("</td></tr></tbody></table>");
		}
		return sb.toString();
	}

	/**
	 * 控件在给定宽度下需要的高度（算法同MTextInputTagImpl）：标签占宽度的30%，
	 * 高度为边框、边距加上控件与标签文本中较高者。
	 */
	static int calculateHeight(String labelValue, int width, boolean hidden, int widgetHeight)
	{
		// A width of zero or less, or a hidden element, takes no height.
		if (width <= 0 || hidden)
		{
			return 0;
		}
		// Example: width 300 gives a 90 px label with 77 px for its text; if that text measures 20
		// px and the widget is 30 px high, the result is 30 + 8 = 38.
		int labelWidth = (int) Math.floor(width * 0.3);
		int labelContentWidth = labelWidth - 6 - 6 - 1;
		int labelHeight = MFormUtil.calcTextContentHeight(labelValue, labelContentWidth);
		int contentHeight = widgetHeight > labelHeight ? widgetHeight : labelHeight;
		return 3 + 3 + contentHeight + 1 + 1;
	}
}
