/*
 * Base for one sheet cell, holding its raw content, its position in the template (mRowId,
 * mColumnId) and in the assembled sheet (rowId, columnId), the dataset row it belongs to, and its
 * jxl format, type and row and column views. Subclasses produce the printed text through
 * getResultString, which takes the PrintInfo that supplies dataset values. The owning ExcelSheet
 * and LogicalPage are kept so cell elements can reach the sheet body, the sheet's error list and
 * the page settings.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.assemble.LogicalPage;
import com.solvovex.framework.printer.data.PrintInfo;

import jxl.CellType;
import jxl.CellView;
import jxl.write.WritableCellFormat;

public abstract class ExcelCell {
	//代表单元格（%B1)）中的内容，即%B1）
	private String originalContent;
	//标志单元格在原始模板excel中所在行(模板文件的行)
	private int mRowId;
	//标志单元格在原始模板excel中所在列（模板文件的列）
    private int mColumnId;
    //标志单元格在本次过滤后的excel中行ID(与之对应的模板excel的mRowId)
    private int rowId;
    //标志单元格在本次过滤后的excel中列ID(与之对应的模板excel的mColumnId)
    private int columnId;
    //标志单元格所在数据集的行id,s数据集不变，数据集所对该excel中的行这id也不变.如果所在excel行不是一个数据集所对应的显示行（静态行在excel中有它自己的id,但在数据集列表中有可能不存在，则此dsRowId与上次所得的同一数据集对应行id相同）
    private int dsRowId;
    //代表单元格的样式
    private WritableCellFormat format;
    //代表单元格所在的Excel
    private ExcelSheet parentSheet;
    //代表单元格所在的报表
    private LogicalPage parentPage;
    
	private CellType type;
	
	private CellView rowCellViews;
	
	private CellView columnCellView;

    /**
     * Positions start at 0 and the type at LABEL. The sheet is a fresh placeholder until
     * setParentSheet is called, and parentPage stays null until setParentPage is called;
     * AvgCellElement's loop-row path reads the page settings through it.
     */
    public ExcelCell()
	{
    	originalContent=null;
		 mRowId=0;
		 mColumnId=0;
		 rowId=0;
		 columnId=0;
		 dsRowId=0;	
		 format=new WritableCellFormat();
		 parentSheet=new ExcelSheet();
		 type=CellType.LABEL;
		 rowCellViews=new CellView();
		 columnCellView=new CellView();
	}
    /**
     * Returns the text to write into the output cell for this print run.
     */
    public abstract String getResultString(PrintInfo pi);
       
    public String getOriginalContent() {
		return originalContent;
	}
	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
	}
	public int getMColumnId() {
		return mColumnId;
	}
	public void setMColumnId(int columnId) {
		mColumnId = columnId;
	}
	public int getMRowId() {
		return mRowId;
	}
	public void setMRowId(int rowId) {
		mRowId = rowId;
	}
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public ExcelSheet getParentSheet() {
		return parentSheet;
	}
	public void setParentSheet(ExcelSheet parentSheet) {
		this.parentSheet = parentSheet;
	}
	public int getColumnId() {
		return columnId;
	}
	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}
	public int getDsRowId() {
		return dsRowId;
	}
	public void setDsRowId(int dsRowId) {
		this.dsRowId = dsRowId;
	}
	public LogicalPage getParentPage() {
		return parentPage;
	}
	public void setParentPage(LogicalPage parentPage) {
		this.parentPage = parentPage;
	}
	public CellType getType() {
		return type;
	}
	public void setType(CellType type) {
		this.type = type;
	}
	public CellView getColumnCellView() {
		return columnCellView;
	}
	public void setColumnCellView(CellView columnCellView) {
		this.columnCellView = columnCellView;
	}
	public CellView getRowCellViews() {
		return rowCellViews;
	}
	public void setRowCellViews(CellView rowCellViews) {
		this.rowCellViews = rowCellViews;
	}
	public WritableCellFormat getFormat() {
		return format;
	}
	public void setFormat(WritableCellFormat format) {
		this.format = format;
	}
	
	
}
