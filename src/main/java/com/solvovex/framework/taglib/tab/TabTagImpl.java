/*
 * Renders a tab container as HTML and JavaScript for one of two themes, "default" or "ext", chosen
 * by ThemeNames.THEME_TYPE; any other theme yields no body markup and an empty script. genHTML
 * writes the outer div, asks genTabHeadString for the header strip and then appends each child's
 * HTML inside a body container. genJS returns an expression that constructs a Tab or ExtTab from
 * toJSON plus each child's script, and queues a post-init check through the parent. Under "ext",
 * genTabHeadString sets headNeedWidth, which toJSON reads, so the header must be built before
 * genJS for that width to be nonzero.
 */
package com.solvovex.framework.taglib.tab;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class TabTagImpl extends SImpl {
	private String domID; /* tab标签的DOM id */
	private String height;
	private String name;	
	/**
	 * Fixed height reported by calculateHeight, whatever the children are.
	 */
	private final int MIN_HEIGHT = 40; /* tab标签的最小高度 */
	/**
	 * Sum of header item widths plus padding, computed only by the ext branch of genTabHeadString;
	 * it stays 0 under the default theme.
	 */
	private int headNeedWidth = 0; //使用ext主题时头标签需要的宽度

	public TabTagImpl() {
		super();
	}

	@Override
	public void init() throws JspException {
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\""+ domID +"\" name=\""+ name +"\" ");
		// A displayType of 0 makes the tab inline-block with baseline alignment; any other value
		// leaves it a block element.
		sb.append("     style=\"height:"+ getContentHeight()+"px;width:" + getContentWidth() + "px; "
				+ "margin-top:"+ getMarginTop()+"px; margin-right:"+ getMarginRight()+"px; "
				+ "margin-bottom:"+ getMarginBottom()+"px; margin-left:"+ getMarginLeft()+"px; "
				+"overflow:auto;"
				+(getDisplayType() == 0 ? 
					"display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;":"")
		+"\">");
		//标签页头
		sb.append(genTabHeadString());
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			// The body is 51 px shorter than the content height to leave room for the header, so a
			// content height of 300 gives a body of 251.
			sb.append("\t\t<div id=\""+ domID +"_bodyContainer\" class=\"dw-stab-bodyContainer\" "
					+ "style=\"height:"+ (getContentHeight()-51)+"px;width:" + getContentWidth() + "px;\" > ");
			sb.append("\t\t\t<div class=\"dw-stab-bodys\">");
			List<SImpl> children = getChildren();
			for(int i=0;i<children.size();i++){
				sb.append(children.get(i).genHTML());	
			}
			sb.append(" \t\t</div>");
			sb.append(" \t</div>");
			sb.append("</div>");
		} else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			// Under ext the body loses 47 px for the header and 2 px of width for the 1 px left
			// and right borders, so a width of 400 renders as 398 plus borders. Its top border is
			// zero because the header sits directly above it.
			sb.append("\t\t<div id=\""+ domID +"_bodyContainer\" class=\"dw-stab-bodyContainer\" "
					+ "style=\"height:"+ (getContentHeight()-47)+"px;width:" + (getContentWidth() -2)+ "px; border:1px solid #DEDEDE;border-top-width:0;\" > ");
			sb.append("\t\t\t<div class=\"dw-stab-bodys\">");
			List<SImpl> children = getChildren();
			for(int i=0;i<children.size();i++){
				sb.append(children.get(i).genHTML());	
			}
			sb.append(" \t\t</div>");
			sb.append(" \t</div>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer afterJS = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		List<SImpl> children = getChildren();
		//判断是否使用变身后的模板
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			afterJS.append("(function(){");
			afterJS.append("\ttry{");
			// The queued script looks up the object registered under the tab's name, alerts if it
			// is not the expected class (a same-named object exists), and otherwise calls
			// doActionAfterInit; any thrown error is alerted with its message.
			afterJS.append("\t\tvar o = getObject(\"" + name+"\");");
			afterJS.append("\t\tif(!(o instanceof Tab)){");
			afterJS.append("\t\t\talert(\"初始化Tab标签【" + name+"】时，在JSP中发现一个与Tab同名的对象，请检查!\");");
			afterJS.append("\t\t\treturn;");
			afterJS.append("\t\t}");
			afterJS.append("\t\to.doActionAfterInit();");
			afterJS.append("\t}catch(oE){ ");
			afterJS.append("\t\talert(\"Tab【" + name+"】初始化失败!\"+oE.message);");
			afterJS.append("\t}");
			afterJS.append("}());");
			// The script is handed to the parent, so a tab without a parent throws JspException
			// here.
			addAfterInitJS(afterJS.toString());
			
			sb.append("(function(){");		
			// Builds an expression such as new Tab(config, page1, page2), where each page argument
			// is a child's own genJS output. Every child must be a TabPageTagImpl or the cast
			// fails.
			sb.append("  return\tnew Tab("+ toJSON());
			for (int i = 0; i < children.size(); i++){
				sb.append(", " + ((TabPageTagImpl)children.get(i)).genJS() + " ");
			}
			sb.append("\t\t);\t\t");
			sb.append("}())\t\t");
		} else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			afterJS.append("(function(){");
			afterJS.append("\ttry{");
			afterJS.append("\t\tvar o = getObject(\"" + name+"\");");
			afterJS.append("\t\tif(!(o instanceof ExtTab)){");
			afterJS.append("\t\t\talert(\"初始化Tab标签【" + name+"】时，在JSP中发现一个与Tab同名的对象，请检查!\");");
			afterJS.append("\t\t\treturn;");
			afterJS.append("\t\t}");
			afterJS.append("\t\to.doActionAfterInit();");
			afterJS.append("\t}catch(oE){ ");
			afterJS.append("\t\talert(\"Tab【" + name+"】初始化失败!\"+oE.message);");
			afterJS.append("\t}");
			afterJS.append("}());");
			addAfterInitJS(afterJS.toString());
			
			sb.append("(function(){");		
			sb.append("  return\tnew ExtTab("+ toJSON());
			for (int i = 0; i < children.size(); i++){
				sb.append(", " + ((TabPageTagImpl)children.get(i)).genJS() + " ");
			}
			sb.append("\t\t);\t\t");
			sb.append("}())\t\t");
		}
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Extends the base JSON with the tab's own fields; a JSON failure is rethrown as
			// JspException.
			JSONObject jsonObj = new JSONObject(super.toJSON());
			jsonObj.put("name", name);
			jsonObj.put("domID", domID);
			jsonObj.put("headNeedWidth", headNeedWidth);
			return jsonObj.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * 构建 TabPage 头标签栏的 div
	 * @return 头标签栏的HTML
	 * @throws JspException 
	 */
	public String genTabHeadString() throws JspException
	{
		// This cast needs getChildren to return an ArrayList, not just any List.
		ArrayList<SImpl> tabPageInfos = (ArrayList<SImpl>) getChildren();
		StringBuffer sb = new StringBuffer();
		if( ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			/*标题栏*/
			sb.append("<div class=\"dw-stab-headContainer\">");
				sb.append("<div class=\"dw-stab-heads\">");
					for(int i = 0; i<tabPageInfos.size(); i++){
						TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
						// Hidden pages are still emitted but with display:none, and a page whose
						// defaultDisplay equals "true" in any case is marked active.
						sb.append("<div style=\""+ (tabPage.isHidden() ? "display:none;" : "")+ "\" "
								+ "class=\"dw-stab-heads-item " + (tabPage.getDefaultDisplay().equalsIgnoreCase("true") ? "active" : "")+ "\" "
								+ "name=\""+ tabPage.getName()+ "\" tabindex=\"1\">");
						// A star span is always written; a non-null getmonTags only changes its
						// class.
						if (tabPage.getmonTags()!=null){
							sb.append("<span  name=star class=\"dw-stab-heads-tintstar\">*</span>");
						}else{
							sb.append("<span  name=star class=\"dw-stab-heads-nostar\">*</span>");
						}
						sb.append("<span class=\"text\" id=\"tab_"+tabPage.getName()+"\" ");
						sb.append(" \t title=\""+LabelValueUtil.getLabelValue(tabPage.getLabelValue())+"\" ");
						if (tabPage.getLabelColor()!=null){
							sb.append("\t color=\""+tabPage.getLabelColor()+"\" ");
						}
						sb.append(">");
						String tLabelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
						
						// One-character labels are prefixed with a non-breaking space.
						if (tLabelValue!=null &&tLabelValue.length()==1){
							sb.append("&nbsp;" + tLabelValue);
						}else{
							sb.append(tLabelValue);
						}
						sb.append("</span>");
						sb.append("<span class=\"dw-stab-heads-line\"></span>");
						sb.append("</div>");
					}
				sb.append("</div>");
			sb.append("</div>");
		}else if( ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			int sumWidth = 0;
			StringBuffer container = new StringBuffer();
			// If every page is hidden this stays 0 and no width is added, so headNeedWidth ends as
			// 0.
			int firstNoHiddenIndex = 0;
			//获取第一个非隐藏显示的index
			for (int i = 0; i < tabPageInfos.size(); i++) {
				TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
				if(!tabPage.isHidden()){
					firstNoHiddenIndex = i;
					break;
				}
			}
			for(int i=0;i<tabPageInfos.size();i++){
				TabPageTagImpl tabPage = (TabPageTagImpl) tabPageInfos.get(i);
				String labelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
				// Each unit of chnStrLen counts as 7 px, so a label measuring 4 gets a 28 px item.
				int width = StringUtil.chnStrLen(labelValue)*7;
				if(!tabPage.isHidden() ){
					// The first visible page adds width plus 32; each later visible page also gets
					// a spacer div and adds width plus 34. Two visible labels measuring 4 and 6
					// give 28+32 plus 42+34, a total of 136.
					if(i!= firstNoHiddenIndex  ){
						container.append("<div class=\"dw-stab-heads-space \"></div>");
						sumWidth = sumWidth+width+34;
					}else{
						sumWidth = sumWidth+width+32;
					}
				}	
				container.append("<div style=\"" +(tabPage.isHidden()?"display:none;":"")
	        			+" width:"+width+"px;"
	        			+" \" " +
	        			"class=\"dw-stab-heads-item-ext "+(tabPage.getDefaultDisplay().equalsIgnoreCase("true")?"active":"")+"\""+
	        			" name=\""+tabPage.getName()+"\" tabindex=\"1\">");
				if (tabPage.getmonTags()!=null){
					container.append("<span  name=star class=\"dw-stab-heads-tintstar-ext\">*</span>");
				}else{
					container.append("<span  name=star class=\"dw-stab-heads-nostar-ext\">*</span>");
				}
				container.append("<span class=\"text\" id=\"tab_"+tabPage.getName()+"\" ");
	        	container.append(" \t title=\""+labelValue+"\" ");
	        	if (tabPage.getLabelColor()!=null){
	        		container.append("\t color=\""+tabPage.getLabelColor()+"\" ");
	        	}
	        	container.append(">");
	        	String tLabelValue = LabelValueUtil.getLabelValue(tabPage.getLabelValue());
	        	if (tLabelValue!=null &&tLabelValue.length()==1){
	        		container.append("&nbsp;" + tLabelValue);
	        	}else{
	        		container.append(tLabelValue);
	        	}
	        	container.append("</span>");
	        	container.append("</div>");
			}
			// Stored so that toJSON can pass the header width to the script.
			this.headNeedWidth = sumWidth;
			// The item strip sits between the left and right arrow divs and ends with an empty
			// item div.
			sb.append("<div class=\"dw-stab-heads-container-ext \">");
			sb.append("\t\t<div class=\"dw-stab-heads-leftarrow \"></div>");
			sb.append("<div class=\"dw-stab-heads-item-container-ext \">");
			sb.append("<div class=\"dw-stab-heads-ext \">");
			sb.append(container.toString());
			sb.append("<div class=\"dw-stab-heads-empty-item-ext \"></div>");
			sb.append("</div>");
			sb.append("</div>");
			sb.append("<div class=\"dw-stab-heads-rightarrow \"></div>");
			sb.append("</div>");
		}
		return sb.toString();
	}
	
	@Override
	public int calculateHeight() throws JspException {
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Fixed width reported for layout, independent of content.
		return 10;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【TagTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
	}

	
}
