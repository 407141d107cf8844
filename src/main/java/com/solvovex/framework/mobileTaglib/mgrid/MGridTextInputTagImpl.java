/*
 * Holds one text-input column's settings and serialises them for the client. toJSON takes the base
 * class's JSON and adds the type, mask, source and sum fields to it, and genJS wraps that JSON in
 * a "new MGridTextInput(...)" call. The getters expose name, head, width and mask, and hasSum
 * reports whether the tail text asks for a total.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MGridTextInputTagImpl extends MGridTextElement implements MGridColumnI
{
	private static final long serialVersionUID = 1L;

	private String dataType;

	private String mask;

	private boolean zeroDisplayAs0;

	private String sourceType;

	private String sourceMask;

	/**
	 * Stays 0.0 until setSum is called, and is written to the JSON as it stands.
	 */
	private double sum;

	private String tabFn;

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MGridTextInput(" + toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure in toJSON, including a parse failure of the base JSON, is rethrown
			// wrapped in a JspException.
			throw new JspException(e);
		}
	}
	public String toJSON() throws Exception
	{
		String jsonStr = super.toJSON();
		// The base string is parsed again so the keys below go into the same object; put
		// overwrites any base key with the same name.
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("dataType", dataType);
		jsonObject.put("mask", this.mask);
		jsonObject.put("zeroDisplayAs0", this.zeroDisplayAs0);
		jsonObject.put("sourceType", this.sourceType);
		jsonObject.put("sourceMask", this.sourceMask);
		jsonObject.put("sum", this.sum);
		jsonObject.put("tabFn", this.tabFn);
		return jsonObject.toString();
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setMask(String mask)
	{
		this.mask = mask;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0)
	{
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
	}

	public void setSourceMask(String sourceMask)
	{
		this.sourceMask = sourceMask;
	}

	public String getHead() throws JspException
	{
		return head;
	}

	public String getName() throws JspException
	{
		return name;
	}

	/**
	 * The width string is parsed on every call: "120" gives 120, while null or non-numeric text
	 * throws NumberFormatException.
	 */
	public int getWidth() throws JspException
	{
		return Integer.parseInt(width);
	}

	public void setSum(double sum)
	{
		this.sum = sum;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getMask()
	{
		return mask;
	}

	public boolean hasSum()
	{
		// The match is a case-insensitive substring test, so "Sum", "total:SUM" and also "summary"
		// all count.
		return tail != null && tail.toLowerCase().indexOf("sum") != -1;
	}

	public boolean getRequired() throws JspException {
		return required;
	}
	
	public String getSourceMask()
	{
		return sourceMask;
	}
	public String getTabFn()
	{
		return tabFn;
	}
	public void setTabFn(String tabFn)
	{
		this.tabFn = tabFn;
	}
}
