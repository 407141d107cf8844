/*
 * Extends the colspan element with a width, a fixed-width flag and a title, and appends them as
 * widthFixed, width and title keys to the inherited JSON.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MAdjustableColspanSimpleElement extends MAdjustableColspanElement
{	
	protected boolean widthFixed = false;
	protected int width = 0;
	protected String title = null;

	
    /** 
     * 清空标签成员变量值，便于复用
     */
    public void release()
    {
        this.widthFixed = false;
        this.width = 0;
        this.title = null;
        // Own fields are cleared before delegating upward, so the same call also resets colspan
        // and nextTagFollowed in the parent.
        super.release();
    }

    /** 
     * 转换标签属性为JSON字符串
     */
    public String toJSON() throws JspException
    {
        try
        {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("widthFixed",this.widthFixed);
            jsonObject.put("width",this.width);
            // A null title is left out of the JSON entirely, because org.json's put removes a key
            // whose value is null.
            jsonObject.put("title",this.title);
            return jsonObject.toString();
        }catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * @param widthFixed The widthFixed to set.
     */
    public void setWidthFixed(boolean widthFixed) {
        this.widthFixed = widthFixed;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
	
}
