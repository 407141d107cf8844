/*
 * Renders a picture button as an anchor with class dw-picButton, and as a script call that builds
 * an SPicButton from JSON. The JSON holds the AbstractButton fields plus disabled and iconId. Its
 * form-layout methods return zero or false or do nothing, so the button takes up no grid cells.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class PicButtonTagImpl extends AbstractButton implements FormElementImplI {

	private String iconId;

	public PicButtonTagImpl() {
	}

	public int getItemColspan() {
		return 0;
	}

	public boolean getNextFollowed() {
		return false;
	}

	public String getName() {
		return name;
	}

	public void init() throws JspException {
	}


	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-picButton\" name=\"" + name + "\" href=\"###\" ");
		// A bare disabled attribute is written only when disabled is true.
		if (disabled)
			sb.append(" disabled ");
		// The title attribute is left out when the title is null or empty.
		if (title != null && !"".equals(title)) {
			sb.append(" title=\"" + title + "\"");
		}
		sb.append("></a>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new SPicButton(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException(
					"生成标签属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException {
		try {
			// Builds on the superclass JSON; org.json's put removes a key given null, so a null
			// iconId leaves no iconId key.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("disabled", disabled);
			jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setItemColspan(int colspan) {
	}

	public int calculateElementHeight(int width) throws JspException {
		return 0;
	}

	public void setValue(String str) {
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

}
