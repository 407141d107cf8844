/*
 * Turns a text print template and a DataStore into fixed-width text lines, page after page.
 * loadPrintModel splits the template into header, body, tail and comment rows, and the comment
 * rows carry key=value settings that getPrintParm reads. printDw reads those settings and works
 * out the page geometry. It lets initDwForGrp insert group and grand-total summary rows, then fPDw
 * walks the data rows and writes lines through fPln, which replaces @ (left-aligned) and &
 * (right-aligned) markers with values from getDwItemString. Lines build up in a buffer with
 * "~chpg" marking page breaks, and getResult or getReport read them back; putValue must run before
 * printing for named variables to resolve.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.smartPrinter.SPrinterNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.MathUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A generation factory for printing datawindows as text lines according to <br>
 * the specified model.
 */

public class TxtPrintFactory
{

	private PrintConfigInfo printconfig;

	/**
	 * Number of output lines written so far and the index of the last filled slot in line; filling
	 * starts at slot 1, so slot 0 is never written.
	 */
	private int lineNum = 0;

	/**
	 * Output buffer filled by fPln and changePage; getResult and getReport copy slots 1 through
	 * lineNum.
	 */
	private String[] line = new String[100000];

	/**
	 * Count of page-total names found in the tail by findTotalByPageVarible; their names and sums
	 * are read at indices 1 through this count.
	 */
	private int totalByPageVaribleNum = 0;

	private int rowsPerLine = 1;

	/**
	 * With the [muti-page/line] comment the digit offset selects a row that many pages later
	 * instead, so this many pages share each printed line and rowsPerLine drops back to 1.
	 */
	private int pagesPerLine = 1;

	private int leftSpaceForPrint = 0;

	/**
	 * Value of the page variable; changePage advances it by pagesPerLine, and a page break caused
	 * by a group change restarts it at 1.
	 */
	private int curPage = 0;

	/**
	 * Lines written on the current page; fPDw treats zero as a new page, clearing page totals and
	 * printing the header.
	 */
	private int curLine = 0;

	/**
	 * Slots of varP in use, two per variable.
	 */
	private int varNumber = 0;

	/**
	 * One-based number of the data row being printed; column lookups read store row dwCurRow - 1.
	 */
	private int dwCurRow = 0;

	/**
	 * Data rows per page, derived in printDw from the line budget; 99999999 when paging is off.
	 */
	private int rowPerPage = 0;

	private int totalPage = 0;

	/**
	 * Lines allowed per page, taken from comment row 1; zero turns page breaks off.
	 */
	private int linePerPage = 0;

	/**
	 * Running page sums, parallel to totalByPageVaribleName and cleared at the start of each page.
	 */
	private double[] totalByPageVaribleValue = new double[1000];

	private boolean newPageOnGroupBreak = false;

	private boolean groupLineOnHead = false;

	private boolean autoPageTotal = false;

	/**
	 * True until the first body block of a page is written; while true, repeated group values are
	 * not suppressed.
	 */
	private boolean firstRowofAPage = true;

	/**
	 * Messages gathered by error during printing; printDw returns this, so an empty result means
	 * no errors.
	 */
	private String errText = "";

	private String grpKey = "";

	private String suppressColumnsInGroup = "";

	private String columnsOnGroupLine = "";

	private String columnNameForRows = "";

	private String staticColumnOnGroup = "";

	private String rooterString = "";

	private String staticValueOnGroup = "";

	private String columnName = "";

	private String columnValue = "";

	/**
	 * One-based name/value pairs stored by putValue: a lowercased name at an odd index and its
	 * value right after it.
	 */
	private String[] varP = new String[20000];

	private String[] totalByPageVaribleName = new String[1000];

	private String userid = "";

	private String username = "";

	private DataStore DsHead = null;

	private DataStore DsBody = null;

	private DataStore DsTail = null;

	private DataStore DsComment = null;

	/**
	 * One-row store with a single string column, used as the data when the body template is empty
	 * or getResult runs before any print.
	 */
	private DataStore DsDual = null;

	/**
	 * Data being printed; when the body template has rows this is the caller's DataStore, so the
	 * rows initDwForGrp inserts change it.
	 */
	private DataStore DsToPrint = null;

	/**
	 * Keys are the variables already substituted on the current template line, so a variable
	 * repeated on one line is added to page totals once; values are unused.
	 */
	private HashMap<String, Object> varsPerLine = new HashMap<String, Object>(30);

	private String ColumnPrintMask = "";

	/**
	 * When false, the header prints once at the top, and the first body line of each later page
	 * has its tee junctions turned into top corners so the table still opens with a border.
	 */
	private boolean showHeaderForEachPage = true;

	/**
	 * When false, tail lines print only at the end, and each page break closes the table with the
	 * first body line turned into bottom corners.
	 */
	private boolean showFooterForEachPage = true;

	/**
	 * Constructor. Uses the specified print model -- a String which <br>
	 * is already read from file system or some other ways -- to construct a new <br>
	 * TxtPrintFactory.
	 * 
	 * @param fileContent
	 *            A String which is already read from file
	 *            system or some other ways that contains the print model
	 * @exception Exception
	 */

	public TxtPrintFactory(String fileContent) throws Exception
	{
		showHeaderForEachPage = true;
		showFooterForEachPage = true;
		loadPrintModel(fileContent);
		// Without a bound request getRequestAttributes returns null and calling getRequest on it
		// throws; the catch then leaves userid and username empty, so rybh and ryxm print as
		// blanks outside a web request.
		try
		{
			// 可以在当前上下文中获取用户
			HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
			if (request != null)
			{
				CurrentUser cu = SessionUtil.getUser(request);
				if (cu != null)
				{
					userid = cu.getUserid();
					username = cu.getUsername();
				}
			}
		} catch (Exception ee)
		{
			// 没有请求上下文时不设置用户
		}
	}

	/**
	 * Constructor. Uses the specified print model -- a String which <br>
	 * is already read from file system or some other ways -- to construct a new <br>
	 * TxtPrintFactory.
	 * 
	 * @param fileContent
	 *            A String which is already read from file
	 *            system or some other ways that contains the print model
	 * @param printHeaderForEachPage
	 *            whether the header is printed on each page
	 * @param printFooterForEachPage
	 *            whether the footer is printed on each page
	 * @exception Exception
	 */

	public TxtPrintFactory(String fileContent, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception
	{
		// fPDw reads both flags to decide whether header and tail repeat on each page; the
		// one-argument constructor sets both to true.
		showHeaderForEachPage = printHeaderForEachPage;
		showFooterForEachPage = printFooterForEachPage;
		loadPrintModel(fileContent);
		try
		{
			// 可以在当前上下文中获取用户
			HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
			if (request != null)
			{
				CurrentUser cu = SessionUtil.getUser(request);
				if (cu != null)
				{
					userid = cu.getUserid();
					username = cu.getUsername();
				}
			}
		} catch (Exception ee)
		{
			// 没有请求上下文时不设置用户
		}
	}

	/**
	 * Adds a new varible value to this calculator. The <em>name</em> is <br>
	 * stored in lower case; an existing varible with the same name gets <br>
	 * the new value.
	 * 
	 * @param name
	 *            The new varible name which is being put in. The<br>
	 *            name cannot be null.
	 * @param value
	 *            The new value of varible.
	 * @exception Exception
	 */

	public void putValue(String name, String value) throws Exception
	{
		if (name == null) error("变量名为空!");
		// Names sit at odd indices, so the scan steps by two; a name already present gets its
		// value replaced, e.g. putValue("Total","5") then putValue("TOTAL","6") leaves one entry
		// total=6.
		for (int i = 1; i <= varNumber; i += 2)
		{
			if (name.toLowerCase().equals(varP[i]))
			{
				varP[i + 1] = value;
				return;
			}
		}
		// A new pair goes at varNumber+1 and varNumber+2, so the first variable fills varP[1] and
		// varP[2].
		varP[varNumber + 1] = name.toLowerCase();
		varP[varNumber + 2] = value;
		varNumber += 2;
	}

	/**
	 * Prints the specified datawindow as txt lines, using the print model <br>
	 * loaded in the constructor. It returns an empty string if every <br>
	 * thing is printed without errors, otherwise returns an error message.
	 * 
	 * @param pDw
	 *            The DataStore object that represents the content <br>
	 *            of datawindow that will be printed.
	 * @param pBeginRow
	 *            the row number that begin to print the
	 *            datawindow. Zero means the first row.
	 * @param pEndRow
	 *            the row number that end to print the
	 *            datawindow. That number will be considerded as datawindow's <br>
	 *            rowCount when less than 1 or greater than rowCount.
	 * @return String Return an empty string when every thing is printed <br>
	 *         without error, otherwise returns the corresponding error message.
	 * @exception Exception
	 */
	public String printDw(DataStore pDw, int pBeginRow, int pEndRow) throws Exception
	{
		int vbeginRow = 0, vendRow, i, j, k;
		String vstr;
		char vtype;
		curLine = 0;
		DsToPrint = pDw;

		// Every column lookup reads types from the type list, so printing stops before any output
		// without one.
		if (DsToPrint.getTypeList() == null || "".equals(DsToPrint.getTypeList())) throw new BusinessException("printDw时数据窗口类型列表为空！");

		leftSpaceForPrint = 0;
		vstr = getPrintParm("leftSpaceForPrint");
		rooterString = getPrintParm("rooterString");
		// A value that is not numeric or lies outside 0..80 leaves the margin at 0.
		if (!"".equals(vstr) && MathUtil.isNumber(vstr))
		{
			leftSpaceForPrint = Integer.parseInt(vstr);
			if (leftSpaceForPrint < 0 || leftSpaceForPrint > 80) leftSpaceForPrint = 0;
		}

		// 判断grpKey类型是否为String，如果非String类型提示错误信息
		grpKey = getPrintParm("groupKey");
		if ("".equals(grpKey))
		{
			// 如果没有设定分组列则分组丢弃列无效
			suppressColumnsInGroup = "";
			newPageOnGroupBreak = false;
		} else
		{
			// Finds the group column in the type list and reads the type letter after its colon;
			// only a string column is accepted, otherwise the error text is returned and nothing
			// prints.
			int pos = DsToPrint.getTypeList().indexOf(grpKey);
			pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
			vtype = DsToPrint.getTypeList().charAt(pos + 1);
			if (vtype != 's')
			{
				error("错误,打印格式指定的分组列groupKey=" + grpKey + "的类型是" + vtype + ",系统要求必须是char!");
				return errText;
			}
			suppressColumnsInGroup = getPrintParm("suppressColumnsInGroup");
			// newPageOnGroupBreak takes effect only when a group column is set.
			if ("true".equals(getPrintParm("newPageOnGroupBreak").toLowerCase()))
				newPageOnGroupBreak = true;
			else
				newPageOnGroupBreak = false;
		}
		columnsOnGroupLine = getPrintParm("columnsOnGroupLine");
		columnNameForRows = getPrintParm("columnNameForRows");
		groupLineOnHead = false;
		if ("true".equals(getPrintParm("groupLineOnHead").trim().toLowerCase())) groupLineOnHead = true;
		ColumnPrintMask = getPrintParm("ColumnPrintMask");
		staticColumnOnGroup = getPrintParm("staticColumnOnGroup");
		staticValueOnGroup = getPrintParm("staticValueOnGroup");
		// Group summary rows write this default label into the static column when the template
		// gives none.
		if ("".equals(staticValueOnGroup)) staticValueOnGroup = "合计";

		// 判断comment行数是否不少于3，如果不满足提示错误信息
		if (DsComment.size() < 3) throw new AppException("打印格式编辑错误：comment至少3行");

		// comment中下标为1的行指定了每页打印行数
		String lineNum = DsComment.getString(1, "gs");
		// Example: comment row 1 with gs "50" gives 50 lines per page; text or an empty value
		// falls back to 60.
		if (MathUtil.isNumber(lineNum)) linePerPage = StringUtil.stringToInt(lineNum);
		// 否则默认60
		else
			linePerPage = 60;

		// A negative count is reported, but printing continues with 60.
		if (linePerPage < 0)
		{
			error("每页的行数不能为" + linePerPage);
			linePerPage = 60;
		}

		// 打印的内容超过设定的每页行数
		if (DsHead.rowCount() + DsBody.rowCount() + DsTail.rowCount() > linePerPage && linePerPage != 0)
		{
			// Header, one body block and tail must fit on one page, since each page holds at least
			// one block; zero lines per page skips this check.
			throw new AppException("当前模板的【每页打印行数】为 【" + linePerPage + "】，实际需要的打印行数为【" + (DsHead.rowCount() + DsBody.rowCount() + DsTail.rowCount()) + "】，请调整模板的【每页打印行数】参数设置!");
		}

		// With no body template, the dummy one-row store lets header and tail print once without
		// reading the caller's rows.
		if (DsBody.rowCount() == 0)
		{
			DsDual = new DataStore();
			DsDual.setTypeList("name:s");
			DsDual.addRow();
			DsToPrint = DsDual;
		}
		rowsPerLine = 1;
		pagesPerLine = 1;
		// For each body line, finds the next @ or &, whichever comes first, and cuts the string
		// just past it; a digit right after the marker is a row offset.
		for (i = 0, j = 0; i < DsBody.rowCount(); i++)
		{
			vstr = DsBody.getString(i, "gs");
			while (true)
			{
				j = vstr.indexOf("@");
				k = vstr.indexOf("&");
				if (j < 0) j = k;
				if (j > k && k >= 0) j = k;
				if (j < 0) break;
				vstr = vstr.substring(j + 1);

				// 变量名以数字开头时表示同一行打印的数据行偏移
				if (vstr.charAt(0) >= '0' && vstr.charAt(0) <= '9')
				{
					// Example: markers @name, @1name and &2amt give rowsPerLine 3, so each body
					// pass prints three data rows.
					if (vstr.charAt(0) - '0' + 1 > rowsPerLine) rowsPerLine = vstr.charAt(0) - '0' + 1;
				}
			}
		}
		for (i = 0; i < DsComment.rowCount(); i++)
		{
			// Switches only when row offsets exist; the same offsets then count pages instead of
			// rows.
			if (DsComment.getString(i, "gs").toLowerCase().indexOf("[muti-page/line]") >= 0 && rowsPerLine > 1)
			{
				pagesPerLine = rowsPerLine;
				rowsPerLine = 1;
			}

		}

		// 当前模板设置的是多页处理同时有分组且设置了分组换页直接报错
		if (pagesPerLine > 1 && !"".equals(grpKey) && newPageOnGroupBreak)
		{
			error("错误,分组换页时,不能再分页打印!");
			return errText;
		}

		if (pBeginRow < 0 && (!"".equals(grpKey)) && newPageOnGroupBreak) vbeginRow = 1;
		autoPageTotal = false;
		// Must run before the page count below, because it may insert group and grand-total rows
		// into DsToPrint.
		initDwForGrp();

		// Example: 60 lines with 5 header, 3 tail and 2 body lines and rowsPerLine 1 give
		// (60-5-3)/2*1 = 26 rows per page.
		if (linePerPage != 0 && DsBody.rowCount() != 0)
			rowPerPage = (linePerPage - DsHead.rowCount() - DsTail.rowCount()) / DsBody.rowCount() * rowsPerLine;
		else
			rowPerPage = 99999999;
		// Ceiling division: 53 rows at 26 per page give (53+25)/26 = 3 pages.
		totalPage = (DsToPrint.rowCount() + rowPerPage - 1) / rowPerPage;
		// An end row outside 1..rowCount means print through the last row.
		if (pEndRow > 0 && pEndRow <= DsToPrint.rowCount())
			vendRow = pEndRow;
		else
			vendRow = DsToPrint.rowCount();

		// 开始打印行号设值大于打印的数据的行数（也就是总行数），错误
		if (pBeginRow > DsToPrint.rowCount()) { return errText; }
		// 确定开始打印的行号
		if (pBeginRow == 0)
			vbeginRow = 1;
		else if (pBeginRow > 0)
			vbeginRow = pBeginRow;// 开始打印行数大于0，则设置打印的开始行数
		else if ((!"".equals(grpKey)) && newPageOnGroupBreak)
		{
			vbeginRow = 1;
			vendRow = DsToPrint.rowCount();
		}
		// 不分组换页设置所有的页合并到一页
		else if (linePerPage == 0)
		{
			vbeginRow = 0;
			vendRow = DsToPrint.rowCount();
		} else
		{
			// This case records an error but does not stop printing.
			error("txt打印不支持打印预揽");
		}

		// 是否有分组，且分组换页,则设置当前页值为1
		if ((!"".equals(grpKey)) && newPageOnGroupBreak)
		{
			curPage = 1;

		}
		// 如果设置的pagesPerLine值大于1，从第几页开始打印，哪一页结束打印
		else
		{
			// Rounds the start down to the first row of its page group so totals and numbering
			// follow whole pages: rowPerPage 26, pagesPerLine 1 and start 30 give curPage
			// 29/26*1+1 = 2 and start row 27; a start of 0 gives -1/26 = 0 under integer division,
			// hence page 1 and row 1.
			curPage = (vbeginRow - 1) / (rowPerPage * pagesPerLine) * pagesPerLine + 1;
			vbeginRow = (curPage - 1) * rowPerPage + 1;// 从指定行号开始计算分页情况：哪页开始，哪页结束
		}

		// 指定关键字列名，指定关键字列值
		if (!"".equals(columnName))
		{
			for (vbeginRow = 0; vbeginRow < DsToPrint.rowCount(); vbeginRow++)
			{
				if (columnValue.equals(DsToPrint.getString(vbeginRow, columnName))) break;
			}
			if (columnValue.equals(DsToPrint.getString(vbeginRow, columnName)))
			{
				for (vendRow = vbeginRow; vendRow < DsToPrint.rowCount(); vendRow++)
				{
					if (columnValue.equals(DsToPrint.getString(vendRow, columnName)))
						;
					else
					{
						vendRow -= 1;
						break;
					}
				}
				if (vendRow > DsToPrint.rowCount())
					vendRow = DsToPrint.rowCount();
				// 从指定列找到第一个有效的值的位置开始打印，从Columnvalue开始打印到下一个Columnvalue值前面

				fPDw(vbeginRow, vendRow);
				return errText;
			} else
			{
				if (autoPageTotal)
				{
					// 首先删除pageTotal=0的行
					for (i = DsToPrint.rowCount() - 1; i >= 0; i--)
					{
						if ("0".equals(DsToPrint.getString(i, "pageTotal"))) DsToPrint.delRow(i);
					}
				}
				error("没有符合条件的数据！\n" + columnName + "=" + columnValue);
				return errText;
			}
		} else
		{
			// Errors met while printing are collected in errText rather than thrown, so the caller
			// must check the returned string.
			fPDw(vbeginRow, vendRow);
			return errText;
		}
	}

	private void changePage()
	{
		// A page break is a marker line in the output, not blank lines; curPage jumps past the
		// pages printed alongside on the same lines.
		lineNum++;
		line[lineNum] = "~chpg";

		curPage += pagesPerLine;
		curLine = 0;
		firstRowofAPage = true;
	}

	private void error(String perrText) throws Exception
	{
		// Messages are appended and never thrown, so several can build up in one run; null input
		// is ignored.
		if (perrText != null)
		{
			if (errText == null) errText = "";
			errText += "[txt打印报错：" + perrText.trim() + ",请与社保中心管理员联系]";
		}
	}

	private void findTotalByPageVarible() throws Exception
	{
		String vs, vstr;
		int h, i, j;
		totalByPageVaribleNum = 0;
		for (i = 0; i < DsTail.rowCount(); i++)
		{
			vstr = DsTail.getString(i, "gs");
			while (true)
			{
				// Each '$' starts a token that runs to the next space, '|' or non-ASCII character;
				// '!' characters in it are dropped, so $!amt and $amt name the same total.
				j = vstr.indexOf("$");
				if (j < 0) break;
				vs = "";

				while (j < vstr.length() && vstr.charAt(j) < 128 && " |".indexOf(vstr.substring(j, j + 1)) < 0)
				{
					if (vstr.charAt(j) != '!') vs = vs + vstr.substring(j, j + 1);
					j++;
				}
				vstr = vstr.substring(j);
				for (h = 0; h < totalByPageVaribleNum; h++)
				{
					if (totalByPageVaribleName[h] != null && totalByPageVaribleName[h].equalsIgnoreCase(vs)) break;
				}
				if (h == totalByPageVaribleNum)
				{
					// The name is stored lowercased without its '$', from index 1 on, with its sum
					// at zero; e.g. a tail line "Total $amt|" registers amt.
					totalByPageVaribleNum++;
					totalByPageVaribleName[totalByPageVaribleNum] = vs.substring(1).toLowerCase();
					totalByPageVaribleValue[totalByPageVaribleNum] = 0;
				}

			}

		}
	}

	// 使用模板中的颜色设置
	private String flnWithTemplateColor(String pLine) throws Exception
	{
		// Same layout as fln, except each substituted value is wrapped in a 'β' on both sides and
		// gains two extra columns of spacing, so the rest of the line shifts right by two per
		// value; fPln uses it when SPrinterNames.ENABLE_TEMPLATE_COLOR is set.
		if (pLine == null || "".equals(pLine)) return pLine;
		String pstr = StringUtil.rTrim(pLine) + " ";
		String vs, vstr, resultstr;

		int lenofpLine, i, j, vcurr_loc, vnextctrl_l, vnextctrl_r, vnextctrl, vtmp;
		int lenofspace;

		lenofpLine = pstr.length();
		vcurr_loc = 0;
		resultstr = "";
		i = pstr.indexOf("~0.00");
		boolean zero_is_null;
		if (i < 0)
		{
			zero_is_null = true;
		} else
		{
			zero_is_null = false;
			pstr = pstr.substring(0, i) + pstr.substring(i + 5);
		}
		varsPerLine.clear();
		while (vcurr_loc < lenofpLine)
		{
			vnextctrl_l = pstr.indexOf("@");
			vnextctrl_r = pstr.indexOf("&");
			if (vnextctrl_l < 0 && vnextctrl_r < 0)
			{
				resultstr += pstr.substring(vcurr_loc);
				break;
			}
			vnextctrl = ((vnextctrl_l < vnextctrl_r || vnextctrl_r < 0) && vnextctrl_l >= 0) ? vnextctrl_l : vnextctrl_r;
			i = vnextctrl;
			vs = "";
			// 定位到一个变量
			while (pstr.charAt(i) < 128 && " |~".indexOf(pstr.substring(i, i + 1)) < 0)
			{
				vs += pstr.substring(i, i + 1);
				pstr = pstr.substring(0, i) + " " + pstr.substring(i + 1);
				i++;
			}

			vs = vs.substring(1).toLowerCase();

			boolean b_calc_sum = true;
			for (j = 0; j < varsPerLine.size(); ++j)
			{
				if (varsPerLine.containsKey(vs)) // 判断该变量是否在本行出现过
				{
					b_calc_sum = false;
					break;
				}
			}

			if (b_calc_sum)
			{
				varsPerLine.put(vs, null); // 保存当前已处理的变量
			}

			vstr = c2b(getDwItemString(vs, b_calc_sum));

			if (vstr == null) vstr = "";

			if (".00".equals(vstr)) vstr = "0.00";

			if (".0000".equals(vstr)) vstr = "0.0000";
			// 判断金额是否为0 如果是则用空值代替
			if (zero_is_null && ("0".equals(vstr) || "0.00".equals(vstr) || ".".equals(vstr) || "0.0000".equals(vstr))) vstr = "  "; // 变成2个空格，兼容中文
			// The two markers count toward the value's width, so a field must hold two more
			// characters than in fln before truncation starts.
			vstr = "β" + vstr + "β";

			if (vnextctrl == vnextctrl_l)
			{
				resultstr += pstr.substring(vcurr_loc, vnextctrl);
				vcurr_loc = vnextctrl + 2;
				lenofspace = 2;
				if (vstr.length() < 2) vstr = vstr + " "; // 变成2个空格，兼容中文
				if (vstr.length() < 2) vstr = vstr + " "; // 变成2个空格，兼容中文
				while (vcurr_loc < pstr.length() - 1 && lenofspace < vstr.length() && pstr.charAt(vcurr_loc) == ' ')
				{
					lenofspace++;
					vcurr_loc++;
				}

				if (lenofspace < vstr.length() && vstr.length() <= 700)
				{
					vstr = vstr.trim();
					if (lenofspace < vstr.length()) vstr = vstr.substring(vstr.length() - lenofspace);
					// Left-aligned truncation keeps the right end, so the leading marker is put
					// back if it was cut off.
					if (vstr.charAt(0) != 'β') vstr = "β" + vstr;
					while (vstr.length() < lenofspace)
						vstr += " ";
				}

				// 为了兼容中文每一次新增一个中文点位都需要补上两个空格
				char beginVstr = vstr.charAt(0);
				char endResultStr = resultstr.length() > 0 ? resultstr.charAt(resultstr.length() - 1) : ' ';

				// When the text before and the value both touch with non-space characters, both
				// extra spaces go after the value; otherwise one goes on each side.
				if (endResultStr != ' ' && beginVstr != ' ')
				{
					vstr = vstr + "  ";
				} else
				{
					vstr = ' ' + vstr + ' ';
				}

				resultstr += vstr;
			} else
			{
				lenofspace = 1;
				vnextctrl_r += vs.length();
				vtmp = vnextctrl_r;
				if (vstr.length() < 2) vstr = " " + vstr; // 变成2个空格，兼容中文
				if (vstr.length() < 2) vstr = " " + vstr; // 变成2个空格，兼容中文
				while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
				{
					lenofspace++;
					vtmp--;
				}

				if (lenofspace < vstr.length())
				{
					vstr = vstr.trim();
					if (lenofspace < vstr.length())
					{
						if (MathUtil.isNumber(vstr))
							vstr = "**";
						else
							vstr = vstr.substring(0, lenofspace);
					}

					// Right-aligned truncation keeps the left end, so the closing marker is put
					// back.
					if (vstr.charAt(vstr.length() - 1) != 'β') vstr = vstr + "β";
					while (vstr.length() < lenofspace)
						vstr = " " + vstr;
				}

				String tmpPstr = resultstr + pstr.substring(vcurr_loc, vtmp);

				// 为了兼容中文每一次新增一个中文点位都需要补上两个空格
				char beginVstr = vstr.charAt(0);
				char endTmp = tmpPstr.length() > 0 ? tmpPstr.charAt(tmpPstr.length() - 1) : ' ';
				if (endTmp != ' ' && beginVstr != ' ')
				{
					vstr = vstr + "  ";
				} else
				{
					vstr = ' ' + vstr + ' ';
				}
				resultstr = tmpPstr + vstr;

				vcurr_loc = vnextctrl_r + 1;
			}

		}
		resultstr = StringUtil.rTrim(resultstr);
		if (resultstr.length() != 0 && resultstr.charAt(resultstr.length() - 1) == '~') resultstr = resultstr.substring(0, resultstr.length() - 1);
		pLine = b2c(resultstr);
		return pLine;
	}

	private String fln(String pLine) throws Exception
	{
		// Fills one template line: each @token or &token becomes the value getDwItemString gives
		// for it, padded or cut to the columns the token and its neighbouring blanks cover, so the
		// rest of the line keeps its template positions.
		if (pLine == null || "".equals(pLine)) return pLine;
		// The appended space makes sure the token scan meets a terminator before the string ends.
		String pstr = StringUtil.rTrim(pLine) + " ";
		String vs, vstr, resultstr;

		int lenofpLine, i, j, vcurr_loc, vnextctrl_l, vnextctrl_r, vnextctrl, vtmp;
		int lenofspace;

		lenofpLine = pstr.length();
		vcurr_loc = 0;
		resultstr = "";
		// A "~0.00" anywhere in the line is removed and makes zero values print as they are;
		// without it 0, 0.00 and 0.0000 print as blanks.
		i = pstr.indexOf("~0.00");
		boolean zero_is_null;
		if (i < 0)
		{
			zero_is_null = true;
		} else
		{
			zero_is_null = false;
			pstr = pstr.substring(0, i) + pstr.substring(i + 5);
		}
		varsPerLine.clear();
		while (vcurr_loc < lenofpLine)
		{
			vnextctrl_l = pstr.indexOf("@");
			vnextctrl_r = pstr.indexOf("&");
			if (vnextctrl_l < 0 && vnextctrl_r < 0)
			{
				resultstr += pstr.substring(vcurr_loc);
				break;
			}
			vnextctrl = ((vnextctrl_l < vnextctrl_r || vnextctrl_r < 0) && vnextctrl_l >= 0) ? vnextctrl_l : vnextctrl_r;
			i = vnextctrl;
			vs = "";
			// A token runs from its marker to the next space, '|', '~' or non-ASCII character.
			// Each token character is overwritten with a space, so the next indexOf finds the
			// following marker while columns stay fixed, and the blanked cells become room the
			// value may fill.
			while (pstr.charAt(i) < 128 && " |~".indexOf(pstr.substring(i, i + 1)) < 0)
			{
				vs += pstr.substring(i, i + 1);
				pstr = pstr.substring(0, i) + " " + pstr.substring(i + 1);
				i++;
			}

			vs = vs.substring(1).toLowerCase();

			boolean b_calc_sum = true;
			for (j = 0; j < varsPerLine.size(); ++j)
			{
				// A variable met earlier on this line is looked up with b_calc_sum false, so it
				// shows again but is not added to page totals twice.
				if (varsPerLine.containsKey(vs)) // 判断该变量是否在本行出现过
				{
					b_calc_sum = false;
					break;
				}
			}

			if (b_calc_sum)
			{
				varsPerLine.put(vs, null); // 保存当前已处理的变量
			}

			// c2b puts a backtick after each non-ASCII character so a wide character counts as two
			// columns during alignment; b2c strips them at the end.
			vstr = c2b(getDwItemString(vs, b_calc_sum));

			if (vstr == null) vstr = "";

			// Bare ".00" and ".0000" get a leading zero before the zero check below.
			if (".00".equals(vstr)) vstr = "0.00";

			if (".0000".equals(vstr)) vstr = "0.0000";

			if (zero_is_null && ("0".equals(vstr) || "0.00".equals(vstr) || ".".equals(vstr) || "0.0000".equals(vstr))) vstr = "  "; // 变成2个空格，兼容中文

			// '@' left-aligns from the marker in a two-column field, widened over following blanks
			// only while the value is longer. Example: in "@name   |" eight blank columns lie
			// before '|'; "Li" takes two and the rest stay spaces, while the ten-character
			// "Zhangsan99" fills all eight and keeps only its last eight, "angsan99".
			if (vnextctrl == vnextctrl_l)
			{
				resultstr += pstr.substring(vcurr_loc, vnextctrl);
				vcurr_loc = vnextctrl + 2;
				lenofspace = 2;
				if (vstr.length() < 2) vstr = vstr + " "; // 变成2个空格，兼容中文
				if (vstr.length() < 2) vstr = vstr + " "; // 变成2个空格，兼容中文
				while (vcurr_loc < pstr.length() - 1 && lenofspace < vstr.length() && pstr.charAt(vcurr_loc) == ' ')
				{
					lenofspace++;
					vcurr_loc++;
				}
				// Values over 700 characters are not cut and push the rest of the line right.
				if (lenofspace < vstr.length() && vstr.length() <= 700)
				{
					vstr = vstr.trim();
					if (lenofspace < vstr.length()) vstr = vstr.substring(vstr.length() - lenofspace);
					while (vstr.length() < lenofspace)
						vstr += " ";
				}
				resultstr += vstr;
			} else
			{
				// '&' right-aligns: the field ends on the token's last character and widens
				// leftward over blanks. Example: in "    &amt|" the value "123.45" takes columns 2
				// to 7, ending under the "t"; a number too long for its space becomes "**", while
				// text keeps its leading characters.
				lenofspace = 1;
				vnextctrl_r += vs.length();
				vtmp = vnextctrl_r;
				if (vstr.length() < 2) vstr = " " + vstr; // 变成2个空格，兼容中文
				if (vstr.length() < 2) vstr = " " + vstr; // 变成2个空格，兼容中文
				while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
				{
					lenofspace++;
					vtmp--;
				}
				if (lenofspace < vstr.length())
				{
					vstr = vstr.trim();
					if (lenofspace < vstr.length())
					{
						if (MathUtil.isNumber(vstr))
							vstr = "**";
						else
							vstr = vstr.substring(0, lenofspace);
					}
					while (vstr.length() < lenofspace)
						vstr = " " + vstr;
				}
				// Template text between the previous field and this one is copied unchanged before
				// the value.
				resultstr += pstr.substring(vcurr_loc, vtmp) + vstr;
				vcurr_loc = vnextctrl_r + 1;
			}

		}
		resultstr = StringUtil.rTrim(resultstr);
		if (resultstr.length() != 0 && resultstr.charAt(resultstr.length() - 1) == '~') resultstr = resultstr.substring(0, resultstr.length() - 1);
		// Removes the width markers that c2b added.
		pLine = b2c(resultstr);
		return pLine;
	}

	private String getDwItemString(String pvs, boolean pCalcSum) throws Exception
	{

		String vstr;

		int dwCurRow = this.dwCurRow;

		String s = pvs.toLowerCase();
		// Reserved names are checked first: page, a digit followed by page (the page that many
		// ahead, blank past the last page), pages, line, rybh, ryxm, sysdate and __rownum; a data
		// column with one of these names cannot be reached through a marker.
		if ("page".equals(s))
			vstr = DataFormat.formatInt(curPage);
		else if (s.length() > 1 && "page".equals(s.substring(1)) && s.charAt(0) <= '9' && s.charAt(0) >= '0')
		{
			vstr = DataFormat.formatInt(curPage + Integer.parseInt(s.substring(0, 1)));
			if (Integer.parseInt(vstr) > totalPage)
				vstr = "";
		} else if ("pages".equals(s))
			vstr = DataFormat.formatInt(totalPage);
		else if ("line".equals(s))
			vstr = DataFormat.formatInt(curLine);
		else if ("rybh".equals(s))
			vstr = userid;
		else if ("ryxm".equals(s))
			vstr = username;
		else if ("sysdate".equals(s))
			vstr = DateUtil.dateToString(DateUtil.getDBTime(), getPrintParm("sysdatemask", "yyyy.MM.dd"));
		else if ("__rownum".equals(s))
			vstr = "" + this.dwCurRow;
		else if (s.charAt(0) == ':')
			vstr = nameIn(s.substring(1));
		else if (s.charAt(0) == ';')
			vstr = nameIn(s.substring(1), "");
		else if (s.charAt(0) == '!')
		{
			// '!' reads a variable, drops thousands separators and spells the number out with
			// numberToChinese; a non-numeric value records an error and prints blank.
			vstr = nameIn(s.substring(1));
			if (vstr == null)
			{
				vstr = "";
			}
			vstr = vstr.replaceAll(",", "");
			if (MathUtil.isNumber(vstr))
				vstr = DataFormat.numberToChinese(StringUtil.stringToDouble(vstr));
			else
			{
				error("    变量" + s.substring(1) + "不是数值型变量,");
				error("        不能变转换成大写人民币的形式!");
				vstr = "";
			}
		} else if (s.charAt(0) == '$')
		{
			// '$' reads a page total; leading digits and '!' are stripped from the name, so $1amt
			// and $!amt both find amt, and with '!' the formatted sum goes through
			// numberToChinese.
			String vcolumnName = s.substring(1);
			while (vcolumnName.length() > 0 && (vcolumnName.charAt(0) <= '9' && vcolumnName.charAt(0) >= '0' || vcolumnName.charAt(0) == '!'))
				vcolumnName = vcolumnName.substring(1);
			String vmask = getColumnPrintMask(vcolumnName, "0.00");

			for (int i = 1; i <= totalByPageVaribleNum; i++)
			{
				if (totalByPageVaribleName[i].equals(vcolumnName))
				{
					vstr = DataFormat.formatDouble(totalByPageVaribleValue[i], vmask);
					if (s.indexOf('!') >= 0) vstr = DataFormat.numberToChinese(StringUtil.stringToDouble(vstr));
					return vstr;
				}
			}
			// Only names registered from the tail template exist, so a '$' token that appears only
			// in header or body lines ends here.
			error("    未找到分页合计变量：" + s);
			error("        注意分页变量必须出现在页尾");
			vstr = "";
		} else
		{
			String vcolumnName;
			String vmask;
			int vdwrow, i, j;
			// A leading digit d moves the row d rows ahead, or d whole pages ahead when pages
			// share lines: dwCurRow 27, rowPerPage 26 and pagesPerLine 2 make "1amt" read row 53.
			if (s.charAt(0) <= '9' && s.charAt(0) >= '0')
			{
				if (pagesPerLine > 1)
					vdwrow = dwCurRow + (s.charAt(0) - '0') * rowPerPage;
				else
					vdwrow = dwCurRow + s.charAt(0) - '0';
				vcolumnName = s.substring(1);
			} else
			{
				vdwrow = dwCurRow;
				vcolumnName = s;
			}
			// Offsets past the end of the data give a blank, so a partly filled last line prints
			// empty columns.
			if (vdwrow > DsToPrint.rowCount()) return "";

			char pageTotalType = ' ';
			// The type of a pagetotal column is kept so summary rows can be left out of page
			// totals below.
			j = DsToPrint.getTypeList().indexOf("pagetotal:");
			if (j >= 0) pageTotalType = DsToPrint.getTypeList().charAt(j + 10);

			j = DsToPrint.getTypeList().indexOf(vcolumnName + ":");
			if (j < 0) return "";
			j = DsToPrint.getTypeList().indexOf(":", j + 1);
			switch (DsToPrint.getTypeList().charAt(j + 1))
			{
			case 's':
				// In a grouped print, a string column listed in suppressColumnsInGroup prints
				// blank when it equals the previous row, except on a page's first row, so a
				// repeated group value appears once per page.
				if (vdwrow > 1 && !firstRowofAPage && (!"".equals(grpKey)) && ("," + suppressColumnsInGroup.trim().toLowerCase() + ",").indexOf("," + vcolumnName + ",") >= 0)
				{
					String vstr2 = DsToPrint.getString(vdwrow - 2, vcolumnName);
					String vstr1 = DsToPrint.getString(vdwrow - 1, vcolumnName);
					if (vstr2 == null) vstr2 = "";
					if (vstr1 == null) vstr1 = "";
					if (vstr2.equals(vstr1) && !firstRowofAPage) return "";
				}
				vstr = DsToPrint.getString(vdwrow - 1, vcolumnName);

				break;
			case 'n':
				vmask = getColumnPrintMask(vcolumnName, "0.00");
				// The sum below parses this formatted text after removing commas, so totals add
				// values as rounded by the column mask.
				vstr = DataFormat.formatDouble(DsToPrint.getDouble(vdwrow - 1, vcolumnName), vmask);
				if (pCalcSum)
				{
					for (i = 1; i <= totalByPageVaribleNum; i++)
					{
						// With several rows per line, "1amt" also feeds the total registered as
						// amt; rows whose string pagetotal starts with '0', such as summary rows
						// from initDwForGrp, are skipped.
						if (totalByPageVaribleName[i].equals(s) || (rowsPerLine > 1 && totalByPageVaribleName[i].equals(vcolumnName)))
						{
							if (pageTotalType == 's' && DsToPrint.getString(vdwrow - 1, "pagetotal").charAt(0) == '0') break;
							totalByPageVaribleValue[i] = totalByPageVaribleValue[i] + Double.parseDouble(vstr.replaceAll(",", ""));
							break;
						}
					}
				}
				break;
			case 'd':
				vmask = getColumnPrintMask(vcolumnName, "yyyy.MM.dd");
				vstr = DateUtil.FormatDate(DsToPrint.getDate(vdwrow - 1, vcolumnName), vmask);
				break;
			default:
				error("  列" + vcolumnName + "的类型系统不支持！");
				vstr = "";
			}

		}
		return vstr;
	}

	private String nameIn(String varName) throws Exception
	{
		for (int i = 1; i <= varNumber; i += 2)
		{
			// Stored names are trimmed and compared with the lowercased request, matching
			// putValue; a miss records an error and returns an empty string.
			if (varP[i].trim().equals(varName.toLowerCase())) { return varP[i + 1]; }
		}
		error("没有找到变量：" + varName);
		return "";
	}

	private String nameIn(String varName, String defaultValue)
	{
		// Same lookup without recording an error; defaultValue comes back when the name is absent.
		for (int i = 1; i <= varNumber; i += 2)
		{
			if (varP[i].trim().equals(varName.toLowerCase()))
			{
				defaultValue = varP[i + 1];
				break;
			}
		}
		return defaultValue;
	}

	private boolean fOpen()
	{
		// Resets the output count, so a new print overwrites earlier lines.
		firstRowofAPage = true;
		lineNum = 0;
		return true;
	}

	private void fPln(String pline) throws Exception
	{
		lineNum++;
		// Every output line, header, body or tail, goes through marker substitution; curLine
		// counted here drives page breaks in fPDw.
		if (SPrinterNames.ENABLE_TEMPLATE_COLOR)
		{
			line[lineNum] = flnWithTemplateColor(pline);
		} else
		{
			line[lineNum] = fln(pline);
		}
		curLine++;
	}

	private boolean fPDw(int beginRow, int endRow) throws Exception
	{
		// vc: 分组换页时页码重新从1开始
		boolean vc = true;
		boolean vb;
		int i, j;
		if (fOpen() == false) return false;
		// Page-total names must be known before the first body line so getDwItemString can add to
		// them.
		findTotalByPageVarible();
		dwCurRow = beginRow;
		if (!showHeaderForEachPage)
		{
			for (i = 0; i < DsHead.rowCount(); i++)
				fPln(DsHead.getString(i, "gs"));
		}
		do
		{
			// j stops at the first tail row holding '$' after its first character, or at
			// DsTail.rowCount() when none does.
			for (j = 0; j < DsTail.rowCount(); j++)
			{
				if (DsTail.getString(j, "gs").indexOf("$") > 0) break;
			}
			// When footer totals are requested, the last row is the grand-total row added by
			// initDwForGrp. When the tail holds a '$' page total, it triggers the footer instead of
			// printing as a body row.
			if ((("true".equals(getPrintParm("printFooter").trim().toLowerCase())) && dwCurRow == endRow && j < DsTail.rowCount()))
			{

				vb = true;
			} else
			{
				// 开始新的一页逻辑
				if (curLine == 0)
				{
					// Page totals restart with each page, so a '$' total in the tail covers only
					// that page's rows.
					for (i = 1; i <= totalByPageVaribleNum; i++)
						totalByPageVaribleValue[i] = 0;
					if (showHeaderForEachPage)
					{
						for (i = 0; i < DsHead.rowCount(); i++)
							fPln(DsHead.getString(i, "gs"));
					}
					firstRowofAPage = true;
				}

				for (i = 0; i < DsBody.rowCount(); i++)
				{
					// 不是每页打印页头时，从第二页开始替换首行明细的表格线
					if (!showHeaderForEachPage && firstRowofAPage && curPage > 1 && (i == 0))
					{
						String pline = DsBody.getString(i, "gs");
						pline = replaceStringForHeader(pline);
						fPln(pline);
					} else
					{
						fPln(DsBody.getString(i, "gs"));
					}
				}
				vb = false;
				vc = false;
				// Breaks when one more body block plus the tail would overflow: with 60 lines, 5
				// header, 2 body and 3 tail, 26 blocks fill 57 lines and 57+2+3 > 60 forces the
				// break, matching rowPerPage 26.
				if (linePerPage > 0 && (curLine + DsBody.rowCount() + DsTail.rowCount() > linePerPage)) vb = true;
				if ((!newPageOnGroupBreak) || "".equals(grpKey) || pagesPerLine != 1 || dwCurRow >= DsToPrint.rowCount())
					;
				else
				{
					// dwCurRow is one-based, so these read the row just printed and the next one;
					// a changed key closes the page and vc restarts the page number.
					String vtmp1 = DsToPrint.getString(dwCurRow - 1, grpKey);
					String vtmp2 = DsToPrint.getString(dwCurRow, grpKey);
					if (vtmp1 == null) vtmp1 = "";
					if (vtmp2 == null) vtmp2 = "";
					if (!vtmp1.equals(vtmp2))
					{
						vb = true;
						vc = true;
					}
				}
			}

			// 页尾换页逻辑
			if (vb)
			{
				if (showFooterForEachPage)
				{
					for (i = 0; i < DsTail.rowCount(); i++)
					{
						fPln(DsTail.getString(i, "gs"));
						// On the last page at the final row, with printFooter on, a '$' tail line
						// is followed by the last one or two body lines filled from that row,
						// which is the grand-total row when initDwForGrp added one.
						if (DsTail.getString(i, "gs").indexOf("$") > 0 && "true".equals(getPrintParm("printFooter").trim().toLowerCase()) && curPage == totalPage && dwCurRow == endRow)
						{
							if (DsBody.rowCount() > 1) fPln(DsBody.getString(DsBody.rowCount() - 2, "gs"));
							fPln(DsBody.getString(DsBody.rowCount() - 1, "gs"));
						}
					}
				} else if (DsBody.rowCount() > 0)
				{
					String line = DsBody.getString(0, "gs");
					line = replaceStringForFooter(line);
					fPln(line);
				}

				// rooterString prints once, on the last page after the final row.
				if ((!"".equals(rooterString)) && curPage == totalPage && dwCurRow == endRow)
				{
					fPln(rooterString);
				}

				changePage();
				if (vc)
				{
					// changePage has already added pagesPerLine; a group break overrides that with
					// 1.
					curPage = 1;
				}
				// Skips the rows already shown on the pages sharing these lines: rowPerPage 26 and
				// pagesPerLine 2 move from row 26 to 52, and the step below makes it 53.
				dwCurRow += rowPerPage * (pagesPerLine - 1);
			}
			dwCurRow += rowsPerLine;
			firstRowofAPage = false;
		} while (dwCurRow <= endRow);
		// Steps back to the last row printed, so column markers in the closing tail read that row.
		dwCurRow -= rowsPerLine;
		// An unfinished page gets its tail and a page break; a page that ended on a break already
		// has them.
		if (curLine > 0)
		{
			for (i = 0; i < DsTail.rowCount(); i++)
				fPln(DsTail.getString(i, "gs"));
			changePage();
		} else if (!showFooterForEachPage)
		{
			// When tails are not repeated the closing tail starts a fresh page, and its first line
			// is turned into a top border so the table opens again.
			for (i = 0; i < DsTail.rowCount(); i++)
			{
				if (i == 0)
				{
					String pline = DsTail.getString(i, "gs");
					pline = replaceStringForDetail(pline);
					fPln(pline);
				} else
					fPln(DsTail.getString(i, "gs"));

			}
			changePage();
		}
		return true;
	}

	private String replaceStringForDetail(String pline)
	{
		// Turns a separator row into a top border: side and middle tees become top corners and a
		// top tee, and upward tees become plain rule.
		return pline.replace('├', '┌').replace('┼', '┬').replace('┤', '┐').replace('┴', '─');
	}

	private String replaceStringForHeader(String pline)
	{
		// Same as above, but keeps upward tees.
		return pline.replace('├', '┌').replace('┼', '┬').replace('┤', '┐');
	}

	private String replaceStringForFooter(String line2)
	{
		// Turns a separator row into a bottom border: side and middle tees become bottom corners
		// and an upward tee.
		return line2.replace('├', '└').replace('┼', '┴').replace('┤', '┘');
	}

	private String getPrintParm(String paraName) throws Exception
	{
		String vstr;
		int i, j, k;
		if (paraName == null) { return ""; }
		// Each comment row is wrapped in ';' so a setting at either end still matches ";name=",
		// and the first row containing the name wins; e.g. "groupKey=dept;printFooter=true" gives
		// "dept" for groupKey. The name is matched without case, the value keeps its case.
		for (i = 0; i < DsComment.rowCount(); i++)
		{
			paraName = paraName.trim().toLowerCase();
			vstr = DsComment.getString(i, "gs");
			if (vstr == null)
				;
			else
			{
				vstr = ";" + vstr + ";";
				j = vstr.toLowerCase().indexOf(";" + paraName + "=");
				if (j >= 0)
				{
					j += (";" + paraName + "=").length();
					k = vstr.indexOf(";", j);
					if (k < 0)
						return "";
					else
						return vstr.substring(j, k).trim();
				}
			}
		}
		return "";
	}

	private String getPrintParm(String paraName, String pDefaultValue) throws Exception
	{
		String paraValue = getPrintParm(paraName);
		// An empty setting falls back to the default.
		if ("".equals(paraValue) || paraValue == null) paraValue = pDefaultValue;
		return paraValue;
	}

	private void initDwForGrp() throws Exception
	{
		// Nothing is inserted unless columnsOnGroupLine names columns.
		if ("".equals(columnsOnGroupLine)) return;
		String vstr;
		char vtype;
		int vdecColNum, vcharColNum, i, j, startRowofGroup, endRowofGroup, m, n;
		double vhj, vdec;
		boolean vPrintGroupLine;
		String vtmp = "", vtypestr, vtypename, vtypevalue, vtypelist;
		int pos;
		String[] vdecCol = new String[1000];
		String[] vcharCol = new String[1000];

		autoPageTotal = true;
		// Needs a string pagetotal column, which marks inserted summary rows with "0"; rows
		// already marked are removed first, so a repeated run does not stack summaries.
		if (DsToPrint.getTypeList().indexOf("pagetotal:s") >= 0)
		{
			// 首先删除pageTotal=0的行
			for (i = DsToPrint.rowCount() - 1; i >= 0; i--)
			{
				if ("0".equals(DsToPrint.getString(i, "pagetotal"))) DsToPrint.delRow(i);
			}
			// The group key is appended to the list, so the group line also carries its key;
			// numeric columns go to vdecCol and string ones to vcharCol, both from index 1.
			vstr = columnsOnGroupLine.trim().toLowerCase() + "," + grpKey + ",";
			vdecColNum = 0;
			vcharColNum = 0;
			// 解析 columnsOnGroupLine 指定的列
			while (vstr.length() > 0)
			{
				i = vstr.indexOf(",");
				if (i < 0) break;
				vtmp = vstr.substring(0, i).trim();
				vstr = vstr.substring(i + 1);
				if ("".equals(vtmp)) continue;

				pos = DsToPrint.getTypeList().indexOf(vtmp);
				pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
				vtype = DsToPrint.getTypeList().charAt(pos + 1);
				switch (vtype)
				{
				case 'n':
					vdecColNum++;
					vdecCol[vdecColNum] = vtmp;
					break;
				case 's':
					vcharColNum++;
					vcharCol[vcharColNum] = vtmp;
					break;
				default:
					error("  列" + vtmp + "的类型是" + vtype + ",系统不支持这样的列放在分组行上！");
					// An unsupported column type records an error and ends parsing of the rest of
					// the list.
					vstr = "";
				}
			}
			// 分组行计算
			if (!"".equals(grpKey))
			{
				if ("false".equals(getPrintParm("printGroupLine").trim().toLowerCase()))
					vPrintGroupLine = false;
				else
					vPrintGroupLine = true;
				j = -1;
				// Walks the store one group at a time; the inner loop moves j to the last row
				// whose key equals the group's first row.
				while (vPrintGroupLine)
				{
					j++;
					startRowofGroup = j;
					if (startRowofGroup >= DsToPrint.rowCount()) break;
					vstr = DsToPrint.getString(startRowofGroup, grpKey);
					if (vstr == null) vstr = "";
					while (j < DsToPrint.rowCount())
					{
						j++;
						if (j >= DsToPrint.rowCount())
							vtmp = "";
						else
						{
							vtmp = DsToPrint.getString(j, grpKey);
							if (vtmp == null) vtmp = "";
						}
						if (!vtmp.equals(vstr))
						{
							j--;
							break;
						}
					}
					// The summary row goes before the group, shifting its rows down by one, or
					// after it, appended when the group is last. Example: keys A,A,B with
					// summaries after: rows 0-1 form the first group, a summary is inserted at 2,
					// and j steps past it so the next group starts at row 3.
					if (groupLineOnHead)
					{
						i = startRowofGroup++;
						j++;
						DsToPrint.insertRowWithDefaultColumns(i);
					} else
					{
						i = j + 1;
						if (j < DsToPrint.rowCount() - 1)
							DsToPrint.insertRowWithDefaultColumns(i);
						else
							DsToPrint.addRowWithDefaultColumns();
					}
					endRowofGroup = j;
					// columnNameForRows receives the group's row count.
					if (!"".equals(columnNameForRows))
					{
						pos = DsToPrint.getTypeList().indexOf(columnNameForRows);
						pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
						vtype = DsToPrint.getTypeList().charAt(pos + 1);
						if (vtype == 's' || vtype == 'n')
							DsToPrint.put(i, columnNameForRows, j - startRowofGroup + 1);
						else
							error("  列" + vtmp + "的类型是" + vtype + ",系统分组行数放在这样的列上！");
					}
					// Marked "0" so page totals skip it and a later run removes it.
					DsToPrint.put(i, "pagetotal", "0");
					// 计算合计行数值类型字段
					for (m = 1; m <= vdecColNum; m++)
					{
						vhj = 0;
						for (n = startRowofGroup; n <= endRowofGroup; n++)
						{
							vdec = DsToPrint.getDouble(n, vdecCol[m]);
							vhj += vdec;
						}
						DsToPrint.put(i, vdecCol[m], vhj);
					}
					// 计算合计行字符值类型字段
					for (m = 1; m <= vcharColNum; m++)
						DsToPrint.put(i, vcharCol[m], DsToPrint.getString(startRowofGroup, vcharCol[m]));
					if (!"".equals(staticColumnOnGroup))
					{
						pos = DsToPrint.getTypeList().indexOf(staticColumnOnGroup);
						pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
						vtype = DsToPrint.getTypeList().charAt(pos + 1);
						if (vtype == 's')
							DsToPrint.put(i, staticColumnOnGroup, staticValueOnGroup);
						else
						{
							// Unlike the footer row below, a non-string static column here aborts
							// the print with an exception.
							throw new AppException("存放分组静态文字的列【" + staticColumnOnGroup + "】必须是String类型！当前类型为【" + vtype + "】!");
						}
					}
					if (!groupLineOnHead) j++;
				}
			}
			if ("true".equals(getPrintParm("printFooter").trim().toLowerCase()))
			{
				// 在DataStore最末行增加空行，用于存放汇总值
				DsToPrint.addRowWithDefaultColumns();
				// The type list is "name:type" pairs separated by commas; each column of the new
				// last row is reset, numeric ones to 0 and the others to null.
				vtypelist = DsToPrint.getTypeList() + ",";
				while (true)
				{
					if (vtypelist == null) vtypelist = "";
					if ("".equals(vtypelist.trim())) break;
					vtypestr = vtypelist.substring(0, vtypelist.indexOf(","));
					vtypelist = vtypelist.substring(vtypelist.indexOf(",") + 1);
					vtypename = vtypestr.substring(vtypestr.indexOf(":") + 1);
					vtypevalue = vtypestr.substring(0, vtypestr.indexOf(":"));
					switch (vtypename.charAt(0))
					{
					case 'n':
						DsToPrint.put(DsToPrint.rowCount() - 1, vtypevalue, 0);
						break;
					default:
						DsToPrint.put(DsToPrint.rowCount() - 1, vtypevalue, null);
					}
				}
				j = DsToPrint.rowCount();
				DsToPrint.put(DsToPrint.rowCount() - 1, "pagetotal", "0");

				if (!"".equals(columnNameForRows))
				{
					// 统计非合计行的行数
					vhj = 0;
					// Counts rows not marked "0", i.e. the original data rows without group
					// summaries.
					for (n = 0; n < DsToPrint.rowCount() - 1; n++)
					{
						vtmp = DsToPrint.getString(n, "pagetotal");
						if (vtmp == null) vtmp = "";
						if (!"0".equals(vtmp)) vhj += 1;

					}
					pos = DsToPrint.getTypeList().indexOf(columnNameForRows);
					pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
					vtype = DsToPrint.getTypeList().charAt(pos + 1);
					if (vtype == 's' || vtype == 'n')
						DsToPrint.put(j - 1, columnNameForRows, vhj);
					else
						error("  列" + vtmp + "的类型是" + vtype + ",系统分组行数放在这样的列上！");
				}

				// 计算合计行数值类型字段
				for (m = 1; m <= vdecColNum; m++)
				{
					vhj = 0;
					// Grand totals add only the original rows, so group summary values are not
					// counted twice.
					for (n = 0; n < DsToPrint.rowCount() - 1; n++)
					{
						vtmp = DsToPrint.getString(n, "pagetotal");
						if (vtmp == null) vtmp = "";
						if (!"0".equals(vtmp))
						{
							vdec = DsToPrint.getDouble(n, vdecCol[m]);
							vhj += vdec;
						}
					}
					DsToPrint.put(j - 1, vdecCol[m], vhj);
				}
				if (!"".equals(staticColumnOnGroup))
				{
					pos = DsToPrint.getTypeList().indexOf(staticColumnOnGroup);
					pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
					vtype = DsToPrint.getTypeList().charAt(pos + 1);
					if (vtype == 's')
					{
						// The footer label comes from staticValueOnFooter, with the same default
						// as group lines.
						vtmp = getPrintParm("staticValueOnFooter");
						if ("".equals(vtmp)) vtmp = "合计";
						DsToPrint.put(j - 1, staticColumnOnGroup, vtmp);
					} else
						error("   存放分组静态文字的列" + staticColumnOnGroup + "必须是char型！不能是" + vtype);
				}
			}
		} else
			error("   错误:因为没有字符型列pagetotal,无法分组合计!");
	}

	private String c2b(String str)
	{
		String strBuffer = "";

		if (str == null)
			strBuffer = "";
		else
		{
			String vtmp;
			// Example: "张三A" becomes "张`三`A", five characters for a display width of five columns.
			for (int i = 0; i < str.length(); i++)
			{
				vtmp = str.substring(i, i + 1);
				if (vtmp.charAt(0) >= 128)
					strBuffer += vtmp + "`";
				else
					strBuffer += vtmp;
			}
		}
		return strBuffer;

	}

	private String b2c(String str)
	{
		// Removes every backtick, including any that were in the template or the data.
		if (str == null)
			return "";
		else
			return str.replaceAll("`", "");

	}

	public DataStore getReport() throws Exception
	{
		DataStore DsTmp = new DataStore();
		DsTmp.setTypeList("nr:s,xh:n");
		// One row per output line, nr holding the text and xh its zero-based position; the
		// paper_width and paper_length settings are written onto row 0.
		for (int i = 1; i <= lineNum; i++)
		{
			DsTmp.addRow();
			DsTmp.put(i - 1, "nr", line[i]);
			DsTmp.put(i - 1, "xh", i - 1);
		}
		DsTmp.put(0, "width", getPrintParm("paper_width"));
		DsTmp.put(0, "length", getPrintParm("paper_length"));
		return DsTmp;
	}

	public String[] getResult() throws Exception
	{
		// Before any print, a one-row dummy store is printed so a template without body rows or
		// data still produces lines.
		if (lineNum == 0)
		{
			DsDual = new DataStore();
			DsDual.setTypeList("name:s");
			DsDual.addRow();
			printDw(DsDual, 0, 0);
		}
		// Copies slots 1 through lineNum into a zero-based array.
		String[] tmp = new String[lineNum];
		for (int i = 1; i <= lineNum; i++)
		{
			tmp[i - 1] = line[i];
		}
		return tmp;
	}

	public void loadPrintModel(String filecontent) throws Exception
	{

		// Template rows have columns wz, jgtz, xh and gs; wz picks the section (h header, b body,
		// t tail, c comment), xh the order and gs the line text.
		DataStore DsFormat = new DataStore();
		DsFormat.setTypeList("wz:s,jgtz:s,xh:n,gs:s");
		DsFormat.impFromString(filecontent);
		DsHead = new DataStore(DsFormat.findAll("wz == h "));
		DsBody = new DataStore(DsFormat.findAll("wz == b "));
		DsTail = new DataStore(DsFormat.findAll("wz == t "));
		DsComment = new DataStore(DsFormat.findAll("wz == c"));
		DsHead.setTypeList(DsFormat.getTypeList());
		DsBody.setTypeList(DsFormat.getTypeList());
		DsTail.setTypeList(DsFormat.getTypeList());
		DsComment.setTypeList(DsFormat.getTypeList());

		if (DsHead.rowCount() + DsBody.rowCount() + DsTail.rowCount() + DsComment.rowCount() > 0)
		{
			// Sorting by xh sets the line order within each section.
			DsHead = DsHead.sort("xh");
			DsBody = DsBody.sort("xh");
			DsTail = DsTail.sort("xh");
			DsComment = DsComment.sort("xh");
		}

	}

	private String getColumnPrintMask(String columnName)
	{
		if (ColumnPrintMask == null || "".equals(ColumnPrintMask))
			return "";
		else if (columnName == null || "".equals(columnName))
			return "";
		else
		{
			// Masks are written "name{mask}" one after another, e.g.
			// "amount{#,##0.00}rate{0.0000}"; wrapping in '}' and '{' lets "}rate{" match whole
			// names only, and the text up to the next '}' is the mask, "0.0000". "escp" and "escq"
			// stand for literal braces.
			String vcolumnPrintMask = "}" + ColumnPrintMask + "{";
			int vpos = vcolumnPrintMask.indexOf("}" + columnName + "{");
			if (vpos < 0)
				vcolumnPrintMask = "";
			else
			{
				vcolumnPrintMask = vcolumnPrintMask.substring(vpos + ("}" + columnName + "}").length());
				vcolumnPrintMask = vcolumnPrintMask.substring(0, vcolumnPrintMask.indexOf("}")).replaceAll("escp", "{").replaceAll("escq", "}");
			}
			return vcolumnPrintMask;
		}
	}

	private String getColumnPrintMask(String columnName, String pdefault)
	{
		String vmask = getColumnPrintMask(columnName);
		// A column with no mask gets the default.
		if ("".equals(vmask) || vmask == null) vmask = pdefault;
		return vmask;
	}

	public PrintConfigInfo getPrintconfig()
	{
		return printconfig;
	}

	public void setPrintconfig(PrintConfigInfo printconfig)
	{
		this.printconfig = printconfig;
	}

}
