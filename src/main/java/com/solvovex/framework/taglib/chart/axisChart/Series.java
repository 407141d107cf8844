/*
 * Holds a series' column, name and chart type and writes only the name and type to JSON; the
 * column name is never emitted.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class Series {

	private String columnname;	//数据名 
	/**
	 * Empty by default, so an unnamed series is written with name "".
	 */
	private String seriesname="";	//类目 
	private String charttype;	//图表类型 
	
	public JSONObject toJson() throws JSONException, AppException{
		JSONObject jsonObject=new JSONObject();

		jsonObject.put("name", getSeriesName());
		// A null chart type leaves the type key out.
		jsonObject.put("type", getChartType());

		return jsonObject;
	}
	
	public void setSeriesName(String seriesname){
		this.seriesname=seriesname;
	}
	
	public void setChartType(String charttype){
		this.charttype=charttype;
	}
	
	public String getSeriesName(){
		return seriesname;
	}
	
	public String getChartType(){
		return charttype;
	}

	public String getColumnName() {
		return columnname;
	}

	public void setColumnName(String columnname) {
		this.columnname = columnname;
	}
}
