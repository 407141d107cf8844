/*
 * Binds one dataset column to a template cell through the dataset name, column name and template
 * row and column; DataSetElement.getColumnName matches the last three to return dscolumn.
 */
package com.solvovex.framework.printer.excelStru;

public class DsNameColumn {	
	 //标志某个数据集某列所在模板excel行ID
	 private int mRowId;	 
	 //标志某个数据集某列所在模板excel列ID
	 private int mColumnId;	
	 
	 private String dscolumn;	
	 
	 private String dsname;
	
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
	
	public String getDscolumn() {
		return dscolumn;
	}
	public void setDscolumn(String dscolumn) {
		this.dscolumn = dscolumn;
	}
	public String getDsname() {
		return dsname;
	}
	public void setDsname(String dsname) {
		this.dsname = dsname;
	}	
}
