/*
 * Holds the settings of one selection-help input column and renders them as client-side script.
 * toJSON adds maxLength, the lookup settings and the enterable flag to the JSON of the inherited
 * text element. genJS wraps that JSON in a GridLovInput constructor call followed by a ColMenu of
 * the pop-up menus collected through addPopMenu. GridLovInputTag fills the fields in doEndTag,
 * after nested menu tags have added their menus.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridLovInputTagImpl extends GridTextElement  implements GridColumnI {
	private static final long serialVersionUID =1L;
	
	private String fillMapping;
	private String lovUrl;						//远程的选择帮助Url
	private String lovJS;						//打开选择帮助的执行函数
	private String jsAfterFill;					//填充完值执行函数
	private String fieldsClearOnchange;
	
	/**
	 * Filled by nested menu tags through GridLovInputTag.addPopMenu; genJS writes the entries in
	 * insertion order.
	 */
	private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();
	
	private boolean enterable;
	
	/**
	 * With no menus the result is new GridLovInput(json\t\t, new ColMenu( \t\t\t)\t\t), because
	 * the list is created at declaration and is never null.
	 */
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new GridLovInput(" +  toJSON());
			if( gridPopMenu != null){
				sb.append("\t\t, new ColMenu( \t");
				for( int i = 0; i< gridPopMenu.size(); i++){
					if( i == 0 ){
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
			throw new JspException(e);
		}
	}

	@Override
	public String toJSON() throws Exception{
		String jsonStr=super.toJSON();
		// Keys added here overwrite same-named keys from the inherited JSON, and null Strings such
		// as an unset lovUrl are left out.
		JSONObject jsonObject=new JSONObject(jsonStr);
        jsonObject.put("maxLength", maxLength);
        jsonObject.put("fillMapping", fillMapping);
        jsonObject.put("lovUrl", lovUrl);
        jsonObject.put("lovJS", lovJS);
        jsonObject.put("jsAfterFill", jsAfterFill);
        jsonObject.put("fieldsClearOnchange", fieldsClearOnchange);
        jsonObject.put("enterable", enterable);
        return jsonObject.toString();
	}
	
	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		gridPopMenu.add(popMenu);
	}

	@Override
	public String getHead() throws JspException {
		return head;
	}

	@Override
	public String getName() throws JspException {
		return name;
	}
	
	/**
	 * Parses the width string; a null or non-numeric width throws NumberFormatException.
	 */
	@Override
	public int getWidth() throws JspException {
		return Integer.parseInt(width);
	}

    public void setFillMapping(String fillMapping) {
        this.fillMapping = fillMapping;
    }

    public void setLovUrl(String lovUrl) {
        this.lovUrl = lovUrl;
    }

    public void setLovJS(String lovJS) {
        this.lovJS = lovJS;
    }

    public void setJsAfterFill(String jsAfterFill) {
        this.jsAfterFill = jsAfterFill;
    }

    public void setFieldsClearOnchange(String fieldsClearOnchange) {
        this.fieldsClearOnchange = fieldsClearOnchange;
    }
    
	/**
	 * Unlike the icon and hyperlink columns, this column reports the required flag set by its tag.
	 */
	@Override
	public boolean getRequired() throws JspException {
		return required;
	}
	
	public void setEnterable(boolean enterable) {
		this.enterable = enterable;
	}

}
