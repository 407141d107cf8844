/*
 * Adds a column span and a follows-next-tag flag to the parent element. release resets both, and
 * toJSON appends them to the parent's JSON under the keys colspan and nextTagFollowed.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可容器元素的Impl和Tag的抽象类
 */

public class AdjustableColspanElement extends EntityElement
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zero is the reset value, and nothing here restricts the range.
	 */
	protected int colspan = 0;
	protected boolean nextTagFollowed = false;

	public AdjustableColspanElement()
	{
		super();
	}

	@Override
	public void release()
	{
		this.colspan = 0;
		this.nextTagFollowed = false;

		super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();

			JSONObject jsonObject = new JSONObject(jsonStr);

			jsonObject.put("colspan", this.colspan);
			jsonObject.put("nextTagFollowed", this.nextTagFollowed);

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setNextTagFollowed(boolean nextTagFollowed)
	{
		this.nextTagFollowed = nextTagFollowed;
	}

}
