/*
 * Renderer for a form title bar. genHTML emits an outer div with the background colour, an
 * optional icon div, and a styled text div. It then adds a button group div that concatenates its
 * children's HTML. genJS emits a constructor call that passes this element's JSON and each child's
 * script as extra arguments. For layout the title has a fixed height, reports an item colspan of 0
 * and never asks the next element to stay on its row.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class FormTitleTagImpl extends FullColspanSimpleElement implements FormElementImplI 
{
	private String align ;// 对齐类型
	private String fontColor ;// 字体颜色(值类似于#000000)
	private boolean bold;// 字体是否加粗
	private String backgroundColor;// 背景色(值类似于#000000)
	private boolean underline;// 字体是否有下划线
	private String value;// 标题内容
	private boolean oblique;// 字体是否倾斜
	private String iconId;
	
	@Override
	public void init() throws JspException {
	}
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// Writes back into the field, so a null title renders as empty text and later toJSON calls
		// also see "" instead of null.
		if (value == null)value = "";
		sb.append("<div id=\""+domID +"\" class=\"dw-sform-formTitle\""+"style=\"background-color:"+(backgroundColor!=null?backgroundColor:"")+";\">");
		// The icon div appears only for a non-empty iconId, and its CSS class embeds the id, e.g.
		// "tag_form_title" becomes dw_icon_tag_form_title_normal.
		if(iconId!=null&&!"".equals(iconId))sb.append("<div class=\"dw-sform-formTitle-icon dw_icon_"+iconId+"_normal\"></div>");		sb.append("<div class=\"dw-sform-formTitle-text\" " + 
		"style=\"font-weight:"+(bold ? "bold" : "normal")+";"+
		"text-decoration:"+(underline ? "underline" : "none")+";"+
		"font-style:"+(oblique ? "oblique" : "normal")+";"+
		"text-align:"+align+";"+
		"color:"+fontColor+";" +"\">" +
		value +
        "</div>");
		//生成按钮区域
		sb.append("\t\t<div class=\"dw-sform-formTitle-btngroup\">");
		// Children render in insertion order, and a child returning null or empty HTML adds
		// nothing to the button group.
		for(int i=0;i<getChildren().size();i++){
			SImpl tag = getChildren().get(i);
			String html = tag.genHTML();
			if(html!=null&&!"".equals(html))sb.append(html);
		}
		sb.append("\t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}

	public String genJS() throws JspException{
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("new SFormTitle(");
			sb.append(this.toJSON());
			// Each non-empty child script becomes one more constructor argument. With two buttons,
			// the output is new SFormTitle({...},<button1 JS>,<button2 JS>).
			for (int i = 0; i < getChildren().size(); i++) {
				SImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS == null || "".equals(tagJS))
					continue;
				sb.append("," + tag.genJS());
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}
   
	public String toJSON() throws JspException {
		try{
			// Builds on the base class JSON so inherited properties are kept, then adds the title
			// fields. org.json's put drops a key whose value is null, so unset fields such as
			// fontColor are left out.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("value", value);
			jsonObject.put("align", align);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("domID", domID);
			jsonObject.put("bold", bold);
			jsonObject.put("underline", underline);
			jsonObject.put("oblique", oblique);
			jsonObject.put("iconId", iconId);
			return jsonObject.toString();
		}catch(JSONException e){
			throw new JspException(e);
		}
	}
	/**
	 * The title occupies its row by itself, so it reports no item colspan, and setItemColspan
	 * ignores whatever it is given.
	 */
	public int getItemColspan() {
		return 0;
	}
	
	public void setItemColspan(int colspan) {
	}
	
	public boolean getNextFollowed() {
		return false;
	}
	//属性赋值----------------------------------------
    public void setAlign(String align)
    {
    	this.align = align;
    }
    public void setFontColor(String fontColor)
    {
    	this.fontColor = fontColor;
    }
    public void setBold(boolean bold)
    {
    	this.bold = bold;
    }
    public void setBackgroundColor(String backgroundColor)
    {
    	this.backgroundColor = backgroundColor;
    }
    public void setUnderline(boolean underline)
    {
    	this.underline = underline;
    }
	public String getName() {
		return this.name;
	}
    public void setValue(String value)
	{
		this.value = value;
	}
	public String getValue() {
		return value;
	}   
    public void setOblique(boolean oblique)
    {
    	this.oblique = oblique;
    }

	/**
	 * The height is the constant title height whatever label column width the form passes in.
	 */
	@Override
	public int calculateElementHeight(int labelColWidth) throws JspException {
		return FormElement.FORM_TITLE_HEIGHT;
	}
	public String getIconId() {
		return iconId;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
