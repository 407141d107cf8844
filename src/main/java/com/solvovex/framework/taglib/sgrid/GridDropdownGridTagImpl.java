/*
 * Column object for a drop-down-grid column, built by GridDropdownGridTag and stored in a
 * GridColumnsTagImpl. It keeps the drop-down-grid settings and a list of pop menus. genJS turns
 * them into a GridDropdownGrid constructor call: the first argument is the inherited JSON extended
 * with the extra settings, and the second is a ColMenu built from the menus.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridDropdownGridTagImpl extends GridTextElement implements
		GridColumnI {
	private static final long serialVersionUID = 1L;

	// 内部变量
	private String fillMapping;
	private String jsAfterFill;
	private String ddgridDataName;
	private String visiableColNames;
	private String searchableColNames;
	private String widthConfig;
	private String patentId;
	private LinkedHashMap codeMap;
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();
	private String tabFn ;

	public LinkedHashMap getCodeMap() {
		return codeMap;
	}

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}
	
	public String genJS() throws JspException {
    	try{
	    	StringBuffer sb=new StringBuffer();
	    	// The menu list is initialised at declaration and has no setter, so the ColMenu
	    	// wrapper is always written. With no menus the output is new
	    	// GridDropdownGrid({...}\t\t, new ColMenu( \t\t\t)\t\t). With two menus, their scripts
	    	// are separated by \t\t, inside the wrapper.
	    	sb.append("new GridDropdownGrid(" + this.toJSON());
			if (this.gridPopMenu != null) {
				sb.append("\t\t, new ColMenu( \t");
				for (int i = 0; i < gridPopMenu.size(); i++) {
					if(i==0){
						sb.append(this.gridPopMenu.get(i).genJS());
					}else{
						sb.append("\t\t," + this.gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
	    	sb.append(")");
	    	return sb.toString();
    	}catch(Exception e){
    		// Any failure while rendering surfaces as a JspException carrying its cause.
    		throw new JspException(e);
    	}
	}
	
	public String toJSON() throws Exception{
		// The parent's JSON text is parsed back into an object so the extra keys can be added. A
		// key already in the parent's output with the same name is overwritten.
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
	
		// org.json's put removes the key when the value is null, so unset fillMapping,
		// jsAfterFill, ddgridDataName or tabFn are left out of the output rather than written as
		// null.
		jsonObject.put("fillMapping", this.fillMapping);
		jsonObject.put("jsAfterFill", this.jsAfterFill);
		jsonObject.put("ddgridDataName", this.ddgridDataName);
		jsonObject.put("visiableColNames", this.visiableColNames);
		jsonObject.put("searchableColNames", this.searchableColNames);
		jsonObject.put("widthConfig", this.widthConfig);
		jsonObject.put("patentId", this.patentId);
		jsonObject.put("tabFn", this.tabFn);
		return jsonObject.toString();
	}

	public void addPopMenu(GridPopMenuI popMenu) {
		this.gridPopMenu.add(popMenu);
	}
	
	public String getHead() throws JspException {
		return head;
	}

	public String getName() throws JspException {
		return name;
	}

	public int getWidth() throws JspException {
		// Width is stored as a string and parsed on every call, so a null or non-numeric width
		// makes this throw NumberFormatException.
		return Integer.parseInt(width);
	}
	
	public boolean getRequired() throws JspException {
		return required;
	}

	// get set方法
	public String getFillMapping() {
		return fillMapping;
	}

	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public String getJsAfterFill() {
		return jsAfterFill;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}

	public String getDdgridDataName() {
		return ddgridDataName;
	}

	public void setDdgridDataName(String ddgridDataName) {
		this.ddgridDataName = ddgridDataName;
	}

	public String getVisiableColNames() {
		return visiableColNames;
	}

	public void setVisiableColNames(String visiableColNames) {
		this.visiableColNames = visiableColNames;
	}

	public String getSearchableColNames() {
		return searchableColNames;
	}

	public void setSearchableColNames(String searchableColNames) {
		this.searchableColNames = searchableColNames;
	}
	
	public String getWidthConfig() {
		return widthConfig;
	}
	
	public void setWidthConfig(String widthConfig) {
		this.widthConfig = widthConfig;
	}

	public String getPatentId() {
		return patentId;
	}

	public void setPatentId(String patentId) {
		this.patentId = patentId;
	}

	public String getTabFn() {
		return tabFn;
	}

	public void setTabFn(String tabFn) {
		this.tabFn = tabFn;
	}
}
