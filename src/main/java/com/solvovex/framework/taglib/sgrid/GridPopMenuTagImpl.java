/*
 * Renders one pop-up menu item as a "new GridMenuItem(...)" JavaScript call for the grid script.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

/**
 * 表格弹出式菜单项
 */
public class GridPopMenuTagImpl extends GridPopMenuI {
	private static final long serialVersionUID = 1L;
	private String value;
	private String onclick;
	private boolean onRowOnly;

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new GridMenuItem(" + toJSON() + ")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	@Override
	public String toJSON() throws Exception {
		// Starts from the base object, so the biz-scene keys, when logging is on, sit beside the
		// item's own keys. org.json omits a null value or onclick, while onRowOnly is always
		// written, e.g. {"value":"Edit","onRowOnly":false}.
		JSONObject jsonObject = new JSONObject(super.toJSON());
		jsonObject.put("value", value);
		jsonObject.put("onclick", onclick);
		jsonObject.put("onRowOnly", onRowOnly);
		return jsonObject.toString();
	}

	/**
	 * 组件标签value属性的相应方法
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 组件标签onclick属性的相应方法
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * 组件标签onRowOnly属性的相应方法
	 */
	public void setOnRowOnly(boolean onRowOnly) {
		this.onRowOnly = onRowOnly;
	}
}
