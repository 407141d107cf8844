package com.solvovex.framework.taglib.segment;

import javax.servlet.jsp.JspException;

/**
 * 描述：可包含在分段标签内部的接口，所有可用在分段标签内的控件都需要实现此接口
 */
public abstract interface SegmentElementImplI {
	/**
	 * 描述：获取当前组件占据的列数
	 * @return 当前组件占据的列数
	 */
	public abstract int getItemColspan();
	
	/**
	 * 描述：设置当前组件占据的列数
	 * @param colspan 当前组件占据的列数
	 */
	public abstract void setItemColspan(int colspan);
	
	/**
	 * 描述：设置当前组件的值
	 * @param value 当前组件的值
	 */
	public abstract void setValue(String value);
	
	/**
	 * 描述：计算当前组件的高度
	 * @param colspan 当前组件占据的列数
	 * @return 当前组件的高度
	 */
	public abstract int calculateElementHeight(int colspan) throws JspException;
	
	/**
	 * 描述：计算当前组件的宽度
	 * @return 当前组件的宽度
	 */
	public abstract int calculateElementWidth() throws JspException;
	
	/**
	 * 描述：获取当前组件的名字
	 * @return 当前组件的名字
	 */
	public abstract String getName();
	
	/**
	 * 描述：获取当前组件上定义前进属性的值
	 * @return 当前组件上定义前进属性的值
	 */
	public boolean getNextFollowed();
}
