/*
 * Plain-text form element that collects text styling, cell and JavaScript event-handler attributes
 * through setters. It serializes them onto the JSON from AdjustableColspanSimpleElement. toJSON
 * starts from the parent's JSON string and adds one key per field. Because org.json's put removes
 * a key for a null value, String attributes that were never set are left out, while boolean
 * attributes always appear. release resets these fields to the values they are declared with.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纯文本标签。                                                                           
 *          
 */
public class TextElement extends AdjustableColspanSimpleElement {

	private static final long serialVersionUID = 1L;

	protected String align=null;//这个元素的文本相当于所在单元格左、中、右部位置。取值：left，center，right。
	
	protected String fontColor=null;//文字颜色
	
	protected boolean bold=false;//是否加粗

	protected String backgroundColor=null;//底色

	protected boolean underline=false;//下划线
	
	protected boolean oblique=false;//斜体
	
	/**
	 * The only field that defaults to true; release restores true, not false.
	 */
	protected boolean border=true;//此标签是否在单元格上绘制框线
	
	protected String value=null;//元素值
	
	protected String onclick=null;//点击事件的JAVASCRIPT处理函数
	
	protected String onkeydown=null;//键盘键入事件的JAVASCRIPT处理函数
	
	protected String onchange=null;//值改变事件的JAVASCRIPT处理函数
	
	protected String onblur=null;//失去焦点事件的JAVASCRIPT处理函数	
	
	protected String onfocus=null;//获得焦点事件的JAVASCRIPT处理函数
	
	protected String ondblclick=null;//双击事件的JAVASCRIPT处理函数

	/**
	 * Passed through to the client as is; no lookup is made in this class.
	 */
	protected String labelValue=null;//静态List数据标签名称

	protected boolean required=false;//属性是否必须输入
	
	protected boolean readonly=false;//属性为只读

	/**
	 * Fields set here replace any keys of the same name in the parent JSON; a JSONException is
	 * rethrown as a JspException.
	 */
	public String toJSON() throws JspException{
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("bold", bold);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			jsonObject.put("border", border);
			jsonObject.put("value", value);
			jsonObject.put("onclick", onclick);
			jsonObject.put("onkeydown", onkeydown);
			jsonObject.put("onchange", onchange);
			jsonObject.put("onblur", onblur);
			jsonObject.put("onfocus", onfocus);
			jsonObject.put("ondblclick", ondblclick);
			jsonObject.put("labelValue", labelValue);
			jsonObject.put("required", required);
			jsonObject.put("readonly", readonly);
			return jsonObject.toString();
		}
		catch(JSONException e){
			throw new JspException(e);
		}
	}
	
	/**
	 * Resets only the fields declared in this class, with border back to true and the other flags
	 * back to false.
	 */
	public void release(){
		 align=null;
		 fontColor=null;
		 bold=false;
		backgroundColor=null;
		underline=false;
		oblique=false;
		border=true;
		value=null;
		 onclick=null;
		 onkeydown=null;
		 onchange=null;
		 onblur=null;
		 onfocus=null;
		 ondblclick=null;
		labelValue=null;
		required=false;
		readonly=false;
		
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
}
