/*
 * Renders a label as an empty div whose text, tooltip and styles are filled in on the client
 * through data-bind expressions. genJS wraps toJSON's output in "new MLabel(...)". toJSON adds the
 * style fields to the superclass JSON, giving the client object the value, bold, fontColor and
 * other entries those bindings read. calculateElementHeight estimates the label's height from its
 * text and the width it is given.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签实现类，负责生成html，js
 */
public class MLabelTagImpl extends MAdjustableColspanSimpleElement implements MFormElementImplI
{
	private String align; // 对齐方式
	private String fontColor; // 字体颜色
	private boolean bold; // 是否加粗
	private String backgroundColor; // 背景色
	private boolean underline; // 是否加下划线
	private String value; // 值
	private boolean oblique; // 是否斜体

	/**
	 * 构造函数
	 */
	public MLabelTagImpl()
	{
		super();
	}

	public void init() throws JspException
	{
	}

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		// The div holds no text itself; its content comes from the bound value, and text-align
		// falls back to right when align() is empty.
		sb.append("<div class=\"dw-mform-label\"id=\"" +  domID + "\" name=\"" + name + "\" data-bind=\"html: value, attr:{title:title},style: " 
				+ "{   fontWeight: bold() ? 'bold' : 'normal', "
				+ "   color: fontColor(), "
				+ "   textDecoration: underline() ? 'underline' : '', "
				+ "   backgroundColor: backgroundColor(), "
				+ "   textAlign: align() ? align : 'right', " // 默认右对齐
				+ "   fontStyle: oblique() ? 'oblique' : '' }\""
				+ "></div>");

		return sb.toString();
	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new MLabel(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e)
		{
			// The label's name goes into the message to show which label failed.
			throw new JspException("生成标签【Mlabel:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException
	{
		try
		{
			// The superclass JSON is parsed and extended, so these keys replace any same-named
			// ones from it.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("value", value);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * Returns the colspan set on this impl, which MLabelTag always sets to 2.
	 */
	public int getItemColspan()
	{
		return colspan;
	}

	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}


	public void setOblique(boolean oblique)
	{
		this.oblique = oblique;
	}	

	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	/**
	 * 根据文本内容及可用宽度计算元素高度，隐藏或无可用宽度时为0
	 */
	@Override
	public int calculateElementHeight(int boxWidth) throws JspException
	{
		// Horizontal margins, borders and paddings are subtracted from the box width; for example,
		// a box of 300 with borders of 1 and paddings of 5 on each side leaves 288. If that is not
		// positive, or the label is hidden, the height stays 0. Otherwise the vertical spacing is
		// added to the text height: marginTop 6 from MLabelTag plus text of 20, with all other
		// spacing 0, gives 26.
		int totalHeight = 0;
		// 计算宽度
		
		int contentWidth = boxWidth - this.getMarginLeft() - this.getBorderLeft() - this.getPaddingLeft()
				- this.getPaddingRight() - this.getBorderRight() - this.getMarginRight();
		if ((contentWidth > 0) && (!this.isHidden()))
		{
			// 计算高度
			int contentHeight = 0;
			contentHeight = MFormUtil.calcTextContentHeight(value, contentWidth);
			totalHeight = this.getMarginTop() + contentHeight + this.getBorderTop() + this.getPaddingTop()
					+ this.getPaddingBottom() + this.getBorderBottom() + this.getMarginBottom();
		}

		return totalHeight;
	}
}
