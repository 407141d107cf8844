/*
 * Base for function elements. getResult evaluates the value element into functionPara, then calls
 * the subclass hook getFunctionResult, which reads that field. The field is therefore set afresh
 * on each evaluation. The base hook returns "".
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 函数类型Cell元素类.所有Cell的函数操作类型均继承本类。
 * 本类定义了函数操作类型Cell的共有接口、属性。
 */


public abstract class FunctionCellElement extends CellElement {

    protected String functionPara = null;


    public String getResult(PrintInfo pi) {
        CellElement v = (CellElement) getValue();
		functionPara = v.getResult(pi);//先获得参数
		
		String result = getFunctionResult(pi);//再按参数作运算
		if(getNextElement() != null){
			// 如果后续元素不为空
			CellElement nextElement = getNextElement();
			// Only non-text followers are appended; a null function result becomes the text "null"
			// before the follower's result.
			if (!(nextElement instanceof TextCellElement)) {
				// 如果紧随其后的不是文字型,比如是日期型
				String nextResult = nextElement.getResult(pi);
				result = result + nextResult;
			}
		}
        
        return result;
    }

    /**
     * 用参数获得函数运算的结果
     * @param pi 打印信息
     * @return 函数运算的结果
     */
    protected String getFunctionResult(PrintInfo pi) {
        return "";
    }

}
