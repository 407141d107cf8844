/*
 * Render object for the overdue item: it contributes no HTML and renders as new ExceedItem(...)
 * around the base JSON.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import javax.servlet.jsp.JspException;

/** 超期报警灯实现类 */
public class ExceedItemTagImpl extends AlarmTypeElement implements AlarmTypeI
{
	private static final long serialVersionUID = 1L;

	public void init() throws JspException
    {
    }

	public String genJS() throws JspException 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("new ExceedItem(");
		// Any failure while building the JSON is wrapped in JspException, the only checked type
		// genJS may throw.
		try {
			sb.append(toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！",e);
		}
		sb.append(")");
		return sb.toString();
	}

	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}

	public String toJSON() throws Exception 
	{
		return super.toJSON();
	}

	
}
