/*
 * Reads one data set value for the data row that filled the parent cell. The evaluated inner text
 * is split at its first dot into a data set name and a column, so "orders.amount" reads column
 * amount of data set orders. A null value prints as an empty string.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.util.DataStore;

/**
 * 解析取数值的结构对应${$R{???.???}}的数据集数据项的值，点前为数据集名称，点后为列名
 */
public class RangeCellElement extends CellElement {

	public RangeCellElement() {
		operator = "$R";
	}

	public String getResult(PrintInfo pi) {

		CellElement ce = (CellElement) getValue();
		String content = ce.getResult(pi);
		int dotPos = content.indexOf(".");
		String dsName = content.substring(0, dotPos);
		String dsColumn = content.substring(dotPos + 1);
		StringBuffer result = new StringBuffer();

		ExcelCell cell = getParentCell();

		StringBuffer sb = new StringBuffer();
		// The expression text, such as "$R{orders.amount}", is printed in place of a value when
		// the row id is negative or the data set cannot be fetched.
		sb.append(getOperator()).append("{").append(
				((CellElement) getValue()).getResult(pi)).append("}");

		try {
			DataStore vds = pi.getDataStore(dsName);
			int rowid = cell.getDsRowId();
			// 行号小于0时返回表达式本身
			if (rowid < 0) {
				return sb.toString();
			}
			// A row id at or past the row count returns an empty string and records no error.
			if (rowid >= 0 && rowid < vds.rowCount()) {
				try {
					Object obj = vds.getObject(rowid, dsColumn);
					if (obj == null) {
						result.append("");
					} else {
						result.append(obj.toString());
					}
				} catch (AppException e) {
					// A column the data store rejects is recorded as an error, and the cell then
					// prints as an empty string.
					cell.getParentSheet().addAsmErrIntoSet(
							"数据集[" + dsName + "]中不存在第["
									+ cell.getMRowId() + "]行的["
									+ dsColumn + "]列!");
				}
			}

		} catch (PrinterAssembleException e) {
			cell.getParentSheet().addAsmErrIntoSet(
					"不合法的表达式:" + sb.toString());
			return sb.toString();
		}

		return result.toString();
	}
}
