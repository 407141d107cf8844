/*
 * Renders one text button both as HTML markup and as a JavaScript constructor call. genHTML writes
 * a span holding the main anchor and, when an assist action or material id applies, a second
 * assist anchor. genJS wraps toJSON, which extends the superclass JSON with the button fields and
 * with the concatenated HTML of the children under contextmenu. The tag handler fills all fields
 * through setters before either method runs. Fields not declared here, such as domID, name, title
 * and disabled, come from MAbstractButton.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.taglib.STagNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @explain MUTPButtonTag标签实现类
 * 
 */
public class MUTPButtonTagImpl extends MAbstractButton implements MFormElementImplI
{

	private boolean widthFixed;
	private String value;
	private String assistIcon;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;
	private String backgroundColor;

	private String fontColor;

	/**
	 * 不做初始化处理。
	 */
	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<span id=\"" + domID + "\" class=\"dw-mutptextButton\">");
		// A null color becomes an empty CSS value; for example fontColor null and backgroundColor
		// red give style="color:; background-color:red;".
		sb
		        .append("<a name=\"" + name + "\" class='dw-mutptextButton-text' style=\"color:"
		                + (fontColor != null ? fontColor : "") + "; background-color:"
		                + (backgroundColor != null ? backgroundColor : "") + ";\" "
		                + "href=\"###\"");
		// A non-empty title becomes the tooltip; otherwise value is used, which the tag handler
		// has already changed from null to an empty string.
		if (title != null && !"".equals(title))
			sb.append(" title=\"" + title + "\" ");
		else
			sb.append(" title=\"" + value + "\" ");
		sb.append(">");

		sb.append(value);
		sb.append("</a>");
		// 辅助按钮。
		if (assistJSAction != null || STagNames.PDID_MATERIAL_SUPPORTED && metrialForPDID != null)
		{
			sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-mutptextButton-assistbtn\" href=\"###\" ");
			// Only the assist anchor receives the disabled attribute; the main anchor never does.
			if (disabled)
			{
				sb.append(" disabled ");
			}
			if (assistTip != null)
				sb.append(" title=\"" + assistTip + "\" \t\t");
			// The assist anchor has no text and assistIcon is not written into the HTML; it
			// reaches the client only through toJSON.
			sb.append(">");

			sb.append("</a>");
		}
		sb.append("</span>");

		return sb.toString();

	}

	/*
	 * (non-Javadoc)
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#toJSON()
	 */
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the superclass JSON so inherited properties are kept, then puts the
			// button-specific fields on top.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("widthFixed", this.widthFixed);
			jsonObject.put("value", this.value);
			jsonObject.put("assistJSAction", this.assistJSAction);
			jsonObject.put("assistIcon", this.assistIcon);
			jsonObject.put("assistTip", this.assistTip);
			jsonObject.put("metrialForPDID", this.metrialForPDID);
			jsonObject.put("disabled", this.disabled);

			StringBuffer ctxMenu = new StringBuffer();
			// The HTML of each child is concatenated into one string; with no children,
			// contextmenu is an empty string.
			for (int i = 0; i < this.getChildren().size(); i++)
				ctxMenu.append(this.getChildren().get(i).genHTML());

			jsonObject.put("contextmenu", ctxMenu.toString());
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}

	}

	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Produces an expression such as new MUTPButton({...}), which the group impl places as
			// an argument after its own JSON.
			sb.append("new MUTPButton(");
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	/**
	 * 为MFormElementImplI接口添加的方法。MButtons标签在itemcolspan属性为0。
	 */
	public int getItemColspan()
	{
		return 0;
	}

	/**
	 * 为MFormElementImplI接口添加的方法。MButtons标签在nextTagFollowed属性为false。
	 */
	public boolean getNextFollowed()
	{
		return false;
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
		this.value = value;
	}

	/**
	 * 按钮宽度是否固定。
	 */
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	/**
	 * 辅助按钮点击事件js函数名。
	 */
	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	/**
	 * 为MFormElementImplI接口添加的方法。空实现。
	 */
	public void setItemColspan(int colspan)
	{

	}

	/**
	 * 辅助按钮的图标。
	 */
	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	/**
	 * 辅助按钮的提示文本。
	 */
	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	/**
	 * Returns 0 for any width.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}

	/**
	 * 获取按钮显示文本。
	 */
	public String getValue()
	{
		return this.value;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public String getFontColor()
	{
		return this.fontColor;
	}

}
