/*
 * Turns the attributes of a bar or line chart tag on a JSP page into a rendering object and
 * attaches it to the enclosing tag. doStartTag creates a fresh AxisChartTagImpl and a new DOM id.
 * Nested series tags in the body add themselves to that impl through addChild. doEndTag then
 * copies every attribute into the impl, resolves the data store, works out the height and width
 * modes and calls init. It finally hands the impl to the parent STagI. A subclass must call
 * setAxisChart before this class's doStartTag runs, and release clears all state afterwards so
 * that a pooled handler instance starts empty.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.chart.axisChart.AxisChart;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

//taglib中可以设置的属性
public class AxisChartTag extends BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplied by a subclass's doStartTag (a Bar or a Line) and passed unchanged to the impl in
	 * doEndTag.
	 */
	private AxisChart       axisChart          = null;                                                   //图形类型：bar、line
	/**
	 * Exists only between doStartTag and release; addChild and getChildren delegate to it, so they
	 * depend on doStartTag having run first.
	 */
	private AxisChartTagImpl impl;
	//chart属性
	private String          title              = "";                                                     //主标题
	private String          subTitle           = "";                                                     //副标题
	private boolean         showToolbox        = false;                                                  //显示工具箱
	private String          legendOrient       = "";                                                     //图例的位置horizontal
	private String          xAxisDsColumnName  = "";                                                     //数据源列名
	private boolean         xAxisBoundarygap   = false;                                                  //是否挨着数轴的范围
	private boolean         xSplitLine         = false;                                                  //是否显示网格
	private boolean         xSplitArea         = false;                                                  //是否显示网格颜色
	private String          xAxisFormatter     = "";
	private boolean         ySplitLine         = false;                                                  //是否显示网格
	private boolean         ySplitArea         = false;                                                  //是否显示网格颜色
	private String          yAxisFormatter     = "";                                                     //y轴的格式{value}
	private String          yAxisName          = "";                                                     //y轴名称，表示单位
	private String          dataSource         = "";                                                     //数据源名称
	private String          onclick            = "";                                                     //点击后触发的js事件
	/**
	 * Empty by default; initDataStore replaces it with a page attribute when dataSource names a
	 * DataStore.
	 */
	private DataStore       dataStore          = new DataStore();                                        //chart对应的store的
	/**
	 * Overwritten in every doStartTag and set to null by release, so this initial value is not the
	 * one used.
	 */
	private String          domID              = "axischart_" + StringUtil.getUUID();
	/**
	 * Accepts "fit", empty, or an integer with or without a trailing "px"; doEndTag turns it into
	 * a height mode.
	 */
	private String          height             = "";                                                     //默认为自适应高度
	private String          width              = "";
	private boolean         invertAxis         = false;
	/**
	 * When this is empty, doStartTag fills it with the generated DOM id.
	 */
	private String          name               = "";
	private boolean         hidden             = false;

	/**
	 * Runs before the body is evaluated, so the impl already exists when nested series tags call
	 * addChild. Regenerating domID here gives each use of a pooled handler its own id.
	 * EVAL_BODY_INCLUDE writes the body straight to the output without buffering it.
	 */
	public int doStartTag() {
		impl = new AxisChartTagImpl();
		domID = "axischart_" + StringUtil.getUUID();
		if (name == null || "".equals(name))
			name = domID;
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		// Must run before setDataStore below so that the impl receives the resolved store and not
		// the default empty one.
		initDataStore();//初始化chart的数据源
		impl.setAxisChart(axisChart);
		impl.setTitle(title);
		impl.setSubTitle(subTitle);
		impl.setShowToolbox(showToolbox);
		impl.setLegendOrient(legendOrient);
		impl.setxAxisDsColumnName(xAxisDsColumnName);
		impl.setxAxisBoundarygap(xAxisBoundarygap);
		impl.setxSplitLine(xSplitLine);
		impl.setxSplitArea(xSplitArea);
		impl.setxAxisFormatter(xAxisFormatter);
		impl.setySplitLine(ySplitLine);
		impl.setySplitArea(ySplitArea);
		impl.setyAxisFormatter(yAxisFormatter);
		impl.setyAxisName(yAxisName);
		impl.setDataSource(dataSource);
		impl.setOnclick(onclick);
		impl.setDataStore(dataStore);
		impl.setDomID(domID);
		impl.setHeight(height);
		impl.setWidth(width);
		impl.setInvertAxis(invertAxis);
		impl.setName(name);
		impl.setHidden(hidden);

		// A hidden chart is given mode 0 with a fixed size of zero in both directions.
		if (hidden) {
			impl.setHeightMode(0);
			impl.setFixContentHeight(0);
			impl.setWidthMode(0);
			impl.setFixContentWidth(0);
		}
		else {
			if ("fit".equals(height))
				impl.setHeightMode(2);
			else {
				// Example: "300px" is cut to "300", then gives mode 0 with a fixed height of 300.
				// impl.setHeight has already received the unstripped text. A value that is still
				// not an integer makes Integer.parseInt throw NumberFormatException.
				if (height != null && !"".equals(height)) {//如果用户已经设置高度，就用用户设置的高度，否则用默认的
					if (height.indexOf("px") > -1)
						height = height.substring(0, height.length() - 2);
					impl.setHeightMode(0);
					impl.setFixContentHeight(Integer.parseInt(height));
				}
				else
					impl.setHeightMode(2);
			}

			// When the chart is visible, width always uses mode 2; the width attribute reaches the
			// impl only as the string set above.
			impl.setWidthMode(2);
		}
		impl.setTagType(1);
		// Runs after all setters and after every nested child has been added, because init reads
		// them to build the axes and series.
		impl.init();
		// The cast requires the enclosing tag handler to implement STagI. With no enclosing tag at
		// all, the JspException below is raised.
		STagI parent = (STagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Clears the fields right after the impl is handed off, so a reused handler does not carry
		// values into its next use.
		release();
		return EVAL_PAGE;
	}

	/**
	 * findAttribute searches the page, request, session and application scopes in turn. A missing
	 * value, or one that is not a DataStore, leaves the current store unchanged.
	 */
	private void initDataStore() {
		if (dataSource != null && !dataSource.equals("")) {
			Object value = this.pageContext.findAttribute(this.dataSource);
			if (value instanceof DataStore) {
				this.dataStore = (DataStore) value;
			}
		}
	}

	/**
	 * Restores the field defaults; domID stays null until the next doStartTag assigns a new one.
	 */
	@Override
	public void release() {
		super.release();
		axisChart = null;
		title = "";
		subTitle = "";
		showToolbox = false;
		legendOrient = "";
		xAxisDsColumnName = "";
		xAxisBoundarygap = false;
		xSplitLine = false;
		xSplitArea = false;
		xAxisFormatter = "";
		ySplitLine = false;
		ySplitArea = false;
		yAxisFormatter = "";
		yAxisName = "";
		dataSource = "";
		dataStore = new DataStore();
		domID = null;
		height = "";
		width = "";
		onclick = "";
		name = "";
		hidden = false;
		impl = null;
	}

	/**
	 * Called by nested child tags while the body is evaluated; children are stored on the impl,
	 * not on this handler.
	 */
	public void addChild(SImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	public List<SImpl> getChildren() throws JspException {
		return impl.getChildren();
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setShowToolbox(boolean showToolbox) {
		this.showToolbox = showToolbox;
	}

	public void setLegendOrient(String legendOrient) {
		this.legendOrient = legendOrient;
	}

	public void setxAxisDsColumnName(String xAxisDsColumnName) {
		this.xAxisDsColumnName = xAxisDsColumnName;
	}

	public void setxAxisBoundarygap(boolean xAxisBoundarygap) {
		this.xAxisBoundarygap = xAxisBoundarygap;
	}

	public void setxSplitLine(boolean xSplitLine) {
		this.xSplitLine = xSplitLine;
	}

	public void setxSplitArea(boolean xSplitArea) {
		this.xSplitArea = xSplitArea;
	}

	public void setxAxisFormatter(String xAxisFormatter) {
		this.xAxisFormatter = xAxisFormatter;
	}

	public void setySplitLine(boolean ySplitLine) {
		this.ySplitLine = ySplitLine;
	}

	public void setySplitArea(boolean ySplitArea) {
		this.ySplitArea = ySplitArea;
	}

	public void setyAxisFormatter(String yAxisFormatter) {
		this.yAxisFormatter = yAxisFormatter;
	}

	public void setyAxisName(String yAxisName) {
		this.yAxisName = yAxisName;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setInvertAxis(boolean invertAxis) {
		this.invertAxis = invertAxis;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Subclasses call this in their own doStartTag, before delegating to this class's doStartTag.
	 */
	public void setAxisChart(AxisChart axisChart) {
		this.axisChart = axisChart;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	public void setHidden(boolean hidden){
		this.hidden = hidden;
	}
	
	public AxisChart getAxisChart() {
		return axisChart;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public boolean isShowToolbox() {
		return showToolbox;
	}

	public String getLegendOrient() {
		return legendOrient;
	}

	public String getxAxisDsColumnName() {
		return xAxisDsColumnName;
	}

	public boolean isxAxisBoundarygap() {
		return xAxisBoundarygap;
	}

	public boolean isxSplitLine() {
		return xSplitLine;
	}

	public boolean isxSplitArea() {
		return xSplitArea;
	}

	public String getxAxisFormatter() {
		return xAxisFormatter;
	}

	public boolean isySplitLine() {
		return ySplitLine;
	}

	public boolean isySplitArea() {
		return ySplitArea;
	}

	public String getyAxisFormatter() {
		return yAxisFormatter;
	}

	public String getyAxisName() {
		return yAxisName;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public String getDomID() {
		return domID;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getOnclick() {
		return onclick;
	}

	public boolean isInvertAxis() {
		return invertAxis;
	}

	public String getName() {
		return name;
	}

	public boolean isHidden(){
		return hidden;
	}
	public AxisChartTagImpl getImpl() {
		return impl;
	}

}
