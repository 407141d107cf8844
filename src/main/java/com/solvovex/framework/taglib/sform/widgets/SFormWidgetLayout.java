/*
 * Static helpers shared by the form widgets. genHTML wraps a control's HTML in a label-and-control
 * table. calculateHeight gives the height that control needs at a given width. Both follow the
 * theme: only the default and ext themes produce output, and any other theme gets empty HTML and a
 * height of 0.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

/**
 * 表单输入类控件共用的“标签 + 控件”布局（与TextInputTagImpl相同的表格结构和高度算法）。
 */
final class SFormWidgetLayout
{
	private SFormWidgetLayout()
	{
	}

	/**
	 * 生成控件整体HTML。
	 * @param cssName 控件样式名，如 dw-sform-password
	 * @param widget 控件本身的HTML
	 */
	static String genHTML(String cssName, String domID, String labelValue, int colspan, String widthScale, boolean required,
			boolean readonly, String widget)
	{
		StringBuffer sb = new StringBuffer();
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("<div style=\"position:relative; width:100%;\">");
			sbContent.append(widget);
			// The readonly mask and the required asterisk are always written and only hidden when
			// not needed, so the client can toggle them.
			sbContent.append("<label class=\"dw-sform-widget-readonlyMask\" style=\"" + (readonly ? "" : "display:none;") + "\"></label>");
			sbContent.append("<span class=\"dw-sform-widget-required\" style=\"" + (required ? "" : "display:none;") + "\">*</span>");
			sbContent.append("</div>");

			// With no label, the control fills a single cell.
			if (labelValue == null)
			{
				sb.append("<table class=\"" + cssName + "\" id=\"" + domID + "\"><tbody><tr><td>");
				sb.append(sbContent.toString());
				sb.append("</td></tr></tbody></table>");
			}
			else
			{
				sb.append("<table class=\"" + cssName + "\" id=\"" + domID + "\"><thead><tr>");
				for (int i = 1; i <= colspan; i++)
				{
					sb.append("<th></th>");
				}
				sb.append("</tr></thead><tbody><tr>");
				sb.append("<td colspan=\"1\"><div class=\"" + cssName + "-label\">" + labelValue + "</div></td>");
				// The label takes one column and the control the rest. For example, colspan 3
				// gives the control colspan 2.
				sb.append("<td colspan=\"" + (colspan - 1) + "\">" + sbContent.toString() + "</td>");
				sb.append("</tr></tbody></table>");
			}
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("<div style=\"position:relative; width:100%;\">");
			// In the ext theme, this asterisk shows only for a required field without a label.
			// With a label, the asterisk sits in the label cell instead.
			sbContent.append("<span class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\""
					+ ((required && labelValue == null) ? "" : "display:none;") + " left:-6px;top:-2px; \">*</span>");
			sbContent.append(widget);
			sbContent.append("<label class=\"dw-sform-widget-readonlyMask-ext\" style=\"" + (readonly ? "" : "display:none;") + "\"></label>");
			sbContent.append("</div>");

			if (labelValue == null)
			{
				sb.append("<table class=\"" + cssName + "-ext\" id=\"" + domID + "\"><tbody><tr><td>");
				sb.append(sbContent.toString());
				sb.append("</td></tr></tbody></table>");
			}
			else
			{
				// widthScale为“标签:内容”，如“2:4”
				int labelColspan = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				// widthScale must be non-null and contain a colon with integers on both sides, or
				// parsing throws. For example, 1:3 gives four header columns: one for the label
				// and three for the control.
				int valueColspan = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
				sb.append("<table class=\"" + cssName + "-ext\" id=\"" + domID + "\"><thead><tr>");
				for (int i = 1; i <= labelColspan + valueColspan; i++)
				{
					sb.append("<th></th>");
				}
				sb.append("</tr></thead><tbody><tr>");
				sb.append("<td colspan=\"" + labelColspan + "\"><div class=\"" + cssName + "-label-ext\">");
				// The label text span is written empty; labelValue is not put into the HTML in
				// this theme.
				sb.append("<span class=\"" + cssName + "-label-text-ext\"></span>");
				sb.append("<span class=\"dw-sform-widget-required-ext\" style=\"" + (required ? "" : "display:none;") + "\">*</span>");
				sb.append("</div></td>");
				sb.append("<td colspan=\"" + valueColspan + "\">" + sbContent.toString() + "</td>");
				sb.append("</tr></tbody></table>");
			}
		}
		return sb.toString();
	}

	/**
	 * 控件在给定宽度下需要的高度：控件高度与标签文本高度的较大者（算法同TextInputTagImpl）。
	 */
	static int calculateHeight(String labelValue, boolean required, String widthScale, int colspan, int width, int widgetHeight)
	{
		// A width of 0 or less gives height 0 in either theme.
		if (width <= 0)
			return 0;
		int realHeightPX = 0;
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			// The label width is one column less 12 pixels of padding; for example, width 300 at
			// colspan 3 gives 88. The height adds 20 pixels of padding and border to the taller of
			// the control and the label; for example, control 24 and label 18 give 44.
			int labelContentWidth = (width / colspan) - 6 - 6;
			int labelHeight = FormUtil.calcTextContentHeight(labelValue, labelContentWidth);
			int jspContentHeight = (widgetHeight >= labelHeight) ? widgetHeight : labelHeight;
			realHeightPX = 9 + jspContentHeight + 9 + 1 + 1;
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			int labelHeight = 0;
			if (labelValue != null)
			{
				int labelScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[0]));
				int contentScale = Integer.parseInt(StringUtil.trim(widthScale.split(":")[1]));
				// The label gets its share of the width by scale, less 20; for example, width 400
				// at 1:3 gives 80. It is measured with a leading asterisk when required, then 10
				// is added.
				int labelContentWidth = ((width * labelScale) / (labelScale + contentScale)) - 10 - 10;
				labelHeight = FormUtil.calcTextContentHeight(required ? "*" + labelValue : labelValue, labelContentWidth) + 5 + 5;
			}
			// The control counts as at least 38 high, and the taller of that and the label wins.
			int extWidgetHeight = widgetHeight > 38 ? widgetHeight : 38;
			realHeightPX = (extWidgetHeight > labelHeight) ? extWidgetHeight : labelHeight;
		}
		return realHeightPX;
	}
}
