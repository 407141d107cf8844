/*
 * Renders a form title as HTML and as a client-side MUIFormTitle constructor call, and reports a
 * fixed layout height. genHTML and genJS both walk the children list inherited from
 * MUIFormEntityElement. They insert each child's non-empty output into a suffix container or add
 * it as an extra constructor argument. toJSON extends the parent's JSON with this element's own
 * attributes. Label and value width scales are not used by this element.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIFormTitleTagImpl extends MUIFormEntityElement implements MUIFormElementImplI {
	private String backgroundColor;
	private String value;
    private String iconId;

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();

		// This changes the field itself, so a toJSON call after genHTML sends an empty string for
		// value rather than leaving the key out.
		if (value == null) {
			value = "";
		}

		sb.append("<div "+ "id=\"" + domID + "\" "+ "class=\"dw-mui-mform-mformTitle\""+"style=\"background-color:"+(backgroundColor!=null?backgroundColor:"")+";\">");
		
		// The icon block appears only for a non-empty iconId; for example, iconId "tag_form_title"
		// yields the class dw_icon_tag_form_title_normal.
		if(iconId != null && !"".equals(iconId)){
		//begin-------图标---------------------------------------------------------
			sb.append("<div class=\"dw-mui-mform-mformTitle-icon \">");
			sb.append("<div class=\" dw-mui-mform-mformTitle-icon-icon dw_icon_"+iconId+"_normal\" style=\"background-size:20px 20px !important;\"></div>");
			sb.append("</div>");
		//end----------------------------------------------------------------------
		}


		// 文本
		sb.append("<div class=\"dw-mui-mform-mformTitle-text\">"+value+ "</div>");
		sb.append("<div class=\"dw-mui-mform-mformTitle-suffix\">");

		// 调用子标签的genHTML（），获取其HTML。标签的拼装由子标签内部完成。
		for (int i = 0; i < getChildren().size(); i++) {
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}

		sb.append("</div>");
		sb.append("</div>");

		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// 一般而言，一个标签的JS就是new构造函数，

		try {
			StringBuffer sb = new StringBuffer();
			// Output has the form new MUIFormTitle({...},childJS1,childJS2), and children
			// returning null or empty JS add no comma. Any exception, including one from a child,
			// is rethrown as a JspException.
			sb.append("new MUIFormTitle(");
			sb.append(this.toJSON());

			// 如果子标签的java对象生成的js不为空，则加上逗号。标签的拼装由子标签内部完成。
			for (int i = 0; i < getChildren().size(); i++) {
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}
			}

			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}

	}

	@Override
	public String toJSON() throws JspException {
		try {
			// 父类Impl的属性转化为JSON
			String jsonStr = super.toJSON();
			// Parsing the parent's JSON string and then adding keys keeps the inherited
			// attributes. With org.json, passing a null value to put drops the key instead of
			// storing null.
			JSONObject jsonObject = new JSONObject(jsonStr);
			// 本子类的属性转化为JSON
			jsonObject.put("value", value);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("domID", domID);
            jsonObject.put("iconId",iconId);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    /**
     * The height ignores both the width argument and the content; it is always the shared title
     * constant.
     */
    @Override
	public int calculateElementHeight(int width) throws JspException {
		// 标题栏固定高度
		return MUIFormElement.MUIFORM_TITLE_HEIGHT;
	}

	@Override
	public void setLabelWidthScale(String width) {
	}

	@Override
	public String getLabelWidthScale() {
		return null;
	}

	@Override
	public void setValueWidthScale(String width) {
	}

	@Override
	public String getValueWidthScale() {
		return null;
	}
}
