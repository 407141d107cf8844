package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;

import java.io.InputStream;
import java.util.HashMap;

/** 
* @ClassName: PrintFormatGetter 
* @Description: 获取打印格式的抽象类
*/ 
public abstract class PrintFormatGetter {
	
	/** 
	* @Description: 获取模板文件，以流的形式
	* @param mbmc 模板名称
	* @return 打印格式的模板文件流
	* @throws AppException
	*/ 
	public abstract InputStream getFormat(String mbmc) throws AppException;
	
	/** 
	* @Description: 获取模板类型
	* @param mbmc 模板名称
	* @return 模板类型
	* @throws AppException 
	*/ 
	public  abstract String getFormatType(String mbmc) throws AppException;
	
	/** 
	* @Description: 根据打印类型和机器ID获取模板名称
	* @param dylx 打印类型
	* @param biosid 机器ID
	* @return 模板名称
	* @throws AppException 
	*/ 
	public abstract String getMbmc(String dylx,String biosid)throws AppException;
	
	
	/** 
	* @Description: 获得模板中存储的图片
	* @param pictureName 图片名称
	* @return hashMap key为图片名称
	* @throws AppException 
	*/ 
	public abstract HashMap<String,Object> getPicture(String pictureName)throws AppException;
	
	
	
}
