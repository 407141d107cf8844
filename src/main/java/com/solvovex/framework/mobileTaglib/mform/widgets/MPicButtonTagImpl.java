/*
 * Renders the image button collected by MPicButtonTag. genHTML writes an anchor element carrying
 * the id, class and name, plus disabled and title when they apply. genJS wraps toJSON in a
 * client-side "new MPicButton(...)" call, and toJSON extends the parent button's JSON with
 * disabled and iconId. For grid layout the button reports zero columns, no merging with the next
 * tag and zero height, and it ignores value and colspan.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MPicButtonTagImpl extends MAbstractButton implements MFormElementImplI {
	private String iconId;

	public void init() throws JspException {

	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The href "###" keeps the anchor clickable without pointing to a real target; the click
		// behaviour comes from the script that genJS builds.
		sb.append("<a type=\"button\" id=\"" + domID + "\" class=\"dw-mpicButton\"" + " name=\"" + name
				+ "\" href=\"###\" ");
		if (disabled) {
			sb.append(" disabled ");
		}
		if (title != null && !"".equals(title)) {
			sb.append(" title=\"" + title + "\"");
		}
		sb.append("></a>");
		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new MPicButton(");
			// The JSON built by toJSON becomes the single argument of the client constructor.
			sb.append(this.toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	/**
	 * 生成标签属性JSON格式，这些属性将交由JS提供给客户端使用
	 * @return 标签属性JSON格式
	 */
	public String toJSON() throws JspException {
		try {
			// The parent's JSON string is parsed back into an object so that the button's own
			// fields can be added before it is serialized again.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("disabled", disabled);
			// With org.json, putting a null value removes the key, so a button without an iconId
			// sends no "iconId" field at all.
			jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 获取标签占用的实际列数
	 * @return 该标签的占用列数
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#getItemColspan()
	 */
	public int getItemColspan() {
		// The button takes no grid columns, which matches setItemColspan below ignoring any value
		// it is given.
		return 0;
	}

	/**
	 * 获取标签是否与下一个标签合并显示
	 * @return 始终为false
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#getNextFollowed()
	 */
	public boolean getNextFollowed() {
		return false;
	}

	/**
	 * 获取标签的名称，作为标签ID和提交的属性名
	 * @return 标签名称
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置标签实际值，本标签不使用
	 * @param value 标签的值
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		return;
	}

	/**
	 * 设置占用列数，本标签不使用
	 * @param colspan 标签占的列数
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#setItemColspan(int)
	 */
	public void setItemColspan(int colspan) {
		return;
	}

	/**
	 * 为了计算页面大小预留的接口，默认是不支持
	 * @return 本标签的高度
	 * @see com.solvovex.framework.mobileTaglib.mform.MFormElementImplI#calculateElementHeight(int)
	 */
	public int calculateElementHeight(int width) throws JspException {
		return 0;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

}
