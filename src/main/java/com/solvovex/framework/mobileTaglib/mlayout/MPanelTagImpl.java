/*
 * Holds the panel settings copied in by MPanelTag and renders them as an HTML div plus a
 * JavaScript constructor call. genHTML writes the div's style and class, then concatenates the
 * children's HTML. genJS passes toJSON and each child's script to a new LayoutPanel inside an
 * immediately invoked function. toJSON extends the superclass JSON with domID and name, and
 * after-init scripts are handed straight to the parent impl.
 */
package com.solvovex.framework.mobileTaglib.mlayout;

import com.solvovex.framework.mobileTaglib.MImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MPanelTagImpl extends MImpl
{

	private String name;
	private String height;
	private String width; 
	private boolean border;
	private String domID;
	private boolean leftBorder;
	private boolean rightBorder;
	private boolean topBorder;
	private boolean bottomBorder;
	private String backgroundImage;
	private String backgroundColor;
	
	@Override
	public void init() throws JspException {
		return;
	}
	@Override
	public String genHTML() throws JspException
	{	
		// Size and margins come from inherited getters. Display type 0 adds inline-block styling,
		// and the div gets display:none when it is hidden or its box height is 0. Background image
		// and color are emitted only when non-empty, and each enabled side adds its panel-*-border
		// class.
		StringBuffer sb=new StringBuffer();
		
		//构造HTML标签
		sb.append("<div id=\""+domID+"\" frame_panel name=\""+name+"\" layoutpanel ");
		//构造标签的style属性
		sb.append(" \tstyle=\"height:"+getContentHeight()+"px; "+"width:"+getContentWidth()+"px; "+
		"margin-top:"+getMarginTop()+"px; "+"margin-right:"+getMarginRight()+"px; "+"margin-bottom:"+getMarginBottom()+"px; "+"margin-left:"+getMarginLeft()+"px;"+
		
				//如果是行内块类型的元素，就加上display:inline-block样式，这样面板就可以并排显示了。
				((this.getDisplayType()==0)?"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")+
				
				((this.isHidden()==false&&this.getBoxHeight()!=0)?"":"display:none;")+
		(((backgroundImage!=null)&&(!"".equals(backgroundImage)))?("background:url("+backgroundImage+") no-repeat; "):"  ")+
		(((backgroundColor!=null)&&(!"".equals(backgroundColor)))?("background-color:"+backgroundColor+"; "):"  ")+
		"\" ");
		
		//构造标签的class属性。如果有四边的border，加上panel-left-border或panel-right-border等样式。
		sb.append("     class=\"dw-panel "+(leftBorder?"panel-left-border ":" ")+(rightBorder?"panel-right-border ":" ")+(topBorder?"panel-top-border ":" ")+(bottomBorder?"panel-bottom-border ":" ")+"\">");
		
		List<MImpl> children=getChildren();
		for(int i=0;i<children.size();i++)
		{
			String html=children.get(i).genHTML();
			// Children that produce null or empty HTML are skipped; the rest are appended in list
			// order.
			if(html==null||"".equals(html))
				continue;
			sb.append(html);
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb=new StringBuffer();
			sb.append("(function(){");
			sb.append("		return new LayoutPanel(");
			sb.append(toJSON());
	
			// Each child's script becomes an extra constructor argument after the panel's JSON.
			// Two children give LayoutPanel(json,js1,js2), and empty scripts are skipped so no
			// blank argument appears.
			for(int i=0;i<getChildren().size();i++)
			{
				String tagJS=getChildren().get(i).genJS();
				if(tagJS==null||"".equals(tagJS))
					continue;
				sb.append(","+tagJS);
			}
			sb.append("		);");
			sb.append("}())");
			return sb.toString();
		}
		catch(Exception ex)
		{
			throw new JspException(ex);
		}
	}
	
	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// The superclass JSON is parsed and extended, so domID and name replace any keys with
			// the same names.
			String jsonStr = super.toJSON();
			
			JSONObject jsonObject = new JSONObject(jsonStr); 
			jsonObject.put("domID", domID);
			jsonObject.put("name", name);
			
			return jsonObject.toString();
		} catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	//获取标签高度
	@Override
	public int calculateHeight() throws JspException
	{
		// Returns a fixed value that does not depend on the panel's attributes; calculateWidth
		// below does the same with 10.
		return 0;
	}
	
	//获取标签宽度
	@Override
	public int calculateWidth() throws JspException
	{
		return 10;
	}
	
	//获取标签名称
	public String getName() {
		return name;
	}

	//设置标签名称
	public void setName(String name) {
		this.name = name;
	}

	//获取标签宽度
	public String getWidth() {
		return width;
	}

	//设置标签宽度
	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	//获取标签ID
	public String getDomID() {
		return domID;
	}

	//设置标签ID
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLeftBorder(boolean leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setRightBorder(boolean rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setTopBorder(boolean topBorder) {
		this.topBorder = topBorder;
	}

	public void setBottomBorder(boolean bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// The panel keeps no after-init script itself; each one is passed unchanged to the parent,
		// and a missing parent raises a JspException.
		MImpl parent=getParent();
		if(parent==null)
		{
			throw new JspException("解析【MPanelTagImpl】时，找不到父元素。");
		}
		
		parent.addAfterInitJS(afterInitJS);
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
}
