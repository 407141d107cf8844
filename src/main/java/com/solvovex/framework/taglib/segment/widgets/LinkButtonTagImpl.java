/*
 * Holds the attributes of a link-button segment element and turns them into page output. genHTML
 * builds the button markup, toJSON merges these attributes into the JSON from the SegmentElement
 * base, and genJS wraps that JSON in a new LinkButton(...) script call. The setters fill the
 * fields before any output is generated. getName, colspan and the size methods feed layout code
 * outside this class: width is estimated from the value text and height is fixed.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@desc:l链接按钮
 */
@SuppressWarnings("serial")
public class LinkButtonTagImpl extends SegmentElement implements SegmentElementImplI
{
	private String name;
	private String value;
	private String tip;
	private String onclick;
	private String assistIcon;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;
	private String domID;
	/**
	 * Both accessor pairs, getItemColspan/setItemColspan and getColspan/setColspan, read and write
	 * this one field.
	 */
	private int colspan;
	
	@Override
	public void init() throws JspException
	{

	}
	
	@Override
	public String genHTML() throws JspException
	{
		// The button text and the title fallback use the label that LabelValueUtil looks up, while
		// toJSON still sends the raw value.
		String linkButtonValue = LabelValueUtil.getLabelValue(value);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-segment-linkbutton\" name=\"" + name + "\"  id=\"" + domID + "\">\t\t");
		sb.append("\t\t<div class=\"dw-segment-linkbutton-dot\">●</div>\t\t");
		// When tip is null, the title repeats the button text.
		sb.append("\t\t<input class=\"dw-segment-linkbutton-text\" type=\"button\" value=\"" + linkButtonValue + "\" title=\"" + (tip != null ? tip : linkButtonValue) + "\" />");
		
		// The assist button appears when assistJSAction is set, or when the
		// STagNames.PDID_MATERIAL_SUPPORTED flag is on and metrialForPDID is set; onclick and
		// assistIcon never reach the markup and travel only in the JSON.
		if(assistJSAction != null || (STagNames.PDID_MATERIAL_SUPPORTED && metrialForPDID != null))
		{
			sb.append("	<input class=\"dw-segment-linkbutton-assistbtn\" type=\"button\" " + 
						(assistTip != null ? "title=\"" + assistTip + "\"":"	")
					+ "/>\t\t\t\t\t\t\t\t\t\t\t");
		}

		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			String jsonStr = super.toJSON();

			// Starting from the base class JSON keeps its fields, and the puts below add or
			// overwrite keys; org.json's put with a null value removes the key, so unset
			// attributes are absent rather than null.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("value", value);
			jsonObject.put("tip", tip);
			jsonObject.put("onclick", onclick);
			jsonObject.put("assistIcon", assistIcon);
			jsonObject.put("assistTip", assistTip);
			jsonObject.put("assistJSAction", assistJSAction);
			jsonObject.put("metrialForPDID", metrialForPDID);
			jsonObject.put("domID", domID);
			jsonObject.put("colspan", colspan);

			return jsonObject.toString();
		}
		catch(JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("new LinkButton(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		}
		catch(Exception e)
		{
			 // Any failure, including a JspException from toJSON, is wrapped again with this
			 // message.
			 throw new JspException("生成标签属性JSON数据时出错！", e); 
		}
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	@Override
	public int getItemColspan()
	{
		return colspan;
	}

	@Override
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}

	@Override
	public boolean getNextFollowed()
	{
		return false;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		// Height does not depend on the given width; it is always the SEGMENT_LINKBUTTON_HEIGHT
		// constant.
		return SegmentElement.SEGMENT_LINKBUTTON_HEIGHT;
	}
	
	public int getColspan()
	{
		return colspan;
	}

	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}
	

	@Override
	public int calculateElementWidth() throws JspException
	{
		final int CHN_CHAR_WIDTH_PX = 14;
		final int ENG_CHAR_WIDTH_PX = 8;
		
		// Width is 14 px per unit counted by StringUtil.getChnNumber plus 8 px per unit counted by
		// StringUtil.getchrNumber; counts of 2 and 3 give 28 + 24 = 52 px, and no padding or
		// margin is added.
		int valueWidthInPx = CHN_CHAR_WIDTH_PX * StringUtil.getChnNumber(value) + 
				 			 ENG_CHAR_WIDTH_PX * StringUtil.getchrNumber(value);
		
		return valueWidthInPx;
	}
}
