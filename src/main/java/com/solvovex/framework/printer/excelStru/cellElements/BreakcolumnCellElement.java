/*
 * Implements $B, which turns a search text into an avg parameter for one template cell. getResult
 * evaluates its argument, then scans the sheet body for the first cell whose raw content contains
 * that text. It returns that cell's one-based column and row as "c,r,c,r,true,false", so avg reads
 * a single cell with the break-column flag set. With no match it records the locator as an
 * assembly error and returns the locator text too.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.util.ArrayList;

public class BreakcolumnCellElement extends CellElement {
	
    public BreakcolumnCellElement()
	{
		operator="$B";
	}
	
    
	
	public String getResult(PrintInfo pi)
	{			
		StringBuffer result=new StringBuffer();
		ExcelCell exclCll=null;
		CellElement ce=(CellElement)getValue();
		String value=ce.getResult(pi);
		int pos;
		String content;
	    int mColumnId;
	    int mRowId;
	    boolean flag=false;
		ExcelCell ec=getParentCell();
		ExcelSheet es=ec.getParentSheet();
		ArrayList<?> excelBody=es.getExcelBody();
		for(int i=0;i<excelBody.size();i++)
		{
			ExcelRow row=(ExcelRow)excelBody.get(i);
			ArrayList<?> cells=row.getCells();
			for(int j=0;j<cells.size();j++)
			{
				ExcelCell cell=(ExcelCell)cells.get(j);
				if(cell==null)
					continue;
				else
				{
					content=cell.getOriginalContent();
					pos=content.indexOf(value);
					
					if(pos<0)
						continue;
					else
					{
					  flag=true;
					  exclCll=cell;
					  break;
					  
					}
				}
				
			}
			 // flag stops the outer loop once a match is found, so the earliest row wins, then the
			 // earliest cell in it.
			 if(flag)
			 break;
		}
		
		
		if(exclCll==null)
		{
		   StringBuffer sb = new StringBuffer();	
	       sb.append("在模板文件中，行：[").append(ec.getMRowId()).append("],列：[").append(ec.getMColumnId()).append("]").append(this.getOperator()).append(
	  							 "(").append(value).append(")");
	       es.addAsmErrIntoSet(sb.toString());
	       return sb.toString();
		}
		
		// Both template ids gain one: mRowId 4 and mColumnId 2 give "3,5,3,5,true,false".
		mRowId=exclCll.getMRowId()+1;
		mColumnId=exclCll.getMColumnId()+1;
		result.append(mColumnId).append(",").append(mRowId).append(",").append(mColumnId).append(",").append(mRowId).append(",")
		      .append("true,false");
		
		
		
		return result.toString();
	}
	
	
}
