/*
 * Lays out and renders a group of child buttons. genHTML nests each child's HTML inside an aligned
 * div within a container. genJS builds a MUIButtonGroup constructor call whose extra arguments are
 * the children's own JS. calculateHeight estimates how many rows the children wrap into. Children
 * arrive through addChild from the tag handler, and the align and domID setters must run before
 * generation.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIButtonGroupTagImpl extends MUITextElement implements MUIFormElementImplI
{
	private String align;
	private String domID;                 // 标签DOM对应ID

	public void init() throws JspException
	{

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solvovex.muif.taglib.MUISImpl#genHTML()
	 */
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		
		// The container gets display:none when the group is hidden or the box height is 0;
		// otherwise display is left empty.
		sb.append("<div id=\"" + domID + "_container\" style=\"overflow:auto;position:relative;display:" + ((!isHidden() && getBoxHeight() != 0) ? "" : "none")  + ";\">"); // border-box container
		sb.append("\t\t<div id=\"" + domID + "\" class=\"dw-mui-button-group\" style=\"text-align:" + align + ";\">");
		
		try 
		{
			List<MUISImpl> childs = this.getChildren();
			
			for (MUISImpl child : childs) 
			{
				// Each child's HTML is inlined in child order; an exception from any child is
				// rewrapped with a group-level message.
				sb.append(child.genHTML());
			}
		} 
		catch (Exception e) 
		{
			throw new JspException("生成标签【MUIButtonGroup】HTML时出错！", e);
		}
		
		sb.append("\t\t</div>");
		sb.append("</div>");

		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solvovex.muif.taglib.MUISImpl#genJS()
	 */
	public String genJS() throws JspException
	{
		try
		{
			List<MUISImpl> childTagList = this.getChildren();
			StringBuffer sb = new StringBuffer();
			// Produces (function(){ return new MUIButtonGroup(json, js1, js2); }()) as a single
			// expression. A child whose genJS is null or empty is skipped, so no stray comma is
			// added.
			sb.append("(function(){");
			sb.append("\t\treturn new MUIButtonGroup(");
			sb.append(this.toJSON());
			// 子标签数据
			for (int i = 0; i < childTagList.size(); i++) 
			{
				String tagJS = childTagList.get(i).genJS();
				
				if(tagJS != null && !"".equals(tagJS))
				{
					sb.append(","+ tagJS);
				}
			} 
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【MUIButtonGroup】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align); // left | right | center
			jsonObject.put("hidden", hidden);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{

	}

	/* (non-Javadoc)
	 * @see com.solvovex.muif.taglib.MUISImpl#setHidden(boolean)
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.muif.taglib.MUISImpl#isHidden()
	 */
	public boolean isHidden()
	{
		return this.hidden;
	}
	
	public void setDomID(String domID)
	{
		this.domID = domID;
	}
	
	public void setAlign(String align)
	{
		this.align = align;
	}

	public int calculateHeight() throws JspException
	{
		// align空间行数 
		int width = getBoxWidth() - getPaddingLeft() - getPaddingRight() - getMarginLeft() - getMarginRight(); // 外围宽度固定，自适应子组件
		List<MUISImpl> childs = this.getChildren();
		int rowNum = 0;
		int lineWidth = 0;
		// Greedy wrapping: widths are summed until the running total exceeds the inner width, then
		// a new row starts with the current child. With an inner width of 200 and three children
		// of 80, the totals are 80, 160, then 240, which counts one row and restarts at 80. The
		// leftover adds a second row, giving 2 * 36 = 72. No children gives 0.
		for (MUISImpl child : childs) 
		{
			lineWidth += child.calculateWidth();
			
			if(lineWidth > width)
			{
				rowNum++;
				lineWidth = child.calculateWidth();
			}
		}
		if(lineWidth > 0)
		{
			rowNum++;
		}

		return rowNum * 36; // 每行高度36
	}

	@Override
	public int calculateWidth() throws JspException
	{
		// The group takes the full inner box width, whatever its children need.
		return getBoxWidth() - getPaddingLeft() - getPaddingRight() - getMarginLeft() - getMarginRight(); // 外围宽度固定，自适应子组件
 	}

	@Override
	public String getName()
	{
		// 无Name功能
		return null;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		return calculateHeight();
	}

	@Override
	public void setLabelWidthScale(String width)
	{
		// 无Label功能
	}

	@Override
	public String getLabelWidthScale()
	{
		return null;
	}

	@Override
	public void setValueWidthScale(String width)
	{
		// 无Value功能
	}

	@Override
	public String getValueWidthScale()
	{
		return null;
	}
}
