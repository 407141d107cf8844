/*
 * Server-side model of a list button. It produces no HTML and emits a JavaScript expression that
 * creates a MUIListButton from its JSON. toJSON adds name, domID, onclick, iconId, value and
 * iconAlign to the superclass JSON. The size methods report a fixed width of 200 and a height of
 * zero. Any after-init script is passed to the parent component, so a parent has to be set before
 * addAfterInitJS is called.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListButtonTagImpl extends MUIListViewSImpl {
	private String name;
	private String domID;
	private String onclick;
	private String iconAlign;
	private String iconId;
	private String value;



	public void init() throws JspException {
		
	}

	public String genHTML() throws JspException {
		// An empty string, so everything this component outputs comes from genJS.
		return "";
	}

	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){")
		  .append("\t\treturn new MUIListButton(")
		  .append(this.toJSON())
		  .append("\t\t);")
		  .append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		
		try {
			// Keys whose field is null are dropped by org.json's put, so the constructor only
			// receives the attributes that were set.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", this.name);
			jsonObject.put("domID", this.domID);
			jsonObject.put("onclick", this.onclick);
			jsonObject.put("iconId", this.iconId);
			jsonObject.put("value", this.value);
			jsonObject.put("iconAlign", this.iconAlign);
			
			return jsonObject.toString();
		} catch (JSONException ex) {
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		
		// A fixed width of 200, whatever the button's content is.
		return 200;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException {
		// This component does not collect script itself. It forwards the script to its parent,
		// which may forward it further up the tree, and it fails if no parent has been set.
		MUISImpl parent=this.getParent();
		if(parent==null){
			throw new JspException("解析【MUIListButtonTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * gets listbutton name.
	 *
	 * @return name of listbutton
	 */
	public String getName() {
		return name;
	}

	/**
	 * sets listbutton name.
	 *
	 * @param name listbutton name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * gets listbutton domID.
	 *
	 * @return domID of listbutton
	 */
	public String getDomID() {
		return domID;
	}

	/**
	 * sets listbutton domID.
	 *
	 * @param domID listbutton domID
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public String getOnclick() {
		return onclick;
	}
	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}
	public String getIconAlign() {
		return iconAlign;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public String getIconId() {
		return iconId;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}



}
