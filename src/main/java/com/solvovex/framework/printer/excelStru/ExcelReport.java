/*
 * Collects what one parsed template yields: the output file name, the dataset blocks, and lists of
 * variable names, function names, parse errors and assembly errors. Each list is a mutable
 * ArrayList that callers fill through its getter or replace through its setter.
 */
package com.solvovex.framework.printer.excelStru;

import java.util.ArrayList;

public class ExcelReport {
   //代表报表文件名
	private String fileName;
   //代表模板html文件中的数据集元素在该列表中
	private ArrayList<DataSetElement> dataSet;
   //代表模板html文件中的变量元素在该列表中,用于设置模板文件中没有设定任何excel输入框的空excel变量
	private ArrayList<String> variableSet;
   //代表模板html文件中的函数元素在该列表中,用于设置模板文件中没有设定任何excel输入框的变量(函数)
	private ArrayList<String> functionSet;
 //代表模板html文件中的语法错误元素在该列表中,用于在文件内提示模板文件中标记的语法错误
	private ArrayList<String> parseErrorSet;
	//代表装配错误在该列表中,用于在文件内提示装配模板文件时的逻辑和业务错误
	private ArrayList<String> asmErrorSet;
	
	
	public ArrayList<String> getAsmErrorSet() {
		return asmErrorSet;
	}
	public void setAsmErrorSet(ArrayList<String> asmErrorSet) {
		this.asmErrorSet = asmErrorSet;
	}
	public ArrayList<DataSetElement> getDataSet() {
		return dataSet;
	}
	public void setDataSet(ArrayList<DataSetElement> dataSet) {
		this.dataSet = dataSet;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public ArrayList<String> getFunctionSet() {
		return functionSet;
	}
	public void setFunctionSet(ArrayList<String> functionSet) {
		this.functionSet = functionSet;
	}
	public ArrayList<String> getParseErrorSet() {
		return parseErrorSet;
	}
	public void setParseErrorSet(ArrayList<String> parseErrorSet) {
		this.parseErrorSet = parseErrorSet;
	}
	public ArrayList<String> getVariableSet() {
		return variableSet;
	}
	public void setVariableSet(ArrayList<String> variableSet) {
		this.variableSet = variableSet;
	}
	/**
	 * The file name defaults to report.xls and every list starts empty, so getters return null
	 * only after a setter was given null.
	 */
	public ExcelReport()
	{
	  	 fileName="report.xls";
	   	 dataSet=new ArrayList<DataSetElement>();
		 variableSet=new ArrayList<String>();
		 functionSet=new ArrayList<String>();
		 parseErrorSet=new ArrayList<String>();
		 asmErrorSet=new ArrayList<String>();
	}
	
}
