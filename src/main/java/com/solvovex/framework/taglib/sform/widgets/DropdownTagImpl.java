/*
 * A dropdown form element: a read-only text input plus a button span, wrapped in the shared
 * label-and-widget layout, with the client-side object built from JSON. The protected constructor
 * lets MultiSelectTagImpl reuse all of this with a different class name, CSS name and control
 * height. widthScale goes into the JSON and also drives the ext-theme layout and height.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉选择框实现类：可选项通过JSON的codeArray传给前台。
 * 多选下拉框（MultiSelectTagImpl）只是前台类名、样式名和控件高度不同，沿用本类。
 */
public class DropdownTagImpl extends CascadeElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private boolean border = true;
	private String widthScale;
	private String formWidthScale;
	// 前台类名（出错提示用去掉S、首字母小写的标签名，如multiSelect）、样式名、控件高度
	private final String widgetName;
	private final String cssName;
	private final int widgetHeight;

	public DropdownTagImpl()
	{
		this("SDropdown", "dw-sform-dropdown", FormElement.FORM_DROPDOWN_HEIGHT);
	}

	protected DropdownTagImpl(String widgetName, String cssName, int widgetHeight)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
		this.widgetHeight = widgetHeight;
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		// The input is readonly, so text cannot be typed into it.
		sbWidget.append("<input name=\"" + name + "\" type=\"text\" readonly=\"readonly\" tabIndex=-1 class=\"" + cssName + "-widget\" " + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>");
		sbWidget.append("<span class=\"" + cssName + "-btn\"></span>");
		return SFormWidgetLayout.genHTML(cssName, domID, labelValue, colspan, widthScale, required, readonly, sbWidget.toString());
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
			// The tag name in the message drops the leading S and lowercases the next letter, so
			// SDropdown becomes dropdown.
			throw new JspException("生成标签【" + widgetName.substring(1, 2).toLowerCase() + widgetName.substring(2) + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("border", border);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("formWidthScale", formWidthScale);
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
		// Uses the control height chosen by the constructor, so single and multi-select differ
		// only here.
		return SFormWidgetLayout.calculateHeight(labelValue, required, widthScale, colspan, width, widgetHeight);
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	@Override
	public void setItemColspan(int colspan)
	{
		// Called by initFormMatrix to clamp a colspan wider than the grid.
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

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}
}
