/*
 * Holds the settings of one icon column and turns them into client-side script. toJSON adds the
 * icon-specific keys, including the onclick handler, to the JSON of the inherited column element.
 * genJS wraps that JSON in a GridIcon constructor call followed by a ColMenu of the pop-up menus
 * collected in gridPopMenu.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridIconTagImpl extends GridColumnElement  implements GridColumnI {
	private static final long serialVersionUID =1L;
	
	private String  bodyAlign;							//列标签 表格体内容水平对齐方式 可用left, center, right, justify

	private  boolean hidden;						//列标签 是否隐藏列
	
	private String onclick;
	
	private String  width;							//列标签 列宽度
	
	private boolean 	widthFixed;					//列标签 true列宽度不能调整
		
	
	//右键菜单放在这里
	private ArrayList<GridPopMenuI> gridPopMenu=new ArrayList<GridPopMenuI>();

	/**
	 * With one menu whose genJS gives m, the result is "   new GridIcon(json\t\t, new ColMenu(
	 * \tm\t\t\t)\t\t\t\t)  ". The ColMenu part is written even when the list is empty, because the
	 * list is created at declaration.
	 */
	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("   new GridIcon(" + toJSON());
			if (gridPopMenu != null){
				sb.append("\t\t, new ColMenu( \t");
				for( int i = 0; i< gridPopMenu.size(); i++ ){ 
					if( i == 0 ){
						sb.append( gridPopMenu.get(i).genJS() );
					}else{
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t\t)\t\t");
			}
			
			sb.append("\t\t)  ");
			return sb.toString();
		}catch(Exception ex){
			// Failures from toJSON or a menu's genJS surface as a JspException.
			throw new JspException(ex);
		}
	}
	
	@Override
	public String toJSON() throws Exception{
		String jsonStr=super.toJSON();
		// Unset String fields such as onclick are null, and org.json's put leaves them out of the
		// JSON.
		JSONObject jsonObject=new JSONObject(jsonStr);
        jsonObject.put("onclick", onclick);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("hidden", hidden);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        return jsonObject.toString();
	}
	
	@Override
	public String getHead() throws JspException {
		return this.head;
	}

	@Override
	public String getName() throws JspException {
		return this.name;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setBodyAlign(String bodyAlign) {
		this.bodyAlign = bodyAlign;
	}

	/**
	 * Throws NumberFormatException unless width is a plain integer; GridIconTag supplies "50" when
	 * none is given.
	 */
	@Override
	public int getWidth() throws JspException {
		return Integer.parseInt(width);
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Icon columns never report themselves as required.
	 */
	@Override
	public boolean getRequired() throws JspException {
		return false;
	}

}
