package com.solvovex.muif.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 【MUIS Try-Catch Self】
 * 所有有子标签的顶级标签，都必须实现这个接口。
 * 业务定制标签，和业务标签并列，也需要实现这个接口。
 */
public interface MUISTagI {
    /**
     * 向顶层标签的下面添加子标签
     * @param impl 要添加的子标签
     * @throws JspException 发生异常，抛出JspException
     */
    void addChild(MUISImpl impl) throws JspException;

    /**
     * 获取当前标签的所有直接子标签，有顺序（添加子标签的顺序）。
     * @return 获取到的所有直接子标签，有序排列
     * @throws JspException 发生异常，抛出JspException
     */
    List<MUISImpl> getChildren() throws JspException;
}
