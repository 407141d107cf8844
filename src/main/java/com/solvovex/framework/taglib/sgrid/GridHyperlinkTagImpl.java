/*
 * Builds the client-side definition of a hyperlink grid column. The column settings are held as
 * plain fields, and toJSON merges them into the JSON produced by the inherited column element.
 * genJS then wraps that JSON in a GridHyperlink constructor call, followed by a ColMenu built from
 * the pop-up menus added through addPopMenu. Menus must be added before genJS runs, because it
 * reads the list once while writing.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridHyperlinkTagImpl extends GridColumnElement implements GridColumnI{

	private static final long serialVersionUID =1L;

	private String bodyAlign;						//*列标签 表格体内容水平对齐方式 left, center, right, justify, 

	private boolean hidden;					//*列标签 是否隐藏列 

	private String  width;							//*列标签 列宽度

	private boolean 	widthFixed;					//*列标签  true列宽度不能调整

		
	private String href;							//*列对应数据超链接
	
	private String bodyFontColor;					//*列标签 表格体内容文字字色, #ff0000，red, green , blue

    private boolean bodyBold;						//*列标签 表格体内容文字是否粗体

    private boolean bodyOblique;					//*列标签 表格体内容文字是否斜体
    
    private String  value;
    
    /**
     * Pop-up menu entries in the order they were added; genJS writes them in that same order.
     */
    private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();
	

	/**
	 * Example with menus A and B whose genJS return a and b: the result is new
	 * GridHyperlink(json\t\t, new ColMenu( \ta\t\t,b\t\t)\t\t). The list is created at
	 * declaration, so the ColMenu part is written even with no menus, as an empty argument list.
	 */
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new GridHyperlink(" + toJSON());
			if (gridPopMenu != null){
				sb.append("\t\t, new ColMenu( \t");
				for( int i = 0; i< gridPopMenu.size(); i++ ){ 
					// Only entries after the first get a leading comma, so the argument list never
					// starts with one.
					if( i == 0 ){
						sb.append( gridPopMenu.get(i).genJS() );
					}else{
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			return sb.toString();
		}catch(Exception e){
			// Any failure from toJSON or a menu's genJS, JSON parsing included, is rethrown as a
			// JspException so callers see one exception type.
			throw new JspException(e);
		}
	}
	
	@Override
	public String toJSON() throws Exception{
		String jsonStr=super.toJSON();
		// Re-parsing the inherited JSON lets these keys join the base column's keys, and a key
		// that already exists is overwritten. With org.json, putting a null String leaves that key
		// out, so unset fields such as href do not appear.
		JSONObject jsonObject=new JSONObject(jsonStr);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("hidden", hidden);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("href", href);
        jsonObject.put("bodyFontColor", bodyFontColor);
        jsonObject.put("bodyBold", bodyBold);
        jsonObject.put("bodyOblique", bodyOblique);
        jsonObject.put("value", value);
        return jsonObject.toString();
	}
	
	@Override
	public void addPopMenu(GridPopMenuI popMenu) {
		gridPopMenu.add(popMenu);
	}

	
	
	public String getAlign() {
		return this.bodyAlign;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * Parses the width string, so "120" gives 120; a null width, or one with units such as
	 * "120px", throws NumberFormatException.
	 */
	@Override
	public int getWidth() {
		return Integer.parseInt(width);
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isWidthFixed() {
		return widthFixed;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
		

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	
    public void setBodyAlign(String bodyAlign) {
        this.bodyAlign = bodyAlign;
    }
    
    public void setBodyFontColor(String bodyFontColor) {
        this.bodyFontColor = bodyFontColor;
    }

    public void setBodyBold(boolean bodyBold) {
        this.bodyBold = bodyBold;
    }

    public void setBodyOblique(boolean bodyOblique) {
        this.bodyOblique = bodyOblique;
    }

    public void setValue(String value) {
        this.value = value;
    }

	@Override
	public String getHead() throws JspException {
		return head;
	}

	@Override
	public String getName() throws JspException {
		return name;
	}

	/**
	 * This column type never reports itself as required.
	 */
	@Override
	public boolean getRequired() throws JspException {
		return false;
	}
}
