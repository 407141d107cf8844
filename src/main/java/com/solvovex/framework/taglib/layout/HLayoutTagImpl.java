/*
 * Render-side model of a horizontal layout, holding the values HLayoutTag copies in and producing
 * its markup, client script and JSON. genHTML writes a div whose pixel size and margins come from
 * SImpl getters, with an optional background, then appends each child's HTML. genJS wraps a
 * LayoutPanel constructor call in an immediately invoked function, passing this node's JSON
 * followed by each child's script.
 */
package com.solvovex.framework.taglib.layout;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class HLayoutTagImpl extends SImpl {

	/**
	 * Returned by calculateHeight no matter what the children are.
	 */
	final private int MIN_HEIGHT = 40 ;
	private String backgroundImage;
	private String backgroundColor;
	private String name; 
	private String domID;
    private String height;
    private String width;
    
    @Override
    public void init() throws JspException {
    	// Only children present when init runs receive display type 0; children added later keep
    	// theirs.
    	for( int i =0;i<this.getChildren().size();i++){
    		this.getChildren().get(i).setDisplayType(0);
    	}
    }
    
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div name=\"" + name + "\" id=\"" + domID
				+ "\" class=\"dw-hlayout\" ");
		// Background image and color are written only when non-empty; otherwise two spaces stand
		// in their place inside the style attribute.
		sb.append(" style=\"height:" + this.getContentHeight()
				+ "px;width:" + this.getContentWidth() + "px; margin-top:"
				+ this.getMarginTop() + "px; margin-right:"
				+ this.getMarginRight() + "px; margin-bottom:"
				+ this.getMarginBottom() + "px; margin-left:"
				+ this.getMarginLeft() + "px;"
				+ ((backgroundImage != null && !"".equals(backgroundImage)) ? "background:url(" + backgroundImage + ") no-repeat; " : "  ")
				+ ((backgroundColor != null&&!"".equals(backgroundColor)) ? "background-color:" + backgroundColor
								+ "; " : "  ")
				+ "\"\t");
		sb.append(">");
		for (int i = 0; i < this.getChildren().size(); i++) {
			String html = this.getChildren().get(i).genHTML();
			// Children that render nothing are skipped, so they add no markup.
			if (html == null || "".equals(html)) {
				continue;
			}
			sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// 利用自闭包特性，在每次调用时，返回执行结果。
			sb.append("(function(){");
			// This node's JSON is the first constructor argument and each child's non-empty script
			// follows it, so two children give new LayoutPanel(json,child1,child2).
			sb.append("\t\treturn new LayoutPanel(");
			sb.append(this.toJSON());
			for (int i = 0; i < this.getChildren().size(); i++) {
				String tagJS = this.getChildren().get(i).genJS();
				if (tagJS == null || "".equals(tagJS)) {
					continue;
				}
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
	public String toJSON() throws JspException{
		try {
			// Starts from the JSON that SImpl builds and puts domID and name on top of it,
			// replacing any keys with the same names.
			String jsonStr=super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			jsonObject.put("name", this.name);
			return jsonObject.toString();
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
		// A constant 10, whatever width mode or children are set.
		return 10;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init script is not kept here but forwarded to the parent, so an impl without a
		// parent throws.
		SImpl parent=this.getParent();
		if(parent==null){
			throw new JspException("解析【HLayoutTagImpl】时，找不到父元素。");
		}else{
			parent.addAfterInitJS(afterInitJS);
		}
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
