/*
 * Holds one search list's rows on the server and tracks which rows are selected through a Boolean
 * column, _row_selected. fillData normalizes that column and wraps the rows in an
 * MSearchLovObjDSView, and every later call reads or writes that view, so fillData or clear must
 * run before any other method or dataSource is null. Selection methods take 0-based indexes into
 * the current, possibly filtered, view and throw AppException for indexes out of range, while
 * getSelectedRows reports 1-based numbers. Results come back either as DataStores of cloned rows
 * or as JSON text.
 */
package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**	
 *Description: 搜索对象服务端存储媒介
 */

public class MSearchLovObjDataSource implements Serializable 
{
	 
	private static final long serialVersionUID = 1L;
	private static final String SELECTED_STATE_COLUMN_KEY = "_row_selected";
	
	private MSearchLovObjDSView dataSource;
	private int currentRowPoint;
	/**
	 * Lock object for fillData; as a final field set from a string literal, it is the same object
	 * for every instance.
	 */
	private final  String signal ="__searchsubject_signal";
	
	
	public MSearchLovObjDataSource()
	{
		
	}
	
	public int fillData(DataStore ds) throws AppException
	{
		
		synchronized(signal){
		for (DataObject perRow : ds) {
			// Each loaded row ends up with a Boolean flag defaulting to false, so later getBoolean
			// calls find a value for every row loaded here.
			Boolean isSelected = perRow.getBoolean(SELECTED_STATE_COLUMN_KEY,
					false);
			perRow.put(SELECTED_STATE_COLUMN_KEY, isSelected);
		}
		
		
		dataSource = new MSearchLovObjDSView(ds);
		}
		return dataSource.rowCount();
		
	}
	
	public int setCurrentRowNumber(int currentRowNumber)
	{
		this.currentRowPoint = currentRowNumber;
		// The row pointer is only stored and returned; no other method here reads it.
		return currentRowPoint;
	}
	
	public int getCurrentRowNumber()
	{
		return currentRowPoint;
	}
	
	public DataStore getAllDS() throws AppException
	{
		DataStore selectedRows = new DataStore();
		for (DataObject perRow : dataSource) {
			selectedRows.addRow(perRow.clone());
		}
		
		return selectedRows;
	}
	
	public DataStore getSelectedDS() throws AppException
	{
		// Scans only the view, so selected rows hidden by the current filter are left out;
		// getSelectedRowDataWithOrgin covers those.
		DataStore selectedRows = new DataStore();
		for (DataObject perRow : dataSource) {
			if (perRow.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
				selectedRows.addRow(perRow.clone());
			}
			
		}
		return selectedRows;
	}
	
	public String getSelectedRows() throws AppException
	{
		JSONArray selectedRowsNum = new JSONArray();
		DataObject oneRow = new DataObject();
		for (int i = 0; i < dataSource.size(); i++) {
			oneRow = dataSource.get(i);
			if (oneRow.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
				// Reports 1-based positions: with rows 0 and 2 selected the result is [1,3].
				selectedRowsNum.put(i + 1);
			}
		}
		
		return selectedRowsNum.toString();
	}
	
	public String getAllRowData() throws AppException
	{
		return dataSource.toJSON();
	}
	
	public String getSelectedRowData() throws AppException
	{
		return this.getSelectedDS().toJSON();
	}
	
	public String getSelectedRowDataWithOrgin() throws AppException
	{
		DataStore orignDS = dataSource.getOrignDS();
		DataStore resulstDS = new DataStore();
		// Scans orignDS instead of the view, so rows hidden by the filter are also considered.
		for (DataObject perRow : orignDS) {
			if (perRow.getBoolean(SELECTED_STATE_COLUMN_KEY)) {
				resulstDS.addRow(perRow.clone());
			}
			
		}
		
		return resulstDS.toJSON();
	}
	
	public int getRowCount()
	{
		return dataSource.rowCount();
	}
	
	public int getSelectedRowCount() throws AppException
	{
		return this.getSelectedDS().size();
	}
	
	public void clear() throws AppException
	{
		dataSource = new MSearchLovObjDSView( new DataStore());
	}
	
	public void selectAll() throws AppException
	{
		// The empty check is needed because selectByRange(0, -1) would throw on from > to.
		if (dataSource.rowCount() > 0) {
			selectByRange(0, dataSource.rowCount() - 1);
		}
	}
	
	public void selectByRange(int from, int to) throws AppException
	{
		// Checks run in order: negative from, then to past the last row, then from after to; with
		// 5 rows, (0,4) passes and (0,5) throws.
		if (from < 0) {//check param
			throw new AppException("选择范围条件错误，from["+from+"]不能小于0。");
		} else if (to >= dataSource.rowCount()) {//check param
			throw new AppException("选择范围条件错误，to["+to+"]不能大于总行数["+dataSource.rowCount()+"]。");
		} else if (from > to) {//check param
			throw new AppException("选择范围条件错误，to["+to+"]不能小于from["+from+"]。");
		}
		
		for (int i = from; i <= to; i++) {
			dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
		}
	}
	
	public void unselectAll() throws AppException
	{
		if (dataSource.rowCount() > 0) {
			unselectByRange(0, dataSource.rowCount() - 1);
		}
	}
	
	public void  unselectAllWithorignDS() throws AppException{
		// Clears the flag in orignDS rather than in the view, reaching rows that a filter
		// currently hides.
		DataStore orignDS = dataSource.getOrignDS();
		for(int i=0;i<orignDS.rowCount();i++){
			orignDS.put(i, SELECTED_STATE_COLUMN_KEY, false);
		}
		
	}
	
	public void unselectByRange(int from, int to) throws AppException
	{
		if (from < 0) {//check param
			throw new AppException("选择范围条件错误，from["+from+"]不能小于0。");
		} else if (to >= dataSource.rowCount()) {//check param
			throw new AppException("选择范围条件错误，to["+to+"]不能大于总行数["+dataSource.rowCount()+"]。");
		} else if (from > to) {//check param
			throw new AppException("选择范围条件错误，to["+to+"]不能小于from["+from+"]。");
		}
		
		for (int i = from; i <= to; i++) {
			dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
		}
	}
	
	public void invertSelect() throws AppException
	{
		for (int i = 0; i < dataSource.rowCount(); i++) {
			boolean isSelect = dataSource.getBoolean(i,
					SELECTED_STATE_COLUMN_KEY);
			if (isSelect) {
				dataSource.put(i, SELECTED_STATE_COLUMN_KEY, false);
			} else {
				dataSource.put(i, SELECTED_STATE_COLUMN_KEY, true);
			}
		}
	}
	
	public void selectByArray(ArrayList<Integer> rowNumbers) throws AppException
	{
		// Stops at the first out-of-range number; rows handled before it stay selected.
		for (Integer perRowNum : rowNumbers) {
			selectRow(perRowNum);
		}
	}
	
	public void unselectByArray(ArrayList<Integer> rowNumbers)
			throws AppException
	{
		for (Integer perRowNum : rowNumbers) {
			unselectRow(perRowNum);
		}
	}
	
	public void selectRow(int rowNumber) throws AppException
	{
		if ((rowNumber < 0)||(rowNumber>=dataSource.rowCount())) {//check param
			throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
		}
		
		dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, true);
	}
	
	public void unselectRow(int rowNumber) throws AppException
	{
		if ((rowNumber < 0)||(rowNumber>=dataSource.rowCount())) {//check param
			throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
		}
		
		dataSource.put(rowNumber, SELECTED_STATE_COLUMN_KEY, false);
	}
	
	public boolean isRowSelected(int rowNumber) throws AppException
	{
		if ((rowNumber < 0)||(rowNumber>=dataSource.rowCount())) {//check param
			throw new AppException("选择范围条件错误，rowNumber["+rowNumber+"]不能小于0，不能大于总行数["+dataSource.rowCount()+"]。");
		}
		
		return dataSource.getBoolean(rowNumber, SELECTED_STATE_COLUMN_KEY);
	}
	
	/**
	 * 设置过滤条件，返回过滤后的视图
	 * */
	public MSearchLovObjDSView setFilter(String filter) throws AppException{
		
		// The filter acts on the same view this instance keeps, so later calls see only the
		// matching rows until removeFilter.
		dataSource.setFilter(filter);
		return dataSource;
	}
	
	public MSearchLovObjDSView removeFilter()
	                        throws AppException
	{
		dataSource.removeFilter();
		return dataSource;
	}

	public String getRows(int startRowNumber, int endRowNumber) 
	                            throws AppException
	{
		DataStore vds = this.getRowsDS(startRowNumber, endRowNumber);
		return vds.toJSON();
	}
	
	public DataStore getRowsDS(int startRowNumber,
                                              int endRowNumber)
                        throws AppException
	{
		// Both ends are clamped: with 10 rows, (-3, 20) returns rows 0 to 9; if start ends up past
		// end, the loop adds nothing and an empty DataStore comes back.
		if (startRowNumber < 0) {
			startRowNumber = 0;
		}
		if (endRowNumber >= dataSource.size()) {
			endRowNumber = dataSource.size() - 1;
		}
		DataStore vds = new DataStore(Math.max(endRowNumber - startRowNumber, 0));
		
		for (int i = startRowNumber; i <= endRowNumber; i++) {
			vds.addRow(dataSource.getRow(i));
		}
		return vds;
	}
	
}
