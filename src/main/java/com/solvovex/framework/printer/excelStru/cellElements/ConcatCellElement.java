/*
 * Implements concat. It splits the evaluated parameter on commas through ParseTool and joins the
 * first two pieces; any pieces after the second are not used.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

import java.util.ArrayList;

public class ConcatCellElement extends FunctionCellElement {
	public ConcatCellElement() {
		operator = "concat";
	}

	@Override
	public String getFunctionResult(PrintInfo pi) {
		String result = null;
		if (functionPara == null) {
			result = null;
		} else {
			String content = functionPara.trim(); // 表达式参数
			try {
				ArrayList<?> list = ParseTool.getWordBySpilt(content, ",");
				result = list.get(0).toString() + list.get(1).toString();
			} catch (Exception e) {
				this.getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:"+this.getOperator()+"方法，参数["+content+"]");
			}
		}
		return result;
	}

}
