/*
 * Renders a sheet container. genHTML, used when the container is nested, writes a div sized from
 * the content height and width with its four margins, adding inline-block styles when the display
 * type is 0, followed by every child's HTML in order. __genHTML writes only a classed shell div
 * around the children. genJS produces a SheetContainer constructor call from the base JSON
 * extended with domID and name.
 */
package com.solvovex.framework.mobileTaglib.msheetContainer;

import com.solvovex.framework.mobileTaglib.MImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【SheetContainer标签的解析、渲染工具类】
 */
public class MSheetContainerTagImpl extends MImpl {
	private String name;
	private String height;
	private String width;
	private String domID;
	/**
	 * This is the value calculateHeight returns.
	 */
	private final int MIN_HEIGHT = 40;
	
	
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
		
		sb.append("<div id=\""+ domID +"\" _frame_sheetContainer name=\""+ name +"\"" );
		/**********************拼接style属性************************/
		sb.append(" \tstyle=\"height:"+getContentHeight()+"px; width:"+ getContentWidth() +"px;" 
				+ (this.getDisplayType()== 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")
				+ " margin-top:"+ getMarginTop() +"px; margin-right:"+ getMarginRight() +"px; margin-bottom:"+ getMarginBottom() +"px; margin-left:"+ getMarginLeft() +"px;\" ");
		sb.append("     class=\"dw-panel \">");  
		
		// Children are rendered in the order they were added, each inside this div.
		List<MImpl> children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			sb.append(children.get(i).genHTML());
		}
		
		sb.append(" </div>");
		return sb.toString();
	}
	
	/**
	 * 渲染SheetContainer外壳<br/>
	 * 标签直接放置在JSP页面中时使用该方法，而不是{@link #genHTML()}。
	 * @throws JspException
	 */
	public String __genHTML() throws JspException {
		List<MImpl> children = getChildren();
		StringBuffer sb = new StringBuffer();
		// The shell carries no style attribute, so size and margins are not written on this path.
		sb.append("<div id=\""+ domID +"\" name=\""+ name +"\" class=\"dw-sheetContainer\">");
		
		for (int i = 0; i < children.size(); i++) {
			sb.append(children.get(i).genHTML());
		}
		
		sb.append(" </div>");
		return sb.toString();
		
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The constructor runs inside an immediately invoked function that returns the new object,
		// so the whole string is a single expression.
		sb.append("(function(){");
			sb.append("\t \treturn\tnew SheetContainer(");
				sb.append(toJSON());
			sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}


	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObj = new JSONObject(super.toJSON());
			
			jsonObj.put("domID", domID);
			jsonObj.put("name", name);
			
			return jsonObj.toString();
		}catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 计算标签高度，固定为最小高度
	 */
	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}
	
	/**
	 * 计算标签宽度
	 */
	@Override
	public int calculateWidth() throws JspException {
		// Returns a constant 400 regardless of the width attribute.
		return 400;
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
	/**
	 * 将初始化后执行的JS交给父元素<br/>
	 * <br/>
	 *     【例】：<br/>
	 *     String afterInitJS = "getObject(\"" + getName() + "\").setReadOnly(" + readOnly + ");";
	 *     this.addAfterInitJS(afterInitJS);
	 * @param afterInitJS
	 * @throws JspException
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts are passed up to the parent, so a sheet container with no parent
		// renderer cannot queue them and throws instead.
		MImpl parent = getParent();
		if (parent == null) {
			throw new JspException("解析【SheetContainerTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
