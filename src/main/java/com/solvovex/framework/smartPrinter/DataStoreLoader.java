/*
 * Adapts a DataStore to the JasperReports JRDataSource contract: the engine calls next() to move a
 * row cursor that starts at -1, then getFieldValue() to read each field of the current row by the
 * field's name. After reset() drops the DataStore, next() returns false and rowCount() returns 0.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class DataStoreLoader implements JRDataSource {
	private int iCurrentLine = -1;
	private DataStore iDsToPrint;

	public DataStoreLoader(DataStore vds) {
		iDsToPrint = vds;
		iCurrentLine = -1;
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object o = null;

		if (iDsToPrint != null
				&& (iCurrentLine <= iDsToPrint.rowCount() - 1)) {
			try {
				o = iDsToPrint.getObject(iCurrentLine, field.getName());
			} catch (AppException e) {
				throw new JRException("获取数据集中的变量"
						+ field.getName() + "】时，出现错误："
						+ e.getMessage());
			}
		}

		return o;
	}

	public boolean next() throws JRException {
		boolean ret = false;

		if (iDsToPrint != null && iDsToPrint.rowCount() != 0) {
			// The cursor moves only when rows exist; with 3 rows it takes 0, 1, 2, and the step to
			// 3 returns false.
			iCurrentLine++;

			if (iCurrentLine < iDsToPrint.rowCount())
				ret = true;
		}

		return ret;
	}

	public int rowCount() {
		return iDsToPrint == null ? 0 : iDsToPrint.rowCount();
	}

	public void reset() {
		iDsToPrint = null;
		iCurrentLine = -1;
	}
	
}
