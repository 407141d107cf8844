/*
 * Holds the attributes shared by mobile-form select-type widgets and turns them into the JSON the
 * client-side widget reads. Values reach it through the setters. toJSON merges them into the
 * parent element's JSON together with the static option list built from codeMap. release returns
 * every field declared here to its initial value. The styling and event fields parallel those of
 * the text element but are declared separately in this class.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版web选择组件的简单类型公用属性信息类
 */
public class MSelectElement extends MAdjustableColspanSimpleElement {

	/**
	 * Each of these fields is only stored by its setter and forwarded by toJSON; nothing in this
	 * class interprets the values.
	 */
	protected String code = null;// 配置信息引用
	protected String dsCode = null;//数据源编码
	protected String prefix = null;// 配置信息前缀	
	protected String arrayCode = null;// 待fill的数组编码
	protected String onclick = null;// 鼠标点击事件
	protected String onkeydown = null;// 按键事件
	protected String onchange = null;// 变更事件
	protected String onblur = null;// 失去焦点事件
	protected String onfocus = null;// 获得焦点事件
	protected String ondblclick = null;// 鼠标双击事件
	protected String value = null;// 默认值
	protected String labelValue = null;// 组件标签值
	protected String invalidMessage = null;// 校验的提示消息
	protected String align = null;//字体对齐方式
	protected String fontColor= null;//字体颜色
	protected String backgroundColor= null;//背景颜色
	
	/**
	 * setHidden writes this flag and also passes the same value to the parent's setHidden.
	 */
	protected boolean hidden = false;//表单项在初始化完成后是否隐藏
	protected boolean required = false;//必填标识，是否给该组件加标记*
	protected boolean readonly = false;//是否设置为只读状态
	protected boolean bold= false;//字体样式：加粗
	protected boolean underline= false;//字体样式：下划线
	protected boolean oblique= false;//字体样式：斜体
	
	/** 静态下拉数据 */
	protected LinkedHashMap codeMap = null;
	
	/**
	 * Restores each field declared in this class to its declared initial value: strings and
	 * codeMap become null, and every flag becomes false.
	 */
	@Override
	public void release() {
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		value = null;
		labelValue = null;
		invalidMessage = null;
		align = null;
		fontColor= null;
		backgroundColor= null;
		hidden = false;
		required = false;
		readonly = false;
		bold= false;
		underline= false;
		oblique= false;
		codeMap = null;
	}
	
	@Override
	public String toJSON() throws JspException{
		try {
			// 生成下拉JSONArray对象
			JSONArray jCodeArray = new JSONArray();
			// A null codeMap still yields an empty codeArray in the JSON. Iteration follows the
			// LinkedHashMap's insertion order, so options keep the order they were added. Keys
			// must be Strings: a non-String key fails with a ClassCastException, which the
			// JSONException catch does not handle.
			if (codeMap != null) {
				Iterator<String> iterator = codeMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// This local value lives only inside the loop, so the later put of "value"
					// reads the field. Each entry becomes a single-key object:
					// {"1"->"Yes","2"->"No"} gives [{"1":"Yes"},{"2":"No"}]. A null entry value
					// leaves an empty object, because org.json drops a key put with null.
					Object value = codeMap.get(key);
					JSONObject jObj = new JSONObject();
					jObj.put(key, value);
					jCodeArray.put(jObj);
				}
			}
			
			// The parent JSON is parsed and these keys are added afterwards, so they replace
			// same-named keys from the parent. Null string fields are omitted because org.json
			// removes a key put with null, while the boolean flags and codeArray are always
			// written.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("code", code);
			jsonObject.put("dsCode", dsCode);
			jsonObject.put("prefix", prefix);
			jsonObject.put("arrayCode", arrayCode);
			jsonObject.put("onclick", onclick);
			jsonObject.put("onkeydown", onkeydown);
			jsonObject.put("onchange", onchange);
			jsonObject.put("onblur", onblur);
			jsonObject.put("onfocus", onfocus);
			jsonObject.put("ondblclick", ondblclick);
			jsonObject.put("value", value);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("hidden", hidden);
			jsonObject.put("required", required);
			jsonObject.put("readonly", readonly);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			jsonObject.put("codeArray", jCodeArray);
			jsonObject.put("invalidMessage", invalidMessage);
			return jsonObject.toString();
		} catch (JSONException e) {
			// JSON errors reach the JSP page as a JspException wrapping the cause.
			throw new JspException(e);
		}
	}
	
	/**
	 * 设置代码引用
	 * 
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param dsCode the dsCode to set
	 */
	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}
	/**
	 * 设置前缀
	 * 
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}


	/**
	 * 设置待fill的数组编码
	 * 
	 * @param arrayCode
	 */
	public void setArrayCode(String arrayCode) {
		this.arrayCode = arrayCode;
	}

	/**
	 * 设置鼠标点击事件
	 * 
	 * @param onclick
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * 设置按键事件
	 * 
	 * @param onkeydown
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	/**
	 * 设置变更事件
	 * 
	 * @param onchange
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	/**
	 * 设置失去焦点事件
	 * 
	 * @param onblur
	 */
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	/**
	 * 设置获得焦点事件
	 * 
	 * @param onfocus
	 */
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	/**
	 * 设置鼠标双击事件
	 * 
	 * @param ondblclick
	 */
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}
	/**
	 * 设置组件默认值
	 *
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置组件标签值
	 * 
	 * @param labelValue
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	/**
	 * 设置组件隐藏状态
	 * 
	 * @param hidden
	 */
	@Override
	public void setHidden(boolean hidden) {
		// Keeps this class's hidden flag, which toJSON writes, in step with the value handed to
		// the parent.
		this.hidden = hidden;
		super.setHidden(hidden);
	}

	/**
	 * 设置必输项标识
	 * 
	 * @param required
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * 设置样式 - 是否为只读样式
	 * 
	 * @param readonly
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	/**
	 * 设置文本框中内容的对齐方式
	 *
	 * @param align  
	 */
	public void setAlign(String align) {
		this.align = align;
	}
	
	/**
	 * 设置字体颜色
	 * 例：red,blue,#6699CC
	 *
	 * @param fontColor
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 设置字体样式:加粗
	 *
	 * @param bold
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	

	/**
	 * 设置背景颜色
	例：red,blue,#6699CC
	*
	* @param backgroundColor
	*/
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * 设置字体样式:下划线
	 *
	 * @param underline
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * 设置字体样式:斜体
	 *
	 * @param oblique
	 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
	/**
	 * 静态下拉数据
	 *
	 * @param codeMap
	 */
	public void setCodeMap(LinkedHashMap codeMap) {
		// The map reference is stored as given, so changes made to it before toJSON runs show up
		// in the option list.
		this.codeMap = codeMap;
	}
	
	/**
	 * @param invalidMessage the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
}
