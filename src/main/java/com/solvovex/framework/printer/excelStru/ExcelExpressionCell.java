/*
 * A cell whose text is its CellElement evaluated against the given PrintInfo; setElement has to be
 * called before getResultString.
 */
package com.solvovex.framework.printer.excelStru;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.cellElements.CellElement;

public class ExcelExpressionCell extends ExcelCell {
    //表达式值对象
	private CellElement element;
	
		public String getResultString(PrintInfo pi) {
			return element.getResult(pi);
		}

		public CellElement getElement() {
			return element;
		}

		public void setElement(CellElement element) {
			this.element = element;
		}
		
		
  
}
