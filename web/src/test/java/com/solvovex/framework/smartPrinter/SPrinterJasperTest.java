/*
 * Points SPrinter at Getter through GlobalNames.PRINTFORMATCLASS. Getter answers every lookup with
 * a fixed one-band Jasper template, format type 01 and template name rpt. The test then checks
 * that the printed HTML carries the passed title and ends with that name.
 */
package com.solvovex.framework.smartPrinter;

import static org.junit.Assert.assertTrue;

import com.solvovex.framework.common.GlobalNames;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * A Jasper ("01") template printed through SPrinter comes back as HTML with the template name.
 */
public class SPrinterJasperTest {

	/**
	 * A 200 × 60 report with no margins whose single title band prints the parameter title.
	 */
	private static final String JRXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"r\" pageWidth=\"200\" pageHeight=\"60\""
			+ " columnWidth=\"200\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\">"
			+ "<parameter name=\"title\" class=\"java.lang.String\"/>"
			+ "<title><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$P{title}]]></textFieldExpression></textField></band></title></jasperReport>";

	/**
	 * Ignores its arguments: every name gets the same template, type and name, and no pictures.
	 */
	public static class Getter extends PrintFormatGetter {
		public InputStream getFormat(String mbmc) {
			return new ByteArrayInputStream(JRXML.getBytes());
		}

		public String getFormatType(String mbmc) {
			return "01";
		}

		public String getMbmc(String dylx, String biosid) {
			return "rpt";
		}

		public HashMap<String, Object> getPicture(String pictureName) {
			return new HashMap<String, Object>();
		}
	}

	/**
	 * PRINTFORMATCLASS is a shared static, so it is cleared after each test.
	 */
	@After
	public void reset() {
		GlobalNames.PRINTFORMATCLASS = "";
	}

	@Test
	public void jasperTemplatePrintsHtml() throws Exception {
		GlobalNames.PRINTFORMATCLASS = Getter.class.getName();
		SPrinter printer = new SPrinter();
		printer.putPara("title", "Hello report");
		String html = printer.print("1001", "pay");
		// The title put with putPara is printed into the report, and the result ends with a
		// comment naming rpt, the value of getMbmc.
		assertTrue(html, html.contains("<html") && html.contains("Hello report") && html.endsWith("<!--dw-mbmc:rpt-->"));
	}
}
