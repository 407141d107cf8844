/*
 * A textarea element whose visible rows and layout height both come from rowspan. maxLength adds
 * the maxlength attribute only when positive, and fontSize is applied inline.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多行文本框实现类：高度按行数（rowspan）计算
 */
public class MultiLineTextTagImpl extends InputWidgetElement
{
	private static final long serialVersionUID = 1L;

	private int rowspan;
	private int maxLength;
	private String fontSize;

	public MultiLineTextTagImpl()
	{
		super("SMultiLineText", "dw-sform-multilinetext");
	}

	@Override
	protected String genWidgetHTML()
	{
		// rows is written even when rowspan is 0.
		return "<textarea name=\"" + name + "\" rows=\"" + rowspan + "\" tabIndex=-1 class=\"dw-sform-multilinetext-widget\" "
				+ (maxLength > 0 ? "maxlength=\"" + maxLength + "\" " : "") + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";font-size:" + (fontSize != null ? fontSize : "") + ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "></textarea>";
	}

	@Override
	protected int getWidgetHeight()
	{
		// For example, rowspan 3 gives three times the per-row height. A rowspan of 0 gives 0, so
		// the label height, or the ext theme's minimum of 38, decides the height.
		return rowspan * FormElement.FORM_MULTILINETEXT_HEIGHT_PERROW;
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("rowspan", rowspan);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("fontSize", fontSize);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}
}
