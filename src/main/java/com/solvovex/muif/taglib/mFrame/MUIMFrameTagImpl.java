/*
 * Builds the markup and script for a frame. genHTML gives an empty div carrying domID. genJS gives
 * an immediately invoked function that constructs MUIMFrame from toJSON's config followed by each
 * child's script. domID must be set before either is called, since both embed it.
 */
package com.solvovex.muif.taglib.mFrame;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIMFrameTagImpl extends MUISImpl
{

	private String domID;

	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\"");
		sb.append("     class=\"mui-mframe\">");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");// 立即调用的函数表达式
			sb.append("\t\treturn new MUIMFrame(");
			// The first constructor argument is the config object from toJSON, which already
			// includes domID.
			sb.append(toJSON());

			// Each child's non-empty script is appended as one more constructor argument, after a
			// comma.
			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}

			sb.append("\t\t);");
			// The closing parentheses invoke the function at once, so the expression evaluates to
			// the new MUIMFrame.
			sb.append("}())");// 立即调用的函数表达式
			return sb.toString();
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// 暂不实现
	}

	@Override
	public int calculateHeight() throws JspException
	{
		// 暂不实现
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		// 暂不实现
		return 0;
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// 加上domID
			String jsonStr = super.toJSON();
			// The base JSON is parsed back into an object so domID can be added; a base string
			// that is not a JSON object fails here with a JSONException.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			// JSON errors are rethrown as JspException so they fit the declared signature.
			throw new JspException(e);
		}
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

}
