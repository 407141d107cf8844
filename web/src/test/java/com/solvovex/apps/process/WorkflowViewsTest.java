package com.solvovex.apps.process;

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
 * The workflow application's own screens as u1 uses them: on demo.1 (T1 for role R1, then T2 for R2) the worklist and
 * the workflow panel, the task entrance, the version page's new process, the new process for u1 of the page of demo's
 * instances of a business object (yztdlc) and the query of u1's processes; the pages of the component tasks: the
 * automatic task (autodemo.1), the background task (btdemo.1) and the payment (ipaydemo.1, whose payment platform is a
 * stand-in that offers the banks of lesb.properties, reaches none and answers every order unpaid).
 */
public class WorkflowViewsTest extends WebAppRunner {

	private static WebClient browser;
	private static String key;

	@BeforeClass
	public static void signIn() throws Exception {
		browser = WebAppRunner.browser();
		key = WebAppRunner.signIn(browser, "U1");
	}

	@AfterClass
	public static void closeBrowser() throws Exception {
		browser.close();
	}

	private static String text(String path) throws Exception {
		return WebAppRunner.open(browser, path, key).getWebResponse().getContentAsString().trim();
	}

	private static HtmlPage page(String path) throws Exception {
		return WebAppRunner.open(browser, path + "&_width=1000&_height=700", key);
	}

	private static String answer(HtmlPage page) {
		return page.getElementById("sef-answer").getTextContent();
	}

	private static String activeTask(String piid, String column) throws Exception {
		return new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + piid)).getJSONObject(0).getString(column);
	}

	/**
	 * u1 opens T1 of a new demo.1 from the worklist (from the entry page): the workflow panel claims it and shows it;
	 * next submits it to T2.
	 */
	@Test
	public void worklistOpensTheTaskInTheWorkflowPanel() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=demo.1&biz=W1&bljgid=ORG1");
		HtmlPage worklist = WebAppRunner.<HtmlPage>open(browser, "mainFrame.jsp", key).getAnchorByText("fwDispAllWorklistRes").click();
		((HtmlElement) worklist.getFirstByXPath("//tr[td='" + piid + "']")).click();
		HtmlPage panel = worklist.getAnchorByText("open").click();
		browser.waitForBackgroundJavaScript(2000);
		assertEquals("T1", ((HtmlInput) panel.getElementByName("tdlabel")).getValue());
		panel.getAnchorByText("next").click();
		assertEquals("1", answer(panel));
		assertTrue(activeTask(piid, "windowtitle").startsWith("T2"));
	}

	/** The entrance to a task opens its workflow panel. */
	@Test
	public void entranceOpensTheWorkflowPanel() throws Exception {
		String tid = activeTask(text("process.do?method=createPI&pdaid=demo.1&biz=W2&bljgid=ORG1"), "tid");
		HtmlPage entrance = page("process.do?method=forwardDoTaskWithoutFrameEntrance&tid=" + tid);
		HtmlPage panel = entrance.getAnchorByText("enterWorkflowPanel").click();
		browser.waitForBackgroundJavaScript(2000);
		assertEquals(tid, ((HtmlInput) panel.getElementByName("tid")).getValue());
	}

	/** The conditions of a business query by object type A and object id 7 show the expression setPoid("A","7"). */
	@Test
	public void businessQueryConditionsShowTheObjectsTypeAndId() throws Exception {
		String conditions = page("businesslist.do?method=fwBLQueryCondition&_process_potypeid=A&_process_objectid=7").asNormalizedText();
		assertTrue(conditions, conditions.contains("poid\t7\tsetPoid(\"A\",\"7\")"));
	}

	/** The version page of demo starts a new process of the chosen version demo.1. */
	@Test
	public void versionPageStartsANewProcess() throws Exception {
		HtmlPage versions = page("process.do?method=chosePdaVersion&pdid=demo&jpara={\"bljgid\":\"ORG1\",\"biz\":\"W3\"}");
		((HtmlElement) versions.getFirstByXPath("//tr[td='demo.1']")).click();
		versions.getAnchorByText("doNewProcessByPdaid").click();
		assertTrue(answer(versions), answer(versions).contains("newprocess_code"));
	}

	/** The page of demo.1's instances of business object W8 starts one more for u1 (doNewProcessForMe). */
	@Test
	public void businessObjectPageStartsANewProcessForMe() throws Exception {
		HtmlPage instances = page("yztdlc.do?method=enterActivePIListAboutBOAndPD_jgForMe&pdaid=demo.1&biz=W8&pbiz=W8&jpara={\"bljgid\":\"ORG1\",\"biz\":\"W8\"}");
		instances.getAnchorByText("doNewProcessForMe").click();
		assertEquals("1", new JSONObject(answer(instances)).getString("newprocess_code"));
	}

	/** u1's processes (from the entry page): besides the list of those that u1 has a task of, the query finds them by their label. */
	@Test
	public void queryFindsTheUsersProcesses() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=demo.1&biz=W4&bljgid=ORG1");
		text("process.do?method=enterWorkflowPanel&tid=" + activeTask(piid, "tid") + "&_width=1000&_height=700");
		HtmlPage processes = WebAppRunner.<HtmlPage>open(browser, "mainFrame.jsp", key).getAnchorByText("fwGetAllPIByUserInApp").click();
		assertEquals(1, processes.getByXPath("//tr[td='" + piid + "']").size());
		((HtmlInput) processes.getElementByName("querycondition")).type("demo");
		processes.getAnchorByText("queryPi").click();
		assertEquals(2, processes.getByXPath("//tr[td='" + piid + "']").size());
	}

	/** The worklist asked with the mobile-support flag off still lists u1's task. */
	@Test
	public void worklistWithMobileSupportOffListsTheTask() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=demo.1&biz=W11&bljgid=ORG1");
		String worklist = text("worklist.do?method=queryWorklist&_process_m_support=false");
		assertTrue(worklist, worklist.contains("\"piid\":\"" + piid + "\""));
	}

	/** The process's task that u1 has in its worklist. */
	private static String worklistTid(String piid) throws Exception {
		JSONArray worklist = new JSONArray(text("worklist.do?method=queryWorklist"));
		for (int i = 0; i < worklist.length(); i++)
			if (piid.equals(worklist.getJSONObject(i).getString("piid")))
				return worklist.getJSONObject(i).getString("tid");
		throw new AssertionError(piid + " not in " + worklist);
	}

	/** The automatic task's page shows its state; refreshStatus reads it again. */
	@Test
	public void automaticTaskPageRefreshesItsState() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=autodemo.1&biz=C1&bljgid=ORG1");
		HtmlPage aut = page("aut.do?method=fwAUTUTC&piid=" + piid + "&tid=" + worklistTid(piid));
		aut.getAnchorByText("refreshStatus").click();
		assertEquals(((HtmlInput) aut.getElementByName("proceduredone")).getValue(),
				new JSONObject(answer(aut)).getString("proceduredone"));
	}

	/** autodemo's T2 page (viewTaskComment) shows the automatic task done before it. */
	@Test
	public void taskAfterTheAutomaticTaskShowsItsComment() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=autodemo.1&biz=C7&bljgid=ORG1");
		text("process.do?method=doAUTAboutPI&piid=" + piid);
		assertEquals("AUT", ((HtmlInput) page("process.do?method=viewTaskComment&piid=" + piid).getElementByName("tname")).getValue());
	}

	/**
	 * The background task's page shows the task that the process filed; with no later task of its object,
	 * checkBTCountByPoid gives it up (btflag 6).
	 */
	@Test
	public void backgroundTaskPageGivesUpTheTask() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=btdemo.1&biz=C2&bljgid=ORG1&_process_btcaller_piid=P2"
				+ "&_process_btcaller_eid=E2&_process_btcaller_poid=PO2&_process_bt_bkoclass=standin.process.DemoWSO"
				+ "&_process_bt_bkomethod=autoSTM&_process_bt_bkoappid=SEF&_process_bt_btlabel=job");
		text("process.do?method=doAUTAboutPI&piid=" + piid);
		String tid = worklistTid(piid);
		String eid = new JSONObject(text("process.do?method=getTaskAllInfo&tid=" + tid)).getString("eid");
		HtmlPage bt = page("dobt.do?method=fwBTControllerUTC&piid=" + piid + "&tid=" + tid + "&eid=" + eid);
		assertEquals("standin.process.DemoWSO", ((HtmlInput) bt.getElementByName("bkoclass")).getValue());
		bt.getAnchorByText("checkBTCountByPoid").click();
		assertEquals("0", new JSONObject(answer(bt)).getString("openres"));
		assertEquals("6", ((HtmlInput) page("dobt.do?method=fwBTControllerUTC&eid=" + eid).getElementByName("btflag")).getValue());
	}

	/** A second background process for the same caller's task shows the task that the first one filed. */
	@Test
	public void secondBackgroundProcessOfTheSameCallerShowsTheFiledTask() throws Exception {
		String eid = null;
		for (int i = 0; i < 2; i++) {
			String piid = text("process.do?method=createPI&pdaid=btdemo.1&biz=C6" + i + "&bljgid=ORG1&_process_btcaller_piid=P6"
					+ "&_process_btcaller_eid=E6&_process_btcaller_poid=PO6&_process_bt_bkoclass=standin.process.DemoWSO"
					+ "&_process_bt_bkomethod=autoSTM&_process_bt_bkoappid=SEF&_process_bt_btlabel=job");
			text("process.do?method=doAUTAboutPI&piid=" + piid);
			eid = new JSONObject(text("process.do?method=getTaskAllInfo&tid=" + worklistTid(piid))).getString("eid");
		}
		assertEquals("standin.process.DemoWSO", ((HtmlInput) page("dobt.do?method=fwBTControllerUTC&eid=" + eid).getElementByName("bkoclass")).getValue());
	}

	/** The payment task of ipaydemo's order: u1 picks bank 03 and opens its payment page; the order stays unpaid. */
	@Test
	public void paymentTaskOpensTheChosenBanksPageAndTheOrderStaysUnpaid() throws Exception {
		String piid = text("process.do?method=createPI&pdaid=ipaydemo.1&biz=C3&bljgid=ORG1");
		text("process.do?method=doAUTAboutPI&piid=" + piid);
		HtmlPage banks = page("ipay.do?method=fwSelectBankUTC&piid=" + piid + "&tid=" + worklistTid(piid));
		String orderid = ((HtmlInput) banks.getElementByName("orderid")).getValue();
		((HtmlElement) banks.getFirstByXPath("//tr[td='03']")).click();
		banks.getAnchorByText("saveSelectedYh").click();
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage wait = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
		assertEquals(orderid, ((HtmlInput) wait.getElementByName("orderid")).getValue());
		HtmlPage bank = page("ipay.do?method=openNetBank&piid=" + piid);
		assertEquals("03", ((HtmlInput) bank.getElementByName("yhid")).getValue());
		assertEquals("1", new JSONObject(text("ipay.do?method=pressSucceedBtn&piid=" + piid)).getString("payState"));
	}
}
