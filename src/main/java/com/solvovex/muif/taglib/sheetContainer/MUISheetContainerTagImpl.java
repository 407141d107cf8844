/*
 * Renders the sheet container as a div carrying size and margin styles with each child's HTML
 * inside, and as a script that builds a MUISheetContainer from toJSON. genJS passes only the JSON,
 * so children add no script here even though they add HTML. toJSON adds domID and name to the base
 * class JSON. calculateHeight returns MIN_HEIGHT (40) and calculateWidth returns 400 whatever the
 * children are. The height and width strings are only stored and returned; genHTML uses the
 * inherited content size getters instead.
 */
package com.solvovex.muif.taglib.sheetContainer;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUISheetContainerTagImpl extends MUISImpl {
    private final int MIN_HEIGHT =40;
    private String name;
    private String height;
    private String width;
    private String domID; 
	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// _frame_sheetContainer is written as an attribute with no value, alongside id and name.
		sb.append("<div id=\"" + domID + "\" _frame_sheetContainer name=\"" + name + "\"");
		sb.append(" 	style=\"height:" + this.getContentHeight() + "px;" + " width:" + getContentWidth() + "px;" +		
		(getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") +
		" margin-top:" + getMarginTop() + "px;" + " margin-right:" + getMarginRight() + "px;" + " margin-bottom:" + getMarginBottom() + "px;" + " margin-left:" + getMarginLeft() + "px;\" ");
		sb.append("     class=\"mui-sheetcontainer\">");
		List<MUISImpl> children=getChildren();
		for(int i=0;i<children.size();i++){
			// Child output is appended as returned, with no empty check as the title has.
			sb.append(children.get(i).genHTML());
		}		
		sb.append("</div>");
		return sb.toString();
	}	

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t \treturn new MUISheetContainer(");
		// No child scripts are appended, so the constructor receives the JSON alone.
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// The base JSON is parsed back and extended; a parse failure becomes a JspException.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("domID", domID);
			jsonObj.put("name", name);
			return jsonObj.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 400;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWidth(String width) {
		this.width = width;
	}


	public void setDomID(String domID) {
		this.domID = domID;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Scripts are forwarded up the parent chain; a container with no parent impl throws.
		MUISImpl parent = this.getParent();
		if(parent == null)
			throw new JspException("解析【MUISheetContainerTagImpl】时，找不到父元素。"); 
			
		parent.addAfterInitJS(afterInitJS);

	}
}
