/*
 * Renders a number box as an HTML fragment and as a JavaScript constructor call, adding a mask, a
 * maximum length and a zero-display flag to the fields it inherits from MUITextElement. genHTML
 * places an optional label cell, the input and a readonly overlay in a table, and puts each
 * child's HTML in a suffix block. genJS wraps the JSON from toJSON, followed by each child's
 * non-empty script, in new MUINumberBox(...). Children come from getChildren and must implement
 * MUIFormElementImplI for genHTML to accept them.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUINumberBoxTagImpl extends MUITextElement implements MUIFormElementImplI {
	private String mask;
	private int maxLength;
	private boolean zeroDisplayAs0;

	/**
	 * Empty; all state arrives through the setters.
	 */
	public void init() throws JspException {

	}

	public String genHTML() throws JspException {
		StringBuffer sbLabel = new StringBuffer();
		// Built every time but used only in the labelled branch below.
		sbLabel.append("<div class=\"dw-mui-mform-numberbox-label\">" + labelValue + "</div>");

		StringBuffer sbContent = new StringBuffer();
		// When hidden is set, the whole widget block, suffix children included, gets display:none.
		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets\"" + (isHidden() ? " style=\"display:none;\"" : "") + ">");
		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets-value\">");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("<tbody>");
		sbContent.append("<tr>");
		sbContent.append("<td>");
		// The input gets no value attribute here. hidden hides the input and, above, its widgets
		// wrapper.
		sbContent.append("<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-mui-mform-numberbox-widgets-value-input\""
				+ "style=\"" + (isHidden() ? "display:none;" : "") + "\""
				+ "/>");
		sbContent.append("</td>");
		sbContent.append("</tr>");
		sbContent.append("</tbody>");
		sbContent.append("</table>");
		// The readonly mask label is visible only when readonly is true; otherwise display:none
		// hides it.
		sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\""
				+ "style=\"" + (readonly ? "" : "display:none;") + "\""
				+ "></label>");
		sbContent.append("</div>");// ==>dw-mui-mform-numberbox-widgets-value
		sbContent.append("<div class=\"dw-mui-mform-numberbox-widgets-suffix\">");

		// Children render in list order inside the suffix div; a child that does not implement
		// MUIFormElementImplI throws ClassCastException.
		for (int i = 0; i < getChildren().size(); i++) {
			MUIFormElementImplI childTag = (MUIFormElementImplI) getChildren().get(i);
			sbContent.append(((MUISImpl) childTag).genHTML());
		}

		sbContent.append("</div>");// ==>dw-mui-mform-numberbox-widgets-suffix
		sbContent.append("</div>");// ==>dw-mui-mform-numberbox-widgets

		StringBuffer sb = new StringBuffer();
		// A null labelValue drops the header row and the label cell, which leaves a one-cell
		// table; any non-null value, even an empty one, gives the two-column layout.
		if (labelValue == null) {
			sb.append("<div class=\"dw-mui-mform-stringbox\" id=\"" + domID + "\">");
			// The asterisk is always emitted; required only decides whether it is visible.
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\"" + ((required) ? "" : "display:none;") + "\">*</span>");
			sb.append("<table class=\"dw-mui-mform-numberbox-table\" id=\"" + domID + "-table\">");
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

			sb.append("<div class=\"dw-mui-mform-stringbox\" id=\"" + domID + "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\"" + ((required) ? "" : "display:none;") + "\">*</span>");
			sb.append("<table class=\"dw-mui-mform-numberbox-table\" id=\"" + domID + "-table\">");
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
			sb.append("new MUINumberBox(");
			sb.append(toJSON());
			// Children whose genJS returns null or an empty string are skipped: with one child
			// returning x and another returning an empty string, the result is new
			// MUINumberBox({...},x).
			for (int i = 0; i < getChildren().size(); i++) {
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including one from toJSON or from a child, is rethrown as a
			// JspException that names this box.
			throw new JspException("生成标签【MUINumberBox:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		try {
			// The parent's JSON text is parsed back into an object so the three number-box keys
			// can be added; put replaces a key of the same name, and in org.json a null mask
			// removes the mask key instead of setting it.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("mask", mask);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getMask() {
		return this.mask;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public void setZeroDisplayAs0(boolean zeroDisplayAs0) {
		this.zeroDisplayAs0 = zeroDisplayAs0;
	}

	public boolean isZeroDisplayAs0() {
		return this.zeroDisplayAs0;
	}

	public int calculateElementHeight(int width) throws JspException {
		// Example: width 300 on a visible box gives MUIFORM_TEXTINPUT_HEIGHT, while width 0 or a
		// hidden box gives 0, so a hidden box takes no vertical space.
		if (width > 0 && !isHidden())
			return MUIFormElement.MUIFORM_TEXTINPUT_HEIGHT;
		else
			return 0;
	}

	/**
	 * The width-scale setters discard their argument and the getters return null, so this widget
	 * never supplies label or value proportions.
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
