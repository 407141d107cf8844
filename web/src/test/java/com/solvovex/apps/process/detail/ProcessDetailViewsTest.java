package com.solvovex.apps.process.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process detail viewer and the debug browsers of instances and definitions, as u1 uses them on an instance of
 * demo.1 that u1 started and whose first task T1 u1 submitted to T2.
 */
public class ProcessDetailViewsTest extends WebAppRunner {

	private static WebClient browser;
	private static String key;
	private static String piid;

	@BeforeClass
	public static void startDemoAndSubmitT1() throws Exception {
		browser = WebAppRunner.browser();
		key = WebAppRunner.signIn(browser, "U1");
		piid = text("process.do?method=createPI&pdaid=demo.1&biz=B1&bljgid=ORG1");
		JSONObject t1 = new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + piid)).getJSONObject(0);
		assertEquals("1", text("process.do?method=completeTask&piid=" + piid + "&tid=" + t1.getString("tid") + "&eid="
				+ t1.getString("eid") + "&tpid=ut.demo.1.ut1.T1&pdaid=demo.1&FlowPath=btn_goNext"));
	}

	@AfterClass
	public static void closeBrowser() throws Exception {
		browser.close();
	}

	private static String text(String path) throws Exception {
		return WebAppRunner.open(browser, path, key).getWebResponse().getContentAsString().trim();
	}

	private static HtmlPage frame(HtmlPage page, String name) {
		return (HtmlPage) page.getFrameByName(name).getEnclosedPage();
	}

	/** The viewer's summary lists the active task T2; u1, who submitted T1, recalls it to T1. */
	@Test
	public void viewerRecallsTheSubmittedTask() throws Exception {
		HtmlPage viewer = WebAppRunner.open(browser, "processdetail.do?method=enterViewProcess&piid=" + piid + "&_width=1000&_height=700", key);
		HtmlPage summary = frame(viewer, "BussinessSummary");
		assertTrue(summary.asNormalizedText(), summary.asNormalizedText().contains("demo"));
		((HtmlElement) summary.getFirstByXPath("//tr[td='T2']")).click();
		summary.getAnchorByText("recallTask").click();
		assertEquals("任务召回成功。 ", summary.getElementById("sef-answer").getTextContent());
		String active = new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + piid)).getJSONObject(0).getString("windowtitle");
		assertTrue(active, active.startsWith("T1"));
	}

	/** From the entrance, the instance opens as a tree; its node shows the instance's summary beside it. */
	@Test
	public void instanceDebugBrowserShowsTheInstance() throws Exception {
		HtmlPage entrance = WebAppRunner.open(browser, "sefpivap.do?method=forwardProcessDetailEntrance&_width=1000&_height=700", key);
		((HtmlInput) entrance.getElementByName("piid")).type(piid);
		HtmlPage tree = entrance.getAnchorByText("piid").click();
		browser.waitForBackgroundJavaScript(2000);
		tree.getAnchorByText("流程实例(" + piid + ")").click();
		browser.waitForBackgroundJavaScript(2000);
		String node = ((HtmlPage) tree.getFrames().get(0).getEnclosedPage()).asNormalizedText();
		assertTrue(node, node.contains("demo") && node.contains("B1"));
	}

	/** From the entrance, the definition opens as a tree; its node shows its versions beside it. */
	@Test
	public void definitionDebugBrowserShowsTheVersions() throws Exception {
		HtmlPage entrance = WebAppRunner.open(browser, "sefpivap.do?method=forwardProcessDetailEntrance&_width=1000&_height=700", key);
		((HtmlInput) entrance.getElementByName("pdid")).type("demo");
		HtmlPage tree = entrance.getAnchorByText("pdid").click();
		browser.waitForBackgroundJavaScript(2000);
		tree.getAnchorByText("demo").click();
		browser.waitForBackgroundJavaScript(2000);
		String node = ((HtmlPage) tree.getFrames().get(0).getEnclosedPage()).asNormalizedText();
		assertTrue(node, node.contains("demo.1"));
	}
}
