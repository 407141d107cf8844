/*
 * Renders one button both as an HTML fragment (genHTML) and as a client-side constructor call
 * (genJS) built from toJSON. MButtonTag fills it through the setters, and nested tags add children
 * whose HTML is packed into the contextmenu key. The layout queries return fixed values: colspan
 * 0, height 0 and not followed. The enclosing MButtonsTagImpl therefore measures buttons from
 * getValue.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.taglib.STagNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MButtonTagImpl extends MAbstractButton implements MFormElementImplI
{
	private boolean widthFixed;
	private String value;
	private String assistIcon;
	private String assistTip;
	private String assistJSAction;
	private String metrialForPDID;
	private String backgroundColor=null;
	private String fontColor=null;
	
	public void init() throws JspException
    {

    }

	public String genHTML()throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<span id=\"" + this.domID + "\" class=\"dw-mtextButton\">");
        // When a colour is missing, the color or background-color declaration is still emitted
        // with an empty value; name and both colours are inserted as given.
        sb.append("<a name=\""+this.name+"\" class='dw-mtextButton-text' style=\"color:"+(this.fontColor!=null?this.fontColor:"")+"; background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";\" href=\"###\"");
        
        // The tooltip falls back to the visible value when no title is set, so the title attribute
        // is always present.
        if (title != null && !"".equals(title))
        {
            sb.append(" title=\"" + title + "\" ");
        }else
        {
            sb.append(" title=\"" + value + "\" ");
        }
        sb.append(">");
        
        sb.append(value);
        sb.append("</a>");
       

        // The assist anchor appears when an assist action exists, or when the STagNames flag is on
        // and a material id is set; disabled and assistTip apply only to this anchor.
        if (this.assistJSAction != null || (STagNames.PDID_MATERIAL_SUPPORTED &&this.metrialForPDID != null))
        {
        	sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-mtextButton-assistbtn\" href=\"###\" ");
            
            if (this.disabled)
            {
                sb.append(" disabled ");
            }
            
            if (assistTip != null)
            {
                sb.append(" title=\"" + assistTip + "\" \t\t") ;
            }
            
            sb.append(">");
            sb.append("</a>");
        }
        sb.append("</span>");
        return sb.toString();
    }
	
	
	 public String toJSON() throws JspException
    {
        try
        {
            // super.toJSON already supplies MAbstractButton's keys, including disabled, which is
            // put again below with the same value.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            
            jsonObject.put("widthFixed", this.widthFixed);
            jsonObject.put("value", this.value);
            jsonObject.put("assistJSAction", this.assistJSAction);
            jsonObject.put("assistIcon", this.assistIcon);
            jsonObject.put("assistTip", this.assistTip);
            jsonObject.put("metrialForPDID", this.metrialForPDID);
            jsonObject.put("disabled", this.disabled);
            
            StringBuffer ctxMenu=new StringBuffer();
            // Each child's HTML is concatenated into one string, so with no children contextmenu
            // is an empty string.
            for (int i = 0; i < getChildren().size(); i++)
            {
                MImpl tagImpl = getChildren().get(i);
                ctxMenu.append(tagImpl.genHTML());
            }
            jsonObject.put("contextmenu", ctxMenu.toString());
            return jsonObject.toString();
        }catch (JSONException e)
        {
            throw new JspException(e);
        }
    }


    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // Yields an expression such as new MButton({...}), which MButtonsTagImpl passes as an
            // argument to new MButtons.
            sb.append("new MButton(");
            sb.append(toJSON());
            sb.append(")");
            return sb.toString();
        }catch (Exception e)
        {
            // Any failure while building the JSON, including one from a child's genHTML, is
            // rethrown with a fixed message.
            throw new JspException("生成标签属性JSON数据时出错！",e);
        }
    }


	/**
	 * A button claims no columns of its own; its MButtonsTagImpl container reports the colspan.
	 */
	public int getItemColspan()
	{
		return 0;
	}


	public boolean getNextFollowed()
	{
		return false;
	}


	public String getName()
	{
		return this.name;
	}


	public void setValue(String str)
	{
		this.value = str;
	}


	/** 
	 * @param widthFixed The widthFixed to set.
	 */
	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}


	/** 
	 * @param assistJSAction The assistJSAction to set.
	 */
	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}


	/**
	 * Ignored, since getItemColspan always returns 0.
	 */
	public void setItemColspan(int colspan)
	{
		
	}


	/** 
	 * @param assistIcon The assistIcon to set.
	 */
	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}


	/** 
	 * @param assistTip The assistTip to set.
	 */
	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}


	/** 
	 * @param metrialForPDID The metrialForPDID to set.
	 */
	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}


	/**
	 * Read by MButtonsTagImpl to estimate each button's width from its label.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the backgroundColor
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param fontColor the fontColor to set
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * @return the fontColor
	 */
	public String getFontColor() {
		return fontColor;
	}

	/**
	 * Always 0, because the buttons container computes the row height for all of its buttons.
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}
	
	
}
