/*
 * Renders a dropdown inside the shared frame as a read-only text input with an optional
 * placeholder. A mask label is shown only when readonly, and a suffix area holds the children's
 * HTML. Its script is new <widgetName>(json, child scripts...). widgetName, cssName and
 * widgetHeight are fixed at construction, which lets a subclass change the script class, CSS
 * prefix and height while reusing everything else; the public constructor gives the single-select
 * values.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选下拉框实现类：可选项通过JSON的codeArray传给前台，后缀子元素排在控件右侧。
 * 多选下拉框（MUIMultiDropdownTagImpl）只是前台类名、样式名和控件高度不同，沿用本类。
 */
public class MUISingleDropdownTagImpl extends MUICascadeElement implements MUIFormElementImplI
{
	private String placeholder;
	private String invalidMessage;
	// 前台类名、样式名、控件高度
	private final String widgetName;
	private final String cssName;
	private final int widgetHeight;

	public MUISingleDropdownTagImpl()
	{
		this("MUISingleDropdown", "dw-mui-mform-singledropdown", MUIFormElement.MUIFORM_DROPDOWN_HEIGHT);
	}

	/**
	 * Subclasses pass their own script class, CSS prefix and height; cssName prefixes every class
	 * in the markup, e.g. dw-mui-mform-singledropdown-widgets-value-input.
	 */
	protected MUISingleDropdownTagImpl(String widgetName, String cssName, int widgetHeight)
	{
		this.widgetName = widgetName;
		this.cssName = cssName;
		this.widgetHeight = widgetHeight;
	}

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"" + cssName + "-widgets\"" + (isHidden() ? " style=\"display:none;\"" : "") + ">");
		sbContent.append("<div class=\"" + cssName + "-widgets-value\">");
		// The input cannot be typed into and is out of the tab order (tabIndex=-1); the
		// placeholder attribute appears only when one is set.
		sbContent.append("<input name=\"" + name + "\" type=\"text\" readonly=\"readonly\" tabIndex=-1 class=\"" + cssName + "-widgets-value-input\""
				+ (placeholder != null ? " placeholder=\"" + placeholder + "\"" : "") + " style=\"" + (isHidden() ? "display:none;" : "") + "\"/>");
		sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\" style=\"" + (readonly ? "" : "display:none;") + "\"></label>");
		sbContent.append("</div>");
		// 后缀子元素
		sbContent.append("<div class=\"" + cssName + "-widgets-suffix\">");
		for (int i = 0; i < getChildren().size(); i++)
		{
			String html = getChildren().get(i).genHTML();
			// Only null child HTML is skipped; an empty string is appended and adds nothing.
			if (html != null)
			{
				sbContent.append(html);
			}
		}
		sbContent.append("</div>");
		sbContent.append("</div>");
		return MUIFormWidgetLayout.genHTML(cssName, domID, labelValue, required, sbContent.toString());
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new " + widgetName + "(");
			sb.append(toJSON());
			// Each child script becomes a further constructor argument, e.g. new
			// MUISingleDropdown(json,childJS).
			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【" + widgetName + ":" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// An unset placeholder or invalidMessage is left out, since org.json drops keys put
			// with null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("placeholder", placeholder);
			jsonObject.put("invalidMessage", invalidMessage);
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
		// Any positive width gives the fixed widgetHeight; zero width or hidden gives 0.
		if (width <= 0 || isHidden()) return 0;
		return widgetHeight;
	}

	/**
	 * 宽度比例不可配置：设置被忽略，取值为null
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

	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}
}
