/*
 * Implements currentPage, returning the parent page's current page number as text. It takes no
 * argument: a non-empty parameter is recorded as an invalid expression, but the page number is
 * still returned. A null parameter yields null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;

public class CurrentPageCellElement extends FunctionCellElement {

	public CurrentPageCellElement() {
		operator = "currentPage";
	}

	public String getFunctionResult(PrintInfo pi) {
		String s = null;
		if (functionPara == null) {
			s = null;
		} else {
			String content = functionPara.trim(); // 表达式参数
			ExcelCell ec = this.getParentCell();
			String op = this.getOperator();
			CellElement vl = (CellElement) this.getValue();
			int clmn = ec.getMColumnId();
			int row = ec.getMRowId();
			StringBuffer s1 = new StringBuffer();
			s1.append("在模板文件中，行：[").append(row).append("],列：[").append(
					clmn).append("]").append(op).append("(").append(
					vl.getResult(pi)).append(")");
			if (!(content == null || "".equals(content))) {
				ec.getParentSheet().addAsmErrIntoSet(
						"不合法的表达式:" + content + "--" + s1.toString());
			}
			// Read from page state at evaluation time, so the value depends on which page is being
			// assembled.
			int currentPage = ec.getParentPage().getCurrentPage();
			s = String.valueOf(currentPage);
		}
		return s;
	}
}
