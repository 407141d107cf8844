/*
 * Holds the attributes of a plain text grid column and adds them to the parent column's JSON in
 * toJSON; release puts every attribute back to its declared default before the parent's release.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

import org.json.JSONObject;

/**
 * <p>Title:表格基本元素实现</p>
 * <p>
 * Description: 表格基本元素实现。<br>
 * 本类实现表格的普通文本存储列，可以存储任何想要的文本<br>
 * </p>
 */
public class GridTextElement extends GridColumnElement {
	private static final long serialVersionUID = 1L;

	/**
	 * 表格记录内容对齐方式：居左、居中、居右
	 */
	@BizSceneTagAttr
	protected String bodyAlign = null;

	/**
	 * This flag and the other display settings are only stored here and written out by toJSON;
	 * this class acts on none of them.
	 */
	@BizSceneTagAttr
	protected boolean required = false;// 输入框是否要求输入

	@BizSceneTagAttr
	protected boolean hidden = false;// 输入文本框是否隐藏

	@BizSceneTagAttr
	protected boolean readonly = false;// 输入文本框是否只读

	/**
	 * Sent to the client as the JSON string "160", not as a number.
	 */
	@BizSceneTagAttr
	protected String width = "160";// 输入文本框的宽度

	@BizSceneTagAttr
	protected boolean widthFixed = false;// 框的宽度是否固定

	@BizSceneTagAttr
	protected String onclick = null;// 输入文本框的单击事件

	@BizSceneTagAttr
	protected String ondblclick = null;// 输入文本框的双击事件

	@BizSceneTagAttr
	protected String onkeydown = null;// 输入文本框的键盘事件

	@BizSceneTagAttr
	protected String onchange = null;// 输入文本框的内容改变事件

	/**
	 * Read by GridTextInputTag, which rejects a value containing "(" so that only a bare function
	 * name reaches the client.
	 */
	@BizSceneTagAttr
	protected String actionAfterBatchSet = null;// 列的「批量设置」后事件
	
	
	
	@BizSceneTagAttr
	protected String onblur = null;// 输入文本框失去焦点事件

	@BizSceneTagAttr
	protected String onfocus = null;// 输入文本框获取焦点事件

	@BizSceneTagAttr
	protected String bodyFontColor = null;// 表格中存放的字体颜色

	@BizSceneTagAttr
	protected boolean bodyBold = false;// 存放的内容是否加粗

	@BizSceneTagAttr
	protected boolean bodyOblique = false;// 存放的内容是否斜体

	/**
	 * 
	 * 标记是否开启批量设置功能
	 */
	@BizSceneTagAttr
	protected boolean batchSet = false;

	/**
	 * Written to the JSON as a number; the default 0 is sent as 0.
	 */
	@BizSceneTagAttr
	protected int maxLength = 0;// 输入文本框允许输入的最大长度

	public GridTextElement() {
		super();
	}

	/**
	 * The defaults here must match the field initializers, because a reused tag instance depends
	 * on release to look like a new one. bodyAlign goes back to null so that subclasses can tell
	 * an unset alignment from a chosen one.
	 */
	public void release() {
		bodyAlign = null;
		required = false;
		hidden = false;
		readonly = false;
		width = "160";
		widthFixed = false;
		onclick = null;
		ondblclick = null;
		onkeydown = null;
		onchange = null;
		actionAfterBatchSet = null;
		onblur = null;
		onfocus = null;
		bodyFontColor = null;
		bodyBold = false;
		bodyOblique = false;
		batchSet = false;
		maxLength = 0;
		super.release();
	}

	/**
	 * Null strings, such as an unset bodyAlign or event handler, are removed by org.json's put, so
	 * those keys are absent rather than null.
	 */
	public String toJSON() throws Exception {
		String jsonStr = super.toJSON();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(jsonStr);

		jsonObject.put("bodyAlign", bodyAlign);
		jsonObject.put("required", required);
		jsonObject.put("hidden", hidden);
		jsonObject.put("readonly", readonly);
		jsonObject.put("width", width);
		jsonObject.put("widthFixed", widthFixed);
		jsonObject.put("onclick", onclick);
		jsonObject.put("ondblclick", ondblclick);
		jsonObject.put("onkeydown", onkeydown);
		jsonObject.put("onchange", onchange);
		jsonObject.put("actionAfterBatchSet", actionAfterBatchSet);
		jsonObject.put("onblur", onblur);
		jsonObject.put("onfocus", onfocus);
		jsonObject.put("bodyFontColor", bodyFontColor);
		jsonObject.put("bodyBold", bodyBold);
		jsonObject.put("bodyOblique", bodyOblique);
		jsonObject.put("batchSet", batchSet);
		jsonObject.put("maxLength", maxLength);
		return jsonObject.toString();
	}

	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	public void setBodyBold(boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	public void setBodyOblique(boolean bodyOblique) {
		this.bodyOblique = bodyOblique;
	}

	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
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

	public void setBatchSet(boolean batchSet) {
		this.batchSet = batchSet;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setActionAfterBatchSet(String actionAfterBatchSet) {
		this.actionAfterBatchSet = actionAfterBatchSet;
	}
}
