/*
 * An option group built from codeMap: each key becomes an input's value and each mapped value its
 * label, placed countPerRow to a table row. The height is the row count times heightPerRow, passed
 * through the shared layout. Subclasses change the input type and row height through the protected
 * constructor, and the extra leading content through genItemsHead and getRowCount.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选框组实现类：选项按每行countPerRow个排列。
 * 复选框组（CheckboxListTagImpl）只是前台类名、样式名、选项类型、行高不同，另可加“全选”行，沿用本类。
 */
public class RadioTagImpl extends SelectElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 3. A value of 0 or less is treated as 1, both when rendering and when counting
	 * rows.
	 */
	private int countPerRow = 3;
	private String invalideMessage;
	private String widthScale;
	private String formWidthScale;
	// 前台类名（出错提示用去掉S、首字母小写的标签名，如checkboxList）、样式名、选项input的type、每行高度
	private final String widgetName;
	private final String cssName;
	private final String inputType;
	private final int heightPerRow;

	public RadioTagImpl()
	{
		this("SRadio", "dw-sform-radio", "radio", FormElement.FORM_RADIO_HEIGHT_PERROW);
	}

	protected RadioTagImpl(String widgetName, String cssName, String inputType, int heightPerRow)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
		this.inputType = inputType;
		this.heightPerRow = heightPerRow;
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		int count = 0;
		sbWidget.append("<table class=\"" + cssName + "-items\" style=\"" + (isHidden() ? "display:none;" : "") + "\"><tbody><tr>");
		// Inserted inside the first row, before any option.
		sbWidget.append(genItemsHead());
		// A null codeMap renders a single empty row.
		if (codeMap != null)
		{
			for (Iterator<?> it = codeMap.keySet().iterator(); it.hasNext();)
			{
				Object key = it.next();
				// 每行countPerRow个选项
				if (count > 0 && count % (countPerRow > 0 ? countPerRow : 1) == 0)
				{
					sbWidget.append("</tr><tr>");
				}
				sbWidget.append("<td><label class=\"" + cssName + "-item\"><input name=\"" + name + "\" type=\"" + inputType + "\" tabIndex=-1 value=\"" + key + "\"/>"
						+ codeMap.get(key) + "</label></td>");
				count++;
			}
		}
		sbWidget.append("</tr></tbody></table>");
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
			throw new JspException("生成标签【" + widgetName.substring(1, 2).toLowerCase() + widgetName.substring(2) + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("countPerRow", countPerRow);
			jsonObject.put("invalideMessage", invalideMessage);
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
		int rows = getRowCount();
		// At least one row is reserved, so a group with no options still has height.
		if (rows < 1)
			rows = 1;
		return SFormWidgetLayout.calculateHeight(labelValue, required, widthScale, colspan, width, rows * heightPerRow);
	}

	/**
	 * 选项前的内容（复选框组的“全选”行），单选框组没有
	 */
	protected String genItemsHead()
	{
		return "";
	}

	/**
	 * 选项（复选框组含“全选”行）占用的行数；高度至少按一行算
	 */
	protected int getRowCount()
	{
		int itemCount = (codeMap == null) ? 0 : codeMap.size();
		int perRow = countPerRow > 0 ? countPerRow : 1;
		// Ceiling division: 7 options at 3 per row give (7 + 2) / 3 = 3 rows.
		return (itemCount + perRow - 1) / perRow;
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

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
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
