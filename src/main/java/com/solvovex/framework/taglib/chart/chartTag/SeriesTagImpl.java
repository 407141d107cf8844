/*
 * Plain holder for one series' column name, title and bar width as set by SeriesTag. init and
 * addAfterInitJS do nothing, genHTML and genJS return null and both size calculations return 0. It
 * therefore renders nothing itself and only carries these values to the parent that receives it
 * through addChild.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * seriesTagImpl保存SeriesTag中的参数
 */
public class SeriesTagImpl extends SImpl {
    /**
     * 数据列
     */
    private String dsColumnName = null;
    /**
     * These stay null until the setters run, while SeriesTag starts its copies from empty strings.
     */
    private String title = null;
    private String barWidth = null;


    public void init() throws JspException {
    }

    @Override
    public String genHTML() throws JspException {

        return null;
    }

    @Override
    public String genJS() throws JspException {

        return null;
    }


    @Override
    public int calculateHeight() throws JspException {
        return 0;
    }

    @Override
    public int calculateWidth() throws JspException {
        return 0;
    }


    public String getDsColumnName() {
        return dsColumnName;
    }

    public void setDsColumnName(String dsColumnName) {
        this.dsColumnName = dsColumnName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {

    }
}
