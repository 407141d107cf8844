/*
 * Produces the menu bar's markup and script. genHTML writes a div sized from the layout getters,
 * holding four empty area divs. genJS returns a new MenuBar(...) expression built from toJSON, and
 * first registers a doActionAfterInit call through the parent chain. A parent must therefore be
 * set before genJS runs. toJSON adds domID, name, container and the debug mode flag to the base
 * JSON.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuBarTagImpl extends SImpl {
	
	private String name;
	
	private String container;
	
	private String domID;
	
	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name 
				+ "\" class=\"dw-menubar\" style=\"height:" + this.getContentHeight() +  "px;width:" + this.getContentWidth() + "px;" 
				+ (isHidden() ? "display:none;" : "")
				+ "\">");
		// The area divs are written in the DOM order a, c, d, b.
		sb.append("\t\t<div class=\"dw-menubar-aArea\"></div>");
		sb.append("\t\t<div class=\"dw-menubar-cArea\"></div>");
		sb.append("\t\t<div class=\"dw-menubar-dArea\"></div>");
		sb.append("\t\t<div class=\"dw-menubar-bArea\"></div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// The after-init call finds the bar by name, so name must be set before genJS. The call
		// runs only where the parent chain writes out its collected after-init script.
		this.addAfterInitJS("getObject(\"" + name + "\").doActionAfterInit(); ");
		StringBuffer sb = new StringBuffer();
		sb.append("new MenuBar(" + toJSON() + ")");
		return sb.toString();
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Constant width of 200, whatever the content.
		return 200;
	}
	
	@Override
	public String toJSON() throws JspException {
		try
	    {
			String jsonStr = super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("container", container);
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			return jsonObject.toString();
	    }
	    catch(JSONException ex){
	        throw new JspException(ex);
	    }
		catch(AppException ex){
	        throw new JspException(ex);
	    }
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}
}
