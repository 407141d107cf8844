/*
 * Implements lowerCase, lower-casing the trimmed parameter using the default locale; null stays
 * null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

public class LowerCaseCellElement extends FunctionCellElement {
	public LowerCaseCellElement(){
		operator="lowerCase";
	}

	public  String getFunctionResult(PrintInfo pi){
		String s=null;
		if(functionPara==null){
			s=null;
		}else{
			String content=functionPara.trim();	//表达式参数
			s=content.toLowerCase();			
		}
		return s;
	}
}
