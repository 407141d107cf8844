/*
 * JSP tag handler for a pie chart. Attribute setters fill its fields, and doStartTag normalizes
 * the legend orientation and skips the body. doEndTag copies every field into a new PieTagImpl,
 * turns the height attribute into a height mode and pixel value, calls init, and registers the
 * result with the enclosing STagI tag through addChild. release then restores all fields to their
 * defaults and draws a fresh domID, so a container that reuses this handler starts from a clean
 * state. Failures in doEndTag go to JspExceptionHandler before being rethrown.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.chart.pie.Pie;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 普通饼图控件标签
 *         <p/>
 *         pieTag解析所有的配置参数，并将它们保存到PieTagImpl中，PieTagImpl将在genHTML和genJS中被使用
 */
public class PieTag extends BodyTagSupport implements STagI {

    private static final long serialVersionUID = 1L;


    private String title = "";             //标题
    private String subTitle = "";          //副标题
    private boolean showToolbox = false;   //显示工具栏


    private String legendOrient = "";       // 标签显示方式
    private String width = "";      //宽度
    private String height = "";     //高度

    /**
     * Radius and centre values stay strings here; PieTagImpl replaces any that are empty or not
     * plain digits with defaults before parsing them.
     */
    private String inRadius = "0";  //内半径
    private String outRadius = "";  //外半径
    private String center_x = "0";  //圆心x坐标
    private String center_y = "0";  //圆心y坐标

    /**
     * Starts empty and is replaced only when dataSource names a DataStore found in a page scope;
     * doEndTag passes it to PieTagImpl as is.
     */
    private DataStore dataStore = new DataStore();
    private String dataSource = "";     // 引用JSP页面上的dataStore
    private String keyDsColunmName = ""; //第一个维度字段名
    private String valueDsColunmName = ""; //第二个维度字段名
    private String onclick = ""; //HTML onclick 事件
    private String name = "";   //名称
    private boolean hidden = false;    //是否隐藏
    /**
     * Id of the generated chart div, made unique per use by a random UUID suffix and drawn again
     * in release.
     */
    private String domID = "piechart_" + StringUtil.getUUID();

    //解析参数
    public int doStartTag() {
        //确定boolen型参数
        if (showToolbox) {
            showToolbox = true;
        } else {
            showToolbox = false;
        }
        //确定标签显示方式
        if (legendOrient.equals("horizontal")) {
            legendOrient = "horizontal";
        } else {
            // Any value other than exactly "horizontal", including a different letter case, falls
            // back to the empty string.
            legendOrient = "";      //默认按竖排列方式
        }

        // The tag body is never evaluated, so anything nested inside the pie tag is not processed.
        return SKIP_BODY;
    }

    private void initDataStore() {
        //统计图组件支持dataStore引用
        if (dataSource != null && (!dataSource.equals(""))) {
            // findAttribute searches page, request, session and application scope in that order
            // and returns null when the name is missing; a missing or non-DataStore attribute
            // leaves the empty store in place.
            Object o = pageContext.findAttribute(dataSource);
            if (o instanceof DataStore) {
                this.dataStore = (DataStore) o;
            }
        }
    }

    //将PieTagImpl保存到其父结点中
    public int doEndTag() throws JspException {
        try {
            PieTagImpl pieTagImpl = new PieTagImpl();

            // Runs before setDataStore below so the impl receives the referenced store rather than
            // the empty default.
            initDataStore();

            Pie pie = new Pie();
            pieTagImpl.setPie(pie);
            pieTagImpl.setTitle(this.title);
            pieTagImpl.setSubTitle(this.subTitle);
            pieTagImpl.setShowToolbox(this.showToolbox);
            pieTagImpl.setLegendOrient(this.legendOrient);
            pieTagImpl.setHeight(this.height);
            pieTagImpl.setWidth(this.width);
            pieTagImpl.setInRadius(this.inRadius);
            pieTagImpl.setOutRadius(this.outRadius);
            pieTagImpl.setCenter_x(this.center_x);
            pieTagImpl.setCenter_y(this.center_y);
            pieTagImpl.setKeyDsColunmName(this.keyDsColunmName);
            pieTagImpl.setValueDsColunmName(this.valueDsColunmName);
            pieTagImpl.setOnclick(this.onclick);

            pieTagImpl.setDataStore(this.dataStore);
            pieTagImpl.setName(name);
            pieTagImpl.setDomID(domID);
            pieTagImpl.setHidden(hidden);
            // A hidden chart gets mode 0 and zero sizes in both directions, so the height string
            // is never parsed.
            if (hidden) {
                pieTagImpl.setHeightMode(0);
                pieTagImpl.setFixContentHeight(0);
                pieTagImpl.setWidthMode(0);
                pieTagImpl.setFixContentWidth(0);
            } else {
                // "fit" and a null or empty height both select height mode 2; width mode is 2 for
                // every visible chart.
                if ("fit".equals(this.height)) {
                    pieTagImpl.setHeightMode(2);
                } else {
                    if (this.height == null || "".equals(this.height)) {
                        pieTagImpl.setHeightMode(2);
                    } else {
                        // A value containing "px" loses its last two characters, e.g. "300px"
                        // becomes "300" and a fixed height of 300; anything parseInt rejects, such
                        // as "50%", throws NumberFormatException, handled by the catch below.
                        if (this.height.indexOf("px") > -1) {
                            this.height = this.height.substring(0, this.height.length() - 2);
                        }
                        pieTagImpl.setHeightMode(0);
                        pieTagImpl.setFixContentHeight(Integer.parseInt(this.height));
                    }
                }
                pieTagImpl.setWidthMode(2);

            }
            pieTagImpl.setTagType(1);
            // init builds the Pie options from the values set above, so every setter, including
            // setPie and setDataStore, has to come first.
            pieTagImpl.init();
            // A parent that is not an STagI makes the cast throw ClassCastException; that and the
            // null-parent JspException both end up in the catch below.
            STagI parentImpl = (STagI) getParent();
            if (parentImpl == null) {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parentImpl.addChild(pieTagImpl);
            // Resets the fields only after the impl has taken its values, so the next use of this
            // handler starts from defaults.
            release();

        } catch (Exception ex) {
            // Every failure, including the JspException thrown above, is first passed to
            // JspExceptionHandler with the page context and then wrapped in a new JspException.
            JspExceptionHandler.HandleJspException(pageContext, ex);
            throw new JspException(ex);
        }
        return (EVAL_PAGE);
    }

    public void release() {

        this.title = "";             //标题
        this.subTitle = "";          //副标题
        this.showToolbox = false;   //显示工具栏


        this.legendOrient = "";       // 标签显示方式
        this.width = "";      //宽度
        this.height = "";     //高度

        this.inRadius = "0";  //内半径
        // An empty outRadius, the initial value, and this "100" both give an outer radius of 100
        // once PieTagImpl normalizes them.
        this.outRadius = "100";  //外半径
        this.center_x = "0";  //圆心x坐标
        this.center_y = "0";  //圆心y坐标

        this.dataStore = new DataStore();

        this.keyDsColunmName = ""; //第一个维度字段名
        this.valueDsColunmName = ""; //第二个维度字段名
        this.onclick = ""; //HTML onclick 事件
        this.name = "";   //名称
        this.hidden = false;    //是否隐藏
        this.dataSource = "";
        // A fresh id keeps a reused handler from emitting a second div with the previous chart's
        // id.
        this.domID = "piechart_" + StringUtil.getUUID();

    }


    /**
     * Children are not kept: addChild ignores what it receives and getChildren returns null.
     */
    public void addChild(SImpl child) throws JspException {

    }

    public List<SImpl> getChildren() throws JspException {

        return null;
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

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setOutRadius(String outRadius) {
        this.outRadius = outRadius;
    }

    public void setInRadius(String inRadius) {
        this.inRadius = inRadius;
    }

    public void setCenter_x(String center_x) {
        this.center_x = center_x;
    }

    public void setCenter_y(String center_y) {
        this.center_y = center_y;
    }

    public void setKeyDsColunmName(String keyDsColunmName) {
        this.keyDsColunmName = keyDsColunmName;
    }

    public void setValueDsColunmName(String valueDsColunmName) {
        this.valueDsColunmName = valueDsColunmName;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setName(String name) {
        this.name = name;
    }
}
