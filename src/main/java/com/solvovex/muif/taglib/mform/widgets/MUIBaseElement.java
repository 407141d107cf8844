/*
 * Holds the shared state of a basic form input: label value, input value, hidden, required and
 * readonly flags, and a background color, on top of MUIFormEntityElement. Setters fill the fields.
 * toJSON adds them to the JSON produced by the superclass. release returns them to their defaults
 * so the same object can be filled again.
 */
package com.solvovex.muif.taglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBaseElement extends MUIFormEntityElement
{

	protected String labelValue = null;             // 标签对应值，例如：姓名
	protected String value = null;                  // 基础编辑组件输入值，例如：张三
	protected boolean hidden = false;               // 组件隐藏
	protected boolean required = false;             // 输入项标记为必输
	protected boolean readonly = false;             // 输入项标记为不可编辑
	protected String backgroundColor = null;        // 输入项背景色
                    

	/**
	 * Calls the superclass release first, then puts each field back to the default it is declared
	 * with, so a reused instance starts blank.
	 */
	public void release()
	{
		super.release();

		labelValue = null;
		value = null;
		hidden = false;
		required = false;
		readonly = false;
		backgroundColor = null;
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Parses the superclass JSON and adds six keys to it. With org.json, putting a null
			// String removes the key, so an unset value, labelValue or backgroundColor is absent
			// from the output rather than null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value); 
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("hidden", hidden);
			jsonObject.put("required", required);
			jsonObject.put("readonly", readonly);
			jsonObject.put("backgroundColor", backgroundColor);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			// Wraps a JSON failure, from parsing the superclass output or from a put, in the
			// checked exception the tag API expects.
			throw new JspException(e);
		}
	}

	/**
	 * 设置标签对应值
	 *
	 * @param labelValue
	 */
	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	/**
	 * 设置编辑组件输入值
	 *
	 * @param value
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * 设置组件隐藏标记
	 *
	 * @param hidden
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * 设置输入项可编辑标记
	 *
	 * @param readonly
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	/**
	 * 设置输入项必输标记
	 *
	 * @param required
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * 设置输入项背景色
	 *
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 获取标签对应值
	 */
	public String getLabelValue()
	{
		return labelValue;
	}

	/**
	 * 获取编辑组件输入值
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * 获取组件隐藏标识
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * 获取输入项可编辑标识
	 */
	public boolean isReadonly()
	{
		return readonly;
	}

	/**
	 * 获取输入项必输标识
	 */
	public boolean isRequired()
	{
		return required;
	}

	/**
	 * 获取输入项背景色
	 */
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
}
