/*
 * Server-side model of a list panel container that produces no HTML and emits one JavaScript
 * expression creating a MUIListPanel. genJS passes the panel's own JSON as the first constructor
 * argument and each child's script as a further argument. toJSON adds domID, height, width and
 * name to the superclass JSON, keeping height and width as the raw attribute text. Both size
 * methods report zero, and after-init script is forwarded to the parent.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class MUIListPanelTagImpl extends MUIListViewSImpl {
	private String name;
	private String height;
	private String width;
	private String domID;

	
    public void init() throws JspException {
		
	}

	public String genHTML() throws JspException {
		return "";
	}


	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
        sb.append("(function(){")
                 .append("\t\treturn new MUIListPanel(")
                 .append(this.toJSON());
        // Children whose script is null or empty are skipped. Example: two children that emit A
        // and B give "new MUIListPanel(json,A,B)". getChildren is called again on each pass and is
        // assumed to hold the same list.
        for(int i=0;i<this.getChildren().size();i++){
            String tagJS=this.getChildren().get(i).genJS();
            if(tagJS!=null && !"".equals(tagJS)){
                sb.append(","+tagJS);
            }
        }
        sb.append("\t\t);")
                 .append("}())");
		return sb.toString();
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException {

        MUISImpl parent=this.getParent();
		if(parent==null){
			throw new JspException("解析【MUIListPanelTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
	/**
	 * The height and width here are the raw text such as "120px", not the parsed fixed size kept
	 * by the superclass.
	 */
	public String toJSON() throws JspException {
		
		try{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", this.domID);
			jsonObject.put("height", this.height);
			jsonObject.put("width", this.width);
			jsonObject.put("name", this.name);
			return jsonObject.toString();
		}catch (JSONException ex) {
			throw new JspException(ex);
		}
	}
	/**
	 * Zero for both height and width.
	 */
	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 0;
	}


	public void setName(String name) {
		this.name = name;
	}
	/**
	 * gets listpanel name.
	 *
	 * @return name of listpanel
	 */
	public String getName() {
		return name;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getWidth() {
		return width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	public void setDomID(String domID) {
		this.domID = domID;
	}
	public String getDomID() {
		return domID;
	}

}
