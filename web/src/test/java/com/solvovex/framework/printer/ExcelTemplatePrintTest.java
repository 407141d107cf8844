/*
 * Each test writes a template workbook with jxl into its own temporary folder and feeds it, with
 * an EtCell XML data file, to Assembler. It then reads back the sheet 结果文件 from the other .xls
 * file the assembler leaves in that folder. The $CONF cell in A1 does not reach the result, so
 * result row r holds template row r+1 (zero-based). The assertions check cell contents, merged
 * ranges or a stored date, and the last test calls ParseTool directly.
 */
package com.solvovex.framework.printer;

import static org.junit.Assert.assertEquals;

import com.solvovex.framework.printer.assemble.Assembler;
import com.solvovex.framework.printer.data.PrintInfoFactory;
import com.solvovex.framework.printer.parse.ParseTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.TimeZone;

import jxl.DateCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Excel template printer fills a small .xls template (made here with jxl) from EtCell XML.
 */
public class ExcelTemplatePrintTest {

	/**
	 * TemporaryFolder gives each test a fresh folder, so the fixed names model.xls and data.xml
	 * don't clash and print only sees the files this test made.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Puts conf in A1 and rows[r] on zero-based sheet row r+1, which is Excel row r+2. Null
	 * entries are skipped, so those cells stay empty. The first test's loop body {{3,3}} therefore
	 * names the row built from rows[1].
	 */
	private File template(String conf, String[][] rows) throws Exception {
		File f = tmp.newFile("model.xls");
		WritableWorkbook wb = Workbook.createWorkbook(f);
		WritableSheet ws = wb.createSheet("Sheet1", 0);
		ws.addCell(new Label(0, 0, conf));
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				if (rows[r][c] != null)
					ws.addCell(new Label(c, r + 1, rows[r][c]));
		// jxl puts the workbook on disk through write and close; both must run before Assembler
		// opens the template.
		wb.write();
		wb.close();
		return f;
	}

	/**
	 * Builds n emp rows: name n1..nN, amt i, and rate empty for i = 1, otherwise i+5. With n = 5
	 * the rates are empty, 7, 8, 9, 10. The title alias is T, and the absolute path is returned
	 * for PrintInfoFactory.
	 */
	private String data(int n) throws Exception {
		File f = tmp.newFile("data.xml");
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EtCell><ALIASDATA><title>T</title></ALIASDATA><ROWDATA name=\"emp\">");
		for (int i = 1; i <= n; i++)
			sb.append("<ROW><name>n").append(i).append("</name><amt>").append(i).append("</amt><rate>").append(i == 1 ? "" : String.valueOf(i + 5)).append("</rate></ROW>");
		sb.append("</ROWDATA></EtCell>");
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(sb.toString());
		w.close();
		return f.getAbsolutePath();
	}

	/**
	 * The first .xls beside the template that is not the template itself is taken as the result.
	 * If there is none, the AssertionError fails the test.
	 */
	private Sheet print(File tpl, String xml) throws Exception {
		new Assembler().genXslFromData(tpl.getAbsolutePath(), PrintInfoFactory.buildFromXml(xml));
		for (File f : tpl.getParentFile().listFiles())
			if (f.getName().endsWith(".xls") && !f.equals(tpl))
				return Workbook.getWorkbook(f).getSheet("结果文件");
		throw new AssertionError("no result file");
	}

	/**
	 * Each cell's contents followed by a bar, with one line per sheet row, so a 7-column row gives
	 * 7 bars even when every cell is empty.
	 */
	private static String dump(Sheet s) {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < s.getRows(); r++) {
			for (int c = 0; c < s.getColumns(); c++)
				sb.append(s.getCell(c, r).getContents()).append("|");
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Two data rows per line (break columns B:D), two lines per page: five rows give two pages, each
	 * with the page sum, the total and the page minimum (whose first value is empty).
	 */
	@Test
	public void fillsTemplateWithPagesBreakColumnsAndSums() throws Exception {
		// Row 2 holds the title, Excel row 3 the $R loop row and row 4 the sums. The sum and min
		// formulas name only C3 and D3, yet the expected values also take in the break copies in F
		// and G.
		File tpl = template("$CONF{套打=false;分栏={{B3:D3=2}};强制分页=true;循环体行数=2;循环体={{3,3}}}",
				new String[][] { { "$V{title}", null, null, null }, { "行", "$R{emp.name}", "$R{emp.amt}", "$R{emp.rate}" },
						{ "合计", "$S{sum(C3:C3)}", "$S{sum(3,3,3,3,false,true)}", "$S{min(D3:D3)}" } });
		// Traced with five rows. Page 1 puts rows 1 and 2 side by side (B:D, then E:G) and rows 3
		// and 4 on the next line. Its amount sum is 1+2+3+4 = 10, the total is 1+…+5 = 15, and the
		// minimum rate skips row 1's empty value, giving 7. Page 2 holds row 5 and an empty line,
		// giving sum 5, total 15 and minimum 10.
		Sheet s = print(tpl, data(5));
		assertEquals("T|||||||\n行|n1|1||n2|2|7|\n行|n3|3|8|n4|4|9|\n合计|10.0|15.0|7.0||||\n"
				+ "T|||||||\n行|n5|5|10||||\n行|||||||\n合计|5.0|15.0|10.0||||\n", dump(s));
	}

	/** Quoted text holding parentheses or braces is printed as text. */
	@Test
	public void quotedTextWithParenthesesOrBracesIsText() throws Exception {
		// The only template cell is A2. Its quoted literal holds (, ), { and }, and it is joined
		// with the title T, landing in result cell A1.
		File tpl = template("$CONF{套打=false}", new String[][] { { "$S{'金额(元){1}'+$V{title}}" } });
		assertEquals("金额(元){1}T", print(tpl, data(1)).getCell(0, 0).getContents());
	}

	/** A merge inside the loop row (B3:C3) is made on each printed line, not across the lines. */
	@Test
	public void mergeInLoopRowIsMadeOnEachLine() throws Exception {
		File tpl = tmp.newFile("model.xls");
		WritableWorkbook wb = Workbook.createWorkbook(tpl);
		WritableSheet ws = wb.createSheet("Sheet1", 0);
		ws.addCell(new Label(0, 0, "$CONF{套打=false;强制分页=true;循环体行数=2;循环体={{3,3}}}"));
		ws.addCell(new Label(0, 1, "$V{title}"));
		ws.addCell(new Label(1, 2, "$R{emp.name}"));
		ws.addCell(new Label(3, 2, "$R{emp.amt}"));
		// mergeCells(column, row, column, row), zero-based: B3 to C3 on the loop row.
		ws.mergeCells(1, 2, 2, 2);
		wb.write();
		wb.close();
		StringBuffer merged = new StringBuffer();
		for (Range r : print(tpl, data(3)).getMergedCells())
			merged.append(r.getTopLeft().getRow()).append("-").append(r.getBottomRight().getRow()).append(" ");
		assertEquals("1-1 2-2 4-4 5-5 ", merged.toString());
	}

	/** A date typed in the template (15 Jan 2024 01:30) prints unchanged on a server west of GMT. */
	@Test
	public void templateDatePrintsUnchangedOutsideGmt() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide. It is swapped for this test and put back in finally so
		// later tests run in the zone they started with.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			File tpl = tmp.newFile("model.xls");
			WritableWorkbook wb = Workbook.createWorkbook(tpl);
			WritableSheet ws = wb.createSheet("Sheet1", 0);
			ws.addCell(new Label(0, 0, "$CONF{套打=false}"));
			// DateTime.GMT makes jxl store this instant without adjusting for the default zone.
			// The printed cell must read back the same millisecond value.
			ws.addCell(new DateTime(0, 1, new Date(1705282200000L), new WritableCellFormat(DateFormats.FORMAT9), DateTime.GMT));
			wb.write();
			wb.close();
			assertEquals(1705282200000L, ((DateCell) print(tpl, data(1)).getCell(0, 0)).getDate().getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void columnLettersAreBase26() throws Exception {
		// Letters count from 1 in base 26, ignoring case: c is 3 and AA is 26 + 1 = 27. The answer
		// is the column, a comma, then the row.
		assertEquals("3,12", ParseTool.getS("c12"));
		assertEquals("27,3", ParseTool.getS("AA3"));
	}
}
