/*
 * Holds one multi-edit-type column's settings and renders them as client-side script. toJSON adds
 * hidden, required, readonly, width and widthFixed to the JSON of the inherited column element.
 * genJS wraps that JSON in a GridMultiEditType constructor call followed by a ColMenu of the menus
 * gathered through addPopMenu.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridMultiEditTypeTagImpl extends GridColumnElement implements GridColumnI {

    private static final long serialVersionUID =1L;

    private boolean hidden;						//列标签 是否隐藏列
    private boolean readonly;					//是否只读
    private boolean required;					//是否必输
    private String  width;						//列标签 列宽度
    private boolean widthFixed;					//列标签 true列宽度不能调整
    
	private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();

	/**
	 * Two menus rendering as a and b give new GridMultiEditType(json\t\t, new ColMenu(
	 * \ta\t\t,b\t\t)\t\t); the ColMenu part is written even when no menus were added.
	 */
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new GridMultiEditType(" +toJSON());
			if (gridPopMenu != null){
				sb.append("\t\t, new ColMenu( \t");
				for( int i = 0; i< gridPopMenu.size(); i++ ){ 
					if ( i == 0 ){
						sb.append( gridPopMenu.get(i).genJS() );
					}else{
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		}catch(Exception e){
			// Errors from toJSON or a menu's genJS are rethrown as a JspException.
			throw new JspException(e);
		}
	}
	
	
	@Override
	public String toJSON() throws Exception{
        String jsonStr=super.toJSON();
        // Keys added here overwrite same-named keys from the inherited JSON. width stays a string
        // in the JSON, for example "160", while getWidth parses it.
        JSONObject jsonObject=new JSONObject(jsonStr);
        jsonObject.put("hidden", hidden);
        jsonObject.put("required", required);
        jsonObject.put("readonly", readonly);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        return jsonObject.toString();
    }
	
	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		gridPopMenu.add(popMenu);		
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * A width of "160" returns 160; a null or non-numeric width throws NumberFormatException.
	 */
	@Override
	public int getWidth() {
		return Integer.parseInt(width);
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isWidthFixed() {
		return widthFixed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	@Override
	public String getHead() throws JspException {
		return head;
	}

	@Override
	public String getName() throws JspException {
		return name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Returns the flag the tag copied from its required attribute, which is false by default.
	 */
	@Override
	public boolean getRequired() throws JspException {
		return required;
	}

}
