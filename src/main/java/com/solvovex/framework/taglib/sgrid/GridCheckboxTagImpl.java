/*
 * Turns checkbox-column tag attributes into one line of client-side script. The setters store
 * attribute values, and addPopMenu collects menu entries in the order they are added. genJS then
 * writes "new GridCheckbox(<json>, new ColMenu(<menus>))", where the JSON from toJSON is the
 * superclass JSON plus this column's settings. Any failure is rethrown as a JspException.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 表格复选框列的实现：生成前台GridCheckbox构造调用，列值为""、null、"0"或"1"。
 */
public class GridCheckboxTagImpl extends GridColumnElement implements GridColumnI
{
	private static final long serialVersionUID = 1L;

	private boolean required;
	private boolean hidden;
	private boolean readonly;
	private String width;
	private boolean widthFixed;
	private String onclick;
	private String ondblclick;
	private String onkeydown;
	private String onchange;
	private String onblur;
	private String onfocus;
	private boolean batchSet;
	private String actionAfterBatchSet;

	/**
	 * genJS writes these in insertion order inside the ColMenu argument, so an empty list gives an
	 * empty ColMenu( ).
	 */
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// The toJSON text is the first constructor argument, and the ")" appended at the end
			// closes this call after the ColMenu argument.
			sb.append("new GridCheckbox(" + toJSON());
			sb.append("\t\t, new ColMenu( \t");
			for (int i = 0; i < gridPopMenu.size(); i++)
			{
				// The first entry has no leading comma, so two menus give "m1\t\t,m2".
				if (i == 0)
					sb.append(gridPopMenu.get(i).genJS());
				else
					sb.append("\t\t," + gridPopMenu.get(i).genJS());
			}
			sb.append("\t\t)\t\t");
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			// Failures from toJSON or from a menu's genJS surface only as JspException, the one
			// checked exception this method declares.
			throw new JspException(e);
		}
	}

	@Override
	public String toJSON() throws Exception
	{
		// Keys put below replace any key of the same name in the superclass JSON. A String field
		// that is still null is left out, because org.json's put with a null value removes the
		// key.
		JSONObject jsonObject = new JSONObject(super.toJSON());
		jsonObject.put("required", required);
		jsonObject.put("hidden", hidden);
		jsonObject.put("readonly", readonly);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("onclick", onclick);
		jsonObject.put("ondblclick", ondblclick);
		jsonObject.put("onkeydown", onkeydown);
		jsonObject.put("onchange", onchange);
		jsonObject.put("onblur", onblur);
		jsonObject.put("onfocus", onfocus);
		jsonObject.put("batchSet", batchSet);
		jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
		return jsonObject.toString();
	}

	@Override
	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	public String getHead() throws JspException
	{
		return head;
	}

	public String getName() throws JspException
	{
		return name;
	}

	public int getWidth() throws JspException
	{
		// width is kept as text, so an unset (null) or non-integer width such as "80px" throws
		// NumberFormatException here, not JspException.
		return Integer.parseInt(width);
	}

	public boolean getRequired() throws JspException
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	public void setBatchSet(boolean batchSet)
	{
		this.batchSet = batchSet;
	}

	public void setActionAfterBatchSet(String actionAfterBatchSet)
	{
		this.actionAfterBatchSet = actionAfterBatchSet;
	}
}
