/*
 * Evaluates a max function placed in a template cell. getFunctionResult reads six parameters and
 * hands the range to one of two helpers: handleLoopRow when the range's first row is a loop row
 * bound to a data set, and handleNoLoopRow otherwise. It then turns the returned double into text.
 * Both helpers seed the running maximum from the range's first cell and use NaN to mean no number
 * seen yet, so a range with no values prints as an empty string. A failure inside a helper comes
 * back as PrinterAssembleException, which getFunctionResult records on the sheet's assembly error
 * set instead of rethrowing.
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
 * 求指定区域内单元格数值的最大值。
 * 参数依次为：起始列、起始行、结束列、结束行、是否分栏、是否全部页。
 */
public class MaxCellElement extends FunctionCellElement {

	public MaxCellElement() {
		operator = "max";
	}

	/**
	 * Returns null when there are no parameters or the early checks fail. Returns an empty string
	 * when no number was found or a later step failed. Otherwise it returns the maximum as Java
	 * prints a double, so 12 comes back as "12.0".
	 */
	public String getFunctionResult(PrintInfo pi) {
		String result = null;
		double max = Double.NaN;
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

			// Builds the template position and call text once, so every error message below points
			// at the cell holding the formula.
			s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn)
					.append("]").append(op).append("(")
					.append(vl.getResult(pi)).append(")");

			// 参数合法性检查
			try {
				String[] str = ParseTool.getStr(content);
				int length = str.length;
				if (length < 0 || 6 < length) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
					return result;
				}
				// Template parameters count from 1, so subtracting 1 makes them zero-based: "3"
				// becomes 2.
				int firstClmn = Integer.valueOf(str[0]).intValue() - 1;
				int firstRow = Integer.valueOf(str[1]).intValue() - 1;
				int secondClmn = Integer.valueOf(str[2]).intValue() - 1;
				int secondRow = Integer.valueOf(str[3]).intValue() - 1;
				boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
				boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();

				// A reversed range is rejected before any row is read, and the method returns null
				// rather than an empty string.
				if (firstClmn > secondClmn || firstRow > secondRow) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
					return result;
				}

				// Whether this row loops decides if values come from data set rows or from
				// evaluated template cells.
				ExcelRow er = (es.getExcelBody()).get(firstRow - 1); // 从第一行找起
				boolean isLoopRow = er.isLoop();

				try {
					// 循环进行处理
					if (isLoopRow) {
						max = handleLoopRow(firstClmn, firstRow, secondClmn,
								secondRow, isBreakColumn, isTotalPage, pi);
					}
					// 普通行处理
					else {
						max = handleNoLoopRow(firstClmn, firstRow, secondClmn,
								secondRow, pi);
					}
				} catch (PrinterAssembleException e) {
					es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
							+ s.toString());
				}
			} catch (ParseException | NumberFormatException e) {
				es
						.addAsmErrIntoSet("不合法的表达式:" + content + "--"
								+ s.toString());
			}

			// max is still NaN after any caught error, so errors and empty ranges both print as an
			// empty string.
			if (Double.isNaN(max)) {
				result = "";
			} else {
				result = String.valueOf(max);
			}

		}

		return result;
	}

	/**
	 * Reads the data set bound to startRow and scans a window of its rows from startRowNum to
	 * endRowNum, over columns startColumn to endColumn. The flags and the current page decide
	 * where that window lies.
	 */
	private double handleLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, boolean isBreakColumn, boolean isTotalPage, PrintInfo pInfo)
			throws PrinterAssembleException {
		PrintInfo pi = pInfo;
		double max = Double.NaN;

		ExcelCell ec = getParentCell();
		ExcelSheet es = ec.getParentSheet();
		int breakColumnNum = 1;

		DataSetElement dse = ec.getParentPage().getPageSettings().getDataSetElementByRowid(
				startRow);
		String dsname = dse.getDsName();
		DataStore vds = dse.getDataStore(dsname, pi);

		int startRowNum, endRowNum;
		// 只求自己的行
		if (startRow == endRow && startColumn != endColumn) {
			// A single-row range spanning several columns reads only the data row this cell itself
			// was filled from.
			startRowNum = ec.getDsRowId();
			endRowNum = startRowNum + 1;
		} else {
			int rowid = dse.getRowId();
			int loopsize = es.getLoopSizeFromRowid(rowid);
			// With no loop rows laid out for this data set, there is nothing to scan and NaN is
			// returned.
			if (loopsize <= 0) {
				return max;
			}
			BreakColumn bc = ec.getParentPage().getPageSettings().getBreakColumn(rowid);
			if (bc == null) {
				breakColumnNum = 1;
			} else {
				breakColumnNum = bc.getBreakColumns();
			}
			boolean isPageBreak = es.isPageBreak();
			int linesPerPage = es.getLinesPerPage(); // 每页拥有的数据集行数
			int currentPageNum = (ec.getParentPage()).getCurrentPage();
			// Counts the data rows used by earlier pages. With page 3, 20 lines per page and 2
			// break columns, pages 1 and 2 hold rows 0 to 79, so this page starts at 80.
			int preDslines = (currentPageNum - 1) * linesPerPage
					* breakColumnNum;
			int dsTotalLines = vds.rowCount();
			// 求所有符合条件的表达式
			if (isTotalPage) {
				// Across all pages the whole data set is scanned and the page offset is ignored.
				startRowNum = 0;
				endRowNum = dsTotalLines;
			}
			// 分别在每一列中求本单元格内自己的值
			else if (isBreakColumn && bc != null) { // 分别在每一列中求本单元格内自己的值
				// How far the cell's column lies past the end of the first break-column block
				// selects its block; cells inside the first block use offset 0.
				int diff = getParentCell().getColumnId()
						- bc.getEndColumn();
				int bclen = bc.getBreakColumnLen();
				int currentbcnum = 0;
				if (diff <= 0) {
					currentbcnum = 0;
				} else {
					currentbcnum = ParseTool.getDivTop(diff, bclen);
				}
				// Each printed row holds breakColumnNum consecutive data rows side by side, so
				// adding the block index picks this block's row in each group.
				startRowNum = preDslines + currentbcnum;
				if (isPageBreak) {
					// With page breaks the window is one page of groups; without them it spans
					// enough groups to cover the whole data set, as getDivTop gives them.
					endRowNum = startRowNum + (linesPerPage * breakColumnNum);
				} else {
					int lpp = ParseTool
							.getDivTop(dsTotalLines, breakColumnNum);
					endRowNum = startRowNum + (lpp * breakColumnNum);
				}
			} else {
				// Otherwise the scan runs from this page's first data row to the end of the data.
				// With page breaks it is capped at one page: start 40, 20 lines, 1 column and 50
				// rows give a cap of 60, which is not below 50, so the end stays 50.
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
			// The first cell seeds the maximum. An empty first value seeds NaN, which the first
			// number then replaces.
			Object obj = vds.getObject(startRowNum, cname);
			String s = obj == null ? null : obj.toString();
			if (s == null || "".equals(s)) {
				max = Double.NaN;
			} else {
				max = Double.parseDouble(s);
			}

			// The rowCount bound stops the scan at the end of the data even when endRowNum came
			// out larger.
			for (int i = startRowNum; i < endRowNum && i < vds.rowCount(); i++) {
				for (int j = startColumn; j <= endColumn; j++) {
					cname = dse.getColumnName(j, startRow, dsname);
					obj = vds.getObject(i, cname);
					s = obj == null ? null : obj.toString();
					if (s == null || "".equals(s))
						continue;
					double tmp = Double.parseDouble(s);

					// Any comparison with NaN is false, so the isNaN test is what lets the first
					// number replace an empty seed.
					if (tmp > max || Double.isNaN(max)) {
						max = tmp;
					}
				}
				// Together with i++ this steps by breakColumnNum. With 2 break columns and a start
				// of 81, the rows read are 81, 83, 85 and so on, which are the rows of this cell's
				// block.
				if (isBreakColumn) {
					i += (breakColumnNum - 1);
				}
			}

		} catch (Exception e) {
			// Any failure, including text that is not a number, reaches the caller as this one
			// exception.
			throw new PrinterAssembleException("在循环行中求最大值时出错!");
		}

		return max;
	}

	/**
	 * Reads the evaluated text of template cells over columns startColumn to endColumn. Each row
	 * number i maps to excelBody index i minus 1, and null cells and empty text are skipped.
	 */
	private double handleNoLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, PrintInfo pi) throws PrinterAssembleException {

		try {
			ArrayList<?> excelBody = (this.getParentCell()).getParentSheet().getExcelBody();
			ExcelRow tmpRow = (ExcelRow) excelBody.get(startRow - 1);
			ExcelCell tmpCell = (tmpRow.getCells())
					.get(startColumn);

			double max;
			if (tmpCell == null) {
				max = Double.NaN;
			} else {
				String value = tmpCell.getResultString(pi);
				if (value == null || "".equals(value)) {
					max = Double.NaN;
				} else {
					max = Double.parseDouble(value);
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
					// Non-numeric text throws NumberFormatException here, which the catch wraps as
					// PrinterAssembleException.
					double tmp = Double.parseDouble(value);
					if (tmp > max || Double.isNaN(max)) {
						max = tmp;
					}
				}
			}

			return max;
		} catch (Exception e) {
			throw new PrinterAssembleException("在求普通行最大值时出错！");
		}
	}
}
