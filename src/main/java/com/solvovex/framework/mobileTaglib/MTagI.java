/*
 * A parent tag collects child MImpl instances here and hands them back as a list.
 */
package com.solvovex.framework.mobileTaglib;

import java.util.List;

import javax.servlet.jsp.JspException;

public interface MTagI {
	//将一个child实现类添加到父亲标签的children中
	public void addChild(MImpl me) throws JspException;

	//所有的child集合
	public List<MImpl> getChildren() throws JspException;
}
