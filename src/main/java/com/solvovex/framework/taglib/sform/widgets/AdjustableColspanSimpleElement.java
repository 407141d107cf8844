/*
 * Extends the colspan-aware element with a fixed-width flag, a width and a tooltip. release resets
 * them, and toJSON adds them under their own names to the JSON built by the chain of parent toJSON
 * calls.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自适应colspan的Impl和Tag的抽象类 表示不是容器的自适应colspan元素
 */

public class AdjustableColspanSimpleElement extends AdjustableColspanElement
{
	private static final long serialVersionUID = 1L;

	// 可容器元素的宽度是否固定,默认为宽度不固定
	protected boolean widthFixed = false;

	// 表单元素宽度，不编写表示 宽度自适应
	protected int width = 0;

	// 表单元素提示文字
	protected String title = null;

	public AdjustableColspanSimpleElement()
	{
		super();
	}

	/**
	 * Clears this level first, then defers to the parent so every level of the chain is reset.
	 */
	public void release()
	{
		this.widthFixed = false;
		this.width = 0;
		this.title = null;

		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// The parent has already serialized colspan and nextTagFollowed, so these keys go on
			// top of those.
			String jsonStr = super.toJSON();

			JSONObject jsonObject = new JSONObject(jsonStr);

			jsonObject.put("widthFixed", this.widthFixed);
			jsonObject.put("width", this.width);
			jsonObject.put("title", this.title);

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
