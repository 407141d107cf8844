/*
 * Renders a fixed-height spacer row. genHTML writes a div of the configured pixel height around an
 * empty two-column table, and genJS wraps the toJSON output in a MUIBlankRow constructor call. The
 * size methods report that same height. The tag handler sets the fields before any generation
 * runs. The label scale, value scale, after-init and setValue methods do nothing or return null.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBlankRowTagImpl extends MUISImpl implements MUIFormElementImplI
{
	private String backgroundColor; // 背景色
	private String domID;           // 标签DOM对应ID
	private int height;             // 空白栏高度

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		// height goes straight into the inline style, so a height of 20 yields
		// style="height:20px;". The table id is the div id with a -table suffix.
		sb.append("<div class=\"dw-mui-mform-blankrow\" style=\"height:" + height + "px;\" id=\"" + domID + "\">");
		sb.append("<table class=\"dw-mui-mform-blankrow-table\" id=\"" + domID + "-table\">");
		sb.append("<thead>");
		sb.append("<tr>");
		sb.append("<th class=\"dw-mui-mform-widgets-lable-th\"></th>");
		sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
		sb.append("</tr>");
		sb.append("</thead>");
		sb.append("<tbody>");
		sb.append("<tr>");
		sb.append("<td>");
		sb.append("</td>");
		sb.append("<td>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</tbody>");
		sb.append("</table>");
		sb.append("</div>");

		return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIBlankRow(");
			sb.append(toJSON());
			sb.append(")");

			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure while building the JSON is reported with the tag name in the message,
			// with the cause kept.
			throw new JspException("生成标签【MUIBlankRow】属性JSON数据时出错！", e);

		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Extends the superclass JSON with backgroundColor, height and domID. A null
			// backgroundColor or domID leaves its key out.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("height", height);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public String getName()
	{
		return null;
	}

	/**
	 * The row height does not depend on the given width; this method and calculateHeight both
	 * return the configured height.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		return height;
	}

	public void setLabelWidthScale(String width)
	{

	}

	public String getLabelWidthScale()
	{
		return null;
	}

	public void setValueWidthScale(String width)
	{

	}

	public String getValueWidthScale()
	{
		return null;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{

	}

	public int calculateHeight() throws JspException
	{
		return height;
	}

	public int calculateWidth() throws JspException
	{
		// Box width less both margins and both paddings, e.g. 300 - 5 - 5 - 10 - 10 = 270.
		return getBoxWidth() - getMarginLeft() - getMarginRight() - getPaddingLeft() - getPaddingRight();
	}

	public void setValue(String value)
	{
		// do nothing
	}

	/**
	 * 设置背景颜色
	 *
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 设置空白栏高度
	 *
	 * @param height
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * 设置标签DOM对应ID
	 *
	 * @param domID
	 */
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
}
