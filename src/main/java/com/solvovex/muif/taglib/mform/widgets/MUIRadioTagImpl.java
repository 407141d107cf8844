/*
 * Renders a radio group inside the shared label-and-widget frame, with one radio input per codeMap
 * entry, all sharing the element's name. A mask label is shown only when readonly. Its script is
 * new MUIRadio(json) with no child scripts. Its height is a fixed per-row value times the row
 * count.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选框组实现类：valueLayout为vertical时每个选项占一行，否则横排为一行
 */
public class MUIRadioTagImpl extends MUISelectElement implements MUIFormElementImplI
{
	private String invalidMessage;
	private String valueLayout;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbContent = new StringBuffer();
		// Case is ignored, so "Vertical" also puts one option on each row.
		boolean vertical = "vertical".equalsIgnoreCase(valueLayout);
		sbContent.append("<div class=\"dw-mui-mform-radio-widgets\" style=\"" + (isHidden() ? "display:none;" : "") + "\">");
		if (codeMap != null)
		{
			// Options follow the map's iteration order, each key as the input value and its mapped
			// value as the visible text; a null codeMap gives no options.
			for (Iterator<?> it = codeMap.keySet().iterator(); it.hasNext();)
			{
				Object key = it.next();
				sbContent.append("<label class=\"dw-mui-mform-radio-item" + (vertical ? " dw-mui-mform-radio-item-vertical" : "") + "\">"
						+ "<input name=\"" + name + "\" type=\"radio\" value=\"" + key + "\"/>" + codeMap.get(key) + "</label>");
			}
		}
		sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\" style=\"" + (readonly ? "" : "display:none;") + "\"></label>");
		sbContent.append("</div>");
		return MUIFormWidgetLayout.genHTML("dw-mui-mform-radio", domID, labelValue, required, sbContent.toString());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIRadio(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【MUIRadio:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// A null invalidMessage or valueLayout is left out of the JSON, as org.json drops keys
			// put with null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("invalidMessage", invalidMessage);
			jsonObject.put("valueLayout", valueLayout);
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
		// Example: vertical with 4 options gives 4 × MUIFORM_RADIO_HEIGHT_PERROW; horizontal, or
		// at most one option, gives one row; zero width or hidden gives 0.
		if (width <= 0 || isHidden()) return 0;
		int rows = 1;
		if ("vertical".equalsIgnoreCase(valueLayout) && codeMap != null && codeMap.size() > 1)
		{
			rows = codeMap.size();
		}
		return rows * MUIFormElement.MUIFORM_RADIO_HEIGHT_PERROW;
	}

	/**
	 * 宽度比例不可配置：设置被忽略，取值为null
	 */
	@Override
	public void setLabelWidthScale(String width)
	{
	}

	@Override
	public String getLabelWidthScale()
	{
		return null;
	}

	@Override
	public void setValueWidthScale(String width)
	{
	}

	@Override
	public String getValueWidthScale()
	{
		return null;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setValueLayout(String valueLayout)
	{
		this.valueLayout = valueLayout;
	}
}
