/*
 * Renders a date input from fields kept in MUITextElement plus three date-specific settings.
 * genHTML wraps a text input and a read-only overlay label in a table, followed by a suffix area
 * holding each child's markup. genJS emits a MUIDateBox constructor call with toJSON's object and
 * the children's scripts. Height is reported only for visible elements with a positive width.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIDateBoxTagImpl extends MUITextElement implements MUIFormElementImplI {
	
	private String  mask;
	private String  sourceMask;
	private String  sourceType;
	
	public MUIDateBoxTagImpl() { }
	
	@Override
	public void init() throws JspException {
		
	}
	
	public String genHTML() throws JspException {
		StringBuffer sbLabel = new StringBuffer();
		// Unlike the checkbox, the label text is written into the markup here. A null labelValue
		// never reaches the output, because that case takes the label-less layout below.
		sbLabel.append("<div class=\"dw-mui-mform-datebox-label\">" + labelValue + "</div>");
		
		StringBuffer sbContent = new StringBuffer();
		// Hiding sets display:none on both the widget wrapper and the input itself.
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets\"" + (isHidden() ? " style=\"display:none;\"" : "") + ">");
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets-value\">");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("<tbody>");
		sbContent.append("<tr>");
		sbContent.append("<td>");
		sbContent.append("<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=" +
			"\"dw-mui-mform-datebox-widgets-value-input" + "\"" +
			"style=\""+(!isHidden() ? "" : "display:none;")+"\"/>");
		sbContent.append("</td>");
		sbContent.append("</tr>");
		sbContent.append("</tbody>");
		sbContent.append("</table>");
		// The overlay label is shown only when readonly is set; otherwise an inline style hides
		// it.
		sbContent.append("<label class=\"dw-mui-mform-widget-readonlyMask\"style=\""+(readonly ? "" : "display:none;")+"\"></label>");
		sbContent.append("</div>");
		
		sbContent.append("<div class=\"dw-mui-mform-datebox-widgets-suffix\">");
		for (int i = 0; i < getChildren().size(); i++) {
			// Each child must implement MUIFormElementImplI and extend MUISImpl, or the casts fail
			// with ClassCastException. Their markup is appended in list order inside the suffix
			// div.
			MUIFormElementImplI childTag = (MUIFormElementImplI) getChildren().get(i);
			sbContent.append(((MUISImpl)childTag).genHTML());
		}
		sbContent.append("</div>");
		sbContent.append("</div>");
		
		StringBuffer sb = new StringBuffer();
		// Both branches put the required-marker span before the table, visible only when required
		// is set. A non-null label adds a two-column header row and a separate label cell.
		if(labelValue == null){
			sb.append("<div class=\"dw-mui-mform-datebox\" id=\"" + this.domID + "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\""+(required ? "" : "display:none;")+"\">*</span>");
			sb.append("<table class=\"dw-mui-mform-datebox-table\" id=\"" + this.domID + "\">");
			sb.append("<tbody>");
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(sbContent.toString());
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</tbody>");
			sb.append("</table>");
			sb.append("</div>");
			return sb.toString();
		} else {
			sb.append("<div class=\"dw-mui-mform-datebox\" id=\"" + this.domID + "\">");
			sb.append("<span class=\"dw-mui-mform-widget-required\"style=\""+(required ? "" : "display:none;")+"\">*</span>");
			sb.append("<table class=\"dw-mui-mform-datebox-table\" id=\"" + this.domID + "\">");
			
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
			return sb.toString();
		}
	}
	
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MUIDateBox(");
			sb.append(this.toJSON());
			// Null or empty child scripts are dropped, so after the JSON argument the call carries
			// only the children that produce script.
			for (int i = 0; i < this.getChildren().size(); i++) {
				MUISImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS == null || "".equals(tagJS)) continue;
				sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch(Exception e) {
			throw new JspException("生成标签【MUIDateBox:" + this.name + "】属性JSON数据时出错！", e);
		}
	}
	
	public String toJSON() throws JspException {
		try {
			// Adds the three date keys to the JSON from MUITextElement; under org.json's put, a
			// null sourceMask or sourceType leaves its key out.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("mask",    mask);
			jsonObject.put("sourceMask", sourceMask);
			jsonObject.put("sourceType", sourceType);
			return jsonObject.toString();
		} catch(JSONException e) {
			throw new JspException(e);
		}
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getMask() {
		return mask;
	}

	public void setSourceMask(String sourceMask) {
		this.sourceMask = sourceMask;
	}

	public String getSourceMask() {
		return sourceMask;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceType() {
		return sourceType;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException {
		// Returns MUIFORM_TEXTINPUT_HEIGHT, 40, only when width is positive and the element is
		// visible. A visible element of width 300 gives 40, while width 0 or a hidden element
		// gives 0.
		return (width>0)&&(!isHidden())?MUIFormElement.MUIFORM_TEXTINPUT_HEIGHT:0;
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
	public String getName() {
		return this.name;
	}
	
}
