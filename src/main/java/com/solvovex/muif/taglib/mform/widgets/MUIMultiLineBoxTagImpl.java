/*
 * Renders a multi-line text box. genHTML emits the markup: a textarea whose content, background
 * colour and events are wired through data-bind attributes, a read-only mask over it, and a suffix
 * holding the HTML of each child. genJS emits a MUIMultiLineBox constructor call whose argument
 * comes from toJSON, which extends the superclass JSON. calculateElementHeight estimates the
 * element's pixel height for a given width from rowspan and the wrapped label text. The tag class
 * fills every field through the setters before any of these is called.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;
import com.solvovex.muif.taglib.mform.MUIFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIMultiLineBoxTagImpl extends MUITextElement implements MUIFormElementImplI
{

 

	private int maxLength;
	private String placeholder;
	private int rowspan;
	



	/**
	 * No set-up is needed, because all state arrives through the setters.
	 */
	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String genHTML() throws JspException
	{

		
		//labelDom
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-multilinebox-label\" data-bind=\"text: labelValue\"></div>");
		
		
		//DOM结构处理
		StringBuffer sbContent = new StringBuffer();
		//最外边的包容层
		sbContent.append("<div  class=\"dw-mui-mform-multilinebox-widgets\"  >\t");
		//二级包容层  相当于value，每行高22px
		sbContent.append("<div class=\"dw-mui-mform-multilinebox-widgets-value\" style=\"height:" + (rowspan * MUIFormElement.MUIFORM_MULTILINETEXT_HEIGHT_PERROW)+ "px;\">\t");
		//输入框
		sbContent.append("<textarea name=\"" + name + "\" class=\"dw-mui-mform-multilinebox-widgets-value-input\"  tabIndex=-1 data-bind=\"textInput: value, style: {   backgroundColor: backgroundColor() },event: { click:onclick, focus:onfocus, blur:onblur, change:onchange }\"></textarea>");
		//遮罩层
		sbContent.append("<div class=\"dw-mui-mform-multilinebox-readonlyMask\" data-bind=\"html: masklayerValue, visible:readonly,style: {   backgroundColor: backgroundColor()}\"></div>");
		
		sbContent.append("</div>");
		//标签Dom include 到  value层的suffix
		sbContent.append("<div class=\"dw-mui-mform-multilinebox-widgets-suffix\">\t");
			// Children render in list order into the suffix area; each child must implement both
			// MUIFormElementImplI and MUISImpl, or a cast fails.
			for (int i = 0; i < this.getChildren().size(); i++)
			{
				MUIFormElementImplI childTag = (MUIFormElementImplI) this.getChildren().get(i);
				sbContent.append(((MUISImpl) childTag).genHTML());
			}
		sbContent.append("</div>");
		sbContent.append("</div>");
		
		
		// Both layouts reuse the same content; only a null labelValue drops the label column, so
		// an empty string still gets one.
		StringBuffer sb = new StringBuffer();

		//无label模式
		if (labelValue == null)
		{
			sb.append("<div class=\"dw-mui-mform-multilinebox\" id=\"" + domID
					+ "\">");

			// The asterisk is always emitted and only hidden by an inline style when the field is
			// not required.
			sb.append("<span class=\"dw-mui-mform-widget-required\""
					+ "style=\"" + (required ? "" : "display:none;") + "\">"
					+ "*" + "</span>");
			sb.append("<table class=\"dw-mui-mform-multilinebox-table\" >");
			sb.append("<tbody>");
			sb.append("<tr>");
			//无lable模式 ,Td 的lable 不再装箱
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");

		}
		else
		{
			sb.append("<div class=\"dw-mui-mform-multilinebox\" id=\"" + domID
				+ "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\""
				+ "style=\"" + (required ? "" : "display:none;") + "\">"
				+ "*" + "</span>");
			sb.append("<table class=\"dw-mui-mform-multilinebox-table\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td class=\"dw-mui-mform-multilinebox-lable-td\">");
			sb.append(sbLabel.toString());
			sb.append("</td>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			// Produces an expression without a trailing semicolon, such as new
			// MUIMultiLineBox({"rowspan":3,...}).
			sb.append("new MUIMultiLineBox(");
			sb.append(this.toJSON());
			sb.append(")");

			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure, including one from toJSON, is rethrown with the tag name and keeps the
			// original cause.
			throw new JspException("生成标签【" + "MUIMultiLineBox" + ":"
					+ this.name + "】属性JS时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// The superclass JSON is reparsed, and the three keys below are added to it or
			// overwrite it, including any placeholder it already held.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("rowspan",rowspan);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("placeholder", placeholder);

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

 

	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	@Override
	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		int height = 0;
		// A non-positive width or a hidden element gives a height of 0.
		if (width > 0 && !this.isHidden())
		{
			// 行高22px，边框2px，上下内边距共6px
			height += rowspan * MUIFormElement.MUIFORM_MULTILINETEXT_HEIGHT_PERROW + 2 + 6;
			// The label column takes 30% of the width rounded down, less 13 pixels; a width of 200
			// gives 60 and a content width of 47.
			int labelWidth = (int) Math
					.floor(width * 0.3);
			int labelContentWidth = labelWidth
					- 6
					- 6 - 1;
			int labelHeight = MUIFormUtil.calcTextContentHeight(this.labelValue, labelContentWidth);
			// Takes the taller of the box and the label; with rowspan 3 and a per-row height R,
			// the box is 3R+8, and the result is the larger value plus 8.
			if (height > labelHeight) 
			{ 
				labelHeight = height; 
			}
			height = labelHeight
					+ 3
					+ 3 + 1 + 1;
		}
		return height;
	}

	/**
	 * Width scales are not supported here: both setters ignore their input and both getters return
	 * null.
	 */
	@Override
	public void setLabelWidthScale(String width)
	{
		
	}

	@Override
	public String getLabelWidthScale()
	{
		return null;
	}

	@Override
	public void setValueWidthScale(String width)
	{
		
	}

	@Override
	public String getValueWidthScale()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

}
