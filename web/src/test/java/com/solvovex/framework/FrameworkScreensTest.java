/*
 * Drives the running app's framework screens in an HtmlUnit browser, one fresh browser per test,
 * mostly signed in as U1 through WebAppRunner.signIn and opened with SIZE. Most tests share three
 * helpers: click presses an element by its exact text, waits for background scripts and returns
 * the page the window then shows; res reaches into the dialog iframe opened over a page; trySelect
 * runs a query in the data view and returns it with its grid sqlresult filled. The thread-trace
 * test turns tracing off again in a finally block, so later requests are not traced. The session
 * check calls its listener directly on a mock session, without the browser.
 */
package com.solvovex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;

import org.htmlunit.WebClient;
import org.htmlunit.attachment.Attachment;
import org.htmlunit.attachment.CollectingAttachmentHandler;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.solvovex.framework.plugin.WebAppRunner;
import com.solvovex.framework.sessionmonitor.SessionSerializableCheckListener;

/**
 * The framework's own screens as a user meets them in a browser: the sign-in and the main frame, the system and
 * session monitors, the data view, the grid's dialogs, the certificate import and the update log.
 */
public class FrameworkScreensTest extends WebAppRunner {

	/** the page size that a page laid out by the tags is opened with */
	static final String SIZE = "_width=1000&_height=600";

	@Test
	public void signInOpensMainFrameWhoseLinkShowsTheCertificate() throws Exception {
		WebClient browser = WebAppRunner.browser();
		// Signs in through the logon dialog itself rather than signIn, so the main frame is
		// reached by the logon button.
		HtmlPage logon = browser.getPage(WebAppRunner.base + "logonDialog.jsp");
		logon.<HtmlElement>getFirstByXPath("//input[@name='userid']").type("U1");
		HtmlPage main = logon.<HtmlElement>getFirstByXPath("//input[@name='logon']").click();
		browser.waitForBackgroundJavaScript(2000);
		// The logon click's page can be replaced by script after it returns, so the main frame is
		// read again from the window once scripts have run.
		main = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();

		HtmlPage cert = main.getAnchorByText("openCertIssueInfoPage").click();
		browser.waitForBackgroundJavaScript(2000);
		assertTrue(cert.asNormalizedText(), cert.asNormalizedText().contains("软件未授权，请及时联系示例公司申请软件授权"));
	}

	@Test
	public void systemMonitorTracesTheNewThreadsOfAClient() throws Exception {
		WebClient browser = WebAppRunner.browser();
		HtmlPage monitor = WebAppRunner.open(browser, "systemmonitor.do?method=openSystemMonitor&" + SIZE, WebAppRunner.signIn(browser, "U1"));
		monitor.<HtmlElement>getFirstByXPath("//input[@name='clientip']").type("10.0.0.9");
		// The monitor opens the thread configuration as a dialog; res takes the page from its
		// iframe.
		HtmlPage config = res(browser, click(browser, monitor, "fwdThreadConfig"));

		// trackthread is ticked before the trace is begun, then unticked locally; after
		// refreshThreadConfig reloads the settings, the assertion that it reads '1' shows that the
		// saved state replaced the local untick.
		config.<HtmlElement>getFirstByXPath("//input[@name='trackthread']").click();
		click(browser, config, "beginTraceNewThreadSQLByClient");
		config.<HtmlElement>getFirstByXPath("//input[@name='trackthread']").click();
		click(browser, config, "refreshThreadConfig");
		assertEquals(true, config.executeJavaScript("getObject('trackthread').getValue() == '1'").getJavaScriptResult());
	}

	@Test
	public void systemMonitorShowsTheSqlOfATracedClientsRequests() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		HtmlPage config = WebAppRunner.open(browser, "systemmonitor.do?method=fwdThreadConfig&clientip=127.0.0.1&" + SIZE, key);
		config.executeJavaScript("getObject('trackthread').setValue('1')");
		click(browser, config, "beginTraceNewThreadSQLByClient");
		try {
			trySelect(browser, "select '中文' a from dual");
		} finally {
			// Runs even if the select fails, so tracing of this client is switched off again.
			config.executeJavaScript("getObject('trackthread').setValue('0')");
			click(browser, config, "beginTraceNewThreadSQLByClient");
		}

		HtmlPage sqls = WebAppRunner.open(browser, "systemmonitor.do?method=fwdSQLinClosedTread&" + SIZE, key);
		sqls.executeJavaScript("getObject('clientip1').setValue('127.0.0.1')");
		click(browser, sqls, "querySQLinClosedTread");
		assertTrue(sqls.asNormalizedText(), sqls.asNormalizedText().contains("DataViewControler.tryToExecuteSqlWithIn300"));
		// The traced SQL must come back with its non-ASCII literal intact.
		assertTrue(sqls.asNormalizedText(), sqls.asNormalizedText().contains("select '中文' a from dual"));
	}

	@Test
	public void sessionMonitorShowsTheSignedInUserOfTheSession() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		HtmlPage monitor = WebAppRunner.open(browser, "sessionMonitor.do?method=openSessionMonitor&" + SIZE, key);
		monitor.getAnchorByText("SESSION监控").click();
		browser.waitForBackgroundJavaScript(2000);
		monitor.getAnchorByText("(CurrentUser)" + key).click();
		browser.waitForBackgroundJavaScript(2000);

		HtmlPage leaf = (HtmlPage) monitor.<HtmlInlineFrame>getFirstByXPath("//iframe").getEnclosedPage();
		assertTrue(leaf.asNormalizedText(), leaf.asNormalizedText().contains("CurrentUser"));
	}

	@Test
	public void sessionCheckGoesThroughAMapWithNumberKeysThatFailsToSerialize() throws Exception {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		// A plain Object is not Serializable, so this map cannot be serialized; the test passes as
		// long as attributeAdded returns without throwing.
		map.put(1, new Object());
		try {
			new SessionSerializableCheckListener().attributeAdded(new HttpSessionBindingEvent(new MockHttpSession(), "m", map));
		} finally {
			// Removes session.serializable.check from the working directory, whatever the outcome.
			new File("session.serializable.check").delete();
		}
	}

	@Test
	public void dataViewTriesASelectAndItsGridSortsByAColumn() throws Exception {
		WebClient browser = WebAppRunner.browser();
		HtmlPage view = trySelect(browser);
		// rowsgot counts the two rows of the default union select.
		assertEquals("2", view.executeJavaScript("getObject('rowsgot').getValue()").getJavaScriptResult());

		// the grid's sort menu opens its dialog with the grid's sortable columns
		view.getAnchorByText("排序").click();
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage sort = res(browser, view);
		sort.executeJavaScript("getObject('columns').setValue('a'); getObject('order').setValue('desc')");
		click(browser, sort, "sort");
		assertEquals("2", view.executeJavaScript("getObject('sqlresult').getRowData(1).a").getJavaScriptResult().toString());
	}

	@Test
	public void dataViewGridExportsItsRowsThroughItsMenu() throws Exception {
		WebClient browser = WebAppRunner.browser();
		List<Attachment> files = new ArrayList<>();
		// Downloads are collected into files instead of being opened as pages, so the export shows
		// up as exactly one attachment.
		browser.setAttachmentHandler(new CollectingAttachmentHandler(files));
		HtmlPage view = trySelect(browser);

		view.getAnchorByText("导出").click();
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage export = res(browser, view);
		// every exportable column is ticked to begin with
		assertEquals("a", export.executeJavaScript("getObject('exportCol').getValue()").getJavaScriptResult());
		export.executeJavaScript("getObject('format').setValue('txt')");
		click(browser, export, "exportGridData");
		assertEquals(1, files.size());
		// The txt format gives a header line "a  " and then one line per row, each ending in "|",
		// with CRLF line ends.
		assertEquals("a  \r\n1|\r\n2|\r\n", files.get(0).getPage().getWebResponse().getContentAsString());
	}

	@Test
	public void gridBatchSetOfColumnsSetsTheColumnsGivenAValueOnly() throws Exception {
		WebClient browser = WebAppRunner.browser();
		// Two columns, so the batch set can fill b and leave a empty.
		HtmlPage view = trySelect(browser, "select 1 a, 'x' b from dual union all select 2 a, 'y' b from dual");
		// what the grid menu's 批量设置 opens (the columns that batchSet, in multi selection)
		view.executeJavaScript("getObject('sqlresult').openMenuPage('enterMultiBatchSetColumns',"
				+ " {jColumns: JSON.stringify([{columnName: 'a', columnHead: 'a'}, {columnName: 'b', columnHead: 'b'}])})");
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage batchSet = res(browser, view);
		batchSet.<HtmlElement>getFirstByXPath("//input[@name='b']").type("z");
		click(browser, batchSet, "batchSetAllData");
		// Both rows keep their own a and take b = "z", so the joined text is "1z 2z"; the empty
		// field for a overwrites nothing.
		assertEquals("1z 2z", view.executeJavaScript("var g = getObject('sqlresult'); g.getRowData(1).a + g.getRowData(1).b + ' '"
				+ " + g.getRowData(2).a + g.getRowData(2).b").getJavaScriptResult());
	}

	/** the trial runs one query: a second statement after a ';' is refused, not run */
	@Test
	public void dataViewRefusesMoreThanOneStatement() throws Exception {
		// Two selects joined by a ';'; the trial must answer with its refusal text instead of
		// rows.
		HtmlPage view = trySelect(WebAppRunner.browser(), "select 1 a from dual) t; select 2 a from (select 1 a from dual");
		assertTrue(view.asNormalizedText(), view.asNormalizedText().contains("试执行的sql只能用作查询"));
	}

	/** the data view after a select of two rows into its grid sqlresult */
	static HtmlPage trySelect(WebClient browser) throws Exception {
		return trySelect(browser, "select 1 a from dual union all select 2 a from dual");
	}

	static HtmlPage trySelect(WebClient browser, String select) throws Exception {
		// Signs in again on every call, so each trial has its own session key.
		HtmlPage view = WebAppRunner.open(browser, "jsp/dataView/tryToExecuteSql.jsp?" + SIZE, WebAppRunner.signIn(browser, "U1"));
		view.<HtmlElement>getFirstByXPath("//textarea[@name='trysqlstr']").type(select);
		return click(browser, view, "tryToExecuteSqlWithIn300");
	}

	@Test
	public void codeListDialogHandsBackTheChosenCode() throws Exception {
		WebClient browser = WebAppRunner.browser();
		HtmlPage view = WebAppRunner.open(browser, "jsp/dataView/tryToExecuteSql.jsp?" + SIZE, WebAppRunner.signIn(browser, "U1"));
		// The dialog lists the codes 1:a and 2:b; its callback stores the chosen row's content in
		// window.chosen, so double-clicking data row 2 must leave "b" there.
		view.executeJavaScript("sef.res('sform.do?method=showSelectInForm', {tagName: 'code', codeString: '1:a;2:b'},"
				+ " function (row) { window.chosen = row.get('content'); })");
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage codes = res(browser, view);
		codes.<HtmlElement>getFirstByXPath("//tr[@data-row='2']").dblClick();
		browser.waitForBackgroundJavaScript(2000);
		assertEquals("b", view.executeJavaScript("window.chosen").getJavaScriptResult());
	}

	@Test
	public void certificateImportReceivesTheChosenFile() throws Exception {
		WebClient browser = WebAppRunner.browser();
		HtmlPage cert = WebAppRunner.open(browser, "certmanage.do?method=openCertIssueInfoPage&" + SIZE, WebAppRunner.signIn(browser, "U1"));
		// A .txt suffix, so the import refuses the file by its name; deleteOnExit removes it when
		// the JVM ends.
		File file = File.createTempFile("cert", ".txt");
		file.deleteOnExit();
		cert.<HtmlFileInput>getFirstByXPath("//input[@type='file']").setFiles(file);
		HtmlPage answer = cert.<HtmlElement>getFirstByXPath("//input[@type='submit']").click();
		// the import reads the file's name: only a .dat is taken
		assertTrue(answer.asNormalizedText(), answer.asNormalizedText().contains("上传的数字证书类型必须为【.dat】！"));
	}

	@Test
	public void updateLogAnswersWhetherThereIsAnUnreadLog() throws Exception {
		WebClient browser = WebAppRunner.browser();
		HtmlPage log = WebAppRunner.open(browser, "updatelog.do?method=queryCustomUpdateLog&" + SIZE, WebAppRunner.signIn(browser, "U1"));
		click(browser, log, "isShowUpdataLog");
		// sef-answer holds "false" when there is no unread log.
		assertEquals("false", log.getElementById("sef-answer").getTextContent());
	}

	/** clicks the button showing text on page; answers the page the window shows then */
	static HtmlPage click(WebClient browser, HtmlPage page, String text) throws Exception {
		// The text is placed between single quotes in the XPath, so it must not contain one; the
		// first element in document order whose text matches exactly is clicked.
		page.<HtmlElement>getFirstByXPath("//*[text()='" + text + "']").click();
		browser.waitForBackgroundJavaScript(2000);
		// If the window now shows something other than an HTML page, such as a download, the page
		// clicked is returned instead.
		return page.getEnclosingWindow().getEnclosedPage() instanceof HtmlPage ? (HtmlPage) page.getEnclosingWindow().getEnclosedPage() : page;
	}

	/** the page opened as a RES (the dialog's iframe) on page */
	static HtmlPage res(WebClient browser, HtmlPage page) {
		// Takes the first sef-res dialog in document order; with no dialog open, getFirstByXPath
		// gives null and this line throws a NullPointerException.
		return (HtmlPage) page.<HtmlInlineFrame>getFirstByXPath("//div[@class='sef-res']/iframe").getEnclosedPage();
	}
}
