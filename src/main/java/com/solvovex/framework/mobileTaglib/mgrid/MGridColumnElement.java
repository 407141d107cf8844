/*
 * Base for grid column tags and their serializable models. It holds the head and tail display
 * attributes that columns share and resets them in release. toJSON writes them into a JSON object
 * string, which subclasses extend with their own fields. Tag classes copy these fields onto a
 * fresh model instance, so the tag and its model each carry their own domID.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONObject;

public class MGridColumnElement extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	protected String head = null;
	protected String name = null;
	/**
	 * Heads default to bold; tails default to normal weight.
	 */
	protected boolean headBold = true;
	protected boolean headOblique = false;
	protected String headFontColor = null;

	protected String tail = null;// 合计的值
	protected String tailAlign = null;
	protected boolean tailBold = false;
	protected boolean tailOblique = false;
	protected String tailFontColor = null;
	/**
	 * A fresh UUID for each instance; release draws a new one, so a reused tag instance never
	 * repeats an earlier id.
	 */
	protected String domID = StringUtil.getUUID();

	/**
	 * 1. 将标签中的变量和对象都指向null 2. 将逻辑中的变量和对象都指向null 3. 调用父类的release方法
	 */
	public void release() {
		head = null;
		name = null;
		headBold = true;
		headOblique = false;
		headFontColor = null;

		tail = null;
		tailAlign = null;
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;
		domID = StringUtil.getUUID();
		super.release();
	}

	public String toJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// head goes through LabelValueUtil.getLabelValue again here, even when the tag already did
		// so in doStartTag.
		jsonObject.put("head", LabelValueUtil.getLabelValue(head));
		// name must be set before serializing, since a null name throws a NullPointerException
		// here; names are lowercased, so "UserName" becomes "username".
		jsonObject.put("name", this.name.toLowerCase());

		jsonObject.put("headBold", headBold);
		jsonObject.put("headOblique", headOblique);
		// org.json's put removes the key when the value is null, so unset colors, tail and
		// tailAlign are left out of the output rather than written as null.
		jsonObject.put("headFontColor", headFontColor);

		jsonObject.put("tailBold", tailBold);
		jsonObject.put("tailOblique", tailOblique);
		jsonObject.put("tailFontColor", tailFontColor);

		jsonObject.put("tail", tail);
		jsonObject.put("tailAlign", tailAlign);
		jsonObject.put("domID", domID);
		return jsonObject.toString();
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public void setTailAlign(String tailAlign) {
		this.tailAlign = tailAlign;
	}

	public String getTail() {
		return tail;
	}

	public void setHeadBold(boolean headBold) {
		this.headBold = headBold;
	}

	public void setHeadOblique(boolean headOblique) {
		this.headOblique = headOblique;
	}

	public void setHeadFontColor(String headFontColor) {
		this.headFontColor = headFontColor;
	}

	public void setTailBold(boolean tailBold) {
		this.tailBold = tailBold;
	}

	public void setTailOblique(boolean tailOblique) {
		this.tailOblique = tailOblique;
	}

	public void setTailFontColor(String tailFontColor) {
		this.tailFontColor = tailFontColor;
	}
}
