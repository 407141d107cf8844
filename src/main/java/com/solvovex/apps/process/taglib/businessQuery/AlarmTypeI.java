/*
 * Contract for alarm items that render as a JavaScript constructor expression.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

/** 报警灯接口 */
public abstract interface AlarmTypeI 
{
	public abstract String genJS() throws JspException;
}
