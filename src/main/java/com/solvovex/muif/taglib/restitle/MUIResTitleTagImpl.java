/*
 * Renders the title component in two forms. genHTML emits a div with inline size, margin, display
 * and background styles, followed by the value text and each child's HTML. genJS emits a
 * self-invoking function that builds a MUIResTitle from toJSON plus each child's script. toJSON
 * extends the base class JSON with domID and name. Layout numbers come from inherited getters
 * filled in by the tag handler; calculateHeight and calculateWidth return the fixed values 0 and
 * 10, and addAfterInitJS passes scripts up to the parent impl.
 */
package com.solvovex.muif.taglib.restitle;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIResTitleTagImpl extends MUISImpl {
	private String name;
	private String value;
	private String domID;  
	private String backgroundImage;
	private String backgroundColor;
	
	@Override
	public void init() throws JspException {
	}

	
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();  
        //隐藏或高度为0时设置display:none，页面上直接不显示，其子组件也不会被显示。
        sb.append("<div id=\"" + domID + "\" name=\"" + name + "\"");
        // Display type 0 adds inline-block rules plus hacks for old IE. A background image or
        // colour is only written when it is non-null and non-empty; otherwise two spaces take its
        // place.
        sb.append(" 	style=\"height:" + this.getContentHeight() + "px;" + " width:" + getContentWidth() + "px;" +
		" margin-top:" + getMarginTop() + "px;" + " margin-right:" + getMarginRight() + "px;" + " margin-bottom:" + getMarginBottom() + "px;" + " margin-left:" + getMarginLeft() + "px;" +  
		(getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") +
        (isHidden() || getBoxHeight() == 0 ? "display:none;" : "" )+
        ((backgroundImage!=null && !"".equals(backgroundImage)) ? 
        "background:url("+ backgroundImage+ ") no-repeat; " : "  ")   +
        ((backgroundColor!=null && !"".equals(backgroundColor)) ? 
        "background-color:"+ backgroundColor+ "; " : "  ")   +        		 			
		"\" ");
        // value is appended unescaped, and a null value appends nothing.
        sb.append("     class=\"mui-restitle\">"); 
        //将value置于div标签中间
        if (value != null)
        	sb.append(value);
        //添加子组件
        List<MUISImpl> children=getChildren();
        // Children whose HTML is null or empty add nothing to the output.
        for(int i=0;i<children.size();i++){
        	String html=children.get(i).genHTML();
        	if(html!=null && !"".equals(html))
            	sb.append(html);
        }       
        sb.append("</div>");
        return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new MUIResTitle(");
			sb.append(toJSON());
			// Each non-empty child script becomes an extra constructor argument after the JSON.
			// For example, two children give new MUIResTitle(json,js1,js2).
			for (int i = 0; i < getChildren().size(); i++) {
				String tagJS=getChildren().get(i).genJS();
				if(tagJS!=null && !"".equals(tagJS)){
					sb.append("," + tagJS);
				}				
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// The base string is parsed back, so it must be a JSON object. domID and name replace
			// any keys of the same name.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", domID);
			jsonObject.put("name",name);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	@Override
	public int calculateHeight() throws JspException {
		// Fixed sizes that ignore the value and the children.
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 10;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}	

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage =backgroundImage;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// The script is collected by the parent chain rather than kept here; a title with no
		// parent impl throws instead.
		MUISImpl parent = this.getParent();
		if(parent == null)
			throw new JspException("解析【MPanelTagImpl】时，找不到父元素。");
			
		parent.addAfterInitJS(afterInitJS);
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}
	

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
