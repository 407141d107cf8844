/*
 * Builds a dropdown as a read-only text input plus a button span inside the shared label layout,
 * and in script as new <widgetName>(json). The three final fields are set once per constructor and
 * decide the script class, the CSS prefix and the widget height. A subclass changes only these
 * three values, through the protected constructor.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版下拉选择框实现类：可选项通过JSON的codeArray传给前台。
 * 多选下拉框（MMultiSelectTagImpl）只是前台类名、样式名和控件高度不同，沿用本类。
 */
public class MDropdownTagImpl extends MCascadeElement implements MFormElementImplI
{
	/**
	 * Defaults to true and reaches the client only through toJSON.
	 */
	private boolean border = true;
	// 前台类名（出错提示用首字母M加其余部分的小写，如Mdropdown）、样式名、控件高度
	private final String widgetName;
	private final String cssName;
	private final int widgetHeight;

	public MDropdownTagImpl()
	{
		this("MDropdown", "dw-mform-mdropdown", MFormElement.MFORM_DROPDOWN_HEIGHT);
	}

	protected MDropdownTagImpl(String widgetName, String cssName, int widgetHeight)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
		this.widgetHeight = widgetHeight;
	}

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		// The readonly attribute keeps the user from typing; text style comes from the inherited
		// flags, and a null backgroundColor becomes an empty value.
		sbWidget.append("<input name=\"" + name + "\" type=\"text\" readonly=\"readonly\" tabIndex=-1 class=\"" + cssName + "-widget\" " + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>");
		// The -btn and -widget classes are both built from cssName, so a subclass's CSS prefix
		// applies to both.
		sbWidget.append("<span class=\"" + cssName + "-btn\"></span>");
		return MFormWidgetLayout.genHTML(cssName, domID, labelValue, required, readonly, sbWidget.toString());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			return "new " + widgetName + "(" + toJSON() + ")";
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【M" + widgetName.substring(1).toLowerCase() + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Adds border to the inherited JSON, which already carries the fields set up by the
			// parent class.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", border);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// Uses the same height rule as the other widgets, with the height passed to the
		// constructor.
		return MFormWidgetLayout.calculateHeight(labelValue, width, isHidden(), widgetHeight);
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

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

	public void setBorder(boolean border)
	{
		this.border = border;
	}
}
