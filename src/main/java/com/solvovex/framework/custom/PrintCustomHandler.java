/*
 * Forwards print customization to a static PrintCustomInterface installed through the instance
 * setter, and falls back to fixed results when none is set. getCustomPrintFile then returns the
 * given template name unchanged, getPrintConfigInfo and getPrinterPara return null, and saveModel
 * does nothing.
 */
package com.solvovex.framework.custom;

import com.solvovex.framework.dwPrint.PrintConfigInfo;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

public class PrintCustomHandler {
	
	/**
	 * Static, so one setter call on any instance takes effect for every caller.
	 */
	public static PrintCustomInterface printCustomInterface;
	
	public PrintCustomHandler(){
		
	}

	/**
	 * 取定制的打印文件
	 * @param jgbh
	 * @param ModelName
	 * @return
	 * @throws AppException
	 */
	public static String getCustomPrintFile(String jgbh,String ModelName) throws AppException  {
		// With no hook installed, getCustomPrintFile(jgbh, "A") returns "A" and ignores jgbh.
		if(printCustomInterface != null){
			return printCustomInterface.getCustomPrintFile(jgbh,ModelName);
		} else
			return ModelName;
	}
	
	/**
	 * 取打印配置信息
	 * @param jgbh
	 * @param ModelName
	 * @return
	 * @throws Exception
	 */
	public static PrintConfigInfo getPrintConfigInfo(String jgbh,String ModelName) throws Exception {
		if(printCustomInterface == null)
			return null;
		else
			return printCustomInterface.getPrintConfigInfo(jgbh,ModelName);
	} 
	
	/**
	 * 保存打印配置信息
	 * @param para<br>
	 * jgbh:区域局部编号<br>
	 * modelname:模板名称<br>
	 */
	public static void saveModel(DataObject para) throws AppException{
		// Skipped when no hook is set, so nothing is stored and no error is raised.
		if(printCustomInterface != null)
			printCustomInterface.saveModel(para);
	}
	
	/**
	 * 根据特定条件获取打印机参数 
	 * @param para<br>
	 * previewOPrint:是预览打印(=print)还是直接打印(=eprint)<br>
	 * printData:打印的内容串<br>
	 * url:打印服务器地址<br>
	 * port:打印服务器端口<br>
	 * printerName:打印机名 <br>
	 * @return
	 * @throws Exception
	 */
	public static DataObject getPrinterPara(DataObject para) throws Exception{
		// A null result here only means that no hook is installed; callers must handle it before
		// reading printer settings.
		if(printCustomInterface == null)
			return null;
		else
			return printCustomInterface.getPrinterPara(para);
	}  
	
	public PrintCustomInterface getPrintCustomInterface() {
		return printCustomInterface;
	}

	public void setPrintCustomInterface(PrintCustomInterface printCustomInterface) {
		PrintCustomHandler.printCustomInterface = printCustomInterface;
	}

	
}
