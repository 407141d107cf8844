/*
 * Evaluates a min function placed in a template cell. getFunctionResult reads six parameters and
 * sends the range to one of two helpers: handleLoopRow when the first row of the range is a loop
 * row bound to a data set, and handleNoLoopRow otherwise. Both helpers start from the value of the
 * range's first cell and keep NaN as the marker for no number seen, replacing it with the first
 * number found and then with each smaller one. Errors are collected on the sheet's assembly error
 * set, and the function then prints as an empty string.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

/*
 * 求指定区域内单元格数值的最小值。
 * 参数依次为：起始列、起始行、结束列、结束行、是否分栏、是否全部页。
 */
public class MinCellElement extends FunctionCellElement {

	public MinCellElement() {
		operator = "min";
	}

	/**
	 * Returns null when there are no parameters or the range is reversed. Returns an empty string
	 * when no number was found or any step failed. Otherwise it returns the minimum as Java prints
	 * a double, so -4 comes back as "-4.0".
	 */
	public String getFunctionResult(PrintInfo pi) {
		String result = null;
		double min = Double.NaN;
		StringBuffer s = new StringBuffer();

		if (functionPara == null)
			result = null;
		else {
			String content = functionPara.trim();

			ExcelCell ec = getParentCell();
			ExcelSheet es = ec.getParentSheet();

			String op = getOperator();
			CellElement vl = (CellElement) getValue();
			int clmn = ec.getMColumnId();
			int row = ec.getMRowId();

			// The position and call text built here are appended to every error message this
			// method records.
			s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn)
					.append("]").append(op).append("(")
					.append(vl.getResult(pi)).append(")");

			// 参数合法性检查
			try {
				String[] str = ParseTool.getStr(content);
				int length = str.length;
				// Unlike the range check below, this one records the error without returning, so
				// reading continues with str[0] to str[5].
				if (length < 0 || 6 < length) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
				}
				// Parameters in the template count from 1; subtracting 1 turns "1" into index 0.
				int firstClmn = Integer.valueOf(str[0]).intValue() - 1;
				int firstRow = Integer.valueOf(str[1]).intValue() - 1;
				int secondClmn = Integer.valueOf(str[2]).intValue() - 1;
				int secondRow = Integer.valueOf(str[3]).intValue() - 1;
				boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
				boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();

				// A start after the end in either direction stops evaluation here with a null
				// result.
				if (firstClmn > secondClmn || firstRow > secondRow) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
					return result;
				}

				ExcelRow er = (es.getExcelBody()).get(firstRow - 1); // 从第一行找起
				boolean isLoopRow = er.isLoop();

				try {
					// 循环进行处理
					if (isLoopRow)
						min = handleLoopRow(firstClmn, firstRow, secondClmn,
								secondRow, isBreakColumn, isTotalPage,pi);
					// 普通行处理
					else
						min = handleNoLoopRow(firstClmn, firstRow, secondClmn,
								secondRow,pi);
				} catch (PrinterAssembleException e) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
				}
			} catch (ParseException e) {
				es
						.addAsmErrIntoSet("不合法的表达式:" + content + "--"
								+ s.toString());
			} catch (Exception e) {
				// This broad catch means any exception from parsing or lookup ends as a recorded
				// error and an empty result.
				es
					.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
			}

			if (Double.isNaN(min) == true) {
				result = "";
			} else {
				result = String.valueOf(min);
			}

		}

		return result;
	}

	/**
	 * Reads the data set bound to startRow and scans a window of its rows, as chosen by the flags
	 * and the current page, taking the smallest number in columns startColumn to endColumn.
	 */
	private double handleLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, boolean isBreakColumn, boolean isTotalPage, PrintInfo pInfo)
			throws PrinterAssembleException {
		PrintInfo pi = pInfo;
		double min = Double.NaN;

		ExcelCell ec = getParentCell();
		ExcelSheet es = ec.getParentSheet();
		int breakColumnNum = 1;

		DataSetElement dse = (ec.getParentPage()).getPageSettings()
				.getDataSetElementByRowid(startRow);
		String dsname = dse.getDsName();
		DataStore vds = dse.getDataStore(dsname, pi);

		int startRowNum, endRowNum;
		// 只求自己的行
		if (startRow == endRow && startColumn != endColumn) {
			// A one-row range over several columns uses only the data row that filled this cell.
			startRowNum = ec.getDsRowId();
			endRowNum = startRowNum + 1;
		} else {
			int rowid = dse.getRowId();
			int loopsize = es.getLoopSizeFromRowid(rowid);
			if (loopsize <= 0) {
				// No loop rows for this data set means nothing to scan, so NaN comes back.
				return min;
			}
			BreakColumn bc = (ec.getParentPage()).getPageSettings()
					.getBreakColumn(rowid);
			if (bc == null) {
				breakColumnNum = 1;
			} else {
				breakColumnNum = bc.getBreakColumns();
			}
			boolean isPageBreak = es.isPageBreak();
			int linesPerPage = es.getLinesPerPage(); // 每页拥有的数据集行数
			int currentPageNum = (ec.getParentPage()).getCurrentPage();
			// Counts the data rows printed on earlier pages. Page 2 with 30 lines per page and 1
			// break column gives 30, so this page starts at data row 30.
			int preDslines = (currentPageNum - 1) * linesPerPage
					* breakColumnNum;
			int dsTotalLines = vds.rowCount();
			// 求所有符合条件的表达式
			if (isTotalPage) {
				// Ignores the current page and scans every data row.
				startRowNum = 0;
				endRowNum = dsTotalLines;
			}
			// 分别在每一列中求本单元格内自己的值
			else if (isBreakColumn && bc != null) { // 分别在每一列中求本单元格内自己的值
				// A cell right of the first break-column block belongs to a later block; the block
				// index found here offsets the start row.
				int diff = getParentCell().getColumnId()
						- bc.getEndColumn();
				int bclen = bc.getBreakColumnLen();
				int currentbcnum = 0;
				if (diff <= 0) {
					currentbcnum = 0;
				} else {
					currentbcnum = ParseTool.getDivTop(diff, bclen);
				}
				// Break columns print breakColumnNum data rows side by side per line, so the block
				// index selects this block's row in each group.
				startRowNum = preDslines + currentbcnum;
				if (isPageBreak) {
					endRowNum = startRowNum + (linesPerPage * breakColumnNum);
				} else {
					int lpp = ParseTool
							.getDivTop(dsTotalLines, breakColumnNum);
					endRowNum = startRowNum + (lpp * breakColumnNum);
				}
			} else {
				// Scans from this page's first row to the end of the data, stopping after one page
				// when page breaks are on.
				startRowNum = preDslines;
				endRowNum = dsTotalLines;
				if (isPageBreak) {
					int maxPagelines = startRowNum
							+ (linesPerPage * breakColumnNum);
					if (maxPagelines < dsTotalLines) {
						endRowNum = maxPagelines;
					}
				}
			}
		}

		try {
			// 找到第一行
			String cname = dse.getColumnName(startColumn, startRow, dsname);
			// An empty first value seeds NaN, which the first number then replaces. Only a String ""
			// counts as empty here.
			Object s = vds.getObject(startRowNum, cname);
			if (s == null || "".equals(s)) {
				min = Double.NaN;
			} else {
				min = Double.parseDouble(s.toString());
			}

			// Both bounds apply, so a computed end past the data's row count is cut at the last
			// row.
			for (int i = startRowNum; i < endRowNum && i < vds.rowCount(); i++) {
				for (int j = startColumn; j <= endColumn; j++) {
					cname = dse.getColumnName(j, startRow, dsname);
					Object obj = vds.getObject(i, cname);
					if (obj == null || "".equals(obj))
						continue;
					double tmp = Double.parseDouble(obj.toString());

					// NaN fails every comparison, so the isNaN test lets the first number replace
					// an empty seed.
					if (tmp < min || Double.isNaN(min)) {
						min = tmp;
					}
				}
				// Adds to the loop's own increment so each step skips the other blocks' rows: with
				// 3 break columns and start 1, the rows read are 1, 4, 7.
				if (isBreakColumn) {
					i += (breakColumnNum - 1);
				}
			}

		} catch (Exception e) {
			// Non-numeric values and failed lookups all become this exception, which the caller
			// records.
			throw new PrinterAssembleException("在循环行中求最大值时出错!");
		}

		return min;
	}

	/**
	 * Reads the evaluated text of template cells over columns startColumn to endColumn, with row
	 * number i read from excelBody index i minus 1. Null cells and empty text are skipped.
	 */
	private double handleNoLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, PrintInfo pi) throws PrinterAssembleException {

		try {
			ArrayList<?> excelBody = (this.getParentCell()).getParentSheet().getExcelBody();
			ExcelRow tmpRow = (ExcelRow) excelBody.get(startRow - 1);
			ExcelCell tmpCell = (tmpRow.getCells())
					.get(startColumn);

			double min;
			if (tmpCell == null) {
				min = Double.NaN;
			} else {
				String value = tmpCell.getResultString(pi);
				if (value == null || "".equals(value)) {
					min = Double.NaN;
				} else {
					min = Double.parseDouble(value);
				}
			}

			for (int i = startRow; i <= endRow; i++) {
				ExcelRow excelRow = (ExcelRow) excelBody.get(i - 1);
				ArrayList<?> cells = excelRow.getCells();
				for (int j = startColumn; j <= endColumn; j++) {
					ExcelCell cell = (ExcelCell) cells.get(j);
					if (cell == null)
						continue;
					String value = cell.getResultString(pi);
					if (value == null || "".equals(value))
						continue;
					// Text that is not a number throws here, and the catch wraps the failure as
					// PrinterAssembleException.
					double tmp = Double.parseDouble(value);
					if (tmp < min || Double.isNaN(min)) {
						min = tmp;
					}
				}
			}

			return min;
		} catch (Exception e) {
			throw new PrinterAssembleException("在求普通行最小值时出错！");
		}
	}
}
