/*
 * Holds the final state of one panel and renders it both as markup and as a JavaScript constructor
 * call. genHTML writes a div whose inline style comes from the size, margin, display and
 * visibility values held by the base class, then appends each child's HTML in order. genJS and
 * toJSON emit the matching script: the panel's JSON followed by each child's script as extra
 * constructor arguments.
 */
package com.solvovex.muif.taglib.panel;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIPanelTagImpl extends MUISImpl {
	private String name;

	private boolean border;

	private String height;

	private String width;

	private boolean leftBorder;

	private boolean rightBorder;

	private boolean topBorder;

	private boolean bottomBorder;

	private String domID;

	private String backgroundImage;
	
	private String backgroundColor;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The same domID and name are also put into the JSON by toJSON.
		sb.append("<div id=\"" + domID + "\" frame_panel name=\"" + name + "\" layoutpanel ");
		// Sizes and margins are read from the base class, not from the height and width strings
		// stored here; display:none is added when the panel is hidden or its box height is 0, and
		// background rules only for non-empty values.
		sb.append(//
		" \tstyle=\"" + //
						"height:" + this.getContentHeight() + "px; " + //
						"width:" + this.getContentWidth() + "px; " + //
						"margin-top:" + this.getMarginTop() + "px; " + //
						"margin-right:" + this.getMarginRight() + "px; " + //
						"margin-bottom:" + this.getMarginBottom() + "px; " + //
						"margin-left:" + this.getMarginLeft() + "px;" + //
						//containerTag Type = inline时  才需要
						(this.getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "") + //
						((this.isHidden() || this.getBoxHeight() == 0 ? "display:none;" : "")) + //
						//背景图片
						(backgroundImage != null && !"".equals(backgroundImage) ? "background:url(" + backgroundImage + ") no-repeat; " : "  ") + //
						(backgroundColor != null && !"".equals(backgroundColor) ? "background-color:" + backgroundColor + "; " : "  ") + //
						"\" " + "");
		
		// Each enabled side adds its own border class next to mui-panel.
		sb.append("     class=\"mui-panel " + (this.leftBorder ? "panel-left-border " : " ") +//
										(this.rightBorder ? "panel-right-border " : " ")  + //
										(this.topBorder ? "panel-top-border " : " ") + //
										(this.bottomBorder ? "panel-bottom-border " : " ")+ "\">");
		
		List<MUISImpl> children = this.getChildren();
		// Children render in insertion order, and null or empty HTML is skipped.
		for (int i = 0; i < children.size(); i++)
		{
			String html = children.get(i).genHTML();
			if ((html != null) && (!"".equals(html)))
			{
				sb.append(html);
			}
		}
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			// Produces (function(){ return new MUIPanel(json, child1, child2 ...); }()), where
			// each child argument is that child's own genJS text and empty ones are left out.
			sb.append("\t\treturn new MUIPanel(");
			sb.append(toJSON());
			for (int i = 0; i < this.getChildren().size(); i++)
			{
				String tagJS = this.getChildren().get(i).genJS();
				if ((tagJS != null) && (!"".equals(tagJS)))
				{
					sb.append("," + tagJS);
				}
			}

			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception ex)
		{
			// Any failure, including a runtime exception from a child's genJS, comes out as a
			// JspException.
			throw new JspException(ex);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
        try {
            // Starts from the base class JSON and adds domID and name on top, so keys with those
            // names in the base output are replaced.
            String jsonStr=super.toJSON();
            
            JSONObject jsonObject=new JSONObject(jsonStr);
            
            jsonObject.put("domID", domID);
            
            jsonObject.put("name", name);
            
            return jsonObject.toString();
            
        } catch (JSONException e) {
            throw new JspException(e);
        }
		
	}

	@Override
	public int calculateHeight() throws JspException
	{
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 10;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public boolean isBorder()
	{
		return border;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setLeftBorder(boolean leftBorder)
	{
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder)
	{
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder)
	{
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder)
	{
		this.bottomBorder = bottomBorder;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getHeight()
	{
		return height;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// A panel keeps no after-init script of its own: each call is passed up to the parent, and
		// a panel without a parent throws.
		MUISImpl parent = this.getParent();
		if (parent == null)
		{
			throw new JspException("解析【MPanelTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

}
