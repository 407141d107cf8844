/*
 * Layout element for the mbuttons group. genHTML wraps the HTML of the buttons in an inner div
 * with alignment, inside an outer div that is not displayed. genJS emits a self-invoking function
 * that constructs MUTPButtons from this element's JSON, followed by the MUTPButton expression of
 * each button. Colspan, hidden state and size modes are inherited and set by MUTPButtonsTag; align
 * is the only field declared here.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUTPButtonsTagImpl extends MAdjustableColspanContainerElement implements
		MFormElementImplI
{

	private String align;

	/**
	 * 不做初始化处理。
	 */
	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		// An empty group adds nothing to the HTML, but genJS still emits an MUTPButtons
		// constructor with no button arguments.
		if (this.getChildren().size() == 0) // 没有按钮时，不生成button标签。
			return "";

		StringBuffer sb = new StringBuffer();
		// The outer div id is domID plus _container and it starts with display:none; the inner div
		// carries domID, name and text-align taken from align.
		sb.append("<div id=\"" + domID + "_container" + "\" style=\"display:none;\">");
		sb.append("\t\t<div id=\"" + domID + "\" name=\"" + name
				+ "\" class=\"dw-mutpbuttons\" style=\"text-align:" + align + ";\">");
		String html = "";
		for (int i = 0; i < this.getChildren().size(); i++)
		{
			// Children whose HTML is null or empty are skipped.
			html = this.getChildren().get(i).genHTML();
			if (html == null || "".equals(html))
				continue;

			sb.append(html);
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException
	{

		StringBuffer sb;
		try
		{
			String js;
			// The cast expects the inherited children list to be an ArrayList; any other list type
			// raises ClassCastException, which the catch wraps in a JspException naming the tag.
			ArrayList<MImpl> childTagList = (ArrayList<MImpl>) this.getChildren();
			sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new MUTPButtons(");
			sb.append(toJSON());

			// Each non-empty child expression follows a comma, for example (function(){ return new
			// MUTPButtons({...},new MUTPButton({...})); }()) for a single button.
			for (int i = 0; i < childTagList.size(); i++)
			{
				js = childTagList.get(i).genJS();
				if (js == null || "".equals(js))
					continue;

				sb.append("," + js);
			}
			sb.append("\t\t);");
			sb.append("}())");
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【mbuttons:" + name + "】属性JSON数据时出错！", e);
		}

		return sb.toString();
	}

	/**
	 * 获得标签属性。
	 */
	public String toJSON() throws JspException
	{
		JSONObject jsonObject;
		String jsonStr;
		try
		{
			// The inherited properties come from super.toJSON and align is put on top of them; a
			// null align removes the key.
			jsonStr = super.toJSON();
			jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 获取itemcolspan属性。
	 */
	public int getItemColspan()
	{

		return colspan;
	}

	/**
	 * 获取nextTagFollowed属性。
	 */
	public boolean getNextFollowed()
	{
		return nextTagFollowed;
	}

	/**
	 * 获取名字
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 为MFormElementImplI接口添加的方法。
	 */
	public void setValue(String value)
	{
	}

	/** 设置mbutton组的对齐方式。值的范围：left、center、right。默认 为center。 */
	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;

	}

	/**
	 * 计算标签实现类本身的高度。
	 */
	public int calculateHeight() throws JspException
	{
		// Delegates to calculateElementHeight with the box width, so the result is 0.
		return calculateElementHeight(this.getBoxWidth());
	}

	public int calculateWidth() throws JspException
	{
		// The width is always 300, whatever the children or hidden state.
		return 300;
	}

	/**
	 * 计算元素里所有孩子标签的总宽度。
	 */
	public int calculateElementSumWidth() throws JspException
	{
		if (isHidden())
		{ // 隐藏标签宽度为0。
			return 0;
		}

		return 0;
	}

	/**
	 * 计算元素里所有孩子标签的总高度。
	 */
	public int calculateElementHeight(int boxWidth) throws JspException
	{
		if (isHidden())
		{ // 隐藏标签高度为0。
			return 0;
		}

		// Visible and hidden groups both report 0.
		return 0;

	}

}
