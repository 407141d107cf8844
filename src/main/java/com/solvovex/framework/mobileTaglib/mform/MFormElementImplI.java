/*
 * Contract each form element implements so the form can lay out its rows: height for a given
 * content width, column span, name, bound value, and whether the element continues the current
 * row.
 */
package com.solvovex.framework.mobileTaglib.mform;

import javax.servlet.jsp.JspException;

public interface MFormElementImplI
{
    public int calculateElementHeight(int contentWidthPx) throws JspException;

    /**
     * <p> 设置节点的数据绑定值。
     *
     * @param value 数据绑定值
     */
    public void setValue(String value);

    /**
     * 　获得节点控件的item宽度
     */
    public int getItemColspan();

    /**
     * 　获得节点的name属性值
     */
    public String getName();

    /**
     * 设置节点控件的item宽度
     */
    public void setItemColspan(int itemWidthPx);

    /**
     * 对于整列控件而言，无所谓是否是同一行的最后一个控件
     */
    public boolean getNextFollowed();
}
