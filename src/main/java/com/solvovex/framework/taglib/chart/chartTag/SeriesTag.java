/*
 * Tag handler for one data series. Setters store the column name, title and bar width, and
 * doStartTag skips the body. doEndTag copies these values into a SeriesTagImpl, passes it to the
 * enclosing STagI through addChild and then resets the fields. With no parent tag it throws
 * JspException, and a parent that is not an STagI fails the cast.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Series 标签，柱状统计图和折线统计图的数据列解析成一个series标签
 */

public class SeriesTag extends BodyTagSupport implements STagI {

    private static final long serialVersionUID = 1L;


    private String dsColumnName = ""; //数据列
    private String title = ""; //标题
    private String barWidth = "";//条形宽度


    public int doStartTag() throws JspException {


        return SKIP_BODY;
    }

    //将seriesTagImpl保存到其父结点中
    public int doEndTag() throws JspException {
        SeriesTagImpl seriesImpl = new SeriesTagImpl();
        seriesImpl.setDsColumnName(this.dsColumnName);
        seriesImpl.setTitle(this.title);
        seriesImpl.setBarWidth(this.barWidth);


        STagI chartTagImpl = (STagI) getParent();
        if (chartTagImpl == null) {
            throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
        }
        chartTagImpl.addChild(seriesImpl);
        // Clears the fields only after the impl has copied them; release calls super.release first
        // and then sets all three back to empty strings for reuse of the handler.
        release();


        return (EVAL_PAGE);
    }

    public void release() {
        super.release();
        this.dsColumnName = "";
        this.title = "";
        this.barWidth = "";

    }


    /**
     * Accepts no children and reports none.
     */
    public void addChild(SImpl child) throws JspException {

    }

    public List<SImpl> getChildren() throws JspException {

        return null;
    }

    public void setDsColumnName(String dsColumnName) {
        this.dsColumnName = dsColumnName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }
}
