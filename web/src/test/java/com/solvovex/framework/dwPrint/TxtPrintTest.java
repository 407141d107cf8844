package com.solvovex.framework.dwPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.smartPrinter.SPrinterUtil;
import com.solvovex.framework.util.DataStore;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Test;

/**
 * One middle result of the text print, turned by SPrinter (through AbsolutePositionPrint) into a
 * PDF and into the LODOP commands and preview HTML sent to the browser.
 */
public class TxtPrintTest {

	/** A print factory on the template whose lines are {wz, gs} pairs. */
	private static TxtPrintFactory factory(String[][] rows) throws Exception {
		DataStore model = new DataStore();
		model.setTypeList("wz:s,jgtz:s,xh:n,gs:s");
		for (int i = 0; i < rows.length; i++) {
			model.addRow();
			model.put(i, "wz", rows[i][0]);
			model.put(i, "jgtz", "");
			model.put(i, "xh", i + 1);
			model.put(i, "gs", rows[i][1]);
		}
		return new TxtPrintFactory(model.expToString());
	}

	private static String middleResult() throws Exception {
		String[][] rows = { { "h", "  @:title   #BarCode{\"value\":\"NO123\",\"width\":100,\"height\":20}" },
				{ "h", "┌──────┬──────┐" }, { "b", "│@name      &amt│" }, { "t", "└──────┴──────┘" },
				{ "c", "" }, { "c", "5" }, { "c", "" } };
		TxtPrintFactory tpf = factory(rows);
		tpf.putValue("title", "工资");
		DataStore data = new DataStore();
		data.setTypeList("name:s,amt:n");
		for (int i = 1; i <= 3; i++) {
			data.addRow();
			data.put(i - 1, "name", "n" + i);
			data.put(i - 1, "amt", i * 100);
		}
		tpf.printDw(data, 0, data.rowCount());
		return PrintUtil.stringArrayToString(tpf.getResult()) + "<!--dw-mbmc:gzb-->";
	}

	@Test
	public void middleResultGivesPdfAndLodop() throws Exception {
		String middle = middleResult();
		// 5 lines per page: head 2, tail 1, so two body rows per page and two pages
		assertEquals(2, middle.split("~chpg").length - 1);

		byte[] bytes = new SPrinter().resolveTxtStrToPdf(middle);
		PdfReader pdf = new PdfReader(bytes);
		assertEquals(2, pdf.getNumberOfPages());
		// the text in the font STSong-Light, Chinese included
		try (PDDocument doc = Loader.loadPDF(bytes)) {
			PDFTextStripper text = new PDFTextStripper();
			text.setEndPage(1);
			String page1 = text.getText(doc);
			assertTrue(page1, page1.contains("工资") && page1.contains("n2") && page1.contains("200"));
			text.setStartPage(2);
			text.setEndPage(2);
			assertTrue(text.getText(doc).contains("n3"));
		}
		String points = (String) pdf.getInfo().get("Keywords");
		assertTrue(points, points.contains("YZMPOINT") && points.contains("\"pageNum\":2"));

		JSONObject toBrowser = new JSONObject(SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(middle));
		assertEquals("gzb", toBrowser.getString("mbmc"));
		String lodop = toBrowser.getString("lodop");
		assertTrue(lodop, lodop.startsWith("this.LODOP.PRINT_INITA("));
		assertEquals(1, lodop.split("NEWPAGE", -1).length - 1);
		assertEquals(2, lodop.split("\"128Auto\",\"NO123\"", -1).length - 1);
		assertTrue(lodop.contains(",\"n1\");") && lodop.contains(",\"300.00\");"));
		// per page: two horizontal and three vertical table lines
		assertEquals(10, lodop.split("ADD_PRINT_LINE", -1).length - 1);
		String html = toBrowser.getString("html");
		assertEquals(2, html.split("position:relative", -1).length - 1);
		assertTrue(html.contains(">n3</span>") && html.contains("<img "));
	}

	/** An arrow "-->" in the printed text, ahead of the template-name tag, still gives the tag back. */
	@Test
	public void arrowInTextBeforeTheNameTag() throws Exception {
		String html = new SPrinter().resolveTxtStrToHTML(middleResult().replace("工资", "A-->B"));
		assertTrue(html, html.contains("A-->B") && html.endsWith("<!--dw-mbmc:gzb-->"));
	}

	/** A date column without a mask, an amount with thousands grouping, and a page total ending its tail line. */
	@Test
	public void datesAmountsAndPageTotalPrint() throws Exception {
		String[][] rows = { { "b", "@name  @dt               &amt" }, { "t", "total              &$amt" },
				{ "c", "" }, { "c", "10" }, { "c", "ColumnPrintMask=amt{#,##0.00}" } };
		TxtPrintFactory tpf = factory(rows);
		DataStore data = new DataStore();
		data.setTypeList("name:s,dt:d,amt:n");
		data.addRow();
		data.put(0, "name", "n1");
		data.put(0, "dt", new java.util.GregorianCalendar(2024, 0, 2).getTime());
		data.put(0, "amt", 1234.5);
		data.addRow();
		data.put(1, "name", "n2");
		data.put(1, "dt", new java.util.GregorianCalendar(2024, 2, 4).getTime());
		data.put(1, "amt", 100);
		tpf.printDw(data, 0, data.rowCount());
		String printed = PrintUtil.stringArrayToString(tpf.getResult());
		assertTrue(printed, printed.contains("2024.01.02") && printed.contains("2024.03.04"));
		assertTrue(printed, printed.contains("1,234.50") && printed.contains("1,334.50"));
	}
}
