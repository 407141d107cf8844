/*
 * Holds the cascade settings of a select element and adds them to the JSON that the parent select
 * element produces. toJSON first turns the nested code map into a JSON object. It then parses the
 * parent's JSON string and puts three extra keys into it, so the result carries both the inherited
 * attributes and the cascade data.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *属性支持类，除非有特殊的需求，一般不要在开发中使用。
 */
public class MCascadeElement extends MSelectElement{

	protected String cascadeDependOnTagName=null; 		//依赖标签名，通过标签名（唯一标示）查找依赖的标签；
	protected String cascadeDataSource=null;			//级联数据源
	/**
	 * Outer keys are codes of the upper select. Each value is a LinkedHashMap of code to text for
	 * the lower select, and toJSON casts it as such.
	 */
	protected LinkedHashMap cascadeCodeMap=null;		//页面产生的map对象

	@Override
	public void release() {
		cascadeDependOnTagName=null;
		cascadeDataSource=null;
		cascadeCodeMap=null;
	}

	/**
	 *生成当前标签的值对象json串，包括父类的所有属性
	 */
	@Override
	public String toJSON() throws JspException {
		
		try {
			
			JSONObject jCascadeCode= new JSONObject();
			if(cascadeCodeMap!=null){
				Iterator cascadeKeys=cascadeCodeMap.keySet().iterator();		//级联codes，key值为上级下拉框的code值
				while(cascadeKeys.hasNext()){
					String curCascadeKey=(String)cascadeKeys.next();
					LinkedHashMap curCascadeCode=(LinkedHashMap)cascadeCodeMap.get(curCascadeKey);		//下级框的code数据
					JSONArray jSubCodeArray=new JSONArray();
					
					// A null inner map still yields an entry, holding an empty array, so every
					// outer key appears in the output.
					if(curCascadeCode!=null){
						Iterator varKeys=curCascadeCode.keySet().iterator();
						while(varKeys.hasNext()){
							// Each pair becomes its own one-key object, so an inner map
							// {"01":"A","02":"B"} turns into [{"01":"A"},{"02":"B"}], keeping the
							// map's insertion order in the array.
							JSONObject jObj=new JSONObject();
							String varKey=(String)varKeys.next();
							String varValue=(String)curCascadeCode.get(varKey);
							jObj.put(varKey, varValue);
							jSubCodeArray.put(jObj);
						}
					}
					jCascadeCode.put(curCascadeKey, jSubCodeArray);	
				}
				
			}
			
			JSONObject jsonObject=new JSONObject(super.toJSON());
			jsonObject.put("cascadeDependOnTagName", cascadeDependOnTagName);
			jsonObject.put("cascadeDataSource", cascadeDataSource);
			jsonObject.put("cascadeCodeMap", jCascadeCode);//这里是在元素中级联的data数据
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * @param cascadeDependOnTagName
	 *            需要设置的 cascadeDependOnTagName。
	 */
	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {

		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	/**
	 * @param cascadeDataSource 需要设置的 cascadeDataSource。
	 */
	public void setCascadeDataSource(String cascadeDataSource) {

		this.cascadeDataSource = cascadeDataSource;
	}

	/**
	 * @param cascadeCodeMap 需要设置的 cascadeCodeMap。
	 */
	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {

		this.cascadeCodeMap = cascadeCodeMap;
	}

}
