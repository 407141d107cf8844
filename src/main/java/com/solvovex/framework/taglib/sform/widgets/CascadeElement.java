/*
 * Adds cascading-select data to a select element's JSON: the name of the tag it depends on, its
 * data source and a two-level code map. toJSON turns the map into an object. Its keys are the
 * outer map keys, and each value is an array of single-entry objects, one per inner key/value
 * pair. These three properties are merged into the JSON produced by SelectElement. release clears
 * them.
 */
package com.solvovex.framework.taglib.sform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 级联选择元素定义基类
 */
public class CascadeElement extends SelectElement {
	/**
	 * 级联依赖于哪个标签，本属性定义的是父标签的name
	 */
	protected String cascadeDependOnTagName=null;
	
	/**
	 * 级联的数据源
	 */
	protected String cascadeDataSource = null;
	
	/**
	 * 级联的代码-ID对MAP
	 */
	protected LinkedHashMap cascadeCodeMap = null;

	public void release(){
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
	}

	/**
	 * 把级联选择的属性转换为JSON格式
	 * @return
	 * @throws JspException
	 */
	public String toJSON() throws JspException {
		try {
        	JSONObject jCascadeCode = new JSONObject();
        	// A null map is emitted as an empty object, and a null inner map gives an empty array
        	// for its key.
        	if(cascadeCodeMap != null){
	        	Iterator<?> cascadeKeys = cascadeCodeMap.keySet().iterator();
	        	while(cascadeKeys.hasNext()){
	        		// Outer keys, inner keys and inner values are cast to String, and inner maps
	        		// to LinkedHashMap. Any other types throw ClassCastException, which the
	        		// JSONException handler does not catch.
	        		String curCascadeKey = (String)cascadeKeys.next();
	        		LinkedHashMap curCascadeCode = (LinkedHashMap)cascadeCodeMap.get(curCascadeKey);
	        		JSONArray jSubCodeArray = new JSONArray();
	        		if(curCascadeCode != null){
			        	Iterator<?> varKeys = curCascadeCode.keySet().iterator();
			        	while(varKeys.hasNext()){
			        		JSONObject jObj = new JSONObject();
			        		String varKey = (String)varKeys.next();
			        		String varValue = (String) curCascadeCode.get(varKey);
		
			        		// Example: {a: {x: "1", y: "2"}} becomes {"a": [{"x":"1"},{"y":"2"}]},
			        		// and the array keeps the inner map's insertion order.
			        		jObj.put(varKey, varValue);
			        		
			        		jSubCodeArray.put(jObj);
			        	}
	        		}

	        		jCascadeCode.put(curCascadeKey, jSubCodeArray);
	        	}
        	}
        	
			JSONObject jsonObject = new JSONObject(super.toJSON());
			
			jsonObject.put("cascadeDependOnTagName", this.cascadeDependOnTagName);
			jsonObject.put("cascadeDataSource", this.cascadeDataSource);
			jsonObject.put("cascadeCodeMap", jCascadeCode);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
	}
}
