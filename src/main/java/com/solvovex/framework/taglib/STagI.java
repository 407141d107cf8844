package com.solvovex.framework.taglib;

import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 所有含有子标签的标签必须实现该接口
 */
public interface STagI
{
	/**
	 * 将标签的子标签的实现，添加到自身实现的子标签列表中
	 * @param child 子标签的实现
	 */
	public abstract void addChild(SImpl child) throws JspException;
	
	
	/**
	 * 得到子标签实现列表
	 * @return 子标签实现列表
	 */
	public abstract List<SImpl> getChildren() throws JspException;
}
