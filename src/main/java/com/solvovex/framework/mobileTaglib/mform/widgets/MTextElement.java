package com.solvovex.framework.mobileTaglib.mform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版web单行文本组件的简单类型公用属性信息类
 */
public class MTextElement extends MAdjustableColspanSimpleElement{

	protected String align= null;//字体对齐方式
	protected String fontColor= null;//字体颜色
	protected boolean bold= false;//字体样式：加粗
	protected String backgroundColor= null;//背景颜色
	protected boolean underline= false;//字体样式：下划线
	protected boolean oblique= false;//字体样式：斜体
	/**
	 * This is the only field whose default is true rather than null or false. release restores it
	 * to true.
	 */
	protected boolean border= true;//是否有边框
	protected String value= null;//默认值	
	protected String onclick= null;//鼠标点击事件
	protected String onkeydown= null;//按键事件
	protected String onchange= null;//变更事件
	protected String onblur= null;//失去焦点事件
	protected String onfocus= null;//获得焦点事件
	protected String ondblclick= null;//鼠标双击事件
	/**
	 * MSearchLovInputTagImpl chooses between its labelled and unlabelled layouts on whether this
	 * is null.
	 */
	protected String labelValue= null;//当前标签显示的text
	protected boolean required = false;//必填标识，是否给该组件加标记*
	protected boolean readonly = false;//只读标识
	protected String invalidMessage = null;// 校验的提示消息

	/**
	 * Adds this class's keys after the superclass keys, replacing any of the same name. String
	 * fields left null are omitted by org.json, while the booleans are always written.
	 */
	@Override
	public String toJSON() throws JspException{
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("align",align);
			jsonObject.put("fontColor",fontColor);
			jsonObject.put("bold",bold);
			jsonObject.put("backgroundColor",backgroundColor);
			jsonObject.put("underline",underline);
			jsonObject.put("oblique",oblique);
			jsonObject.put("border",border);
			jsonObject.put("value",value);
			jsonObject.put("onclick",onclick);
			jsonObject.put("onkeydown",onkeydown);
			jsonObject.put("onchange",onchange);
			jsonObject.put("onblur",onblur);
			jsonObject.put("onfocus",onfocus);
			jsonObject.put("ondblclick",ondblclick);
			jsonObject.put("labelValue",labelValue);
			jsonObject.put("required",required);
			jsonObject.put("readonly",readonly);
			jsonObject.put("invalidMessage",invalidMessage);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
		
	}
	
	/**
	 * 重要！
	 * 
	 * 释放资源之前必须设置全部属性为初始值。
	 */
	@Override
	public void release() {
		// Every field must be reset to its declared initial value, border included. Otherwise a
		// value set for one tag use carries into the next use of the same instance.
		align= null;
		fontColor= null;
		bold= false;
		backgroundColor= null;
		underline= false;
		oblique= false;
		// Back to true, the declared default, not false like the other flags.
		border= true;
		value= null;		
		onclick= null;
		onkeydown= null;
		onchange= null;
		onblur= null;
		onfocus= null;
		ondblclick= null;
		labelValue= null;
		required = false;
		readonly = false;
		invalidMessage = null;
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
	 * 设置是否显示边框
	 *
	 * @param border
	 */
	public void setBorder(boolean border) {
		this.border = border;
	}

	/**
	 * 设置默认值
	 *
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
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
	 * 设置当前标签显示的text
	 *
	 * @param labelValue
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	
	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	/**
	 * @param invalidMessage the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	
	

}
