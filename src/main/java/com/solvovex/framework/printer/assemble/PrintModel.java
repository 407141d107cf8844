/*
 * Pairs a template file path with the default sheet read from that Excel file. The constructor and
 * setters are private, so getPrintModelFromExcelFile is the only way to get a filled instance.
 * Read failures arrive as PrinterAssembleException from ExcelSheet.readDefaultSheetFromFile.
 */
package com.solvovex.framework.printer.assemble;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

/**
 * 一个打印模板实体对应一个PrintModel对象，同时一个打印模板区分出多个sheet的话，每个sheet
 * 设置为一个PrintModel对象。
 */
public class PrintModel {

	private String modelName = null;

	private ExcelSheet sheet = null;

	private PrintModel() {

	}

	private void setModelName(String modelName) {
		this.modelName = modelName;
	}

	private void setSheet(ExcelSheet sheet) {
		this.sheet = sheet;
	}

	public String getModelName() {
		return modelName;
	}

	public ExcelSheet getSheet() {
		return sheet;
	}

	/**
	 * 从excel文件加载PrintModel
	 * 
	 * @param fileName
	 *            包括路径的完整文件名
	 * @return PrintModel对象
	 * @throws PrinterAssembleException
	 */
	public static PrintModel getPrintModelFromExcelFile(String fileName)
			throws PrinterAssembleException {
		PrintModel model = new PrintModel();
		// The model name is the full path exactly as passed in, not a name derived from it.
		model.setModelName(fileName);

		model.setSheet(ExcelSheet.readDefaultSheetFromFile(fileName));

		return model;

	}

	/**
	 * 从excel文件字节流加载PrintModel,功能暂时未实现
	 * 
	 * @param excelFileBytes
	 * @return 始终为null
	 */
	public static PrintModel getPrintModelFromBytes(byte[] excelFileBytes) {
		return null;
	}

}
