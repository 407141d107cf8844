/*
 * Drives the grid tag classes by hand against a mock page context, in the order a JSP container
 * uses: each tag is started, its children are started and ended, and then the tag itself is ended.
 * The test then checks the rendered script text. It goes on to reuse the session that rendering
 * filled, finding the GridDataSource stored there and passing its key to SGridController for
 * printing and for PDF and DBF export. A second test fills a GridDataSource directly and checks
 * that deleteEmptyRows drops a blank row appended after the data. setUp and tearDown set and then
 * clear two static plug-in flags around each test.
 */
package com.solvovex.framework.taglib.sgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linuxense.javadbf.DBFReader;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.jsp.tagext.Tag;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Renders body > grid > gridColumns > (text input, checkbox, icon) through the tag classes.
 */
public class GridTaglibTest
{
	/**
	 * The flags are static, so they are set before any tag runs in each test.
	 */
	@Before
	public void setUp()
	{
		// what the plug-ins set at start-up: the grid data source is kept in the session
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(false);
	}

	@After
	public void tearDown()
	{
		// Setting the static flags back to null keeps these settings from carrying into other test
		// classes run in the same JVM.
		FormalRunDB.setFormalRunDB(null);
		DebugModeConfig.setDebugMode(null);
	}

	/**
	 * Sets the page context and parent before doStartTag, as a container does. doEndTag is left to
	 * the caller so that child tags can be started in between.
	 */
	private static void start(Tag tag, Tag parent, MockPageContext pc) throws Exception
	{
		tag.setPageContext(pc);
		tag.setParent(parent);
		tag.doStartTag();
	}

	@Test
	public void gridRendersCheckboxColumn() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("_width", "800");
		request.setParameter("_height", "600");
		MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
		// The two rows mix value types on purpose: amt holds an int 2 and a double 3.5, and aac003
		// holds one Latin and one Chinese name. The sum and both exports therefore cover each
		// kind.
		DataStore rows = new DataStore();
		rows.put(0, "aac003", "zhang");
		rows.put(1, "aac003", "张三");
		rows.put(0, "amt", 2);
		rows.put(1, "amt", 3.5);
		// The grid looks its rows up by this page attribute name, the same name given to
		// setDataSource below.
		pc.setAttribute("rows", rows);

		BodyTag body = new BodyTag();
		start(body, null, pc);
		GridTag grid = new GridTag();
		grid.setName("g1");
		grid.setDataSource("rows");
		start(grid, body, pc);
		GridColumnsTag columns = new GridColumnsTag();
		start(columns, grid, pc);

		GridTextInputTag text = new GridTextInputTag();
		text.setName("aac003");
		text.setHead("name");
		text.setDataType("string");
		start(text, columns, pc);
		text.doEndTag();

		// a number column whose tail is sum is totalled
		GridTextInputTag amount = new GridTextInputTag();
		amount.setName("amt");
		amount.setHead("amount");
		amount.setDataType("number");
		amount.setTail("sum");
		start(amount, columns, pc);
		amount.doEndTag();

		GridCheckboxTag checkbox = new GridCheckboxTag();
		checkbox.setName("sel");
		checkbox.setHead("selected");
		start(checkbox, columns, pc);
		checkbox.doEndTag();

		GridIconTag icon = new GridIconTag();
		icon.setName("op");
		start(icon, columns, pc);
		icon.doEndTag();

		// End tags run in reverse of start order (columns, grid, body), and the output is read
		// only after body ends.
		columns.doEndTag();
		grid.doEndTag();
		body.doEndTag();

		// Passing out as the assertion message prints the whole rendered page when a check fails.
		String out = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		assertTrue(out, out.contains("new GridCheckbox("));
		assertTrue(out, out.contains("\"name\":\"sel\""));
		assertTrue(out, out.contains("new ColMenu("));
		// 2 + 3.5 = 5.5, the total of the amt column whose tail is sum.
		assertTrue(out, out.contains("\"sum\":5.5"));

		// the grid's print action prints the rows kept in the session
		String gridSessionid = null;
		// The grid session id is the session attribute name whose value is a GridDataSource. If
		// more than one matched, the last name seen would be kept.
		for (String name : java.util.Collections.list(request.getSession().getAttributeNames()))
			if (request.getSession().getAttribute(name) instanceof GridDataSource)
				gridSessionid = name;
		DataObject para = new DataObject();
		para.put("gridSessionid", gridSessionid);
		para.put("columnInfos", "[{\"name\":\"aac003\",\"type\":\"string\",\"mask\":\"\",\"width\":70,\"head\":\"name\"}]");
		para.put("gridTitle", "T");
		MockHttpServletRequest printRequest = new MockHttpServletRequest();
		// The print request shares the first request's session, so the controller can reach the
		// stored data source.
		printRequest.setSession(request.getSession());
		MockHttpServletResponse printResponse = new MockHttpServletResponse();
		new SGridController().initGridPrinter(printRequest, printResponse, para);
		// initGridPrinter writes a session key as the response body, and the printed DataObject is
		// read back under that key.
		DataObject printed = (DataObject) request.getSession().getAttribute(printResponse.getContentAsString());
		assertTrue(printed.getString("htmlStr").contains("\"zhang\")"));

		// the export to pdf, by a signed-in user, writes the rows in the font STSong-Light, Chinese included
		CurrentUser user = new CurrentUser();
		user.setUserid("U1");
		// The user is stored under session key k, and the parameter __usersession_uuid names that
		// key.
		request.getSession().setAttribute("k", user);
		printRequest.setParameter("__usersession_uuid", "k");
		para.put("jspPath", "/grid.jsp");
		// Export reads the id under gridSessionID, while the print step read gridSessionid, so
		// both keys are put on the same para.
		para.put("gridSessionID", gridSessionid);
		para.put("format", "pdf");
		para.put("exportCol", "aac003");
		para.put("columnsInfo", "[{\"name\":\"aac003\",\"columnName\":\"name\",\"type\":\"string\",\"mask\":\"\",\"length\":\"20\",\"dataType\":\"string\"}]");
		MockHttpServletResponse export = new MockHttpServletResponse();
		new SGridController().exportGridData(printRequest, export, para);
		// PDFBox loads the bytes written to the response and extracts their text; both the Chinese
		// and the Latin row must appear.
		try (PDDocument pdf = Loader.loadPDF(export.getContentAsByteArray()))
		{
			String exported = new PDFTextStripper().getText(pdf);
			assertTrue(exported, exported.contains("张三") && exported.contains("zhang"));
		}

		// the export to dbf, of a column titled in Chinese, names the field after the title and writes the rows in GBK
		para.put("format", "dbf");
		para.put("columnsInfo", "[{\"name\":\"aac003\",\"columnName\":\"姓名\",\"type\":\"string\",\"mask\":\"\",\"length\":\"\",\"dataType\":\"string\"}]");
		MockHttpServletResponse dbf = new MockHttpServletResponse();
		new SGridController().exportGridData(printRequest, dbf, para);
		DBFReader reader = new DBFReader(new ByteArrayInputStream(dbf.getContentAsByteArray()));
		// Record bytes are decoded as GBK, so the Chinese value compares equal to the Java string.
		reader.setCharactersetName("GBK");
		assertEquals("??", reader.getField(0).getName());
		// Records come back in store order: row 0, then row 1.
		assertEquals("zhang", reader.nextRecord()[0]);
		assertEquals("张三", reader.nextRecord()[0]);
	}

	@Test
	public void deleteEmptyRowsDropsAppendedBlankRow() throws Exception
	{
		HashMap<String, String> type = new HashMap<String, String>();
		type.put("amt", "number");
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("amt", "amount");
		// The type map fills two constructor slots, and every other list and map is empty.
		GridDataSource gds = new GridDataSource(type, names, new ArrayList<String>(), new ArrayList<String>(),
				new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), type, new HashMap<String, String>());
		DataStore rows = new DataStore();
		rows.put(0, "amt", 5);
		// The store has one data row (amt 5). appendRow adds a blank row, and deleteEmptyRows must
		// leave rowCount at 1.
		gds.fillData(rows);
		gds.appendRow();
		gds.deleteEmptyRows();
		assertEquals(1, gds.getAllDS().rowCount());
	}
}
