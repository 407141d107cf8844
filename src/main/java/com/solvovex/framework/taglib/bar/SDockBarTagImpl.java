/*
 * Renders a dock bar. genHTML writes an outer div, sized and spaced from the SImpl layout getters,
 * holding four empty area divs. genJS builds a script expression that constructs an SDockBar from
 * the JSON config, followed by one constructor argument per item in the order addBarItem received
 * them. genJS also queues an after-init call through the parent impl, so the bar must be attached
 * to a parent before scripts are generated.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**<pre>
 * 该类是SDockBar标签类的子功能实现类
 * </pre>
 */

public class SDockBarTagImpl extends SImpl {

	private String name;
	private String domID;
	private String barSheetContainer;
	private String align;
	private String autoCloseMode;
	
	private int maxItemCount;

	private ArrayList<SDockBarItemTagImpl> tabArr = new ArrayList<SDockBarItemTagImpl>();

	
	@Override
	public String genHTML() {
		StringBuffer sb = new StringBuffer();
		
		// Only align "right" adds text-align, and display type 0 adds the inline-block rules. A
		// hidden bar appends display:none, which wins over those rules because it comes later in
		// the style.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-dockbar\" style=\""
			+ ("right".equals(align)? "text-align:right;": "")
			+"height:" + getContentHeight() + "px;width:" + getContentWidth() + "px;"
			+ "margin-top:" + getMarginTop() + "px;"
			+ "margin-right:" + getMarginRight() + "px;"
			+ "margin-bottom:" + getMarginBottom() + "px;"
			+ "margin-left:" + getMarginLeft() + "px;"
			+ (getDisplayType()==0? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
			+ (isHidden()?"display:none;":"")
			+ "\">");//开始Div 开始
		sb.append("\t\t<div class=\"dw-dockbar-aArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-cArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-dArea\"></div>");
		sb.append("\t\t<div class=\"dw-dockbar-bArea\"></div>");
		sb.append("</div>");//div结束
		
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// Queues a call to doActionAfterInit on the object registered under name, and throws if
		// the bar has no parent.
		addAfterInitJS(" getObject(\"" + name + "\").doActionAfterInit(); ");
		
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new SDockBar(" + toJSON());
		
		// Example: two items give new SDockBar({config},(function(){...}()),(function(){...}())),
		// with each item's expression produced by its own genJS.
		for (int i = 0; i < tabArr.size(); i++) {
			sb.append("," + tabArr.get(i).genJS());
		}
		
		sb.append(");\t\t");
		sb.append("}())");
		return sb.toString();
	}

	public void addBarItem(SDockBarItemTagImpl tag) {
		tabArr.add(tag);
	}


	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the SImpl JSON and adds or overwrites the bar's own keys, and debugMode
			// is read from DebugModeConfig each time the JSON is built.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("barSheetContainer", barSheetContainer);
			jsonObject.put("domID", domID);
			jsonObject.put("align", align);
			jsonObject.put("autoCloseMode", autoCloseMode);
			jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
			jsonObject.put("maxItemCount", maxItemCount);
			return jsonObject.toString();

		} catch (Exception e) {
			throw new JspException("解析DockBar标签【"+name+"】的属性时出错，请检查！", e);
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setBarSheetContainer(String barSheetContainer) {
		this.barSheetContainer = barSheetContainer;
	}
	
	public void setAutoCloseMode(String autoCloseMode) {
		this.autoCloseMode = autoCloseMode;
	}


	@Override
	public void init() throws JspException {
	}


	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}


	@Override
	public int calculateWidth() throws JspException {
		// Returns a fixed width regardless of items or attributes.
		return 200;
	}


	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent == null) {
			throw new JspException("解析【SDockBarTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
	public void setAlign(String align) {
		this.align = align;
	}
	
	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}

	
}
