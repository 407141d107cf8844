package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * jxl helpers. A tableInfo store describes the sheet's columns, one row per column in sheet order:
 * "name" (the DataStore column), "columnName" (the header text) and "type" ("number" cells are
 * written as numbers, everything else as text).
 */
public class ExcelTool {

	public static Workbook getExcelFileByStream(InputStream in) throws AppException {
		try {
			return Workbook.getWorkbook(in);
		} catch (Exception e) {
			throw new AppException(ExceptionCode.FileError, "读取Excel文件出错:" + e.getMessage());
		}
	}

	public static Sheet getSheet(Workbook workbook, int index) throws AppException {
		return workbook.getSheet(index);
	}

	/**
	 * Reads sheet rows beginRow to endRow (exclusive, cut at the sheet's last row) into a DataStore
	 * of String cells named by tableInfo; a titleRow of 0 or more is skipped.
	 */
	public static DataStore getDataStoreBySheet(Sheet sheet, int titleRow, int beginRow, int endRow,
			DataStore tableInfo) throws AppException {
		DataStore ds = new DataStore();
		StringBuilder types = new StringBuilder();
		for (int j = 0; j < tableInfo.rowCount(); j++) {
			types.append(j > 0 ? "," : "").append(tableInfo.getString(j, "name")).append(":s");
		}
		ds.setTypeList(types.toString());
		int end = Math.min(endRow, sheet.getRows());
		for (int i = Math.max(beginRow, 0); i < end; i++) {
			if (i == titleRow) {
				continue;
			}
			DataObject row = new DataObject();
			for (int j = 0; j < tableInfo.rowCount(); j++) {
				row.put(tableInfo.getString(j, "name"), j < sheet.getColumns() ? sheet.getCell(j, i).getContents() : "");
			}
			ds.addRow(row);
		}
		return ds;
	}

	public static WritableWorkbook createWorkbook(OutputStream out) throws AppException {
		try {
			return Workbook.createWorkbook(out);
		} catch (IOException e) {
			throw new AppException(ExceptionCode.IOError, "创建Excel文件出错:" + e.getMessage());
		}
	}

	public static WritableSheet createSheet(WritableWorkbook workbook, String name, int index) throws AppException {
		return workbook.createSheet(name, index);
	}

	/** Writes the columnName of each tableInfo row into row. */
	public static void writeTitleToSheet(WritableSheet sheet, int row, DataStore tableInfo) throws AppException {
		try {
			for (int j = 0; j < tableInfo.rowCount(); j++) {
				sheet.addCell(new Label(j, row, tableInfo.getString(j, "columnName")));
			}
		} catch (jxl.write.WriteException e) {
			throw new AppException(ExceptionCode.IOError, "写Excel出错:" + e.getMessage());
		}
	}

	/** Writes the rows of data from startRow on, in the columns tableInfo lists. */
	public static void writeDataStoreToSheet(WritableSheet sheet, int startRow, DataStore tableInfo, DataStore data)
			throws AppException {
		try {
			for (int i = 0; i < data.rowCount(); i++) {
				for (int j = 0; j < tableInfo.rowCount(); j++) {
					Object v = data.getRow(i).getObject(tableInfo.getString(j, "name"), null);
					if (v instanceof Number && "number".equalsIgnoreCase(tableInfo.getRow(j).getString("type", null))) {
						sheet.addCell(new jxl.write.Number(j, startRow + i, ((Number) v).doubleValue()));
					} else {
						sheet.addCell(new Label(j, startRow + i, v == null ? "" : DataObject.toStr(v)));
					}
				}
			}
		} catch (jxl.write.WriteException e) {
			throw new AppException(ExceptionCode.IOError, "写Excel出错:" + e.getMessage());
		}
	}

	public static void writeWbootAndClose(WritableWorkbook workbook) throws AppException {
		try {
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			throw new AppException(ExceptionCode.IOError, "写Excel出错:" + e.getMessage());
		}
	}

	public static void closeOutputStream(OutputStream out) throws AppException {
		try {
			out.close();
		} catch (IOException e) {
			throw new AppException(ExceptionCode.IOError, "关闭输出流出错:" + e.getMessage());
		}
	}
}
