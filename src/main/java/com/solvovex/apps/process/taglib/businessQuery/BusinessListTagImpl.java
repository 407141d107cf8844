/*
 * Render object for the alarm-light list, built by BusinessListTag and added to a parent SImpl.
 * genHTML emits an outer div sized and spaced from the inherited layout getters, at most one title
 * row, and an empty item container. genJS emits a self-invoking script that constructs a
 * Businesslist from this object's JSON followed by each registered item's genJS output, in
 * addColumn order. For layout it reports a fixed width of 200 and height of 40, whatever the items
 * are.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/** 报警灯列表实现类 */
public class BusinessListTagImpl extends SImpl 
{
	/** 列表中文名称 */
    private String name;
	/** 自动刷新列表的时间间隔(秒) */
    private String refreshInterval;
	/** 是否显示刷新按钮 */
	private String refreshIconVisible;
	/** 刷新回调函数 */
	private String refreshCallBackFn;
	/** 显示列数 */
    private String columnCount;
    /** 高度 */
    private String height;
 
	private String domID;
	/** 存放当前标签的所有报警灯 */
    private ArrayList<AlarmTypeI> AlarmTypeArr = new ArrayList<AlarmTypeI>();
	/**
	 * Name of the empty item container div; toJSON sends the same value, so the script and the
	 * markup agree on it.
	 */
	private String bl_items_name = "bl_items";
	
	private final int MIN_HEIGHT = 40;
    
    public String genHTML() throws JspException 
    {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div id=\""+domID+"\" name=\""+name+"\" " +
				"style=\"" +
				"height:"+getContentHeight()+"px;" +
				"width:"+ getContentWidth()+"px; " +
				"margin-top:"+ getMarginTop() +"px; " +
				"margin-right:"+ getMarginRight() +"px; " +
				"margin-bottom:"+ getMarginBottom() +"px; " +
				"margin-left:"+ getMarginLeft() +"px;" +
				(getDisplayType() == 0 ? "display:inline-block;vertical-align:bottom;vertical-align:baseline\\0": "")+"\">");

    	// Only the first ListTitleTagImpl is rendered, in a 30px row; the flag stops the loop at
    	// any later title.
    	int listtitlenum=0;
		//先生成Title
		for(int i=0;i<AlarmTypeArr.size();i++){
			if(AlarmTypeArr.get(i) instanceof ListTitleTagImpl){
				if(listtitlenum==1) break;
				sb.append(" <div style=\"height:30px;position:relative;\">\t  ");
				sb.append(((ListTitleTagImpl)AlarmTypeArr.get(i)).genHTML());
				sb.append(" </div>");
				listtitlenum=1;
			}
		}
		// The item container is emitted empty, and its height leaves out the title row.
		sb.append("    \t\t<div name=\""+bl_items_name+"\" style=\"overflow:hidden;height:"+getBodyHeight()+"px;\">\t  ");
		sb.append("    \t\t</div>");
		sb.append("</div>");
		return sb.toString();
    }

	/**
	 * Subtracts the 30px title row when a list title is rendered.
	 */
	private int getBodyHeight() {
		// For example, a content height of 200 with a title gives a 170px body; without a title
		// the body takes all 200.
		for (AlarmTypeI col : AlarmTypeArr)
			if (col instanceof ListTitleTagImpl)
				return getContentHeight()-30;
		return getContentHeight();
	}
    
    public String genJS() throws JspException 
    {
    	StringBuffer sb = new StringBuffer();
		
		// The output looks like (function(){return new Businesslist({...},new
		// ExceedItem({...}));}()). A title's genJS output is included too, at its position in the
		// list.
		sb.append("(function(){");
		sb.append("return new Businesslist(");
		sb.append(toJSON());
    	if(AlarmTypeArr != null)
		{
			for(int i = 0 ; i < AlarmTypeArr.size() ; i ++)
			{
				sb.append(","+AlarmTypeArr.get(i).genJS());
			}
		}
    	
		sb.append(");");
		sb.append("}())");
		
		return sb.toString();
    }
    
    public String toJSON() throws JspException 
    {
    	try
    	{
    		// Starts from the inherited SImpl JSON and adds the list fields on top. org.json
    		// leaves out keys whose value is null, such as an unset height or callback.
    		String jsonStr = super.toJSON();
        	JSONObject jsonObject = new JSONObject(jsonStr);
        	

        	jsonObject.put("name", name);
        	
        	jsonObject.put("columnCount", columnCount);
    		jsonObject.put("height", height);
    		jsonObject.put("refreshIconVisible", refreshIconVisible);
        	jsonObject.put("refreshInterval", refreshInterval);
        	jsonObject.put("bl_items_name", bl_items_name);
        	jsonObject.put("domID", domID);
        	jsonObject.put("refreshCallBackFn",refreshCallBackFn);
        	jsonObject.put("debug",DebugModeConfig.getDebugMode());
        	
        	return jsonObject.toString();
    	}catch(JSONException e)
    	{
    		// Both failure types are rethrown as JspException, the only checked type this method
    		// declares.
    		throw new JspException(e);
    	} catch (AppException e) {
			throw new JspException(e);
		}
    }
    
    public void init() throws JspException {}
    
    /** 添加内嵌的报警灯标签 */
    public void addColumn(AlarmTypeI tag)
    {
    	AlarmTypeArr.add(tag);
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

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setRefreshIconVisible(String refreshIconVisible) {
		this.refreshIconVisible = refreshIconVisible;
	}

	public void setRefreshCallBackFn(String refreshCallBackFn) {
		this.refreshCallBackFn = refreshCallBackFn;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
  

	public int calculateHeight() throws JspException {
		// A constant minimum that does not depend on the height attribute or on how many items
		// there are.
		return MIN_HEIGHT;
	}

	public int calculateWidth() throws JspException {
		return 200;
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Script to run after initialization is passed up to the parent; a render object that has
		// not been attached has no parent and fails here.
		SImpl parent = getParent();
		if(parent == null)
		{
			throw new JspException("解析【BusinessListTagImpl】时，找不到父元素。");
		}else
		{
			parent.addAfterInitJS(afterInitJS);
		}
	}
}
