package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.gridDataSource.DSView;
import com.solvovex.framework.util.DataStore;

import java.io.Serializable;

/**
 *  提供前台table参数动态修改的接口
 */
public class Grid  implements Serializable
{

	private static final long serialVersionUID = 1L;

	private DataStore orignDS; //原始DS
	private DSView view;

	/**
	 * 设置原始DS，并据此生成显示用DSView
	 * 
	 * @param orignDS 原始DS
	 */
	public void setOrignDS(DataStore orignDS) throws AppException
	{
		this.orignDS = orignDS;
		// Every other method goes through view, so this must be called first. Each call builds a
		// fresh view, which drops any filter set before.
		view = new DSView(this.orignDS);
	}

	/**
	 * 根据filter过滤显示用DSView。
	 * 
	 * @param filter 用于过滤原始数据得到显示数据的表达式。
	 * @return DSView 过滤之后的结果
	 */
	public DSView setFilter(String filter) throws AppException
	{
		// Filters the same view object in place and returns it, so earlier references see the
		// change.
		view.setFilter(filter);
		return view;
	}

	/**
	 * 删除grid当前的filter，显示所有行
	 * 
	 * @return DSView 显示所有行的结果
	 */
	public DSView removeFilter() throws AppException
	{
		view.removeFilter();
		return view;
	}

	/**
	 * 对grid数据进行改变
	 * 
	 * @param rowNum 行号，注意从1开始
	 * @param colName 列名
	 * @param value 要修改成的值
	 */
	public void setCellValue(int rowNum, String colName, String value) throws AppException
	{
		// Callers count rows from 1 and the view counts from 0, so rowNum 1 writes index 0.
		view.put(rowNum - 1, colName, value);
	}

	/**
	 * 添加一行数据到grid末尾
	 */
	public void appendRow() throws AppException
	{
		view.appendRow();
	}

	/**
	 * 添加一行数据到指定位置
	 * 
	 * @param rowNum rowNum 行号，注意从1开始
	 */
	public void insertRow(int rowNum) throws AppException
	{
		view.insertRow(rowNum - 1);
	}

	/**
	 * 删除一行
	 * 
	 * @param rowNum rowNum 行号，注意从1开始
	 */
	public void deleteRow(int rowNum) throws AppException
	{
		view.deleteRow(rowNum - 1);
	}
}
