/*
 * Holds one sheet's print layout and template content: the body rows, loop row groups, merged
 * ranges, variable and function names, data set elements, break columns, group columns and the jxl
 * SheetSettings. setPageSettingsFromSheet fills every field from an ExcelSheet by storing the
 * references the sheet's getters return. The lookup methods search those stored lists.
 * getNeighbourLoopRow walks the body from a 1-based row id. The two getDataSetElementByRowid
 * overloads find a data set element by row id, or by the first row in a list that has one.
 * getBreakColumn finds the break column whose 1-based row span contains a 0-based row index.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;
import java.util.HashMap;

import jxl.Range;
import jxl.SheetSettings;

public class PageSettings {

	// 打印时是否在一页中打印多个循环体内容
	private boolean isOverPrint;

	// 打印页中每页打印行数
	private int linesPerPage;

	/**
	 * Has no initializer, so it stays null until setMergedCells or setPageSettingsFromSheet
	 * assigns it.
	 */
	private Range[] mergedCells;

	/**
	 * Each inner list is one group of rows; the outer list defaults to empty rather than null.
	 */
	private ArrayList<ArrayList<ExcelRow>> loopBodys = new ArrayList<ArrayList<ExcelRow>>();

	private ArrayList<ExcelRow> excelBody = new ArrayList<ExcelRow>();

	private ArrayList<String> variableSet = new ArrayList<String>();

	private ArrayList<String> functionSet = new ArrayList<String>();

	/**
	 * Defaults to a fresh jxl SheetSettings and is replaced as a whole by setSettings, not merged.
	 */
	private SheetSettings settings = new SheetSettings();

	// 当前打印页面所使用的数据集
	private ArrayList<DataSetElement> dataSet = new ArrayList<DataSetElement>();

	/**
	 * Defaults to false until set from a sheet.
	 */
	private boolean isPageBreak;

	private ArrayList<BreakColumn> breakColumnList = new ArrayList<BreakColumn>();

	private HashMap<String, String> groupColumns = new HashMap<String, String>();

	public ArrayList<DataSetElement> getDataSet() {
		return dataSet;
	}

	public void setDataSet(ArrayList<DataSetElement> dataSet) {
		this.dataSet = dataSet;
	}

	public ArrayList<ExcelRow> getExcelBody() {
		return excelBody;
	}

	public void setExcelBody(ArrayList<ExcelRow> excelBody) {
		this.excelBody = excelBody;
	}

	public ArrayList<String> getFunctionSet() {
		return functionSet;
	}

	public void setFunctionSet(ArrayList<String> functionSet) {
		this.functionSet = functionSet;
	}

	public HashMap<String, String> getGroupColumns() {
		return groupColumns;
	}

	public void setGroupColumns(HashMap<String, String> groupColumns) {
		this.groupColumns = groupColumns;
	}

	public boolean isOverPrint() {
		return isOverPrint;
	}

	public void setOverPrint(boolean isOverPrint) {
		this.isOverPrint = isOverPrint;
	}

	public int getLinesPerPage() {
		return linesPerPage;
	}

	public void setLinesPerPage(int linesPerPage) {
		this.linesPerPage = linesPerPage;
	}

	public ArrayList<ArrayList<ExcelRow>> getLoopBodys() {
		return loopBodys;
	}

	public void setLoopBodys(ArrayList<ArrayList<ExcelRow>> loopBodys) {
		this.loopBodys = loopBodys;
	}

	public Range[] getMergedCells() {
		return mergedCells;
	}

	public void setMergedCells(Range[] mergedCells) {
		this.mergedCells = mergedCells;
	}

	public SheetSettings getSettings() {
		return settings;
	}

	public void setSettings(SheetSettings settings) {
		this.settings = settings;
	}

	public ArrayList<String> getVariableSet() {
		return variableSet;
	}

	public void setVariableSet(ArrayList<String> variableSet) {
		this.variableSet = variableSet;
	}

	// 从mrowid对应的行开始，获取其后连续的循环行
	public ArrayList<ExcelRow> getNeighbourLoopRow(int mRowId) {
		// mRowId is 1-based, so the scan starts at body index mRowId - 1 and stops at the first
		// non-loop row or the end of the body.
		ArrayList<ExcelRow> list = new ArrayList<ExcelRow>();
		// A mRowId below 1 returns an empty list.
		if (mRowId > 0) {
			ArrayList<ExcelRow> l = getExcelBody();
			ExcelRow row;
			boolean isLoop;
			// Example: with mRowId 3, rows at indexes 2, 3 and 4 looping and row 5 not, three rows
			// are returned; an mRowId past the body size also gives an empty list.
			for (int i = mRowId - 1; i < l.size(); i++) {
				row = l.get(i);
				isLoop = row.isLoop();
				if (isLoop != true)
					break;
				else
					list.add(row);
			}
		}
		return list;
	}

	/**
	 * 根据mRowid获得该rowid所对应的数据集元素
	 * 
	 * @param rowid
	 *            一个dataset元素的属性
	 * @return 对应的数据集元素，没有时为新建的空元素
	 */
	public DataSetElement getDataSetElementByRowid(int rowid) {
		DataSetElement vdse;
		// The fallback is a new element, so this overload never returns null: a negative rowid or
		// an unmatched one both yield this blank element.
		DataSetElement dse = new DataSetElement();
		if (rowid >= 0) {
			ArrayList<DataSetElement> list = getDataSet();
			// Scans in list order and stops at the first match, so with duplicate row ids the
			// earliest element wins.
			for (int i = 0; i < list.size(); i++) {
				DataSetElement vDse = list.get(i);
				int id = vDse.getRowId();
				if (rowid == id) {
					dse = vDse;
					break;
				}
			}
			vdse = dse;
		} else
			vdse = dse;
		return vdse;
	}

	/**
	 * 根据行集合list，返回具有数据集的DataSetElement
	 * 
	 * @param list
	 *            行集合
	 * @return 具有数据集的DataSetElement
	 */
	public DataSetElement getDataSetElementByRowid(ArrayList<?> list) {
		// Stays null if the list is null or empty, or if no row's element has a non-null dsName.
		DataSetElement dse = null;
		if (list != null) {
			ExcelRow row;
			int mRowId;
			for (int i = 0; i < list.size(); i++) {
				// Every entry is cast to ExcelRow, so a list holding any other type throws
				// ClassCastException.
				row = (ExcelRow) list.get(i);
				mRowId = row.getMRowId();
				DataSetElement vdse = getDataSetElementByRowid(mRowId);
				if (vdse != null && vdse.getDsName() != null) {
					dse = vdse;
					break;
				}
			}
		}
		return dse;
	}

	public boolean isPageBreak() {
		return isPageBreak;
	}

	public void setPageBreak(boolean isPageBreak) {
		this.isPageBreak = isPageBreak;
	}

	/**
	 * 根据当前行获取该行包含在哪个<code>BreakColumn</code>中，如果没有则为null
	 * 
	 * @param mRowid
	 *            当前行在<code>ExcelRow</code>列表中的位置
	 * @return 可以为null
	 */
	public BreakColumn getBreakColumn(int mRowid) {
		// Returns null for a negative index, an empty or null list, or no span match.
		BreakColumn bctmp = null;
		if (mRowid >= 0) {
			ArrayList<BreakColumn> bcl = this.getBreakColumnList();
			if (bcl != null && bcl.size() != 0) {
				BreakColumn bc;
				for (int i = 0; i < bcl.size(); i++) {
					bc = bcl.get(i);
					// BreakColumn的从表头开始算起
					int startRow = bc.getStartRow() - 1;
					// BreakColumn的从表头开始算起
					int endRow = bc.getEndRow() - 1;
					// Both ends are inclusive after the shift to 0-based: startRow 5 and endRow 8
					// cover mRowid 4 through 7; the first matching column in list order wins.
					if (mRowid >= startRow && mRowid <= endRow) {
						bctmp = bc;
						break;
					}
				}
			}
		}
		return bctmp;
	}

	public ArrayList<BreakColumn> getBreakColumnList() {
		return breakColumnList;
	}

	public void setBreakColumnList(ArrayList<BreakColumn> breakColumnList) {
		this.breakColumnList = breakColumnList;
	}

	// 从单个sheet中获取页面设置
	public void setPageSettingsFromSheet(ExcelSheet sheet) {

		// Copies twelve properties; until this runs, the body, data set and break column lookups
		// search the empty defaults.
		this.setBreakColumnList(sheet.getBreakColumnList());
		this.setDataSet(sheet.getDataSet());
		this.setExcelBody(sheet.getExcelBody());
		this.setFunctionSet(sheet.getFunctionSet());
		this.setGroupColumns(sheet.getGroupColumns());
		this.setLinesPerPage(sheet.getLinesPerPage());
		this.setLoopBodys(sheet.getLoopBodys());
		this.setMergedCells(sheet.getMergedCells());
		this.setOverPrint(sheet.isOverPrint());
		this.setPageBreak(sheet.isPageBreak());
		this.setSettings(sheet.getSettings());
		this.setVariableSet(sheet.getVariableSet());

	}

}
