/*
 * Print-template hook for the framework. The print file name is the model name itself. A
 * template's file name, path, print style and file content are read from one sep.printmodel row
 * matched by model name. The organisation code is ignored throughout, and saving or fetching
 * printer parameters does nothing.
 */
package com.solvovex.apps.custom;

import com.solvovex.framework.custom.PrintCustomInterface;
import com.solvovex.framework.dwPrint.PrintConfigInfo;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 本应用的打印定制，由applicationContext.xml注册到PrintCustomHandler。
 * 打印模板的配置（模板文件、文件名、路径、打印方式）按模板名称存于sep.printmodel，不按区域局部编号区分。
 */
public class AppPrintCustom implements PrintCustomInterface {

	public String getCustomPrintFile(String jgbh, String ModelName) throws AppException {
		// jgbh is ignored; the template name passes through unchanged.
		return ModelName;
	}

	/** 没有该模板的配置时返回null */
	public PrintConfigInfo getPrintConfigInfo(String jgbh, String ModelName) throws Exception {
		Sql sql = new Sql();
		sql.setSql(" select filename, filepath, printstyle, filecontent from sep.printmodel where modelname = ? ");
		sql.setString(1, ModelName);
		DataStore vds = sql.executeQuery();
		if (vds.rowCount() == 0) {
			return null;
		}
		PrintConfigInfo printConfig = new PrintConfigInfo();
		// Only row 0 is read; with duplicate model names, which row comes first is up to the
		// database, since the query has no ORDER BY.
		printConfig.setFileName(vds.getString(0, "filename"));
		printConfig.setFilePath(vds.getString(0, "filepath"));
		printConfig.setPrintStyle(vds.getString(0, "printstyle"));
		printConfig.setFileContent(vds.getBlobAsByteArray(0, "filecontent"));
		return printConfig;
	}

	public void saveModel(DataObject para) throws AppException {
	}

	public DataObject getPrinterPara(DataObject para) throws Exception {
		// Callers always get null, never parameters.
		return null;
	}
}
