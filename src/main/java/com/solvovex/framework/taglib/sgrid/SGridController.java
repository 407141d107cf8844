/*
 * Serves the server side of a client grid whose rows live in a GridDataSource kept in the HTTP
 * session under a key the page sends as gridSessionid. Most handlers fetch that instance through
 * getGridFromSession, read or change it, and after a change store it back with putGridIntoSession
 * under the same key. No handler here creates an instance, and release removes it. Answers go out
 * either as a view through fillData or forward, or as plain text or JSON written straight to the
 * response with null returned. Printing turns column widths into a box-drawn text template that
 * SPrinter fills with a numbered copy of the rows. Exporting picks rows by scope, describes the
 * columns, swaps dropdown codes for their text and sends Excel, text, DBF or PDF bytes as a
 * download, optionally logging each export to MongoDB.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwPrint.absoultePrint.AbsolutePrintUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.mongoDB.MongoDBUtil;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.taglib.sgrid.gridDataSource.DSView;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Request handlers for the grid, all with the signature (request, response, para) where para
 * carries the incoming parameters; the private helpers below check the session key and build print
 * templates and export files.
 */
public class SGridController extends BizDispatchControler
{
	/**
	 * Parameter name under which the page sends the session key of its grid; getGridFromSession,
	 * putGridIntoSession and removeGridFromSession all read it, and an absent or blank value makes
	 * each of them throw AppException.
	 */
	public static final String GRID_SESSIONID_KEY_IN_PARA = "gridSessionid";

	/**
	 * 从SESSION中获取Grid的实例
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws AppException
	 */
	private GridDataSource getGridFromSession(HttpServletRequest request,HttpServletResponse response,
			DataObject para) throws AppException
	{
		// The key has to be present and non-empty before the session is consulted, and each
		// failure gets its own message; a valid key with nothing stored under it fails at the null
		// check further down.
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，"
					+ "无法在Session中获取Grid实例!");
		}
		String gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
		if (gridSessionID==null || "".equals(gridSessionID))
		{
			throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，"
					+ "无法在Session中获取Grid实例!");
		}
		
		// The stored object is cast without a type check, so a different kind of object stored
		// under the same key would surface as ClassCastException rather than AppException.
		GridDataSource gridSource = (GridDataSource)SessionUtil
			.getObjectAlone(request, gridSessionID);

		if (gridSource==null)
		{
			throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
		}
		
		return gridSource;
	}
	/**
	 * Checks the key the same way as getGridFromSession and then drops whatever the session holds
	 * under it; release is the only caller, and this method does not itself verify that an
	 * instance was stored.
	 */
	private void removeGridFromSession(HttpServletRequest request,HttpServletResponse response,
			DataObject para) throws AppException
	{
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，"
					+ "无法在Session中获取Grid实例!");
		}
		String gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
		if (gridSessionID==null || "".equals(gridSessionID))
		{
			throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，"
					+ "无法在Session中获取Grid实例!");
		}
		
		SessionUtil.removeObjectAlone(request, gridSessionID);
	}
	/**
	 * 将Grid的实例存放到SESSION，保存到SESSION中的目的是为了保持状态，共下次请求使用
	 * @param request
	 * @param response
	 * @param para
	 * @param gridSource
	 * @throws AppException
	 */
	private void putGridIntoSession(HttpServletRequest request,HttpServletResponse response,DataObject para,
			GridDataSource gridSource) throws AppException
	{
		// Runs the same two checks as getGridFromSession, so a handler that read its grid
		// successfully with the same para can always store it back under the same key.
		if (!para.containsKey(GRID_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】，"
					+ "无法在Session中获取Grid实例!");
		}
		String gridSessionID = para.getString(GRID_SESSIONID_KEY_IN_PARA);
		if (gridSessionID==null || "".equals(gridSessionID))
		{
			throw new AppException("请求的URL中关键字【" + GRID_SESSIONID_KEY_IN_PARA + "】的值为空，"
					+ "无法在Session中获取Grid实例!");
		}
		
		SessionUtil.putObjectAlone(request, gridSessionID, gridSource);
	}
	// 根据Grid的列信息生成整页打印用的文本模板
	private String genTempleByGridColumns(String gridTitle, List<String> columnNames,
			Map<String, String> columns, Map<String, Integer> columnWidths) throws AppException, BusinessException
	{
		// Builds the template by string concatenation in a fixed order: title line, top border,
		// heading row, separator, one data row of @column placeholders, bottom border and a tail;
		// all widths are display widths in which isChinese characters count two and others one.
		String temp = "";
		// The template begins with the ~ht16 marker line; the later ~zt00, #eoh, #eob and #eot
		// lines are marker lines placed between sections and are written exactly as they stand.
		temp +="~ht16 \n";
		int i;
		// The title line and every table line start with the same five-space left margin.
		for(i = 0; i < 5; i++)
			temp += " ";
		int w;
		int titleOffSet = 0;
		// The title offset starts as the full table width, each column's width plus two, and the
		// title's own display width is then taken off below.
		for (i = 0; i < columnNames.size(); i++)
		{
			// Widths are looked up by name, so columnWidths must hold an entry for every name in
			// columnNames; genColWidth supplies one for each columnInfos name and for __xh.
			int headLength = columnWidths.get(columnNames.get(i));
			titleOffSet+=(headLength + 2);
		}
		for(w = 0; w < gridTitle.length(); w++)
		{
			if(AbsolutePrintUtil.isChinese(gridTitle.charAt(w)))
				titleOffSet -= 2;
			else
				titleOffSet--;
		}
		// Dividing by 3.7 and truncating gives the number of leading spaces: for columns of width
		// 6 and 14 the sum is 8 + 16 = 24, a five-letter Latin title leaves 19, and 19 / 3.7
		// truncates to 5. A title wider than the table gives a negative count and no padding.
		titleOffSet = (int)(titleOffSet/3.7);
		for(i = 0; i < titleOffSet; i++)
			temp += " ";
		temp += gridTitle;
		temp +='\n';
		temp += "~zt00 \n";
		for(i = 0; i < 5; i++)
			temp += " ";
		// Top border: ┌ before the first column and ┬ before each later one, then width/2 ─
		// characters per column; genColWidth rounds widths up to even, so this halving drops
		// nothing.
		for (i = 0; i < columnNames.size(); i++)
		{
			String colName = columnNames.get(i);
			int headLength = columnWidths.get(colName);
			//头标题
			if(i < 1)
				temp += "┌";
			else
				temp += "┬";
			for (int j = 0; j < (headLength / 2 ); j++)
			{
				temp += "─";
			}
			// i > size - 2 holds only for the last column, so the closing corner is appended once
			// after the final segment; the heading, data, separator and bottom lines use the same
			// test.
			if(i > columnNames.size() - 2)
				temp += "┐";
		}
		temp += "\n";
		for(i = 0; i < 5; i++)
			temp += " ";
		for (i = 0; i < columnNames.size(); i++)
		{
			// Heading row: each cell is │ followed by the text from columns, so columns must hold
			// a heading for every name in columnNames, including __xh.
			String head = columns.get(columnNames.get(i));
			int headLength = columnWidths.get(columnNames.get(i));
			int offSet = headLength;
			
			for(w = 0; w < head.length(); w++)
			{
				if(AbsolutePrintUtil.isChinese(head.charAt(w)))
					offSet -= 2;
				else
					offSet--;
				// When the heading reaches the column width it is cut after the current character
				// and the scan stops: for width 6 and heading ABCDEFG, offSet hits 0 at the sixth
				// letter and head becomes ABCDEF. A double-width character crossing the limit
				// leaves offSet at -1, which also adds no padding.
				if (offSet < 1)
				{
					head = head.substring(0, w+1);
					break;
				}
			}
			temp +="│";
			temp += head;
			// Padding fills what remains of the width; for width 14 and the heading Amount, offSet
			// is 8 and eight spaces follow.
			for(int j = 0; j < offSet; j++)
				temp += " ";
			if(i > columnNames.size() - 2)
				temp += "│";
		}
		temp +="\n";
		// #eoh follows the heading row, and the ├┼┤ separator after it uses the same width/2 rule
		// as the top border.
		temp += "#eoh\n";
		for(i = 0; i < 5; i++)
			temp += " ";
		for (i = 0; i < columnNames.size(); i++)
		{
			int headLength = columnWidths.get(columnNames.get(i));
			if(i < 1)
				temp += "├";
			else
				temp += "┼";
			for(int j = 0; j < (headLength / 2 ); j++)
			{
				temp += "─";
			}
			if(i > columnNames.size() - 2)
				temp += "┤";
		}
		temp += "\n";
		for(i = 0; i < 5; i++)
			temp += " ";
		// Data row: each cell holds @ followed by the column name, the same item names under which
		// genPrintDataByGridData stores the values and __xh its row numbers.
		for(i = 0; i < columnNames.size(); i++)
		{
			String colName = columnNames.get(i);
			int headLength = columnWidths.get(columnNames.get(i));
			int length = 0;
			for(w = 0; w < colName.length(); w++)
			{
				if(AbsolutePrintUtil.isChinese(colName.charAt(w)))
					length += 2;
				else
					length++;
			}
			// The extra one accounts for the @ sign, so for column amt of width 14 the length is 4
			// and ten spaces of padding follow.
			length++;
			int offSet = headLength - length;
			temp +="│";
			temp += "@";
			temp += columnNames.get(i);
			for(int j = 0; j < offSet; j++)
				temp += " ";
			if(i > columnNames.size() - 2)
				temp += "│";
		}
		temp += "\n";
		// #eob follows the single data row, then the └┴┘ bottom border is drawn like the top one.
		temp += "#eob\n";
		for(i = 0; i < 5; i++)
			temp += " ";
		for(i = 0; i < columnNames.size(); i++)
		{
			int headLength = columnWidths.get(columnNames.get(i));
			if(i < 1)
				temp += "└";
			else
				temp += "┴";
			for(int j = 0; j < headLength / 2; j++)
			{
				temp += "─";
			}
			if(i > columnNames.size() - 2)
				temp += "┘";
		}
		temp += "\n";
		// After #eot come a fixed caption line, the value 60 and a paper size setting with zero
		// width and length, each written verbatim; the last line has no line break.
		temp += "#eot\n";
		temp += "grid打印 \r\n";
		temp += "60\r\n";
		temp += "paper_width=0;paper_length=0";
		return temp;
	}

	/**
	 * Copies the grid rows into a new DataStore with every value turned into text, column by
	 * column, then numbers the rows 1, 2, 3 under __xh; each columnInfos entry must carry name and
	 * type, and date columns also a mask.
	 */
	private DataStore genPrintDataByGridData(JSONArray columnInfos, DataStore gridData)
			throws AppException
	{
		DataStore printData = new DataStore();
		int i;
		// every cell is text; the printer needs the column types
		String typeList = "__xh:s";
		try
		{
			for (i = 0; i < columnInfos.length(); i++)
			{
				String name = columnInfos.getJSONObject(i).getString("name");
				// The type list grows to __xh:s,name1:s,name2:s and so on, one entry per column in
				// columnInfos order, so every printed item, dates included, is declared as text.
				typeList += "," + name + ":s";
				String dataType = columnInfos.getJSONObject(i).getString("type");
				for (int row = 0; row < gridData.size(); row++)
				{
					// Date cells are formatted with the column's own mask through
					// DateUtil.FormatDate, and this branch runs for every row whether or not the
					// row holds that item.
					if (dataType.equals("date"))
					{
						// 对于日期格式单独处理
						String mask = columnInfos.getJSONObject(i).getString("mask");
						String date = DateUtil.FormatDate(gridData.getDate(row, name), mask);
						printData.put(row, name, date);
					} else
					{
						// Other types are copied only where the row has the item, by string
						// concatenation, so a stored null becomes the text null.
						if(gridData.containsItem(row, name))
							printData.put(row, name, gridData.getObject(row, name) + "");
					}

				}
			}
			printData.setTypeList(typeList);
		} catch (Exception e)
		{
			// Any JSON or formatting error, such as a column without a type or a date column
			// without a mask, is rethrown as AppException.
			throw new AppException(e);
		}

		// Numbering runs after all columns are filled, over however many rows the loop above
		// created, and writes 1 to n as text.
		for (i = 0; i < printData.size(); i++)
		{
			printData.put(i, "__xh", (i + 1) + "");
		}
		return printData;
	}

	private Map<String, Integer> genColWidth(JSONArray columnInfos) throws AppException
	{
		Map<String, Integer> colWidths = new HashMap<String, Integer>();
		int i = 0;
		try
		{
			while (i < columnInfos.length())
			{
				// Integer division: a width of 100 gives 14 and a width of 50 gives 7.
				int colWidth = columnInfos.getJSONObject(i).getInt("width") / 7;
				// The name is measured with its @ prefix because the template's data row writes it
				// that way, so the placeholder always fits inside its cell.
				String name = "@" + columnInfos.getJSONObject(i).getString("name");
				int nameWidth = 0;
				for (int w = 0; w < name.length(); w++)
				{
					if (AbsolutePrintUtil.isChinese(name.charAt(w)))
						nameWidth += 2;
					else
						nameWidth++;
				}
				if (nameWidth > colWidth)
				{
					colWidth = nameWidth;
				}
				// The heading is measured the same way, two for each isChinese character, so a
				// heading of two Chinese characters needs 4.
				String head = columnInfos.getJSONObject(i).getString("head");
				int headWidth = 0;
				for (int w = 0; w < head.length(); w++)
				{
					if (AbsolutePrintUtil.isChinese(head.charAt(w)))
						headWidth += 2;
					else
						headWidth++;
				}
				if (colWidth < headWidth)
				{
					colWidth = headWidth;
				}
				// colWidth % 2 is 0 or 1, so the test holds exactly for odd widths: 7 becomes 8
				// while 14 stays 14.
				if (colWidth % 2 > 0.1)
				{
					// 如果colWidth是奇数，强制调节成偶数
					colWidth++;
				}
				// Widths are keyed by the plain column name without @, matching the names
				// genTempleByGridColumns looks up.
				colWidths.put(columnInfos.getJSONObject(i).getString("name"), colWidth);
				i++;
			}
		} catch (Exception e)
		{
			throw new AppException(e);
		}
		// The row-number column __xh has a fixed width of 6 whatever the data.
		colWidths.put("__xh", 6);
		return colWidths;
	}
	/**
	 * Renders the whole grid as print HTML: reads the grid from the session, derives widths and
	 * the template from the client's column list, converts all rows to print data and returns
	 * SPrinter's HTML through fillData; the grid is not stored back.
	 */
	public ModelAndView initGridPrinter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// 获取数据
		String gridSessionID = para.getString("gridSessionid");
		// Only a null or empty value is rejected here; the lookup below reads the same session key
		// that getGridFromSession would.
		if (gridSessionID==null || "".equals(gridSessionID))
		{
			throw new AppException("请求的URL中键字【gridSessionid】的值为空，无法在Session中获取Grid实例!");
		}
		
		GridDataSource gridSource = (GridDataSource)SessionUtil
			.getObjectAlone(request, gridSessionID);

		if (gridSource==null)
		{
			throw new AppException("SESSION中不存在以【" + gridSessionID + "】为Key的Grid实例!");
		}
		String columnInfosStr = para.getString("columnInfos");
		// columnInfos is JSON array text whose entries need name, type, width and head, plus mask
		// for date columns.
		if (columnInfosStr == null || columnInfosStr.equals(""))
		{
			throw new AppException("请求的URL中键字【columnNames】的值为空!");
		}
		JSONArray columnInfos = new JSONArray(columnInfosStr);
		String gridTitle = para.getString("gridTitle");
		List<String> columnNames = new ArrayList<String>();
		// __xh comes first so the row-number column prints left of all grid columns, followed by
		// the client's columns in the order sent.
		columnNames.add("__xh");
		int i;
		for (i = 0; i < columnInfos.length(); i++)
		{
			columnNames.add(columnInfos.getJSONObject(i).getString("name"));
		}

		Map<String, String> columns = gridSource.getColumNames();
		

		// Adds the heading No. for __xh into the map returned by getColumNames, so the heading row
		// has text for that column.
		columns.put("__xh", "No.");
		Map<String, Integer> colWidths = genColWidth(columnInfos);

		// Template and print data are both derived from columnInfos, so the template's
		// placeholders and the data items line up by name.
		String temp = genTempleByGridColumns(gridTitle, columnNames, columns, colWidths);
		// 生成打印内容
		DataStore printData = genPrintDataByGridData(columnInfos, gridSource.getAllDS());

		SPrinter sp = new SPrinter();
		// The printer receives two fixed parameters and the single DataStore holding only text
		// items; printWithTxtModel then fills the template, with its two flags passed as true.
		sp.putPara("dwbm", "001");
		sp.putPara("dwmc", "示例单位");
		sp.putDataStore(printData);
		String html = sp.printWithTxtModel(temp, true, true);

		DataObject ret = new DataObject();
		ret.put("htmlStr", html);
		// The HTML travels back as the item htmlStr of the DataObject handed to fillData.
		return fillData(request, response, ret);
	}
	/**
	 * Opens the print page: requires gridSessionID and columnInfos, copies them and the title into
	 * request attributes and forwards to gridPrinter.jsp; the title may be absent.
	 */
	public ModelAndView fwdGridPrinter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String gridSessionID = para.getString("gridSessionID");
		if(gridSessionID == null || gridSessionID.equals("") )
			throw new AppException("sgrid.fwdGridPrinter: gridSessionId没有设置！");
		
		String columnInfos = para.getString("columnInfos");
		String gridTiltle = para.getString("gridTitle");
		if(columnInfos == null || columnInfos.equals("") )
			throw new AppException("sgrid.fwdGridPrinter: columnInfos没有设置！");
		
		request.setAttribute("gridSessionID", gridSessionID);
		request.setAttribute("columnInfos", columnInfos);
		request.setAttribute("gridTitle", gridTiltle);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridPrinter.jsp", null);
	}
	/* ---------------------客户端数据批量设置窗口相关begin--------------------- */
	public ModelAndView enterSingleBatchSet(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Passes the incoming parameters unchanged to the page, as do the next two batch-set
		// handlers.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridSingleBatchSet.jsp", para);
	}
	public ModelAndView enterMultiBatchSetOneColumn(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridMultiBatchSetOneColumn.jsp", para);
	}
	public ModelAndView enterMultiBatchSetColumns(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridMultiBatchSetColumns.jsp", para);
	}
	/* ---------------------客户端数据批量设置窗口相关end---------------------- */
	
	/* ---------------------客户端Grid状态设置相关begin--------------------- */
	/**
	 * //获取表格的列宽以及可见状态配置
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView enterGetWidthConfig(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// The width configuration text is copied into a request attribute and the page is returned
		// directly as a view, without forward.
		String widthConfig=para.getString("widthConfig");
		request.setAttribute("widthConfig", widthConfig);
		return new ModelAndView("/jsp/sgrid/gridWidthConfig.jsp");
	}
	/* ---------------------客户端Grid状态设置相关end----------------------- */
	
	/* ---------------------客户端组合排序相关begin--------------------- */
	/**
	 * 弹出组合排序的小窗口
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView enterCombinedSort(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// jSortableColumns is a JSON array of objects with columnName and columnHead; each becomes
		// a code row, so [{"columnName":"amt","columnHead":"Amount"}] gives one row with value amt
		// and content Amount, passed to the page as dscolumns.
		DataStore dsCode = new DataStore();
		JSONArray jSortableColumns = new JSONArray(para.getString("jSortableColumns"));
		for(int i=0; i < jSortableColumns.length(); i++)
		{
			JSONObject jColumn = jSortableColumns.getJSONObject(i);
			String columnName = jColumn.getString("columnName");
			String columnHead = jColumn.getString("columnHead");
			DataObject item = new DataObject();
			item.put("value", columnName);
			item.put("content", columnHead);
			dsCode.addRow(item);
		}
		
		DataObject myPara = new DataObject();
		myPara.put("dscolumns", dsCode);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridCombinedSort.jsp", myPara );
	}
	/**
	 * 执行排序
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView sort(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// 获取请求参数
		GridDataSource gridSource = getGridFromSession(request, response, para);

		// sortStr goes to the grid source as sent; the sorted rows it returns travel back as vds,
		// and the grid is stored again afterwards like in every handler that changes it.
		String sortStr = para.getString("sortStr");

		DataStore dsAfterSort = gridSource.sort(sortStr);

		DataObject ret = new DataObject();
		ret.put("vds", dsAfterSort);
		// 将Grid实例存入Session
		putGridIntoSession(request, response, para, gridSource);

		return fillData(request, response, ret);
	}
	/* ---------------------客户端组合排序相关end--------------------- */
	
	/* ---------------------客户端过滤相关beign--------------------- */
	/**
	 * 弹出过滤设置窗口
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView enterFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Same conversion as enterCombinedSort, applied to jFilterColumns; the raw columnsInfo
		// text is also passed through to the filter page.
		DataStore dsCode = new DataStore();
		JSONArray jFilterColumns = new JSONArray(para.getString("jFilterColumns"));
		for(int i=0; i < jFilterColumns.length(); i++)
		{
			JSONObject jColumn = jFilterColumns.getJSONObject(i);
			String columnName = jColumn.getString("columnName");
			String columnHead = jColumn.getString("columnHead");
			DataObject item = new DataObject();
			item.put("value", columnName);
			item.put("content", columnHead);
			dsCode.addRow(item);
		}
		
		DataObject myPara = new DataObject();
		myPara.put("dscolumns", dsCode);
		myPara.put("columnsInfo",para.getString("columnsInfo"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/sgrid/gridFilter.jsp", myPara );
	}
	/**
	 * 设置过滤
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView setFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Applies the filter text to the stored grid; the returned view of the filtered rows is
		// sent as vds and the instance is put back under its key.
		String filter = para.getString("filter");
		// 从Session中获取Grid实例
		GridDataSource gridSource = getGridFromSession(request, response, para);
		
		DSView view = gridSource.setFilter(filter);
		DataObject ret = new DataObject();
		ret.put("vds", view);
		
		// 将Grid实例存入Session
		putGridIntoSession(request, response, para, gridSource);
		return fillData(request, response, ret);
	}
	/**
	 * 解除过滤
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView removeFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// 从Session中获取Grid实例
		GridDataSource gridSource = getGridFromSession(request, response, para);
		
		// Clears the filter, sends the resulting view back as vds and stores the grid again.
		DSView view = gridSource.removeFilter();
		DataObject ret = new DataObject();
		ret.put("vds", view);
		
		// 将Grid实例存入Session
		putGridIntoSession(request, response, para, gridSource);
		return fillData(request, response, ret);
	}
	/**
	 * 先解除过滤再设置过滤
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView removeAndSetFilter(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		
		// 从Session中获取Grid实例
		GridDataSource gridSource = getGridFromSession(request, response, para);
		
		String filter = para.getString("filter");
		// Any existing filter is removed before the new one is set, and only the view returned by
		// setFilter is sent back.
		DSView view = gridSource.removeFilter();
		view = gridSource.setFilter(filter);
		DataObject ret = new DataObject();
		ret.put("vds", view);
		
		// 将Grid实例存入Session
		putGridIntoSession(request, response, para, gridSource);
		return fillData(request, response, ret);
	}
	/**
	 * 校验Session中的业务查询结果及Grid实例，并返回查询结果的行数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fillSGridDataByFilter(HttpServletRequest request,HttpServletResponse response,DataObject para)
		throws Exception
	{
	
		// Checks that the query result stored under tagsessionid exists and that the grid is in
		// session, then writes the result's row count; unlike fillSGridData it does not load the
		// rows into the grid.
		String tagDsName=para.getString("tagdsname");
		String tagSessionId=para.getString("tagsessionid");
		DataObject vdo=(DataObject)SessionUtil.getObjectAlone(request, tagSessionId);
		if(vdo==null)
		{
			throw new AppException("SESSION中不存在KEY为【"+tagSessionId+"】的业务查询中间结果!");
		}
		// A missing data store under tagdsname counts as zero rows rather than an error.
		DataStore data=vdo.getDataStore(tagDsName);
		if(data==null){
			data=new DataStore();
		}
		
		// 3、获取该Grid实例保存在Session中的唯一标记
		GridDataSource grid = getGridFromSession(request, response, para);

		// 6、重新将Grid实例存入Session
		putGridIntoSession(request, response, para, grid);

		// 7、返回结果集的行数
		ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));

		// Returning null after writing to the response means no view is rendered; every handler
		// below that writes its answer directly does the same.
		return null;
	}
	/* ---------------------客户端过滤相关end--------------------- */
	/**
	 * 对SGrid赋值
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fillSGridData(HttpServletRequest request,HttpServletResponse response,DataObject para)
		throws Exception
	{
		// Loads a stored query result into the grid: tagsessionid names the session DataObject,
		// tagdsname the DataStore inside it and columnname the comma-separated columns, and the
		// row count is written back as plain text.
		try{
			// 1、获取数据源名称
			String tagDsName = para.getString("tagdsname");
			String tagSessionId = para.getString("tagsessionid");
			String columnName = para.getString("columnname");
	
				
			// The query result must already be in the session under tagsessionid as a DataObject;
			// its absence is reported as AppException.
			DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
			if (vdo == null)
			{
				throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
			}
			
			// 2、数据
			DataStore data = vdo.getDataStore(tagDsName);
			// An absent data store is replaced by an empty one, so the grid is filled with no rows
			// and 0 is written.
			if(data==null){
				data=new DataStore();
			}
			
			// 3、获取该Grid实例保存在Session中的唯一标记
			GridDataSource grid = getGridFromSession(request, response, para);
			// 5、未设置typelist时，各列默认按字符串类型处理
			String [] colNames = columnName.split(",");
			// Without a type list every column in columnname becomes a string column: a,b,c yields
			// a:s,b:s,c:s with no trailing comma. columnname must be sent even when a type list
			// exists, because it is split before this check.
			if(data.getTypeList()==null||"".equals(data.getTypeList())){
				String typelist = "";
				String colType = "s";
				for(int h=0; h<colNames.length; h++){
					String colName = colNames[h];
					typelist += colName+":"+colType;
					if(h<colNames.length-1){
						typelist += ",";
					}
				}
				data.setTypeList(typelist);
			}
			// The grid is filled only after the type list is settled, and the instance is stored
			// back before the count is written.
			grid.fillData(data);
			
			// 6、重新将Grid实例存入Session
			putGridIntoSession(request, response, para, grid);
	
			// 7、返回结果集的行数
			ActionUtil.writeMessageToResponse(response, String.valueOf(data.size()));
			return null;
		}catch (Throwable t){
			// Every failure, runtime errors included, reaches the caller as AppException.
			throw new AppException(t);
		}
	}
	
	/**
	 * 以JSON数组的形式返回指定代码表中的键值对
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getCodeInJSON(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Looks up a code table through ApplicationUtil.getCode and writes it as a JSON array of
		// single-pair objects: a table holding 1 to A and 2 to B gives [{"1":"A"},{"2":"B"}], and
		// an unknown code gives [].
		String code = para.getString("code");
		JSONArray jArr = new JSONArray();
		LinkedHashMap<?, ?>  list = (LinkedHashMap<?, ?> )ApplicationUtil.getCode(code);
		if(list != null)
		{
			// Keys and values are walked with two iterators in step; over the same LinkedHashMap
			// both follow insertion order, so the n-th key pairs with the n-th value.
			Iterator<?> itKey = list.keySet().iterator();
			Iterator<?> itValue = list.values().iterator();
			while(itKey.hasNext()){
				String key=(String) itKey.next();
				Object obj = itValue.next();
				JSONObject jObj = new JSONObject();
				jObj.put(key, obj);
				jArr.put(jObj);
			}
		}
		
		ActionUtil.writeMessageToResponse(response, jArr.toString());
		return null;
	}
	
	/**
	 * 用于把字典中的数据放进select插件里
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showSelectInGrid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// Builds the dropdown list for a grid cell from codeString, entries split by ; and each
		// split at : into code and text: 1:Yes;2:No gives rows 1/Yes and 2/No, with the code
		// stored under the column named by colName.
		String key = para.getString("colName");
		DataStore vds = new DataStore();
		String[] keyArray=para.getString("codeString").split(";");
		for (int i =0 ; i<keyArray.length;i++) {
			// Empty entries, as from a trailing ;, are skipped, but every non-empty entry needs a
			// colon because part [1] is read; the row index is the entry's position, so it counts
			// skipped entries too.
			if(!"".equals(keyArray[i])){
				vds.put(i, key, keyArray[i].split(":")[0]);
				vds.put(i, "content", keyArray[i].split(":")[1]);
			}
		}
		request.setAttribute("key", key);
		// The list reaches the view as vds and the column name as the request attribute key.
		return new ModelAndView("/jsp/sgrid/dropDownLovInGrid.jsp","vds",vds);
	}
	
	/**
	 * 同步客户端更新数据到服务器端
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView synchViewData(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// 获取请求参数
		GridDataSource gridSource = getGridFromSession(request, response, para);
		//同步过去的数据是从第几行开始，-1表示无待同步数据
		int updateBeginRowIndex = para.getInt("updateBeginRowIndex", -1);
		//同步过去的数据
		String updateRows = para.getString("updateRows", null);
		
		// Changes are applied only when updateRows is non-empty and a start index was sent; -1,
		// the default, means nothing to apply, but the grid is still stored back.
		if(updateRows != null && !"".equals(updateRows) && updateBeginRowIndex != -1)
		{
			// updateRows is a JSON array of row objects, each mapping column names to new values
			// for consecutive rows.
			JSONArray jArr = new JSONArray(updateRows);
			for(int i = 0; i < jArr.length(); i++)
			{
				JSONObject jO = jArr.getJSONObject(i);
				Iterator<String> iter = jO.keys();//获取行中所有的key
				while(iter.hasNext()){
					String key = iter.next();
					String value = jO.getString(key);
					//_row_selected不显示在Grid上
					if(!"_row_selected".equalsIgnoreCase(key))
					{
						// Row i of the array goes to row updateBeginRowIndex + i as given, without
						// the minus one used by the one-based handlers; with a start of 20 and
						// three rows, rows 20, 21 and 22 are set. The _row_selected key is skipped
						// in any letter case.
						gridSource.setCellValue(updateBeginRowIndex + i, key, value);
					}
				}
			}
			
		}
		putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 虚拟滚动页面显示
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView virtualScrollView(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// Returns one page of rows as JSON {total, rows} for scrolling, after applying the same
		// pending updates as synchViewData.
		GridDataSource gridSource;
		try
		{
			gridSource = getGridFromSession(request, response, para);
		} catch (AppException e)
		{
			// A missing or unknown session key is not an error here: the handler returns without
			// writing anything.
			return null;
		}
		//同步过去的数据是从第几行开始，-1表示无待同步数据
				int updateBeginRowIndex = para.getInt("updateBeginRowIndex", -1);
				//同步过去的数据
				String updateRows = para.getString("updateRows", null);
				
				if(updateRows != null && !"".equals(updateRows) && updateBeginRowIndex != -1)
				{
					JSONArray jArr = new JSONArray(updateRows);
					for(int i = 0; i < jArr.length(); i++)
					{
						JSONObject jO = jArr.getJSONObject(i);
						Iterator<String> iter = jO.keys();//获取行中所有的key
						while(iter.hasNext()){
							String key = iter.next();
							String value = jO.getString(key);
							//_row_selected不显示在Grid上
							if(!"_row_selected".equalsIgnoreCase(key))
							{
								gridSource.setCellValue(updateBeginRowIndex + i, key, value);
							}
						}
					}
					
				}
		// Page size comes from GridParas.GRID_PAGE_SIZE; with a page size of 50, 120 rows and page
		// 3, rows 100 to 119 are returned.
		int rowCountPerPage=GridParas.GRID_PAGE_SIZE;
		int totalRowCount=gridSource.getRowCount();
		// page defaults to 1; a value below 1 skips the whole block, so nothing is written and the
		// grid is not stored back.
		int curPage=para.getInt("page",1);
		DataStore curPageVds=null;
		if(curPage>=1)
		{
			int beginRowIndex=0;
			// A page starting past the end is clamped to the last row: page 4 with 50 per page and
			// 120 rows starts at 150 > 120, so the begin index becomes 119.
			if((curPage-1)*rowCountPerPage>totalRowCount){
				beginRowIndex=totalRowCount-1;
			}else{
				beginRowIndex=(curPage-1)*rowCountPerPage;
			}
			int endRowIndex=0;
			// The end index is the last row of the page or of the grid, whichever comes first,
			// minus one for zero-based indexing; page 4 above gives min(200, 120) - 1 = 119, so
			// only row 119 is returned.
			endRowIndex=(curPage*rowCountPerPage>totalRowCount?totalRowCount:curPage*rowCountPerPage)-1;
			// With an empty grid the end index is -1 and is raised to 0, and the begin index is 0
			// as well, so getRowsDS is asked for the range 0 to 0.
			if(endRowIndex<0)
			{
				endRowIndex=0;
			}
			/***虚拟滚动底层方法********/
			curPageVds=gridSource.getRowsDS(beginRowIndex,endRowIndex);
			/***虚拟滚动底层方法********/
			DataObject result=new DataObject();
			// total is the grid's full row count, while rows holds only this page.
			result.put("total", totalRowCount);
			result.put("rows", curPageVds);
			// The grid is stored again before the page is written, after the pending updates
			// above.
			putGridIntoSession(request, response, para, gridSource);
			ActionUtil.writeMessageToResponse(response, result.toJSON());
		}
		return null;
	}
	
	/**
	 * 查找表格中的数据
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView findRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// condition goes to DataStore.find over all rows; the zero-based result is written back
		// one-based, so a match in the first row writes 1.
		String condition = para.getString("condition");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		DataStore gridAllData = gridSource.getAllDS();
		int row = gridAllData.find(condition);
		
		ActionUtil.writeMessageToResponse(response, "" + (row + 1));
		return null;
	}
	
	/**
	 * 取得所有数据的json结构
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getAllData(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Writes the grid source's own text form of all rows unchanged.
		String gridAllData = gridSource.getAllRowData();
		ActionUtil.writeMessageToResponse(response, gridAllData);
		return null;
	}
	
	/**
	 * 通过行号取得每行的单元格数据
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getRowData(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		int rowNum = para.getInt("rowNum");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Client row numbers are one-based and converted by subtracting one, so rowNum 1 reads
		// index 0; every later handler taking rowNum does the same, except setCellValue and
		// synchrodata.
		String gridRowData = gridSource.getRow(rowNum - 1);
		ActionUtil.writeMessageToResponse(response, gridRowData);
		return null;
	}
	/**
	 * 获得指定行的字段值
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		int rowNum = para.getInt("rowNum");
		String colName = para.getString("colName");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The cell text is written as returned; the read handlers do not store the grid back.
		String data = gridSource.getCellValue(rowNum - 1, colName);
		ActionUtil.writeMessageToResponse(response, data);
		return null;
	}
	
	/**
	 * 该方法是返回grid中选中的数据行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedRowData(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Writes the grid source's text form of the selected rows; getSelectedRows below writes
		// the result of a separate grid source method.
		String gridSelectedData = gridSource.getSelectedRowData();
		ActionUtil.writeMessageToResponse(response, gridSelectedData);
		return null;
	}
	
	/**
	 * 返回grid的行数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		int gridCount = gridSource.getRowCount();
		ActionUtil.writeMessageToResponse(response, "" + gridCount);
		return null;
	}
	
	/**
	 * 返回选中行的行数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedRowCount(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The count is written as decimal text, like getRowCount.
		int gridCount = gridSource.getSelectedRowCount();
		ActionUtil.writeMessageToResponse(response, "" + gridCount);
		return null;
	}
	
	public ModelAndView getSelectedRows(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		String gridSelectedRows = gridSource.getSelectedRows();
		ActionUtil.writeMessageToResponse(response, gridSelectedRows);
		return null;
	}
	
	/**
	 * 取得相应列的数据总合计
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSum(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		String colName = para.getString("colName");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The sum is written through string concatenation, so a Double prints like 12.5 and a null
		// result prints as null.
		Double gridColSum = gridSource.calculateSum(colName);
		ActionUtil.writeMessageToResponse(response, "" + gridColSum);
		return null;
	}
	
	/**
	 * 取得选中行的相应列的数据总合计
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getSelectedSum(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		String colName = para.getString("colName");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Same as getSum, over the selected rows only.
		Double gridColSum = gridSource.calculateSelectedSum(colName);
		ActionUtil.writeMessageToResponse(response, "" + gridColSum);
		return null;
	}
	
	/**
	 * 给相应行的相应列设置值
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView setCellValue(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		String colName = para.getString("colName");
		int rowNum = para.getInt("rowNum");
		String value = para.getString("value");
		//取得Grid数据
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// rowNum is passed to the grid unchanged, not reduced by one as in insertRow or deleteRow;
		// success is written after the grid is stored back.
		gridSource.setCellValue(rowNum, colName, value);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	
	/**
	 * 在活动表格末尾添加一行，成功返回success.该行添加在表格的最后一行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView appendRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Adds a row at the end through the grid source; like the other changing handlers it
		// writes success only after storing the grid, so a failure while storing means no success
		// is sent.
		gridSource.appendRow();
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 在活动表格指定行前，插入一行。成功返回success.该行插在指定行前
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView insertRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The new row goes before the one-based rowNum, at zero-based index rowNum - 1.
		gridSource.insertRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将相应行删除
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// rowNum 1 removes index 0.
		gridSource.deleteRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将空行删除
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The remaining rows go back as vds through fillData rather than as plain text.
		gridSource.deleteEmptyRows();
		//返回删除了空行后剩余的记录
		DataObject ret = new DataObject();
		ret.put("vds", gridSource.getAllDS());
		
		putGridIntoSession(request, response, para, gridSource);
		return fillData(request, response, ret);
	}
	
	/**
	 * 将表格清空
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView clear(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Clears the grid through the grid source, then stores and acknowledges it.
		gridSource.clear();
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将所有行都选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectAll(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Selection state is held by the grid source, so selection changes are stored back like
		// data changes.
		gridSource.selectAll();
		putGridIntoSession(request, response, para, gridSource);		
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将所有行都取消选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectAll(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.unselectAll();
		putGridIntoSession(request, response, para, gridSource);		
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将指定行设置为选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// rowNum is one-based as in getRowData.
		gridSource.selectRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将指定行设置为未选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");	
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.unselectRow(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 反向表格的选中状态
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView invertSelect(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.invertSelect();
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将表格给定区段选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectByRange(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Both ends are one-based from the client and converted to zero-based: startRowNum 2 and
		// endRowNum 4 become 1 and 3.
		gridSource.selectByRange(startRowNum - 1, endRowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将表格给定区段取消选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectByRange(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Same conversion as selectByRange.
		gridSource.unselectByRange(startRowNum - 1, endRowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 将表格离散区段选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selectByArray(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		// 将传来的参数进行解析
		JSONArray selectArray = new JSONArray(para.getString("selectArray"));
		ArrayList<Integer> rowsArr = new ArrayList<Integer>();
		for(int i=0; i<selectArray.length(); i++)
		{
			// selectArray is a JSON array of one-based numbers, so [1,3,5] becomes indices 0, 2
			// and 4; it is parsed before the grid is fetched, so malformed JSON fails before any
			// session lookup.
			rowsArr.add(selectArray.getInt(i)-1);
		}
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.selectByArray(rowsArr);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 将表格离散区段取消选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView unselectByArray(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		// 将传来的参数进行解析
		JSONArray selectArray = new JSONArray(para.getString("selectArray"));
		ArrayList<Integer> rowsArr = new ArrayList<Integer>();
		for(int i=0; i<selectArray.length(); i++)
		{
			// Same parsing as selectByArray before unselecting.
			rowsArr.add(selectArray.getInt(i)-1);
		}
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.unselectByArray(rowsArr);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 上移指定行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveUp(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The four move handlers each pass rowNum minus one to the grid and store it back before
		// writing success.
		gridSource.moveUp(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 下移指定行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveDown(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.moveDown(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 移到顶行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveTop(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.moveTop(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}

	/**
	 * 移到底行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBottom(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.moveBottom(rowNum - 1);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	
	/**
	 * 将表格中所有数据设为一致，参数采用JSON键值对的形式，如： { col1: "d", col2: "e" }
	 * 将所有行的col1字段值设为d，col2字段设为e
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView batchSetAllData(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		String batchSetMappingStr = para.getString("batchSetMapping");
		// batchSetMapping must be JSON object text whose keys are column names and whose values
		// are read with getString.
		JSONObject batchSetMapping = new JSONObject(batchSetMappingStr);
		GridDataSource gridSource = getGridFromSession(request, response, para);
		Iterator<String> iter = batchSetMapping.keys();
		while(iter.hasNext())
		{
			String key = iter.next();
			String value = batchSetMapping.getString(key);
			// Each key is applied to every row in turn: {"col1":"d"} sets col1 to d in each row.
			// getRowCount is read on every pass, and nothing is written to the response.
			for(int i=0; i<gridSource.getRowCount(); i++)
			{
				gridSource.setCellValue(i, key, value);
			}
		}
		putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 将表格中已选中数据设为一致，参数采用JSON键值对的形式，如： { col1: "d", col2: "e" }
	 * 将所有已选中行的col1字段值设为d，col2字段设为e
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView batchSetSelectedData(HttpServletRequest request, HttpServletResponse response, DataObject para)
					throws Exception
	{
		String batchSetMappingStr = para.getString("batchSetMapping");
		JSONObject batchSetMapping = new JSONObject(batchSetMappingStr);
		GridDataSource gridSource = getGridFromSession(request, response, para);
		Iterator<String> iter = batchSetMapping.keys();
		while(iter.hasNext())
		{
			String key = iter.next();
			String value = batchSetMapping.getString(key);
			for(int i=0; i<gridSource.getRowCount(); i++)
			{
				// Only rows the grid reports as selected are changed; an empty selection leaves
				// the data as it was, though the grid is still stored back.
				if(gridSource.isRowSelected(i))
				{
					gridSource.setCellValue(i, key, value);
				}
			}
		}
		putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 判断指定行是否被选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView isRowSelected(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		int rowNum = para.getInt("rowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The boolean is written as true or false.
		boolean isRowSelected = gridSource.isRowSelected(rowNum - 1);
		ActionUtil.writeMessageToResponse(response, "" + isRowSelected);
		return null;
	}
	
	/**
	 * 检查所有设为“必填”的项是否都录入数据
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRequired(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// para is passed whole to the grid source, and its result text is written unchanged.
		String result = gridSource.checkRequired(para);
		ActionUtil.writeMessageToResponse(response, result);
		return null;
	}
	
	public ModelAndView addRequiredColumn(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		String columnName = para.getString("columnName");
		if(columnName == null || "".equals(columnName))
		{
			throw new AppException("设置必填项时，传入的name参数不能为空！");
		}
		// The column name is lowercased before it reaches the grid source, here and in
		// removeRequiredColumn, so the client may send it in any letter case.
		columnName = columnName.toLowerCase();
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.addRequiredColumn(columnName);
		putGridIntoSession(request, response, para, gridSource);
		// Acknowledges with true rather than the success used by most other handlers.
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
	
	public ModelAndView removeRequiredColumn(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		String columnName = para.getString("columnName");
		if(columnName == null || "".equals(columnName))
		{
			throw new AppException("设置必填项时，传入的name参数不能为空！");
		}
		columnName = columnName.toLowerCase();
		GridDataSource gridSource = getGridFromSession(request, response, para);
		gridSource.removeRequiredColumn(columnName);
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
	
	/**
	 * 判断表格数据中指定字段是否有重复的情况，从指定行开始,参数指定一个列列表，该列列表中全部列如果
	 * 都存在重复行，则判断为重复
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRepeatedKeys(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// startRowNum is one-based and converted; colList is passed as sent, and the message from
		// the grid source is written unchanged.
		String msg = gridSource.checkRepeatedKeys(colList, startRowNum - 1);
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}
	
	/**
	 * 判断表格数据中指定字段是否有重复的情况，从指定行开始,参数指定一个列列表，该列列表中全部列如果
	 * 都存在重复行，则判断为重复,本方法忽略空行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkRepeatedKeysIgnoreEmptyRows(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception	
	{
		String colList = para.getString("colList");
		int startRowNum = para.getInt("startRowNum");
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// Same as checkRepeatedKeys, calling the variant that ignores empty rows.
		String msg = gridSource.checkRepeatedKeysIgnoreEmptyRows(colList, startRowNum - 1);
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}
	/**
	 * 更新指定行的多条记录，参数的形式为json形式，样例：{colname1: newColValue1，colname2: newColValue2}
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	
	public ModelAndView synchrodata(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		int rowNum = para.getInt("rowNum");
		// changeData is a JSON object of column to new value: {"amt":"10","name":"x"} sets both
		// cells of the row. rowNum is passed unchanged, as in setCellValue.
		JSONObject changeData = new JSONObject(para.getString("changeData"));
		GridDataSource gridSource = getGridFromSession(request, response, para);
		Iterator<String> iterator = changeData.keys();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			String value = changeData.getString(key);
			gridSource.setCellValue(rowNum, key, value);
		}
		putGridIntoSession(request, response, para, gridSource);
		ActionUtil.writeMessageToResponse(response, "success");
		return null;
	}
	
	/**
	 * 判断是否所有的行都被选中
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView isAllRowChecked(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// With zero rows both counts are 0 and the answer is false; with 5 rows of which 5 are
		// selected it is true.
		GridDataSource gridSource = getGridFromSession(request, response, para);
		//判断要同时满足(行数大于0、选中的行数等于总行数)
		if(gridSource.getRowCount() > 0 &&
				gridSource.getSelectedRowCount() == gridSource.getRowCount())
		{
			ActionUtil.writeMessageToResponse(response, "true");
		}else{
			ActionUtil.writeMessageToResponse(response, "false");
		}
		return null;
	}
	/**
	 * 返回各列的合计、最大值、最小值、平均值及总行数；
	 * 多选模式下另返回选中行的相应统计
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView synchTail(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{	
			// Collects sum, max, min and average results over all rows, each as JSON text,
			// together with the row count; in multi mode the same five values for the selected
			// rows are added under keys starting with select.
			String selectMode=para.getString("selectMode");
			//取得Grid数据
			GridDataSource gridSource = getGridFromSession(request, response, para);		
			DataObject vdo=new DataObject();			
			DataObject sumResult = gridSource.calculateAllSum();
			int rowCount = gridSource.getRowCount();
			DataObject maxResult = gridSource.calculateAllMax();
			DataObject minResult = gridSource.calculateAllMin();
			DataObject averageResult = gridSource.calculateAllAverage();			
			vdo.put("sumresult", sumResult.toJSON());
			vdo.put("rowcount", rowCount);
			vdo.put("maxresult", maxResult.toJSON());
			vdo.put("minresult", minResult.toJSON());
			vdo.put("averageresult", averageResult.toJSON());
			// Any other selectMode, including none, returns only the all-row statistics.
			if("multi".equals(selectMode)){
					DataObject selectSumResult = gridSource.calculateAllSelectedSum();
					int selectRowCount = gridSource.getSelectedRowCount();
					DataObject selectMaxResult = gridSource.calculateAllSelectedMax();
					DataObject selectMinResult = gridSource.calculateAllSelectedMin();
					DataObject selectAverageResult = gridSource.calculateAllSelectedAverage();
					vdo.put("selectsumresult", selectSumResult.toJSON());
					vdo.put("selectrowcount", selectRowCount);
					vdo.put("selectmaxresult", selectMaxResult.toJSON());
					vdo.put("selectminresult", selectMinResult.toJSON());
					vdo.put("selectaverageresult", selectAverageResult.toJSON());					
				}		
			ActionUtil.writeMessageToResponse(response, vdo.toJSON());
			return null;
	}
	
	// 自由删除Grid对应Session中保存的GridDataSource
	public ModelAndView release(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// The only handler that removes the grid from the session; later requests with the same
		// key fail in getGridFromSession.
		removeGridFromSession(request, response, para);
		return null;
	}
	
	public ModelAndView fwdAdjustColumnOrder(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		// Both parameters default to empty text; the request is rejected only when both are empty,
		// and an empty side is still parsed by DataStoreUtil.parseJSON.
		String frozenColumnInfo = para.getString("frozenColumnInfoArr", "");
		String unFrozenColumnInfo = para.getString("unFrozenColumnInfoArr", "");
		
		if( (frozenColumnInfo == null || "".equals(frozenColumnInfo))
				&& (unFrozenColumnInfo == null || "".equals(unFrozenColumnInfo)))
		{
			throw new AppException("提交的数据中不包含列信息定义!");
		}
		// 将Json格式的列信息转化为DataStore
		DataObject o = new DataObject();
		// Frozen and unfrozen column definitions reach the page as separate DataStores.
		o.put("frozencolumninfo", DataStoreUtil.parseJSON(frozenColumnInfo));
		o.put("unfrozencolumninfo", DataStoreUtil.parseJSON(unFrozenColumnInfo));
		return forward(GlobalNames.DEFAULT_BIZ, "./jsp/sgrid/adjustColumnOrder.jsp", o);
	}
	public ModelAndView getAdjustColumnOrder(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		DataObject o = new DataObject();
		// Echoes the two column configurations back as a JSON object with frozencolumns and
		// unfrozencolumns, each read from para as a DataStore.
		o.put("frozencolumns", para.getDataStore("frozencolumnconfig"));
		o.put("unfrozencolumns", para.getDataStore("unfrozencolumnconfig"));
		ActionUtil.writeMessageToResponse(response, o.toJSON());
		
		return null;
	}
	
	/**
	 * 移动一个区块，前两个参数是起始行（包括该行），最后一个参数是要移到的那一行
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		int moveToRowNum = para.getInt("moveToRowNum");
		
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// All three row numbers are one-based: beginRowNum 2, endRowNum 3 and moveToRowNum 6 reach
		// the grid as 1, 2 and 5. Nothing is written to the response.
		gridSource.moveBlock(beginRowNum - 1, endRowNum - 1, moveToRowNum - 1);
		
		putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 向下移动一个区块的行。区块由开始和结束行号决定
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveDownBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)
	throws Exception
	{
		int beginRowNum = para.getInt("beginRowNum");
		int endRowNum = para.getInt("endRowNum");
		
		GridDataSource gridSource = getGridFromSession(request, response, para);
		// The block bounds are converted as in moveBlock.
		gridSource.moveDownBlock(beginRowNum - 1, endRowNum - 1);
		
		putGridIntoSession(request, response, para, gridSource);
		return null;
	}
	
	/**
	 * 将一个区块的行移到底行以下，区块由开始和结束行号决定
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView moveBottomBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
		{
			int beginRowNum = para.getInt("beginRowNum");
			int endRowNum = para.getInt("endRowNum");
			
			GridDataSource gridSource = getGridFromSession(request, response, para);
			// Same bounds conversion; the grid source moves the block to the bottom.
			gridSource.moveBottomBlock(beginRowNum - 1, endRowNum - 1);
			
			putGridIntoSession(request, response, para, gridSource);
			return null;
		}
	
	/**
	 * 将一个区块的行删除，区块由起始行号和结束行号决定
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteRowBlock(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
			int beginRowNum = para.getInt("beginRowNum");
			int endRowNum = para.getInt("endRowNum");
			
			GridDataSource gridSource = getGridFromSession(request, response, para);
			// Same bounds conversion, then the grid source deletes the block and the grid is
			// stored back.
			gridSource.deleteRowBlock(beginRowNum - 1, endRowNum - 1);
			
			putGridIntoSession(request, response, para, gridSource);
			return null;
	}
	
	/**
	 * 转到Grid导出设置页面，导出格式支持excel、txt、dbf、pdf
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws AppException 
	 */
	public ModelAndView forwardExportGridRes(HttpServletRequest request,HttpServletResponse response,DataObject para)
			throws AppException
	{
		// Builds the export settings page: defaults from the request for format, scope, file name
		// and whether to add sums, plus a code list for each choice, all wrapped in the DataObject
		// given to printTable.jsp.
		try
		{
			// 导出格式
			String format = para.getString("format", "excel");
			// 数据范围 all或者selected, currentRow
			String scope = para.getString("scope", "all");
			// 导出文件名，不包括扩展名
			String fileName = para.getString("fileName", "导出数据");
			// 是否导出合计数据
			String exportSum = para.getString("exportSum", "true");
			// 选择模式：single / multi
			String selectionMode = para.getString("selectionMode", "single");
			// 可以导出的列
			String exportableColumnCodeStr = para.getString("exportableColumnCode");
			// exportableColumnCode is JSON text parsed into a DataStore of the columns the user
			// may pick.
			DataStore exportableColumnCode = DataStoreUtil.parseJSON(exportableColumnCodeStr);
			// 页面默认配置值
			DataStore vds = new DataStore();
			vds.put(0, "format", format);
			vds.put(0, "scope", scope);
			vds.put(0, "fileName", fileName);
			vds.put(0, "exportSum", exportSum);
			// format code
			DataStore formatCode = new DataStore();
			// The four formats offered match the four branches handled by exportGridData.
			formatCode.put(0, "value", "excel");
			formatCode.put(0, "content", "excel");
			formatCode.put(1, "value", "txt");
			formatCode.put(1, "content", "txt");
			formatCode.put(2, "value", "dbf");
			formatCode.put(2, "content", "dbf");
			formatCode.put(3, "value", "pdf");
			formatCode.put(3, "content", "pdf");
			// scope code
			DataStore scopeCode = new DataStore();
			// In single selection mode only all is offered as scope; any other mode also offers
			// selected. currentrow is never offered here.
			if("single".equals(selectionMode)){
				scopeCode.put(0, "content","全部");
				scopeCode.put(0, "value","all");
			}else{
			scopeCode.put(0, "content","全部");
			scopeCode.put(0, "value","all");
			scopeCode.put(1, "content","选中行");
			scopeCode.put(1, "value","selected");
			}
			// exportsum code
			DataStore exportsumCode = new DataStore();
			exportsumCode.put(0, "value", "true");
			exportsumCode.put(0, "content", "导出合计");
			exportsumCode.put(1, "value", "false");
			exportsumCode.put(1, "content", "不导出合计");
			DataObject vdo = new DataObject();
			vdo.put("vds", vds);
			vdo.put("exportcol", exportableColumnCode);
			vdo.put("format", formatCode);
			vdo.put("scope", scopeCode);
			vdo.put("exportsum", exportsumCode);
			// forward gets null as its first argument here, where the other handlers pass
			// GlobalNames.DEFAULT_BIZ.
			return forward(null,"/jsp/sgrid/printTable.jsp",vdo);
		}
		catch (Exception e)
		{
			throw new AppException(e);
		}
	}

	/**
	 * Produces the download: chooses rows by scope, builds the column description, replaces
	 * dropdown codes with text, writes the file in the requested format and finally logs the
	 * export.
	 */
	public ModelAndView exportGridData(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws AppException
		{
			try
			{
				String format = para.getString("format", "excel");
				// 文件名不能包括扩展名
				String fileName = para.getString("fileName", "导出数据");
				// The file name is URL-encoded as UTF-8 before the extension is added and goes
				// into Content-Disposition as is, so a space becomes +.
				fileName = URLEncoder.encode(fileName, "UTF-8");
				String exportSum = para.getString("exportSum", "true");
				String scope = para.getString("scope", "all");
				String exportFile = para.getString("exportFile", "");
				// exportFile holds optional name:title:length overrides and exportCol the names to
				// export; an empty exportCol matches no column and gives an empty column
				// description.
				String exportCol = para.getString("exportCol", "");
				String gridSessionID = para.getString("gridSessionID");

				DataStore dsData = new DataStore();
				// currentrow reads one row through getCurrentRowDS, which uses the gridSessionid
				// key, while other scopes use the gridSessionID parameter through getDsByScope; a
				// null result ends the request without any download.
				if(scope.equalsIgnoreCase("currentrow")) {
					dsData = this.getCurrentRowDS(request, response, para);
					if(dsData == null) {
						return null;
					}
				} else {
					dsData = this.getDsByScope(request, gridSessionID, scope);
					if(dsData == null) {
						return null;
					}
				}

				// Each columnsInfo entry needs name and dataType; exported entries also need type
				// and mask, plus columnName and length when exportFile is empty, and dropdown
				// entries need codeMap.
				JSONArray columnsInfoArray = new JSONArray(para.getString("columnsInfo"));
				//获取导出数据表结构信息
				DataStore tableinfo = this.genTableInfo(columnsInfoArray, exportCol, exportFile);
				//把code值转换为翻译后的值
				DataStore exportData = this.convertCodeValueToContent(columnsInfoArray, dsData.clone());
				// Code conversion runs on dsData.clone(), and only the Excel branch may append a
				// sum row.
				if("excel".equals(format)) {
					// The sum row comes from getSumByScope and is added only when not empty; since
					// currentrow is not all, that scope takes the sum of the selected rows.
					if("true".equalsIgnoreCase(exportSum)) {
						DataObject sum = getSumByScope(request, gridSessionID, scope);
						if(!sum.isEmpty()) {
							exportData.addRow(sum);
						}
					}
					// ExcelHelper builds the workbook bytes from the data and the column
					// description, and they are sent under an .xls name.
					byte [] excelBytes = ExcelHelper.dsToExcel(exportData, tableinfo);
					this.writeBytesToResponse(response, fileName+".xls", excelBytes, "application/x-download");
				} else if("txt".equals(format)) {
					byte [] txtBytes = this.dsToTxt(tableinfo, exportData);
					this.writeBytesToResponse(response, fileName+".txt", txtBytes, "application/octet-stream");
				} else if("dbf".equals(format)) {
					// DBF needs fixed field lengths, so handleDbfLength fills length and, for
					// numbers, may replace mask in tableinfo before dsToDbf reads them.
					this.handleDbfLength(exportData, tableinfo, exportFile);
					byte [] bdfBytes = this.dsToDbf(exportData, tableinfo);
					this.writeBytesToResponse(response, fileName+".dbf", bdfBytes, "application/x-download");
				} else if("pdf".equals(format)) {
					byte [] pdfBytes = this.dsToPdf(exportData, tableinfo);
					this.writeBytesToResponse(response, fileName+".pdf", pdfBytes, "application/x-download");
				} else {
					// An unknown format fails before anything is logged.
					throw new AppException("Grid目前不能导出格式为【" + format + "】的文件!");
				}
				
				//利用MONGODB记录导出的数据
				DataObject gridInfo = new DataObject();
				// The log records page path and title as sent, the user's id and name, the client
				// address and the exported rows after code conversion; it runs after the file was
				// written, so a logging failure still ends in AppException after the download
				// bytes went out.
				gridInfo.put("jsp_path", para.getString("jspPath"));
				gridInfo.put("grid_title", para.getString("gridTitle"));
				this.exportGridToMongoDB(this.getUser(request).getUserid(), this.getUser(request).getUsername(), request.getRemoteAddr(), 
						gridInfo, exportData);
				return null;
			}
			catch (Exception e)
			{
				throw new AppException(e);
			}
			
	}
	/**
	 * 利用MONGODB记录导出的数据
	 * @throws AppException 
	 */
	private void exportGridToMongoDB(String empno, String username, String ip, DataObject gridInfo, DataStore gridData) throws AppException{
		// Nothing is written unless GridParas.SAVE_EXPORT_LOG_2_MOGODB is set; the document goes
		// into the collection GridParas.MOGODB_COLLECTIONNAME with the application and database
		// ids and the export time.
		if(GridParas.SAVE_EXPORT_LOG_2_MOGODB){
			DataObject doc = new DataObject();
			doc.put("appid", BusinessNames.APPID);
			doc.put("dbid", BusinessNames.DBID);
			doc.put("empno", empno);
			doc.put("username", username);
			doc.put("ip", ip);
			doc.put("export_time", DateUtil.getCurrentDate());
			doc.put("grid_info", gridInfo);
			doc.put("grid_data", gridData.toJSON());
			MongoDBUtil util = MongoDBUtil.getMongoDBUtil();
			util.insert(GridParas.MOGODB_COLLECTIONNAME, doc);
		}
	}
	/**
	 * 处理dbf导出的DataStore里面的长度
	 * 导出的长度首先以配置导出信息exportfile里面的长度为主、如果没有的话以实际数据的最大值为准
	 * @param vds
	 * @throws AppException
	 */
	private DataStore handleDbfLength(DataStore vds, DataStore tableinfo, String exportFile) throws AppException{
		try{
			//把字符串转换为dbf需求的格式
			for(int i = 0; i < tableinfo.rowCount(); i++){
				String colName = tableinfo.getString(i, "name");
				String dataType = tableinfo.getString(i, "type");
				int length;
				// Fills in each column's DBF length by type; tableinfo is changed in place and
				// also returned.
				if(dataType.equalsIgnoreCase("string")){
					//如果没有配置exportFile的需要导出长度的话，就需要根据实际的数据long的最大值，有chr*2+chn*2
					if(exportFile == null || exportFile.equals(""))
					{
						// Without exportFile, string lengths start at 10 and grow to the longest
						// value, counting two for each character reported by getChnNumber and two
						// for each reported by getchrNumber; a value with 2 and 5 needs 14.
						int columnLength = 10;
						for(int j = 0; j < vds.rowCount(); j++)
						{
							if(vds.getObject(j, colName) == null)
								continue;
							String value = vds.getString(j, colName);
							int curLength = StringUtil.getChnNumber(value) * 2 + StringUtil.getchrNumber(value) * 2;
							if(columnLength < curLength)
							{
								columnLength = curLength;
							}
						}
						length = columnLength;
					}else
					{
						// With exportFile the configured length is used, taken from the third part
						// of its name:title:length entry.
						length = tableinfo.getInt(i, "length");
					}
					//防止最大值为0的情况
					if(length == 0)
					{
						// A length of 0 is raised to 10.
						length =10;
					}
					tableinfo.put(i, "length", length);
				}else if(dataType.equalsIgnoreCase("number")){
					//如果没有配置exportFile的需要导出长度的话，就以mask的长度为准
					String mask=tableinfo.getString(i, "mask");
					// Without exportFile a number's length is the length of its mask text, so
					// ###,##0.00 gives 10.
					if(exportFile == null || exportFile.equals(""))
					{
						length=mask.length();
					}else
					{
						String len = tableinfo.getString(i, "length");
						mask="";
						//求出长度公式为：整数位+小数位+小数点长度
						if(len.indexOf(".")!=-1){//有小数的的长度
							// A configured length int.dec gives int + dec + 1 for the point: 8.2
							// gives 11, and a plain 5 gives 5.
							length=Integer.parseInt(len.split("\\.")[0],10)+Integer.parseInt(len.split("\\.")[1],10)+1;
						}else{//无小数的长度
							length=Integer.parseInt(len,10);
						}
						//求出对应的mask格式
						for(int j=0;j<Integer.parseInt(len.split("\\.")[0],10);j++){
							// The mask is rebuilt from the configured length, one # per integer
							// digit, then a point and one 0 per decimal when decimals are above
							// zero: 8.2 gives ########.00, 5 gives ##### and 6.0 gives ######
							// while its length stays 7.
							mask+="#";
						}
						if(len.indexOf(".")!=-1){//有小数时
							if(Integer.parseInt(len.split("\\.")[1],10)!=0){
								//如果小数部分不等于0
								mask+=".";
							}
							for(int j=0;j<Integer.parseInt(len.split("\\.")[1],10);j++){
								mask+="0";
							}
						}
						tableinfo.put(i, "mask", mask);
					}
					tableinfo.put(i, "length", length);
				}else{
					
					// Other types, dates included, get 20 without exportFile and otherwise the
					// configured length.
					if(exportFile == null || exportFile.equals(""))
					{
						length = 20;
					}else
					{
						length = tableinfo.getInt(i, "length");
					}
					tableinfo.put(i, "length", length);
				}		
			}
			return tableinfo;
			}catch(Exception e){
				throw new AppException(e);
			}
		}
	/**
	 * 用于校验前端传递到后台exportFile属性的格式：用:和,分隔开
	 * @param exportFile
	 * @throws AppException
	 */
	private void validateExportfileAttr(String exportFile) throws AppException{
		// A null or empty exportFile is accepted and means no overrides.
		if(exportFile == null||"".equals(exportFile))
		{
			return;
		}
		String[] colInfoArrInExportFile = exportFile.split(",");
		for(int i = 0; i < colInfoArrInExportFile.length; i++)
		{
			// Each comma-separated entry must have exactly three colon-separated parts,
			// name:title:length such as amt:Amount:8.2; a colon inside the title or a missing part
			// is rejected.
			if(colInfoArrInExportFile[i].split(":").length != 3)
			{
				throw new AppException("Grid导出信息相关属性【exportFile】格式配置错误，"
						+ "现配置为【" + exportFile + "】，正确格式为【(Grid列name):(导出列显示标题):"
						+ "(导出列长度)】，导出多列用【,】分隔！");
			}
		}
	}
	/**
	 * 生成导出的数据表的数据表结构
	 * 主要配置导出列
	 * @param columnsInfoArray
	 * @return
	 * @throws AppException
	 */
	private DataStore genTableInfo(JSONArray columnsInfoArray, String exportCol, String exportFile) throws AppException{
		try{
			validateExportfileAttr(exportFile);
			// Matching against exportCol is case-insensitive, the output order follows
			// columnsInfoArray rather than exportCol, and a name listed twice produces two rows.
			String[] colNameArrToExport = exportCol.split(",");
			String[] colInfoArrInExportFile = null;
			if(exportFile != null && !"".equals(exportFile))
			{
				colInfoArrInExportFile = exportFile.split(",");
			}
			DataStore tableinfo = new DataStore();
			for(int i = 0, k = 0; i < columnsInfoArray.length(); i++){
				JSONObject columnInfo = (JSONObject) columnsInfoArray.get(i);
				for(int h = 0; h < colNameArrToExport.length; h++){
					if(columnInfo.getString("name").equalsIgnoreCase(colNameArrToExport[h])){
						String columnName = "";
						String length = "";
						// With exportFile the title and length come from that column's entry; an
						// exported column without an entry keeps an empty title and length.
						if(colInfoArrInExportFile != null)
						{
							for(int j = 0;j < colInfoArrInExportFile.length;j++){
								if(colInfoArrInExportFile[j].split(":")[0].equalsIgnoreCase(columnInfo.getString("name"))){
									columnName = colInfoArrInExportFile[j].split(":")[1];
									length = colInfoArrInExportFile[j].split(":")[2];
									break;
								}
							}
						}else
						{
							// Without exportFile the title and length come from the column info's
							// columnName and length.
							columnName = columnInfo.getString("columnName");
							length = columnInfo.getString("length");
						}
						
						// Names are stored lowercased, and the DBF, text and PDF writers read
						// cells by this lowercased name.
						tableinfo.put(k, "name", columnInfo.getString("name").toLowerCase());
						tableinfo.put(k, "columnName", columnName);
						tableinfo.put(k, "type", columnInfo.getString("type"));
						tableinfo.put(k, "mask", columnInfo.getString("mask"));
						tableinfo.put(k, "length", length);
						k++;
					}
				}
			}
			return tableinfo;
		}catch(Exception e){
			throw new AppException(e);
		}
	}
	/**
	 * 根据导出配置：选中的行、全部
	 * 得到对应的DataStore
	 * @param request
	 * @param gridSessionID
	 * @param scope
	 * @return
	 * @throws AppException 
	 */
	private DataStore getDsByScope(HttpServletRequest request, String gridSessionID, String scope) throws AppException{
		try{
			GridDataSource gds = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
			DataStore dataStore = new DataStore();
			// Only all selects every row; any other scope value returns the selected rows.
			if("all".equalsIgnoreCase(scope)){
				dataStore = gds.getAllDS();
			}else{
				dataStore = gds.getSelectedDS();
			}
			return dataStore;
		}catch(Exception e){
			throw new AppException(e);
		}
	}
	/**
	 * 获得当前行的数据
	 */
	private DataStore getCurrentRowDS(HttpServletRequest request,HttpServletResponse response, DataObject para) throws AppException {
		try{
			// Unlike getDsByScope, this path goes through getGridFromSession, so a missing key or
			// instance gives its usual AppException.
			GridDataSource gds = getGridFromSession(request, response, para);
			Integer currentRow = para.getInt("currentrow");
			// currentrow is one-based: 3 asks getRowsDS for the range 2 to 2, and when currentRow
			// is null the method returns null, which makes exportGridData stop without output.
			return currentRow == null ? null : gds.getRowsDS(currentRow - 1, currentRow - 1);
		}catch(Exception e){
			throw new AppException(e);
		}
		
	}
	/**
	 * 根据导出配置：选中的行、全部
	 * 得到对应的合计数据
	 * @param request
	 * @param gridSessionID
	 * @param scope
	 * @return
	 * @throws AppException 
	 */
	private DataObject getSumByScope(HttpServletRequest request, String gridSessionID, String scope) throws AppException{
		try{
			GridDataSource gds = (GridDataSource) SessionUtil.getObjectAlone(request, gridSessionID);
			DataObject sum;
			// Mirrors getDsByScope: all sums every row, any other scope sums the selected rows.
			if("all".equalsIgnoreCase(scope))
			{
				sum = gds.calculateAllSum();
			}else
			{
				sum = gds.calculateAllSelectedSum();
			}
			return sum;
		}catch(Exception e){
			throw new AppException(e);
		}
	}
	/**
	 * 将grid的DataStore转换成Dbf数据流
	 */
	private byte[] dsToDbf(DataStore vds, DataStore tableinfo) throws AppException{
		// Builds one DBF field per tableinfo row, then one record per data row in the same column
		// order, and returns the written bytes.
		ByteArrayOutputStream dbfBaos = new ByteArrayOutputStream();
		try {
			// 先定义Dbf字段属性
			DBFField[] columns = new DBFField[tableinfo.rowCount()];
			int i;
			for(i = 0; i < tableinfo.rowCount(); i++){
				columns[i] = new DBFField();
				String colLabel = tableinfo.getString(i, "columnname");
				//dbf最大长度为10
				if(colLabel != null && !"".equals(colLabel) && StringUtil.chnStrLen(colLabel) > 10)
				{
					// Labels longer than 10 by chnStrLen are cut with chnSubstring; shorter and
					// empty labels are used as they are.
					colLabel = StringUtil.chnSubstring(colLabel, 0, 10);
				}
				
				columns[i].setName(colLabel);
				String dataType = tableinfo.getString(i, "type");
				// Dates become date fields, numbers numeric fields with length and decimals, and
				// all other types character fields with the computed length.
				if(dataType.equalsIgnoreCase("date")){
					columns[i].setDataType(DBFField.FIELD_TYPE_D);
				}else if(dataType.equalsIgnoreCase("number")){
					//按照mask设置其小数位数
					String mask = tableinfo.getString(i, "mask");
					int decimalCount = 0;
					int length = tableinfo.getInt(i, "length");
					if(mask.indexOf(".") != -1){
						// Decimal places are the characters after the last point in the mask:
						// ########.00 has length 11 and its point at index 8, so 11 - 9 = 2; a
						// mask without a point gives 0.
						decimalCount = mask.length() - (mask.lastIndexOf(".") + 1);
					}
					
					columns[i].setDataType(DBFField.FIELD_TYPE_N);
					columns[i].setFieldLength(length);
					columns[i].setDecimalCount(decimalCount);
				}else{
					columns[i].setDataType(DBFField.FIELD_TYPE_C);
					int length = tableinfo.getInt(i, "length");
					columns[i].setFieldLength(length);
				}
			}
			
			// 设置DBF结构
			DBFWriter writer = new DBFWriter();
			writer.setFields(columns);
			// 设置每一行数据
			for( i = 0; i < vds.rowCount(); i++){
				// Values are converted by type, strings as text, dates as dates, numbers as
				// doubles and other types through toString, while null cells stay null in the
				// record.
				Object[] rowData = new Object[tableinfo.rowCount()];
				for(int j = 0; j < tableinfo.rowCount(); j++){
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					if(type.equalsIgnoreCase("string")){
						if(vds.getObject(i, name) != null){
							rowData[j] = vds.getString(i, name);
						}
					}else if(type.equalsIgnoreCase("date")){
						if(vds.getObject(i, name) != null){
							rowData[j] = vds.getDate(i, name);
						}
					}else if(type.equalsIgnoreCase("number")){
						if(vds.getObject(i, name) != null){
							rowData[j] = vds.getDouble(i, name);
						}
					}else{
						if(vds.getObject(i, name) != null){
							rowData[j] = vds.getObject(i, name).toString();
						}
					}
				}
				writer.addRecord(rowData);
			}
			
			// Character fields are encoded as GBK when the file is written.
			writer.setCharactersetName("GBK");
			// 写入输出流
			writer.write(dbfBaos);
			// The bytes are taken after write has completed; closing a ByteArrayOutputStream in
			// finally does not affect them.
			return dbfBaos.toByteArray();
		} catch (Exception e) {
			throw new AppException(e);
		}finally{
			if(dbfBaos != null){
				
				try {
					dbfBaos.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * dataStore转换为txt
	 * @param tableinfo
	 * @param vds
	 * @return
	 * @throws AppException
	 */
	private byte[] dsToTxt(DataStore tableinfo, DataStore vds) throws AppException{
		ByteArrayOutputStream txtbaos = new ByteArrayOutputStream();
		try {
			int i, j;
			for(i = 0; i < tableinfo.rowCount(); i++){
				// The header line lists each column title followed by two spaces; getBytes here
				// and below uses the platform default charset.
				txtbaos.write((tableinfo.getString(i, "columnname") + "  ").getBytes());
			}
			txtbaos.write("\r\n".getBytes());
			
			for(i = 0; i < vds.rowCount(); i++){
				for(j = 0; j < tableinfo.rowCount(); j++){
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					String mask = tableinfo.getString(j, "mask");
					String value = "";
					if(type.equalsIgnoreCase("string")){
						if(vds.getObject(i, name) != null){
							// Each value, empty for null, is followed by |, so three columns with
							// the last one null give a|12.50||; dates use getDateToString with the
							// mask and numbers DataFormat.formatValue.
							value = vds.getString(i, name) + "|";
						}else{
							value = "|";
						}
					}else if(type.equalsIgnoreCase("date")){
						if(vds.getObject(i, name) != null){
							value = vds.getDateToString(i, name, mask) + "|";
						}else{
							value = "|";
						}
					}else if(type.equalsIgnoreCase("number")){
						if(vds.getObject(i, name) != null){
							value = DataFormat.formatValue(vds.getObject(i, name), mask) + "|";
						}else{
							value = "|";
						}
					}else{
						if(vds.getObject(i, name) != null){
							value = vds.getObject(i, name).toString() + "|";
						}else{
							value = "|";
						}
					}
					txtbaos.write(value.getBytes());
				}
				// Each data line ends with CR LF, like the header.
				txtbaos.write("\r\n".getBytes());
			}
			return txtbaos.toByteArray();
		} catch (Exception e) {
			throw new AppException(e);
		}finally{
			if(txtbaos != null){
				
				try {
					txtbaos.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * DataStore转换为pdf
	 * @param vds
	 * @param tableinfo
	 * @return
	 * @throws AppException
	 */
	private byte[] dsToPdf(DataStore vds, DataStore tableinfo) throws AppException{
		ByteArrayOutputStream pdfBaos = new ByteArrayOutputStream();
		try {
			// Document and writer are bound to the in-memory stream, and its bytes are read only
			// after doc.close() has finished the PDF.
			Document doc = new Document();
			// 设置页面大小：每15列宽800，至少800
			float columnCount = tableinfo.rowCount();
			// The page is 800 units wide per 15 columns and never narrower than 800: 10 columns
			// give 800, 20 give about 1067 and 30 give 1600; the height is always 1000.
			float width = (columnCount/15 < 1 ? 1 : columnCount/15)*800;
			Rectangle rectangle = new Rectangle(width,1000); 
			// 用自定义的rectangle初始化document 
			doc.setPageSize(rectangle);
			PdfWriter.getInstance(doc, pdfBaos);
			doc.open();
			// 创建字体并设置文字属性
			BaseFont bfComic=BaseFont.createFont("STSong-Light","UniGB-UCS2-H",BaseFont.NOT_EMBEDDED);
			Font font=new Font(bfComic,9,Font.NORMAL);
			// The table has one column per tableinfo row and spans the full page width; cells are
			// added row by row, headings first, and the table starts a new row after every n
			// cells.
			PdfPTable table=new PdfPTable(tableinfo.rowCount());
			table.setWidthPercentage(100);
			
			//输出表头 PdfPTable 
			for(int i = 0; i < tableinfo.rowCount(); i++){
				String colunmName = tableinfo.getString(i, "columnname");
				table.addCell(new Paragraph(colunmName,font));
			}
			//输出表格内容 
			for(int i = 0; i < vds.rowCount(); i++){
				for(int j = 0; j < tableinfo.rowCount(); j++){
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					String mask = tableinfo.getString(j, "mask");
					String value = "";
					if(type.equalsIgnoreCase("string")){
						if(vds.getObject(i, name) != null){
							value = vds.getString(i, name);
						}
					}else if(type.equalsIgnoreCase("date")){
						if(vds.getObject(i, name) != null){
							value = vds.getDateToString(i, name, mask);
						}
					}else if(type.equalsIgnoreCase("number")){
						if(vds.getObject(i, name) != null){
							value = DataFormat.formatValue(vds.getObject(i, name), mask);
						}
					}else{
						if(vds.getObject(i, name) != null){
							value = vds.getObject(i, name).toString();
						}
					}
					// Values are formatted as in the text export but without the | separator; null
					// cells become empty cells so each row keeps its column count.
					table.addCell(new Paragraph(value,font));
				}
			}
			doc.add(table); 
			doc.close();   
			return pdfBaos.toByteArray();
		} catch (Exception e) {
			throw new AppException(e);
		}finally{
			if(pdfBaos != null){
				try {
					pdfBaos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 向页面写入字节数组
	 * @param response
	 * @param fileName
	 * @param fileBytes
	 * @param contentType 设置response的contentType属性
	 * @throws AppException 
	 */
	private void writeBytesToResponse(HttpServletResponse response, String fileName, byte[] fileBytes, String contentType) throws AppException{
		// reset clears headers and buffered output set earlier, so the download headers are the
		// only ones sent; it must run before anything has been committed to the client.
		response.reset();
		response.setContentType(contentType);
		// The file name is placed unquoted after filename=, already URL-encoded by exportGridData.
		response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
		
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			// The whole array is written at once and the stream closed; a failure in either step
			// becomes AppException.
			out.write(fileBytes);
		} catch (IOException e) {
			throw new AppException(e);
		} finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {
					throw new AppException(e);
				}
			}
		}
		
	}
	/**
	 * 根据columnsInfoArray里面的信息
	 * 将dataStore里面的code值转换为content值
	 * @param columnsInfoArray
	 * @return
	 * @throws AppException 
	 */
	private DataStore convertCodeValueToContent(JSONArray columnsInfoArray, DataStore vds) throws AppException{
		try{
			for(int i = 0; i < columnsInfoArray.length(); i++){
				JSONObject columnInfo = (JSONObject) columnsInfoArray.get(i);
				// Only columns whose dataType is dropdown are converted; their codeMap maps codes
				// to display text, and every row's cell is replaced in the given store.
				if("dropdown".equals(columnInfo.getString("dataType"))){
					JSONObject codeMap = columnInfo.getJSONObject("codeMap");
					for(int j = 0; j < vds.size(); j++){
						String value = vds.getString(j, columnInfo.getString("name"));
						String content = getContentFromCode(value, codeMap);
						// The converted text is written back under the same name, so the export
						// writers see text instead of codes.
						vds.put(j, columnInfo.getString("name"), content);
					}
				}
			}
			return vds;
		}catch(Exception e){
			throw new AppException(e);
		}
	}
	/**
	 * 从codemap中根据value取出content值，value是code值，以逗号分隔
	 * 对于map中不存在的值，在其后加上(?)
	 * @param value
	 * @param codeMap
	 * @return
	 * @throws AppException 
	 */
	private String getContentFromCode(String value, JSONObject codeMap) throws AppException{
		try{
			String s ="";
			// A null or empty cell becomes empty text.
			if(value == null || "".equals(value)){
				return s;
			}
			ArrayList<String> contentArr = new ArrayList<String>();
			// Several codes in one cell are comma-separated and converted one by one: with codeMap
			// {"01":"Red"} the value 01,03 becomes Red,03(?).
			String[] keyArray=value.split(",");
			for (int i = 0; i < keyArray.length; i++) {
				String key = keyArray[i];
				if(codeMap.has(key)){
					contentArr.add(codeMap.getString(key));
				}else{
					// Unknown codes are kept and marked with (?) instead of failing.
					contentArr.add(key + "(?)");
				}
			}
			s = StringUtils.join(contentArr.toArray(), ",");
			return s;
		}catch(JSONException e){
			throw new AppException(e);
		}
	}
	
	
	
}
