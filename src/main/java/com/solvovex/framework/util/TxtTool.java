/*
 * Moves delimited text between an uploaded file and a DataStore. The Txt2Ds overloads read the
 * upload line by line, keep every line or a range counted from 0, join the kept lines with "\n"
 * and pass the text to fileContentToDataStoreBySeparator. That method splits the text into rows
 * and fields and fills the caller's DataStore according to its column names and types. Ds2Str goes
 * the other way and writes the chosen columns of every row as separated text.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * txt转换工具。<br>
 * 
 * 此类用于数据导入，将文件中的数据填入DataStore中。<br>
 * <br>
 * 应用时创建DataStore实例并传入。<br>
 */
public class TxtTool
{
	/**
	 * Description 将txt文件中的内容转换到特定格式DataStore中，
	 * 
	 * @param file
	 * @param vds
	 * @param separator
	 * @return DataStore
	 * @throws Exception
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file, DataStore vds, String separator) throws Exception
	{

		StringBuffer out = new StringBuffer();
		InputStream in = file.getInputStream();
		// An InputStreamReader built without a charset decodes with the platform default encoding.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				out.append(line);
				out.append("\n");
			}
		}
		finally
		{
			// Closing the reader also closes the upload's stream, and the finally block does this
			// even when a read fails.
			reader.close();
		}
		String vstr = out.toString();
		fileContentToDataStoreBySeparator(vds, separator, vstr);
		return vds;
	}

	/**
	 * Description 将txt文件中的内容按照起始行和结束行（从0开始，含两端）转换到特定格式DataStore中，
	 * 
	 * @param file
	 * @param vds
	 * @param separator
	 * @param beginLine
	 * @param endLine
	 * @return DataStore
	 * @throws Exception
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file, DataStore vds, String separator, int beginLine, int endLine)
			throws Exception
	{
		StringBuffer out = new StringBuffer();
		InputStream in = file.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try
		{
			String line = reader.readLine();
			int index = 0;
			while (line != null)
			{
				// 超过结束行后不再读取
				if (index >= beginLine && index <= endLine)
				{
					out.append(line);
					out.append("\n");
				}
				else if (index > endLine)
				{
					break;
				}
				line = reader.readLine();
				index++;
			}
		}
		finally
		{
			reader.close();
		}
		String vstr = out.toString();
		fileContentToDataStoreBySeparator(vds, separator, vstr);
		return vds;
	}

	/**
	 * Description 将txt文件中的内容从起始行（从0开始）到文件结尾转换到特定格式DataStore中，
	 * 
	 * @param file
	 * @param vds
	 * @param separator
	 * @param beginLine
	 * @return DataStore
	 * @throws Exception
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file, DataStore vds, String separator, int beginLine) throws Exception
	{
		StringBuffer out = new StringBuffer();
		InputStream in = file.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try
		{
			String line = reader.readLine();
			int index = 0;
			while (line != null)
			{
				// Every line is read to the end of the file; a beginLine past the last line leaves
				// the text empty and ends in the same empty-content exception.
				if (index >= beginLine)
				{
					out.append(line);
					out.append("\n");
				}
				line = reader.readLine();
				index++;
			}
		}
		finally
		{
			reader.close();
		}
		String vstr = out.toString();
		fileContentToDataStoreBySeparator(vds, separator, vstr);
		return vds;
	}

	/**
	 * DataStore转String.
	 * 
	 * @param pDs
	 * @param pColNames
	 * @param pSeparator
	 * @return String
	 * @throws Exception
	 */
	public static String Ds2Str(DataStore pDs, String[] pColNames, String pSeparator) throws Exception
	{
		StringBuffer textBF = new StringBuffer();
		String vcolType, vvalStr, vseparator;
		Object dob = new Object();
		int vcolNum = pColNames.length;

		if (vcolNum < 1)
			throw new BusinessException("要转换的字段为空！");
		int vrowCount = pDs.rowCount();
		for (int i = 0; i < vrowCount; i++)
			for (int j = 0; j < vcolNum; j++)
			{
				// The last column gets the separator followed by "\r\n", so with separator "," a
				// row whose columns hold 1 and x becomes "1,x,\r\n".
				if (j == vcolNum - 1)
					vseparator = pSeparator + "\r\n";
				else
					vseparator = pSeparator;
				vcolType = pDs.getColumnType(pColNames[j]);
				dob = pDs.getObject(i, pColNames[j]);
				if (dob == null)
					dob = "";

				// A column of any other type is skipped together with its separator.
				if (vcolType.equals("string") || vcolType.equals("number") || vcolType.equals("boolean"))
					textBF.append(dob.toString() + vseparator);
				else if (vcolType.equals("date"))
				{
					vvalStr = DateUtil.dateToString((Date) dob, "yyyymmdd");
					textBF.append(vvalStr + vseparator);
				}
			}
		return textBF.toString();
	}

	/**
	 * 通过分隔符，判断导入文件格式，将导入文件内的数据转换到DataStore结构中
	 * 
	 * @param vds
	 * @param separator
	 * @param vstr
	 * @throws BusinessException
	 * @throws AppException
	 */
	private static void fileContentToDataStoreBySeparator(DataStore vds, String separator, String vstr)
			throws BusinessException, AppException
	{
		if (vstr == null || "".equals(vstr))
		{
			throw new BusinessException("上传文件内容为空，请检查！");
		}
		String[] vcolNames = vds.getColumnName();
		if (vcolNames == null || vcolNames.length == 0)
		{
			throw new BusinessException("数据转换列为空，请检查！");
		}
		// String.split drops trailing empty strings, so the "\n" appended after the last line adds
		// no empty row.
		String[] vrows = vstr.split("\n");
		int n = vrows.length;
		for (int i = 0; i < n; i++)
		{
			// The separator is used as a regular expression, so characters such as "|" or "." must
			// be escaped by the caller.
			String[] vcols = vrows[i].split(separator);
			if (vcols.length != vcolNames.length)
			{
				// Split drops trailing empty fields, so each separator is wrapped around a "$sep$"
				// marker (the "\\$" escapes keep the dollars literal) and the markers are removed
				// after splitting. With "," the line "a,b,," first splits into two fields, but
				// this way gives a, b and "".
				String vstrtemp = vrows[i].replaceAll(separator, (separator + "\\$sep\\$" + separator));
				String[] vcolstemp = vstrtemp.split(separator);
				ArrayList<String> vcolsList = new ArrayList<String>(Arrays.asList(vcolstemp));
				ArrayList<String> vlist = new ArrayList<String>(Arrays.asList("$sep$"));
				vcolsList.removeAll(vlist);
				vcols = new String[vcolsList.size()];
				vcols = vcolsList.toArray(vcols);
				if (vcols.length != vcolNames.length)
				{
					throw new BusinessException("第" + (i + 1) + "行数据列数与要求列数不符合，请检查！");
				}
			}
			// Values are written at row index i, the line's position in the text, right after
			// addRow.
			vds.addRow();
			int vcolCount = vcolNames.length;
			for (int j = 0; j < vcolCount; j++)
			{
				// Text for a number column goes through Double.parseDouble, which throws on
				// non-numeric text; columns whose type is not string, number or date are left
				// unset.
				String vcolType = vds.getColumnType(vcolNames[j]);
				if (vcolType.equals("string"))
					vds.put(i, vcolNames[j], vcols[j]);
				else if (vcolType.equals("number"))
					vds.put(i, vcolNames[j], Double.parseDouble(vcols[j]));
				else if (vcolType.equals("date"))
					vds.put(i, vcolNames[j], DateUtil.stringToDate(vcols[j], "yyyymmdd"));
			}
		}
	}
}
