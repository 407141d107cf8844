/*
 * Renders a list-of-values text input widget for a mobile form as HTML markup, as a JavaScript
 * constructor call and as JSON, and estimates its pixel height for layout. genHTML builds a label
 * fragment and a content fragment, then wraps them in a one-cell table when there is no label or a
 * two-cell table when there is one. genJS wraps the JSON from toJSON in a `new MLovInput(...)`
 * call. toJSON takes the JSON produced by the inherited text-element code and adds the six
 * list-of-values fields. The setters only store values, so they must run before any of the
 * generating methods.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MLovInputTagImpl extends MTextElement implements MFormElementImplI
{
	private String fillMapping;
	private int maxLength;
	private String lovUrl;
	private String lovJS;
	private String jsAfterFill;
	private String fieldsClearOnChange;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		StringBuffer sbLabel=new StringBuffer();
		sbLabel.append("<div class=\"dw-mform-lovinput-label\">");
		// The required asterisk is always written and hidden with an inline style when not
		// required, so the markup keeps the same shape either way.
		sbLabel.append("<span class=\"dw-mform-widget-required\" style=\""+(this.required?"":"display:none")+"\">*</span>");
	    sbLabel.append("<span class=\"dw-mform-lovinput-label-value\">"+this.labelValue+"</span>");
		sbLabel.append("</div>");		
		
		StringBuffer sbContent=new StringBuffer();
		sbContent.append("<div style=\"position:relative;width:100%;\">");
		// This second asterisk shows only when the field is required and has no label, because the
		// label fragment, which holds the other asterisk, is left out in that case.
		sbContent.append("<span class=\"dw-mform-widget-required-withoutLabelValue\"style=\""+(this.required&&this.labelValue==null?"":"display:none;")+"\">*</span>");

		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("\t\t<thead>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</thead>");
		sbContent.append("\t\t<tbody>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<td>");
		// The title attribute is left out when the title is null or empty. A null background
		// colour becomes an empty CSS value, and a hidden widget gets display:none on the input.
		sbContent.append("\t\t\t\t\t\t\t\t<input name=\""+this.name+"\" type=\"text\" tabIndex=-1 class=\"dw-mform-lovinput-widget\" "+(this.title==null||"".equals(this.title)?"":"title=\""+this.title+"\"")+"style=\"font-weight:"+(this.bold?"bold":"normal")+";text-decoration:"+(this.underline?"underline":"none")+";font-style:"+(this.oblique?"oblique":"normal")+";background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";text-align:"+this.align+";color:"+this.fontColor+";"+((!this.isHidden())?"":"display:none;")+"\"/>");
		sbContent.append("\t\t\t\t\t\t</td>");
		// The right-hand cell is fixed at 22px and holds the button div that opens the value list,
		// so the input cell takes the rest of the width.
		sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
		sbContent.append("\t\t\t\t\t\t\t\t<div class=\"dw-mform-lovinput-lovbtn\" ></div>");
		sbContent.append("\t\t\t\t\t\t</td>");
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</tbody>");
		sbContent.append("</table>");
		// The readonly mask uses the same font and colour styling as the input and is shown only
		// when readonly is set.
		sbContent.append("<label class=\"dw-mform-widget-readonlyMask\" style=\"font-weight:"+(this.bold?"bold":"normal")+";text-decoration:"+(this.underline?"underline":"none")+";font-style:"+(this.oblique?"oblique":"normal")+";background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";text-align:"+(this.align)+";color:"+this.fontColor+";"+(this.readonly?"":"display:none;")+"\"></label>");
		sbContent.append("</div>\t\t\t");
		
		StringBuffer sb=new StringBuffer();
		// A null label gives a single-cell table with just the content; any other label, including
		// an empty string, gives a label column and a value column.
		if(this.labelValue==null)
		{
			sb.append("\t\t<table class=\"dw-mform-lovinput\" id=\"" + this.domID + "\">\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}
		else
		{
			sb.append("\t\t<table class=\"dw-mform-lovinput\" id=\"" + this.domID + "\"> \t\t\t");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> \t\t\t"); 
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t\t\t");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}
		
		return sb.toString();
	}

	/**
	 * The result is a JavaScript expression such as new MLovInput({...}), where the braces are the
	 * object from toJSON. Any failure building it is rethrown with the tag name in the message.
	 */
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("new MLovInput(");
		try
		{
			sb.append(this.toJSON());
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【lovInput:" + this.name + "】属性JSON数据时出错！", e);
		}
		sb.append(")");
		
		return sb.toString();
	}

	/**
	 * The parent's JSON string is parsed back into a JSONObject so that the extra keys can be
	 * merged in. With org.json, putting a null value removes the key, so unset string attributes
	 * are absent from the output, while maxLength is always present and defaults to 0.
	 */
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("fillMapping", this.fillMapping);
			jsonObject.put("maxLength", this.maxLength);
			jsonObject.put("lovUrl", this.lovUrl);
			jsonObject.put("lovJS", this.lovJS);
			jsonObject.put("jsAfterFill", this.jsAfterFill);
			jsonObject.put("fieldsClearOnChange", this.fieldsClearOnChange);
			return jsonObject.toString();
		}
		catch (JSONException e)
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
		return this.nextTagFollowed;
	}

	public String getName()
	{
		return this.name;
	}

	public void setFillMapping(String fillMapping)
    {
    	this.fillMapping = fillMapping;
    }
	public void setMaxLength(int maxLength)
    {
    	this.maxLength = maxLength;
    }
	public void setLovUrl(String lovUrl)
    {
    	this.lovUrl = lovUrl;
    }
	public void setLovJS(String lovJS)
    {
    	this.lovJS = lovJS;
    }
	public void setJsAfterFill(String jsAfterFill)
    {
    	this.jsAfterFill = jsAfterFill;
    }

	public void setFieldsClearOnChange(String fieldsClearOnChange)
    {
    	this.fieldsClearOnChange = fieldsClearOnChange;
    }
	/**
	 * Writes the same inherited colspan field that getItemColspan reads.
	 */
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	/**
	 * Returns 0 when the width is not positive or the widget is hidden. Otherwise the result is
	 * the larger of the fixed line height and the wrapped label height, plus 8 pixels for padding
	 * and border. For example, width 200 gives a label width of floor(200*0.3)=60, so the label
	 * text is measured at 60-13=47 pixels wide.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		int result = 0;

		if (width > 0)
		{
			if (!this.isHidden())
			{
				// padding 3 and border 1 on top and bottom
				int lineTextHeight = MFormElement.MFORM_LOVINPUT_HEIGHT;
				int paddingTopAndBottom = 3 + 3;
				int borderTopAndBottom = 1 + 1;

				int contentWidth = width;
				// The label column is taken as 30% of the width. The measured text width is then
				// 13 pixels less, to leave room for the label's horizontal spacing.
				int labelWidth = (int) Math.floor(contentWidth * 0.3);
				int labelHeight = MFormUtil.calcTextContentHeight(this.labelValue, labelWidth - 6 - 6 - 1);

				lineTextHeight = lineTextHeight > labelHeight ? lineTextHeight : labelHeight;
				result = lineTextHeight + paddingTopAndBottom + borderTopAndBottom;
			}
		}

		return result;
	}
}
