/*
 * Form element that carries a field name and DOM id and adds both to the JSON produced by its
 * superclass.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MFormEntityElement extends MFormElement {
	/**
	 * 记录域名和与之相关的控件
	 */
	protected String name = null;
	/**
	 * 控件的ID
	 */
	protected String domID = null;

	/**
	 * 将各属性设置为空或0值
	 */
	public void release(){
		this.name = null;
		this.domID = null;
	}
	
	@Override
	public String toJSON() throws JspException {
		try {
			// The superclass output is parsed as a JSON object and extended; with org.json,
			// putting a null name or domID removes that key instead of writing null.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
}
