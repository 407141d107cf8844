/*
 * Holds the data-source attributes and the option map shared by dropdown-style widget impls, and
 * adds them to the base JSON. toJSON serializes the base attributes first, parses that string
 * back, adds the select-specific fields and the option list, and returns the combined string.
 */
package com.solvovex.muif.taglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有需要下拉框列表表的标签类所对应的Impl的公共基类
 *
 */
public class MUISelectElement extends MUIBaseElement {
	protected String code = null;
	protected String dsCode = null;
	protected String prefix = null;
	protected String arrayCode = null;
	protected String onchange = null;
	
	protected LinkedHashMap codeMap = null;

	public void release(){
		super.release();
		
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		onchange = null;
		codeMap = null;
	}
	
	@Override
	public String toJSON() throws JspException {
		try {
			//把codeMap转化成jCodeArray
			JSONArray jCodeArray = new JSONArray();
			if (codeMap != null) {
				Iterator<String> iterator = codeMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = codeMap.get(key);
					JSONObject jObj = new JSONObject();
					jObj.put(key, value);
					jCodeArray.put(jObj);
				}
			}

			// 把基类的属性先转化成jsonStr
			String jsonStr = super.toJSON();
			// 把jsonStr转化成jsonObject
			JSONObject jsonObject = new JSONObject(jsonStr);

			// 把下拉框独有的属性加到jsonObject上
			jsonObject.put("onchange", onchange);
			// With org.json, putting a null value removes the key, so unset attributes are absent
			// from the output.
			jsonObject.put("code", code);
			jsonObject.put("dsCode", dsCode);
			jsonObject.put("prefix", prefix);
			jsonObject.put("arrayCode", arrayCode);
			jsonObject.put("codeArray", jCodeArray);
			// 返回jsonObject的字符串
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}

	public void setArrayCode(String arrayCode) {
		this.arrayCode = arrayCode;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
}
