/*
 * Turns a grid nested in a LOV body into a read-only, single-select grid whose double-click calls
 * the body's return action, and on close hands its name, data source and implementation to the
 * nearest LovBodyTag.
 */
package com.solvovex.framework.taglib.sgrid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class LovTableTag extends GridTag {
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {
		// The direct parent must be a LovBodyTag; the cast has no fallback.
		LovBodyTag parent = (LovBodyTag)getParent();
		
		//设置为只读单选
		setReadonly(true);
		setSelectionMode("single");
		//默认dblclick事件 ，调用LOV回调action方法
		setOnDblClickRow(parent.getReturnAction());
		
		//标记为lov表格
		setLov(true);
		
		return super.doStartTag();
	}
	
    /**
     * LovTable 标签结束标签
     */
	@Override
	public int doEndTag() throws JspException{
		try{			
			Tag parent = this.getParent();
			
			while(parent!=null){
				if(parent instanceof LovBodyTag){
					((LovBodyTag)parent).setDataWindowName(getName());
					((LovBodyTag)parent).setDataWindowDataSource(genDataSource());
					((LovBodyTag)parent).setLovImpl(this.getImpl());		
					break;
				}
				parent = parent.getParent();
			}
			
			return super.doEndTag();
		}catch(Exception ex){
			throw new JspException(ex);
		}
	
	}

}
