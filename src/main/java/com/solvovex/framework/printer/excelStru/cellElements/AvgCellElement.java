/*
 * Implements avg over a rectangle of template cells. getFunctionResult splits the parameter into
 * start column, start row, end column, end row and two flags, makes the positions zero-based, and
 * rejects a reversed range. The loop flag of a body row then picks the path: loop rows are
 * averaged from the bound dataset, static rows from the other cells' results. Errors are added to
 * the sheet's assembly-error list and give an empty string, as does an average with no cells.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.BreakColumn;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.parse.ParseException;
import com.solvovex.framework.printer.parse.ParseTool;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

public class AvgCellElement  extends FunctionCellElement {

	public AvgCellElement()
	{
        operator="avg";
	}
	public  String getFunctionResult(PrintInfo pi)
    {
		
   	      String result=null;
   	      // The locator names the template row, column, operator and argument, and is appended to
   	      // each error message.
   	      StringBuffer s = new StringBuffer();
   	      
   	      if(functionPara==null)
   	    	  result=null;
   	      else
   	      {
   	    	        String content=functionPara.trim();
   			        ExcelCell ec=getParentCell();
   			        ExcelSheet es=ec.getParentSheet();

					String op = this.getOperator();
					CellElement vl = (CellElement) this.getValue();
					int clmn = ec.getMColumnId();
					int row = ec.getMRowId();
					s.append("在模板文件中，行：[").append(row).append("],列：[").append(clmn).append("]").append(op).append(
							"(").append(vl.getResult(pi)).append(")");
   	    	try {

                    // Fields are used in this order, each position one-based:
                    // [2,3,4,3,false,false] gives columns 1 to 3 on row 2 with both flags off.
                    String str[] =ParseTool.getStr(content); 
                    
                    int length = str.length;
                    if(length<0||6<length)
                    	es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
                    			+ s.toString());
                    int firstClmn = Integer.valueOf(str[0]).intValue()-1;
                    int firstRow = Integer.valueOf(str[1]).intValue()-1;
                    int secondClmn = Integer.valueOf(str[2]).intValue()-1;
                    int secondRow = Integer.valueOf(str[3]).intValue()-1;
                    boolean isBreakColumn = Boolean.valueOf(str[4]).booleanValue();
                    boolean isTotalPage = Boolean.valueOf(str[5]).booleanValue();
					// A reversed range, such as start column 4 with end column 2, is rejected
					// before any data is read.
					if(firstClmn > secondClmn||firstRow > secondRow){
						es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
								+ s.toString());
						return result;
					}
					
					// Only this one row's loop flag is checked, so a range mixing loop and static
					// rows follows that row's kind.
					ExcelRow er=es.getExcelBody().get(firstRow-1);					
				    boolean isLoopRow=er.isLoop();
				    double avg;
				    try
				    {
				    if(isLoopRow)
				    {
				    	avg=handleLoopRow(firstClmn,firstRow,secondClmn,secondRow,isBreakColumn,isTotalPage,pi);				    
				    }
				    else
				    {
				    	avg=handleNoLoopRow(firstClmn,firstRow,secondClmn,secondRow,pi);
				    }
					}
				    catch(PrinterAssembleException pe)
				    {
				    	es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
								+ s.toString());
				    	return "";
				    }
				    catch(AppException ae)
				    {
				    	es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
								+ s.toString() + "，在从数据集中取数据时出错！");
				    	return ""; 
				    }
					
				    // NaN means no cell was visited, printed as empty text rather than "NaN".
				    if(Double.isNaN(avg))
				          result="";
				    else
				    	  result=String.valueOf(avg);
   	          } catch(ParseException | NumberFormatException e)
   	          {
   	    	      es.addAsmErrIntoSet("不合法的表达式:" + content + "--"
   								+ s.toString());
   	    	      return "";
   	          }
   	    	
   	      }
   	    			    	
   	    return result;
    }
	
	/**
	 * Averages over the dataset bound to startRow, found through the page settings. It picks a
	 * record window from startRowNum up to endRowNum, exclusive. For each record in it, every
	 * template column from startColumn to endColumn is mapped to a dataset column name and its
	 * value is added.
	 */
	private double handleLoopRow(int startColumn,int startRow,int endColumn,int endRow,boolean isBreakColumn,boolean isTotalPage,PrintInfo pInfo) throws PrinterAssembleException,AppException
	{
		PrintInfo pi = pInfo;
		double avg=Double.NaN;
		
		ExcelCell ec=getParentCell();
		ExcelSheet es=ec.getParentSheet();
		
		int rowid;		
		int loopsize=0;
		int breakColumnNum=1;
		int lpp;
		int currentbcnum;
		int currentPageNum;
		int preDslines;//本页之前的数据集的数据行数
		int endRowNum;
		int startRowNum;
		DataSetElement dse=ec.getParentPage().getPageSettings().getDataSetElementByRowid(startRow);
		String dsname=dse.getDsName();
		
		DataStore vds=dse.getDataStore(dsname,pi);
		
		
		// A one-row range across columns covers only the current record, e.g. dsRowId 5 gives the
		// window 5 to 6.
		if(startRow==endRow&&startColumn!=endColumn)//若是行循环而且每次取一个的要处理的特殊标准
	    {			
			startRowNum=ec.getDsRowId();
			endRowNum=startRowNum+1;
		}
		else
		{
	    rowid=dse.getRowId();
	    loopsize=es.getLoopSizeFromRowid(rowid);
	    if(loopsize<=0)
	    	return avg;	    
	    //处理分页标签
	    BreakColumn bc=ec.getParentPage().getPageSettings().getBreakColumn(rowid);
    	if(bc==null)
    		breakColumnNum=1;
    	else
    		breakColumnNum=bc.getBreakColumns();
    	
    	boolean isPageBreak=es.isPageBreak();
    	int linesPerPage=es.getLinesPerPage();
    	currentPageNum=ec.getParentPage().getCurrentPage();
    	
    	// Records shown on earlier pages: page 3 with 20 lines per page and 2 break columns gives
    	// (3-1)*20*2 = 80.
    	preDslines=(currentPageNum-1)*linesPerPage*breakColumnNum;
    	int dsTotalLines=vds.rowCount();
    	if (isTotalPage) {
			startRowNum = 0;
			endRowNum = dsTotalLines;

		}else if (isBreakColumn) {

			// The cell's distance past the break column's end, passed with the break column width
			// to getDivTop, gives the offset of this interleaved column's first record.
			int diff = bc == null ? 0 : getParentCell().getColumnId() - bc.getEndColumn();
			int bclen = bc == null ? 0 : bc.getBreakColumnLen();
			if (diff <= 0) {
				currentbcnum = 0;
			} 
			else {
			    currentbcnum = ParseTool.getDivTop(diff, bclen);
			}
			startRowNum = preDslines + currentbcnum;
		
				if (isPageBreak) {
					endRowNum = startRowNum + linesPerPage * breakColumnNum;
				} else {
					lpp = ParseTool.getDivTop(dsTotalLines,
							breakColumnNum);
					endRowNum = startRowNum + lpp * breakColumnNum;
				}
		
		} else {
			// The window runs from this page's first record to the end of the data, capped at one
			// page's share when pages break: start 80, 20 lines, 2 break columns and 200 records
			// give 80 to 120.
			startRowNum = preDslines;
			endRowNum = dsTotalLines;

			if (isPageBreak) {
				int maxPagelines = startRowNum + linesPerPage
						* breakColumnNum;
				if (maxPagelines < dsTotalLines)
					endRowNum = maxPagelines;
			}

		}
		}
    	
    	Object obj;
    	String cname;
    	// times starts at 1 and is decremented before dividing, so it ends as the count of cells
    	// visited; null values count but add nothing.
    	int times=1;
    	double sum=0;
    	// The row count bounds the window too. In break-column mode the step is breakColumnNum, so
    	// start 81 with 2 columns reads 81, 83, 85.
    	for(int i=startRowNum;i<endRowNum&&i<vds.rowCount();)
    	{
    		for(int j=startColumn;j<=endColumn;j++)
    		 {				
      		    cname=dse.getColumnName(j,startRow,dsname);
    		    try{
    			obj=vds.getObject(i,cname);
                if(obj==null)
    			{
    				times++;
    			}
    			else
    			{
  				 sum+=Double.parseDouble(obj.toString());
  				 times++;
    		    }
    		    }
                catch(AppException ae)
    		    {
                  // Dataset read errors are rethrown as AppException; any other failure, such as a
                  // non-numeric value, becomes a PrinterAssembleException naming the dataset,
                  // record and column.
                  throw new AppException();
    		    }
    		    catch(Exception ex)
    		    {
	                  throw new PrinterAssembleException("数据集["+dsname+"]中不存在第["+i+"]行的["+cname+"]列!");
    		    }
    		 }
    	   	if(isBreakColumn)
 	 		        i=i+breakColumnNum;
 	 	   else
 	 		        i=i+1;
    	}
    	if(times!=1)
    	{
    		times--;
    		avg=sum/times;
    	}
    	
    	return avg;
	}
	/**
	 * Averages static rows from each cell's getResultString. Body rows are read one-based (index
	 * i-1), while columns index the cell list directly. Null cells and empty results still count:
	 * 4, empty and 8 give 12/3 = 4.
	 */
	private double handleNoLoopRow(int startColumn,int startRow,int endColumn,int endRow,PrintInfo pi)throws PrinterAssembleException
	{
		double avg=Double.NaN;
		int times=1;
    	double sum=0;
    	try
    	{
    		ArrayList<?> excelBody=getParentCell().getParentSheet().getExcelBody();
    		for(int i=startRow;i<=endRow;i++)
    		{
    			ExcelRow excelRow = (ExcelRow)excelBody.get(i - 1);
    			ArrayList<?> cells = excelRow.getCells();
    			for(int j=startColumn;j<=endColumn;j++)
    			{
    				ExcelCell cell = (ExcelCell)cells.get(j);
    				if(cell == null)
					{
    					times++;
					} 
    				else
					{
    					String value = cell.getResultString(pi);
    					if(value == null || "".equals(value))
    					{
    						  times++;
    					}
						else
						{
							sum += Double.parseDouble(value);
							times ++;
						}
					}
    				
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		// Any failure here, such as an out-of-range row or column or a non-numeric value,
    		// becomes this one exception.
    		throw new PrinterAssembleException("处理普通行求平均时出错！");
    	}
    	
    	if(times!=1)
    	{
    		times--;
    		avg=sum/times;
    	}
    	return avg;
	}
}
