/*
 * Stores toolbox placement and which buttons it shows, and renders them as a JSON object with
 * show, x, y and a feature object holding the mark and restore flags. Chart copies these values
 * into its own instance and calls toJson only when the view flag is true.
 */
package com.solvovex.framework.taglib.chart;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBox {
	/**
	 * Defaults to false, which keeps the toolbox out of Chart output.
	 */
	private boolean toolboxview;
	private String toolbox_x = "right";	//工具箱的位置
	private String toolbox_y = "top";	//工具箱的位置
	private boolean mark = true;	//是否显示辅助线的按钮
	private boolean restore = true;	//是否显示重置按钮
	
	public static final String TOOLBOX_X_POSITION_LEFT = "left";
	public static final String TOOLBOX_X_POSITION_CENTER = "center";
	public static final String TOOLBOX_X_POSITION_RIGHT = "right";
	public static final String TOOLBOX_Y_POSITION_TOP = "top";
	public static final String TOOLBOX_Y_POSITION_CENTER = "center";
	public static final String TOOLBOX_Y_POSITION_BOTTOM = "bottom";

	public JSONObject toJson() throws JSONException{
		JSONObject jsonObject=new JSONObject();
		// mark and restore sit under "feature", not at the top level.
		JSONObject vfeature=new JSONObject();	//表示feature
		vfeature.put("mark", getMark());
		vfeature.put("restore", getRestore());
		
		jsonObject.put("show", getToolBoxView());
		jsonObject.put("x", getToolBox_x());
		jsonObject.put("y", getToolBox_y());
		jsonObject.put("feature", vfeature);
		
		return jsonObject;
	}
	
	public void setToolBoxView(boolean toolboxview){
		this.toolboxview=toolboxview;
	}
	
	public boolean getToolBoxView(){
		return toolboxview;
	}
	
	public void setToolBox_x(String x) {
		this.toolbox_x = x;
	}
	
	public void setToolBox_y(String y) {
		this.toolbox_y = y;
	}
	
	public void hasMark(boolean mark){
		this.mark=mark;
	}

	public void hasRestore(boolean restore){
		this.restore=restore;
	}

	public String getToolBox_x() {
		return toolbox_x;
	}

	public String getToolBox_y() {
		return toolbox_y;
	}

	public boolean getMark() {
		return mark;
	}
	
	public boolean getRestore() {
		return restore;
	}

}
