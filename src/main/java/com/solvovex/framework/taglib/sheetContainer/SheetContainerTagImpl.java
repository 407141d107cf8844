/*
 * Renders a sheet container as a div holding its children's HTML and as a script that builds a
 * SheetContainer from its JSON. genHTML carries size, margins and optional inline-block display
 * for use inside a parent. __genHTML emits a bare wrapper for top-level use. After-init scripts
 * are not kept here but forwarded to the parent implementation.
 */
package com.solvovex.framework.taglib.sheetContainer;

import com.solvovex.framework.taglib.SImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetContainerTagImpl extends SImpl {

	/**
	 *  容器名称
	 */
	private String name;
	
	/**
	 *  容器高度
	 */
	private String height;
	/**
	 *  容器宽度
	 */
	private String width;
	
	
	/**
	 *  DomID
	 */
	private String domID;
	
	/** 组件的最小高度 */
	private final int MIN_HEIGHT = 40;


	/** 获取容器高度 */
	public String getHeight(){
		return height;
	}
	
	/** 获取容器宽度 */
	public String getWidth(){
		return width;
	}
	
	/**
	 * @throws JspException
	 */
	@Override
	public void init() throws JspException {
	}

	/**
	 *  @see com.solvovex.framework.taglib.SImpl#genHTML()
	 *  生成容器的HTML内容
	 */
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Content size comes from the base class's computed width and height, and margins from the
		// values SheetContainerTag copied in; children follow in list order.
		sb.append("<div id=\"" + domID + "\" "+"_frame_sheetContainer name=\"" + name + "\"");
		// displayType为0时按行内块显示
		sb.append(" \tstyle=\"height:"+ getContentHeight() + "px; width:" + getContentWidth() + "px;"+(getDisplayType()==0?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+" margin-top:"+getMarginTop()+"px; margin-right:"+getMarginRight()+"px; margin-bottom:"+getMarginBottom()+"px; margin-left:"+getMarginLeft()+"px;\" ");
		sb.append("     class=\"dw-panel \">");
		List<SImpl> children = getChildren();
		for(int i=0;i<children.size();i++){
			sb.append(children.get(i).genHTML());
		}
		
		sb.append(" </div>");
		
		return sb.toString();
	}
	/**
	 *  生成顶层容器的HTML内容
	 */
	public String __genHTML() throws JspException {
		List<SImpl> children = getChildren();
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + this.domID + "\" "
				+ "name=\"" + name + "\" "
				+ "class=\"dw-sheetContainer\""
                +">");
		for (int i = 0; i < children.size(); i++) {
			sb.append(children.get(i).genHTML());
		}
		sb.append(" </div>");
		return sb.toString();
	}

	/**
	 * 生成SheetContainer的JS
	 */
	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t \treturn\tnew SheetContainer(");
		sb.append(toJSON());
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}

	/**
	 * 封装为 JSON
	 * 生成本页面JS代码的核心方法 
	 * @return
	 */
	@Override
	public String toJSON() throws JspException{
		try {
			// Re-parses the base JSON and adds domID and name, so the base output must be a JSON
			// object.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("domID", domID);
			jsonObj.put("name", name);
			return jsonObj.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Reports the 40-pixel minimum as the calculated height; calculateWidth likewise reports a
	 * fixed 400.
	 */
	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 400;
	}
	
	/**
	 * 属性赋值
	 */

	public void setName(String name){
		this.name = name;
	}
	
	public void setHeight(String height){
		this.height = height;
	}
	
	public void setWidth(String width){
		this.width = width;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	/**
	 * 添加初始化后执行的JS代码
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		//此组件为容器组件，请向上层网格组件添加AfterInit方法
		SImpl parent = this.getParent();
		// A container without a parent impl cannot accept after-init code and throws instead.
		if(parent == null){
			throw new JspException("解析【SheetContainerTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
	
}
