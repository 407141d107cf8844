package com.solvovex.apps.process.OTI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.html.HtmlTextInput;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.framework.plugin.WebAppRunner;

/** The ad-hoc workflow pages (jsp/workflow/OTI). */
public class OTIPagesTest extends WebAppRunner {

	private static WebClient browser;

	@BeforeClass
	public static void openBrowser() throws Exception {
		browser = WebAppRunner.browser();
	}

	@AfterClass
	public static void closeBrowser() throws Exception {
		browser.close();
	}

	private static String text(String path, String key) throws Exception {
		return WebAppRunner.open(browser, path, key).getWebResponse().getContentAsString().trim();
	}

	/** Runs the new instance's automatic tasks and answers the tid of its task EDIT, the only one active. */
	private static String editTask(String piid, String key) throws Exception {
		text("process.do?method=doAUTAboutPI&piid=" + piid, key);
		return new JSONArray(text("process.do?method=getActiveTaskByPiid&piid=" + piid, key)).getJSONObject(0).getString("tid");
	}

	private static String answer(HtmlPage page) {
		return page.getElementById("sef-answer").asNormalizedText();
	}

	/** The process model drawn as text: start, one task, end. */
	private static String oneTask(String bpmn) {
		return bpmn.replace("<startEvent id=\"startevent\" />", "<startEvent id=\"startevent\" /><userTask id=\"usertask1\" name=\"T\"/>"
				+ "<endEvent id=\"endevent1\"/><sequenceFlow id=\"flow1\" sourceRef=\"startevent\" targetRef=\"usertask1\"/>"
				+ "<sequenceFlow id=\"flow2\" sourceRef=\"usertask1\" targetRef=\"endevent1\"/>")
				.replace("</bpmndi:BPMNShape>", "</bpmndi:BPMNShape>"
						+ "<bpmndi:BPMNShape id=\"s_ut1\" bpmnElement=\"usertask1\"><omgdc:Bounds x=\"100\" y=\"90\" width=\"105\" height=\"55\"/></bpmndi:BPMNShape>"
						+ "<bpmndi:BPMNShape id=\"s_end\" bpmnElement=\"endevent1\"><omgdc:Bounds x=\"250\" y=\"100\" width=\"35\" height=\"35\"/></bpmndi:BPMNShape>"
						+ "<bpmndi:BPMNEdge id=\"e1\" bpmnElement=\"flow1\"><omgdi:waypoint x=\"55\" y=\"117\"/><omgdi:waypoint x=\"100\" y=\"117\"/></bpmndi:BPMNEdge>"
						+ "<bpmndi:BPMNEdge id=\"e2\" bpmnElement=\"flow2\"><omgdi:waypoint x=\"205\" y=\"117\"/><omgdi:waypoint x=\"250\" y=\"117\"/></bpmndi:BPMNEdge>");
	}

	/**
	 * u1 lays out an ad-hoc workflow A1 in the editor of assign_oti's task EDIT (one task T1 for u2), checks and saves
	 * it; once EDIT is submitted it is deployed and started, u2 writes the summary of T1 on its task page, and u1 finds
	 * A1 among the ad-hoc workflows he watches and among his aggregated ones.
	 */
	@Test
	public void adHocWorkflowIsLaidOutInTheEditorAndRun() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = text("process.do?method=createPI&pdaid=assign_oti.1&biz=B1&bljgid=ORG1&oti_pdalias=A1&module_pdid=", u1);
		String edit = editTask(piid, u1);

		HtmlPage editor = WebAppRunner.open(browser, "oti.do?method=fwBPMNEdit&piid=" + piid + "&tid=" + edit + "&_width=1000&_height=700", u1);
		HtmlTextArea bpmn = editor.getFirstByXPath("//textarea[@name='bpmn_xml']");
		bpmn.setText(oneTask(bpmn.getText()));
		editor.getAnchorByText("确定").click();
		((HtmlButton) editor.getFirstByXPath("//table[@id='elements']//button[.='usertask1']")).click();
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage task = (HtmlPage) editor.getFrames().get(editor.getFrames().size() - 1).getEnclosedPage();
		((HtmlTextInput) task.getFirstByXPath("//input[@name='elementname']")).setText("T1");
		((HtmlTextInput) task.getFirstByXPath("//input[@name='userids']")).setText("U2");
		task.getAnchorByText("确定").click();
		browser.waitForBackgroundJavaScript(2000);
		assertTrue(editor.asNormalizedText(), editor.asNormalizedText().contains("userTask\tusertask1\tT1"));
		editor.getAnchorByText("检查").click();
		assertEquals("true", answer(editor));
		editor.getAnchorByText("保存").click();
		assertEquals("流程图保存成功。", answer(editor));

		assertEquals("1", text("process.do?method=completeTask&piid=" + piid + "&tid=" + edit + "&eid=" + piid
				+ "&tpid=ut.assign_oti.1.ut2.EDIT&pdaid=assign_oti.1&FlowPath=btn_goNext", u1));
		text("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		String u2 = WebAppRunner.signIn(browser, "U2");
		JSONObject t1 = new JSONArray(text("worklist.do?method=queryWorklist", u2)).getJSONObject(0);
		assertEquals("T1(A1)", t1.getString("label"));

		HtmlPage utc = WebAppRunner.open(browser, "oti.do?method=fwdOTIProcessUTC&piid=" + t1.getString("piid") + "&tid="
				+ t1.getString("tid") + "&_width=1000&_height=700", u2);
		assertTrue(utc.asNormalizedText(), utc.asNormalizedText().contains("T1"));
		((HtmlTextArea) utc.getFirstByXPath("//textarea[@name='work_summary']")).setText("done");
		utc.getAnchorByText("保存").click();
		assertEquals("true", answer(utc));

		HtmlPage query = WebAppRunner.open(browser, "oti.do?method=fwdOTIQuery&_width=1000&_height=700", u1);
		query.getAnchorByText("查询").click();
		assertTrue(query.asNormalizedText(), query.asNormalizedText().contains("A1\tU1U1\t"));
		assertTrue(query.asNormalizedText(), query.asNormalizedText().contains("任务[T1]正在等待[U2U2]签领\t" + t1.getString("piid")));

		// its assigner's task that waits for it is an item of the ad-hoc workflows' aggregation, on its page and on the
		// aggregated worklist's, which the aggregation's row of his worklist opens (J01: shown)
		HtmlPage agg = WebAppRunner.<HtmlPage>open(browser, "mainFrame.jsp", u1).getAnchorByText("fwdOTIAgg").click();
		assertTrue(agg.asNormalizedText(), agg.asNormalizedText().contains("A1\t"));
		HtmlPage worklist = WebAppRunner.<HtmlPage>open(browser, "mainFrame.jsp", u1).getAnchorByText("fwDispAllWorklistRes aggSupportedFlag").click();
		((HtmlElement) worklist.getFirstByXPath("//tr[td='1 ad-hoc workflows']")).click();
		HtmlPage items = worklist.getAnchorByText("open").click();
		assertTrue(items.getUrl().toString(), items.getUrl().toString().contains("fwWorklistForAggDisp"));
		assertEquals(1, items.getByXPath("//tr[td='" + piid + "']").size());
		// that task's page (opened from there) is the detail of the ad-hoc workflow it waits for
		((HtmlElement) items.getFirstByXPath("//tr[td='" + piid + "']")).click();
		HtmlPage panel = items.getAnchorByText("open").click();
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage details = (HtmlPage) panel.getFrames().get(0).getEnclosedPage();
		assertEquals(t1.getString("piid"), ((HtmlTextInput) details.getFirstByXPath("//input[@name='oti_piid']")).getValue());

		// its assigner U1 adds U3 as a watcher (the user the watcher LOV hands back)
		HtmlPage watchers = WebAppRunner.open(browser, "oti.do?method=fwdPzsxgzr&piid=" + piid + "&_width=1000&_height=700", u1);
		watchers.executeJavaScript("sef.run('oti.do?method=addOTIWatcher', {piid: oti_piid, userid: 'U3'}); refresh();");
		browser.waitForBackgroundJavaScript(2000);
		HtmlPage listed = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
		assertTrue(listed.asNormalizedText(), listed.asNormalizedText().contains("U3"));
	}

	/** An ad-hoc workflow named with an ampersand opens in the editor with the start event of its first diagram. */
	@Test
	public void adHocWorkflowNamedWithAnAmpersandOpensInTheEditor() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = text("process.do?method=createPI&pdaid=assign_oti.1&biz=B2&bljgid=ORG1&oti_pdalias=R%26D&module_pdid=", u1);
		String edit = editTask(piid, u1);
		HtmlPage editor = WebAppRunner.open(browser, "oti.do?method=fwBPMNEdit&piid=" + piid + "&tid=" + edit + "&_width=1000&_height=700", u1);
		assertTrue(editor.asNormalizedText(), editor.asNormalizedText().contains("startEvent\tstartevent"));
	}
}
