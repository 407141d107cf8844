/*
 * Holds the chart settings copied from AxisChartTag and writes them into an AxisChart. It then
 * produces the page markup and script for that chart. Call order matters: the setters and addChild
 * come first, then init. init sets the title, legend, toolbox and axes, and adds one series and
 * legend entry for each child. genHTML emits an empty, sized placeholder div named by domID. genJS
 * wraps toJSON in a script that builds a client-side AxisChart. toJSON merges the base SImpl JSON,
 * every attribute, and the chart options rendered with the DataStore under "chartOpt".
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.chart.ToolBox;
import com.solvovex.framework.taglib.chart.axisChart.AxisChart;
import com.solvovex.framework.taglib.chart.axisChart.SeriesExtend;
import com.solvovex.framework.taglib.chart.axisChart.XAxis;
import com.solvovex.framework.taglib.chart.axisChart.YAxis;
import com.solvovex.framework.util.DataStore;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class AxisChartTagImpl extends SImpl {                                                            //taglib中可以设置的属性

	/**
	 * Receives every setting in initChartAttribute and is serialized together with dataStore in
	 * toJSON.
	 */
	private AxisChart         axisChart;

	//chart属性
	private String            title;                                                                     //主标题
	private String            subTitle;                                                                  //副标题
	private boolean           showToolbox;                                                               //显示工具箱
	private String            legendOrient;                                                              //图例的位置
	private String            xAxisDsColumnName;                                                         //数据源列名
	private boolean           xAxisBoundarygap;                                                          //是否挨着数轴的范围
	private boolean           xSplitLine;                                                                //是否显示网格
	private boolean           xSplitArea;                                                                //是否显示网格颜色
	private String            xAxisFormatter;
	private boolean           ySplitLine;                                                                //是否显示网格
	private boolean           ySplitArea;                                                                //是否显示网格颜色
	private String            yAxisFormatter;                                                            //y轴的格式{value}
	private String            yAxisName;                                                                 //y轴名称，表示单位

	private String            dataSource;                                                                //数据源名称
	/**
	 * Passed to axisChart.toJSON, so the rows in the chart options come from this store.
	 */
	private DataStore         dataStore;                                                                 //数据源
	private String            domID;

	private String            width;
	private String            height;

	private String            onclick;                                                                   //点击后触发的js事件
	private boolean           invertAxis;
	private String            name;

	/**
	 * Needs the chart, the attributes and all children in place beforehand. An AppException from
	 * building the chart is rethrown as a JspException.
	 */
	@Override
	public void init() throws JspException {
		try {
			initChartAttribute(axisChart);
		} catch (AppException e) {
			throw new JspException(e);
		}
	}

	/**
	 * Size and margins come from the layout values in SImpl, not from the width and height
	 * strings. The div has no content of its own; domID also goes into the JSON from genJS.
	 */
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" frame_panel name=\"" + name + "\"");
		sb.append(" \tstyle=\"");
		sb.append("height:" + getContentHeight() + "px; ");
		sb.append("width:" + getContentWidth() + "px; ");
		sb.append("margin-top:" + getMarginTop() + "px; ");
		sb.append("margin-right:" + getMarginRight() + "px; ");
		sb.append("margin-bottom:" + getMarginBottom() + "px; ");
		sb.append("margin-left:" + getMarginLeft() + "px;");
		// Display type 0 makes the div inline-block, with extra declarations for older browsers.
		sb.append(getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "");
		// Adds display:none when the chart is hidden or when its box height is 0. Example: visible
		// with box height 200 adds nothing.
		sb.append((!isHidden()&&getBoxHeight()!=0)?"":"display:none");
		sb.append("\"> ");

		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Produces an immediately invoked function expression that returns new AxisChart(json). Any
	 * failure, including one from toJSON, is rethrown as a JspException.
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new AxisChart(");
			sb.append(toJSON());
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	/**
	 * @Description: chart类的属性设置
	 */
	private void initChartAttribute(AxisChart axisChart) throws AppException, JspException {
		//标题
		axisChart.setText(title);
		axisChart.setSubText(subTitle);
		// The title position is fixed at left/top; only its text and subtext come from tag
		// attributes.
		axisChart.setTitle_x("left");
		axisChart.setTitle_y("top");

		//图例
		axisChart.setLegendOrient(legendOrient);
		// The legend is always centered at the top; only its orientation comes from the tag.
		axisChart.setLegend_x("center");
		axisChart.setLegend_y("top");

		//工具箱
		ToolBox toolbox = new ToolBox();
		// The toolbox is always created, and showToolbox decides whether it is shown; it is placed
		// at the top right.
		toolbox.setToolBoxView(showToolbox);
		toolbox.setToolBox_x("right");
		toolbox.setToolBox_y("top");
		axisChart.setToolBox(toolbox);

		//提示框
		axisChart.setTrigger("axis");

		//坐标类
		if (!invertAxis) {
			//x轴显示离散变量
			XAxis xaxis = new XAxis();
			// In the normal layout, the category axis is x and reads its labels from
			// xAxisDsColumnName; y is the value axis, with its name placed at the top.
			xaxis.setAxisType("category");//default
			xaxis.hasBoundaryGap(xAxisBoundarygap);
			xaxis.hasSplitArea(xSplitArea);
			xaxis.hasSplitLine(xSplitLine);
			xaxis.setFormatter(xAxisFormatter);
			xaxis.setColumnName(xAxisDsColumnName);
			axisChart.setxAxis(xaxis);

			//y轴默认为Value类型
			YAxis yaxis = new YAxis();
			yaxis.setAxisType("value");//default
			yaxis.setAxisName(yAxisName);
			yaxis.setNameLoc("top");//default
			yaxis.hasSplitArea(ySplitArea);
			yaxis.hasSplitLine(ySplitLine);
			yaxis.setFormatter(yAxisFormatter);
			axisChart.setyAxis(yaxis);
		}
		else {
			//x轴默认为Value类型
			XAxis xaxis = new XAxis();
			// With invertAxis the roles swap. The y* settings go to a value x axis whose name sits
			// at the right, and the x* settings go to a category y axis. Example:
			// xAxisDsColumnName "month" then supplies the labels of the y axis.
			xaxis.setAxisType("value");//default
			xaxis.hasSplitArea(ySplitArea);
			xaxis.hasSplitLine(ySplitLine);
			xaxis.setFormatter(yAxisFormatter);
			xaxis.setAxisName(yAxisName);
			xaxis.setNameLoc("right");//default
			axisChart.setxAxis(xaxis);

			//y轴显示离散变量
			YAxis yaxis = new YAxis();
			yaxis.setAxisType("category");//default
			yaxis.setColumnName(xAxisDsColumnName);
			yaxis.hasSplitArea(xSplitArea);
			yaxis.hasSplitLine(xSplitLine);
			yaxis.hasBoundaryGap(xAxisBoundarygap);
			yaxis.setFormatter(xAxisFormatter);
			axisChart.setyAxis(yaxis);
		}

		//根据子标签设置系列及图例
		List<SImpl> children = getChildren();
		// Every child is cast to SeriesTagImpl, so any other kind of child throws
		// ClassCastException. Each child adds one series and one legend entry, in child order;
		// with no children the chart has no series.
		for (int i = 0; i < children.size(); i++) {
			SeriesTagImpl seriesTag = (SeriesTagImpl) children.get(i);
			SeriesExtend series = new SeriesExtend();
			series.setColumnName(seriesTag.getDsColumnName());
			series.setSeriesName(seriesTag.getTitle());
			series.setBarWidth(seriesTag.getBarWidth());
			axisChart.setLegendData(seriesTag.getTitle());
			axisChart.addseries(series);
		}

	}

	/**
	 * 将对象转换为json字符串
	 * 
	 * @throws JspException
	 */
	public String toJSON() throws JspException {
		// Starts from the JSON of the SImpl base and overlays these attributes on it. If a key is
		// already in the base JSON, the value put here replaces it.
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("title", title);
			jsonObject.put("subTitle", subTitle);
			jsonObject.put("showToolbox", showToolbox);
			jsonObject.put("legendOrient", legendOrient);
			jsonObject.put("xAxisDsColumnName", xAxisDsColumnName);
			jsonObject.put("xAxisBoundarygap", xAxisBoundarygap);
			jsonObject.put("xSplitLine", xSplitLine);
			jsonObject.put("xSplitArea", xSplitArea);
			jsonObject.put("xAxisFormatter", xAxisFormatter);
			jsonObject.put("ySplitLine", ySplitLine);
			jsonObject.put("ySplitArea", ySplitArea);
			jsonObject.put("yAxisFormatter", yAxisFormatter);
			jsonObject.put("yAxisName", yAxisName);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("domID", domID);
			jsonObject.put("width", width);
			jsonObject.put("height", height);
			jsonObject.put("onclick", onclick);
			jsonObject.put("invertAxis", invertAxis);
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			// The chart options are parsed into a JSONObject, so they nest as an object rather
			// than as a quoted string.
			jsonObject.put("chartOpt", new JSONObject(axisChart.toJSON(dataStore)));
			return jsonObject.toString();
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 10;
	}

	/**
	 * Hands the script up the tree to the parent, with no local buffering. Without a parent it
	 * throws a JspException.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if (parent == null) {
			throw new JspException("解析【PanelTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isShowToolbox() {
		return showToolbox;
	}

	public void setShowToolbox(boolean showToolbox) {
		this.showToolbox = showToolbox;
	}

	public String getLegendOrient() {
		return legendOrient;
	}

	public void setLegendOrient(String legendOrient) {
		this.legendOrient = legendOrient;
	}

	public String getxAxisDsColumnName() {
		return xAxisDsColumnName;
	}

	public void setxAxisDsColumnName(String xAxisDsColumnName) {
		this.xAxisDsColumnName = xAxisDsColumnName;
	}

	public boolean isxAxisBoundarygap() {
		return xAxisBoundarygap;
	}

	public void setxAxisBoundarygap(boolean xAxisBoundarygap) {
		this.xAxisBoundarygap = xAxisBoundarygap;
	}

	public boolean isxSplitLine() {
		return xSplitLine;
	}

	public void setxSplitLine(boolean xSplitLine) {
		this.xSplitLine = xSplitLine;
	}

	public boolean isxSplitArea() {
		return xSplitArea;
	}

	public void setxSplitArea(boolean xSplitArea) {
		this.xSplitArea = xSplitArea;
	}

	public String getxAxisFormatter() {
		return xAxisFormatter;
	}

	public void setxAxisFormatter(String xAxisFormatter) {
		this.xAxisFormatter = xAxisFormatter;
	}

	public boolean isySplitLine() {
		return ySplitLine;
	}

	public void setySplitLine(boolean ySplitLine) {
		this.ySplitLine = ySplitLine;
	}

	public boolean isySplitArea() {
		return ySplitArea;
	}

	public void setySplitArea(boolean ySplitArea) {
		this.ySplitArea = ySplitArea;
	}

	public String getyAxisFormatter() {
		return yAxisFormatter;
	}

	public void setyAxisFormatter(String yAxisFormatter) {
		this.yAxisFormatter = yAxisFormatter;
	}

	public String getyAxisName() {
		return yAxisName;
	}

	public void setyAxisName(String yAxisName) {
		this.yAxisName = yAxisName;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * Set by AxisChartTag after it resolves the data source, and read only by toJSON.
	 */
	public void setDataStore(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public boolean isInvertAxis() {
		return invertAxis;
	}

	public void setInvertAxis(boolean invertAxis) {
		this.invertAxis = invertAxis;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AxisChart getAxisChart() {
		return axisChart;
	}

	/**
	 * Must be set before init, because initChartAttribute writes into this object.
	 */
	public void setAxisChart(AxisChart axisChart) {
		this.axisChart = axisChart;
	}

}
