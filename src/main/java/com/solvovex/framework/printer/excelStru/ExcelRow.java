/*
 * One row of a template sheet: its cells, its template row id, its id in the assembled sheet, the
 * dataset row it maps to, and whether it is a loop row. AvgCellElement reads cells by column
 * position and uses the loop flag to pick how a range is averaged.
 */
package com.solvovex.framework.printer.excelStru;

import java.util.ArrayList;

public class ExcelRow {
   //代表最初ExcelModelSheet中某一行,
   //为一个ExcelCell的ArrayList
   private ArrayList<ExcelCell> cells;
   //标志行在原始模板html文件中的id
   private int mRowId;
   //标志行在装配后的ExcelSheet中的id
   private int rowID;
   //行是否是一个loop循环行
   private boolean isLoop;
   //标志行所在数据集的行id
   private int dsRowId;
   //此行所在的sheet
   private ExcelSheet parentSheet;
  	
	
	public ExcelSheet getParentSheet() {
	return parentSheet;
}
public void setParentSheet(ExcelSheet parent) {
	this.parentSheet = parent;
}
	public boolean isLoop() {
	return isLoop;
}
public void setLoop(boolean isLoop) {
	this.isLoop = isLoop;
}
	/**
	 * Appends the cell at the end; the indexed overload below shifts later cells right, changing
	 * the position each later cell is read from.
	 */
	public void setCells(ExcelCell cell)
	{
		cells.add(cell);
	}
	public void setCells(int index,ExcelCell cell)
	{
		cells.add(index,cell);
	}
	public int getMRowId() {
		return mRowId;
	}
	public void setMRowId(int rowId) {
		this.mRowId = rowId;
	}
	public int getRowID() {
		return rowID;
	}
	public void setRowID(int id) {
		this.rowID = id;
	}
	
	/**
	 * parentSheet is a fresh ExcelSheet, not the real owner, until setParentSheet is called.
	 */
	public ExcelRow()
	{
	  cells=new ArrayList<ExcelCell>();
	  mRowId=0;
	  rowID=0;
	  isLoop=false;
	  parentSheet=new ExcelSheet();
	}
	
	public int getDsRowId() {
		return dsRowId;
	}
	public void setDsRowId(int dsRowId) {
		this.dsRowId = dsRowId;
	}
	public ArrayList<ExcelCell> getCells() {
		return cells;
	}
	public void setCells(ArrayList<ExcelCell> cells) {
		this.cells = cells;
	}
	
	
	
}
