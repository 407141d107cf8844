/*
 * Renders an empty form cell. genHTML emits an empty div whose CSS class depends on the active
 * theme, genJS wraps the toJSON output in a client-side SBlank constructor call, and
 * calculateElementHeight returns a fixed height per theme. The column span is its only state of
 * its own, set through either setColspan or setItemColspan; the element has no name and ignores
 * values.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 描述: 空白Item
 *
 */
public class BlankTagImpl extends FormElement implements FormElementImplI
{
	private int colspan;

	public BlankTagImpl()
	{
		super();
	}

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		// Any theme other than default or ext yields an empty string, so nothing is rendered.
		String html = "";
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			html = "<div class=\"dw-sform-blank\"></div>";
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			html = "<div class=\"dw-sform-blank-ext\"></div>";
		}
		return html;
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new SBlank(");
			sb.append(this.toJSON());
			sb.append(")");

			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());

			// put replaces any colspan key already present in the parent JSON.
			jsonObject.put("colspan", this.colspan);

			return jsonObject.toString();
		}
		catch (Exception e)
		{
			throw new JspException(e);
		}
	}

	public int getItemColspan()
	{
		return this.colspan;
	}

	public boolean getNextFollowed()
	{
		return false;
	}

	public String getName()
	{
		return null;
	}

	public void setValue(String v)
	{
		return;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}

	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	/**
	 * 根据宽度计算标签应占用的高度
	 * 
	 * @param width
	 * @return
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		// The height does not depend on the width; themes other than the two known ones get 0.
		int lineHeight = 0;
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			lineHeight = FormElement.FORM_BLANK_HEIGHT;
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			lineHeight = FormElement.FORM_BLANK_HEIGHT_EXT;
		}
		return lineHeight;
	}

}
