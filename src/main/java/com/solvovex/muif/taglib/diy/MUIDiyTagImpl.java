/*
 * Renders one custom HTML block. genHTML writes a sized div around the supplied inner HTML. genJS
 * emits a self-invoking function that builds a client-side MUIDiy from toJSON, followed by the
 * scripts of any children. toJSON extends the base class JSON with domID, height and name.
 * calculateWidth reports 200 and calculateHeight reports 0.
 */
package com.solvovex.muif.taglib.diy;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MUIDiy:自定义HTML区域
 */
public class MUIDiyTagImpl extends MUISImpl {
	/**
	 * 名称
	 */
	private String name = null;
	/**
	 * 高度<br>
	 * 为fit或未设置时自适应，否则为固定高度<br>
	 */
	private String height = null;
	/**
	 * 组件ID<br>
	 * 用于生成最终HTML的id<br>
	 */
	private String domID = null;

	/**
	 * 内部HTML<br>
	 * 组件的innerHTML里的内容<br>
	 */
	private String innerHTML = null;

	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Width and height come from the base class content size, in pixels. When getDisplayType()
		// is 0, the div also gets inline-block styling along with the legacy IE hacks *display and
		// \0.
		sb.append("<div class=\"mui-diy\" id=\"" + this.domID + "\" name=\"" + this.name + "\" style=\"width:"
				+ this.getContentWidth() + "px" + "; height:" + this.getContentHeight() + "px"
				+ ";" + (this.getDisplayType() == 0
						? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
				+ "\">");
		// Null or empty inner HTML leaves an empty div; otherwise the inner HTML is appended
		// verbatim.
		if (this.innerHTML != null && !"".equals(this.innerHTML)) {
			sb.append(this.innerHTML);
		}
		sb.append("</div>");

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("		return new MUIDiy(");
		sb.append(toJSON());
		// 子组件
		for (int i = 0; i < this.getChildren().size(); i++) {
			String tagJS = this.getChildren().get(i).genJS();
			if (tagJS != null && !"".equals(tagJS)) {
				sb.append("," + tagJS);
			}
		}
		sb.append("		);");
		sb.append("}())");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		JSONObject jsonObject;
		try {
			// Starts from the base class JSON so that shared layout fields are kept. org.json
			// drops a key whose put value is null, e.g. an unset height.
			jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);
			jsonObject.put("height", this.height);
			jsonObject.put("name", name);
		} catch (JSONException ex) {
			// The JSONException is wrapped so that callers only ever see a JspException.
			throw new JspException(ex);
		}
		return jsonObject.toString();
	}

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 200;
	}

	/**
	 * 获取名称
	 *
	 * @return 名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 *
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取高度
	 *
	 * @return 高度
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * 设置高度
	 *
	 * @param height 高度
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 获取组件ID
	 *
	 * @return 组件ID
	 */
	public String getDomID() {
		return domID;
	}

	/**
	 * 设置组件ID
	 *
	 * @param domID 组件ID
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * 获取内部HTML
	 *
	 * @return 内部HTML
	 */
	public String getInnerHTML() {
		return innerHTML;
	}

	/**
	 * 设置innerHTML
	 *
	 * @param innerHTML innerHTML
	 */
	public void setInnerHTML(String innerHTML) {
		this.innerHTML = innerHTML;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Unlike the other impls here, this one passes scripts to run after init up to its parent,
		// and a missing parent is reported as an error.
		MUISImpl parent = this.getParent();
		if (parent == null) {
			throw new JspException("解析【" +
					MUIDiyTagImpl.class.getSimpleName() + "】时，" +
					"找不到父元素。");
		} else {
			parent.addAfterInitJS(afterInitJS);
		}
	}

}
