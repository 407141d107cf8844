/*
 * Renders a collapsible block title as HTML and as a JavaScript constructor call. genHTML writes a
 * wrapper div holding a collapse button, a styled text div and a button group filled with the
 * children's HTML. genJS passes toJSON's object followed by the children's scripts to new
 * SCollapsibleBlockTitle. The title reports zero item colspan, no following element and a height
 * that does not depend on width.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class CollapsibleBlockTitleTagImpl extends FullColspanSimpleElement
		implements FormElementImplI {

	private String value;
	private String align;
	private String fontColor;
	private boolean bold;
	private String backgroundColor;
	private boolean underline;
	private boolean oblique;

	public CollapsibleBlockTitleTagImpl() {

	}

	public void init() throws JspException {
	}

	public String genHTML() throws JspException {

		StringBuffer sb = new StringBuffer();
		// Null text becomes empty so the text div does not show the word null. The field itself is
		// changed, so a later toJSON also sends an empty string.
		if (value == null) {
			value = "";
		}
		sb
				.append("<div id=\""
						+ domID
						+ "\" name=\""
						+ name
						+ "\" class=\"dw-sform-collapsibleBlockTitle\"style=\"background-color:"
						+ (backgroundColor != null ? backgroundColor : "")
						+ ";\">");
		sb
				.append("<div class=\"dw-sform-collapsibleBlockTitle-collapbtn \"></div>");
		sb
				.append("<div class=\"dw-sform-collapsibleBlockTitle-text\" style=\"font-weight:"
						+ (bold ? "bold" : "normal")
						+ ";text-decoration:"
						+ (underline ? "underline" : "none")
						+ ";font-style:"
						+ (oblique ? "oblique" : "normal")
						+ ";text-align:"
						+ align
						+ ";color:"
						+ fontColor
						+ ";\">"
						+ value
						+ "</div>");
		sb.append("\t\t<div class=\"dw-sform-collapsibleBlockTitle-btngroup\">");
		// Children whose HTML is null or empty add nothing to the group.
		for (int i = 0; i < getChildren().size(); i++) {
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new SCollapsibleBlockTitle(");
			sb.append(this.toJSON());
			// Each non-empty child script becomes another constructor argument after the JSON,
			// e.g. new SCollapsibleBlockTitle({...},childA,childB).
			for (int i = 0; i < getChildren().size(); i++) {
				SImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		try {
			// Starts from the superclass JSON and adds the title's own fields. With org.json,
			// putting a null value removes the key, so unset colors or text are left out.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("value", value);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("domID", domID);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Width settings are ignored: the title takes no item colspan and never marks a following
	 * element.
	 */
	@Override
	public void setItemColspan(int colspan) {

	}

	@Override
	public int getItemColspan() {
		return 0;
	}

	@Override
	public boolean getNextFollowed() {
		return false;
	}

	public String getName() {
		return name;
	}

	public void setValue(String str) {
		value = str;

	}

	public String getValue() {
		return value;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	
	//定高
	@Override
	public int calculateElementHeight(int width) throws JspException {
		// The given width is not used; every title gets the same constant height.
		return FormElement.FORM_COLABLOCK_TITLE_HEIGHT;
	}

}
