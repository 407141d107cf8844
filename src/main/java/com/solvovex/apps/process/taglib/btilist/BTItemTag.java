/*
 * Collects one column of a business-status list. It copies the font colour, bold, underline and
 * oblique settings it inherits from AlarmTypeElement into a fresh BTItemTagImpl. It then hands
 * that impl to the enclosing BTListTag, which later emits it as a BTItem in its generated script.
 */
package com.solvovex.apps.process.taglib.btilist;

import com.solvovex.apps.process.taglib.businessQuery.AlarmTypeElement;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

/**
 * 业务情况列表栏目Tag类，继承自businessQuery.AlarmTypeElement.
 * 功能：
 * 	 1、添加某条“业务情况列表”栏目时，设置该栏目的字体颜色，是否加粗、斜体或下划线格式等。
 * 	 2、由于一个BTListTag中可以包含多个栏目，所以需要将BTItemTag的impl添加到父标签BTListTag中。
 *
 */
public class BTItemTag extends AlarmTypeElement{

	
	private static final long serialVersionUID = 1L;
	
	private BTItemTagImpl impl;
	
	public int doStartTag() throws JspException {
		domID="BTItem_"+StringUtil.getUUID();
		// A new impl on every start tag keeps each column's settings separate, even when the
		// container reuses this tag instance.
		impl = new BTItemTagImpl();
		return EVAL_BODY_INCLUDE ;
	}
	
	public int doEndTag() throws JspException {
		
		impl.setFontColor(this.fontColor);
		impl.setBold(this.bold);
		impl.setUnderline(this.underline);
		impl.setOblique(this.oblique);
		//设置每一个栏目的属性结束
		
		//将栏目增加至BTListTag标签中
		if(!(this.getParent() instanceof BTListTag)){
			throw new JspException("【BTItem】标签 没有嵌套在【BTList】标签下，请检查JSP代码!");
		} else{
			BTListTag listTag=(BTListTag)this.getParent();
			listTag.addColumn (this.impl);
		}
		
		this.release();
		
		return super.doEndTag();
	}
	public void  release(){
		super.release();
	}
	
	
}
