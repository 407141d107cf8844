/*
 * Renders the business-status list. genHTML writes an outer div sized and margined from the
 * inherited layout values, then a title bar taken from the first ListTitleTagImpl column only,
 * then an empty items div. genJS writes an immediately invoked function that returns new
 * BTList(listJSON, column scripts...). Columns arrive through addColumn, and their order is kept
 * in the script. The calculateWidth and calculateHeight overrides supply a fixed width of 200 and
 * a 40px fallback height.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.apps.process.taglib.businessQuery.ListTitleTagImpl;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BTListTagImpl标签实现类（业务运行情况列表）.
 * 功能：
 * 	 1、生成该标签的HTML和创建BTList的JS代码。
 * 	 2、控制该标签的名称、标题栏，该标签的高度及宽度。
 *
 */
public   class BTListTagImpl extends SImpl{
	//高度非固定时使用的默认高度
	private final int MIN_HEIGHT=40;
	private String height;
	private String name;
	private  String columnCount;
	private String refreshInterval;
	private String refreshIconVisible;
	private String refreshCallBackFn;
	private String domID;
	/**
	 * Holds every column in the order the nested tags ended. Title bars and BTItem columns share
	 * this list.
	 */
	private	 ArrayList<AlarmTypeI> AlarmTypeArr=new ArrayList<AlarmTypeI>();
	/**
	 * Written both as the items div's name and into the JSON, so the two always match.
	 */
	private String bl_items_name="bl_items";
	@Override
	public void init() throws JspException {
		
	}
		
	public String genHTML() throws JspException{
		StringBuffer sb =new StringBuffer();
		// When getDisplayType() is 0 the div also gets inline-block styling; otherwise only size
		// and margins are set.
		sb.append(
				"<div id=\""
						+ domID
						+ "\" name=\""
						+ name
						+ "\" "
						+ "style=\"height:"
						+ this.getContentHeight()
						+ "px;width:"
						+ this.getContentWidth()
						+ "px;margin-top:"
						+ this.getMarginTop()
						+ "px;margin-right:"
						+ this.getMarginRight()
						+ "px;margin-bottom:"
						+ this.getMarginBottom()
						+ "px;margin-left:"
						+ this.getMarginLeft()
						+ "px;"
						+ (this.getDisplayType() == 0 ? "display:inline-block;vertical-align:bottom;vertical-align:baseline\\0;"
								: "") + "\">");
		// A flag rather than a count: after the first title is written, the loop stops at the next
		// title, so later titles are never rendered. Non-title columns are skipped here and appear
		// only through genJS.
		int listtitlenum=0;
		for( int i=0;i<AlarmTypeArr.size();i++){
			if(AlarmTypeArr.get(i) instanceof ListTitleTagImpl){
				//只输出第一个标题栏
				if(listtitlenum==1){
					break;
				}
				sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
				sb.append(((ListTitleTagImpl)AlarmTypeArr.get(i)).genHTML());
				sb.append(" </div>");
				listtitlenum=1;
			} 
		}
		// Left empty here. Its height comes from getBodyHeight, so it shares the outer box with
		// the 30px title row.
		sb.append("    \t\t<div name=\""+bl_items_name+"\" style=\"overflow:hidden;height:"+getBodyHeight()+"px;\">\t  ");
		sb.append("    \t\t</div>");
		sb.append("</div>");
		return sb.toString();
	}
	
	/**
	 * 有标题栏时减去标题栏的30px高度
	 */
	private int getBodyHeight() {
		// Subtracts only when a list title is rendered; a content height of 200 gives 170.
		for(AlarmTypeI col : AlarmTypeArr){
			if(col instanceof ListTitleTagImpl){
				return this.getContentHeight()-30;
			}
		}
		return this.getContentHeight();
	}
	
	@Override
	public String genJS() throws JspException{
		StringBuffer sb=new StringBuffer();
		sb.append("(function(){");
		sb.append("return new BTList(");
		sb.append(toJSON());
		// Each column's script becomes an extra constructor argument after the JSON, e.g. new
		// BTList({...},new BTItem({...}),new BTItem({...})) for two item columns.
		if(AlarmTypeArr!=null){
			for(int i=0;i<AlarmTypeArr.size();i++){
				sb.append(","+AlarmTypeArr.get(i).genJS());
			} 
		}
		sb.append(");");
		sb.append("}())");
		return sb.toString();
	}
	
	@Override
	public String toJSON() throws JspException {
		try {
			// Starts from the inherited JSON, then adds this list's fields. The debug value comes
			// from the global debug-mode setting.
			String jsonStr= super.toJSON();
			JSONObject jsonObject=new JSONObject(jsonStr);
			jsonObject.put("name", this.name);
			jsonObject.put("columnCount", this.columnCount);
			jsonObject.put("height", this.height);
			jsonObject.put("refreshIconVisible", this.refreshIconVisible);
			jsonObject.put("refreshInterval", this.refreshInterval);
			jsonObject.put("refreshCallBackFn", this.refreshCallBackFn);
			jsonObject.put("domID", this.domID);
			jsonObject.put("bl_items_name", this.bl_items_name);
			
			jsonObject.put("debug", DebugModeConfig.getDebugMode());
			
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		} catch (AppException e) {
			throw new JspException(e);
		}
		
	} 
	
	public void addColumn(AlarmTypeI tag){
		this.AlarmTypeArr.add(tag);
	}
	
	//设置该标签名称
	public void setName(String name){
		this.name=name;
	}
	//设置该标签高度
	public void setHeight(String height){
		this.height=height;
	}
	//设置该标签栏目列数
	public void setColumnCount(String columnCount){
		this.columnCount=columnCount;
	}	
	
	public void setRefreshInterval(String refreshInterval){
		this.refreshInterval=refreshInterval;
	}
	//设置是否显示刷新图标
	public void setRefreshIconVisible(String refreshIconVisible){
		this.refreshIconVisible=refreshIconVisible;
	}
	public void setRefreshCallBackFn(String refreshCallBackFn){
		this.refreshCallBackFn=refreshCallBackFn;
	}
	public void setDomID(String domID){
		this.domID=domID;
	}

	@Override
	public int calculateHeight() throws JspException {
		int result;
		int heightMode=this.getHeightMode();
		// Mode 0 parses the height string exactly as it was passed from the tag; every other mode
		// returns MIN_HEIGHT of 40.
		if(heightMode==0){
			result=Integer.parseInt(height);
		}else{
			result=MIN_HEIGHT;
		}
		return result;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Width is fixed at 200, whatever the attributes.
		return 200;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts are forwarded to the parent impl; a list with no parent fails here.
		SImpl parent=this.getParent();
		if(parent==null) throw new JspException("解析【BTListTagImpl】时，找不到父元素。");
		parent.addAfterInitJS(afterInitJS);
		
	}
	
}
