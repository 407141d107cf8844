/*
 * Reads uploaded binary .xls workbooks into DataStore rows and writes DataStore rows back into
 * HSSF sheets. On import, getStreamByFile buffers the upload, getExcelFileByStreamWithPOI parses
 * it, getSheet picks a zero-based sheet, and getDataStoreByHSSFSheet turns each sheet row into a
 * DataObject. The column definitions it uses are a DataStore whose rows carry name, type and
 * columnName. removeBlankRow or removeBlankRowWithTrim can then drop rows with no meaningful
 * value. On export, writeTitleToSheet and writeDataStoreToSheet fill a header row and data rows
 * from the same kind of definition DataStore, which adds a mask entry per column; every method is
 * static and shares no state.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class ExcelToolWithPOI
{
    /**
     * 将上传的文件转变成InputStream
     * @param file  上传的文件
     * @return InputStream
     * @throws AppException
     * @throws BusinessException 
     */
    public static InputStream getStreamByFile(CommonsMultipartFile file) throws AppException, BusinessException
    {
        // A null file returns null without any name check.
        InputStream inputstream = null;
        if (file != null)
        {
        	// The check is by name only: any name holding ".xlsx" after its first character is
        	// rejected, e.g. "report.xlsx" gives index 6.
        	if(file.getOriginalFilename().indexOf(".xlsx")> 0){
        		throw new BusinessException("目前暂不支持office2007，请用转成xls文件");
        	}
            try
            {
                // The whole upload is copied into memory, so the returned stream does not depend
                // on the upload staying open.
                inputstream = new ByteArrayInputStream(file.getBytes());
            }
            catch (Exception e)
            {
            	Alert.FileError("文件读取异常，获取文件流时出错!"+ "错误信息为：" + e.getMessage());
            }
        }
        return inputstream;
    }

    /**
     * 关闭文件流
     * @param inputstream
     * @throws AppException
     */
    public static void closeInputStream(InputStream inputstream) throws AppException
    {
        // Null is ignored so callers can close in a finally block without checking first.
        if (inputstream != null)
        {
            try
            {
                inputstream.close();
            }
            catch (Exception e)
            {
            	Alert.FileError("文件读取异常，关闭文件流时出错!"+"错误信息为：" + e.getMessage());
            }
        }
    }
    
    public static void closeOutputStream(OutputStream out) throws AppException {
		if (out != null) {
			try {
				// Flush runs before close so buffered bytes reach the target; a failure in either
				// is rethrown as AppException with the cause's message appended.
				out.flush();
				out.close();
			} catch (Exception ex) {
				throw new AppException("在下载时构建excel文件出现错误。"
						+ ex.getMessage());
			}
		}
	}


	/**
     * 将Excel文件流载入Excel文件对象
     * @param inputstream
     * @return Workbook
     * @throws AppException 
     */
    
    public static HSSFWorkbook getExcelFileByStreamWithPOI(InputStream inputstream) throws AppException
    {
        HSSFWorkbook rwb = null;
        try
        {
            // HSSFWorkbook parses only the binary .xls format, which is why getStreamByFile
            // rejects .xlsx names.
            rwb = new HSSFWorkbook(inputstream);
        }
        catch (Exception e)
        {
            Alert.FileError("文件读取异常，获取文件流时出错!"+"错误信息为：" + e.getMessage());
        }
        return rwb;
    }

    /**
     * 从Workbook中获得Sheet对象
     * @param rwb
     * @param sheetNumber
     * @return Sheet
     * @throws AppException 
     */
    public static HSSFSheet getSheet(HSSFWorkbook rwb, int sheetNumber) throws AppException
    {
        // sheetNumber is zero-based, and POI rejects an index outside the workbook's sheets with
        // an IllegalArgumentException.
        return rwb.getSheetAt(sheetNumber);

    }

    /**
     * 将模板中的数据取出封装成datastore
     * @param rs Sheet对象
     * @param titleLine 标题行行号，-1表示没有标题行
     * @param startLine 起始行，数据开始的行号  0为第一行
     * @param endLine 终止行，数据结束的行号   0为第一行
     * @return dataStore 对象
     * @throws AppException 
     */
    public static DataStore getDataStoreByHSSFSheet(HSSFSheet rs, int titleLine, int startLine, int endLine)
            throws AppException, BusinessException
    {
        // An empty definition set sends the overload down its header-derived path: with a title
        // row every header becomes a column, with titleLine -1 it throws because no column
        // structure is defined.
        DataStore vds = new DataStore();
        vds=getDataStoreByHSSFSheet(rs,titleLine,startLine,endLine,vds);
        return vds;
    }
    
    
    /**
     * Returns the non-empty header texts of one zero-based row, in sheet order; the row must
     * exist.
     */
    public static String[] getColumnsByHSSFSheet(HSSFSheet rs,int line)throws AppException{
    	HSSFRow row = rs.getRow(line);
    	ArrayList<String> list = new ArrayList<String>();
        // getLastCellNum is one past the last cell index, so every cell position is visited.
        // Missing cells and empty titles are skipped, so positions close up: headers "A", "", "C"
        // yield {"A","C"}.
        for (int i = 0; i < row.getLastCellNum(); i++) {
        	HSSFCell titleCell = row.getCell(i);
        	if (titleCell == null)
        		continue;
        	// Numeric header cells are formatted as text with DataFormat.formatDouble; every other
        	// type is read as a string.
        	String columnTitile = titleCell.getCellType() == Cell.CELL_TYPE_NUMERIC ? DataFormat.formatDouble(titleCell.getNumericCellValue()) : titleCell.getStringCellValue();
        	if(! columnTitile.equalsIgnoreCase(""))
        		list.add(columnTitile);
        }
        
        String[] keyArray = new String[list.size()];
        for (int i = 0; i < keyArray.length; i++) {
        	keyArray[i] = list.get(i);
        }
        return keyArray;
    }

    /**
     * 将模板中的数据取出封装成datastore
     * @param tableInfo 列结构，字段包括name(存放字段名)、type（存放字段数据类型）、columnName(存放模板中的列名)
     */
    @SuppressWarnings({ "deprecation", "static-access" })
	public static DataStore getDataStoreByHSSFSheet(HSSFSheet rs, int titleLine, int startLine, int endLine,
            DataStore tableInfo)
            throws AppException, BusinessException
    {
        DataStore vds = new DataStore();
        String[] title = null;
        // The title row must come strictly before the first data row; titleLine -1 passes for any
        // non-negative startLine.
        if(titleLine >= startLine){
        	throw new BusinessException("标题行行号大于等于开始行数，请检查");
        }
        // startLine equal to endLine is allowed and yields an empty result.
        if(startLine > endLine){
        	throw new BusinessException("开始行行号大于结束行行号");
        }
        // endLine is exclusive, since the row loop below stops before it, and it is capped at one
        // past the sheet's last row index. For example, startLine 1 and endLine 10 on a sheet whose
        // last row index is 5 reads rows 1 to 5.
        if (rs.getLastRowNum() + 1 < endLine) {
        	endLine = rs.getLastRowNum() + 1;
        }
        
        //判断标题
        int temp = 0;
        if(titleLine != -1){
        	title = getColumnsByHSSFSheet(rs,titleLine);        
            // With a title row, the header must have at least as many columns as are defined, and
            // extra headers are ignored; e.g. 5 headers and 3 definitions give 3 columns. Without
            // definitions, every header becomes a column.
            temp = title.length;
            if (tableInfo != null && tableInfo.size() != 0) {
                if (temp < tableInfo.size()) {
        			throw new BusinessException("模板期望的列数跟实际模板的列数不一致,请检查模板并重新上传");
                }else{
                	temp = tableInfo.size();
                }
            }else{
            	tableInfo = new DataStore();
            }
        }else{
        	// Without a title row, the first data row must exist, and its count of physically
        	// present cells must equal the number of definitions exactly.
        	temp = rs.getRow(startLine).getPhysicalNumberOfCells();
        	if (tableInfo != null && tableInfo.size() != 0) {
                if (temp != tableInfo.size()) {
        			throw new BusinessException("模板期望的列数跟实际模板的列数不一致,请检查模板并重新上传");
                }else{
                	temp = tableInfo.size();
                }
            }else{
            	throw new BusinessException("没有定义列结构，不能导入");
            }
        }
       
        
        //设置keyArray typeArray
        String[] keyArray = new String[temp];
        String[] valueArray = new String[temp];
        String[] typeArray = new String[temp];
        
        // For each column j, valueArray holds the header text to look for, keyArray the key used
        // in the output row and typeArray the conversion type. A missing columnName falls back to
        // header j, and a missing name falls back to the column name.
        for (int j = 0; j < temp; j++) {
            if (tableInfo.size() > 0&& tableInfo.containsItem(j, "columnName")) {
            	valueArray[j] = tableInfo.getString(j, "columnName");
            } else {
            	valueArray[j] = title[j];
            }
            
            if (tableInfo.size() > 0 && tableInfo.containsItem(j, "name")) {
            	keyArray[j] = tableInfo.getString(j, "name");
            } else {
            	keyArray[j] = valueArray[j];
            }
            
            if (tableInfo.size() > 0 && tableInfo.containsItem(j, "type")) {
            	typeArray[j] = tableInfo.getString(j, "type");
            }
        }
        /** 如果定义了列类型，则设置结果的类型列表 */
         if(typeArray.length > 0 && typeArray[0] != null && !typeArray[0].equalsIgnoreCase("")){
        	 HashMap<String,String> typeMap = new HashMap<String,String>();
        	 for (int i = 0; i < typeArray.length; i++) {
        		 typeMap.put(keyArray[i], typeArray[i] == null ? "null" : typeArray[i].toLowerCase());
        	 }
        	 vds.setTypeList(typeMap);
        }
        
        //循环xls
        for (int i = startLine; i < endLine; i++) {
            DataObject temp1 = new DataObject();
            //循环keyArray

            for (int j = 0; j < keyArray.length; j++) {
                String key = keyArray[j];
                String type = typeArray[j];
                String columnName = valueArray[j];
                int index = -1;
                // 匹配title
                if(title != null){
                	// Header matching ignores case and takes the first matching position, or fails
                	// with the missing column name; the match is the same for every row.
                	for (int k = 0; k < title.length; k++) {
                        if (title[k].equalsIgnoreCase(columnName)) {
                        	index = k;
                            break;
                        }
                    }
                	if(index == -1){
                		throw new BusinessException("Excel中不存在列名为【"+columnName+"】的列");
                	}
                }else{
                	// Without a title row, definition j reads sheet cell j directly.
                	index = j;
                }
                
                HSSFRow row = rs.getRow(i);
                // A missing sheet row puts no keys, so an empty DataObject is still appended.
                if (row != null) {
                	HSSFCell cell = row.getCell(index);
                	// 如果这一格为空
                      if (cell == null) {
                    	  if(type != null && !type.equalsIgnoreCase("")){
                    		  if(type.equalsIgnoreCase("string")){
                    			  temp1.put(key, "");
                    		  }else if(type.equalsIgnoreCase("number")){
                    			  temp1.put(key, 0D);
                    		  }else if(type.equalsIgnoreCase("date")){
                    			  temp1.put(key, null);
                    		  }
                    	  }else{
                    		  temp1.put(key, null);
                    	  }
                      } else {
                    	  //判断用户是否定义类型，如果定义可以转换
                    	  if(type != null && !type.equalsIgnoreCase("")){
                    		  if(type.equalsIgnoreCase("string")){
                    			  String value;
                    			  // Text conversion: a blank cell gives "", a date-formatted
                    			  // number is rendered by DateUtil.FormatDate and another number
                    			  // by DataFormat.formatDouble. Any other cell type fails with a
                    			  // 1-based position, e.g. i=4, j=0 reports row 5, column 1, where
                    			  // the column counts definitions.
                    			  if (cell.getCellType() == Cell.CELL_TYPE_BLANK)
                    				value = ""; 
                    			  else if(cell.getCellType() == Cell.CELL_TYPE_STRING)
                    				value = cell.getStringCellValue(); 
                    			  else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
                    				  if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
 	                            		 value = DateUtil.FormatDate(cell.getDateCellValue());
                    				  }else{
                    					  value = DataFormat.formatDouble(cell.getNumericCellValue());
                    				  }
                    			  }else
                    				throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望文本类型的值，但存在其他类型的值"); 
                    			  
                    			  temp1.put(key, value);
                    		  }else if(type.equalsIgnoreCase("number")){
                    			  double value;
                    			  // Text is parsed with Double.valueOf after an empty-after-trim
                    			  // check; Double.valueOf itself ignores surrounding whitespace,
                    			  // so " 12 " gives 12.0 while "12,5" fails. A date-formatted cell
                    			  // yields its stored serial number.
                    			  if (cell.getCellType() == Cell.CELL_TYPE_BLANK)
                    				value = 0D; 
                    			  else if(cell.getCellType() == Cell.CELL_TYPE_STRING)
                    				try{
                    					String temp2 = cell.getStringCellValue();
                    					if(temp2.trim().equalsIgnoreCase("")){
                    						value = 0D;
                    					}else{
                    						value = Double.valueOf(cell.getStringCellValue());
                    					}
                    				}catch(Exception e){
                    					throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望数字类型的值，但存在文本类型的值"); 
                    				}
                    			  else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
                    				  value = cell.getNumericCellValue();
                    			  }else
                    				throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望数字类型的值，但存在非法类型的值"); 
                    			  
                    			  temp1.put(key, value);
                      		  }else if(type.equalsIgnoreCase("date")){
                     			  Date value;
  	                    		 // Text dates go through DateUtil.stringToDate, and any exception
  	                    		 // there is reported as a wrong-type error. A numeric cell is
  	                    		 // accepted only when it has a date format.
  	                    		 if (cell.getCellType() == Cell.CELL_TYPE_BLANK)
	               					value = null; 
	               				else if(cell.getCellType() == Cell.CELL_TYPE_STRING){ 
 	               					try{
 	               						String temp2 = cell.getStringCellValue();
 	               						if(temp2.trim().equalsIgnoreCase("")){
 	               							value = null;
 	               						}else{
 	               							value = DateUtil.stringToDate(cell.getStringCellValue()) ;
 	               						}
 	               					}catch(Exception e){
 	               						throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望日期类型的值，但存在文本类型的值");
 	               					}
 	               				}else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
                    				  
	               					// 判断是日期类型 
	                            	 if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
	                            		 //用于转化为日期格式 
 	                                	 value = cell.getDateCellValue(); 
	                                 }else{
	                                	 throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望日期类型的值，但存在数字类型的值"); 
	                                 }
	               				}else{
                    				throw new BusinessException("第"+(i+1)+"行第"+(j+1)+"列期望日期类型的值，但存在非法类型的值"); 
                    			}
	               				temp1.put(key,  value); 
                    			  
                      		  }
                    	  }else{
                    		  // With no type, the cell's own value is kept: a String, a Date for
                    		  // date-formatted numbers, or a Double otherwise. Formulas use their
                    		  // cached numeric or text result, and anything else is stored as the
                    		  // cell's toString text.
                    		  if (cell.getCellType() == Cell.CELL_TYPE_BLANK)
                 					temp1.put(key, ""); 
                 				else if(cell.getCellType() == Cell.CELL_TYPE_STRING) 
                 					temp1.put(key,cell.getStringCellValue()); 
                 				else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
                 					  
                                	 // 判断是日期类型 
                                	 if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
	                                	 temp1.put(key,  cell.getDateCellValue()); 
	                                 }else{ 
	                                	 temp1.put(key,cell.getNumericCellValue()); 
	                                 } 
                 				}else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC){
                 					temp1.put(key,cell.getNumericCellValue());
                 				}else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING){
                 					temp1.put(key,cell.getStringCellValue());
                 				}else{
                 					temp1.put(key,cell.toString());
                 				}
                    		  
                    	  }
                      }
                }
            }
            // Rows are appended even when empty, so after the cap the result holds endLine minus
            // startLine rows; e.g. startLine 1 with endLine capped to 6 gives 5 rows.
            vds.addRow(temp1);
            
        }
        return vds;
    }
    
    /**
     * Keeps the rows that hold at least one value that is non-null, not "" and not Double 0.0;
     * {a:"", b:0.0} is dropped while {a:"", b:0.5} is kept. Kept rows are added as the same
     * DataObject instances.
     */
    public static DataStore removeBlankRow(DataStore vds) throws AppException{
    	DataStore ds = new DataStore();
    	for (int i = 0; i < vds.size(); i++) {
    		boolean blankRow = true;
    		DataObject row = vds.getRow(i);
    		Set set = row.entrySet();
    		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
    			@SuppressWarnings({ "unchecked" })
				Map.Entry<String,Object> entry =(Map.Entry<String,Object>)iterator.next();
    			// Double.equals compares exact values, so -0.0, Integer 0 or the text "0" count as
    			// content.
    			if(entry.getValue() != null && !entry.getValue().equals("") && ! entry.getValue().equals(new Double(0D))){
    				blankRow = false;
    				break;
    			}
    		}
    		if(!blankRow){
    			ds.addRow(row);
    		}
		}
    	return ds;
    }
    
    /**
     * Same rule as removeBlankRow, except a value counts as blank when its toString text trims to
     * empty, so a whitespace-only string like "  " also makes no row kept.
     */
    public static DataStore removeBlankRowWithTrim(DataStore vds) throws AppException{
    	DataStore ds = new DataStore();
    	for (int i = 0; i < vds.size(); i++) {
    		boolean blankRow = true;
    		DataObject row = vds.getRow(i);
    		Set set = row.entrySet();
    		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
    			@SuppressWarnings({ "unchecked" })
    			Map.Entry<String,Object> entry =(Map.Entry<String,Object>)iterator.next();
    			if(entry.getValue() != null && !entry.getValue().toString().trim().equals("") && ! entry.getValue().equals(new Double(0D))){
    				blankRow = false;
    				break;
    			}
    		}
    		if(!blankRow){
    			ds.addRow(row);
    		}
    	}
    	return ds;
    }
    
    
    /**
     * 将标题写入文件
     * 
     * @param rs
     * @param line
     *            行数从0开始计数
     * @param exportInfo
     * @throws AppException
     */
    public static void writeTitleToSheet(HSSFSheet rs, int line, DataStore exportInfo)
            throws AppException{
    	
    	 // The sheet is checked for null; exportInfo must be non-null, as its size drives the
    	 // loop.
    	 if(rs == null){
    		 throw new AppException("ExcelToolWithPoi:writeTitleToSheet方法的入参【HSSFSheet】为空，请检查！");
    	 }
    	
    	// 获得行对象
        HSSFRow row;
        
        HSSFWorkbook workbook = rs.getWorkbook();
        // One text-format ("@") style is shared by all header cells of this call, so each call
        // adds only one style to the workbook.
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        
        cellStyle.setDataFormat(workbook.createDataFormat().getFormat("@"));
        // An existing row is reused so that other cells on that line survive; createCell still
        // replaces the cell at each written column.
        row = rs.getRow(line);
        if(row == null)
        	row = rs.createRow(line);
        // Header i goes to column i, in the order of the definition rows.
        for(int i = 0;i< exportInfo.size();i++){
        	HSSFCell cell = row.createCell(i);
        	cell.setCellValue(exportInfo.getString(i, "columnName"));
        	cell.setCellStyle(cellStyle);
        }
    }

    /**
     * 将数据写入到文件
     * 
     * @param rs
     * @param startLine
     *            行数从0开始计数
     * @param exportInfo
     * @param vds
     * @throws AppException
     */
    public static void writeDataStoreToSheet(HSSFSheet rs, int startLine,
            DataStore exportInfo, DataStore vds) throws AppException {
    	String type;
    	String mask;
    	if(rs == null){
    		throw new AppException("ExcelToolWithPoi:writeDataStoreToSheet方法的入参【HSSFSheet】为空，请检查！");
    	}
        HSSFWorkbook workbook = rs.getWorkbook();
        
        //获得数据行
        
        for (int i = 0; i < exportInfo.size(); i++) {
        	// Definition i fills column i from startLine down, one cell per data row; type must be
        	// present because it is compared without a null check.
        	type = exportInfo.getString(i, "type");
        	mask = exportInfo.getString(i, "mask");
        	 // 建立新的cell样式 
        	HSSFCellStyle cellStyle = workbook.createCellStyle(); 
        	HSSFDataFormat format = workbook.createDataFormat();
        	//循环rs
        	for(int j = startLine ; j < vds.size() + startLine; j ++){
        		HSSFRow currentRow;
        		currentRow = rs.getRow(j);
        		if(currentRow == null)
        			currentRow = rs.createRow(j);
        		HSSFCell cell = currentRow.createCell(i);
        		if(type.equalsIgnoreCase("string")){
        			String value = "";
        			// A missing key writes "", a missing date leaves the cell without a value but
        			// with the date style, and a missing number writes 0.0.
        			if(vds.containsItem(j - startLine, exportInfo.getString(i, "name"))){
        				value = vds.getString(j - startLine, exportInfo.getString(i, "name"));
        			}
        			cell.setCellValue(value);
        			cellStyle.setDataFormat(format.getFormat("@")); 
        			 // 应用样式 
        			cell.setCellStyle(cellStyle);
        		}else if(type.equalsIgnoreCase("date")){
        			Date value = null;
        			if(vds.containsItem(j - startLine, exportInfo.getString(i, "name"))){
        				value = vds.getDate(j - startLine, exportInfo.getString(i, "name"));
        			}
        			if (value != null)
        				cell.setCellValue(value);
        			// mask is an Excel format string; getFormat returns the index of the format
        			// and registers it first if it is new.
        			cellStyle.setDataFormat(format.getFormat(mask) ); 
        			cell.setCellStyle(cellStyle);
        		}else if(type.equalsIgnoreCase("number")){
        			double value = 0D;
        			if(vds.containsItem(j - startLine, exportInfo.getString(i, "name"))){
        				value = vds.getDouble(j - startLine, exportInfo.getString(i, "name"));
        			}
        			cell.setCellValue(value);
        			cellStyle.setDataFormat(format.getFormat(mask) ); 
        			cell.setCellStyle(cellStyle);
        		}else{
        			String value = "";
        			if(vds.containsItem(j - startLine, exportInfo.getString(i, "name"))){
        				value = vds.getString(j - startLine, exportInfo.getString(i, "name"));
        			}
        			cell.setCellValue(value);
        			cellStyle.setDataFormat(format.getFormat("@")); 
        			cell.setCellStyle(cellStyle);
        		}
        	}
        	
        }
        
        
    }
	

	public static void main(String[] args) {
	}

}
