/*
 * Holds the resolved settings of one list text item and serialises them for the client. The owning
 * tag fills it through the setters, including the pixel values finalFontSize and finalLineHeight
 * worked out from the keywords. It produces no HTML of its own; a list view's genJS places this
 * item's genJS output as an extra argument to the MUIListView constructor call.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListTextTagImpl extends MUIListViewSImpl
{
	private String onclick;

	private String domID;

	private String name;

    private boolean fontBold;
	
	private boolean fontOblique;
	
	private boolean fontUnderline;
	
	private String fontColor;
	
	private String fontSize;
	
	private String lineHeight;

    /**
     * Pixel size chosen by MUIListTextTag from fontSize, for example 14 for "medium"; both the
     * keyword and this number go into the JSON.
     */
    private int finalFontSize;
	
	private int finalLineHeight;

	private int maxRowspan;

	public void init() throws JspException
	{
		
	}

	/**
	 * Returns an empty string, so the item contributes no markup to the page.
	 */
	public String genHTML() throws JspException
	{
		return "";
	}

	/**
	 * Wraps the constructor call in an immediately invoked function, giving
	 * "(function(){\t\treturn new MUIListText({...}\t\t);}())", so the result is an expression
	 * that can sit in an argument list.
	 */
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();

		sb.append("(function(){");

		sb.append("\t\treturn new MUIListText(");
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the properties serialised by the superclass and adds this item's own.
			// With org.json, putting a null value such as an unset onclick or fontColor removes
			// the key, so those fields are absent rather than null in the output.
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("name", name);
			
			jsonObject.put("domID", domID);
			
			jsonObject.put("lineHeight", lineHeight);
			
			jsonObject.put("maxRowspan", maxRowspan);
			
			jsonObject.put("onclick", onclick);
			
			jsonObject.put("fontBold", fontBold);
			
			jsonObject.put("fontOblique", fontOblique);
			
			jsonObject.put("fontSize", fontSize);
			
			jsonObject.put("fontColor", fontColor);
			
			jsonObject.put("fontUnderline", fontUnderline);

			jsonObject.put("finalFontSize", finalFontSize);
		
			jsonObject.put("finalLineHeight", finalLineHeight);

			return jsonObject.toString();
		} catch (JSONException ex)
		{
			// JSON failures are rethrown as JspException so they surface through the normal tag
			// error path.
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException
	{
		return 0;
	}

	public int calculateWidth() throws JspException
	{
		// Fixed width of 200 regardless of content; calculateHeight likewise always returns 0.
		return 200;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// Script to run after initialisation is not kept here but passed up to the parent, which
		// must exist.
		MUISImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");

		parent.addAfterInitJS(afterInitJS);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public String getOnclick()
	{
		return onclick;
	}

	public void setLineHeight(String lineHeight)
	{
		this.lineHeight = lineHeight;
	}

	public String getLineHeight()
	{
		return lineHeight;
	}

	public void setMaxRowspan(int maxRowspan)
	{
		this.maxRowspan = maxRowspan;
	}

	public int getMaxRowspan()
	{
		return maxRowspan;
	}

	public void setFontBold(boolean fontBold)
	{
		this.fontBold = fontBold;
	}
	
	public boolean isFontBold()
	{
		return fontBold;
	}
	
	public void setFontOblique(boolean fontOblique)
	{
		this.fontOblique = fontOblique;
	}
    
	public boolean isFontOblique()
	{
		return fontOblique;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
	
	public String getFontColor()
	{
		return fontColor;
	}
	
	public void setFontSize(String fontSize)
	{
		this.fontSize = fontSize;
	}
	
	public String getFontSize()
	{
		return fontSize;
	}
	
	public void setFontUnderline(boolean fontUnderline)
	{
		this.fontUnderline = fontUnderline;
	}
	
	public boolean isFontUnderline()
	{
		return fontUnderline;
	}

	public void setFinalFontSize(int finalFontSize)
	{
		this.finalFontSize = finalFontSize;
	}
	
	public int getFinalFontSize()
	{
		return finalFontSize;
	}

	public void setFinalLineHeight(int finalLineHeight)
	{
		this.finalLineHeight = finalLineHeight;
	}
	
	public int getFinalLineHeight()
	{
		return finalLineHeight;
	}

}
