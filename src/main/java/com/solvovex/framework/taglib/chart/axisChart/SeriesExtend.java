/*
 * Like Series plus a bar width and a per-position colour: toJson(int) writes name, type, bar width
 * and an itemStyle whose normal colour depends on the series' index in the chart.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesExtend {
	private String columnname;	//数据名 
	private String seriesname="";	//类目 
	private String charttype;	//图表类型 
	private String barWidth; // 条形图  条形宽度
	public JSONObject toJson(int para) throws JSONException, AppException{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("name", getSeriesName());
		jsonObject.put("type", getChartType());
		// A null bar width, the default, leaves the key out of the output.
		jsonObject.put("barWidth", getBarWidth());
		JSONObject normal = new JSONObject();
		JSONObject itemStyle = new JSONObject();
		// 此处是折线图  条形图  颜色相同
		if(para == 0){
			normal.put("color", "#6495ED"); // cornflowerblue
		}
		if(para == 1){
			normal.put("color", "#7cbef0");
		}
		itemStyle.put("normal", normal);
		jsonObject.put("itemStyle", itemStyle);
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

	public String getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(String barWidth) {
		this.barWidth = barWidth;
	}
}
