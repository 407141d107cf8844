/*
 * Layout element that marks a line break among segment elements: it emits no HTML and reports zero
 * size, zero colspan and a null name, so its only output is the script from genJS.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

@SuppressWarnings("serial")
public class NextLineTagImpl extends SegmentElement implements SegmentElementImplI
{
	@Override
	public void init() throws JspException
	{
	}
	
	@Override
	public String genHTML() throws JspException
	{
		// Returns null rather than markup; the element exists only on the script side.
		return null;
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
				// The constructor call is wrapped in an immediately invoked function, so the
				// emitted text is a single expression that evaluates to the SegmentNextLine object
				// built from the base class JSON.
				sb.append("(function(){");
				sb.append("		return new SegmentNextLine(");
				sb.append(toJSON());
				sb.append("		);");
				sb.append("}())");
				
			return sb.toString();
		}
		catch(Exception e)
		{
			 throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e); 
		}
	}
	
	@Override
	public String toJSON() throws JspException
	{
		return super.toJSON();
	}
	
	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}
	
	/**每行的元素个数*/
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
	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	@Override
	public int calculateElementWidth() throws JspException
	{
		return 0;
	}

	/**
	 * Ignored, because getItemColspan always reports 0.
	 */
	@Override
	public void setItemColspan(int colspan)
	{
	}

	@Override
	public String getName()
	{
		return null;
	}
	@Override
	public void setValue(String value)
	{
	}
}
