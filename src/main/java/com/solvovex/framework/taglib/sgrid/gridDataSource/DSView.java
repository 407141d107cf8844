package com.solvovex.framework.taglib.sgrid.gridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * <p>表格标签 ，用于包装 DS 源。</p>
 * 
 */
public class DSView extends DataStore {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds every row, while this view may hold only filtered ones. Each row change is applied to
	 * both.
	 */
	private DataStore orignDS = null;
	
	/**
	 * @param ds
	 * @throws AppException 
	 */
	public DSView(DataStore ds) throws AppException{
		// ds must not be null. The clone keeps the caller's store untouched.
		orignDS = ds.clone();
		init(orignDS);
	}
	
	/**
	 * 将原有 数据源加入到本容器中
	 * @param ds 数据源
	 * @throws AppException
	 */
	private void init(DataStore ds) throws AppException{
		// Cleared first so that rebuilding after a filter does not duplicate rows.
		clear();
		if(ds != null){
			for(int i=0; i<ds.size(); i++){
				//addRow 时插入到 本容器中
				super.addRow(ds.getRow(i));
			}
			//赋类型
			if(ds.getTypeList() != null && !"".equals(ds.getTypeList())){
				setTypeList(ds.getTypeList());
			}
		}
	}
	
	/**
	 * 追加空白行
	 * @throws AppException 
	 */
	public void appendRow() throws AppException {
		super.addRowWithDefaultColumns();
		orignDS.addRow(super.getRow(super.size()-1));
	}


	/**
	 * 追加行
	 * @param dataObj 行数据
	 */
	public void appendRow(DataObject dataObj) {
		super.addRow(dataObj);
		orignDS.addRow(dataObj);
	}


	/**
	 * 插入 空行
	 * @param row int 行号, 下标从0开始
	 * @throws AppException 
	 */
	@Override
	public void insertRow(int row) throws AppException{
		super.insertRowWithDefaultColumns(row);
		// The view inserts at the given position, but the full store only appends, so row order in
		// the two can differ.
		orignDS.addRow(super.getRow(row));
	}

	
	/**
	 * 在指定行 前插入行
	 * @param row 行号, 下标从0开始
	 * @param dataObj 行数据
	 * @throws AppException 
	 */
	@Override
	public void insertRow(int row, DataObject dataObj) throws AppException{
		super.insertRow(row, dataObj);
		orignDS.addRow(dataObj);
	}
	
	/**
	 * 删除 行
	 * @param rowIndex 行号, 下标从0开始
	 * @throws AppException
	 */
	public void deleteRow(int rowIndex) throws AppException {
		Object removed = super.delRow(rowIndex);
		// Removed from the full store by the row object, not by index, since indices differ under
		// a filter.
		orignDS.remove(removed);
	}
	
	/**
	 * @param filter
	 * @throws AppException
	 */
	public void setFilter(String filter) throws AppException {
		if(filter != null){//设置过滤条件
			this.filter(filter);
		}
	}

	/**
	 * 
	 * @throws AppException
	 */
	public void removeFilter() throws AppException {
		// Rebuilds the view from the full store, dropping any filter.
		this.init(orignDS);
	}


	/**
	 * 删除指定 连块行
	 *    (注：数据源 中的行为 0-n递增顺序)
	 * @throws AppException 
	 */
	public void deleteRowBlock(int beginIndex, int endIndex) throws AppException {
		//从底向上删除：不会导致 行号 错乱
		for(int i=endIndex; i>=beginIndex; i--){
			// Deleting from the end keeps lower indices valid. Example: begin 2, end 4 deletes 4,
			// 3, 2.
			Object removed = super.delRow(i);
			orignDS.remove(removed);
		}
	}
}
