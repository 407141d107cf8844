/*
 * Produces a separator line element in three forms: fixed HTML of a line between two blank divs, a
 * client-side MUILine constructor call built from toJSON, and a fixed height for layout. It
 * extends MUISImpl directly and keeps its own domID and name fields, which toJSON adds to the
 * parent's JSON. Value, width-scale and after-init JS calls are accepted and ignored.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILineTagImpl extends MUISImpl implements MUIFormElementImplI {
	// 普通属性
	private String domID;
	private String name;

	public MUILineTagImpl() {
		super();
	}

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();

		// The markup depends only on domID; children added through addChild are not appended here.
		sb.append("<div class=\"dw-mui-mform-line-widget\" id=\"" + domID + "\">");
		sb.append("\t\t<div class=\"dw-mui-mform-line-widget-blank\"></div>");
		sb.append("\t\t<div class=\"dw-mui-mform-line-widget-line\"></div>");
		sb.append("\t\t<div class=\"dw-mui-mform-line-widget-blank\"></div>");
		sb.append("</div>");

		return sb.toString();

	}

	@Override
	public String genJS() throws JspException {

		try {
			StringBuffer sb = new StringBuffer();
			// The result is just new MUILine({...}), with no extra child arguments.
			sb.append("new MUILine(");
			sb.append(this.toJSON());

			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【MUIBlankRow】属性JSON数据时出错！", e);
		}

	}

	@Override
	public String toJSON() throws JspException {
		try {
			// 父类Impl的属性转化为JSON
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public void setValue(String value) {

	}

	@Override
	public String getName() {
		return name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the same fixed value as calculateHeight, regardless of width.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException {
		int totalHeight = 22;

		return totalHeight;
	}

	@Override
	public void setLabelWidthScale(String width) {

	}

	@Override
	public String getLabelWidthScale() {
		return null;
	}

	@Override
	public void setValueWidthScale(String width) {

	}

	@Override
	public String getValueWidthScale() {
		return null;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {

	}

	@Override
	public int calculateHeight() throws JspException {
		int totalHeight = 22;

		return totalHeight;
	}

	/**
	 * The width is the box width minus the left and right margins and padding; borders are not
	 * subtracted. For example, a box of 300 with margins of 10 and padding of 5 on each side gives
	 * 270.
	 */
	@Override
	public int calculateWidth() throws JspException {
		return getBoxWidth() - getMarginLeft() - getMarginRight() - getPaddingLeft() - getPaddingRight();
	}

}
