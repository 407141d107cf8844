/*
 * Builds an analysis report for a print template from an ExcelSheet, either as a jxl worksheet or
 * as plain text. Each path first copies the sheet's file name, variable, function, data-set,
 * parse-error and assembly-error sets into an ExcelReport. It then writes a fixed sequence of
 * titled sections. In the worksheet form, the two pushWs overloads lay sections down from row 3
 * and return the next free row, which the caller passes to the next section and finally uses to
 * size rows and columns. genReporter reads a template file, builds the report sheet and writes the
 * workbook to the named file.
 */
package com.solvovex.framework.printer.report;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.excelStru.DataSetElement;
import com.solvovex.framework.printer.excelStru.DsNameColumn;
import com.solvovex.framework.printer.excelStru.ExcelReport;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * 打印模板分析报告工具类
 */
public class ParseReporter
{
	/**
	 * ExcelSheet -> ExcelReport
	 * @param sheet
	 *            ExcelSheet
	 * @return ExcelReport，sheet为空时返回null
	 */
	private ExcelReport parseExcelSheetToReport(ExcelSheet sheet)
	{
		// A report is created even for a null sheet and then replaced by null; every caller shown
		// checks for null before calling.
		ExcelReport report = new ExcelReport();
		if (sheet == null)
		{
			report = null;
		}
		else
		{
			report.setFileName(sheet.getFileName());
			report.setAsmErrorSet(sheet.getAsmErrSet());
			report.setFunctionSet(sheet.getFunctionSet());
			report.setDataSet(sheet.getDataSet());
			report.setParseErrorSet(sheet.getParseErrSet());
			report.setVariableSet(sheet.getVariableSet());
		}
		return report;
	}
	/**
	 * 从ExcelSheet生成分析报告sheet，写入WorkBook
	 * @param sheet
	 *            ExcelSheet
	 * @param wwb
	 *            WritableWorkbook
	 * @throws WriteException
	 */
	public static void genReportSheet(ExcelSheet sheet, WritableWorkbook wwb) throws WriteException
	{
		// Returns without creating a sheet on null input, whereas the private overload throws in
		// the same case.
		if (sheet == null || wwb == null)
		{
			return;
		}
		ParseReporter pr = new ParseReporter();
		// Index 0 inserts the report sheet ahead of any sheets already in the workbook.
		WritableSheet ws = wwb.createSheet("分析报告", 0);
		ExcelReport report = pr.parseExcelSheetToReport(sheet);
		// rowid is the next free row, and each pushWs returns the row after its last. For example,
		// file name is row 3, variables 4, functions 5, a two-entry data-set list fills rows 6 and
		// 7, and parse errors start at 8.
		int rowid = 3; //row 累加器
		WritableCellFormat headFormat = pr.getHeadFontFormat();
		// The title sits at column 1, row 2 (zero-based) and is merged across columns 1 to 4 once
		// all sections are written.
		Label lb = new Label(1, 2, "打印模板分析报告", headFormat); ;
		ws.addCell(lb);
		String s = "模板文件：";
		String content = report.getFileName();
		rowid = pr.pushWs(s, rowid, content, ws);
		s = "自定义变量:";
		// Variables and functions are flattened into one string, so each takes a single row.
		content = pr.getStringFromList(report.getVariableSet());
		rowid = pr.pushWs(s, rowid, content, ws);
		s = "内置函数:";
		content = pr.getStringFromList(report.getFunctionSet());
		rowid = pr.pushWs(s, rowid, content, ws);
		s = "数据集合:";
		// Each data set becomes one string, so the list overload gives each set its own numbered
		// row.
		ArrayList<?> list = pr.getStringFromDs(report.getDataSet());
		rowid = pr.pushWs(s, rowid, list, ws);
		s = "解析错误列表:";
		list = report.getParseErrorSet();
		rowid = pr.pushWs(s, rowid, list, ws);
		s = "装配错误列表:";
		list = report.getAsmErrorSet();
		// This path also lists assembly errors; the instance path used by genReporter stops after
		// parse errors.
		rowid = pr.pushWs(s, rowid, list, ws);

		//单元格合并
		ws.mergeCells(1, 2, 4, 2);
		//调整格式
		for (int i = 1; i < rowid; i++)
		{
			// The loop index serves as both a column and a row number, so columns 1 to rowid-1 get
			// width 30 and rows 1 to rowid-1 get height 400.
			ws.setColumnView(i, 30);
			ws.setRowView(i, 400);
		}
		// This must run after the loop, or the 400 set for row 2 inside it would overwrite the
		// taller title row.
		ws.setRowView(2, 700);
	}
	//head字体格式+BORDER
	private WritableCellFormat getHeadFontFormat() throws WriteException
	{
		// Bold 20-point font, centred both ways with a thin border on all sides, used only for the
		// report title.
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"),
				20, WritableFont.BOLD);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		wcf.setAlignment(Alignment.CENTRE);
		wcf.setVerticalAlignment(VerticalAlignment.CENTRE);
		return wcf;
	}
	//list to string
	private String getStringFromList(ArrayList<?> list)
	{
		// Entries are appended back to back with no separator, and each must be a String or the
		// cast throws ClassCastException. A null or empty list yields the placeholder text
		// instead.
		StringBuffer sb = new StringBuffer();
		String s;
		if (list == null || list.size() == 0)
		{
			sb.append("无");
			s = sb.toString();
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				String s1 = (String) list.get(i);
				sb.append(s1);

			}
			s = sb.toString();
		}
		return s;
	}
	//dataset list to string list
	private ArrayList<String> getStringFromDs(ArrayList<?> dsList)
	{
		// Returns an empty list, never null, for null or empty input. Each element must be a
		// DataSetElement with a non-null column list. It becomes one line: a fixed prefix, the set
		// name, a fixed suffix, then each column in brackets, e.g. columns a and b give " [a]  [b]
		// ".
		ArrayList<String> list = new ArrayList<String>();
		if (dsList == null || dsList.size() == 0)
		{
			return list;
		}
		else
		{
			for (int i = 0; i < dsList.size(); i++)
			{
				StringBuffer sb = new StringBuffer();
				DataSetElement dse = (DataSetElement) dsList.get(i);
				String dsname = dse.getDsName();
				sb.append("数据集合[").append(dsname).append("]包含的数据项：");
				ArrayList<?> columns = dse.getColumnlist();
				for (int j = 0; j < columns.size(); j++)
				{
					DsNameColumn dnc = (DsNameColumn) columns.get(j);
					String columnName = dnc.getDscolumn();
					sb.append(" [").append(columnName).append("] ");
				}
				list.add(sb.toString());
			}
		}
		return list;
	}
	//标题字体格式+BORDER
	private WritableCellFormat getTitleFontFormat() throws WriteException
	{
		// 12-point plain font, vertically centred and bordered, for section titles in column 1.
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"),
				12, WritableFont.NO_BOLD);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setVerticalAlignment(VerticalAlignment.CENTRE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}
	//内容字体格式+BORDER
	private WritableCellFormat getContentFontFormat() throws WriteException
	{
		// 10-point plain bordered font for content cells spanning columns 2 to 4.
		WritableFont wf = new WritableFont(WritableFont.createFont("宋体"),
				10, WritableFont.NO_BOLD);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}
	/**
	 *
	 * @param title String 标题
	 * @param rowid int
	 * @param content String
	 * @param ws WritableSheet
	 * @return int 下一行的行号
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private int pushWs(String title, int rowid, String content,
			WritableSheet ws) throws RowsExceededException, WriteException
	{
		// A null or empty title writes nothing and returns rowid unchanged, so the section takes
		// no row.
		if (title == null || "".equals(title))
		{
			//什么都不做
		}
		else
		{
			WritableCellFormat wcf = getTitleFontFormat();
			WritableCellFormat wcfc = getContentFontFormat();
			Label lb1 = new Label(1, rowid, title, wcf);
			ws.addCell(lb1);

			Label lb11;
			// Null or empty content shows the placeholder rather than a blank cell.
			if (content == null || "".equals(content))
			{
				lb11 = new Label(2, rowid, "无", wcfc);
			}
			else
			{
				lb11 = new Label(2, rowid, content, wcfc);
			}
			ws.addCell(lb11);
			// Content is merged across columns 2 to 4 to give long text the full width.
			ws.mergeCells(2, rowid, 4, rowid);

			rowid++;
		}
		return rowid;
	}
	/**
	 * 每个列表项占一行，标题单元格纵向合并
	 *
	 * @param title String
	 * @param rowid int
	 * @param list ArrayList<?>
	 * @param ws WritableSheet
	 * @return int 下一行的行号
	 */
	private int pushWs(String title, int rowid, ArrayList<?> list,
			WritableSheet ws) throws RowsExceededException, WriteException
	{
		// mrow is the next free row; it stays at rowid when the title is empty.
		int mrow = rowid;
		if (title == null || "".equals(title))
		{
			//什么都不做
		}
		else
		{
			WritableCellFormat wcf = getTitleFontFormat();
			WritableCellFormat wcfc = getContentFontFormat();
			Label lb1 = new Label(1, rowid, title, wcf); //title
			// An empty list still takes one row with the placeholder, so every titled section uses
			// at least one row.
			if (list == null || list.size() == 0) //当为空时，打印“无”
			{
				Label lb11 = new Label(2, rowid, "无", wcfc);
				ws.addCell(lb1);
				ws.addCell(lb11);
				ws.mergeCells(2, rowid, 4, rowid);
				mrow = rowid + 1;
			}
			else
			{
				ws.addCell(lb1);
				mrow = rowid;
				for (int i = 0; i < list.size(); i++)
				{
					String content = list.get(i).toString();
					StringBuffer sb = new StringBuffer();
					// Entries are numbered from 1, e.g. the third shows as "3. text". toString
					// accepts non-String entries, but a null entry throws NullPointerException.
					sb.append(i + 1).append(". ").append(content);
					Label lb11 = new Label(2, mrow, sb.toString(), wcfc);
					ws.addCell(lb11);
					ws.mergeCells(2, mrow, 4, mrow);
					mrow++;
				}
				// The title cell is merged down over all rows the entries used, e.g. rowid 6 with
				// two entries merges rows 6 to 7.
				ws.mergeCells(1, rowid, 1, mrow - 1);
			}
		}
		return mrow;
	}
	//生成jxl的WORKBOOK报告
	public void genReporter(String modelXlsPath, String genFileName) throws
			PrinterAssembleException
	{
		// A null sheet name makes the worksheet writer fall back to "sheet1".
		genReporter(modelXlsPath, null, genFileName);
	}
	/**
	 * 生成jxl的WORKBOOK报告
	 *
	 * @param modelXlsPath
	 *            String
	 * @param sheetName
	 *            String
	 * @param genFileName
	 *            String
	 */
	public void genReporter(String modelXlsPath, String sheetName,
			String genFileName) throws PrinterAssembleException
	{
		// Both names are checked before the template is read, so an empty name fails without
		// touching the file system.
		if (modelXlsPath == null || "".equals(modelXlsPath))
		{
			throw new PrinterAssembleException("模板文件名为空，请维护！");
		}
		if (genFileName == null || "".equals(genFileName))
		{
			throw new PrinterAssembleException("生成文件名为空，请维护！");
		}
		ExcelSheet excelsheet =ExcelSheet.readDefaultSheetFromFile(modelXlsPath);
		// The caller's path replaces the file name the read sheet carried, so the report shows
		// this path.
		excelsheet.setFileName(modelXlsPath);
		genReportXls(excelsheet, sheetName,genFileName);
	}
	//生成String类型的报告
	public String genReporterString(String modelXlsPath) throws
			PrinterAssembleException
	{
		if (modelXlsPath == null || "".equals(modelXlsPath))
		{
			throw new PrinterAssembleException("模板文件名为空，请维护！");
		}
		ExcelSheet excelsheet =ExcelSheet.readDefaultSheetFromFile(modelXlsPath);
		excelsheet.setFileName(modelXlsPath);
		return genReportSheetString(excelsheet);
	}

	private void genReportSheet(String sheetname, ExcelSheet sheet, WritableWorkbook wwb) throws
			WriteException, PrinterAssembleException
	{
		if (sheet == null || wwb == null)
		{
			throw new PrinterAssembleException("生成报告时，传入的SHEET或WORKBOOK为空，请检查！");

		}
		// A null or empty name falls back to "sheet1"; the sheet goes to index 0.
		WritableSheet ws = wwb.createSheet(sheetname == null || "".equals(sheetname) ? "sheet1" : sheetname, 0);
		ExcelReport report = parseExcelSheetToReport(sheet);
		int rowid = 3; //row 累加器
		WritableCellFormat headFormat = getHeadFontFormat();
		Label lb = new Label(1, 2, "打印模板分析报告", headFormat); ;
		ws.addCell(lb);
		String s = "模板文件：";
		String content = report.getFileName();
		rowid = pushWs(s, rowid, content, ws);
		s = "自定义变量:";
		content = getStringFromList(report.getVariableSet());
		rowid = pushWs(s, rowid, content, ws);
		s = "内置函数:";
		content = getStringFromList(report.getFunctionSet());
		rowid = pushWs(s, rowid, content, ws);
		s = "数据集合:";
		ArrayList<?> list = getStringFromDs(report.getDataSet());
		rowid = pushWs(s, rowid, list, ws);
		s = "解析错误列表:";
		list = report.getParseErrorSet();
		rowid = pushWs(s, rowid, list, ws);

		//单元格合并
		ws.mergeCells(1, 2, 4, 2);
		//调整格式
		for (int i = 1; i < rowid; i++)
		{
			ws.setColumnView(i, 30);
			ws.setRowView(i, 400);
		}
		ws.setRowView(2, 700);


	}
	//生成String类型的sheet报告
	private String genReportSheetString(ExcelSheet sheet) throws
			PrinterAssembleException
	{
		if (sheet == null)
		{
			throw new PrinterAssembleException("生成报告时，传入的SHEET或WORKBOOK为空，请检查！");
		}
		// Each section is a title line followed by content lines, each ending in a newline. Lists
		// are numbered from 1 as in the worksheet form, and assembly errors are not included.
		StringBuffer sb = new StringBuffer();
		ExcelReport report = parseExcelSheetToReport(sheet);

		sb.append("模板文件：").append("\n");
		String content = report.getFileName();
		sb.append(content).append("\n");
		sb.append("自定义变量：").append("\n");
		content = getStringFromList(report.getVariableSet());
		sb.append(content).append("\n");
		sb.append("内置函数：").append("\n");
		content = getStringFromList(report.getFunctionSet());
		sb.append(content).append("\n");
		sb.append("数据集合：").append("\n");
		ArrayList<?> list = getStringFromDs(report.getDataSet());
		// getStringFromDs never returns null, so only the empty check can be true here.
		if (list == null || list.size() == 0) //当为空时，打印“无”
		{
			sb.append("无").append("\n");
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				content = list.get(i).toString();
				sb.append(i + 1).append(". ").append(content).append("\n");
			}

		}
		sb.append("解析错误列表:").append("\n");
		list = report.getParseErrorSet();
		if (list == null || list.size() == 0) //当为空时，打印“无”
		{
			sb.append("无").append("\n");
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				content = list.get(i).toString();
				sb.append(i + 1).append(". ").append(content).append("\n");
			}

		}
		return sb.toString();
	}

	private void genReportXls(ExcelSheet sheet,String sheetName,String fileName) throws
			PrinterAssembleException
	{
		if (sheet == null)
		{
			throw new PrinterAssembleException("产生检查文件时，传入的SHEET为空，请检查！");

		}
		if (fileName == null || "".equals(fileName))
		{
			throw new PrinterAssembleException("产生检查文件时，生成的文件名为空，请检查！");
		}

		try
		{
			// The finally block closes the workbook whether or not building the sheet succeeds.
			WritableWorkbook wwb = Workbook.createWorkbook(new File(fileName));

			try
			{
				genReportSheet(sheetName,sheet, wwb);
				// write must come before close, or the workbook is closed with nothing in it. Any
				// exception in this block is printed and passed to the caller.
				wwb.write();
			}
			finally
			{
				wwb.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// This also catches the PrinterAssembleException from genReportSheet and rethrows it
			// with the fixed prefix added to its message.
			throw new PrinterAssembleException("产生检查文件失败：" + e.getMessage());
		}
	}

}
