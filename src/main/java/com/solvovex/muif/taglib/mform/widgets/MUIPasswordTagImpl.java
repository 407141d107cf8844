/*
 * Renders a password field as HTML and as a new MUIPassword(...) script call, adding a maximum
 * length to the JSON it inherits from MUITextElement. Unlike the number box, the label text,
 * value, disabled state, background colour and event handlers are written as data-bind expressions
 * rather than put directly into the markup. Children from getChildren are rendered into a suffix
 * block, and their scripts are added as extra constructor arguments.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIPasswordTagImpl extends MUITextElement implements MUIFormElementImplI {
	private int maxLength;

	/**
	 * Empty; the tag handler fills every field through setters.
	 */
	public void init() throws JspException {

	}

	public String genHTML() throws JspException {
		StringBuffer sbLabel = new StringBuffer();
		// The label text comes from a labelValue binding, not from the field; the field only
		// decides below whether this cell is emitted.
		sbLabel.append("<div class=\"dw-mui-mform-password-label\" data-bind=\"text: labelValue\"></div>");

		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"dw-mui-mform-password-widgets\">");
		sbContent.append("<div class=\"dw-mui-mform-password-widgets-value\">");
		// The password input has no hidden handling and no readonly overlay; readonly only
		// disables the input through the binding.
		sbContent.append("<input name=\"" + name + "\" type=\"password\" tabIndex=-1 class=\"dw-mui-mform-password-widgets-value-input\"" +
				" data-bind=\"textInput: value, disable : readonly," +
				"style: {  backgroundColor: backgroundColor(), }," +
				"event: { click:onclick, focus:onfocus, blur:onblur, change:onchange }\"" +
				"/>");
		sbContent.append("</div>");// ==>dw-mui-mform-password-widgets-value
		sbContent.append("<div class=\"dw-mui-mform-password-widgets-suffix\">");

		// Children render in list order; each one must implement MUIFormElementImplI, or the cast
		// throws.
		for (int i = 0; i < getChildren().size(); i++) {
			MUIFormElementImplI childTag = (MUIFormElementImplI) getChildren().get(i);
			sbContent.append(((MUISImpl) childTag).genHTML());
		}

		sbContent.append("</div>");// ==>dw-mui-mform-password-widgets-suffix
		sbContent.append("</div>");// ==>dw-mui-mform-password-widgets

		StringBuffer sb = new StringBuffer();
		// A null labelValue gives a one-cell table with no header row; otherwise the table has two
		// columns with the bound label on the left.
		if (labelValue == null) {
			sb.append("<div class=\"dw-mui-mform-password\" id=\"" + domID + "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\"" + ((required) ? "" : "display:none;") + "\">*</span>");
			sb.append("<table class=\"dw-mui-mform-password-table\" id=\"" + domID + "-table\">");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		} else {
			sb.append("<div class=\"dw-mui-mform-password\" id=\"" + domID + "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\"" + ((required) ? "" : "display:none;") + "\">*</span>");
			sb.append("<table class=\"dw-mui-mform-password-table\" id=\"" + domID + "-table\">");
			sb.append("<thead>");
			sb.append("<tr>");
			sb.append("<th class=\"dw-mui-mform-widgets-lable-th\"></th>");
			sb.append("<th class=\"dw-mui-mform-widgets-value-th\"></th>");
			sb.append("</tr>");
			sb.append("</thead>");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(sbLabel.toString());
			sb.append("</td>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIPassword(");
			sb.append(toJSON());
			// Non-empty child scripts become further constructor arguments after the JSON, in list
			// order.
			for (int i = 0; i < getChildren().size(); i++) {
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【MUIPassword:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject = new JSONObject(super.toJSON());
			// maxLength is the only key added; with the tag handler's default of 0 the JSON still
			// carries maxLength 0.
			jsonObject.put("maxLength", maxLength);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int calculateElementHeight(int width) throws JspException {
		// Uses a fixed 40 rather than the shared text-input constant; a hidden or zero-width field
		// reports 0.
		if (width > 0 && !isHidden())
			return 40;
		else
			return 0;
	}

	/**
	 * Width scales are not supported: the setters drop their value and the getters return null.
	 */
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
	public String getName() {
		return name;
	}

}
