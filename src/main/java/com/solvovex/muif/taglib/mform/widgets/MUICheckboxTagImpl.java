/*
 * Turns a checkbox's attributes into page output: genHTML builds the markup, and genJS builds a
 * constructor call whose first argument is toJSON's object and whose further arguments are the
 * children's scripts. The tag's doEndTag fills in the setters before either generator runs. Layout
 * hooks answer fixed values: a 40-pixel element height and zero for height and width.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUICheckboxTagImpl extends MUISImpl implements MUIFormElementImplI {
	
	private String name = null;
	private boolean value = false;
	private String labelValue = null;
	private boolean hidden = false;
	/**
	 * There is no default here, so genHTML needs this set first; the tag always supplies "left" or
	 * "right".
	 */
	private String valueAlign;
	private String backgroundColor = null;
	private boolean readonly = false;
	private String onchange = null;
	private String invalidMessage = null;
	private String domID = null;
	
	@Override
	public void init() throws JspException {

	}
	
	public String genHTML() throws JspException {
		// The label cell is an empty div; labelValue itself reaches the client only through
		// toJSON.
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mui-mform-checkbox-label\"></div>");
		
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div class=\"dw-mui-mform-checkbox-widgets\">");
		sbContent.append("<div class=\"dw-mui-mform-checkbox-widgets-value\">");
		// With "left" the label div comes before the input; any other value, in practice "right",
		// puts the input first.
		if ( valueAlign.equals("left") ) {
			sbContent.append("<div class=\"dw-mui-mform-checkbox-widget-label\"></div>");
			sbContent.append("<input name=\"" + name + "\" type=\"checkbox\" class=\"dw-mui-mform-checkbox-widgets-value-input\" />");
		} else {
			sbContent.append("<input name=\"" + name + "\" type=\"checkbox\" class=\"dw-mui-mform-checkbox-widgets-value-input\" />");
			sbContent.append("<div class=\"dw-mui-mform-checkbox-widget-label\"></div>");
		}
		sbContent.append("</div>");
		sbContent.append("</div>");
		
		StringBuffer sb = new StringBuffer();
		// A null labelValue yields a single-cell table. Otherwise a header row fixes two columns,
		// and the body row holds the label cell and the content cell.
		if(labelValue==null){
			sb.append("<div class=\"dw-mui-mform-checkbox\" id=\""+domID+"\">");
			sb.append("<table class=\"dw-mui-mform-checkbox-table\" id=\""+domID+"-table\">");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
		}else{
			sb.append("<div class=\"dw-mui-mform-checkbox\" id=\""+domID+"\">");
			sb.append("<table class=\"dw-mui-mform-checkbox-table\" id=\""+domID+"-table\">");
			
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
			sb.append("new MUICheckbox(");
			sb.append(this.toJSON());
			// Children whose genJS gives null or an empty string are skipped. For example, two
			// children returning "x()" and "" yield new MUICheckbox({...},x()).
			for (int i = 0; i < this.getChildren().size(); i++) {
				MUISImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS == null || "".equals(tagJS)) continue;
				sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch(Exception e) {
			throw new JspException("生成标签【MUICheckbox:" + name + "】属性JSON数据时出错！", e);
		}
	}
	
	public String toJSON() throws JspException {
		try {
			// Starts from the MUISImpl JSON and then adds or overwrites the ten checkbox keys.
			// With org.json, a null field such as onchange removes its key instead of writing
			// null.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			
			jsonObject.put("name",			name);
			jsonObject.put("value",			value);
			jsonObject.put("labelValue",	labelValue);
			jsonObject.put("hidden",		hidden);
			jsonObject.put("valueAlign",	valueAlign);
			jsonObject.put("backgroundColor",backgroundColor);
			jsonObject.put("readonly",		readonly);
			jsonObject.put("onchange", 		onchange);
			jsonObject.put("invalidMessage",invalidMessage);
			jsonObject.put("domID",         domID);
			
			return jsonObject.toString();
		} catch(JSONException e) {
			throw new JspException(e);
		}
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		// Fixed at 40 whatever width is passed, whereas the date box reports 0 when hidden or
		// given zero width.
		return 40;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		// Stores hidden locally so toJSON can emit it, and also passes it on to
		// MUISImpl.setHidden.
		super.setHidden(hidden);
	}

	@Override
	public void setValue(String value) {
		
	}

}
