/*
 * Client model for a normal item column. genJS emits "new NormalItem(json)" using the inherited
 * JSON unchanged, and genHTML returns an empty string, so this item adds script only.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

public class NormalItemTagImpl extends AlarmTypeElement implements AlarmTypeI {

	private static final long serialVersionUID = 1L;

	public void init() throws JspException 
	{
		
	}
	
	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		
		sb.append("new NormalItem(");
		try {
			sb.append(toJSON());
		} catch (Exception e) {
			// toJSON can throw any Exception, which is rewrapped as a JspException for the tag
			// API.
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
		
		sb.append(")");
		return sb.toString();
	}

	public String genHTML() throws JspException {
		StringBuffer sb=new StringBuffer();

		return sb.toString();
	}

	@Override
	public String toJSON() throws Exception {
		return super.toJSON();
	}

}
