/*
 * A multi-select dropdown that reuses DropdownTagImpl's rendering and layout with its own client
 * class, CSS name and control height, and adds invalideMessage to the JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选下拉框实现类：可选项通过JSON的codeArray传给前台（同下拉选择框，另有invalideMessage）
 */
public class MultiSelectTagImpl extends DropdownTagImpl
{
	private static final long serialVersionUID = 1L;

	private String invalideMessage;

	public MultiSelectTagImpl()
	{
		// Only these three values set it apart from a plain dropdown.
		super("SMultiSelect", "dw-sform-multiselect", FormElement.FORM_MULTISELECT_HEIGHT);
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("invalideMessage", invalideMessage);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}
}
