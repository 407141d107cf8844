/*
 * Renders a layout panel as a div whose size and margins come from the inherited layout getters.
 * Border flags become CSS classes, and an optional background image and color are written inline.
 * Each child's HTML is placed inside the div. genJS wraps a LayoutPanel constructor call in a
 * self-invoking function, passing the panel's JSON followed by each child's script. After-init
 * script is handed up to the parent rather than kept here.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.taglib.SImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelTagImpl extends SImpl {
	private String name;

	private String domID;
	
	private String height;

	private boolean border;

	private boolean leftBorder;

	private boolean rightBorder;

	private boolean topBorder;

	private boolean bottomBorder;

	private String width;

	private String backgroundImage;
	
	private String backgroundColor;
	
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The frame_panel and layoutpanel tokens are written as bare attributes with no value,
		// between the id and name attributes.
		sb.append("<div id=\"" + domID + "\" " + "frame_panel" + " name=\"" + name 
				+ "\" layoutpanel ");
		// A display type of 0 adds inline-block styling. isHidden's display:none is appended after
		// it, so a hidden panel stays hidden even with display type 0. A null or empty background
		// image or color writes two spaces instead of a declaration.
		sb.append(" \tstyle=\"height:" + getContentHeight() + "px; width:" + getContentWidth()
				+ "px; margin-top:" + getMarginTop() + "px; margin-right:"
				+ getMarginRight() + "px; margin-bottom:" + getMarginBottom()
				+ "px; margin-left:" + getMarginLeft() + "px;"
				+ (getDisplayType() == 0
						? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;"
						: "")
				+ (isHidden() ? "display:none;" : "")
				+ ((backgroundImage != null && !"".equals(backgroundImage) ? ("background:url("
						+ backgroundImage + ") no-repeat; ")
						: "  "))
				+ ((backgroundColor != null && !"".equals(backgroundColor) ? ("background-color:"
						+ backgroundColor + "; ")
						: "  ")) + "\" ");
		// Each true border flag adds its class and each false one adds a single space. With only
		// leftBorder set, the value is "dw-panel panel-left-border    ".
		sb.append("     class=\"" + "dw-panel " + (leftBorder ? "panel-left-border " : " ")
				+ (rightBorder ? "panel-right-border " : " ") + (topBorder ? "panel-top-border " : " ")
				+ (bottomBorder ? "panel-bottom-border " : " ") + "\">");
		List<SImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			String html = children.get(i).genHTML();
			// A child that yields null or empty HTML adds nothing to the panel.
			if (html == null || "".equals(html)) {
				continue;
			}
			sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}
	/**
	 * Child scripts become extra constructor arguments after the JSON, each preceded by a comma.
	 * With no children, or only children with empty scripts, the result is LayoutPanel(json). Any
	 * exception, including one from a child, is rethrown as a JspException.
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new LayoutPanel(");
			sb.append(toJSON());
			for (int i = 0; i < getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !("".equals(tagJS)))
					sb.append("," + tagJS);
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}
	
	@Override
	public String toJSON() throws JspException {
		try
	    {
			String jsonStr = super.toJSON();
	      // The superclass JSON string is parsed and re-serialized so this class can add its keys
	      // on top of the base ones. height here is the raw attribute string, not the computed
	      // pixel height.
	      JSONObject jsonObject=new JSONObject(jsonStr);
	      jsonObject.put("domID", domID);
	      jsonObject.put("name", name);
	      jsonObject.put("height", height);
	      return jsonObject.toString();
	    }
	    catch(JSONException e){
	      throw new JspException(e);
	    }
	}
	
	@Override
	public int calculateHeight() throws JspException {
		// Constant sizes that ignore the children: height 0 here and width 10 below.
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 10;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return this.height;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【PanelTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
