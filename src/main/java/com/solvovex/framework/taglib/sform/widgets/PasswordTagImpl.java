/*
 * A password input element. maxLength limits input in the HTML only when positive, but it is
 * always sent in the JSON.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码输入框实现类
 */
public class PasswordTagImpl extends InputWidgetElement
{
	private static final long serialVersionUID = 1L;

	private int maxLength;

	public PasswordTagImpl()
	{
		super("SPassword", "dw-sform-password");
	}

	@Override
	protected String genWidgetHTML()
	{
		// The maxlength attribute is left out when maxLength is 0 or less.
		return "<input name=\"" + name + "\" type=\"password\" tabIndex=-1 class=\"dw-sform-password-widget\" "
				+ (maxLength > 0 ? "maxlength=\"" + maxLength + "\" " : "") + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "/>";
	}

	@Override
	protected int getWidgetHeight()
	{
		return FormElement.FORM_PASSWORD_HEIGHT;
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("maxLength", maxLength);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
}
