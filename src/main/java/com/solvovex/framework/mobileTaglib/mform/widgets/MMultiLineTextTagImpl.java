/*
 * Renders a mobile-form multi-line text field as a textarea, wrapped with its label by
 * MFormWidgetLayout.genHTML, and emits the client call new MMultiLineText(json). The JSON is the
 * parent element's JSON with rowspan, maxLength and fontSize added, so the client gets the same
 * settings the HTML was built from. rowspan sets both the textarea rows attribute and the height
 * reported to the layout.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版多行文本框实现类：高度按行数（rowspan）计算
 */
public class MMultiLineTextTagImpl extends MTextElement implements MFormElementImplI
{
	private int rowspan;
	private int maxLength;
	private String fontSize;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbWidget = new StringBuffer();
		// A maxLength of 0 or less leaves out the maxlength attribute, and a null backgroundColor
		// or fontSize writes an empty CSS value.
		sbWidget.append("<textarea name=\"" + name + "\" rows=\"" + rowspan + "\" tabIndex=-1 class=\"dw-mform-mmultilinetext-widget\" "
				+ (maxLength > 0 ? "maxlength=\"" + maxLength + "\" " : "") + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:" + (underline ? "underline" : "none")
				+ ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "")
				+ ";font-size:" + (fontSize != null ? fontSize : "") + ";color:" + fontColor + ";" + (isHidden() ? "display:none;" : "") + "\"" + "></textarea>");
		return MFormWidgetLayout.genHTML("dw-mform-mmultilinetext", domID, labelValue, required, readonly, sbWidget.toString());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			// Any failure while building the JSON is rethrown with the tag name in the message, so
			// the error names the field.
			return "new MMultiLineText(" + toJSON() + ")";
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【Mmultilinetext:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("rowspan", rowspan);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("fontSize", fontSize);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// The widget height is rowspan times the per-row constant, so rowspan 3 gives three row
		// heights; the layout helper also gets the label, the width and the hidden flag.
		return MFormWidgetLayout.calculateHeight(labelValue, width, isHidden(), rowspan * MFormElement.MFORM_MULTILINETEXT_HEIGHT_PERROW);
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	@Override
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	@Override
	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}
}
