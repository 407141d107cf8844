/*
 * Renders a group of choice inputs from codeMap as a table with countPerRow cells per row, and
 * wraps it with the label through MFormWidgetLayout.genHTML. genJS emits new <widgetName>(json),
 * where the JSON is the parent's JSON plus countPerRow. calculateElementHeight counts the same
 * rows that genHTML draws, so both must keep the same per-row rule. The four final fields let a
 * subclass reuse all of this with another client class, CSS prefix, input type and row height.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版单选框组实现类：选项按每行countPerRow个排列。
 * 复选框组（MCheckboxListTagImpl）只是前台类名、样式名、选项类型和行高不同，沿用本类。
 */
public class MRadioTagImpl extends MSelectElement implements MFormElementImplI
{
	/**
	 * Treated as 1 whenever it is 0 or negative, both in rendering and in the height calculation.
	 */
	private int countPerRow = 3;
	// 前台类名（出错提示用首字母M加其余部分的小写，如Mradio）、样式名、选项input的type、每行高度
	private final String widgetName;
	private final String cssName;
	private final String inputType;
	private final int heightPerRow;

	public MRadioTagImpl()
	{
		this("MRadio", "dw-mform-mradio", "radio", MFormElement.MFORM_RADIO_HEIGHT_PERROW);
	}

	protected MRadioTagImpl(String widgetName, String cssName, String inputType, int heightPerRow)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
		this.inputType = inputType;
		this.heightPerRow = heightPerRow;
	}

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		int count = 0;
		sbWidget.append("<table class=\"" + cssName + "-items\" style=\"" + (isHidden() ? "display:none;" : "") + "\"><tbody><tr>");
		if (codeMap != null)
		{
			for (Iterator<?> it = codeMap.keySet().iterator(); it.hasNext();)
			{
				Object key = it.next();
				// 每行countPerRow个选项
				if (count > 0 && count % (countPerRow > 0 ? countPerRow : 1) == 0)
				{
					// A row closes before every countPerRow-th item after the first: with 7 items
					// and 3 per row, the rows hold 3, 3 and 1 items.
					sbWidget.append("</tr><tr>");
				}
				// Each option takes the map key as its value and the mapped text as its label, in
				// the map's iteration order.
				sbWidget.append("<td><label class=\"" + cssName + "-item\"><input name=\"" + name + "\" type=\"" + inputType + "\" tabIndex=-1 value=\"" + key + "\"/>"
						+ codeMap.get(key) + "</label></td>");
				count++;
			}
		}
		sbWidget.append("</tr></tbody></table>");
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
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("countPerRow", countPerRow);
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
		int itemCount = (codeMap == null) ? 0 : codeMap.size();
		int perRow = countPerRow > 0 ? countPerRow : 1;
		// This is ceiling division: 7 items at 3 per row gives (7+2)/3 = 3 rows, and an empty or
		// null codeMap still reserves one row.
		int rows = (itemCount + perRow - 1) / perRow;
		if (rows < 1)
			rows = 1;
		return MFormWidgetLayout.calculateHeight(labelValue, width, isHidden(), rows * heightPerRow);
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

	public void setCountPerRow(int countPerRow)
	{
		this.countPerRow = countPerRow;
	}
}
