/*
 * Renderer for a lane container. It emits an empty div and script that builds a LaneContainer from
 * this object's JSON, since the lanes are created client-side. The tag fills all fields before
 * rendering. genHTML sizes the div from the layout content size, while __genHTML gives a top-level
 * page a div that fills its container. After-init script is not kept here but is forwarded to the
 * parent renderer.
 */
package com.solvovex.framework.mobileTaglib.mlaneContainer;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 摘    要： 渲染标签,生成html和js
 */
public class MLaneContainerTagImpl extends MImpl {
	private String name;
	private String height;
	private String width;
	private String domID;
	private boolean showLaneSwitcher;
	/**
	 * Minimum height reported to the layout, in pixels.
	 */
	private final int MIN_HEIGHT = 40;
	public MLaneContainerTagImpl(){
	}
	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}
	        
	public void init() throws JspException {
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\"  name=\"" + name + "\"");
		// With display type 0 the div is laid out inline-block with bottom alignment, including
		// old-browser fallbacks. Any other type keeps block layout.
		sb.append(" \tstyle=\"" + "height:" + this.getContentHeight() + "px; "
				+ "width:" + this.getContentWidth() + "px;"
				+ (getDisplayType() == 0?"display:inline-block;*display:inline;zoom:1;"+"vertical-align:bottom;"+"vertical-align:baseline\\0;":"")
				+ "\" ");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");
		return sb.toString();
	}
	public String __genHTML() throws JspException{
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\"");
		sb.append(" \tstyle=\"height:100%;width:100%;\"");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t \treturn\tnew LaneContainer(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("showLaneSwitcher", showLaneSwitcher);
			// tagType in the JSON is fixed at 4, independent of the value the tag passes to
			// setTagType.
			jsonObject.put("tagType", 4);
			return jsonObject.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException {
		return 10;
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
	 
	public boolean isShowLaneSwitcher() {
		return showLaneSwitcher;
	}
	 
	public void setShowLaneSwitcher(boolean showLaneSwitcher) {
		this.showLaneSwitcher = showLaneSwitcher;
	}

	/**
	 * Requires a parent renderer. A top-level container with no parent throws here instead of
	 * holding the script.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MImpl parent = this.getParent();
		if (parent == null) {
			throw new JspException("解析【LaneContainerTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
