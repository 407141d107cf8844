/*
 * Implements count, which takes a six-part parameter
 * "startColumn,startRow,endColumn,endRow,isBreakColumn,isTotalPage" with 1-based coordinates and
 * returns how many output cells the range covers. Whether the body row at the range start is a
 * loop row decides between counting expanded data-store rows and counting template cells directly.
 * Errors are recorded on the parent sheet through addAsmErrIntoSet.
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

public class CountCellElement extends FunctionCellElement {
	public CountCellElement() {
		operator = "count";
	}

	public String getFunctionResult(PrintInfo pi) {
		String result = null;
		int count = 0;
		StringBuffer s = new StringBuffer();

		if (functionPara == null) {
			result = null;
		} else {
			String content = functionPara.trim(); // 表达式参数
			ExcelCell ec = this.getParentCell();
			ExcelSheet es = ec.getParentSheet();
			String op = this.getOperator();
			CellElement vl = (CellElement) this.getValue();

			int clmn = ec.getMColumnId();
			int row = ec.getMRowId();
			// The context text names the template row, column and evaluated argument, and is
			// appended to every error recorded below.
			s.append("在模板文件中，行：[").append(row).append("],列：[").append(
					clmn).append("]").append(op).append("(").append(
					vl.getResult(pi)).append(")");

			try {
				String[] str = ParseTool.getStr(content);
				int length = str.length;
				if (length < 0 || 6 < length) {
					es
							.addAsmErrIntoSet("不合法的表达式:" + content + "--"
									+ s.toString());
				}
				// Converts to 0-based ids: "2,3,4,3,false,false" gives columns 1 to 3 on row 2.
				int firstClmn = Integer.valueOf(str[0]).intValue() - 1;
				int firstRow = Integer.valueOf(str[1]).intValue() - 1;

				int secondClmn = Integer.valueOf(str[2]).intValue() - 1;
				int secondRow = Integer.valueOf(str[3]).intValue() - 1;
				boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
				boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();

				if ((firstClmn > secondClmn) || (firstRow > secondRow)) {
					es
							.addAsmErrIntoSet("不合法的表达式:" + content + "--"
									+ s.toString());
					// An inverted range returns null rather than "0".
					return result;
				}

				// 以count表达式起始位置判断是否为循环行
				ExcelRow er = es.getExcelBody().get(firstRow - 1);
				boolean isLoopRow = er.isLoop();
				try {
					if (isLoopRow) {
						// 循环行
						count = handleLoopRow(firstClmn, firstRow, secondClmn,
								secondRow, isBreakColumn, isTotalPage, pi);

					} else {
						// 非循环行
						count = handleNoLoopRow(firstClmn, firstRow,
								secondClmn, secondRow, pi);

					}
				} catch (PrinterAssembleException e) {
					e.printStackTrace();
					es
							.addAsmErrIntoSet("不合法的表达式:" + content + "--"
									+ s.toString());
				}
			} catch (ParseException | NumberFormatException e) {
				es.addAsmErrIntoSet("不合法的表达式:" + content + "--" + s.toString());
			}
			// Also reached after either catch, so a parse or assembly failure yields "0".
			result = Integer.toString(count);
		}
		return result;
	}

	/**
	 * 循环行
	 */
	private int handleLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, boolean isBreakColumn, boolean isTotalPage,
			PrintInfo pInfo) throws PrinterAssembleException {
		// Picks a half-open data-row window [startRowNum, endRowNum) from the data set bound to
		// the start row. It then adds one per column in the range for every visited data row. A
		// range on one row spanning several columns covers only the current data row.
		PrintInfo pi = pInfo;
		int count = 0;
		int startRowNum;
		int endRowNum;
		ExcelCell ec = this.getParentCell();
		ExcelSheet es = ec.getParentSheet();
		int breakColumnNum = 1;
		int preDslines = 0;
		DataSetElement dse = ec.getParentPage().getPageSettings()
				.getDataSetElementByRowid(startRow);
		String dsname = dse.getDsName();
		DataStore vds = dse.getDataStore(dsname, pi);

		// 同一行内跨多列时只统计当前数据行
		if ((startRow == endRow) && (startColumn != endColumn)) {
			// 以该data行为开始，展开后的最后一行（不包含在内）
			startRowNum = ec.getDsRowId();

			// 即加一行
			endRowNum = startRowNum + 1;
		} else {
			int rowid = dse.getRowId();
			// A row with no loop entries counts as 0.
			int loopsize = es.getLoopSizeFromRowid(rowid);
			if (loopsize <= 0) {
				return count;
			}
			BreakColumn bc = ec.getParentPage().getPageSettings()
					.getBreakColumn(rowid);
			// 有BreakColumn结构就按里面的值来，没有就按正常一行一行来
			if (bc == null) {
				breakColumnNum = 1;
			} else {
				breakColumnNum = bc.getBreakColumns();
			}
			// 判断当前是否需要分页
			boolean isPageBreak = es.isPageBreak();
			int linesPerPage = es.getLinesPerPage();
			int currentPageNum = ec.getParentPage().getCurrentPage();
			// Data rows consumed by earlier pages; for example, page 3 with 20 lines per page and
			// 2 break columns gives (3-1)*20*2 = 80.
			preDslines = (currentPageNum-1)*linesPerPage*breakColumnNum;
			int dsTotalLines = vds.rowCount();
			// isTotalPage ignores paging and covers the whole data store.
			if (isTotalPage) {
				startRowNum = 0;
				endRowNum = dsTotalLines;
			} else {

				if (isBreakColumn && bc != null) {
					// A positive diff means the count cell lies right of the break region;
					// getDivTop of diff and the region length shifts the start within this page's
					// rows.
					int diff = this.getParentCell().getColumnId()
							- bc.getEndColumn() ;
					int bclen = bc.getBreakColumnLen();
					int currentbcnum;
					if(diff<=0){
						// 合计列位于断列区域之前
						currentbcnum = 0;
					}
					else{
						currentbcnum = ParseTool.getDivTop(diff,bclen);
					}
					startRowNum = preDslines+currentbcnum;
					
					if (isPageBreak) {
						// 如果支持分页
						endRowNum = startRowNum + linesPerPage*breakColumnNum;
					} else {
						// 如果不允许分页，当前页就是所有页
						int lpp = ParseTool.getDivTop(dsTotalLines,
								breakColumnNum);
						endRowNum = startRowNum + lpp*breakColumnNum;
					}
				} else {
					// 按正常一行对一行的方式
					startRowNum = preDslines;
					endRowNum = dsTotalLines;
					if (isPageBreak) {
						// With paging, the window is capped at one page of rows when the data
						// store is longer.
						int maxPagelines = startRowNum +  linesPerPage*breakColumnNum;
						if (maxPagelines < dsTotalLines) {
							endRowNum = maxPagelines;
						}
					}
				}
			}

		}
		int i = startRowNum;
		// The row-count bound makes an overshooting endRowNum harmless. With isBreakColumn, i
		// advances by breakColumnNum, so rows 80 to 119 with 2 break columns and one column in the
		// range give 20.
		while (i < endRowNum && i < vds.rowCount()) {
			for (int j = startColumn; j <= endColumn; j++) {
				count++;
			}
			if (isBreakColumn) {
				i += breakColumnNum;
			}else{
				i++;
			}
		}

		return count;
	}

	/** 非循环行 */
	private int handleNoLoopRow(int startColumn, int startRow, int endColumn,
			int endRow, PrintInfo pi) throws PrinterAssembleException {
		// Counts a single-column or single-row span; a single cell gives 1 and a rectangle
		// spanning both several rows and columns gives 0.
		int count = 0;
		if (startColumn == endColumn) {
			count = endRow - startRow + 1;
		}

		if (startRow == endRow) {
			count = endColumn - startColumn + 1;
		}

		return count;
	}

}
