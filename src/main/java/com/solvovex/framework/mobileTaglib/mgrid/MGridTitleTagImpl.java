/*
 * Represents a grid title on the client side. toJSON adds the DOM id, text, colours and font flags
 * to the base JSON, and genJS emits "new MGridTitle(json, child, ...)" with each child's script.
 * genHTML returns an empty string, and the size methods return fixed values. After-init script is
 * passed up to the parent element.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MGridTitleTagImpl extends MImpl
{
	private String fontColor;

	private String value;

	private String backgroundColor;

	private boolean bold;

	private boolean oblique;

	private String domID;

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MGridTitle(");
			sb.append(this.toJSON());
			// Each child's script is added after a comma only if it is non-empty; for example,
			// with two children where the first returns "" and the second returns "X", the result
			// is "new MGridTitle({...},X)".
			for (int i = 0; i < getChildren().size(); i++)
			{
				MImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tag.genJS());
				}

			}
			sb.append(")");
			return sb.toString();
		}
		catch (JspException e)
		{
			throw new JspException(e);

		}
	}

	public String genHTML() throws JspException
	{
		return "";
	}
	public String toJSON() throws JspException
	{
		String jsonStr;
		try
		{
			// The base JSON is parsed again so the title fields are added to the same object and
			// overwrite any base keys with the same name.
			jsonStr = super.toJSON();

			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			jsonObject.put("value", this.value);
			jsonObject.put("fontColor", this.fontColor);
			jsonObject.put("backgroundColor", this.backgroundColor);
			jsonObject.put("bold", this.bold);
			jsonObject.put("oblique", this.oblique);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	public void setBold(boolean bold)
	{
		this.bold = bold;
	}
	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}
	public void init() throws JspException
	{
	}
	/**
	 * The size methods return constants: height 0 and width 10.
	 */
	public int calculateHeight() throws JspException
	{
		return 0;
	}
	public int calculateWidth() throws JspException
	{
		return 10;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	/**
	 * The title stores no after-init script of its own; it forwards the script to its parent, and
	 * a detached title fails with a JspException.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		MImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【MGridTitleTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
	}
}
