/*
 * Describes one chart axis and renders it as a one-element JSON array whose content depends on the
 * axis type. A category axis takes its labels from a DataStore, one per row of the named column,
 * and carries a boundary gap; every other type is written as a value axis with a name and name
 * position. Both kinds share the unit formatter and the three show flags for axis line, split line
 * and split area. AxisChart fills its axes by copying from caller objects.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Axis {

	private String axistype;	//坐标轴的类型 
	private String nameloc;	//坐标轴名的位置 
	private String axisname;	//坐标轴名称 
	private boolean boundarygap;	//类目起始和结束两端空白策略  (即 底部空白）
	/**
	 * The axis line is shown by default; split line, split area and boundary gap default to false.
	 */
	private boolean axisline=true;	//坐标轴线 
	private boolean splitline;	//坐标轴分隔线
	private boolean splitarea;	//坐标轴分隔区域  (各分隔区域背景色）
	/**
	 * Appended after "{value}" in the label template; the empty default leaves the bare value.
	 */
	private String formatter="";	//单位
	private String columnname = "";		//数据名

	// 坐标轴类型
	public static final String AXIS_TYPE_CATEGORY = "category";
	public static final String AXIS_TYPE_VALUE = "value";
	
	//X坐标轴名称位置
	public static final String xAXIS_NAME_POSITION_LEFT = "left";
	public static final String xAXIS_NAME_POSITION_RIGHT = "right";
	//Y坐标轴名称位置
	public static final String yAXIS_NAME_POSITION_TOP = "top";
	public static final String yAXIS_NAME_POSITION_BOTTOM = "bottom";
	
	public JSONArray toJSON(DataStore ds) throws JSONException, AppException{
		
		//定义坐标轴
		JSONObject jAxisObj = new JSONObject();	
		JSONObject vaxisline = new JSONObject();
		JSONObject vsplitline = new JSONObject();
		JSONObject vsplitarea = new JSONObject();
		
		//分别针对category、value类型进行JSON赋值
		if(this.getAxisType().equals("category")){
			JSONArray jsonarray = new JSONArray();
			// One entry per row at the same index, read from the configured column; an empty store
			// gives an empty data array.
			for(int i=0;i<ds.rowCount();i++){
				jsonarray.put(i,ds.getObject(i,this.getColumnName()));	//给json赋值，取ds中的值
			}
			JSONObject vformatter=new JSONObject();
			JSONObject textSet=new JSONObject();
			
			jAxisObj.put("data", jsonarray);	//坐标轴的数据
			jAxisObj.put("boundaryGap", getBoundaryGap());
			jAxisObj.put("type", "category");
			
			textSet.put("color", "black");
			textSet.put("fontWeight", "bold");
			textSet.put("fontSize", "17");

			vformatter.put("textStyle", textSet);
			// A formatter of "%" gives the template "{value}%".
			vformatter.put("formatter", "{value}" + this.getFormatter());	//设置坐标轴显示的单位
			vformatter.put("rotate", "20");	//由于横着显示文字的显示空间不够，要设置坐标显示角度	
			vformatter.put("interval","0");	//设置横着显示文字的坐标 时横坐标显示所有的文字  
			jAxisObj.put("axisLabel", vformatter);
		}
		else{
			// This branch ignores columnname and boundarygap and reads nothing from the store.
			jAxisObj.put("name", this.getAxisName());
			jAxisObj.put("nameLocation", this.getNameLoc());
			jAxisObj.put("type", "value");
			
			JSONObject vformatter=new JSONObject();
			JSONObject textSet=new JSONObject();
			
			vformatter.put("formatter", "{value}" + this.getFormatter());	//设置坐标轴显示的单位
			textSet.put("fontWeight", "bold");
			textSet.put("fontSize", "15");
			vformatter.put("textStyle", textSet);
			
			jAxisObj.put("axisLabel", vformatter);
		}
		
		//3个bool值赋值		axisLine(轴线)、splitLine(分割线)、splitArea(背景色)
		vaxisline.put("show", getAxisLine());
		vsplitline.put("show", getSplitLine());
		vsplitarea.put("show", getSplitArea());
		jAxisObj.put("axisLine", vaxisline);	//定义axisLine是否显示轴线
		jAxisObj.put("splitLine", vsplitline);
		jAxisObj.put("splitArea", vsplitarea);
		
		JSONArray jAxisArray = new JSONArray();
		// Wrapped in an array holding just this axis, the form AxisChart stores under xAxis and
		// yAxis.
		jAxisArray.put(jAxisObj);
		return jAxisArray;
	}

	//设置
	public void setAxisType(String axistype) {
		this.axistype = axistype;
	}

	public void hasAxisLine(boolean st) {
		this.axisline = st;
	}

	public void hasSplitLine(boolean st) {
		this.splitline = st;
	}
	
	public void hasSplitArea(boolean st) {
		this.splitarea = st;
	}

	//获得配置信息
	public String getAxisType() {
		return axistype;
	}

	public boolean getAxisLine() {
		return axisline;
	}

	public boolean getSplitLine() {
		return splitline;
	}

	public boolean getSplitArea() {
		return splitarea;
	}

	//类目起始和结束两端空白策略  (即 底部空白）
	public void hasBoundaryGap(boolean st) {
		this.boundarygap = st;
	}

	public boolean getBoundaryGap() {
		return boundarygap;
	}
	
	//坐标轴名称
	public void setAxisName(String axisname) {
		this.axisname = axisname;
	}
	
	//坐标轴名称位置
	public void setNameLoc(String nameloc) {
		this.nameloc = nameloc;
	}

	public String getAxisName() {
		return axisname;
	}

	public String getNameLoc() {
		return nameloc;
	}

	public void setColumnName(String columnName) {
		this.columnname = columnName;
	}

	public String getColumnName() {
		return columnname;
	}
	
	public void setFormatter(String formatter){
		this.formatter=formatter;
	}
	
	public String getFormatter(){
		return formatter;
	}

}
