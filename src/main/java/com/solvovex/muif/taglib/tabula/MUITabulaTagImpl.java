/*
 * Model for the outermost panel, rendered as a sized, margined div that wraps all child HTML. It
 * is also rendered as a script expression that builds a MUIPanel from its JSON plus each child's
 * script. The tag handler fills its fields and calls init after the children have been added, and
 * init gives every child display type 0. Size and margin values come from inherited getters, while
 * after-init scripts are forwarded to the parent impl.
 */
package com.solvovex.muif.taglib.tabula;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最大的容器标签。其他标签都将被包含在此标签中，然后显示到前台。
 */
public class MUITabulaTagImpl extends MUISImpl {
	
	/**
	 * calculateHeight returns this as the panel's own height.
	 */
	private final int MIN_HEIGHT=40;	//面板最小高度
	private String domID;				//面板在前台的id值
	private String name;				//标签名
	private String backgroundImage;		//标签的背景图片
	private String backgroundColor;
	private String height;
	private String width;
	
	public MUITabulaTagImpl(){
	}
	
	@Override
	public void init() throws JspException {
		for(int i=0;i<getChildren().size();i++){
			MUISImpl impl=getChildren().get(i);
			impl.setDisplayType(0);
		}
	}
	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();
		sb.append( "<div " +
				 "name=\"" + name + "\" " +
				 "id=\"" + domID + "\" " +
				 "class=\"mui-tabula\" ");
		
		// The background image and colour are written only when non-empty; otherwise only spaces
		// are appended in their place.
		sb.append(" style=\"" +
				 "height:" + getContentHeight() + "px;" +
				 "width:" + getContentWidth() + "px; " +
				 "margin-top:" + getMarginTop() + "px; " +
				 "margin-right:" + getMarginRight() + "px; " +
				 "margin-bottom:" + getMarginBottom() + "px; " +
				 "margin-left:" + getMarginLeft() + "px;" +
				 ((backgroundImage != null && !"".equals(backgroundImage) ? "background:url(" + backgroundImage + ") no-repeat; " : "  ")) + 
				 ((backgroundColor != null && !"".equals(backgroundColor) ? "background-color:" + backgroundColor + "; " : "  ")) +
				 "\"	");
		sb.append(">");
		// Children that yield null or empty HTML are skipped.
		for(int i=0;i<getChildren().size();i++){
			String html=getChildren().get(i).genHTML();
			if(html!=null&&!"".equals(html)){
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("(function(){");
			sb.append("		return new MUIPanel(");
			// The panel's JSON is the first constructor argument, and each non-empty child script
			// follows it, e.g. new MUIPanel({...},child1,child2).
			sb.append(this.toJSON());
			for(int i=0;i<getChildren().size();i++){
				MUISImpl tag=getChildren().get(i);
				
				String tagJS=tag.genJS();
				if(tagJS!=null&&!"".equals(tagJS)){
					sb.append(","+tagJS);
				}
			}
			sb.append("		);");
			sb.append("}())");
			return sb.toString();
		}catch(Exception ex){
			throw new JspException(ex);
		}
	}
	
	@Override
	public String toJSON() throws JspException {
		// This starts from the inherited JSON and adds domID and name, so the client object
		// carries the same id and name as the rendered div.
		String jsonStr=super.toJSON();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			return jsonObject.toString();
		} catch (JSONException e) {
			// Both this method and genJS wrap failures in JspException, the only checked type the
			// tag layer declares.
			throw new JspException(e);
		}
		
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 10;
	}
	
	public void setName(String name){
		this.name = name;
	} 
	
	public void setDomID(String domID){
		this.domID = domID;
	}
	
	public void setBackgroundImage(String backgroundImage){
		this.backgroundImage=backgroundImage;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MUISImpl parent=getParent();
		// Without a parent impl there is nowhere to forward the script, so a missing parent fails
		// with a JspException.
		if(parent==null){
			throw new JspException("解析【HLayoutTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
}
