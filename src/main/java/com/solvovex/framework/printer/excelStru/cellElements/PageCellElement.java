/*
 * Turns a $P reference into the position of a template cell. The inner value is evaluated first
 * and must contain a dot after its first character. The sheet body is then searched row by row for
 * the first cell whose original content contains that text. The position comes back as six values
 * in the order a range function's parameters use, with the same cell as start and end. When there
 * is no dot or no match, the cell's position and content go to the sheet's assembly error set and
 * null is returned.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

public class PageCellElement extends CellElement {
	public PageCellElement() {
		operator = "$P";
	}

	public String getResult(PrintInfo pi) {
		StringBuffer result = new StringBuffer();
		ExcelCell exclCll = null;
		CellElement ce = (CellElement) getValue();
		String value = ce.getResult(pi);

		ExcelCell ec = getParentCell();
		ExcelSheet es = ec.getParentSheet();
		StringBuffer sb = new StringBuffer();
		sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[")
				.append(ec.getMColumnId()).append("]").append("单元格内容为：")
				.append(ec.getOriginalContent()).append("错误在：").append(
						getOperator()).append("部分！");

		// ${$P{}}
		int dotPos = value.indexOf(".");
		if (dotPos > 0) {
			ArrayList<?> excelBody = es.getExcelBody();
			boolean flag = false;
			for (int i = 0; i < excelBody.size(); i++) {
				ExcelRow row = (ExcelRow) excelBody.get(i);
				ArrayList<?> cells = row.getCells();
				for (int j = 0; j < cells.size(); j++) {
					ExcelCell cell = (ExcelCell) cells.get(j);
					if (cell == null)
						continue;
					String content = cell.getOriginalContent();
					int pos = content.indexOf(value);
					if (pos < 0)
						continue;
					flag = true;
					exclCll = cell;
					break;
				}
				// The flag ends the outer scan too, so the first match in row order wins.
				if (flag == true)
					break;
			}

			if (exclCll == null) {
				es.addAsmErrIntoSet(sb.toString());
				return null;
			}

			// Stored ids are zero-based, so a match at row id 4 and column id 2 yields
			// "3,5,3,5,false,false", with both flags off.
			int mRowId = exclCll.getMRowId() + 1;
			int mColumnId = exclCll.getMColumnId() + 1;
			result.append(mColumnId).append(",").append(mRowId).append(",")
					.append(mColumnId).append(",").append(mRowId).append(",")
					.append("false,false");
			return result.toString();
		} else {
			es.addAsmErrIntoSet(sb.toString());
			return null;
		}
	}
}
