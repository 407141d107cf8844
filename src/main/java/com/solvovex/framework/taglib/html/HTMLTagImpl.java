/*
 * Renders a block of supplied HTML inside a sized, scrollable div and describes it to the client
 * as a Diy object. genHTML uses the content width and height that SImpl supplies, genJS embeds
 * toJSON output in a constructor call, and after-init script is forwarded to the parent impl.
 */
package com.solvovex.framework.taglib.html;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class HTMLTagImpl extends SImpl {
	private String name;
	private String height;
	private String innerHTML;
	private String domID;

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Display type 0 adds inline-block styling with per-browser fallbacks; overflow:auto lets
		// oversized content scroll inside the fixed box.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\""
				+ " style=\"position:relative;"+"width:" + this.getContentWidth()
				+ "px; height:" + this.getContentHeight() 
				+ "px;"+(this.getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+"overflow:auto;"
				+ "\">");
		
		// innerHTML is appended as is; null or empty leaves the div empty.
		if (innerHTML != null && !"".equals(innerHTML))
			sb.append(innerHTML);
		sb.append("</div>");

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new Diy(" + toJSON() + ")");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			// The base JSON from SImpl is parsed and extended, so these three keys replace any
			// keys of the same name.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("height", height);
			jsonObject.put("name", name);
			return jsonObject.toString();
		} catch (JSONException ex) {
			throw new JspException(ex);
		}
	}

	@Override
	public int calculateHeight() throws JspException {
		// Reports a requested height of 0; calculateWidth reports 200.
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getInnerHTML() {
		return innerHTML;
	}

	public void setInnerHTML(String innerHTML) {
		this.innerHTML = innerHTML;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if (parent == null) {
			throw new JspException("解析【HTMLTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
