/*
 * Holds the settings collected by PieTag and turns them into page output for one pie chart. init
 * copies title, legend, toolbox and series settings onto the supplied Pie, normalizing the centre
 * and radius strings on the way. genHTML emits the sized container div, and genJS emits a script
 * expression that constructs a PieChart from toJSON. toJSON merges the base SImpl JSON with this
 * object's fields and the Pie's own options computed from the DataStore. The pie and dataStore
 * fields must be set before init, which dereferences both.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.chart.ToolBox;
import com.solvovex.framework.taglib.chart.pie.Pie;
import com.solvovex.framework.taglib.chart.pie.PieSeries;
import com.solvovex.framework.util.DataStore;

import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PieTagImpl保存从pieTag解析出的所有参数
 */
public class PieTagImpl extends SImpl {

    private String title;             //标题
    private String subTitle;          //副标题
    private boolean showToolbox;   //显示工具栏


    private String legendOrient;       // 标签显示方式
    private String width;      //宽度
    private String height;     //高度

    private String inRadius;  //内半径
    private String outRadius;  //外半径
    private String center_x;  //圆心x坐标
    private String center_y;  //圆心y坐标

    /**
     * Supplied by the caller; init fills it and toJSON serializes it under chartOpt.
     */
    private Pie pie;

    private DataStore dataStore;

    private String keyDsColunmName; //第一个维度字段名
    private String valueDsColunmName; //第二个维度字段名

    private String dataSource;     // 引用JSP页面上的dataStore

    private String onclick; //HTML onclick 事件
    private String name;
    private String domID;
    private boolean hidden;


    /*
     * 初始化图表对象属性
     */
    public void init() throws JspException {
        // Only AppException and JSONException become JspException here; runtime exceptions such as
        // NumberFormatException from initChartAttribute pass through unchanged.
        try {

            initChartAttribute();

        } catch (AppException e) {
            throw new JspException(e);

        } catch (JSONException e) {
            throw new JspException(e);

        }


    }

    /*
     * 生成图表容器div，并在其上定义width和height
     */
    public String genHTML() throws JspException {

        StringBuffer html = new StringBuffer();

        html.append("<div id=\"" + this.domID + "\" frame_panel name=\"" + this.name + "\"");
        // Height, width and margins come from the SImpl layout getters; display type 0 adds
        // inline-block rules with fallbacks for old Internet Explorer, and a hidden chart or a box
        // height of 0 adds display:none.
        html.append(" \t" + "style=\"height:" + getContentHeight() + "px; width:" + getContentWidth() + "px; margin-top:" //
                + getMarginTop() + "px; margin-right:" + getMarginRight() + "px; margin-bottom:" + getMarginBottom() //
                + "px; margin-left:" + getMarginLeft() + "px;"
                //
                + (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
                + (this.isHidden() || getBoxHeight() == 0 ? "display:none" : "") + "\"> ");

        html.append("</div>");

        return html.toString();
    }

    /*
     * 生成创建饼图的JS
     */
    public String genJS() throws JspException {

        try {
            StringBuffer js = new StringBuffer();
            js.append("(function(){");//加入函数调用，防止变量隶属于window
            js.append("\t\t" + "return new PieChart(");
            // The toJSON output becomes the constructor argument directly, so the result is an
            // expression whose value is the new chart, e.g. (function(){ return new
            // PieChart({...}); }()).
            js.append(toJSON());
            js.append("\t\t" + ");");
            js.append("}())");

            return js.toString();
        } catch (Exception ex) {
            // Wraps any failure, including a JspException from toJSON, in a new JspException.
            throw new JspException(ex);
        }
    }


    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }

    private void initChartAttribute() throws AppException, JSONException {
        //标题，子标题
        this.pie.setText(title);
        this.pie.setSubText(subTitle);
        this.pie.setTitle_x("center");//标题显示在上面中间
        this.pie.setTitle_y("top");
        //图表标签显示
        this.pie.setLegendOrient(this.legendOrient);//标签显示位置在横向还是纵向

        this.pie.setLegend_x("left");
        this.pie.setLegend_y("top");

        //图表标签内容
        for (int i = 0; i < dataStore.size(); i++) {
            // Legend entries come from the keyDsColunmName column of every row.
            // Each value must be a String or the cast fails.
            String data = (String) dataStore.getObject(i, keyDsColunmName);
            this.pie.setLegendData(data);
        }

        this.pie.setTrigger("item");


        //图表工具箱
        ToolBox toolBox = new ToolBox();
        // Only the toolbox visibility comes from the tag; its position is fixed at top right.
        toolBox.setToolBoxView(this.showToolbox);
        toolBox.setToolBox_x("right");
        toolBox.setToolBox_y("top");
        this.pie.setToolBox(toolBox);

        //设置圆
        PieSeries pieSeries = new PieSeries();


        // isNumeric also accepts the empty string, hence the separate empty check; a negative or
        // non-digit value such as "-5" or "20%" is replaced by "0", so the centre becomes 0.
        if (("0".equals(this.center_x) || isNumeric(this.center_x)) && !"".equals(this.center_x)) {
            //如果center 指定，设置参数

        } else {    //默认的圆心坐标
            this.center_x = "0";

        }
        // The default is written back into the field, so toJSON later reports the normalized
        // value; a digit string too long for an int still passes the check and makes parseInt
        // throw NumberFormatException.
        pieSeries.setCenter_x(Integer.parseInt(this.center_x));
        if (("0".equals(this.center_y) || isNumeric(this.center_y)) && !"".equals(this.center_y)) {
            //如果center 指定，设置参数


        } else {    //默认的圆心坐标
            this.center_y = "0";
        }
        pieSeries.setCenter_y(Integer.parseInt(this.center_y));

        // Same rule as the centre, digits only or else 0; e.g. "40" gives an inner radius of 40,
        // while "" gives 0.
        if (isNumeric(inRadius) && !"".equals(inRadius)) {
            //如果指定，设置内圆参数
        } else {//默认的内径
            inRadius = "0";

        }
        pieSeries.setInradius(Integer.parseInt(inRadius));
        //设置外径
        if (isNumeric(outRadius) && !"".equals(outRadius)) {
            //如果外径指定，设置参数


        } else {       //默认外径
            // An empty or non-digit outer radius such as "" or "80px" becomes 100.
            outRadius = "100";
        }
        pieSeries.setOutradius(Integer.parseInt(outRadius));
        //设置列名
        pieSeries.setKeyDsColunmName(keyDsColunmName);
        pieSeries.setValueDsColunmName(valueDsColunmName);

        this.pie.setSeries(pieSeries);


    }

    @Override
    public String toJSON() throws JspException {
        // Starts from the SImpl JSON; put replaces any key of the same name, so the fields added
        // below take precedence.
        String str = super.toJSON();

        try {
            JSONObject json = new JSONObject(str);
            json.put("title", this.title);
            json.put("subTitle", this.subTitle);
            json.put("showToolbox", this.showToolbox);
            json.put("legendOrient", this.legendOrient);
            json.put("width", this.width);
            json.put("height", this.height);
            json.put("inRadius", this.inRadius);
            json.put("outRadius", this.outRadius);
            json.put("center_x", this.center_x);
            json.put("center_y", this.center_y);
            json.put("keyDsColunmName", this.keyDsColunmName);
            json.put("valueDsColunmName", this.valueDsColunmName);
            json.put("dataSource", this.dataSource);
            json.put("onclick", this.onclick);

            json.put("name", this.name);
            json.put("domID", this.domID);
            json.put("hidden", this.hidden);
            // chartOpt is the Pie's own JSON built against dataStore and carries what init set; it
            // is parsed first so it nests as an object rather than as a string.
            JSONObject chartopt = new JSONObject(this.pie.toJSON(dataStore));
            json.put("chartOpt", chartopt);
            return json.toString();

        } catch (JSONException e) {
            throw new JspException(e);

        } catch (AppException e) {
            throw new JspException(e);
        }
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

    public Pie getPie() {
        return pie;
    }

    public void setPie(Pie pie) {
        this.pie = pie;
    }


    public String getInRadius() {
        return inRadius;
    }

    public void setInRadius(String inRadius) {
        this.inRadius = inRadius;
    }

    public String getOutRadius() {
        return outRadius;
    }

    public void setOutRadius(String outRadius) {
        this.outRadius = outRadius;
    }

    public String getCenter_x() {
        return center_x;
    }

    public void setCenter_x(String center_x) {
        this.center_x = center_x;
    }

    public String getCenter_y() {
        return center_y;
    }

    public void setCenter_y(String center_y) {
        this.center_y = center_y;
    }

    public String getKeyDsColunmName() {
        return keyDsColunmName;
    }

    public void setKeyDsColunmName(String dsColunmName) {
        this.keyDsColunmName = dsColunmName;
    }

    public String getValueDsColunmName() {
        return valueDsColunmName;
    }

    public void setValueDsColunmName(String valueDsColunmName) {
        this.valueDsColunmName = valueDsColunmName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public void setDataStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private static boolean isNumeric(String str) {
        // The pattern is compiled on every call; the star lets it match the empty string, and a
        // null argument makes matcher throw NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Does nothing, so script passed here is discarded.
     */
    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {

    }


}
