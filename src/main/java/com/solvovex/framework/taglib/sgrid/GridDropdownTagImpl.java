/*
 * Column object for a drop-down list column. It holds the resolved option map and pop menus, and
 * genJS emits a GridDropdown constructor call made from the inherited JSON plus the options,
 * followed by a ColMenu of the menus.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridDropdownTagImpl extends GridSelectElement implements
		GridColumnI {
	private static final long serialVersionUID = 1L;

	private LinkedHashMap codeMap;
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

	public LinkedHashMap getCodeMap() {
		return codeMap;
	}

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}
	
	public String genJS() throws JspException {
    	try{
	    	StringBuffer sb=new StringBuffer();
	    	sb.append("new GridDropdown(" + this.toJSON());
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
    		// The wrapping exception reuses the cause's message as its own text and keeps the
    		// cause attached.
    		throw new JspException(e.getMessage(), e);
    	}
	}

	public String toJSON() throws Exception{
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		// Each map entry becomes its own one-key object inside an array, which keeps the map's
		// insertion order. For example, {"1":"Yes","0":"No"} is written as
		// [{"1":"Yes"},{"0":"No"}]. A null codeMap yields an empty codeArray.
		JSONArray dpCodeArray=new JSONArray();
		if(codeMap!=null){
			Iterator<String> iterator = codeMap.keySet().iterator();
			while(iterator.hasNext()){
				
				String key=iterator.next();
				Object value=codeMap.get(key);
				JSONObject jObj=new JSONObject();
				jObj.put(key, value);
				dpCodeArray.put(jObj);
			}
		}
		jsonObject.put("codeArray", dpCodeArray);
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
		return Integer.parseInt(width);
	}

	public boolean getRequired() throws JspException {
		return required;
	}
}
