package com.solvovex.apps.process.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;

import org.htmlunit.WebClient;
import javax.imageio.ImageIO;

import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process detail viewer and the debug browsers of instances and definitions, as u1 uses them on an instance of
 * demo.1 that u1 started from the main frame for the business key D1 and whose first task T1 u1 submitted to T2.
 */
public class ProcessDetailViewsTest extends WebAppRunner {

	private static WebClient browser;
	private static String key;
	private static String piid;

	@BeforeClass
	public static void startDemoAndSubmitT1() throws Exception {
		browser = WebAppRunner.browser();
		key = WebAppRunner.signIn(browser, "U1");
		HtmlPage main = WebAppRunner.open(browser, "mainFrame.jsp", key);
		((HtmlInput) main.getElementById("biz")).type("D1");
		HtmlPage versions = main.getAnchorByText("demo").click();
		((HtmlElement) versions.getFirstByXPath("//tr[td='demo.1']")).click();
		versions.getAnchorByText("doNewProcessByPdaid").click();
		JSONObject started = new JSONObject(versions.getElementById("sef-answer").getTextContent().trim());
		piid = new JSONObject(started.getString("newprocess_info")).getString("piid");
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
		assertTrue(node, node.contains("demo") && node.contains("D1"));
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

	/** The viewer's duty-position tab draws the diagram of the instance's task. */
	@Test
	public void dutyPositionTabDrawsTheDiagram() throws Exception {
		HtmlPage viewer = WebAppRunner.open(browser, "processdetail.do?method=enterViewProcess&piid=" + piid + "&_width=1000&_height=700", key);
		HtmlImage diagram = frame(viewer, "DutyPositionTask").getFirstByXPath("//img");
		assertNotNull(ImageIO.read(diagram.getWebResponse(true).getContentAsStream()));
	}

	/** The viewer's work-sheet tab prints the instance's work sheet (demo's template demoWS). */
	@Test
	public void workSheetTabPrintsTheWorkSheet() throws Exception {
		HtmlPage viewer = WebAppRunner.open(browser, "processdetail.do?method=enterViewProcess&piid=" + piid + "&_width=1000&_height=700", key);
		String sheet = frame(frame(viewer, "WorkSheet"), "whtml").asNormalizedText();
		assertTrue(sheet, sheet.contains("demo.1 work sheet"));
	}

	/** The viewer's work-print tab shows the instance's work sheet that getPublishedWorkSheet prints (demoWS). */
	@Test
	public void workPrintTabShowsTheWorkSheet() throws Exception {
		HtmlPage viewer = WebAppRunner.open(browser, "processdetail.do?method=enterViewProcess&piid=" + piid + "&_width=1000&_height=700", key);
		String sheet = frame(viewer, "WorkPrint").asNormalizedText();
		assertTrue(sheet, sheet.contains("demo.1 work sheet"));
	}

	/** The business object's page (from the main frame, for the key typed there) lists the instance. */
	@Test
	public void businessObjectPageListsTheInstance() throws Exception {
		HtmlPage main = WebAppRunner.open(browser, "mainFrame.jsp", key);
		((HtmlInput) main.getElementById("biz")).type("D1");
		HtmlPage instances = main.getAnchorByText("enterActivePIListAboutBOAndPD_jg").click();
		assertEquals(instances.asNormalizedText(), 1, instances.getByXPath("//tr[td='" + piid + "']").size());
	}

	/** The biz-scene viewer of a calldemo.1 in its call activity finds the called process. */
	@Test
	public void bizSceneViewerFindsTheCalledProcess() throws Exception {
		String caller = text("process.do?method=createPI&pdaid=calldemo.1&biz=D2&bljgid=ORG1");
		text("process.do?method=doAUTAboutPI&piid=" + caller);
		HtmlPage scene = WebAppRunner.open(browser, "bizscene.do?method=fwBizSceneViewer&piid=" + caller + "&_width=1000&_height=700", key);
		((HtmlInput) scene.getElementByName("elementid")).type("callActivity1");
		scene.getAnchorByText("getCatInfo").click();
		String answer = scene.getElementById("sef-answer").getTextContent();
		assertEquals(answer, 1, new JSONObject(answer).getJSONArray("menu_ds").length());
	}
}
