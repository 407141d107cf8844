/*
 * Implements int by parsing, as a long, the part of the trimmed parameter before the first dot, so
 * "12.75" gives "12". Failure returns the operator followed by the value's text in brackets.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

public class IntCellElement extends FunctionCellElement {
	public IntCellElement(){
		operator="int";
	}

	public String getFunctionResult(PrintInfo pi) {
		String result;

		if(functionPara==null){
			result=null;
		}else{
			String s=functionPara.trim();
			try{
			     long num = Long.parseLong(ParseTool.getWordBySpilt(s,".").get(0).toString());
			      result= String.valueOf(num);
			} catch(Exception e){
			      result = getOperator() +"("+getValue().toString()+")";
			}

		}
		return result;
	}

}
