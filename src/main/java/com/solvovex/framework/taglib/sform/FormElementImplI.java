package com.solvovex.framework.taglib.sform;

import javax.servlet.jsp.JspException;

/**
 * 表单元素标签的Impl接口
 * <p>
 * 
 */
public interface FormElementImplI {
    /**
     * 设置标签值
     * 
     * @param value
     */
    public void setValue(String value);

    /**
     * 获取标签name
     * 
     * @return
     */
    public String getName();

    
    /**
     * 获取标签占用的列数
     * 
     * @return
     */
    public int getItemColspan();

    
    /**
     * 设置标签占用的列数
     * 
     * @param val
     */
    public void setItemColspan(int val);

    
    /**
     * 计算表单元素占用的高度
     * @param formElementLabelReservedChars
     * @return
     * @throws JspException
     */
	public int calculateElementHeight(int formElementLabelReservedChars) throws JspException;

	/**
	 * 获取标签是否需要紧跟在前一个元素后面
	 * @return
	 */
	public boolean getNextFollowed();
	
}
