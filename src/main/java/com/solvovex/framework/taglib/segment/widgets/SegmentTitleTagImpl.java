/*
 * Output and sizing for a segment title. genHTML builds a fixed div structure with left, text and
 * right parts, leaving the text part empty. genJS passes the id, name and value as JSON to new
 * SegmentTitle(...). Height is a fixed constant and width is reported as 0.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分割行标签实现类 
 */
@SuppressWarnings("serial")
public class SegmentTitleTagImpl extends SegmentElement implements SegmentElementImplI
{
	private String value;
	private String name;
	private String domID;
	
	@Override
	public int getItemColspan()
	{	
		return 0;
	}

	@Override
	public boolean getNextFollowed()
	{
		return false;
	}
	
	@Override
	public void setItemColspan(int colspan)
	{
	}
	
	@Override
	public void init() throws JspException
	{

	}

	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// A null value becomes an empty string and stays in the field, so a later toJSON carries
		// an empty value key rather than omitting it.
		if(value == null)
		{
			value = "";
		}
		sb.append("	<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-segment-segmentTitle\">");
		sb.append("		<div class=\"dw-segment-segmentTitle-left\">			");
		sb.append("		</div>											");
		// The text div's name joins domID and name with no separator, for example dw_segment_ plus
		// the UUID, followed by the name.
		sb.append("		<div class=\"dw-segment-segmentTitle-text\" name=\"" + domID + name + "\">			");
		sb.append("		</div>											");
		sb.append("		<div class=\"dw-segment-segmentTitle-right\"></div>");
		sb.append("	</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("new SegmentTitle(");
			sb.append(toJSON());
			sb.append(")");
				
			return sb.toString();
		}
		catch(Exception e)
		{
			 throw new JspException("生成标签属性JSON数据时出错！", e); 
		}
	}
	
	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);

			return jsonObject.toString();
		}
		catch(JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}
	
	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// 固定高度40px
		return SegmentElement.SEGMENT_TITLE_HEIGHT;
	}

	@Override
	public int calculateElementWidth() throws JspException
	{
		// Reports zero width; the message and link-button elements measure their text instead.
		return 0;
	}
}
