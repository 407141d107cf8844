/*
 * Holds the settings every chart shares (title text and placement, legend layout and names,
 * tooltip trigger, drag-recalculation flag and a toolbox) and turns them into one JSON options
 * object through toJSON. Setters only store values and check nothing against the position
 * constants, so any string reaches the output as given. Subclasses call toJSON first and add their
 * own keys to the returned object. The toolbox is created with the chart and later filled by
 * copying, so toJSON always has a non-null toolbox to read.
 */
package com.solvovex.framework.taglib.chart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chart {
	private String title_x="left";	//标题的位置
	private String title_y="top";	//标题的位置
	private String text;
	private String subtext;
	private String legendorient="vertical";	//图例排列的朝向 
	private String legend_x="center";	//图例的位置 
	private String legend_y="top";		//图例的位置 
	/**
	 * Names kept in insertion order; setLegendData appends, so repeated calls grow the list and
	 * duplicates stay.
	 */
	private ArrayList<String> legenddata = new ArrayList<String>();	//每个图例的名字 
	private boolean calculable=false;	//是否显示拖拽重计算属性
	private String trigger="item";	//数据项图形触发、悬浮提示		
	/**
	 * Never replaced, only overwritten field by field in setToolBox.
	 */
	private ToolBox toolbox=new ToolBox();	//工具箱类
	
	public static final String TITLE_X_POSITION_LEFT = "left";
	public static final String TITLE_X_POSITION_CENTER = "center";
	public static final String TITLE_X_POSITION_RIGHT = "right";
	public static final String TITLE_Y_POSITION_TOP = "top";
	public static final String TITLE_Y_POSITION_CENTER = "center";
	public static final String TITLE_Y_POSITION_BOTTOM = "bottom";
	public static final String LEGEND_ORIENT_VERTICAL = "vertical";
	public static final String LEGEND_ORIENT_HORIZONTAL = "horizontal";
	public static final String LEGEND_X_POSITION_LEFT = "left";
	public static final String LEGEND_X_POSITION_CENTER = "center";
	public static final String LEGEND_X_POSITION_RIGHT = "right";
	public static final String LEGEND_Y_POSITION_TOP = "top";
	public static final String LEGEND_Y_POSITION_CENTER = "center";
	public static final String LEGEND_Y_POSITION_BOTTOM = "bottom";
	public static final String TRIGGER_TYPE_ITEM = "item";
	public static final String TRIGGER_TYPE_AXIS = "axis";
	
	//设置组件
	public void setToolBox(ToolBox toolbox){
		// Copies all five values out of the argument instead of keeping it, so later changes to
		// the caller's object do not reach this chart; the argument must not be null.
		this.toolbox.setToolBoxView(toolbox.getToolBoxView());
		this.toolbox.setToolBox_x(toolbox.getToolBox_x());
		this.toolbox.setToolBox_y(toolbox.getToolBox_y());
		this.toolbox.hasMark(toolbox.getMark());
		this.toolbox.hasRestore(toolbox.getRestore());
	}
	
	public JSONObject toJSON() throws JSONException{
		JSONObject jsonObject=new JSONObject();
		
		//标题
		JSONObject jTitleObject = new JSONObject();
		JSONObject vTitle = jTitleObject;
		vTitle.put("x", getTitle_x());
		vTitle.put("y", getTitle_y());
		vTitle.put("text", getText());
		// With org.json, putting a null value removes the key, so a title with no text or subtext
		// set simply lacks those keys.
		vTitle.put("subtext", getSubText());
		
		//图例
		JSONArray jLegendDataArray = new JSONArray();
		for(int i=0;i<legenddata.size();i++){	//legenddata是数组，循环使其变JSON，赋值给数据
			jLegendDataArray.put(i, legenddata.get(i));
		}
		JSONObject jLegendObject = new JSONObject();	//定义图例
		JSONObject textStyle=new JSONObject();	//定义图例的样式
		textStyle.put("fontWeight", "normal");
		textStyle.put("color", "black");
		textStyle.put("fontSize", "16");
		jLegendObject.put("textStyle", textStyle);	//图例的样式
		// Orientation is the value stored by setLegendOrient, vertical by default.
		jLegendObject.put("orient", getLegendOrient());	//图例的排列方向
		jLegendObject.put("x", getLegend_x());
		jLegendObject.put("y", getLegend_y());
		jLegendObject.put("data", jLegendDataArray);
		
		//提示信息
		JSONObject jToolTipObject = new JSONObject();
		jToolTipObject.put("trigger", getTrigger());
		
		jsonObject.put("title", jTitleObject);
		jsonObject.put("tooltip", jToolTipObject);
		jsonObject.put("legend", jLegendObject);
		//工具组件、拖拽属性同级
		if(toolbox.getToolBoxView()){
			jsonObject.put("toolbox", toolbox.toJson());
		} 
		// Always written, and false unless setCalculable(true) was called.
		jsonObject.put("calculable", getCalculable());
		return jsonObject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSubText(String subtext) {
		this.subtext = subtext;
	}

	public void setTitle_x(String x) {
		this.title_x = x;
	}

	public void setTitle_y(String y) {
		this.title_y = y;
	}
	
	public String getText() {
		return text;
	}

	public String getSubText() {
		return subtext;
	}

	public String getTitle_x() {
		return title_x;
	}

	public String getTitle_y() {
		return title_y;
	}

	public void setLegendOrient(String orient) {
		this.legendorient = orient;
	}

	public void setLegend_x(String x) {
		this.legend_x = x;
	}

	public void setLegend_y(String y) {
		this.legend_y = y;
	}

	public String getLegendOrient() {
		return legendorient;
	}

	public String getLegend_x() {
		return legend_x;
	}

	public String getLegend_y() {
		return legend_y;
	}
	
	public void setLegendData(String legenddata){
		// Adds one name per call rather than replacing the list; calling it with "A" then "B"
		// yields legend data ["A","B"].
		this.legenddata.add(legenddata);
	}
	
	public ArrayList<String> getLegendData(){
		// Returns the live list, so changes made through it show up in later toJSON output.
		return legenddata;
	}
	
	public void setCalculable(boolean st) {
		this.calculable = st;
	}

	public boolean getCalculable() {
		return calculable;
	}
	
	public void setTrigger(String trigger){
		this.trigger=trigger;
	}
	
	public String getTrigger(){
		return trigger;
	}
}
