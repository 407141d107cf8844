/*
 * Converts the rows of a DataStore into a single pie-series chart definition serialized as JSON.
 * setSeries copies settings into the chart's own PieSeries, and toJSON then combines that series,
 * one name/value entry per row, the base chart JSON from Chart and a tooltip object.
 */
package com.solvovex.framework.taglib.chart.pie;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.chart.Chart;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pie extends Chart{
	PieSeries series = new PieSeries();
	
	/**
	 * Copies each field rather than keeping the source object, so later changes to the source do
	 * not reach this chart.
	 */
	public void setSeries(PieSeries source){
		series.setInradius(source.getInradius());
		series.setOutradius(source.getOutradius());
		series.setCenter_x(source.getCenter_x());
		series.setCenter_y(source.getCenter_y());
		series.setKeyDsColunmName(source.getKeyDsColunmName());
		series.setValueDsColunmName(source.getValueDsColunmName());
	}
	
	public String toJSON(DataStore ds) throws JSONException, AppException{
		JSONArray vjsonarray = new JSONArray();
		// An empty store yields an empty data array.
		for(int i=0;i<ds.size();i++){
			JSONObject vjsonObject = new JSONObject();
			vjsonObject.put("value", ds.getObject(i, series.getValueDsColunmName()));
			vjsonObject.put("name", ds.getObject(i, series.getKeyDsColunmName()));
			vjsonarray.put(i, vjsonObject);
		}
		JSONObject vseriesObject = series.toJson();
		vseriesObject.put("data", vjsonarray);
		
		JSONArray  jsonarray = new JSONArray();
		jsonarray.put(vseriesObject);
		
		JSONObject resultObj = this.toJSON();
		resultObj.put("series", jsonarray);
		
		JSONObject jToolTipObject = new JSONObject();
		jToolTipObject.put("trigger", this.getTrigger());
		jToolTipObject.put("formatter", "{b} : {c} ({d}%)");

		resultObj.put("tooltip", jToolTipObject);
		return resultObj.toString();
	}
}
