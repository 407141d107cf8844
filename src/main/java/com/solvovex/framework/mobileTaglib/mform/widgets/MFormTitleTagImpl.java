/*
 * Renders a form title as HTML and as a client-side constructor call. genHTML builds an outer div
 * carrying the background colour and an inner div whose inline style is made from the bold,
 * underline, oblique, align and fontColor fields, with value as its text. genJS emits "new
 * MFormTitle(", then toJSON's output, then the script of each child, then ")". toJSON starts from
 * the superclass JSON and adds this title's fields. The layout methods return fixed answers: two
 * columns, no following element, and a constant height whatever the width.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签实现类，负责生成html，js
 */
public class MFormTitleTagImpl extends MFormEntityElement implements MFormElementImplI{
	private String value;//值

	private String align; //对齐方式 left center right
	private String fontColor; //字体颜色
	private boolean bold;  //是否加粗
    private String backgroundColor; //背景色
    private boolean underline; //是否加下划线
    private boolean oblique; //是否斜体
    private String iconId; // 小图标id
	
	public MFormTitleTagImpl() {
		super();
	}

	public String genHTML() throws JspException {
		StringBuffer sb= new StringBuffer();
		// A null value is replaced in the field itself, so after genHTML has run, toJSON writes an
		// empty string for "value"; org.json's put with a null value would instead drop the key.
		if (value == null)
			value = "";
		
		sb.append("<div id=\""+ domID +"\" class=\"dw-mform-mformTitle\"" 
				+ "style=\"background-color:"
				+ ((backgroundColor!= null) ? backgroundColor :"") + ";\">");
		
		// Each flag becomes a CSS keyword; for example, bold true and underline false give
		// "font-weight:bold;text-decoration:none;".
		sb.append("<div class=\"dw-mform-mformTitle-text\" " 
				+ "style=\"font-weight:" + (bold ? "bold" : "normal") + ";"
				+ "text-decoration:" + (underline ? "underline" : "none") + ";"
				+ "font-style:" + (oblique ? "oblique" : "normal") + ";"
				+ "text-align:"+  align + ";"
				+ "color:" + fontColor + ";\">"
				+ value + "</div>");
		sb.append("</div>");
		
		return sb.toString();
	}
	public String genJS() throws JspException {
		try {
			StringBuffer sb=new StringBuffer();
			sb.append("new MFormTitle(");
			sb.append(toJSON());
			
			// Child scripts become further constructor arguments after the JSON, and a child
			// returning null or an empty string is skipped, so children yielding a, "" and b give
			// "new MFormTitle({...},a,b)".
			for(int i=0; i<this.getChildren().size(); i++)
			{
				MImpl tag = this.getChildren().get(i);
				String tagJS = tag.genJS();
				if( tagJS!=null && !"".equals(tagJS))
				{
					sb.append(","+tag.genJS());
				}
				
			}
			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
			
		}
	}
	public String toJSON() throws JspException
	{
		try {
			
			// The superclass JSON is parsed and extended, so each key written below replaces any
			// same-named key it already holds.
			String jsonStr= super.toJSON();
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
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	/**
	 * Always two columns, and setItemColspan ignores its argument, so this cannot be changed.
	 */
	public int getItemColspan() {
		return 2;
	}

	public boolean getNextFollowed() {
		return false;
	}

	public String getName() {
		return name;
	}


	public void setValue(String value) {
		this.value = value;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}
	
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setItemColspan(int colspan) {
	}
	
    /**
     * The width argument is not used, so every title reports the same height constant.
     */
    @Override
	public int calculateElementHeight(int width) throws JspException {
		return MFormElement.MFORM_TITLE_HEIGHT;
	}

}
