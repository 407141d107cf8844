/*
 * Container model that holds the button impls gathered by MTitleButtonsTag and renders them
 * together. genHTML wraps each child's markup in a right-floated div inside a hidden outer div.
 * genJS emits a self-invoking function that returns "new MTitleButtons(...)", with this object's
 * JSON as the first argument and each child's JavaScript after it. Width and height are reported
 * as 0. After-init script is passed upward to the parent.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MTitleButtonsTagImpl extends MImpl{

	/**
	 *  dom容器id，用户不能配置，运行时自动生成。
	 */
	private String domID=null;
	
	/**
	 * 控件容器的name属性。<br>
	 */
	private String name=null;
	
	@Override
	public void init() throws JspException {
		 
	}

	@Override
	public int calculateHeight() throws JspException {		 
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {		 
		return 0;
	}

	/**
	 * Children are rendered in the order they were added; a child whose HTML is null or empty adds
	 * nothing.
	 */
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("<div style=\"display:none;\">");
		sb.append("\t\t<div id=\""+domID+"\" name=\""+name+"\" style=\"float:right;\">");
		for(int i=0;i<getChildren().size();i++){
			String html=getChildren().get(i).genHTML();
			if(html !=null && !"".equals(html)){
				sb.append(html);
			}
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * With two children the result reads "(function(){ return new
	 * MTitleButtons({json},js1,js2);}())". Children with empty JavaScript are skipped, so no stray
	 * commas appear.
	 */
	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MTitleButtons(");
		sb.append(toJSON());
		for(int i=0;i<getChildren().size();i++){
			String tagJS=getChildren().get(i).genJS();
			if(tagJS !=null && !"".equals(tagJS)){
				sb.append(","+tagJS);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");
		return sb.toString();
	}
	
	/**
	 * Starts from the superclass JSON and adds name and domID, so the client object can find the
	 * div that genHTML emits.
	 */
	@Override
	public String toJSON() throws JspException {
		try {
			JSONObject jsonObject=new JSONObject(super.toJSON());
			 jsonObject.put("name", name);
			 jsonObject.put("domID", domID);
			 return  jsonObject.toString();
		} catch (Exception e) {
			 throw new JspException("生成标签【titleButtons:"+name+"】属性JSON数据时出错！",e);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	 
	
	/**
	 * This container does not keep after-init script itself; it forwards it to the parent and
	 * throws when there is none.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MImpl parent=getParent();
		if(parent == null){
			throw new JspException("解析【TitleButtonTagImpl】时，找不到父元素。");
		}
		
		parent.addAfterInitJS(afterInitJS);
		
	}
}
