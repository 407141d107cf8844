/*
 * A cell whose printed text is its raw template content, whatever PrintInfo holds.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.data.PrintInfo;

public class ExcelTextCell extends ExcelCell {

	public String getResultString(PrintInfo pi) {
		return getOriginalContent();
	}	
}
