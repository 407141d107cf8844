/*
 * Serializable column model produced by MGridButtonsTag. It stores the column's attributes and the
 * picture buttons in the order they were added. genJS renders all of it as one JavaScript
 * constructor call for the client grid.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MGridButtonsTagImpl extends MGridColumnElement implements
		MGridColumnI {
	private static final long serialVersionUID = 1L;
	protected String bodyAlign;
	private boolean hidden;
	protected String width;
	protected boolean widthFixed;
	/**
	 * Buttons in the order addPicButton received them, which is the order genJS emits them.
	 */
	private ArrayList<MGridPicButtonTagImpl> gridButtonArr = new ArrayList<MGridPicButtonTagImpl>();

	public MGridButtonsTagImpl() {
		super();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Output has the form new MGridButtons(<json>,<button1>,<button2>); with no buttons it
			// is just new MGridButtons(<json>).
			sb.append("new MGridButtons(" + this.toJSON());

			if (gridButtonArr != null) {
				for (int i = 0; i < gridButtonArr.size(); i++) {
					sb.append("," + gridButtonArr.get(i).genJS());
				}
			}

			sb.append(")");

			return sb.toString();
		} catch (Exception e) {
			// Any failure, JSON errors included, is rethrown as a JspException wrapping the cause.
			throw new JspException(e);
		}
	}

	public void addPicButton(MGridPicButtonTagImpl picButtonImpl) {
		gridButtonArr.add(picButtonImpl);
	}

	@Override
	public String toJSON() throws Exception {
		// The parent JSON is reparsed and the button-column fields are added, so a key set here
		// replaces a parent key of the same name.
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("hidden", hidden);
		return jsonObject.toString();
	}

	@Override
	public String getHead() throws JspException {
		return head;
	}

	@Override
	public String getName() throws JspException {
		return name;
	}

	public int getWidth() throws JspException {
		return 0;
	}

	public void setAlign(String align) {
		this.bodyAlign = align;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	@Override
	public boolean getRequired() throws JspException {
		// A buttons column always reports that it is not required.
		return false;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}
}
