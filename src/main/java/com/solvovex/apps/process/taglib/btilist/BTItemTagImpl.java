/*
 * Turns one list column's inherited style settings into a JavaScript constructor call, new
 * BTItem({...}), which BTListTagImpl appends as an extra argument of its BTList call. A column
 * renders no HTML of its own.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeElement;
import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeI;

import javax.servlet.jsp.JspException;

/**
 * 业务情况列表栏目实现类.
 * 功能：
 * 	1、根据栏目属性生成创建BTItem的JS代码。
 *
 */
public class BTItemTagImpl extends AlarmTypeElement implements AlarmTypeI{
	private static final long serialVersionUID = 1L;


	public void init() throws JspException {

		
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb=new StringBuffer();
		try{
			sb.append("new BTItem(");
			sb.append(this.toJSON());
			sb.append(")");
		}catch (Exception e) {
			// Any failure while building the JSON, checked or not, surfaces as a JspException.
			throw new JspException("生成标签BTItemTag属性JSON数据时出错！",e);
		}
		return sb.toString();
	}

	public String genHTML() throws JspException {
		StringBuffer sb =new StringBuffer();
		return sb.toString();
	}
	public String toJSON() throws Exception{
		return super.toJSON();
	}
	
	
	
}
