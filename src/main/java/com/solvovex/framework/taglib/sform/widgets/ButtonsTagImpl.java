/*
 * Renders a buttons container as HTML and as a JavaScript SButtons constructor call, and estimates
 * the width and height its child buttons need for form layout. genHTML and genJS both walk the
 * children in order. genHTML wraps their markup in divs chosen by ThemeNames.THEME_TYPE (default
 * or ext), and genJS passes their scripts as extra SButtons arguments. The sizing methods price
 * each child by its type: label width plus fixed padding for ButtonTagImpl and
 * SmallerButtonTagImpl, 32 for PicButtonTagImpl and 0 for anything else. calculateElementHeight
 * wraps those widths into lines to get a height.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormTagImpl;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonsTagImpl extends AdjustableColspanContainerElement implements FormElementImplI{
	private String align;	//对齐位置，可能的值：left、center、right
	private int level;
	
	public void init() throws JspException {
		
	}

	public String genHTML() throws JspException {
		// With no children, no markup is produced at all, not even the container div.
		if(getChildren().size()==0){
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		// A theme type other than default or ext yields an empty string.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			String marginstyle="";
			
			// Margins are set only inside a form or collapsible block, and only for right or left
			// alignment; center gets none. align must be non-null here.
			if(getParent() instanceof FormTagImpl || getParent() instanceof CollapsibleBlockTagImpl){
				if(align.equalsIgnoreCase("right"))	
					marginstyle = "margin: 0px 0px 11px 20px;";
				else if	(align.equalsIgnoreCase("left"))	
					marginstyle = "margin: 0px 10px 11px 10px;";							
				}
			
			// The outer div is sized from the content dimensions. It is hidden when the element is
			// hidden or when its box height is 0.
			sb.append("<div id=\"" + domID + "_container\"" + " style=\"height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;" + 
				 "overflow:auto;position:relative;display:"+((isHidden() || getBoxHeight() == 0 ) ? "none" : "")+";\">");
			
			sb.append("\t\t<div id=\"" + domID + "\" " + "name=\"" + name + "\" " + "class=\"dw-buttons\" " + "style=\"text-align:" + align + "; " + marginstyle + "\">");
			for(int i=0; i<getChildren().size(); i++){
				String html = this.getChildren().get(i).genHTML();
				// Children that render null or empty markup are skipped.
				if(html!=null && !"".equals(html))	sb.append(html);
			}
			sb.append("\t\t</div>");
			sb.append("</div>");
		} else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			String marginstyle="";
			// The ext theme does the reverse: the side margins apply only when the container is
			// not inside a form or collapsible block.
			if(!(getParent() instanceof FormTagImpl || getParent() instanceof CollapsibleBlockTagImpl))	
			{
				marginstyle = "margin: 0px 10px 0px 10px;";
			}
			sb.append("<div id=\"" + domID + "_container\"" + " style=\"height:"+getContentHeight()+"px;width:"+getContentWidth()+"px;" + 
					 "overflow:auto;position:relative;display:"+((isHidden() || getBoxHeight() == 0 ) ? "none" : "")+";\">");
			
			sb.append("\t\t<div id=\"" + domID + "\" " + "name=\"" + name + "\" " + "class=\"dw-buttons-ext\" " + "style=\"text-align:" + align + "; " + marginstyle + "\">");
			for(int i=0; i<getChildren().size(); i++){
				String html = this.getChildren().get(i).genHTML();
				if(html!=null && !"".equals(html))	sb.append(html);
			}
			sb.append("\t\t</div>");
			sb.append("</div>");
			
		}

		return sb.toString();
	}

	public String genJS() throws JspException {
		try {
			// Produces an immediately invoked function that returns new SButtons(config, child1,
			// child2, ...). config comes from toJSON, and each non-empty child script is added as
			// one more argument. The cast expects the children list to be an ArrayList. Any
			// failure is rethrown as a JspException that names the tag.
			ArrayList<SImpl> childTagList = (ArrayList) this.getChildren(); 
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new SButtons(");
			sb.append(this.toJSON());
			for(int i=0; i<childTagList.size(); i++){
				String tagJS = childTagList.get(i).genJS();
				if(tagJS != null && !"".equals(tagJS)){
					sb.append(","+tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【buttons:"+name+"】属性JSON数据时出错！", e);
		}
	}

	public String toJSON() throws JspException{
		try {
			// Adds align and level to the base JSON, so both must be set before rendering.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			jsonObject.put("align", align);
			jsonObject.put("level", level);

			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public int getItemColspan() {
		return colspan;
	}
	
	public boolean getNextFollowed(){
		return this.nextTagFollowed;
	}

	public String getName() {
		return this.name;
	}
	
	/**
	 * Buttons hold no value, so setting one does nothing.
	 */
	public void setValue(String value) {
		return;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;		
	}

	public int calculateHeight() throws JspException {
		return calculateElementHeight(getBoxWidth());
	}

	public int calculateWidth() throws JspException {
		// A fixed preferred width, independent of the children.
		return 300;
	}

	/**
	 * Sums the widths every child would need on a single line. Example: two normal buttons with
	 * 40px labels each need 40+32 = 72, giving 144, then +20 padding and -10 for the last button's
	 * margin gives 154. A hidden or empty container needs 0.
	 */
	public int calculateElementSumWidth() throws JspException {	
		int buttonNeedWidth = 0;
		if(isHidden()){
			return 0;
		}else{
			ArrayList<SImpl> children = (ArrayList)getChildren();
			if(children.size()==0){
				return 0;
			}else{
					int childNeedWidth = 0;
					for( int j = 0;  j < children.size();  j++){		
					SImpl btn = children.get(j);
					if( btn instanceof ButtonTagImpl ){
						childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl)btn).getValue()) + 10 
								+ 10 + 10 + 1 + 1;
                    }else if( btn instanceof PicButtonTagImpl ){
                    	childNeedWidth = 32;
					}else if( btn instanceof SmallerButtonTagImpl ){
						childNeedWidth = FormUtil.getLabelNeedWidth(((SmallerButtonTagImpl) btn).getValue()) + 5
								+ 5 + 5 + 1 + 1;
					}else{
						childNeedWidth = 0;
					}
					buttonNeedWidth += childNeedWidth;
				}
				buttonNeedWidth += 20;//buttons容器的水平方向左右两侧的padding值		
				buttonNeedWidth -= 10;//buttons容器中最后一个按钮不需要设置右外边距
				return buttonNeedWidth;
			}
		}
	}

	/**
	 * Estimates the height for a given box width by laying the buttons out in lines of width-20
	 * pixels. A button that does not fit the space left on a line counts that leftover as used and
	 * starts a new line. Example: width 220 gives lines of 200, and buttons of 120 and 120 give
	 * 120+120+80 = 320, which is 2 lines. In a form under the default theme that is 2*37+11 = 85.
	 */
	public int calculateElementHeight(int width) throws JspException {
		int totalNeedWidth = 0;
		int lineCount = 0;
		if(isHidden()){
			return 0;
		}else{			
			ArrayList<SImpl> children = (ArrayList)this.getChildren(); 
			if(children.size()==0){
				return 0;
			}else{
				if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
					int ww =  width-20;
					boolean isNeededHBar = false;
					int buttonNeedWidth = 0;
					int widthRemain = ww;  
					int childNeedWidth = 0;			
					for( int j = 0;  j < children.size();  j++){		
						SImpl btn = children.get(j);	
						if( btn instanceof ButtonTagImpl ){
							childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl) btn).getValue()) 
									+ 10 
									+ 10 + 10 
									+ 1 + 1;
						}else if( btn instanceof PicButtonTagImpl ){
							childNeedWidth = 32;
						}else if( btn instanceof SmallerButtonTagImpl ){
							childNeedWidth = FormUtil.getLabelNeedWidth(((SmallerButtonTagImpl) btn).getValue()) 
									+ 5 
									+ 5 + 5 
									+ 1 + 1;
						}else{
							childNeedWidth = 0;
						}
						// A single button wider than a whole line needs a horizontal scrollbar,
						// which adds 17 to the height below.
						if(childNeedWidth>ww){
							isNeededHBar = true;			
						}
						if(widthRemain >=childNeedWidth){
							buttonNeedWidth += childNeedWidth;
							widthRemain -= childNeedWidth;
						}else{
							buttonNeedWidth += childNeedWidth + widthRemain;
							// This value goes negative when the button is wider than a line.
							widthRemain = ww  -  childNeedWidth;
						}
					}
					lineCount = buttonNeedWidth / ww + ((buttonNeedWidth%ww == 0) ? 0 : 1);
					// Each line is 37 high. Inside a form or collapsible block 11 is added,
					// elsewhere 5+5.
					if(getParent() instanceof FormTagImpl || getParent() instanceof CollapsibleBlockTagImpl){
						totalNeedWidth = lineCount*37 + 11;
					}else{
						totalNeedWidth = lineCount*37 + 5 + 5;
					}
					if(isNeededHBar){
						totalNeedWidth += 17;	
					}	
				} else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
					int ww =  width-20;
					boolean isNeededHBar = false;
					int buttonNeedWidth = 0;
					int widthRemain = ww;  
					int childNeedWidth = 0;			
					for( int j = 0;  j < children.size();  j++){		
						SImpl btn = children.get(j);							
						if( btn instanceof ButtonTagImpl ){
							// In the ext theme, level 1 buttons take 22px side padding, while
							// levels 2 and 3 take 10px.
							if(level == 1)
								childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl) btn).getValue()) 
									+ 22 
									+ 22 + 10 
									+ 1 + 1;
							else if(level == 2)
								childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl) btn).getValue()) 
									+ 10 
									+ 10 + 10 
									+ 1 + 1;
							else if(level == 3)
								childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl) btn).getValue()) 
									+ 10 
									+ 10 + 10 
									+ 1 + 1;
						}else if( btn instanceof PicButtonTagImpl ){
							childNeedWidth = 32;
						}else if( btn instanceof SmallerButtonTagImpl ){
							childNeedWidth = FormUtil.getLabelNeedWidth(((SmallerButtonTagImpl) btn).getValue()) 
									+ 5 
									+ 5 + 5 
									+ 1 + 1;
						}else{
							childNeedWidth = 0;
						}
						if(childNeedWidth>ww){
							isNeededHBar = true;			
						}
						if(widthRemain >=childNeedWidth){
							buttonNeedWidth += childNeedWidth;
							widthRemain -= childNeedWidth;
						}else{
							buttonNeedWidth += childNeedWidth + widthRemain;
							widthRemain = ww  -  childNeedWidth;
						}
					}
					lineCount = buttonNeedWidth / ww + ((buttonNeedWidth%ww == 0) ? 0 : 1);
					// The line height depends on the level: 40, 36 or 32.
					if(level == 1){
						totalNeedWidth = lineCount*40;
					}
					else if(level == 2){
						totalNeedWidth = lineCount*36;
					}else if(level == 3){
						totalNeedWidth = lineCount*32;
					}
					if(isNeededHBar){
						totalNeedWidth += 17;	
					}	
				}
			}
		}
		return totalNeedWidth;
	}
}
