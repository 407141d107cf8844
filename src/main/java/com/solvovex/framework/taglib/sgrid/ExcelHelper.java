/*
 * Builds an .xls workbook with Apache POI HSSF from a DataStore and returns its bytes. tableInfo
 * describes the columns through the keys columnName, name, type and mask, and data holds the
 * records. getSheetNum works out how many sheets of EXPORT_ROWCOUNT_IN_ONE_SHEET rows are needed.
 * dsToExcel then gives each sheet a text header row and its slice of records, and writes the
 * workbook to memory.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelHelper
{
	
	/**
	 * Data rows per sheet. With the header row a sheet holds 65536 rows, which is the .xls row
	 * limit.
	 */
	private static final int EXPORT_ROWCOUNT_IN_ONE_SHEET = 65535;
	//计算所需页数
	private static int getSheetNum(DataStore data)
	{
		int n = 0;
		int m = data.size();
		
		// Ceiling division done by repeated subtraction. For 70000 rows one pass leaves m at 4465
		// and n at 1, and the remainder adds a second sheet. Exactly 65535 rows leaves m at 0 and
		// gives 1 sheet.
		while (m/EXPORT_ROWCOUNT_IN_ONE_SHEET>0)
		{
			m = m-EXPORT_ROWCOUNT_IN_ONE_SHEET;
			n++;
		}
		if(m>0)
			n++;
		return n;
	}
	public static byte[] dsToExcel(DataStore data,DataStore tableInfo) throws AppException
	{
		ByteArrayOutputStream os = null;
		HSSFSheet sheet;
		HSSFRow row;
		HSSFCell cell;
		
		
		HSSFCellStyle cellStyle;
		HSSFDataFormat dataFormat;
        String type;
        String mask;
        String name;
    	HSSFWorkbook wb ;
		
		DataStore dsPart;
		
		try {
		// With no records the caller gets null instead of an empty file.
		if(data.size()<=0)
			return null;
		
		int nSheetNum = getSheetNum(data);
		
		wb = new HSSFWorkbook();
		
		for(int j=0;j<nSheetNum;j++)
		{
			sheet = wb.createSheet("sheet"+ j);// 创建一个sheet
			
			row = sheet.createRow(0);
			
			//生成表头
			for (int i = 0; i < tableInfo.size(); i++) {
				cell = row.createCell(i);
				cellStyle = wb.createCellStyle();
				dataFormat = wb.createDataFormat();
				String str = tableInfo.getString(i, "columnName");
				cell.setCellValue(str);
				cellStyle.setDataFormat(dataFormat.getFormat("@"));
				cell.setCellStyle(cellStyle);
			}
			//生成数据内容
			int start=j*EXPORT_ROWCOUNT_IN_ONE_SHEET;
			int end = 0;
			// Every sheet but the last takes a full block. The last ends at data.size(), so with
			// 70000 rows sheet1 covers rows 65535 to 70000.
			if(j!=nSheetNum-1)
				end = (j+1)*EXPORT_ROWCOUNT_IN_ONE_SHEET;
			else
				end = data.size();
			dsPart = data.subDataStore(start, end);
			
			for(int i=0;i<tableInfo.size();i++)
			{
				cellStyle = wb.createCellStyle();
				dataFormat = wb.createDataFormat();
				type = tableInfo.getString(i, "type");
				mask = tableInfo.getString(i, "mask");
				name = tableInfo.getString(i, "name");
				for (int k = 0; k < dsPart.size(); k++) {
					// Rows are created only while the first column is filled and are fetched for
					// the later columns, so column 0 must run first. With an empty tableInfo no
					// data rows are written.
					if(i==0)
						row = sheet.createRow(k+1);
					else
						row = sheet.getRow(k+1);
					cell = row.createCell(i);
					
					if (type.equalsIgnoreCase("string")) {
						String str = "";
						if (dsPart.containsItem(k, name)) {
							str = dsPart.getString(k, name);
						} 
						cell.setCellValue(str);
						cellStyle.setDataFormat(dataFormat.getFormat("@"));
						cell.setCellStyle(cellStyle);
					} else if (type.equalsIgnoreCase("date")) {
						Date d = null;
						if (dsPart.containsItem(k, name)) {
							d = dsPart.getDate(k, name);
						}
						// A missing or null date leaves the cell empty but still gives it the mask
						// style.
						if (d != null) {
							cell.setCellValue(d);
						}
						cellStyle.setDataFormat(dataFormat.getFormat(mask));
						cell.setCellStyle(cellStyle);
					} else if (type.equalsIgnoreCase("number")) {
						// A missing number is written as 0 instead of being left blank.
						double d = 0;
						if (dsPart.containsItem(k, name)) {
							d = dsPart.getDouble(k, name);
						}
						cell.setCellValue(d);
						cellStyle.setDataFormat(dataFormat.getFormat(mask));
						cell.setCellStyle(cellStyle);
					} else
					{
						String str = "";
						if (dsPart.containsItem(k, name)) {
							str = dsPart.getString(k, name);
						} 
						cell.setCellValue(str);
						cellStyle.setDataFormat(dataFormat.getFormat("@"));
						cell.setCellStyle(cellStyle);
					}
				}
			}
		
		}
		
		os = new ByteArrayOutputStream();
		
			wb.write(os);
			return os.toByteArray();
		} catch (Exception e) {
			throw new AppException(e);
		} 
		finally {
			if (os!=null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

}
