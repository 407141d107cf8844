package com.solvovex.framework.bizscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.sform.widgets.ButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TextInputTag;
import com.solvovex.framework.taglib.sheetContainer.SheetContainerTag;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.Test;

/**
 * The business-scene log in the running app (WebAppRunner): bizSceneLoggerPlugin.xml turns it on, and the scene goes
 * to the MongoDB that the app starts with itself (standin.mongo), is found by its tid and restored, whole or a sheet at a
 * time.
 */
public class BizSceneLoggerTest extends WebAppRunner {

	/** POSTs the action with params in the browser's session; answers the body. */
	private static String post(WebClient browser, String action, String... params) throws Exception {
		WebRequest request = new WebRequest(new URL(WebAppRunner.base + action), HttpMethod.POST);
		request.setCharset(StandardCharsets.UTF_8);
		NameValuePair[] pairs = new NameValuePair[params.length / 2];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = new NameValuePair(params[2 * i], params[2 * i + 1]);
		request.setRequestParameters(Arrays.asList(pairs));
		return browser.getPage(request).getWebResponse().getContentAsString();
	}

	@Test
	public void savedSceneIsFoundByItsTidAndRestoredWithItsSheets() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		// a form whose values come from its data source: its field and its save button
		String scene = "{\"bizSceneTagName\":\"" + FormTag.class.getName() + "\",\"bizSceneDataRefreshType\":\"dataSource\","
				+ "\"bizSceneTagAttrs\":{\"name\":\"fmEmp\"},\"bizSceneData\":\"[{\\\"name\\\":\\\"张三\\\"}]\",\"bizSceneChildren\":["
				+ "{\"bizSceneTagName\":\"" + TextInputTag.class.getName() + "\",\"bizSceneTagAttrs\":{\"name\":\"name\",\"dataType\":\"string\"},\"bizSceneChildren\":[]},"
				+ "{\"bizSceneTagName\":\"" + ButtonTag.class.getName() + "\",\"bizSceneTagAttrs\":{\"name\":\"save\",\"onclick\":\"save()\"},\"bizSceneChildren\":[]}]}";
		post(browser, "bizscenelogger.do?method=log", "__usersession_uuid", key, "tid", "T1", "biz_scene", scene);

		assertEquals("true", post(browser, "bizscenelogger.do?method=isLogExist", "__usersession_uuid", key, "tid", "T1"));
		assertEquals("false", post(browser, "bizscenelogger.do?method=isLogExist", "__usersession_uuid", key, "tid", "T2"));
		// opened as the library opens a page, in the size that the tags lay it out in
		String restored = post(browser, "bizscenelogger.do?method=restore", "__usersession_uuid", key, "tid", "T1", "_width", "800", "_height", "600");
		// the form's field holds the saved value
		assertTrue(restored, restored.contains("\"value\":\"张三\""));

		// a page of sheets: a sheet's own form is filled in when the sheet is opened
		String sheets = "{\"bizSceneTagName\":\"" + SheetContainerTag.class.getName() + "\",\"bizSceneTagAttrs\":{\"name\":\"scDetail\"},\"bizSceneChildren\":["
				+ "{\"bizSceneTagName\":\"sheet\",\"bizSceneTagAttrs\":{\"sheetKey\":\"address\"},\"bizSceneChildren\":["
				+ "{\"bizSceneTagName\":\"" + FormTag.class.getName() + "\",\"bizSceneDataRefreshType\":\"dataSource\","
				+ "\"bizSceneTagAttrs\":{\"name\":\"fmAddress\"},\"bizSceneData\":\"[{\\\"city\\\":\\\"北京\\\"}]\",\"bizSceneChildren\":["
				+ "{\"bizSceneTagName\":\"" + TextInputTag.class.getName() + "\",\"bizSceneTagAttrs\":{\"name\":\"city\",\"dataType\":\"string\"},\"bizSceneChildren\":[]}]}]}]}";
		post(browser, "bizscenelogger.do?method=log", "__usersession_uuid", key, "tid", "T3", "biz_scene", sheets);
		String sheet = post(browser, "bizscenelogger.do?method=fillSheet", "__usersession_uuid", key, "tid", "T3", "sheet_container", "scDetail",
				"sheet", "address", "_width", "800", "_height", "600");
		assertTrue(sheet, sheet.contains("\"value\":\"北京\""));
	}

	@Test
	public void formPageSavedInTheBrowserLogsItsScene() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		// a task's page (its tid in the address) with a form: the save logs the page's scene under the tid
		HtmlPage page = WebAppRunner.open(browser, "printconfig.do?method=fwdCommonResPrintConfig&tid=T9&_width=1000&_height=600", key);
		page.<HtmlElement>getFirstByXPath("//input[@name='jqid']").type("M9");
		page.<HtmlElement>getFirstByXPath("//input[@name='biosid']").type("B9");
		page.<HtmlElement>getFirstByXPath("//*[text()='savePrintConfig']").click();
		browser.waitForBackgroundJavaScript(2000);

		assertEquals("true", post(browser, "bizscenelogger.do?method=isLogExist", "__usersession_uuid", key, "tid", "T9"));
		String restored = post(browser, "bizscenelogger.do?method=restore", "__usersession_uuid", key, "tid", "T9", "_width", "800", "_height", "600");
		assertTrue(restored, restored.contains("\"value\":\"M9\""));
	}
}
