/*
 * Reads dBase (DBF) data into DataStore rows and writes DataStore rows out as DBF files, either
 * streamed as an HTTP download or returned as bytes. On the read side, getStreamByFile checks an
 * upload's name and wraps its bytes in a stream. That stream goes to importToDS or
 * getDataStoreFromDBF, which map file columns to DataStore keys, convert each cell to the
 * requested type, and add one DataObject per record; closeInputStream releases the stream
 * afterwards. On the write side, each export method first builds a DBFField array from a
 * definition string or a tableinfo DataStore. It then fills one Object array per row in that same
 * column order and writes it with DBFWriter in GBK.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Has no fields; every method is static and works only on its arguments and the streams passed in.
 */
public class DBFUtil {
	
	/**
	 * 获取数据文件InputStream
	 * 
	 * @param file
	 *            上传文件
	 * @return 数据文件InputStream
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static InputStream getStreamByFile(CommonsMultipartFile file) throws AppException, BusinessException {
		// Stays null when no file is given, so callers get null back rather than an exception and
		// must check before reading.
		InputStream inputstream = null;
		if (file != null) {
			String fileName = file.getOriginalFilename();
			// The upper-cased name is searched for ".DBF" anywhere in it, not only at the end, so
			// "a.dbf" and "A.DBF" pass while "a.xls" is rejected.
			if (fileName.toUpperCase().indexOf(".DBF") < 0) 
			{
				// The message shows the text from the last dot, so "report.xls" reports ".xls"; a
				// name with no dot is shown whole.
				int dotIndex = fileName.lastIndexOf(".");
				throw new BusinessException("文件读取失败，系统不支持【" + (dotIndex < 0 ? fileName : fileName.substring(dotIndex, fileName.length())) + "】数据文件,请检查！");
			}
			try {
				// The whole upload is loaded into memory, so the returned stream does not depend
				// on the upload staying open.
				inputstream = new ByteArrayInputStream(file.getBytes());
			} catch (Exception e) {
				// Any failure while reading the bytes becomes a BusinessException that carries
				// only the cause's message.
				throw new BusinessException("文件读取异常，获取文件流时出错!错误信息为：" + e.getMessage());
			}
		}
		return inputstream;
	}
	
	/**
	 * 关闭文件流
	 * 
	 * @param inputstream
	 * @throws AppException
	 */
	public static void closeInputStream(InputStream inputstream) throws AppException {
		// A null stream is ignored; a failure on close is passed to Alert.FileError with the
		// cause's message instead of being thrown here.
		if (inputstream != null) {
			try {
				inputstream.close();
			} catch (Exception e) {
				Alert.FileError("文件读取异常，关闭文件流时出错!错误信息为：" + e.getMessage());
			}
		}
	}
	
	/**
	 * 从dBase文件中导入数据
	 * 
	 * @param inputstream
	 *            dBase文件流
	 * @param startLine
	 *            开始行,行号以0开始
	 * @return DataStore 数据
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataStore getDataStoreFromDBF(InputStream inputstream, int startLine, DataStore tableInfo)
			throws AppException, BusinessException {
		// The large end line is clamped to the file's record count by the four-argument overload,
		// so every record from startLine onward is read.
		return getDataStoreFromDBF(inputstream, startLine, 100000000, tableInfo);
	}
	
	/**
	 * structureDefinition is a comma-separated list of "datasetKey:fileColumn:type", e.g.
	 * "code:1:string,amt:AMOUNT:double", where fileColumn is either a 1-based position or a DBF
	 * column name.
	 */
	public static DataStore importToDS(InputStream inputstream, String structureDefinition) throws AppException,
	BusinessException {
		DataStore vds = new DataStore();
		try {
			String[] importInfo = structureDefinition.split(",");
			String[] fileColNames = new String[importInfo.length];
			String[] vdsColNames = new String[importInfo.length];
			String[] types = new String[importInfo.length];
			for (int i = 0; i < importInfo.length; i++) {
				// String.split drops trailing empty parts, so "a:b:" yields two parts and is
				// rejected here like any entry that lacks three parts.
				if (importInfo[i].split(":").length != 3) {
					throw new AppException("配置的DBF导出信息格式【" + structureDefinition + "】错误，请检查！");
				}
				vdsColNames[i] = importInfo[i].split(":")[0]; // 数据集字段名称
				fileColNames[i] = importInfo[i].split(":")[1]; // 文件字段名称
				types[i] = importInfo[i].split(":")[2];
			}
			// The reader reads the header from the stream at once; the charset must be set before
			// records are read so that character fields decode as GBK.
			DBFReader dbfReader = new DBFReader(inputstream);
			dbfReader.setCharactersetName("GBK");
			// 1. 获取dbf表的字段名称列表
			String[] titles = getColumnsByDBF(dbfReader);
			// 2. 构造vds列表，求vds列表长度
			int length = titles.length;
			// 3. 设置vds的type
			if (types.length > 0 && types[0] != null && !types[0].equalsIgnoreCase("")) {
				// Built only when the first entry has a non-empty type; "int" and "double" are
				// both recorded as "number", and other types are stored lower-cased, so
				// "amt:3:INT" maps amt to number.
				HashMap<String, String> typeMap = new HashMap<String, String>();
				for (int i = 0; i < types.length; i++) {
					if ("int".equalsIgnoreCase(types[i].toLowerCase()) || "double".equalsIgnoreCase(types[i].toLowerCase())) {
						typeMap.put(vdsColNames[i], "number");
					}
					else {
						typeMap.put(vdsColNames[i], types[i].toLowerCase());
					}
				}
				vds.setTypeList(typeMap);
			}
			// 4. 读取数据部分
			for (int i = 0; i < dbfReader.getRecordCount(); i++) {
				// One DataObject is built per record and added only after every configured column
				// has been filled.
				DataObject temp = new DataObject();
				Object[] record = dbfReader.nextRecord();
				// A null record adds no row, so the result can have fewer rows than the record
				// count.
				if (record != null) {
					for (int j = 0; j < vdsColNames.length; j++) {
						String vdsName = vdsColNames[j];
						String type = types[j];
						String fileColName = fileColNames[j];
						int index = -1;
						// 列配置为数字时按序号取列(从1开始)，否则按列名查找
						try {
							// A numeric setting is a 1-based position, so "3" selects index 2; any
							// text that is not a number leaves index at -1 and falls through to
							// the name search.
							index = Integer.parseInt(fileColName) - 1;
						} catch (Exception e) {
						}
						if (titles != null && index == -1) {
							for (int k = 0; k < titles.length; k++) {
								// Titles are already trimmed and upper-cased, and the match
								// ignores case, so "amount" finds AMOUNT; the configured name
								// itself is not trimmed.
								if (titles[k].equalsIgnoreCase(fileColName)) {
									index = k;
									break;
								}
							}
						}
						// A single unknown column aborts the whole import, not just that row.
						if (index == -1)
							throw new AppException("导入的DBF文件中不存在配置的列【" + fileColName + "】");
						// The DBF field type (C character, N numeric, D date) decides how the raw
						// cell is read in every branch below.
						DBFField field = dbfReader.getField(index);
						// With no type, the native value is kept: text trimmed, numbers as double
						// with empty cells left null, and dates as Date.
						if (type == null || "".equalsIgnoreCase(type)) {
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								String value = ((String) record[index]).trim();
								temp.put(vdsName, value);
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								temp.put(vdsName, record[index] == null ? null : ((Number) record[index]).doubleValue());
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								Date date = (Date) record[index];
								temp.put(vdsName, date);
							} else {
								temp.put(vdsName, record[index]);
							}
						} else if ("string".equalsIgnoreCase(type)) {
							String value = null;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								value = ((String) record[index]).trim();
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								value = record[index] == null ? null : String.valueOf(record[index]);
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								value = DateUtil.dateToString((Date) record[index]);
							} else {
								value = ((String) record[index]).trim();
							}
							temp.put(vdsName, value);
						} else if ("double".equalsIgnoreCase(type)) {
							// A blank text cell or an empty numeric cell becomes 0 here, whereas
							// the untyped branch keeps an empty numeric cell as null.
							double value = 0d;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								try {
									String str = (String) record[index];
									if (str.trim().equalsIgnoreCase("")) {
										value = 0d;
									} else {
										value = Double.valueOf(str).doubleValue();
									}
								} catch (Exception e) {
									// Row and column numbers in these messages are 1-based: i is
									// the record position and index the file column.
									throw new BusinessException("第" + (i + 1) + "行第" + (index + 1)
											+ "列期望数字类型的值，但存在文本类型的值");
								}
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								value = record[index] == null ? 0d : ((Number) record[index]).doubleValue();
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在日期类型的值");
							} else {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在非法类型的值");
							}
							temp.put(vdsName, value);
						} else if ("int".equalsIgnoreCase(type)) {
							// Integer.valueOf accepts neither spaces nor a decimal point, so "12"
							// parses while "12.0" is reported as a text value.
							int value = 0;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								try {
									String str = (String) record[index];
									if (str.trim().equalsIgnoreCase("")) {
										value = 0;
									} else {
										value = Integer.valueOf(str).intValue();
									}
								} catch (Exception e) {
									throw new BusinessException("第" + (i + 1) + "行第" + (index + 1)
											+ "列期望数字类型的值，但存在文本类型的值");
								}
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								value = record[index] == null ? 0 : ((Number) record[index]).intValue();
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在日期类型的值");
							} else {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在非法类型的值");
							}
							temp.put(vdsName, value);
						} else if ("date".equalsIgnoreCase(type)) {
							// Text dates are trimmed and parsed by DateUtil.stringToDate, blank
							// text gives null, and numeric cells are rejected.
							Date date = null;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								try {
									String str = ((String) record[index]).trim();
									if (str.trim().equalsIgnoreCase("")) {
										date = null;
									} else {
										date = DateUtil.stringToDate(str);
									}
								} catch (Exception e) {
									throw new BusinessException("第" + (i + 1) + "行第" + (index + 1)
											+ "列期望日期类型的值，但存在文本类型的值");
								}
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望日期类型的值，但存在数字类型的值");
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								date = (Date) record[index];
							} else {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望日期类型的值，但存在非法类型的值");
							}
							temp.put(vdsName, date);
						} else {
							// Reached for any type other than string, double, int or date.
							throw new BusinessException("第" + (index + 1) + "列定义了非法的数据类型");
						}
					}
					vds.addRow(temp);
				}
			}
		} catch (DBFException e) {
			// Only DBFException is wrapped here; the AppException and BusinessException thrown
			// above reach the caller unchanged.
			throw new BusinessException("DBF文件中读取数据出错!", e);
		}
		return vds;
	}
	
	/**
	 * 从dBase文件中导入数据
	 * 
	 * @param inputstream
	 *            dBase文件流
	 * @param startLine
	 *            开始行，行号以0开始,包含开始行
	 * @param endLine
	 *            结束行，行号以0开始,不包含结束行
	 * @return DataStore 数据
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataStore getDataStoreFromDBF(InputStream inputstream, int startLine, int endLine, DataStore tableInfo)
			throws AppException, BusinessException {
		// tableInfo rows may carry columnName (DBF column), name (result key), type and required;
		// with no rows, every DBF column is read under its upper-cased title.
		DataStore vds = new DataStore();
		try {
			DBFReader dbfReader = new DBFReader(inputstream);
			dbfReader.setCharactersetName("GBK");
			// Checked before clamping, so a startLine beyond the file, e.g. 80 for a file of 50
			// records, passes here and simply yields no rows.
			if (startLine > endLine) {
				throw new BusinessException("开始行行号大于结束行行号");
			}
			// With 50 records and endLine 100000000, endLine becomes 50.
			if (dbfReader.getRecordCount() < endLine) {
				endLine = dbfReader.getRecordCount();
			}

			// 1. 获取dbf表的字段名称列表
			String[] title = getColumnsByDBF(dbfReader);
			int titleLenght = title.length;
			// 2. 构造vds列表，求vds列表长度
			int length = 0;
			// Without tableInfo, one entry is made per DBF column; otherwise there is one entry
			// per tableInfo row, whatever the file holds.
			if (tableInfo == null || tableInfo.size() == 0) {
				tableInfo = new DataStore();
				length = titleLenght;
			} else {
				length = tableInfo.size();
			}
			// 3. 设置vds的type
			String[] keyArray = new String[length];
			String[] valueArray = new String[length];
			String[] typeArray = new String[length];
			String[] requiredArray = new String[length];
			for (int i = 0; i < length; i++) {
				// When tableInfo has rows but one lacks columnName, its column name stays null, no
				// title matches it, and it is handled as a missing column below.
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "columnName")) {
					valueArray[i] = tableInfo.getString(i, "columnName");
				} else if (tableInfo.size() == 0) {
					valueArray[i] = title[i];
				}
				// The result key defaults to the DBF column name.
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "name")) {
					keyArray[i] = tableInfo.getString(i, "name");
				} else {
					keyArray[i] = valueArray[i];
				}
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "type")) {
					typeArray[i] = tableInfo.getString(i, "type");
				}
				// Columns are required unless the row sets required to something other than
				// "true".
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "required")) {
					requiredArray[i] = tableInfo.getString(i, "required");
				} else {
					requiredArray[i] = "true";// 必填
				}
			}

			// The type list is set only when the first entry has a type; later entries with no
			// type are recorded as the string "null", e.g. [number, none] gives {A:number,
			// B:"null"}.
			if (typeArray.length > 0 && typeArray[0] != null && !typeArray[0].equalsIgnoreCase("")) {
				HashMap<String, String> typeMap = new HashMap<String, String>();
				for (int i = 0; i < typeArray.length; i++) {
					typeMap.put(keyArray[i], typeArray[i] == null ? "null" : typeArray[i].toLowerCase());
				}
				vds.setTypeList(typeMap);
			}
			// 4. 读取数据部分
			for (int i = 0; i < endLine; i++) {
				// The reader only moves forward, so records before startLine are read and thrown
				// away; startLine 2 and endLine 5 keep records 2, 3 and 4.
				if (i < startLine) {
					dbfReader.nextRecord();
					continue;
				}
				DataObject temp = new DataObject();
				Object[] record = dbfReader.nextRecord();
				if (record != null) {
					for (int j = 0; j < keyArray.length; j++) {
						String key = keyArray[j];
						String type = typeArray[j];
						String columnName = valueArray[j];
						String required = requiredArray[j];
						int index = -1;
						// 判断有无标题,有标题按标题，无标题按顺序
						if (title != null) {
							// The lookup uses the trimmed, upper-cased titles and ignores case.
							for (int k = 0; k < title.length; k++) {
								if (title[k].equalsIgnoreCase(columnName)) {
									index = k;
									break;
								}
							}
							if (index == -1) {
								// A missing required column fails the whole read; a missing
								// optional one just leaves that key out of the row.
								if (required.equalsIgnoreCase("true")) {
									throw new BusinessException("DBF中不存在列名为【" + columnName + "】的列");
								} else {
									continue;
								}
							}
						} else {
							index = j;
						}
						DBFField field = dbfReader.getField(index);
						// With no type, values are converted exactly as in the untyped branch of
						// importToDS.
						if (type == null || type.equalsIgnoreCase("")) {
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								String value = ((String) record[index]).trim();
								temp.put(key, value);
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								temp.put(key, record[index] == null ? null : ((Number) record[index]).doubleValue());
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								Date date = (Date) record[index];
								temp.put(key, date);
							} else {
								temp.put(key, record[index]);
							}
						} else if (type.equalsIgnoreCase("string")) {
							String value = null;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								value = ((String) record[index]).trim();
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								value = record[index] == null ? null : String.valueOf(record[index]);
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								value = DateUtil.dateToString((Date) record[index]);
							} else {
								value = ((String) record[index]).trim();
							}
							temp.put(key, value);
						} else if (type.equalsIgnoreCase("number")) {
							// Blank text becomes 0 here, while an empty numeric cell stays null.
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								try {
									String str = (String) record[index];
									double value = 0d;
									if (str.trim().equalsIgnoreCase("")) {
										value = 0d;
									} else {
										value = Double.valueOf(str).doubleValue();
									}
									temp.put(key, value);
								} catch (Exception e) {
									throw new BusinessException("第" + (i + 1) + "行第" + (index + 1)
											+ "列期望数字类型的值，但存在文本类型的值");
								}
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								// An empty numeric field is kept as null here, as in the untyped
								// branch above.
								if (record[index] == null) {
									temp.put(key, null);
								} else {
									temp.put(key, ((Number) record[index]).doubleValue());
								}
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在日期类型的值");
							} else {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望数字类型的值，但存在非法类型的值");
							}
						} else if (type.equalsIgnoreCase("date")) {
							// Dates follow the same rules as in importToDS: text is parsed, blank
							// text gives null, and numbers are rejected.
							Date timestamp = null;
							if (DBFField.FIELD_TYPE_C == field.getDataType()) {
								try {
									String str = ((String) record[index]).trim();
									if (str.trim().equalsIgnoreCase("")) {
										timestamp = null;
									} else {
										timestamp = DateUtil.stringToDate(str);
									}
								} catch (Exception e) {
									throw new BusinessException("第" + (i + 1) + "行第" + (index + 1)
											+ "列期望日期类型的值，但存在文本类型的值");
								}
							} else if (DBFField.FIELD_TYPE_N == field.getDataType()) {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望日期类型的值，但存在数字类型的值");
							} else if (DBFField.FIELD_TYPE_D == field.getDataType()) {
								timestamp = (Date) record[index];
							} else {
								throw new BusinessException("第" + (i + 1) + "行第" + (index + 1) + "列期望日期类型的值，但存在非法类型的值");
							}
							temp.put(key, timestamp);
						} else {
							// This method knows only string, number and date, so "int" or
							// "double", which importToDS accepts, end here.
							throw new BusinessException("第" + (index + 1) + "列定义了非法的数据类型");
						}
					}
					vds.addRow(temp);
				}
			}
		} catch (DBFException e) {
			// Only reader errors are wrapped; the BusinessExceptions thrown above pass through
			// unchanged.
			throw new BusinessException("DBF文件中读取数据出错!", e);
		}
		return vds;
	}

	/**
	 * 从dbf中获取列信息
	 * 
	 * @param dbfReader
	 * @return 列信息
	 * @throws BusinessException 
	 */
	private static String[] getColumnsByDBF(DBFReader dbfReader) throws BusinessException {
		DBFField field = null;
		int i = 0;
		try {
			int count = dbfReader.getFieldCount();
			String[] title = new String[count];
			for (i = 0; i < count; i++) {
				field = dbfReader.getField(i);
				// Names are trimmed and upper-cased so that both import methods can match
				// configured names without regard to case or padding.
				title[i] = field.getName().trim().toUpperCase();
			}
			return title;
		} catch (DBFException e) {
			throw new BusinessException("从DBF里获取标题信息时出错！");
		}
	}


	/**
	 * 输出DBF文件
	 * 
	 * @param response
	 * @param fileName
	 * @param vds
	 * @param structureDefinition 定义列格式，数据集列名:DBF列名:长度，多列以逗号分隔
	 * @throws AppException
	 */
	@SuppressWarnings("deprecation")
	public static void exportFromDS(HttpServletResponse response, String fileName, DataStore vds, String structureDefinition)
	    throws AppException {
		// The type map is looked up with the lower-cased dataset column name, so its keys must be
		// lower case for a type to be found.
		LinkedHashMap<String, String> typeMap = vds.getTypeMap();
		// Each entry is "datasetColumn:dbfColumn:length"; a numeric length may be
		// "digits.decimals".
		String[] colInfo = structureDefinition.split(",");
		int len = 0;
		int decimalCount = 0;
		String name = null;
		String length = null;
		String type = null;
		OutputStream out = null;
		String dbfColName = null;
		String dsColName = null;
		DBFField[] fields = new DBFField[colInfo.length];
		for (int i = 0; i < colInfo.length; i++) {
			if (colInfo[i].split(":").length != 3) {
				throw new AppException("配置的DBF导出信息格式【" + structureDefinition + "】错误，请检查！");
			}

			dsColName = colInfo[i].split(":")[0];
			dbfColName = colInfo[i].split(":")[1];
			length = colInfo[i].split(":")[2];
			
			// Both full names and single letters are accepted, e.g. "n" or "number".
			type = typeMap.get(dsColName.toLowerCase());
			if ("string".equals(type) || "s".equals(type)) {
				type = "string";
				//如果含有小数点以表示精度,抛出异常
				if (length.indexOf(".") != -1) {
					throw new AppException("只有数字列支持【" + length + "】长度配置方式！");
				} else {
					len = Integer.parseInt(length);
				}
			} else if ("number".equals(type) || "n".equals(type)) {
				type = "number";
				//有精度
				if (length.indexOf(".") != -1) {
					decimalCount = Integer.parseInt(length.split("\\.")[1]);
					// "10.2" gives decimalCount 2 and a field length of 10 + 2 + 1 = 13, counting
					// the decimal point.
					len = Integer.parseInt(length.split("\\.")[0]) + Integer.parseInt(length.split("\\.")[1]) + 1;
				} else {
					decimalCount = 0;
					len = Integer.parseInt(length);
				}
			} else if ("date".equals(type) || "d".equals(type)) {
				//如果含有小数点以表示精度,抛出异常
				if (length.indexOf(".") != -1) {
					throw new AppException("只有数字列支持【" + length + "】长度配置方式！");
				} 
				type = "date";
			} else {
				//数据集没有对应列,默认为字符型
				type = "string";
				// A column with no known type is written as character data, but a dotted length is
				// still summed, so "8.2" gives a length of 11.
				if (length.indexOf(".") != -1) {
					decimalCount = Integer.parseInt(length.split("\\.")[1]);
					len = Integer.parseInt(length.split("\\.")[0]) + Integer.parseInt(length.split("\\.")[1]) + 1;
				} else {
					len = Integer.parseInt(length);
				}
			}
			
			fields[i] = new DBFField();
			fields[i].setName(dbfColName);
			fields[i].setFieldLength(len);

			// The type was normalised to string, number or date above, and each maps to the DBF
			// type C, N or D.
			if ("string".equalsIgnoreCase(type)) {
				fields[i].setDataType(DBFField.FIELD_TYPE_C);
			} else if ("number".equalsIgnoreCase(type)) {
				fields[i].setDataType(DBFField.FIELD_TYPE_N);
				fields[i].setDecimalCount(decimalCount);
			} else if ("date".equalsIgnoreCase(type)) {
				fields[i].setDataType(DBFField.FIELD_TYPE_D);
			} else {
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}

		try {
			DBFWriter writer = new DBFWriter();
			// now populate DBFField instances and add them to the writer
			writer.setFields(fields);

			// One record is written per dataset row, with values in the same order as the fields
			// built above.
			for (int i = 0; i < vds.size(); i++) {
				Object[] rowData = new Object[colInfo.length];
				for (int j = 0; j < colInfo.length; j++) {
					// The type is worked out again for each cell with the same rules, so values
					// match the field types already set.
					name = colInfo[j].split(":")[0].toLowerCase();
					type = typeMap.get(name);
					if ("string".equals(type) || "s".equals(type)) {
						type = "string";
					} else if ("number".equals(type) || "n".equals(type)) {
						type = "number";
					} else if ("date".equals(type) || "d".equals(type)) {
						type = "date";
					} else {
						type = "string";
					}
					if ("string".equalsIgnoreCase(type)) {
						rowData[j] = vds.getString(i, name);
					} else if ("number".equalsIgnoreCase(type)) {
						// getDouble's result is boxed because DBFWriter takes Object values for
						// numeric fields.
						rowData[j] = new Double(vds.getDouble(i, name));
					} else if ("date".equalsIgnoreCase(type)) {
						rowData[j] = vds.getDate(i, name);
					} else {
						rowData[j] = vds.getString(i, name);
					}
				}
				writer.addRecord(rowData);
			}

			// Clearing earlier headers and buffered output must happen before the stream is
			// opened; the servlet API rejects reset once the response is committed.
			response.reset();
			// URL-encoding keeps non-ASCII names intact in the header; URLEncoder turns spaces
			// into "+".
			String encodedFileName = URLEncoder.encode(fileName, "UTF-8");
			response.setContentType("application/x-download");
			response.addHeader("Content-Disposition", "attachment; filename=" + encodedFileName);
			out = response.getOutputStream();
			// GBK matches the charset the import methods read with.
			writer.setCharactersetName("GBK");
			writer.write(out);
			out.flush();
		} catch (IOException e) {
			// Only IOException is wrapped; the stream is still closed by the finally block.
			throw new AppException(e);
		} finally {
			// A close failure goes to Alert.FileError instead of replacing an exception already
			// being thrown.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Alert.FileError("文件读取异常，可能是文件损坏或不存在!错误信息为：" + e.getMessage());
				}
			}
		}

	}
	
	
	/**
	 * 输出DBF文件
	 * 
	 * @param response
	 * @param fileName
	 * @param vds
	 * @throws AppException
	 */
	@SuppressWarnings("deprecation")
	public static void writeDataStoreToDBF(HttpServletResponse response, String fileName, DataStore vds, DataStore tableinfo)
			throws AppException {
		// The dataset's column count must equal the number of tableinfo rows, since each row
		// describes one output column.
		if (vds.getColumnName().length != tableinfo.size()) {
			throw new AppException("数据集的列数和您给出的标题的列数不一致，请检查");
		}
		OutputStream out = null;
		DBFField[] fields = new DBFField[tableinfo.size()];
		for (int i = 0; i < tableinfo.size(); i++) {
			String columnName = tableinfo.getString(i, "columnName");
			String type = tableinfo.getString(i, "type");
			String mask = tableinfo.getString(i, "mask");
			// Each tableinfo row gives columnName (the DBF name), type, mask, length and name (the
			// dataset key read per cell).
			int length = tableinfo.getInt(i, "length");
			fields[i] = new DBFField();
			fields[i].setName(columnName);
			fields[i].setFieldLength(length);

			if (type.equalsIgnoreCase("string")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_C);
			} else if (type.equalsIgnoreCase("number")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_N);
				// Decimals are set only when the mask has at least one character before the
				// point. For example, "00.00" gives 5 - 1 - 2 = 2 decimals, and "0.00" gives 4 - 1 - 1 = 2.
				if (mask.indexOf(".") > 0) {
					fields[i].setDecimalCount(mask.length()-1-mask.indexOf("."));
				}
			} else if (type.equalsIgnoreCase("date")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_D);
			} else {
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}

		try {
			DBFWriter writer = new DBFWriter();
			// now populate DBFField instances and add them to the writer
			writer.setFields(fields);
			// Cells are filled in tableinfo order so that each value lines up with its field.
			for (int i = 0, len = vds.size(); i < len; i++) {
				Object[] rowData = new Object[tableinfo.size()];
				for (int j = 0; j < tableinfo.size(); j++) {
					// The value is read by name, while the DBF field was named from columnName, so
					// the two may differ.
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					if (type.equalsIgnoreCase("string")) {
						rowData[j] = vds.getString(i, name);
					} else if (type.equalsIgnoreCase("number")) {
						rowData[j] = new Double(vds.getDouble(i, name));
					} else if (type.equalsIgnoreCase("date")) {
						rowData[j] = vds.getDate(i, name);
					} else {
						rowData[j] = vds.getString(i, name);
					}
				}
				writer.addRecord(rowData);
			}
			// The response is reset, the file name URL-encoded and the header set exactly as in
			// exportFromDS.
			response.reset();
			String encodedFileName = URLEncoder.encode(fileName, "UTF-8");
			response.setContentType("application/x-download");
			response.addHeader("Content-Disposition", "attachment; filename=" + encodedFileName);
			out = response.getOutputStream();
			writer.setCharactersetName("GBK");
			writer.write(out);
			out.flush();
		} catch (IOException e) {
			// Only IOException is wrapped; the finally block still closes the stream.
			throw new AppException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Alert.FileError("文件读取异常，可能是文件损坏或不存在!错误信息为：" + e.getMessage());
				}
			}
		}

	}

	/**
	 * 
	 * @param vds 根据数据集和标题生成DBF文件，设置生成文件长度
	 * @param tableinfo
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static byte[] genDBFByDataStore(DataStore vds, DataStore tableinfo) throws AppException {
		// The same column check and field building as writeDataStoreToDBF, but the file is
		// returned as bytes instead of sent to a response.
		if (vds.getColumnName().length != tableinfo.size()) {
			throw new AppException("数据集的列数和您给出的标题的列数不一致，请检查");
		}

		// The whole file is built in memory, so the result's size grows with the number of rows.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DBFField[] fields = new DBFField[tableinfo.size()];
		for (int i = 0; i < tableinfo.size(); i++) {
			String columnName = tableinfo.getString(i, "columnName");
			String type = tableinfo.getString(i, "type");
			String mask = tableinfo.getString(i, "mask");
			int length = tableinfo.getInt(i, "length");
			fields[i] = new DBFField();
			fields[i].setName(columnName);
			fields[i].setFieldLength(length);

			if (type.equalsIgnoreCase("string")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_C);
			} else if (type.equalsIgnoreCase("number")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_N);
				// The mask rule matches writeDataStoreToDBF: "00.00" gives 2 decimals and "0.00"
				// gives 2 as well.
				if (mask.indexOf(".") > 0) {
					fields[i].setDecimalCount(mask.length() - 1 - mask.indexOf("."));
				}
			} else if (type.equalsIgnoreCase("date")) {
				fields[i].setDataType(DBFField.FIELD_TYPE_D);
			} else {
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}

		try {
			DBFWriter writer = new DBFWriter();
			// now populate DBFField instances and add them to the writer
			writer.setFields(fields);
			for (int i = 0, len = vds.size(); i < len; i++) {
				Object[] rowData = new Object[tableinfo.size()];
				for (int j = 0; j < tableinfo.size(); j++) {
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					if (type.equalsIgnoreCase("string")) {
						rowData[j] = vds.getString(i, name);
					} else if (type.equalsIgnoreCase("number")) {
						rowData[j] = new Double(vds.getDouble(i, name));
					} else if (type.equalsIgnoreCase("date")) {
						rowData[j] = vds.getDate(i, name);
					} else {
						rowData[j] = vds.getString(i, name);
					}
				}
				writer.addRecord(rowData);
			}
			// The charset is set before write, so character fields are encoded as GBK.
			writer.setCharactersetName("GBK");
			writer.write(out);
			out.flush();
			// The bytes are copied out before the finally block runs; closing a
			// ByteArrayOutputStream does not affect them.
			return out.toByteArray();
		} catch (IOException e) {
			throw new AppException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A close failure here is wrapped as AppException rather than passed to
					// Alert.FileError.
					throw new AppException(e);
				}
			}
		}
	}
}
