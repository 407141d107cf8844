/*
 * Holds the attributes shared by buttons and layers them onto the parent element's state. Setters
 * fill these attributes, release returns them to their initial values before resetting the parent,
 * and toJSON adds them to the parent's JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractButton extends EntityElement
{
	private static final long serialVersionUID = 1L;
	// 按钮是否禁用
	protected boolean disabled = false;

	// 触发点击事件的脚本
	protected String onclick = null;

	// 按钮提示信息
	protected String title = null;

	// 功能id
	protected String functionId = null;

	// 按钮宽度
	protected int width = 0;

	public AbstractButton()
	{
		super();
	}

	@Override
	public void release()
	{
		this.disabled = false;
		this.onclick = null;
		this.title = null;
		this.functionId = null;
		this.width = 0;

		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Parses the parent's JSON and adds this level's keys to it, so subclasses chain the
			// same way. A null onclick, title or functionId leaves its key out, because
			// JSONObject.put with a null value removes the key.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("disabled", this.disabled);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("title", this.title);
			jsonObject.put("functionId", this.functionId);
			jsonObject.put("width", this.width);

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			// JSON errors are rethrown as the JspException this method declares, so callers handle
			// only one exception type.
			throw new JspException(e);
		}
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

}
