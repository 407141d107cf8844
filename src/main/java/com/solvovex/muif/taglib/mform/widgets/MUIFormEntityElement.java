/*
 * Extends the form element base with a name and DOM id. toJSON merges both keys into the base JSON
 * object, and release clears them for reuse.
 */
package com.solvovex.muif.taglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIFormEntityElement extends MUIFormElement {
	protected String name	= null;
	protected String domID 	= null;
	public MUIFormEntityElement() {
		
	}

	public void release() {
		name		= null;
		domID 		= null;
	}

	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A null name or domID leaves its key out, since org.json removes keys put with a null
			// value.
			jsonObject.put("name", name);
			jsonObject.put("domID",domID);
			return jsonObject.toString();
		} catch(JSONException e) {
			throw new JspException(e);
		}
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getDomID() {
		return domID;
	}
}
