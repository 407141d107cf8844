package com.solvovex.apps.process.wing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.framework.plugin.WebAppRunner;

/** The mobile workflow pages (jsp/workflow/wing) on a demo.1 process that u1 started, its task T1 waiting. */
public class MobileWorkflowPagesTest extends WebAppRunner {

	private static WebClient browser;
	private static String key;
	private static String piid;

	@BeforeClass
	public static void startDemo() throws Exception {
		browser = WebAppRunner.browser();
		key = WebAppRunner.signIn(browser, "U1");
		piid = text("process.do?method=createPI&pdaid=demo.1&biz=B1&bljgid=ORG1");
	}

	@AfterClass
	public static void closeBrowser() throws Exception {
		browser.close();
	}

	private static String text(String path) throws Exception {
		return WebAppRunner.open(browser, path, key).getWebResponse().getContentAsString().trim();
	}

	/** Clicks the widget named name; answers the page the window shows then. */
	private static HtmlPage click(HtmlPage page, String name) throws Exception {
		((HtmlElement) page.getFirstByXPath("//*[@name='" + name + "']")).click();
		browser.waitForBackgroundJavaScript(2000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/** The phone's task entrance shows T1's title; doing it opens the task with its business page. */
	@Test
	public void taskEntranceOpensTheTaskWithItsBusinessPage() throws Exception {
		String tid = new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + piid)).getJSONObject(0).getString("tid");
		HtmlPage entrance = WebAppRunner.open(browser, "mprocess.do?method=doMTaskEntrance&tid=" + tid + "&_width=400&_height=600", key);
		assertTrue(entrance.asNormalizedText(), entrance.asNormalizedText().contains("T1 B1"));

		HtmlPage utp = click(entrance, "doTask");
		assertTrue(utp.getUrl().toString(), utp.getUrl().toString().contains("method=fwMUTP&tid=" + tid));
		HtmlPage business = (HtmlPage) utp.getFrames().get(0).getEnclosedPage();
		assertTrue(business.getUrl().toString(), business.getUrl().toString().contains("viewTaskComment&piid=" + piid + "&tid=" + tid));
		assertTrue(business.asNormalizedText(), !business.asNormalizedText().contains("Error"));
	}

	/** The process on the phone: its duty position tasks list T1, still to do. */
	@Test
	public void processDetailListsItsTasks() throws Exception {
		HtmlPage detail = WebAppRunner.open(browser, "mprocessdetail.do?method=enterViewProcess&piid=" + piid + "&_width=400&_height=600", key);
		HtmlPage tasks = click(detail, "dptask");
		assertTrue(tasks.asNormalizedText(), tasks.asNormalizedText().contains("T1\tU1U1\t\t√"));
	}

	/** T1 done on the phone goes on to T2 of R2's position: the flow token says so and lists who may do T2. */
	@Test
	public void flowTokenAfterT1NamesTheNextPositionAndItsCandidates() throws Exception {
		String pi = text("process.do?method=createPI&pdaid=demo.1&biz=B7&bljgid=ORG1");
		org.json.JSONObject t1 = new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + pi)).getJSONObject(0);
		String task = "&piid=" + pi + "&tid=" + t1.getString("tid") + "&eid=" + t1.getString("eid");
		assertEquals("1", text("process.do?method=completeTask" + task + "&tpid=ut.demo.1.ut1.T1&pdaid=demo.1&FlowPath=btn_goNext"));
		org.json.JSONObject token = new org.json.JSONObject(text("mflowtoken.do?method=getFlowToken" + task));
		assertEquals(token.toString(), "mflowtoken.do?method=fwGivenToOtherDPJSP", token.getString("url"));
		JSONArray detail = new JSONArray(token.getString("msgDetail"));
		assertEquals("有权办理人：", detail.getJSONObject(0).getString("msgDetail"));
	}
}
