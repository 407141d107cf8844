/*
 * Renders a menu line as the fixed script expression new GridMenuItem(), which a column's genJS
 * places inside its ColMenu argument list.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;

public class GridMenuLineTagImpl extends GridPopMenuI {

	private static final long serialVersionUID = 1L;

	@Override
	public String genJS() throws JspException {
		try{
			StringBuffer sb=new StringBuffer();
			sb.append("new GridMenuItem()");
			return sb.toString();
		}catch(Exception e){
			throw new JspException(e);
		}
	}

}
