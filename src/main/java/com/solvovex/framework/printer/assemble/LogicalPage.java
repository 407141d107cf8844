/*
 * Holds one assembled output page: its rows in order, the page setup used to write it and its page
 * number. AssemblePages fills the rows with addLogicalRow, and Assembler reads them back to lay
 * the pages out one after another.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.excelStru.ExcelRow;

import java.util.ArrayList;

/**
 * @Description：逻辑页对象，其中包括ArrayList logicalBody属性，代表排版布局，实际文字填充。
 * pageSettings属性代表一页的PageSettings对象，表示这一页的格式页面设置。currentPage属性，代表
 * 这一页的页码。
 */
public class LogicalPage {

    /**
     * Starts empty, so a page built without rows still returns a usable list.
     */
    private ArrayList<ExcelRow> logicalBody= new ArrayList<ExcelRow>();
	private PageSettings pageSettings = new PageSettings();
	private int currentPage=1;
	
	public LogicalPage() {
		super();
	}
	
	
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public ArrayList<ExcelRow> getLogicalBody() {
		return logicalBody;
	}
	public void setLogicalBody(ArrayList<ExcelRow> logicalBody) {
		this.logicalBody = logicalBody;
	}
	public PageSettings getPageSettings() {
		return pageSettings;
	}
	public void setPageSettings(PageSettings pageSettings) {
		this.pageSettings=pageSettings;
	}
	
	
	public void addLogicalRow(ExcelRow obj){
		 this.logicalBody.add(obj);
	}
	
	
}
