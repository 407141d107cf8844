/*
 * Implements $D, which turns a reference like "ds.field" into a range pointing at the first
 * template cell whose original content contains that text. The range uses the six-part form that
 * CountCellElement parses, with start and end both at that cell, isBreakColumn false and
 * isTotalPage true. Without a dot, or with no matching cell, an error is recorded.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

public class DatasetCellElement extends CellElement {

	public DatasetCellElement() {
		operator = "$D";
	}

	public String getResult(PrintInfo pi) {
		StringBuffer result = new StringBuffer();
		ExcelCell exclCll = null;
		CellElement ce = (CellElement) getValue();
		String value = ce.getResult(pi);
		// 当前正在解析$D运算符的语法单元(cell),
		ExcelCell ec = getParentCell();
		// 父sheet
		ExcelSheet es = ec.getParentSheet();

		StringBuffer sb = new StringBuffer();
		sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[").append(
				ec.getMColumnId()).append("]").append("单元格内容为：").append(
				ec.getOriginalContent()).append("错误在：").append(getOperator())
				.append("部分！");
	
		int dotPos = value.indexOf(".");
        // 如果有点，说明/{/$D(*.aa)/}类型
        if (dotPos > 0) {
            ArrayList<?> excelBody = es.getExcelBody();
            boolean flag = false;
            // Scans rows top to bottom and cells left to right, skipping null cells and stopping
            // at the first match.
            find: for (int i = 0; i < excelBody.size(); i++) {
                ExcelRow row = (ExcelRow) excelBody.get(i);
                ArrayList<?> cells = row.getCells();
                for (int j = 0; j < cells.size(); j++) {
                    ExcelCell c = (ExcelCell) cells.get(j);
                    if (c == null)
                        continue;
                    String content = c.getOriginalContent();
                    int pos = content.indexOf(value);
                    if (pos < 0) {
                        continue;
                    } else {
                        flag = true;
                        exclCll = c;
                    }
                    if (flag) {
                        break find;
                    }
                }
            }
            if (exclCll == null) {
            	es.addAsmErrIntoSet(sb.toString());
            	// On no match, the error text itself is returned as the result, not null.
            	return sb.toString();
            }
            // The +1 converts to 1-based ids: a cell at 0-based row 4, column 2 gives
            // "3,5,3,5,false,true".
            int mRowId = exclCll.getMRowId() + 1;
            int mColumnId = exclCll.getMColumnId() + 1;
            result.append(mColumnId).append(",")
            	.append(mRowId).append(",")
            	.append(mColumnId).append(",")
            	.append(mRowId).append(",")
            	.append("false").append(",").append("true");
            return result.toString();
			
		} else {
			// 如果没有点，记录错误并返回null
			es.addAsmErrIntoSet(sb.toString());
			return null;
		}


	}

}
