/*
 * Turns a parsed template sheet plus print data into a list of logical pages, one for each page
 * the sheet counts. getPages builds a single PageSettings from the sheet and calls getLogicalPage
 * for each page number. That method walks the template body rows, copying plain rows once,
 * repeating loop-row groups once per data line and placing split columns side by side. Each row
 * goes through getExcelLogicalRow, which stamps the template cells with row, column and data-row
 * positions and hands them to handleExcelCell to create the output cells. Template rows and cells
 * are changed as they are visited, and currentLp must be set before rows are built because cells
 * take it as their parent page.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelExpressionCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.ExcelTextCell;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import jxl.CellType;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WriteException;

/**
 * @Description：封装了解析好比例大小的模板；以页为单位，重新封装了Excel的所有行。
 */
public class AssemblePages {

	// 从模型文件解析出的模板excelSheet。
	private ExcelSheet excelSheet;

	// 从输入数据读入得到的数据
	private PrintInfo pi;

	/**
	 * The page being assembled; getLogicalPage sets it before building rows so that each visited
	 * template cell gets it as its parent page.
	 */
	private LogicalPage currentLp;

	public AssemblePages(ExcelSheet sheet, PrintInfo pi) {

		super();
		this.excelSheet = sheet;
		this.pi = pi;
		this.currentLp = new LogicalPage();

	}

	/**
	 * @return the currentLp
	 */
	public LogicalPage getCurrentLp() {
		return currentLp;
	}

	/**
	 * @param currentLp
	 *            要设置的 currentLp
	 */
	public void setCurrentLp(LogicalPage currentLp) {
		this.currentLp = currentLp;
	}

	/**
	 * @return 组装好的所有逻辑页
	 */
	public ArrayList<LogicalPage> getPages() {

		// With no template sheet the result is an empty list.
		ArrayList<LogicalPage> pageList = new ArrayList<LogicalPage>();

		if (excelSheet != null) {

			int pages = this.excelSheet.getTotalPages(pi);

			// One PageSettings built from the sheet is shared by every page, so pages differ only
			// through their page number.
			PageSettings ps = new PageSettings();

			ps.setPageSettingsFromSheet(excelSheet);

			for (int i = 1; i <= pages; i++) {

				LogicalPage page = getLogicalPage(i, pi, ps);

				pageList.add(page);

			}
		}

		return pageList;
	}

	/**
	 * @Description：根据传入的页码、PrintInfo对象和PageSettings对象组装页
	 * @param currentPage
	 * @param pi
	 * @param ps
	 */
	private LogicalPage getLogicalPage(int currentPage, PrintInfo pi, PageSettings ps) {

		LogicalPage page = new LogicalPage();

		if (currentPage >= 1 && ps != null) {

			page.setCurrentPage(currentPage);

			page.setPageSettings(ps);

			this.setCurrentLp(page);

			ArrayList<?> excelBody = ps.getExcelBody();

			// Running logical row number within this page; it counts every output row, including
			// each repetition of a loop group.
			int logicalRowid = 0;

			for (int i = 0; i < excelBody.size(); i++) {

				// 每一行的模板对象，属性id一般使用逻辑行的rowid，mRowid表示其在模板文件中的行号。

				ExcelRow modelRow = (ExcelRow) excelBody.get(i);

				boolean isLoop = modelRow.isLoop();

				modelRow.setRowID(logicalRowid); // 设置逻辑行id号

				if (isLoop) {

					// 获得模板文件中的原行号
					int modelRowId = modelRow.getMRowId();

					// 获得所有需要组装的行的List集合
					ArrayList<?> loopList = ps.getNeighbourLoopRow(modelRowId);

					// 需要组装重复的行数
					int containOtherRowNums = loopList.size();

					// Finds the data set behind the loop group; without one the page ends here and
					// the later template rows are left out.
					DataSetElement dse = ps.getDataSetElementByRowid(loopList);

					if (dse == null) {
						return page;
					}

					// Split-column settings are looked up by the data set's row id; with none,
					// each logical row shows one data row.
					BreakColumn bc = ps.getBreakColumn(dse.getRowId());

					int breakColumnNum;

					if (bc == null) {
						breakColumnNum = 1;
					} else {
						breakColumnNum = bc.getBreakColumns();
					}

					// 显示出来的数据行行数
					DataStore vds = dse.getDataStore(pi);
					int dsTotalLines = vds.rowCount();

					// 每个逻辑页的真实数据行数
					// 该逻辑页需要重复的逻辑行数，分栏的，需要重复多少行，一张表最多有多少行;否则，为数据集行数
					int rowNeedLoopTimes;
					// With page breaks each page repeats the group a fixed number of times;
					// otherwise the whole data set goes on one page, its row count spread over the
					// columns by ParseTool.getDivTop.
					if (ps.isPageBreak()) {
						rowNeedLoopTimes = ps.getLinesPerPage();
					} else {
						rowNeedLoopTimes = ParseTool.getDivTop(dsTotalLines, breakColumnNum);
					}

					// Data rows used by earlier pages, e.g. page 3 with 20 repetitions of 2
					// columns skips (3-1)*20*2 = 80 rows.
					int prePageDsNum = (currentPage - 1) * rowNeedLoopTimes * breakColumnNum;

					// 有数据循环次数
					for (int j = 0; j < rowNeedLoopTimes; j++) {
						// 循环行集合
						int tmpRowid = i;
						// The group's rows are taken as consecutive body entries starting at i,
						// and every row of one repetition j reads the same data row.
						for (int k = 0; k < containOtherRowNums; k++) {
							// 当前页的初始数据集行数

							modelRow = (ExcelRow) excelBody.get(tmpRowid + k);

							modelRow.setRowID(logicalRowid);

							// Data row for the first column; continuing the example, j = 5 gives
							// 80 + 5*2 = 90, and column m = 1 below reads row 91.
							int dsRowId = prePageDsNum + j * breakColumnNum;

							modelRow.setDsRowId(dsRowId);

							ExcelRow lgRow = getExcelLogicalRow(modelRow, pi, ps);

							// 有分栏
							// 每逻辑行中，要克隆其余的分栏列
							for (int m = 1; m < breakColumnNum; m++) {
								int vtmpdsRowId = m + dsRowId;
								modelRow.setDsRowId(vtmpdsRowId);
								getExcelLogicalRow(modelRow, lgRow, m, pi, ps);
							}

							page.addLogicalRow(lgRow);

							logicalRowid++;

							// Keeps the template row's id in step with the counter for the next
							// repetition.
							modelRow.setRowID(logicalRowid);
						}
					}

					// Skips the rest of the group, which has already been emitted; the loop's i++
					// then lands on the first row after it.
					i = i + containOtherRowNums - 1;
				} else {

					ExcelRow lgRow = getExcelLogicalRow(modelRow, pi, ps);

					page.addLogicalRow(lgRow);

					logicalRowid++;
				}
			}
		}

		return page;
	}

	/**
	 * @Description：根据模板行，组装逻辑行
	 * @param modelRow
	 * @param pi
	 * @param ps
	 * @return
	 */
	private ExcelRow getExcelLogicalRow(ExcelRow modelRow, PrintInfo pi, PageSettings ps) {
		ExcelRow lgRow = new ExcelRow();

		// First-column pass into a fresh row, so no column offset is applied.
		return getExcelLogicalRow(modelRow, lgRow, 0, pi, ps);
	}

	/**
	 * <p>
	 * @Description：modelRow为模板行，logicalRow为需要组装成的逻辑行
	 * @param modelRow
	 * @param logicalRow
	 * @param breakColNum
	 * @param pi
	 * @param ps
	 * @return
	 */
	private ExcelRow getExcelLogicalRow(ExcelRow modelRow, ExcelRow logicalRow, int breakColNum, PrintInfo pi,
			PageSettings ps) {

		ExcelRow lgRow = logicalRow;

		// A null template row or a negative column index returns the given row unchanged.
		if (modelRow != null && breakColNum >= 0) {

			boolean isOverPrint = ps.isOverPrint();

			int rowId = modelRow.getRowID();

			int mRowId = modelRow.getMRowId();

			lgRow.setRowID(rowId);

			lgRow.setMRowId(mRowId);

			int columnNum;
			int start;

			int dsRowid = modelRow.getDsRowId();
			// Offsets apply only to extra columns (breakColNum > 0) of a row with split-column
			// settings; otherwise cells keep their template index, counted from 0.
			BreakColumn bc = ps.getBreakColumn(mRowId);
			if (bc == null) {
				columnNum = 0;
				start = 0;
			} else if (breakColNum > 0) {
				int len = bc.getBreakColumnLen();
				int startColumnNum = bc.getStartColumn();
				int endColumnNum = bc.getEndColumn();
				// Cells from the split start onward move right by one column block per extra
				// column, e.g. start 2, end 4, length 3: breakColNum 1 gives start 1 and target 4
				// - 1 + 1 = 4, breakColNum 2 gives 3 + 4 = 7.
				start = startColumnNum - 1;
				columnNum = (breakColNum - 1) * len + endColumnNum - start + 1;
			} else {
				columnNum = 0;
				start = 0;
			}

			ArrayList<?> rowList = modelRow.getCells();

			// Copies every cell from start to the end of the template row, not only up to the
			// split end column.
			for (int i = start; i < rowList.size(); i++) {

				ExcelCell ec = (ExcelCell) rowList.get(i);

				if (ec != null) {
					// The template cell is stamped with its target position and data row, which
					// handleExcelCell then copies into the new cell.
					ec.setColumnId(columnNum);

					ec.setRowId(rowId);

					ec.setDsRowId(dsRowid);

					ec.setParentPage(this.getCurrentLp());

					handleExcelCell(isOverPrint, ec, pi, lgRow);
				} else {
					// A null cell still takes up its target column.
					lgRow.setCells(columnNum, ec);
				}

				columnNum++;
			}
		}

		return lgRow;
	}

	/**
	 * @Description：根据模板单元格生成逻辑单元格，并放入逻辑行中
	 * @param isOverPrint
	 * @param cell
	 * @param pi
	 * @param lgRow
	 */
	private void handleExcelCell(boolean isOverPrint, ExcelCell cell, PrintInfo pi, ExcelRow lgRow) {

		ExcelCell ec = cell;
		// Each template cell yields a new text cell; the template cell itself is not placed in the
		// logical row.
		ExcelCell lgCell = new ExcelTextCell();

		if (ec != null && lgRow != null) { // 如果存在模板行

			int mRowId = ec.getMRowId();

			int rowid = ec.getRowId();

			int mColumnId = ec.getMColumnId();

			int columnId = ec.getColumnId();

			CellType type = ec.getType();

			// In overprint mode only expression cells get content and a format, with white
			// background and no border; other cells keep position, type and sizes but carry no
			// text.
			if (isOverPrint == true) {

				if (ec instanceof ExcelExpressionCell) {

					String content = ec.getResultString(pi);

					lgCell.setOriginalContent(content);

					WritableCellFormat cf = ec.getFormat();

					try {

						cf.setBackground(Colour.WHITE);

						cf.setBorder(Border.NONE, BorderLineStyle.NONE);

					} catch (WriteException e) {
						// A format error is recorded on the template cell's sheet with its
						// template coordinates, and assembly goes on with the format as it stands.
						ExcelSheet sheet = cell.getParentSheet();
						sheet.addAsmErrIntoSet("在组装逻辑行时，设置单元格[" + mRowId + "][" + mColumnId + "]的格式时出错！");
					}

					lgCell.setFormat(cf);
				}

			} else {
				String content = ec.getResultString(pi);

				lgCell.setOriginalContent(content);

				lgCell.setFormat(ec.getFormat());
			}

			lgCell.setMColumnId(mColumnId);

			lgCell.setMRowId(mRowId);

			lgCell.setRowId(rowid);

			lgCell.setColumnId(columnId);

			lgCell.setType(type);

			lgCell.setRowCellViews(ec.getRowCellViews());

			lgCell.setColumnCellView(ec.getColumnCellView());

			// Placing by columnId puts split-column copies next to the first column.
			lgRow.setCells(columnId, lgCell);
		}
	}

}
