package com.solvovex.framework.mobileTaglib.mgrid;

import org.json.JSONObject;

/**
 * Column attributes for a text-style grid column. They are serialized by adding fields to the
 * superclass JSON.
 */
public class MGridTextElement extends MGridColumnElement
{

	private static final long serialVersionUID = 1L;

	protected String bodyAlign = null;

	protected boolean required = false;

	protected boolean hidden = false;

	/**
	 * Forced to true by MGridTagImpl.init when the whole grid is readonly.
	 */
	protected boolean readonly = false;
	
	// body宽度
	protected String width="90";
	
	protected boolean widthFixed=false;

	protected String onclick=null;

	protected String ondblclick=null;

	protected String onkeydown=null;

	protected String onchange=null;
	
	protected String actionAfterBatchSet=null;

	protected String onblur=null;

	protected String onfocus=null;
	
	//设置GridTemplate的内容的相关样式
	protected String bodyFontColor=null;
	protected boolean bodyBold=false;
	protected boolean bodyOblique=false;
	
	// 是否可以批量设置值
	protected boolean batchSet=false;
	
	/**
	 * 0 is the default both here and after release.
	 */
	protected int maxLength=0;

	/**
	 * Resets every field to the value of its initializer before delegating to the superclass. A
	 * reused instance therefore starts in the same state as a new one. A new field needs a
	 * matching reset here.
	 */
	public void release()
	{
		bodyAlign = null;

		required = false;

		hidden = false;

		readonly = false;
		
		// Keep this in step with the "90" initializer on the field.
		width="90";
		widthFixed=false;

		onclick=null;

		ondblclick=null;

		onkeydown=null;

		onchange=null;
		
		actionAfterBatchSet=null;

		onblur=null;

		onfocus=null;
		
		bodyFontColor=null;
		bodyBold=false;
		bodyOblique=false;
		batchSet=false;
		maxLength=0;

		super.release();
	}
	
	/**
	 * Adds this class's attributes on top of the superclass JSON. Null strings such as onclick or
	 * bodyAlign drop out of the JSON because org.json removes keys put with null. Booleans and
	 * maxLength are always present.
	 */
	public String toJSON() throws Exception
	{
		String jsonStr = super.toJSON();
		JSONObject jsonObject = new JSONObject(jsonStr);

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
        // The same key name is used for the per-column handler, separate from the grid-level
        // actionAfterMultiBatchSet.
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

	/**
	 * @param bodyFontColor the bodyFontColor to set
	 */
	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	/**
	 * @param bodyBold the bodyBold to set
	 */
	public void setBodyBold(boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	/**
	 * @param bodyOblique the bodyOblique to set
	 */
	public void setBodyOblique(boolean bodyOblique) {
		this.bodyOblique = bodyOblique;
	}

	/**
	 * @param bodyAlign
	 *            the bodyAlign to set
	 */
	public void setBodyAlign(String bodyAlign)
	{
		this.bodyAlign = bodyAlign;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * @param hidden
	 *            the hidden to set
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * @param readonly
	 *            the readonly to set
	 */
	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * @param widthFixed the widthFixed to set
	 */
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	/**
	 * @param onclick
	 *            the onclick to set
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * @param ondblclick
	 *            the ondblclick to set
	 */
	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	/**
	 * @param onkeydown
	 *            the onkeydown to set
	 */
	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	/**
	 * @param onchange
	 *            the onchange to set
	 */
	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	/**
	 * @param onblur
	 *            the onblur to set
	 */
	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	/**
	 * @param onfocus
	 *            the onfocus to set
	 */
	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	/**
	 * @param batchSet
	 *            the batchSet to set
	 */
	public void setBatchSet(boolean batchSet)
	{
		this.batchSet = batchSet;
	}

	/**
	 * @param maxLength
	 *            the maxLength to set
	 */
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/**
	 * @param actionAfterBatchSet the actionAfterBatchSet to set
	 */
	public void setActionAfterBatchSet(String actionAfterBatchSet)
	{
		this.actionAfterBatchSet = actionAfterBatchSet;
	}
	

}
