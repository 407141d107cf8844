/*
 * Lays out a group of buttons. genHTML wraps each child's HTML in two nested divs, genJS passes
 * each child's script to one MButtons constructor call, and calculateElementHeight estimates how
 * many rows the buttons wrap into. With no children, genHTML returns an empty string and the
 * height is 0. A hidden group still emits HTML, but with display:none and a height of 0.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MobileThemeNames;
import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MButtonsTagImpl extends MAdjustableColspanContainerElement implements MFormElementImplI
{
    private String align;

    public void init()throws JspException
    {
    }

	public String genHTML() throws JspException
	{
	    String result = "";
	    if(this.getChildren().size() == 0)
	    {
	     return result;
	    }
	    StringBuffer sb=new StringBuffer();
	    // The outer div is sized to the content box and hidden with display:none when the group is
	    // hidden or its box height is 0.
	    sb.append("<div id=\"" + this.domID + "_container\" style=\"height:"+getContentHeight()+"px;width:"+(getContentWidth())+"px;overflow:auto;position:relative;display:"+((this.isHidden()||this.getBoxHeight()==0)?"none":"")+";\">");
	    sb.append("\t\t<div id=\"" + this.domID + "\" name=\"" + this.name + "\" class=\"dw-mbuttons\" style=\"text-align:"+this.align+";\">");
	    
        for (int i = 0; i < this.getChildren().size(); i++)
        {
            MImpl tagImpl = this.getChildren().get(i);
            String buttonHTML = tagImpl.genHTML();
            // Children that return null or empty HTML add nothing.
            if(buttonHTML != null && !"".equals(buttonHTML))
            {
                sb.append(buttonHTML);
            } 
        }

        sb.append("\t\t</div>");
        sb.append("</div>");
        result = sb.toString();

        return result;
    }

    public String genJS() throws JspException
    {
        try
        {
            // The cast relies on getChildren returning an ArrayList.
            ArrayList<MImpl> childTagList = (ArrayList<MImpl>) this.getChildren();
            
            StringBuffer sb = new StringBuffer();
            
            // Emits (function(){ return new MButtons(json, child1, child2 ...); }()), where each
            // child argument is that child's genJS expression and empty child scripts are left
            // out.
            sb.append("(function(){");

            sb.append("\t\treturn new MButtons(");
            sb.append(this.toJSON());

            for (int i = 0; i < childTagList.size(); i++)
            {
                MImpl tagImpl = childTagList.get(i);

                String tagJS = tagImpl.genJS();
                if(tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
            }
            sb.append("\t\t);");
            
            sb.append("}())");

            return sb.toString();
        }catch (Exception e)
        {
            throw new JspException("生成标签【mbuttons:"+ this.name +"】属性JSON数据时出错！",e);
        }
    }
    
    public String toJSON() throws JspException
    {
        try
        {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("align", this.align);
            return jsonObject.toString();
        }catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

	public int getItemColspan()
	{
		return this.colspan;
	}

	public boolean getNextFollowed()
	{
		return this.nextTagFollowed;
	}

	public String getName()
	{
		return this.name;
	}

	public void setValue(String str)
	{
	}

	/**
	 * @param align The align to set.
	 */
	public void setAlign(String align)
	{
		this.align = align;
	}

	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;
	}
	
	public int calculateHeight()throws JspException{
		return this.calculateElementHeight(this.getBoxWidth());
	}
	
	public int calculateWidth()throws JspException{
		// Fixed at 300 whatever the content.
		return 300;
	}
	
	public int calculateElementSumWidth() throws JspException{
		if(isHidden()){
	        return 0;
	    }
		return 0;
	}
	
	public int calculateElementHeight(int width) throws JspException
    {
	    if(isHidden()){
	        return 0;
	    }
	    
	    ArrayList<MImpl> children=(ArrayList<MImpl>)getChildren();
        if(children.size()==0){
            return 0;
        }
        
        boolean isNeededHBar = false; //是否需出现水平滚动条
        int buttonNeedWidth = 0;  //所有按钮的宽度之和
        // 4 is reserved from the row width before the first button is placed.
        int widthRemain = width - 4; //本行剩余宽度
        int childNeedWidth = 0; //单个按钮宽度(文字宽度+前面空隙)
        
        for (int i = 0; i < children.size(); i++) {
			MImpl btn = children.get(i);
			
			// For a child that is not a button, childNeedWidth is not recomputed and keeps the
			// previous child's value, 0 before any button.
			if(btn instanceof MButtonTagImpl){
				childNeedWidth = MFormUtil.getLabelNeedWidth(((MButtonTagImpl)btn).getValue())
					+10//填充
					+10//填充
					+1//边线(light)
					+1//边线(dark)
					+5//按钮之间肯定有间隔
					+5;//冗余(防止轻微超出出现水平滚动条)
			}
			
			// Space for the horizontal scrollbar is reserved only when a single button is wider
			// than the whole row.
			if(childNeedWidth > width){
				isNeededHBar = true;
			}
			
			if(widthRemain >= childNeedWidth){
				buttonNeedWidth += childNeedWidth;
				widthRemain -= childNeedWidth;
			} else{
				// A button that does not fit starts a new row, and the old row's leftover space is
				// added to the total so the division below counts that row as full.
				buttonNeedWidth += childNeedWidth + widthRemain;
				widthRemain = width - childNeedWidth;
			}
		}
        
        // With width 300 and three buttons each needing 132, the total goes 132, 264, then
        // 264+132+32=428, so 428/300=1 plus 1 for the remainder gives 2 rows; width must not be 0
        // here.
        int lineCount = buttonNeedWidth / width
			+ (buttonNeedWidth % width != 0 ? 1 : 0); //总计按钮需要行数
		
		// Row height is 35, or 50 for the blueLine and redLine themes; with 2 rows the default
		// result is (35+10)*2+6 = 96.
		int height=35;
		if(MobileThemeNames.THEME_TYPE.equalsIgnoreCase("blueLine")
			||MobileThemeNames.THEME_TYPE.equalsIgnoreCase("redLine")){
			height=50;
		}
		
        return ((height + 5+ 5) * lineCount) //图标按钮行数
        	+ 3        //top padding
        	+ 3    //bottom padding
        	+ (isNeededHBar ? 3 : 0) ;//水平滚动条占位
        
    }
	
}
