/*
 * Server-side model of a list image. It produces no HTML and emits a JavaScript expression that
 * creates a MUIListImage from its JSON. Size and shape are stored as strings and passed unchanged
 * into the JSON, so a value like "40" arrives on the client as text, not as a number. The
 * server-side size methods report a fixed width of 200 and a height of zero, separate from the
 * width and height fields. Any after-init script goes to the parent, which has to be set first.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListImageTagImpl extends MUIListViewSImpl {
	private String name;
	private String type;
	/**
	 * Kept as the raw attribute text; nothing on this side parses or checks it.
	 */
	private String height;
	private String width;
	private String radius;

	private String domID;
	private String onclick;
	private String defaultValue;


	public void init() throws JspException {
		
	}

	public String genHTML() throws JspException {
		// An empty string, so all of this component's output comes from genJS.
		return "";
	}

	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){")
		  .append("\t\treturn new MUIListImage(")
		  .append(this.toJSON())
		  .append("\t\t);")
		  .append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		
		try {
			// Extends the superclass JSON. Fields that are null are left out because org.json's
			// put removes a key given a null value.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
			jsonObject.put("width", this.width);
			jsonObject.put("height", this.height);
			jsonObject.put("radius", this.radius);
			jsonObject.put("type",this.type);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("defaultValue",this.defaultValue);
			return jsonObject.toString();
		} catch (JSONException ex) {
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		
		// This 200 is used in server-side layout, whatever the width field holds.
		return 200;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Passes the script up to the parent and fails with JspException when this component has
		// no parent.
		MUISImpl parent=this.getParent();
		if(parent==null){
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * gets image name.
	 *
	 * @return name of image
	 */
	public String getName() {
		return name;
	}

	/**
	 * sets image name.
	 *
	 * @param name image name
	 */
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getWidth() {
		return width;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public String getRadius() {
		return radius;
	}
	public String getDomID() {
		return domID;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public String getOnclick() {
		return onclick;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getDefaultValue() {
		return defaultValue;
	}



}
