package com.solvovex.framework.custom;

import com.solvovex.framework.dwPrint.PrintConfigInfo;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

public interface PrintCustomInterface {
	
	/**
	 * 根据区域局部编号和模板名称取得定制的模板名称
	 * @param jgbh 区域局部编号
	 * @param ModelName 模板名称
	 * @return 返回定制的模板名称 
	 * @throws AppException
	 */
	public String getCustomPrintFile(String jgbh,String ModelName) throws AppException;

	/**
	 * 根据区域局部编号和模板名称获取打印配置信息 返回PrintConfigInfo对象 其中包含所需配置的信息
	 * @param jgbh 区域局部编号
	 * @param ModelName 模板名称
	 * @return PrintConfigInfo  返回打印配置信息
	 * @throws Exception
	 */
	public PrintConfigInfo getPrintConfigInfo(String jgbh,String ModelName) throws Exception;
	
	/**
	 * 保存打印配置信息
	 * @param para 
	 * jgbh:区域局部编号<br>
	 * modelname:模板名称<br>
	 */
	public void saveModel(DataObject para) throws AppException;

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
	public DataObject getPrinterPara(DataObject para) throws Exception;
	
}
