/*
 * Holds the layout settings of one pie series and the two DataStore column names that Pie reads to
 * build each data entry. toJson emits only the layout part; the column names are never written
 * into the JSON.
 */
package com.solvovex.framework.taglib.chart.pie;

import com.solvovex.framework.exception.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieSeries {
	
	
	/**
	 * Inner radius defaults to 0; outradius has no initializer, so it is also 0 until set.
	 */
	private int  inradius = 0;
	private int  outradius;
	private int center_x = 0;
	private int center_y = 0;
	private String keyDsColunmName;
	private String valueDsColunmName;
	
	public int getInradius() {
		return inradius;
	}
	public void setInradius(int inradius) {
		this.inradius = inradius;
	}
	public int getOutradius() {
		return outradius;
	}
	public void setOutradius(int outradius) {
		this.outradius = outradius;
	}
	public int getCenter_x() {
		return center_x;
	}
	public void setCenter_x(int centerX) {
		center_x = centerX;
	}
	public int getCenter_y() {
		return center_y;
	}
	public void setCenter_y(int centerY) {
		center_y = centerY;
	}
	
	public String getKeyDsColunmName() {
		return keyDsColunmName;
	}
	public void setKeyDsColunmName(String keyDsColunmName) {
		this.keyDsColunmName = keyDsColunmName;
	}
	public String getValueDsColunmName() {
		return valueDsColunmName;
	}
	public void setValueDsColunmName(String valueDsColunmName) {
		this.valueDsColunmName = valueDsColunmName;
	}
	
	public JSONObject toJson() throws JSONException, AppException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", "");
		jsonObject.put("type", "pie"); 
		// The radius array always has two entries, inner then outer, for example [0, 120].
		JSONArray vradiusjson = new JSONArray();
		vradiusjson.put(0, this.getInradius());
		vradiusjson.put(1, this.getOutradius());
		jsonObject.put("radius", vradiusjson);
		JSONArray vcenterjson = new JSONArray();
		// Zero counts as unset: with both coordinates non-zero, center is [x, y], e.g. [300, 200];
		// with only one non-zero, the array holds that single value; with both zero, no center key
		// is written.
		if(this.getCenter_x()!=0&&this.getCenter_y()!=0){
			vcenterjson.put(0, this.getCenter_x());
			vcenterjson.put(1, this.getCenter_y());
			jsonObject.put("center", vcenterjson); 
		}
		else if(this.getCenter_x()==0&&this.getCenter_y()!=0){
			vcenterjson.put(0, this.getCenter_y());
			jsonObject.put("center", vcenterjson); 
		}
		else if(this.getCenter_y()==0&&this.getCenter_x()!=0){
			vcenterjson.put(0, this.getCenter_x());
			jsonObject.put("center", vcenterjson); 
		}

		return jsonObject;
	}
	
	
}
