/*
 * Builds the jxl writable cell for one output position from a template cell. The cell's format
 * decides whether the original content is written as a date, a number or plain text. If the
 * content fails to parse as the chosen type, the code falls back to a text label with the same
 * format. Callers construct it with the target column, row and source cell, then call getCell.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.excelStru.ExcelCell;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jxl.CellType;
import jxl.biff.FormatRecord;
import jxl.format.Format;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;

/**
 * cell元素的辅助类.根据模版中的信息获得最终的输出内容，按照输出内容的数据类型（日期类型或数字类型）创建cell对象
 * 
 */
public class CellAssister {
	/**
	 * 输出cell所在的列id
	 */
	private int columnid;
	/**
	 * 输出cell所在的行id
	 */
	private int rowid;
	/**
	 * 创建输出cell对象，数据来自此cell
	 */
	private ExcelCell cell;

	public CellAssister(int columnid, int rowid, ExcelCell cell) {
		this.columnid = columnid;
		this.rowid = rowid;
		this.cell = cell;
	}

	/**
	 * Starts from the cell's own type and overrides it only when the format wraps a FormatRecord.
	 * The number check runs after the date check, so a record reporting both ends up as NUMBER.
	 */
	private CellType getCellType() {
		CellType type = cell.getType();
		WritableCellFormat cf = cell.getFormat();
		if (cf == null) {
			type = cell.getType();
		} else {

			Format ft = cf.getFormat();
			if (ft instanceof FormatRecord) {
				FormatRecord fr = (FormatRecord) ft;
				if (fr.isDate())// 如果是日期类型
				{
					type = CellType.DATE;
				}
				if (fr.isNumber())// 如果是数字类型
				{
					type = CellType.NUMBER;
				}
			}
		}
		return type;
	}

	public WritableCell getCell() {
		WritableCellFormat wcfDF = cell.getFormat();
		// 获得cell的数据类型(日期或数字或其他类型)
		CellType type = getCellType();
		// 获得cell的数据内容
		String result = cell.getOriginalContent();
		WritableCell o = null;
		try {
			if (CellType.DATE == type) {
				// The pattern matches the text form produced by Date.toString. Locale.US lets
				// English day and month names parse under any default locale.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				Date date = sdf.parse(result);
				o = new DateTime(columnid, rowid, date, wcfDF);
			} else if (CellType.NUMBER == type) {
				double dcontent = Double.valueOf(result).doubleValue();
				o = new jxl.write.Number(columnid, rowid, dcontent, wcfDF);
			} else {
				o = new Label(columnid, rowid, result, wcfDF);
			}
		} catch (Exception e) {
			// Any failure, such as non-numeric text under a number format or unparseable date
			// text, yields a Label instead of propagating.
			o = new Label(columnid, rowid, result, wcfDF);
		}
		return o;
	}

}
