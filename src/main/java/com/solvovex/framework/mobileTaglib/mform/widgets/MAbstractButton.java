/*
 * Holds the attributes shared by button implementations (disabled, onclick, title, functionId,
 * width) and layers them onto the JSON that MFormEntityElement produces. Subclasses such as
 * MButtonTagImpl call super.toJSON() first and then add their own keys. Each level parses its
 * parent's string, adds keys and serializes the result again.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MAbstractButton extends MFormEntityElement
{
	private static final long serialVersionUID = 1L;
	protected boolean disabled = false;
	protected String onclick = null;
	protected String title = null;
	protected String functionId = null;
	protected int width = 0;
	
	public void release()
	{
		this.disabled = false;
		this.onclick = null;
		this.title = null;
		this.functionId = null;
		this.width = 0;
	    // Own fields are cleared before delegating upward, so one release call resets every level
	    // of the hierarchy.
	    super.release();
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("disabled",this.disabled);
	    	// org.json's put removes a key whose value is null, so an unset onclick, title or
	    	// functionId is absent from the output rather than written as null.
	    	jsonObject.put("onclick",this.onclick);
	    	jsonObject.put("title",this.title);
	    	jsonObject.put("functionId",this.functionId);
	    	jsonObject.put("width",this.width);
			return jsonObject.toString();
		}catch(JSONException e){
			throw new JspException(e);
		}		
	}	

    /**
     * @param buttonDisabled The disabled to set.
     */
    public void setDisabled(boolean buttonDisabled) {
        this.disabled = buttonDisabled;
    }
    
    /**
     * @param onclick The onclick to set.
     */
    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }
    
    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param functionId The functionId to set.
     */
    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

	
}
