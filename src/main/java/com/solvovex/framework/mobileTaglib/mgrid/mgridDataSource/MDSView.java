/*
 * Filterable view over a grid data source. It keeps a clone of the source rows in orignDS and
 * shows a working row list that filter() can narrow. Each row edit is applied both to the view and
 * to orignDS, so removeFilter can rebuild the full list from orignDS.
 */
package com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * 摘    要：该类的作用是作为 MGrid数据源的一个过滤视图
  */
public class MDSView extends DataStore
{
	private static final long serialVersionUID = 1L;
	private DataStore orignDS = null; //原始数据
	
	public MDSView(DataStore ds) throws AppException 
	{
		// Works on a clone, so the caller's store is not modified by this view.
		orignDS = ds.clone();
		init(orignDS);
	}
	
	private void init(DataStore ds) throws AppException
	{
		// Clears first, so calling it again from removeFilter replaces rows instead of appending
		// them.
		this.clear();
		if(ds!=null)
		{
			for(int i=0;i<ds.size();i++)
			{
				super.addRow(ds.getRow(i));
			}			
			if(ds.getTypeList() != null && !"".equals(ds.getTypeList()))
			{
				this.setTypeList(ds.getTypeList());
			}
		}
	}
	
	/**
	 * 添加新的空行
	 * @throws AppException 
	 */
	public void appendRow() throws AppException 
	{
		super.addRowWithDefaultColumns();
		orignDS.addRow(super.getRow(super.size()-1));
	}
	
	/**
	 * 添加新的行
	 */
	public void appendRow(DataObject o)
	{
		super.addRow(o);
		orignDS.addRow(o);
	}
	
	/**
	 * 插入新行
	 * @throws AppException 
	 */
	public void insertRow(int row) throws AppException 
	{
		super.insertRowWithDefaultColumns(row);
		// The new row goes to the end of orignDS, not to the same position; only the view keeps
		// insertion order.
		orignDS.addRow(super.getRow(row));
	}
	
	/**
	 * 插入新行
	 * @throws AppException 
	 */
	public void insertRow(int row,DataObject o) throws AppException 
	{
		super.insertRow(row,o);
		orignDS.addRow(o);
	}
	
	/**
	 * 删除行
	 * @throws AppException 
	 */
	public void deleteRow(int row) throws AppException 
	{
		Object o = super.delRow(row);
		// Removes the same row object that was taken out of the view.
		orignDS.remove(o);
	}
	
	/**
	 * 模型过滤
	 * @throws AppException 
	 */
	public void setFilter(String filter) throws AppException 
	{
		// A null filter leaves the current rows unchanged.
		if(filter!=null)
		{
			this.filter(filter);
		}
	}
	
	/**
	 * 取消过滤
	 * @throws AppException 
	 */
	public void removeFilter() throws AppException 
	{
		init(orignDS);
	}
	
	/**
	 * 范围删除    指定beginIndex
	 * @throws AppException 
	 */
	public void deleteRowBlock(int beginIndex, int endIndex) throws AppException 
	{
		// Deleting from endIndex down to beginIndex keeps the lower indices valid while rows
		// shift, and both bounds are inclusive.
		for(int i=endIndex;i>=beginIndex;i--)
		{
			Object o = super.delRow(i);
			orignDS.remove(o);
		}
	}
}
