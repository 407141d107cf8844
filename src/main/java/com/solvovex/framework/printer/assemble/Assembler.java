/*
 * Drives one print job: it loads a template model from an Excel file, keeps the print data,
 * assembles logical pages with AssemblePages and writes them to a new .xls workbook in the
 * template's folder. genXslFromData runs readModelFromFile, readData and genFinalXls in that
 * order, and genFinalXls does nothing when no model was loaded. The output name is built from the
 * host address and the current time. genExcel writes a report sheet through ParseReporter and then
 * a result sheet in which all pages are stacked one below another with row page breaks between
 * them. Template merged ranges are applied again on every page, at the rows the template rows
 * ended up on.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelRow;
import com.solvovex.framework.printer.excelStru.ExcelSheet;
import com.solvovex.framework.printer.excelStru.cellElements.CellAssister;
import com.solvovex.framework.printer.report.ParseReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import jxl.Cell;
import jxl.CellView;
import jxl.Range;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class Assembler {
    /**
     * Bare output file name without directory, set by getGenXlsFileName.
     */
    private String genFileName;
    private PrintInfo pinfo;
    private PrintModel pmodel;
    public Assembler() {
    }
    
    /**
     * @param modelFileName
     * @param pi
     */
    public void genXslFromData(String modelFileName,PrintInfo pi){
        // Order matters: genFinalXls reads both the model and the data stored by the two calls
        // before it.
        readModelFromFile(modelFileName);
        readData(pi);
        genFinalXls();
    }

    /**
     * @param fileName
     */
    public void readModelFromFile(String fileName) {

        try {
            // On failure the error is only printed and pmodel keeps its previous value, null on a
            // new instance, so genFinalXls then does nothing.
            this.pmodel=PrintModel.getPrintModelFromExcelFile(fileName);
        } catch (PrinterAssembleException e) {
            e.printStackTrace();
        }
    }
    
    
    public void genFinalXls() {
        PrintModel pm = this.getPmodel();
        PrintInfo pi = this.getPinfo();
        if (pm == null) {
            return;
        }
        ExcelSheet es=pm.getSheet(); 
        
        AssemblePages ap=new AssemblePages(es, pi);
        
        ArrayList<?> lpList=ap.getPages();
        
		// The template path serves both as the sheet's file name and as the directory for the
		// output.
		String fileName=pm.getModelName();
		
		es.setFileName(fileName);

		String fn=this.getGenXlsFileName(fileName); 

		//将当前arraylist集合转入excel文件中
		genExcel(es,fn,lpList);
	}
    
    /**
     * @param fileName
     * @return
     */
    private String getGenXlsFileName(String fileName) {
		StringBuffer sb=new StringBuffer();
		String s;
        if(fileName!=null&& !"".equals(fileName)){
        	// A path without File.separator gives -1 here and substring then throws; otherwise the
        	// output goes in the template's directory.
        	int lastPos=fileName.lastIndexOf(File.separator);
        	String path=fileName.substring(0,lastPos);
        	
            sb.append(path).append(File.separator);
            StringBuffer pathFile = new StringBuffer ();
            try
            {
                // If the local host cannot be resolved, the address part is left out.
                InetAddress i = InetAddress.getLocalHost();
                pathFile.append(i.getHostAddress());
            }
            catch (UnknownHostException e)
            {
            }
            
            //根据时间，获得一个报表文件名称。
            Timestamp tt = new Timestamp(System.currentTimeMillis());
            pathFile.append(tt.toString());
            // Removing '-', ':', '.' and spaces leaves only the digits of the host address and the
            // timestamp, so two calls in the same millisecond on one host get the same name.
            String tmp=pathFile.toString().replaceAll("-", "").replaceAll(":", "").replace('.', ' ').replaceAll(" ", "").concat(".xls");
            
            s=sb.append(tmp).toString();
            // Only the bare name is kept in genFileName; the return value is the full path.
            this.setGenFileName(tmp);
        }else{
        	// An empty result makes genExcel show an error dialog instead of writing.
        	s="";
        }
        return s;
	}
    
    /**
     * @param fileName
     */
    private void genExcel (ExcelSheet sheet,String fileName,ArrayList<?> list) {
        WritableWorkbook wwb=null;
        
        if (fileName!=null&&!"".equals(fileName)){
        	
        	try {
        		File f=new File(fileName);
				wwb = Workbook.createWorkbook (f);
				ParseReporter.genReportSheet(sheet, wwb);
	            genFirstSheet(list,wwb);
	            // write must come before close; close runs in finally, so the workbook is closed
	            // even when writing fails.
	            wwb.write ();
			} catch (FileNotFoundException e) {

				// A FileNotFoundException is reported to the user as the file being open
				// elsewhere.
				JOptionPane.showMessageDialog(null, "写文件时出错：文件["+fileName+"]已打开，请关闭！"); 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			} finally {
				if (wwb != null) {
					try {
						wwb.close ();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        }else{

        	JOptionPane.showMessageDialog(null, "写文件时出错：文件名为空！"); 
        }

    }
    
    
    /**
     * @Description：将页写入excel文件中
     */
    private void genFirstSheet(ArrayList<?> list,WritableWorkbook wwb) throws WriteException {        
        
        if(list!=null&&wwb!=null){
        	// Index 0 makes the result sheet the first sheet of the workbook, ahead of any sheet
        	// genReportSheet added.
        	WritableSheet ws=wwb.createSheet("结果文件",0);//创建一个Sheet，可以自行给其命名
    		
            ArrayList<?> array=list;
            
            for(int i=0;i<array.size();i++){

            	LogicalPage page=(LogicalPage)array.get(i); 
            	
                ArrayList<?> pageRow=page.getLogicalBody(); 	
            	
                // Page i starts at row i*size, with size taken from this page's own row count,
                // e.g. with 30-row pages, row 4 of page 2 lands at 2*30+4 = 64.
                int size=pageRow.size();
                
            	// Settings are copied onto the one result sheet for each page, so the last page's
            	// settings remain.
            	setSheetSettings(page,ws); 
                
            	mergedCellAllPages(i,size,page,ws);
                
                for(int j=0;j<size;j++){
                	ExcelRow row=(ExcelRow)pageRow.get(j);
                	ArrayList<?> cells=row.getCells(); 
                	for(int k=0;k<cells.size();k++){

                		ExcelCell ec=(ExcelCell)cells.get(k); 
                		if (ec!=null) {
                			int rowNum=i*size+j;
                			CellAssister ca=new CellAssister(k,rowNum,ec);
                			WritableCell wc=ca.getCell(); 
                			ws.addCell(wc); 
                			
                			//设置行高
                			CellView rowCellView=ec.getRowCellViews();
                			// Row height and column width are set from every written cell, so a
                			// later cell in the same row or column overrides earlier ones.
                			ws.setRowView(rowNum, rowCellView.getSize());
                			
                			//设置列宽
                			CellView columnCellView=ec.getColumnCellView();
                			ws.setColumnView(k, columnCellView);
                    }
                    
                }
            }
                // Break at row (i+1)*size, e.g. 90 after the third 30-row page.
                int breakSize=(i+1)*size;
                ws.addRowPageBreak(breakSize);
            }     
        }    	
    }

    /**
     * @param lp
     * @param ws
     */
    private void setSheetSettings(LogicalPage lp, WritableSheet ws) {
        // Copies the listed page setup values from the template's page settings to the result
        // sheet; anything not listed keeps the sheet's defaults.
        SheetSettings ss=lp.getPageSettings().getSettings();
        SheetSettings sets = ws.getSettings();
        
    	sets.setOrientation(ss.getOrientation()); 
    	
    	sets.setScaleFactor(ss.getScaleFactor());
    	
    	sets.setPageStart(ss.getPageStart()); 
    	
    	sets.setPaperSize(ss.getPaperSize()); 
    	
    	sets.setTopMargin(ss.getTopMargin());
    	
    	sets.setBottomMargin(ss.getBottomMargin()); 
    	
    	sets.setLeftMargin(ss.getLeftMargin()); 
    	
    	sets.setRightMargin(ss.getRightMargin()); 
    	
    	sets.setHorizontalCentre(ss.isHorizontalCentre()); 
    	
    	sets.setVerticalCentre(ss.isVerticalCentre()); 
        
        sets.setDisplayZeroValues(ss.getDisplayZeroValues()); 
        
        sets.setHeader(ss.getHeader());
        
        sets.setHeaderMargin(ss.getHeaderMargin()); 
        
        sets.setFooter(ss.getFooter());
        
        sets.setFooterMargin(ss.getFooterMargin()); 
        
        sets.setPrintGridLines(ss.getPrintGridLines()); 
    }    
    
    /**
     * @Description：将原模板文件中的合并单元格，在当前页对应的逻辑行上进行合并
     * @param pages
     * @param rows
     * @param lp
     * @param ws
     * @throws RowsExceededException
     * @throws WriteException
     */
    private void mergedCellAllPages(int pages,int rows,LogicalPage lp,WritableSheet ws) throws RowsExceededException, WriteException{
    	// A null page or a negative index skips merging.
    	if(lp!=null&&pages>=0&&rows>=0){
    		Range[] range=lp.getPageSettings().getMergedCells();
    		for(int k=0;k<range.length;k++){
    			Range rng=range[k];
    			Cell ctl=rng.getTopLeft();
    			Cell cbr=rng.getBottomRight();
    		
    			int ctlrow=ctl.getRow();
    			int cbrrow=cbr.getRow(); 
    			
    			// Row offset of this page in the stacked sheet, the same as in genFirstSheet.
    			int space=pages*rows; 
    			// Template rows repeated together (one loop body) are merged on each repetition.
    			ArrayList<Integer> tops=getRowId(ctlrow,lp);
    			ArrayList<Integer> bottoms=getRowId(cbrrow,lp);
    			// A single match on each side falls through to the case below.
    			if(tops.size()>1&&tops.size()==bottoms.size()){
    				for(int n=0;n<tops.size();n++){
    					ws.mergeCells(ctl.getColumn(),tops.get(n)+space, cbr.getColumn(),bottoms.get(n)+space);
    				}
    				continue;
    			}
    			
    			// Otherwise the top row becomes the largest logical row of the top template row, and
    			// the bottom becomes the smallest of the bottom template row. Both are then shifted by
    			// pages*rows, while the columns stay as in the template.
    			int tlPos=getMinRowId(ctlrow,lp);
    			int brPos=getMaxRowId(cbrrow,lp);
    			
    			tlPos+=space;
    			brPos+=space;
    		
    			ws.mergeCells(ctl.getColumn(),tlPos, cbr.getColumn(),brPos); 	
    		}
    	}
    } 
    
    /**
     * @Description：返回逻辑页中属于指定模板行的所有单元格的逻辑行号
     * @param mRowId
     * @param lp
     * @return
     */
    private ArrayList<Integer> getRowId(int mRowId,LogicalPage lp){
    	// Adds each logical row id once, in row order. It stops at the first row whose cell
    	// list is null.
    	ArrayList<Integer> array=new ArrayList<Integer>();
    	// Ids are logical row numbers within the page, before the page offset is added.
    	if(lp!=null) {
    		ArrayList<?> list=lp.getLogicalBody();
    		for(int i=0;i<list.size();i++){
    			ExcelRow row=(ExcelRow)list.get(i);
    			ArrayList<?> cells=row.getCells();
    			if(cells==null){
    				return array; 
    			}
    			for(int j=0;j<cells.size();j++){
    				ExcelCell cell=(ExcelCell)cells.get(j);
    				if(cell!=null) {
    					int id=cell.getMRowId();
    					if(mRowId==id&&!array.contains(cell.getRowId())){
    						Integer itgr=new Integer(cell.getRowId()); 
    						array.add(itgr);
    					}
    				}
    			}
    		}
    	}
    	return array;
    }
    
    /**
     * @Description：遍历同一模板行对应的逻辑行号，取其中最大者
     * @param mRowId
     * @param lp
     * @return
     */
    private int getMinRowId(int mRowId,LogicalPage lp){ 
        // Returns the largest id found, or 0 when the template row has no cells on the page, so
        // the range then starts at the page's first row.
        int min=0;
        ArrayList<?> array=this.getRowId(mRowId,lp); 
        if(array!=null&&array.size()>0){
        	Integer it=(Integer)array.get(0);
        	min=it;
        	for(int i=0;i<array.size();i++){
        		Integer tmp=(Integer)array.get(i);
        		int tint=tmp;
        		if(min<tint) min=tint;
        	}
        }
        return min;
    }

    // 遍历同一模板行对应的逻辑行号，取其中最小者
    private int getMaxRowId(int mRowId,LogicalPage lp){
        // Returns the smallest id found, or 0 when none is found.
        int max=0;
        ArrayList<?> array=this.getRowId(mRowId,lp); 
        if(array!=null&&array.size()>0){
        	Integer it=(Integer)array.get(0);
        	max=it;
        	for(int i=0;i<array.size();i++){
        		Integer tmp=(Integer)array.get(i);
        		int tint=tmp;
        		if(max>tint) max=tint;
        	}
        }
        return max;
    }
    
    
    /**
     * @param pi
     */
    public void readData(PrintInfo pi){
        // Only stores the data; nothing reads it until genFinalXls.
        this.pinfo=pi;
    }
    
    
    /**
     * @return Returns the pinfo.
     */
    public PrintInfo getPinfo() {
        return pinfo;
    }
    
    /**
     * @return Returns the pmodel.
     */
    public PrintModel getPmodel () {
        return pmodel;
    }


    /**
     * @param genFileName The genFileName to set.
     */
    public void setGenFileName (String genFileName) {
        this.genFileName = genFileName;
    }


    /**
     * @param pinfo The pinfo to set.
     */
    public void setPinfo (PrintInfo pinfo) {
        this.pinfo = pinfo;
    }


    /**
     * @param pmodel The pmodel to set.
     */
    public void setPmodel (PrintModel pmodel) {
        this.pmodel = pmodel;
    }


    /**
     * @return Returns the genFileName.
     */
    public String getGenFileName () {
        return genFileName;
    }   
	   
}
