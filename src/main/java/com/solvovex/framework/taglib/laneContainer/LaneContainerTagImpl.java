/*
 * Renders an empty lane container div and the script that constructs a LaneContainer on the client
 * from toJSON output. genHTML sizes the div from SImpl's computed content size when the container
 * is nested, while __genHTML fills 100% of the page for the top-level case.
 */
package com.solvovex.framework.taglib.laneContainer;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * LaneContainerTagImpl的布局策略非常简单：
 *    ① 高度占满上层容器的剩余高度；
 *    ② 宽度占满上层容器的剩余宽度。
 *
 *    因此，LaneContainerTag默认高度模式与默认宽度模式均为浮动模式。
 */
public class LaneContainerTagImpl extends SImpl {
	
	private String name;
	private String height;
	private String width;
	private String domID;
	private boolean showLaneSwitcher;
	private final int MIN_HEIGHT = 40;
	
	public LaneContainerTagImpl() {
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}
	
	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The div gets no inner markup; child impls are not rendered into it here.
		sb.append("<div id=\"" + domID + "\"  name=\"" + name + "\"");
		//IE7，left inline
		sb.append(" \tstyle=\"height:" + this.getContentHeight()
				+ "px; width:"+this.getContentWidth() + "px;"
				+ (this.getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"") 
				+ "\" ");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");
		return sb.toString();
	}

	public String __genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\"");
		//IE7，left inline
		sb.append(" \tstyle=\"height:100%" + ";width:100%" + ";\"");
		sb.append("     class=\"dw-lanecontainer\">");
		sb.append(" </div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		// Wrapping the call in an immediately invoked function makes the whole string one
		// expression returning the new object, e.g. (function(){ return new LaneContainer({...});
		// }()).
		sb.append("(function(){");
		sb.append("\t \treturn\tnew LaneContainer(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Adds name, id, the switcher flag and a fixed tagType of 4 on top of SImpl's JSON;
			// the height and width strings held by this class are not written.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			jsonObject.put("showLaneSwitcher", showLaneSwitcher);
			
			jsonObject.put("tagType", 4);
			
			return jsonObject.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	/**
	 * 高度占满上层容器的剩余高度，所以返回最小高度即可（MIN_HEIGHT）。
	 */
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	/**
	 * 返回最小宽度10。
	 */
	public int calculateWidth() throws JspException {
		return 10;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public boolean isShowLaneSwitcher() {
		return showLaneSwitcher;
	}

	public void setShowLaneSwitcher(boolean showLaneSwitcher) {
		this.showLaneSwitcher = showLaneSwitcher;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if (parent == null) {
			throw new JspException("解析【LaneContainerTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
