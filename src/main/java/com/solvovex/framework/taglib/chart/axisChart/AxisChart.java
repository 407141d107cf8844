/*
 * Adds an x axis, a y axis and a set of series keyed by series name to the base chart, and renders
 * everything as one JSON string from a single DataStore. toJSON(DataStore) starts from the base
 * object, adds both axes, then one series entry per stored series with a data value for every row.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.chart.Chart;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxisChart extends Chart{
	private XAxis xaxis=new XAxis();	//定义X坐标轴
	private YAxis yaxis=new YAxis();
	private DataObject series=new DataObject();

	//设置
	public void setxAxis(XAxis xaxis){
		this.xaxis.setAxisType(xaxis.getAxisType());
		// A category x axis gets column and boundary gap; any other type, null included, gets name
		// and name position.
		if("category".equals(xaxis.getAxisType())){
			this.xaxis.setColumnName(xaxis.getColumnName());
			this.xaxis.hasBoundaryGap(xaxis.getBoundaryGap());
		}
		else{
			this.xaxis.setAxisName(xaxis.getAxisName());
			this.xaxis.setNameLoc(xaxis.getNameLoc());
		}
		this.xaxis.setFormatter(xaxis.getFormatter());
		this.xaxis.hasAxisLine(xaxis.getAxisLine());
		this.xaxis.hasSplitArea(xaxis.getSplitArea());
		this.xaxis.hasSplitLine(xaxis.getSplitLine());
	}
	
	public void setyAxis(YAxis yaxis){
		this.yaxis.setAxisType(yaxis.getAxisType());
		// The test is the reverse of setxAxis: "value" copies name and position, and every other
		// type, null included, copies column and boundary gap.
		if("value".equals(yaxis.getAxisType())){
			this.yaxis.setAxisName(yaxis.getAxisName());
			this.yaxis.setNameLoc(yaxis.getNameLoc());
		}
		else{
			this.yaxis.setColumnName(yaxis.getColumnName());
			this.yaxis.hasBoundaryGap(yaxis.getBoundaryGap());
		}
		this.yaxis.hasAxisLine(yaxis.getAxisLine());
		this.yaxis.hasSplitArea(yaxis.getSplitArea());
		this.yaxis.hasSplitLine(yaxis.getSplitLine());
		this.yaxis.setFormatter(yaxis.getFormatter());
	}
	
	public void addseries(SeriesExtend s) throws AppException {
		series.put(s.getSeriesName(), s);
	}
	
	public String toJSON(DataStore vds) throws JSONException, AppException{
		JSONObject jsonObject=super.toJSON();
		
		jsonObject.put("xAxis", xaxis.toJSON(vds));
		jsonObject.put("yAxis", yaxis.toJSON(vds));
		
		JSONArray jsonrrary=new JSONArray();
		Object[] keys=series.keySet().toArray();
		for(int i=0;i<keys.length;i++){
			SeriesExtend s=(SeriesExtend)series.get(keys[i]);
			JSONArray datajsonarrary=new JSONArray();
			for(int j=0;j<vds.rowCount();j++){
				datajsonarrary.put(j,vds.getObject(j, s.getColumnName()));
			}
			// JSONObject.put returns the same object, so the data array is attached before
			// storing; index i also picks the series colour.
			jsonrrary.put(i,s.toJson(i).put("data", datajsonarrary));
		}
		jsonObject.put("series", jsonrrary);

		return jsonObject.toString();
	}

}
