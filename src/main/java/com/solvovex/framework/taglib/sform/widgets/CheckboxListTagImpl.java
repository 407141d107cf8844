/*
 * A checkbox group that reuses RadioTagImpl's option table, JSON and height logic, with checkbox
 * inputs and its own per-row height. An optional select-all cell is added as an extra first row.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复选框组实现类：选项按每行countPerRow个排列（同单选框组，选项为复选框；showSelectAll时首行为“全选”）
 */
public class CheckboxListTagImpl extends RadioTagImpl
{
	private static final long serialVersionUID = 1L;

	private boolean showSelectAll;

	public CheckboxListTagImpl()
	{
		// Passes the client-side class name, CSS name, input type and per-row height to the shared
		// radio implementation.
		super("SCheckboxList", "dw-sform-checkboxlist", "checkbox", FormElement.FORM_CHECKBOXLIST_HEIGHT_PERROW);
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("showSelectAll", showSelectAll);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	@Override
	protected String genItemsHead()
	{
		// RadioTagImpl inserts this right after opening the first row. The markup closes that row
		// after the select-all cell and opens a new one, so the options start on a fresh row.
		return showSelectAll ? "<td><label class=\"dw-sform-checkboxlist-selectall\"><input type=\"checkbox\" tabIndex=-1/>全选</label></td></tr><tr>" : "";
	}

	@Override
	protected int getRowCount()
	{
		// Counts the select-all row in the height. For example, 5 options at 3 per row give 2
		// rows, plus 1 makes 3.
		return showSelectAll ? super.getRowCount() + 1 : super.getRowCount();
	}

	public void setShowSelectAll(boolean showSelectAll)
	{
		this.showSelectAll = showSelectAll;
	}
}
