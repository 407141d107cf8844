/*
 * Adds a column span and a follow-on flag to MFormEntityElement's JSON; container and simple
 * elements both build on it and extend toJSON the same parse, add, serialize way.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MAdjustableColspanElement extends MFormEntityElement
{	
	/**
	 * Number of form columns the element spans; it is 0 after construction and after release.
	 */
	protected int colspan = 0;
	protected boolean nextTagFollowed = false;
	
    /** 
     * 清空标签成员变量值，便于复用
     */
    public void release()
    {
        this.colspan = 0;
        this.nextTagFollowed = false;
        super.release();
    }

    /** 
     * 转换标签属性为JSON字符串
     */
    public String toJSON() throws JspException
    {
        try
        {
            // The parent's JSON is parsed first, so these keys are added alongside the inherited
            // attributes instead of replacing them.
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("colspan", this.colspan);
            jsonObject.put("nextTagFollowed", this.nextTagFollowed);
            return jsonObject.toString();
        }catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }
    
    public void setNextTagFollowed(boolean nextTagFollowed) {
        this.nextTagFollowed = nextTagFollowed;
    }

}
