/*
 * Describes one dataset block of a template sheet: the dataset name, the template row it sits on,
 * and the column bindings placed in that row. The getDataStore overloads fetch the named dataset
 * from a PrintInfo, and getColumns and getColumnPos read that store's column names. getColumnName
 * does not use the store; it searches the local binding list by template row, template column and
 * dataset name. Failed lookups return an empty store, 0, -1 or null instead of throwing.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

public class DataSetElement {
	private String dsName;
	//标志数据集element所在excel的行id
	private int rowId;
	//一个数据集内的各个列元素名数组
	private ArrayList<DsNameColumn> columnlist;
	
	
	public DataSetElement()
	{
		// The default leaves the name null, the row at -1 and the binding list empty, so single
		// bindings can be added at once.
		this(null,-1,new ArrayList<DsNameColumn>());
	}
	
	public DataSetElement(String dsN,int rid,ArrayList<DsNameColumn> dncList)
	{
		this.dsName=dsN;
		rowId=rid;
		columnlist=dncList;
	}
	
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public ArrayList<DsNameColumn> getColumnlist() {
		return columnlist;
	}
	public void setColumnlist(ArrayList<DsNameColumn> columnlist) {
		this.columnlist = columnlist;
	}
	/**
	 * Appends one binding to the current list, which is the same list object given to the
	 * constructor or setter, not a copy.
	 */
	public void setColumnlist(DsNameColumn column)
	{
	    columnlist.add(column);	
	}
	
	public String getDsName()
	{
		return dsName;
	}
	
	public void setDsName(String dsN)
	{
	  dsName=dsN;	
	}

	public DataStore getDataStore(String dsname,PrintInfo pi){
		DataStore vds=new DataStore();
		 if(pi==null||dsname==null||"".equals(dsname))
		 return vds;
		 else
		 {
			 try {				
				// If the lookup throws PrinterAssembleException, vds keeps the empty store made
				// above, so the failure reaches callers as an empty dataset.
				vds=pi.getDataStore(dsname);
			} catch (PrinterAssembleException e) { //不向上抛错误，返回空数据集
			}			
			return vds;
		 }
	}
	
    public DataStore getDataStore(PrintInfo pi)
    {
      String dsname=getDsName();
      return getDataStore(dsname,pi);
    }
    
    public int getColumns(String dsname,PrintInfo pi)
    {
    	int columns=0;
    	if(pi==null||dsname==null||"".equals(dsname))
    		return columns;
    	else
    	{
    		DataStore vds=getDataStore(dsname,pi);
    		try {
				String[] s=vds.getColumnName();
				// columns stays 0 when the store cannot list its column names.
				columns=s.length;
			} catch (AppException e) {
			}
    		
    	}
    		
    		return columns;
    }
    
    public int getColumnPos(String column,String dsname,PrintInfo pi)
    {
    	int pos=-1;
    	if(pi==null||dsname==null||"".equals(dsname)||column==null||"".equals(column))
    		return pos;
    	else
    	{
    		DataStore vds=getDataStore(dsname,pi);
    		try {
				String[] s=vds.getColumnName();
				// The loop does not break, so with duplicate names the last match wins: names
				// [a,b,a] and column a give 2.
				for(int i=0;i<s.length;i++)
				{
					if(column.equals(s[i]))
					{
						pos=i;
					}
					
				}
			} catch (AppException e) {
			}
    		
    		return pos;
    	}
    	
    }
    
    public String getColumnName(int columnId,int rowId,String dsName)
    {
    	String columnName=null;
    	if(columnId<0||rowId<0||dsName==null||"".equals(dsName))
    		return columnName;
    	
    	ArrayList<DsNameColumn> list=getColumnlist();
    	for(int i=0;i<list.size();i++)
    	{
    		DsNameColumn dnc=list.get(i);
    		int rid=dnc.getMRowId();
    		int cid=dnc.getMColumnId();
    		String name=dnc.getDsname();
    		String cname=dnc.getDscolumn();
    		
    		// The first binding matching all three keys wins; no match leaves null.
    		if(columnId==cid&&rowId==rid&&dsName.equals(name))
    		{
    			columnName=cname;
    			break;
    		}
    	}
    	return columnName;
    	    	   
    }
}
