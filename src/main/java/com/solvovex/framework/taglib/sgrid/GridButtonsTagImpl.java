/*
 * Holds one buttons column's settings together with its nested picture buttons and pop menus.
 * genJS renders all of it as a JavaScript constructor call for the client grid.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

//DESIGN:因为gridbuttons标签支持在标签内嵌套gridpicbutton标签和gridPopMenu标签，所以需要有一个实现类

public class GridButtonsTagImpl extends GridColumnElement implements GridColumnI {

	private static final long serialVersionUID = 1L;
	
	protected String bodyAlign;
	protected String width;
	protected boolean widthFixed;
	private boolean hidden;
	private ArrayList<GridPicButtonTagImpl> gridButtonArr = new ArrayList<GridPicButtonTagImpl>();
	private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();
	
	public String genJS() throws JspException
	{
		try {
			StringBuffer sb = new StringBuffer();
			// Produces new GridButtons(json, button scripts..., new ColMenu(menu scripts...)). The
			// menu scripts are separated by commas, with no comma before the first one.
			sb.append("new GridButtons("+toJSON());
			if(gridButtonArr!=null){
				for(int i=0;i<gridButtonArr.size();i++)
				{
					sb.append(","+gridButtonArr.get(i).genJS());
				}
			}
			// The field is created with the object, so this test always passes and the ColMenu
			// argument is always written, empty when no menu was added.
			if(gridPopMenu!=null)
			{
				sb.append("\t\t, new ColMenu( \t");
				for(int i=0;i<gridPopMenu.size();i++)
				{
					if(i==0)
					{
						sb.append(gridPopMenu.get(i).genJS());
					}else
					{
						sb.append("\t\t," + gridPopMenu.get(i).genJS());
					}
				}
				sb.append("\t\t)\t\t");
			}
			sb.append(")");
			
			
			return sb.toString();
		} catch (Exception e) {
			// Any failure surfaces as a JspException carrying its cause.
			throw new JspException(e);
		}
	}


	
	public void addPicButton(GridPicButtonTagImpl picButtonImpl)
	{
		gridButtonArr.add(picButtonImpl);
	}
	
	public void addPopMenu(GridPopMenuI popMenu)
	{
		gridPopMenu.add(popMenu);
	}

	@Override
    public String toJSON() throws Exception {
        // Starts from the shared column JSON and adds the keys specific to this column type.
        String jsonStr = super.toJSON();
        JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("bodyAlign", bodyAlign);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("hidden", hidden);
        return jsonObject.toString();
    }

	public String getHead() throws JspException {
		return head;
	}

	public String getName() throws JspException {
		return name;
	}

	/**
	 * The width string reaches the client only through toJSON. Through GridColumnI this column
	 * reports a width of 0 and, in getRequired, false.
	 */
	public int getWidth() throws JspException {
		return 0;
	}

	public void setAlign(String align) {
		bodyAlign = align;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	public boolean getRequired() throws JspException {
        return false;
    }

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

    public boolean isHidden()
    {
        return hidden;
    }
	
	
}
