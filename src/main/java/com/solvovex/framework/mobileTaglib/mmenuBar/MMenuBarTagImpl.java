/*
 * Renders a menu bar as an empty div, sized from the inherited content height and width and hidden
 * when isHidden is true, plus a script expression that constructs a MenuBar from JSON. That JSON
 * is the base class output extended with domID, name, container and the debug mode flag. genJS
 * also queues a doActionAfterInit call on the parent, so a parent must be attached before genJS
 * runs.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.plugin.DebugModeConfig;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【菜单栏的解析、渲染工具类】
 */
public class MMenuBarTagImpl extends MImpl{
	private String domID;
	private String name;
	private String container;
	
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// 最外层容器
		sb.append(
			"<div id=\""+domID+"\" name=\""+name+"\" "
			+ "class=\"dw-mmenubar\" "
			+ "style=\""
				+ "height:"+getContentHeight()+"px;"
				+ "width:"+getContentWidth()+"px;"
				+ (isHidden() ? "display:none;" : "")
			+"\">"
		);
		// The div is closed straight away and no child markup is written inside it.
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// This is queued before the constructor expression is built and throws a JspException when
		// no parent is attached.
		this.addAfterInitJS("getObject(\""+name+"\").doActionAfterInit(); ");
		StringBuffer sb = new StringBuffer();
		sb.append(
			"new MenuBar("+this.toJSON()+")"
		);
		return sb.toString();
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Returns a constant 200 whatever the attributes or children.
		return 200;
	}

	@Override
	public String toJSON() throws JspException {
		try {
			String jsonStr = super.toJSON();
			// The base JSON is parsed again so the extra keys can be added; put replaces any key
			// of the same name from the base output.
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("container", container);
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			
			return jsonObject.toString();
		}catch(JSONException ex){
			throw new JspException(ex);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}
	
	public String getDomID() {
		return domID;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	/**
	 * 将初始化后执行的JS交给父元素<br/>
	 * <br/>
	 *     【例】：<br/>
	 *     String afterInitJS = "getObject(\"" + getName() + "\").setReadOnly(" + readOnly + ");";
	 *     this.addAfterInitJS(afterInitJS);
	 * @param afterInitJS
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts are collected by the parent rather than kept here, which is why a
		// missing parent is an error.
		MImpl parent = getParent();
		if (parent == null) {
			throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");
		}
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
