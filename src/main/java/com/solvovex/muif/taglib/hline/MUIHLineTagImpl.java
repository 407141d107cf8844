/*
 * Renders the divider as a fixed div made of a blank part, a line part and a blank part. genJS
 * emits a script that builds a client-side MUIHLine from toJSON, which adds domID to the base
 * class JSON. The reported height is fixed at 2, and the width is derived from the box width.
 */
package com.solvovex.muif.taglib.hline;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MUIHLine：水平细分割线
 */
public class MUIHLineTagImpl extends MUISImpl {
	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID;

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"dw-mui-hline-widget\" id=\"" + domID + "\">");
		sb.append("		<div class=\"dw-mui-hLine-widget-blank\"></div>");
		sb.append("		<div class=\"dw-mui-hLine-widget-line\"></div>");
		sb.append("		<div class=\"dw-mui-hLine-widget-blank\"></div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUIHLine(");
		sb.append(toJSON());
		sb.append("		);");
		sb.append("}())");

		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(super.toJSON());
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
		return 2;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Content width is the box width minus both margins and both paddings. For example, a box
		// of 1000 with margins of 10 and paddings of 5 on each side gives 970.
		return this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight() - this.getPaddingLeft() - this.getPaddingRight();
	}

	/**
	 * 设置组件ID
	 *
	 * @param domID 组件ID
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
}
