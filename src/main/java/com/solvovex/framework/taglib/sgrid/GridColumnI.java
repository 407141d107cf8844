/*
 * Contract for a column object: genJS renders its client script, and the getters expose the name,
 * head, width and required flag.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

public interface GridColumnI 
{
	public String genJS() throws JspException;
	
	public String getName() throws JspException;
	
	public String getHead() throws JspException;
	
	public int getWidth() throws JspException;
	
	public boolean getRequired() throws JspException;
	
}
