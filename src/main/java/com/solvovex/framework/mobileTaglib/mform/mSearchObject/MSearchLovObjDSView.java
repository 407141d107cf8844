/*
 * Keeps a filterable working copy of a DataStore next to orignDS, an untouched clone taken at
 * construction. Row additions and deletions go to both stores, while filtering changes only the
 * view. removeFilter rebuilds the view from orignDS by clearing it and re-adding each row.
 */
package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**	
 *Description: 搜索对象显示视图，增删行时同步维护原始DS内容，
 *             移除过滤时从原始DS恢复视图
 */
public class MSearchLovObjDSView extends DataStore
{
	
	private static final long serialVersionUID = 1L;
	
	private DataStore orignDS = null;
	
	public MSearchLovObjDSView(DataStore ds) throws AppException
	{
		this.orignDS = ds.clone();
		this.init(orignDS);
	}
	
	//初始化数据
	private void init(DataStore ds) throws AppException
	{
		// Clearing first makes init a full rebuild, so removeFilter does not show rows twice.
		this.clear();
		DataObject row;
		
		if (ds != null) {
			for (int i = 0; i < ds.size(); i++) {
				row = ds.getRow(i);
				super.addRow(row);
			}
			
			// The type list is copied only when the source has a non-empty one; otherwise the
			// view's type list is left unchanged.
			if (ds.getTypeList() != null && !"".equals(ds.getTypeList()))
				this.setTypeList(ds.getTypeList());
		}
		
	}
	
	public void appendRow() throws AppException
	{
		super.addRowWithDefaultColumns();
		orignDS.addRow(super.getRow(super.size()-1));
	}
	
	public void appendRow(DataObject row)
	{
		super.addRow(row);
		orignDS.addRow(row);
	}
	
	@Override
	public void insertRow(int row) throws AppException
	{
		super.insertRowWithDefaultColumns(row);
		// orignDS gets the new row appended at its end, not at index row, so its order can differ
		// from the view's.
		orignDS.addRow(super.getRow(row));
		
	}
	
	@Override
	public void insertRow(int row, DataObject obj) throws AppException
	{
		super.insertRow(row, obj);
		orignDS.addRow(obj);
	}
	
	public void deleteRow(int rowNumber) throws AppException
	{
		Object obj = super.delRow(rowNumber);
		orignDS.remove(obj);
	}

	
	/**
	 * 对当前视图进行过滤，filter为null时不过滤。
	 * @param filter
	 * @throws AppException 
	 */
	public void setFilter(String filter) throws AppException
	{
           if(filter!=null){
		this.filter(filter);
           }
	}
	
	public void removeFilter() throws AppException
	{
		this.init(orignDS);
	}

	public DataStore getOrignDS() throws AppException
	{
		return orignDS;
	}
	
}
