/*
 * Renders one button. genHTML writes an outer div holding empty icon and text divs, and genJS
 * passes the toJSON output to a MUIButton constructor. The size methods give a fixed height and a
 * width that is either filled from the box or estimated from icon and text. The tag handler sets
 * all fields before any of these run.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIButtonTagImpl extends MUISImpl
{
	private String name;       // 按钮NAME属性值
	private String value;      // 按钮默认值
	private String iconId;
	private String iconAlign;  // left-左对齐图标，right-右对齐图标
	private boolean disabled;  // true-禁用，false-启用
	private String width;      // need-宽度按需，fill-宽度填充(视使用场景而变化，有时会基于祖先元素宽度等，表现为收缩行为)
	private String onclick;    // 点击回调函数
	private String domID;      // 标签DOM对应ID

	public void init() throws JspException
	{
		
	}

	/* (non-Javadoc)
	 * @see com.solvovex.muif.taglib.MUISImpl#genHTML()
	 */
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mui-button\">");
		// Only left, after trimming, puts the icon first; any other value, such as right, puts the
		// text div first.
		if(iconAlign.trim().equals("left"))
		{
			sb.append("\t<div class=\"dw-mui-button-icon\" style=\"background-size:20px 20px !important;\"></div>");
			sb.append("\t<div class=\"dw-mui-button-text\"></div>");
		}
		else
		{
			// 考虑到 div float show 的问题，采用倒序
			sb.append("\t<div class=\"dw-mui-button-text\"></div>");
			sb.append("\t<div class=\"dw-mui-button-icon\" style=\"background-size:20px 20px !important;\"></div>");
		}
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
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIButton(");
			sb.append(this.toJSON());
			sb.append(")");
			
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}
	
	public String toJSON() throws JspException
	{
		try
		{
			// Under org.json, a null String such as an unset iconId or onclick removes its key, so
			// the client object sees it as absent.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);             // 按钮NAME属性值
			jsonObject.put("value", value);           // 按钮默认值
			jsonObject.put("iconId", iconId);         // 按钮图标标识
			jsonObject.put("iconAlign", iconAlign);   // 按钮图标位置 left-左对齐图标，right-右对齐图标
			jsonObject.put("disabled", disabled);     // 按钮是否置灰禁用 true-禁用，false-启用
			jsonObject.put("width", width);           // 按钮宽度 need-宽度按需，fill-宽度填充(视使用场景而变化，有时会基于祖先元素宽度等，表现为收缩行为)
			jsonObject.put("onclick", onclick);       // 点击回调函数
			jsonObject.put("domID", domID);           // 标签DOM对应ID
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setIconId(String iconId)
	{
		this.iconId = iconId;
	}
	
	public void setIconAlign(String iconAlign)
	{
		this.iconAlign = iconAlign;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		
	}

	@Override
	public int calculateHeight() throws JspException 
	{
		// The button reports a height of 35 px whatever its content.
		return 35; // default
	}

	@Override
	public int calculateWidth() throws JspException 
	{
		int buttonWidth = getBoxWidth() - getMarginLeft() - getMarginRight() - getPaddingLeft() - getPaddingRight(); // 按钮宽度默认填充
		// In need mode the box-based width is dropped for an estimate. It adds 20 px, plus 26 for
		// a non-empty iconId, plus 14 per character and 6 for a non-null value. A value of length
		// 2 with an icon gives 26 + 34 + 20 = 80, or 34 + 20 = 54 without one. In fill mode the
		// width is the box width minus margins and paddings.
		if(width.equals("need"))
		{
			buttonWidth = 0;
			if(iconId != null && !iconId.equals(""))
			{
				buttonWidth += 20;
				buttonWidth += 6;
			}
			if(value != null)
			{
				buttonWidth = buttonWidth + value.length() * 14 + 6; // 每字宽度按14px计
			}
			buttonWidth += 20;
		}
		return buttonWidth; 
	}
}
