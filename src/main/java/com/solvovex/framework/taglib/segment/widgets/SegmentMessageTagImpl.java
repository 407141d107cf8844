/*
 * Output and sizing for a message line. genHTML emits an empty div that carries the id, the name
 * and an optional font colour. The text itself reaches the page only through the JSON that genJS
 * passes to new SegmentMessage(...). calculateElementHeight estimates how many wrapped lines the
 * text needs at a given width and converts that to px, and calculateElementWidth gives the
 * unwrapped width of the text.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分割块消息标签实现类 
 */
@SuppressWarnings("serial")
public class SegmentMessageTagImpl extends SegmentElement implements SegmentElementImplI
{
	private String value;
	private String name;
	private String domID;
	private String fontColor;
	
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
		// A null value is turned into an empty string and kept in the field, so
		// calculateElementHeight, which calls methods on value, gets a non-null value once this
		// has run.
		if(value == null)
		{
			value = "";
		}
		String style = "";
		// The style stays empty unless fontColor is non-empty; for example, red gives color:red;.
		if(fontColor != null && !"".equals(fontColor))
		{
			style += "color:"+fontColor+";";
		}
		sb.append("<div id=\"" + domID + "\" style=\""+style+"\" name=\"" + name + "\" class=\"dw-segment-segmentMessage\">");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{			
			StringBuffer sb = new StringBuffer();
			
			sb.append("new SegmentMessage(");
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
			String jsonStr = super.toJSON();

			JSONObject jsonObject = new JSONObject(jsonStr);
			// fontColor is not added to the JSON; it only shapes the HTML style.
			jsonObject.put("value", value);
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);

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
		// A non-positive width yields a height of 0 before any division by the line width.
		if(width <= 0)
			return 0;
		
		//--->1、每个字所占像素
		final int CHN_CHAR_WIDTH_PX = 14;
		final int ENG_CHAR_WIDTH_PX = 8;
		
		//--->2、计算当前宽度(width)下，该提示信息占多少行 
		//     (每行都占满整个屏幕，所以行宽度为width-左右内外边距、宽度、边框等宽度)
		// 行宽度
		int lineWidth = width- getMarginLeft() 
							 - getBorderLeft() 
							 - getPaddingLeft()
							 - getPaddingRight() 
							 - getBorderRight() 
							 - getMarginRight(); 

		// 将换行符替换成<br/>,再统一解析为多行, \r\n的要进行匹配
		String[] valueByLineArry = value.replaceAll("(\\r\\n)|(\\n)", "<br/>").split("<br/>"); 

		// 计算所有行一共占多少行
		int totalLineCount = 0; 
		
		int lineValueWidthInPx = 0;
		int lineCount = 0;
		String lineValue = "";
		
		// 遍历所有行
		for (int i = 0; i < valueByLineArry.length; i++) 
		{ 
			// 去掉行首尾的空格
			lineValue = valueByLineArry[i].trim(); 

			// 计算每行所占的像素宽度
			lineValueWidthInPx = CHN_CHAR_WIDTH_PX * StringUtil.getChnNumber(lineValue) + ENG_CHAR_WIDTH_PX * StringUtil.getchrNumber(lineValue); 

			// 计算每一行占几行
			if (lineValueWidthInPx % lineWidth == 0) 
			{
				// An exact multiple of lineWidth takes the quotient; any other width rounds up,
				// and at least one line is always counted. With a lineWidth of 300, a line of 0 px
				// (such as an empty one) counts 1, 600 px counts 2 and 620 px counts 3.
				lineCount = (lineValueWidthInPx / lineWidth > 0 ? lineValueWidthInPx / lineWidth : 1);
			} 
			else 
			{
				lineCount = (lineValueWidthInPx / lineWidth > 0 ? lineValueWidthInPx / lineWidth + 1 : 1);
			}
			
			// 最终计算总共多少行
			totalLineCount += lineCount;
		} 

		// The line count times the per-line height constant, plus the vertical margins, borders
		// and paddings.
		return totalLineCount * SegmentElement.SEGMENT_MESSAGE_HEIGHT_PER_LINE + getMarginTop() 
									  + getBorderTop() 
									  + getPaddingTop() 
									  + getPaddingBottom() 
									  + getBorderBottom() 
									  + getMarginBottom();
	}

	@Override
	public int calculateElementWidth() throws JspException
	{
		final int CHN_CHAR_WIDTH_PX = 14;
		final int ENG_CHAR_WIDTH_PX = 8;
		
		// Uses the same px weights as the height estimate, but on the whole value, with no
		// splitting or trimming.
		int valueWidthInPx = CHN_CHAR_WIDTH_PX * StringUtil.getChnNumber(value) + 
				 			 ENG_CHAR_WIDTH_PX * StringUtil.getchrNumber(value);
		
		return valueWidthInPx;
	}
	public String getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
}
