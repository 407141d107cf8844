/*
 * Render-side model of one multi-select tree, produced by MultiSelectTreeTag and placed in its
 * parent's child list. genHTML writes the empty list element the tree draws into. genJS returns a
 * script expression that constructs a MultiSelectTree from toJSON, and toJSON merges the tree's
 * own settings into the JSON built by SImpl. calculateWidth and calculateHeight report a fixed 200
 * by 40.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectTreeTagImpl extends SImpl {

	private String domID;
	private String showIcon;
	private boolean singlePath;
	private String treeName;
	private boolean isExpandRoot;
	private String leafSheetContainer;
	private boolean readonly;
	private final int MIN_HEIGHT=40;
	public MultiSelectTreeTagImpl() {

	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		// The list is sized 17 px smaller than the content area in each direction; for example, a
		// content height of 240 and width of 300 give 223 and 283. Only the CSS class differs
		// between the default and ext themes, and any other theme yields an empty string.
		if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
			sb
			.append("<ul style=\"height:"+(this.getContentHeight()-17)+"px;width:"+(this.getContentWidth()-17)+"px;margin-top:"+this.getMarginTop()+"px;margin-right:"+this.getMarginRight()+"px;margin-bottom:"+this.getMarginBottom()+"px;margin-left:"+this.getMarginLeft()+"px;"+(this.isHidden() ? "display:none;" : "")+"\" " +
			 "class=\"ztree\" id=\"" + this.domID + "\" name=\"" + this.treeName + "\"></ul>");
		}else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
			sb
			.append("<ul style=\"height:"+(this.getContentHeight()-17)+"px;width:"+(this.getContentWidth()-17)+"px;margin-top:"+this.getMarginTop()+"px;margin-right:"+this.getMarginRight()+"px;margin-bottom:"+this.getMarginBottom()+"px;margin-left:"+this.getMarginLeft()+"px;"+(this.isHidden() ? "display:none;" : "")+"\" " +
			 "class=\"ztreeExt\" id=\"" + this.domID + "\" name=\"" + this.treeName + "\"></ul>");
		}
		
		return sb.toString();

	}


	@Override
	public String genJS() throws JspException {
		// Registers, through the parent, a call that runs after the page is initialised and finds
		// the tree by treeName. It throws if no parent is set.
		this.addAfterInitJS(" getObject(\"" + this.treeName + "\").doActionAfterInit(); ");

		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MultiSelectTree(");
		sb.append(this.toJSON());
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	/**
	 * 将MultiSelectTree转换成json格式数据
	 * @return String
	 * @throws JspException
	 */
	@Override
	public String toJSON() throws JspException {

			try {
				// Starts from SImpl's JSON and adds the tree settings on top, overwriting any key
				// of the same name.
				String jsonStr = super.toJSON();
				JSONObject jsonObject = new JSONObject(jsonStr);
				jsonObject.put("name", this.treeName);
				jsonObject.put("leafSheetContainer", this.leafSheetContainer);
				jsonObject.put("domID", this.domID);
				jsonObject.put("singlePath", this.singlePath);
				jsonObject.put("isExpandRoot", this.isExpandRoot);
				jsonObject.put("showIcon", this.showIcon);
				jsonObject.put("readonly",this.readonly);
				jsonObject.put("debugMode", DebugModeConfig.getDebugMode());
				return jsonObject.toString();
			} catch (JSONException e) {
				// Both JSON and application errors are wrapped as JspException, so page rendering
				// reports them.
				throw new JspException(e);
			} catch (AppException e) {
				throw new JspException(e);
			}
		
	}

	@Override
	public void init() throws JspException {  
	}

	public void setTreeName(String treeName){
		this.treeName = treeName;
	}
	public void setDomID(String domID){
		this.domID = domID;
	}
	public void setShowIcon(String showIcon){
		this.showIcon = showIcon;
	}
	public void setSinglePath(boolean singlePath){
		this.singlePath = singlePath;
	}
	
	public void setIsExpandRoot(boolean isExpandRoot){
		this.isExpandRoot = isExpandRoot;
	}
	
	public void setLeafSheetContainer(String leafSheetContainer){
		this.leafSheetContainer = leafSheetContainer;
	}
	
	
	public void setReadonly(boolean readonly){
		this.readonly = readonly;
	}

	@Override
	public int calculateHeight() throws JspException{
		return MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException{
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException{
		// After-init scripts are collected by the parent rather than by this element.
		SImpl parent=this.getParent();
		if(parent==null){
			throw new JspException("解析【MultiSelectTreeTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
