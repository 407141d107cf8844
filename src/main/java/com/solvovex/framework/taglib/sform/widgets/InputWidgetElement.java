/*
 * Shared base for elements made of one control. A subclass supplies only the control's HTML and
 * height. This class wraps the control in SFormWidgetLayout, emits new widgetName(json) for the
 * client, adds the message and scale fields to the JSON, and exposes colspan, nextTagFollowed and
 * name through FormElementImplI.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个输入控件的表单元素（复选框、文件选择框、密码框、多行文本框）共用的实现：
 * “标签 + 控件”布局、前台对象、JSON和表单元素接口。子类给出控件本身的HTML和高度。
 */
public abstract class InputWidgetElement extends TextElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private String invalideMessage;
	private String widthScale;
	private String formWidthScale;
	// 前台类名（出错提示用去掉S、首字母小写的标签名，如fileSelector）、样式名
	private final String widgetName;
	private final String cssName;

	protected InputWidgetElement(String widgetName, String cssName)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
	}

	/**
	 * 控件本身的HTML
	 */
	protected abstract String genWidgetHTML();

	/**
	 * 控件本身的高度
	 */
	protected abstract int getWidgetHeight();

	@Override
	public String genHTML() throws JspException
	{
		// genWidgetHTML is called on every render, so subclass state such as hidden or maxLength
		// is read at that time.
		return SFormWidgetLayout.genHTML(cssName, domID, labelValue, colspan, widthScale, required, readonly, genWidgetHTML());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			return "new " + widgetName + "(" + toJSON() + ")";
		}
		catch (Exception e)
		{
			// For example, SPassword becomes password in the message.
			throw new JspException("生成标签【" + widgetName.substring(1, 2).toLowerCase() + widgetName.substring(2) + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("invalideMessage", invalideMessage);
			jsonObject.put("widthScale", widthScale);
			jsonObject.put("formWidthScale", formWidthScale);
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
		// The subclass's control height is combined with the label height by the theme's rules.
		return SFormWidgetLayout.calculateHeight(labelValue, required, widthScale, colspan, width, getWidgetHeight());
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	@Override
	public void setItemColspan(int colspan)
	{
		// Called by initFormMatrix to clamp a colspan wider than the grid.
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

	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public void setFormWidthScale(String formWidthScale)
	{
		this.formWidthScale = formWidthScale;
	}
}
