/*
 * Contract for every column collected by MGridColumnsTag; genJS returns the fragment placed inside
 * the MGridColumns constructor call.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

public interface MGridColumnI {
	public String genJS() throws JspException;
	
	public String getHead() throws JspException;
	
	public boolean getRequired() throws JspException;
	
	public String getName()throws JspException ;
	
	public int getWidth() throws JspException ;
}
