/*
 * Render model for one field set, built and filled with child impls by FieldSetTag. genHTML writes
 * an outer div sized and spaced from the SImpl values, then a title bar styled by level 1 or 2
 * with an optional collapse button. Below that comes a content div, 40px shorter, holding the HTML
 * of every child. genJS emits a self-invoking function that builds a JS FieldSet from toJSON plus
 * each child's JS as further constructor arguments. The height helpers add children's heights to a
 * 40px header, and addAfterInitJS passes scripts up to the parent impl.
 */
package com.solvovex.framework.taglib.FieldSet;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldSetTagImpl extends SImpl
{
	public void init() throws JspException
    {
	}
	
	public String genHTML() throws JspException
	{
		StringBuffer sb=new StringBuffer();
		
		// The panel identifier and "layoutpanel" are written as attributes without values, marking
		// the div for layout handling in the page.
		sb.append("<div id=\""+this.domID+"\" "+STagConstants.PANEL_DOM_IDENTIFIER+" name=\""+this.name+"\" layoutpanel ");

		sb.append(" \tstyle=\" width:"+(this.getContentWidth())+"px; height:"+this.getContentHeight()+"px; margin-top:"+this.getMarginTop() +"px; margin-right:"+this.getMarginRight()+"px; margin-bottom:"+this.getMarginBottom()+"px; margin-left:"+this.getMarginLeft()+"px;");
		// 显示类型0为行内块
		sb.append(((this.getDisplayType()==0) ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")+(this.isHidden() ? "display:none":"")+"\" ");
		
		sb.append("     class=\"dw-fieldSet\">");

		
		// Only levels 1 and 2 get a title bar; any other level renders content without a header.
		if(this.level==2){
			sb.append("<div class='dw-fieldSet-title '>");
			sb.append("<div class='dw-fieldSet-title-rectangle-child '></div>");
			sb.append("<div id='dw-fieldSet-label-"+this.domID+"' class='dw-fieldSet-title-childLabel '>"+this.labelValue+"</div>");

			if(this.expandable==true)
			{
				sb.append("<div class='dw-fieldSet-btn dw-fielSet-btn-uparrow' id='dw-fieldSet-btn-"+this.domID+"' title='收缩'></div>");
			}
			sb.append("</div>");
		}else if(this.level==1){
			sb.append("<div class='dw-fieldSet-title '>");
			sb.append("<div class='dw-fieldSet-title-rectangle '></div>");
			sb.append("<div id='dw-fieldSet-label-"+this.domID+"' class='dw-fieldSet-title-label '>"+this.labelValue+"</div>");

			if(this.expandable==true)
			{
				sb.append("<div class='dw-fieldSet-btn dw-fielSet-btn-uparrow' id='dw-fieldSet-btn-"+this.domID+"' title='收缩'></div>");
			}
			sb.append("</div>");
		}

		// The content area is the box height minus the 40px header, for example 200 gives a 160px
		// scrolling area.
		sb.append("<div class='dw-fieldSet-content' style='width:100%;height:"+(getContentHeight()-40)+"px;overflow:auto;' id='dw-fieldSet-content-"+this.domID+"'>");
		List<SImpl> children=this.getChildren();
		for (int i = 0; i < children.size(); i++)
        {
            String html=children.get(i).genHTML();
            // Children that return null or empty HTML add nothing.
            if(html!=null && !"".equals(html))
            	sb.append(html);
        }
		sb.append("</div>");
		
		sb.append("</div>");
		return sb.toString();
	}
	
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb=new StringBuffer();
			sb.append("(function(){");
			// The call becomes new FieldSet(config, childJS1, childJS2, ...), with each non-empty
			// child script joined by a comma.
			sb.append("\t\treturn new FieldSet(");//注：内容中的换行和Tab用法不能乱写，注意。
			sb.append(toJSON());
			
			for(int i=0;i<this.getChildren().size();i++)
			{
				String tagJS=this.getChildren().get(i).genJS();
				if(tagJS!=null && !"".equals(tagJS))
					sb.append(","+tagJS);
			}
			sb.append("\t\t);");//注：内容中的换行和Tab用法不能乱写，注意。
			sb.append("}())");
			
			return sb.toString();
		}
		catch(Exception ex)
		{
			throw new JspException(ex);
		}
	}
	
	public String toJSON() throws JspException
	{
		try
		{
			// The base class JSON is parsed back into an object so this subclass's domID and name
			// can be added before it is serialised again.
			String jsonStr=super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			jsonObject.put("name", this.name);
			
			return jsonObject.toString();
		
		}catch(JSONException e)
		{
			throw new JspException(e);
		}
	}
	
	/**
	 * 计算自身域内元素需要的高度，加上自身的高度，即为标记为自动时该标签的高度。
	 */
    public int caculateNeedBoxHeight() throws JspException
    {
    	// Modes 0 and 1 contribute the child's need-box height and mode 2 its minimum height; any
    	// other mode throws. For example, a mode-1 child needing 120 and a mode-2 child with
    	// minimum 50 give 120+50+40 = 210.
    	int needHeight=0;
        for (int i = 0; i < this.getChildren().size(); i++)
        {
        	SImpl curTag=this.getChildren().get(i);
        	int curTagHeightMode=curTag.getHeightMode();
        	if(curTagHeightMode==0 || curTagHeightMode==1)
        	{
        		needHeight+=curTag.getNeedBoxHeight();
        	}else if(curTagHeightMode==2){
        		needHeight+=curTag.getMinHeight();
        	}else{
        		throw new JspException("标签【"+curTag.getClass().getName()+"】标签高度类型【"+curTagHeightMode+"】，未正确初始化!");
        	}
        }
        needHeight+=40;
        return needHeight;
    }
    
    /**
     * Unlike caculateNeedBoxHeight, this uses every child's need-box height whatever its mode;
     * with null or no children it returns just the 40px header.
     */
    public int calculateHeight() throws JspException
    {
        int sumNeedHeight=0;
        if(this.getChildren()!=null && this.getChildren().size()>0)
        {
        	for(int i=0;i<this.getChildren().size();i++)
        	{
        		sumNeedHeight+=this.getChildren().get(i).getNeedBoxHeight();
        	}
        }
        //40是header的高度
        sumNeedHeight+=40;
        return sumNeedHeight;
    }
    
    public int calculateWidth() throws JspException
    {
    	// A constant 10 is returned; children are not consulted.
    	return 10;
    }

	private String name;
	private String domID;
	private String labelValue;
	private int level;
	private boolean expandable;
	private int minHeight;
	/**
	 * Set true by FieldSetTag for every impl it creates.
	 */
	private boolean hasTag;
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the domID
	 */
	public String getDomID() {
		return domID;
	}

	/**
	 * @param domID the domID to set
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		
		// Scripts to run after initialisation are passed up to the parent impl; a field set with
		// no parent fails instead of dropping them.
		SImpl parent=this.getParent();
		if(parent==null)
		{
			throw new JspException("解析【FieldSetTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * @return the labelValue
	 */
	public String getLabelValue() {
		return labelValue;
	}

	/**
	 * @param labelValue the labelValue to set
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the expandable
	 */
	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * @param expandable the expandable to set
	 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/**
	 * Overrides SImpl's minimum height with this class's own field, which FieldSetTag fills from
	 * its minHeight attribute.
	 */
	@Override
	public int getMinHeight() {
		return minHeight;
	}

	@Override
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public boolean isHasTag() {
		return hasTag;
	}

	public void setHasTag(boolean hasTag) {
		this.hasTag = hasTag;
	}
	
	
}
