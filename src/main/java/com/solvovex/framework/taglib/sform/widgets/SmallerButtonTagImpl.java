/*
 * Holds the state of one smaller button and turns it into HTML and a JavaScript constructor call.
 * It uses domID, name, title and disabled inherited from AbstractButton, plus its own value and
 * assist fields set by the tag. genHTML writes a span containing a text anchor and an optional
 * assist anchor. toJSON adds the button fields to the parent's JSON and renders the children as
 * context-menu HTML, and genJS wraps that JSON in "new SmallerButton(...)". The layout hooks from
 * FormElementImplI return fixed values.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallerButtonTagImpl extends AbstractButton implements FormElementImplI{
	private boolean widthFixed;//是否使用固定长度
	private String value;//按钮的内容
	private String assistIcon;//帮助图标
	private String assistTip;//帮助提示
	private String assistJSAction;//帮助图标的动作
	private String metrialForPDID;//根据PDID,在数据字典材料对照中查找对照的帮助
    

	public String genHTML() throws JspException{
		StringBuffer sb=new StringBuffer();
		sb.append("<span id=\""+domID+"\" class=\"dw-smaller-textButton\">");
		sb.append("<a name=\""+name+"\" class='dw-smaller-textButton-text' href=\"###\"");
		//TITLE属性
		if(title!=null&&!"".equals(title)){
			sb.append(" title=\""+title+"\" ");
		}
		else{
			sb.append(" title=\""+value+"\" ");
		}
		sb.append(">");
		sb.append(value);
		sb.append("</a>");
		// The assist anchor is emitted when an assist action is set, or when PDID material support
		// is on and a PDID is given.
		if(assistJSAction!=null||(STagNames.PDID_MATERIAL_SUPPORTED&&metrialForPDID!=null)){
			sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-smaller-textButton-assistbtn\" href=\"###\" ");
			// In this markup the disabled flag is written only on the assist anchor, not on the
			// text anchor.
			if(disabled)
				sb.append(" disabled ");
			if(assistTip!=null){
				sb.append(" title=\""+assistTip+"\" \t\t");
			}
			sb.append(">");
			sb.append("</a>");
			
		}
		sb.append("</span>");
		return sb.toString();
	}
	
	/**
	 *  @see com.solvovex.framework.taglib.sform.FormElementImplI#calculateElementHeight(int)
	 */
	public int calculateElementHeight(int width) throws JspException {
		// Always reports zero height, whatever the width.
		return 0;
	}
	public void init() throws JspException {
		
	}

	/*
	 * 将button的属性转化为Json字符串，
	 */
	public String toJSON() throws JspException {
		try {
			// The parent JSON is the base; put replaces any key of the same name, so these values
			// win over the inherited ones.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("widthFixed", widthFixed);
			jsonObject.put("value", value);
			jsonObject.put("assistJSAction", assistJSAction);
			jsonObject.put("assistIcon", assistIcon);
			jsonObject.put("assistTip", assistTip);
			jsonObject.put("metrialForPDID", metrialForPDID);
			// With org.json, putting a null value removes the key, so unset assist fields are
			// absent from the output rather than null.
			jsonObject.put("disabled",disabled);
			//处理右键菜单
			StringBuffer ctxMenu=new StringBuffer();
			// Each child's HTML is appended in order; with no children "contextmenu" is an empty
			// string.
			for(int i=0;i<this.getChildren().size();i++){
				ctxMenu.append(this.getChildren().get(i).genHTML());
			}
			jsonObject.put("contextmenu", ctxMenu.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	/*
	 * 生成标签元素的js函数
	 * @see com.solvovex.framework.taglib.SImpl#genJS()
	 */
	public String genJS() throws JspException {
		// Produces, for example, "new SmallerButton({...})", and wraps any failure from toJSON in
		// one JspException.
		try {
			StringBuffer sb=new StringBuffer();
			sb.append("new SmallerButton(");
			sb.append(toJSON());
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setAssistJSAction(String assistJSAction) {
		this.assistJSAction = assistJSAction;
	}

	/**
	 * A fixed 0 colspan; the setter below discards its argument.
	 */
	public int getItemColspan() {
		return 0;
	}

	public void setItemColspan(int colspan) {
	}
	
	public boolean getNextFollowed() {
		return false;
	}

	public void setAssistIcon(String assistIcon) {
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip) {
		this.assistTip = assistTip;
	}

	public void setMetrialForPDID(String metrialForPDID) {
		this.metrialForPDID = metrialForPDID;
	}

	public String getValue() {
		return value;
	}
}
