/*
 * Holds one grid cell's settings and renders its skeleton. genHTML writes empty icon and text
 * containers. iconId, value and onclick reach the page only inside the JSON passed to the
 * client-side MUILattice constructor in genJS. The group impl sizes the cell, so this impl reports
 * its own width and height as 0.
 */
package com.solvovex.muif.taglib.lattice;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MUILattice：网格内容
 */
public class MUILatticeTagImpl extends MUISImpl {
	/**
	 * 名称<br>
	 */
	private String name = null;
	/**
	 * 图标<br>
	 */
	private String iconId = null;
	/**
	 * 文字<br>
	 * 网格中显示的文字
	 */
	private String value = null;
	/**
	 * onclick<br>
	 */
	private String onclick = null;
	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mui-lattice\"" + "id=\"" + domID + "\" name=\"" + name + "\" >");
		sb.append("	<div class=\"dw-mui-lattice-icon-container\">");
		// The icon div has a fixed 35 by 35 px background size but no image, and the text div is
		// empty.
		sb.append("		<div class=\"dw-mui-lattice-icon\" style=\"background-size:35px 35px !important;\"></div>");
		sb.append("	</div>");
		sb.append("	<div class=\"dw-mui-lattice-text-container\">");
		sb.append("		<div class=\"dw-mui-lattice-text\"></div>");
		sb.append("	</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUILattice(");
		sb.append(toJSON());					
		sb.append("		);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// Extends the base class JSON with the cell fields. A null field, such as an unset
			// onclick, is left out because org.json's put removes the key for a null value.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("iconId", iconId);
			jsonObject.put("value", value);
			jsonObject.put("onclick", onclick);
			jsonObject.put("domID", domID);		
		} catch (JSONException e) {
			throw new JspException(e);
		}
		return jsonObject.toString();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
}
