/*
 * Holds the data of one raw-HTML block and renders it. genHTML wraps the stored inner HTML in a
 * relatively positioned, scrollable div sized from the content width and height kept by MImpl.
 * genJS emits a constructor call whose argument is the JSON from toJSON. MHTMLTag fills the fields
 * through the setters before rendering, and after-init script is passed up to the parent impl.
 */
package com.solvovex.framework.mobileTaglib.HTML;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MHTMLTagImpl extends MImpl
{
    /**
     * 最小高度
     */
	private static final int MHTML_MIN_HEIGHT = 0;
	private String name;
	private String height;
	private String domID;
	private String innerHTML;
	
	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
	    StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"dw-mdiy\" id=\"" + domID +"\" "
        		 +"name=\"" + name + "\" "
                 +"style=\"position:relative;"
                 +"width:"+getContentWidth()+"px; "
                 +"height:"+getContentHeight()+"px;"
                 +(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")
                 + "overflow:auto;\">");
        // Inner HTML is appended unescaped, and null or empty leaves the div empty.
        if(innerHTML!=null && !"".equals(innerHTML))
            sb.append(innerHTML);
        sb.append("</div>");
        return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
        StringBuffer sb = new StringBuffer();
        sb.append("new Diy("+this.toJSON()+")");
        return sb.toString();
	}
	
	
	  /**
     * 将当前元素按JSON格式写出来。
     * @return String
     */
    public String toJSON() throws JspException
    {
        try
        {
            // The base JSON from MImpl is parsed and extended, so these three keys replace any
            // same-named keys it already holds.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("domID", domID);
            jsonObject.put("height", height);
            jsonObject.put("name", name);
            return jsonObject.toString();
        }
        catch (JSONException ex)
        {
            throw new JspException(ex);
        }
    }

	
	/**
	 * Height and width are the constants 0 and 200, whatever the inner HTML contains.
	 */
	@Override
	public int calculateHeight() throws JspException
	{
	    return MHTML_MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException
	{
	    return 200;
	}

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHeight()
    {
        return height;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public String getDomID()
    {
        return domID;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }
    

    public String getInnerHTML()
    {
        return innerHTML;
    }

    public void setInnerHTML(String innerHTML)
    {
        this.innerHTML = innerHTML;
    }
    
    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        MImpl parent = this.getParent();
        // Throws when the impl has no parent, so an unattached block cannot register after-init
        // script.
        if (parent == null)
        {
            throw new JspException("解析【HTMLTagImpl】时，找不到父元素。");
        }
        else
        {
            parent.addAfterInitJS(afterInitJS);
        }
    }
    

}
