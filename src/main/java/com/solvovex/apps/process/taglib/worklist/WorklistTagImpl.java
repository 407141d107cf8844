/*
 * Renders the worklist markup and its client-side Worklist object. genHTML emits an outer div
 * sized and margined from the SImpl layout values, the HTML of the first ListTitleTagImpl column,
 * and an empty items container with the id domID + "_wl_items". genJS emits a self-invoking
 * function that returns "new Worklist(json, col1, col2, ...)", so each column's client object
 * becomes an extra constructor argument in the order it was added. WorklistTag fills the setters
 * and columns, and calculateHeight and calculateWidth supply the size that the layout uses.
 */
package com.solvovex.apps.process.taglib.worklist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;
import com.solvovex.apps.process.taglib.businessQuery.ListTitleTagImpl;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklistTagImpl extends SImpl 
{

	private String name;
	private String height;							//任务列表高度
	private String columnCount;						//每行显示任务数量
	private String refreshIconVisible; 
	private String refreshInterval;
	private String callbackFn;
	private String scope;
	private String refreshCallBackFn;
	private String domID;
	private String showtlsj;
	private String aggSupportedFlag;
	private String showEmptyPic;
	
	/**
	 * Columns are kept in insertion order. That order fixes both which list title renders first
	 * and the order of the Worklist constructor arguments.
	 */
	private ArrayList<AlarmTypeI> AlarmTypeArr = new ArrayList<AlarmTypeI>();
	
	/**
	 * The same name is written into the container's id and name and also sent in the JSON, which
	 * links the client object to that div.
	 */
	private String wl_items_name = "wl_items";
	
	
	/**
	 * Reported by calculateHeight whenever the height mode is not 0.
	 */
	private final int MIN_HEIGHT = 40;
	
	
	@Override
	public String genHTML() throws JspException {
		
		StringBuffer sb = new StringBuffer();
		// Inline-block display is added only when getDisplayType() returns 0. Otherwise the div
		// keeps its default display.
		sb.append("<div id=\""+this.domID+"\" name=\""+this.name+"\" style=\"height:"+getContentHeight()+"px;width:"+getContentWidth()+"px; margin-top:"+getMarginTop()+"px; margin-right:"+getMarginRight()+"px; margin-bottom:"+getMarginBottom()+"px; margin-left:"+getMarginLeft()+"px;"+(getDisplayType() == 0?"display:inline-block;vertical-align:bottom;vertical-align:baseline\\0;":"")+"\">");
		
		// Only the first list title is rendered
		int listtitlenum = 0;
		for (int i=0;i<AlarmTypeArr.size();i++)
		{
			if (AlarmTypeArr.get(i) instanceof ListTitleTagImpl)
			{
				if (listtitlenum == 1)
					break;
				
				// Each title is wrapped in a 30px relative div. This is the same 30px that
				// getBodyHeight subtracts, so title plus body fills the content height.
				sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
				sb.append(((ListTitleTagImpl)AlarmTypeArr.get(i)).genHTML());
				sb.append(" </div>");
				listtitlenum ++;
			}
		}
		
		// The items container starts empty, and its height comes from getBodyHeight.
		sb.append("  \t\t<div id=\""+this.domID+"_"+this.wl_items_name+"\" name=\""+this.wl_items_name+"\" style=\"overflow:hidden;height:"+getBodyHeight()+"px;\">\t  ");
		sb.append("    \t\t</div>");
		
		sb.append("</div>");
		
		return sb.toString();
	}
	
	private int getBodyHeight(){
		// 30px is taken off when a list title is rendered. A content height
		// of 300 gives a body of 270.
		for (AlarmTypeI col : AlarmTypeArr)
			if (col instanceof ListTitleTagImpl)
				return this.getContentHeight()-30;
		return this.getContentHeight();
	}
	@Override
	public String genJS() throws JspException {
		
		StringBuffer sb =new StringBuffer();
		sb.append("(function(){");
		sb.append("\treturn new Worklist(");
		sb.append(toJSON());
		if (AlarmTypeArr != null)
		{
			for (int i=0;i<AlarmTypeArr.size();i++)
			{
				// Each column's script is preceded by a comma. With one normal item and one warn
				// item the call reads "new Worklist({...},new NormalItem({...}),new
				// WarnItem({...})\t);".
				sb.append( ","+ AlarmTypeArr.get(i).genJS());
			}
		}

		sb.append("\t);");
		sb.append("}())");
		
		return sb.toString();
	}
	
	@Override
	public String toJSON() throws JspException 
	{
		try 
		{
			// Starts from the SImpl JSON so the layout keys are kept, then adds the worklist's own
			// keys.
			String jsonStr=super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("columnCount",this.columnCount);
			jsonObject.put("height",this.height);
			jsonObject.put("refreshIconVisible",this.refreshIconVisible);
			jsonObject.put("refreshInterval",this.refreshInterval);
			jsonObject.put("callbackFn",this.callbackFn);
			jsonObject.put("scope",this.scope);
			jsonObject.put("refreshCallBackFn",this.refreshCallBackFn);
			jsonObject.put("domID", this.domID);
			jsonObject.put("showtlsj",this.showtlsj);
			jsonObject.put("wl_items_name", this.wl_items_name);
			jsonObject.put("aggSupportedFlag",this.aggSupportedFlag);
			jsonObject.put("showEmptyPic",this.showEmptyPic);
			// The debug mode is read from DebugModeConfig each time JSON is built. An AppException
			// from this lookup is caught below.
			jsonObject.put("debug", DebugModeConfig.getDebugMode());
			return jsonObject.toString();
		} 
		catch (JSONException e) 
		{
			// Both JSON and configuration failures are rewrapped as JspException to fit the tag
			// API.
			throw new JspException(e);
		} 
		catch (AppException e) 
		{
			throw new JspException(e);
		}
	}
	
	
	@Override
	public void init() throws JspException {
	}
	
	public WorklistTagImpl() 
	{
	
	}
	
	
	public void addColumn (AlarmTypeI tag) { 
		this.AlarmTypeArr.add(tag);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}
	
    public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setShowtlsj(String showtlsj) {
		this.showtlsj = showtlsj;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	public void setCallbackFn(String callbackFn)
	{
		this.callbackFn = callbackFn;
	}
	
	public void setAggSupportedFlag(String aggSupportedFlag) {
		this.aggSupportedFlag = aggSupportedFlag;
	}

	public void setShowEmptyPic(String showEmptyPic) {
		this.showEmptyPic = showEmptyPic;
	}
	
	@Override
	public int calculateHeight() throws JspException {
		// In mode 0 the height string is parsed directly, so "250" gives 250. Any other mode
		// reports MIN_HEIGHT (40).
		int heightMode=getHeightMode();
		return heightMode==0?Integer.parseInt(this.height):MIN_HEIGHT;
	}

	@Override
	public int calculateWidth() throws JspException {
		// The width is a constant 200, whatever the attributes say.
		return 200;
	}
	
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException 
	{
		// The script is forwarded to the parent impl. Calling this before the worklist is attached
		// to a parent throws a JspException.
		SImpl parent=getParent();
		if (parent==null)
		{
			throw new JspException("解析【WorklistTagImpl】时，找不到父元素。");
		}
		
		parent.addAfterInitJS(afterInitJS);
	}
	
}
