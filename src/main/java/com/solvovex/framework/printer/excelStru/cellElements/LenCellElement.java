/*
 * Implements len, giving the length of the trimmed parameter, so " ab " gives "2"; null stays
 * null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

public class LenCellElement extends FunctionCellElement {
	public LenCellElement(){
		operator="len";
	}

	public  String getFunctionResult(PrintInfo pi){
		String s=null;
		if(functionPara==null){
			s=null;
		}else{
			String content=functionPara.trim();	//表达式参数
			int len=content.length();
			s=String.valueOf(len);			
		}
		return s;
	}
}
