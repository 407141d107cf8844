package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.apps.process.component.at.pwo.ReDoATWhenExceptionPWO;
import com.solvovex.apps.process.detail.ProcessDetailController;
import com.solvovex.apps.process.detail.debug.PdVAPBPO;
import com.solvovex.apps.process.detail.debug.PdaVAPController;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.component.tpwatchdog.pwo.NormalHTPWatchdogPWO;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.listener.DealCalleeSeedListener;
import com.solvovex.apps.process.listener.GenerateCalleeFruitListener;
import com.solvovex.apps.process.listener.OTI_TaskCandidateListener;
import com.solvovex.apps.process.OTI.OTIBPMNUtil;
import com.solvovex.apps.process.query.btlist.BTListBPO;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.plugin.SEWEnginePlugin;
import com.solvovex.framework.plugin.WebAppRunner;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.io.IOUtils;
import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.junit.BeforeClass;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

/**
 * The workflow on the definitions and identity seeded in db/data.sql and deployed at start by the publisher's
 * stand-in: the jobs a user does from sign-in through the app's actions (WebAppRunner), and the engine-side
 * rules through the BPOs as the program calls them.
 */
public class ProcessFlowTest extends WebAppRunner {

	private static final String TPID = "ut.demo.1.ut1.T1";

	private static JdbcTemplate jdbc;
	private static WebClient browser;

	@BeforeClass
	public static void startAppAndEngine() throws Exception {
		browser = WebAppRunner.browser();
		BusinessNames.APPID = "SEF";
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("spring/dataSource.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
		new SEWEnginePlugin().addContent(null, null);
	}

	/** The answer of action path (relative to the app) as the user signed in with key gets it. */
	private static String answer(String path, String key) throws Exception {
		return browser.getPage(WebAppRunner.base + path + "&__usersession_uuid=" + key).getWebResponse().getContentAsString().trim();
	}

	/** The tid of the task of piid in the worklist of the user signed in with key, or null. */
	private static String worklistTid(String key, String piid) throws Exception {
		String list = answer("worklist.do?method=queryWorklist", key);
		JSONArray tasks = new JSONArray(list.isEmpty() ? "[]" : list);
		for (int i = 0; i < tasks.length(); i++)
			if (piid.equals(tasks.getJSONObject(i).getString("piid")))
				return tasks.getJSONObject(i).getString("tid");
		return null;
	}

	/** The task labelled label in the worklist of the user signed in with key. */
	private static JSONObject worklistTask(String key, String label) throws Exception {
		JSONArray tasks = new JSONArray(answer("worklist.do?method=queryWorklist", key));
		for (int i = 0; i < tasks.length(); i++)
			if (label.equals(tasks.getJSONObject(i).getString("label")))
				return tasks.getJSONObject(i);
		throw new AssertionError(label + " not in " + tasks);
	}

	/** Starts pdaid for biz in ORG1 through process.do as the user signed in with key; answers the piid. */
	private static String startAs(String key, String pdaid, String biz) throws Exception {
		return answer("process.do?method=createPI&pdaid=" + pdaid + "&biz=" + biz + "&bljgid=ORG1", key);
	}

	/** Submits task tid of pdaid along flowPath through process.do as the user signed in with key. */
	private static void submitAs(String key, String tid, String pdaid, String flowPath) throws Exception {
		JSONObject task = new JSONObject(answer("process.do?method=getTaskAllInfo&tid=" + tid, key));
		assertEquals("1", answer("process.do?method=completeTask&tid=" + tid + "&eid=" + task.getString("eid") + "&piid="
				+ task.getString("piid") + "&tpid=" + task.getString("tpid") + "&pdaid=" + pdaid
				+ "&FlowPath=" + flowPath, key));
	}

	/** Action path opens view jsp: its page, or, while that view is not written yet, Jetty's answer that it is missing. */
	private static void assertForwardsTo(String path, String key, String jsp) throws Exception {
		WebResponse page = browser.getPage(WebAppRunner.base + path + "&__usersession_uuid=" + key).getWebResponse();
		assertTrue(page.getContentAsString(), page.getStatusCode() == 200 || page.getContentAsString().contains("JSP file [" + jsp + "] not found"));
	}

	/** demo.1 from sign-in: T1 in u1's worklist only; opened, claimed; commented; submitted to T2 in u2's; recalled by u1. */
	@Test
	public void demoTaskIsClaimedCommentedSubmittedAndRecalledFromTheWorklist() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String u2 = WebAppRunner.signIn(browser, "U2");
		String piid = startAs(u1, "demo.1", "W1");
		String t1 = worklistTid(u1, piid);
		assertNotNull(t1);
		assertNull(worklistTid(u2, piid));

		answer("process.do?method=enterWorkflowPanel&tid=" + t1 + "&piid=" + piid, u1);
		assertEquals("true", answer("process.do?method=checkClaim&tid=" + t1 + "&piid=" + piid, u1));
		assertEquals("false", answer("process.do?method=checkClaim&tid=" + t1 + "&piid=" + piid, u2));
		answer("process.do?method=setTaskComment&tid=" + t1 + "&piid=" + piid + "&comment=checked", u1);
		submitAs(u1, t1, "demo.1", "btn_goNext");
		assertNull(worklistTid(u1, piid));
		String t2 = worklistTid(u2, piid);
		assertNotNull(t2);

		assertTrue(answer("processdetail.do?method=recallTask&tid=" + t2, u2).contains("false"));
		JSONObject recalled = new JSONObject(answer("processdetail.do?method=recallTask&tid=" + t2, u1));
		assertTrue(recalled.toString(), recalled.getBoolean("need_refresh"));
		assertNull(worklistTid(u2, piid));
		assertNotNull(worklistTid(u1, piid));
	}

	/** The process diagram of a started instance is drawn as a PNG. */
	@Test
	public void processDiagramIsDrawn() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "demo.1", "W2");
		byte[] png = IOUtils.toByteArray(browser.getPage(WebAppRunner.base + "processdetail.do?method=viewProcessDiagram&piid=" + piid
				+ "&__usersession_uuid=" + u1).getWebResponse().getContentAsStream());
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
	}

	/** autodemo.1: the automatic task runs its class (DemoWSO.autoSTM) and moves on to T2 in u2's worklist. */
	@Test
	public void automaticTaskRunsItsClassAndMovesOn() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "autodemo.1", "W3");
		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		assertNotNull(worklistTid(WebAppRunner.signIn(browser, "U2"), piid));
	}

	/**
	 * calldemo.1: its seed step hands calleedemo the caller's biz; once u2 submits the callee's task, the caller goes on to
	 * FRUIT, which reads the callee's piid out of its fruit, and the caller ends.
	 */
	@Test
	public void callActivityRunsTheCalleeAndTheCallerReadsItsFruit() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String u2 = WebAppRunner.signIn(browser, "U2");
		String piid = startAs(u1, "calldemo.1", "W4");
		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		JSONObject calleeTask = worklistTask(u2, "T1 W4");
		submitAs(u2, calleeTask.getString("tid"), "calleedemo.1", "btn_goNext");
		assertNotNull(worklistTid(u1, piid));

		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from activiti.act_ru_execution where proc_inst_id_ = ?", Integer.class, piid));
		assertEquals(calleeTask.getString("piid"), jdbc.queryForObject("select text_ from activiti.act_hi_varinst where proc_inst_id_ = ? and name_ = 'calleepiid'", String.class, piid));
	}

	/** The business scene of calldemo's callee names its parent business by the caller's label. */
	@Test
	public void calleesBusinessSceneNamesTheCallerAsParent() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "calldemo.1", "W13");
		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		String callee = worklistTask(WebAppRunner.signIn(browser, "U2"), "T1 W13").getString("piid");
		String scene = answer("bizscene.do?method=getStartEventPIInfo&piid=" + callee, u1);
		assertTrue(scene, scene.contains("calldemo(" + piid + ")"));
	}

	/** pardemo.1: both branches are open at once, P1 for u1 and P2 for u2. */
	@Test
	public void parallelBranchesOpenForBothRoles() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "pardemo.1", "W5");
		assertNotNull(worklistTid(u1, piid));
		assertNotNull(worklistTid(WebAppRunner.signIn(browser, "U2"), piid));
	}

	/** btdemo.1 and ipaydemo.1: their automatic steps file the background task and the iPay order, and their pages open. */
	@Test
	public void backgroundAndIPayTasksReachTheirPages() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String bt = answer("process.do?method=createPI&pdaid=btdemo.1&biz=W6&bljgid=ORG1&_process_btcaller_piid=P&_process_btcaller_eid=E"
				+ "&_process_btcaller_poid=PO&_process_bt_bkoclass=standin.process.DemoWSO&_process_bt_bkomethod=autoSTM"
				+ "&_process_bt_bkoappid=SEF&_process_bt_btlabel=job", u1);
		answer("process.do?method=doAUTAboutPI&piid=" + bt, u1);
		String btTask = worklistTid(u1, bt);
		String eid = new JSONObject(answer("process.do?method=getTaskAllInfo&tid=" + btTask, u1)).getString("eid");
		assertForwardsTo("dobt.do?method=fwBTControllerUTC&_width=800&_height=600&tid=" + btTask + "&eid=" + eid, u1,
				"/jsp/workflow/component/bt/doBTProcess/btControllerUTC.jsp");

		String pay = startAs(u1, "ipaydemo.1", "W7");
		answer("process.do?method=doAUTAboutPI&piid=" + pay, u1);
		assertForwardsTo("ipay.do?method=fwSelectBankUTC&_width=800&_height=600&tid=" + worklistTid(u1, pay) + "&piid=" + pay, u1,
				"/jsp/workflow/component/iPay/iPayProcess/selectBankUTC.jsp");
	}

	/** worklistabouteid.do goProcess: with the system's own dbid it goes to the user's one task; another dbid is refused. */
	@Test
	public void goProcessWithTheSystemsDbidGoesToTheTask() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "demo.1", "W8");
		JSONObject go = new JSONObject(answer("worklistabouteid.do?method=goProcess&piid=" + piid + "&dbid=SEFDB", u1));
		assertEquals("1", go.getString("goprocess_code"));
		assertEquals(worklistTid(u1, piid), new JSONObject(go.getString("goprocess_info")).getString("tid"));
		assertTrue(answer("worklistabouteid.do?method=goProcess&piid=" + piid + "&dbid=OTHERDB", u1).contains("OTHERDB"));
	}

	/** An ad-hoc workflow as a user draws it in the OTI editor: start, one task for u2, end. */
	private static final String ADHOC_BPMN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:activiti=\"http://activiti.org/bpmn\" xmlns:bpmndi=\"http://www.omg.org/spec/BPMN/20100524/DI\""
			+ " xmlns:omgdc=\"http://www.omg.org/spec/DD/20100524/DC\" xmlns:omgdi=\"http://www.omg.org/spec/DD/20100524/DI\" targetNamespace=\"http://www.activiti.org/test\">"
			+ "<process id=\"adhoc\" name=\"adhoc\" isExecutable=\"true\"><startEvent id=\"StartEvent_1\"/>"
			+ "<sequenceFlow id=\"SequenceFlow_1\" sourceRef=\"StartEvent_1\" targetRef=\"UserTask_1\"/>"
			+ "<userTask id=\"UserTask_1\" name=\"sign\"/>"
			+ "<sequenceFlow id=\"SequenceFlow_2\" sourceRef=\"UserTask_1\" targetRef=\"EndEvent_1\"/><endEvent id=\"EndEvent_1\"/></process>"
			+ "<bpmndi:BPMNDiagram id=\"d\"><bpmndi:BPMNPlane id=\"p\" bpmnElement=\"adhoc\">"
			+ "<bpmndi:BPMNShape id=\"s1\" bpmnElement=\"StartEvent_1\"><omgdc:Bounds x=\"30\" y=\"62\" width=\"35\" height=\"35\"/></bpmndi:BPMNShape>"
			+ "<bpmndi:BPMNShape id=\"s2\" bpmnElement=\"UserTask_1\"><omgdc:Bounds x=\"120\" y=\"50\" width=\"105\" height=\"60\"/></bpmndi:BPMNShape>"
			+ "<bpmndi:BPMNShape id=\"s3\" bpmnElement=\"EndEvent_1\"><omgdc:Bounds x=\"290\" y=\"62\" width=\"35\" height=\"35\"/></bpmndi:BPMNShape>"
			+ "<bpmndi:BPMNEdge id=\"e1\" bpmnElement=\"SequenceFlow_1\"><omgdi:waypoint x=\"65\" y=\"80\"/><omgdi:waypoint x=\"120\" y=\"80\"/></bpmndi:BPMNEdge>"
			+ "<bpmndi:BPMNEdge id=\"e2\" bpmnElement=\"SequenceFlow_2\"><omgdi:waypoint x=\"225\" y=\"80\"/><omgdi:waypoint x=\"290\" y=\"80\"/></bpmndi:BPMNEdge>"
			+ "</bpmndi:BPMNPlane></bpmndi:BPMNDiagram></definitions>";

	/**
	 * assign_oti.1: u1 names, draws and assigns an ad-hoc workflow; once published it starts, its task is in u2's worklist
	 * and u2 ends it (refused deleting himself, its one user, from its users); modify_oti.1 takes it up for a change meanwhile.
	 */
	@Test
	public void adhocWorkflowIsMadeAndRuns() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = answer("process.do?method=createPI&pdaid=assign_oti.1&biz=W9&bljgid=ORG1&oti_pdalias=adhoc&module_pdid=", u1);
		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);
		String edit = worklistTid(u1, piid);
		answer("oti.do?method=fwBPMNEdit&_width=800&_height=600&piid=" + piid, u1);
		answer("oti.do?method=saveBPMNToSession&piid=" + piid + "&bpmn_xml=" + URLEncoder.encode(ADHOC_BPMN, "UTF-8"), u1);
		answer("oti.do?method=setCurrentTP&piid=" + piid + "&elementid=UserTask_1&elementname=sign&task_description=sign&cqsj=2099-12-31"
				+ "&gjts=0&yyzb=false&userinfor=" + URLEncoder.encode("[{\"userid\":\"U2\"}]", "UTF-8"), u1);
		assertEquals("流程图保存成功。", answer("oti.do?method=saveEditBPMN&piid=" + piid, u1));
		submitAs(u1, edit, "assign_oti.1", "btn_goNext");
		answer("process.do?method=doAUTAboutPI&piid=" + piid, u1);

		// published and started: its task is u2's, who ends it along the drawn flow
		String u2 = WebAppRunner.signIn(browser, "U2");
		JSONObject task = worklistTask(u2, "sign(adhoc)");
		// u2, its task's one user, is refused deleting himself from its users
		String tpid = new JSONObject(answer("process.do?method=getTaskAllInfo&tid=" + task.getString("tid"), u2)).getString("tpid");
		assertEquals("1", new JSONObject(answer("oti.do?method=deleteOTITaskUser&tpid=" + tpid + "&tid=" + task.getString("tid")
				+ "&userid=U2", u2)).getString("resultcode"));
		assertEquals(1, count("select count(*) from bpzone.oti_d_task_users where userid = 'U2' and tpid = ?", tpid));
		String pdaid = task.getString("groupid").split(":")[0];
		// modify_oti.1 takes the started one up for a change: its edit task is u1's
		String modify = answer("process.do?method=createPI&pdaid=modify_oti.1&biz=W10&bljgid=ORG1&oti_pdid="
				+ pdaid.substring(0, pdaid.length() - 2), u1);
		answer("process.do?method=doAUTAboutPI&piid=" + modify, u1);
		assertEquals("ut.modify_oti.1.ut2.EDIT", new JSONObject(answer("process.do?method=getTaskAllInfo&tid=" + worklistTid(u1, modify), u1)).getString("tpid"));
		submitAs(u2, task.getString("tid"), pdaid, "SequenceFlow_2");
		assertEquals("0", answer("process.do?method=checkPIIsRun&piid=" + task.getString("piid"), u2));
	}

	/** A publish that fails after its task pictures are drawn (a start with two exits) leaves nothing once its caller rolls back. */
	@Test
	public void publishFailingAfterItsPicturesIsRolledBackWhole() throws Exception {
		String twoExits = ADHOC_BPMN.replace("<userTask ", "<sequenceFlow id=\"SequenceFlow_3\" sourceRef=\"StartEvent_1\" targetRef=\"EndEvent_1\"/><userTask ")
				.replace("</bpmndi:BPMNPlane>", "<bpmndi:BPMNEdge id=\"e3\" bpmnElement=\"SequenceFlow_3\"><omgdi:waypoint x=\"47\" y=\"62\"/>"
						+ "<omgdi:waypoint x=\"307\" y=\"62\"/></bpmndi:BPMNEdge></bpmndi:BPMNPlane>");
		jdbc.update("insert into bpzone.ws_oti_d (piid, oti_pdid, oti_pdlabel, oti_pdalias, oti_bpmn) values ('P-twoexits', 'oti_twoexits', 'twoexits', 'twoexits', ?)",
				(Object) twoExits.getBytes(StandardCharsets.UTF_8));
		Transaction tm = TransactionManager.getTransaction();
		tm.begin();
		try {
			OTIBPMNUtil.deployOTIToBPZone("P-twoexits");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("多条出路"));
		} finally {
			tm.rollbackWithoutStart();
		}
		assertEquals(0, count("select count(*) from bpzone.process_define where pdid = ?", "oti_twoexits"));
	}

	/** The deployed definition is keyed by pdaid, with the user task renamed to its tpid and the listeners put in. */
	@Test
	public void deployedDefinitionCarriesTpidAndListeners() throws Exception {
		RepositoryService repository = ProcessEngineAPI.getProcessEngine().getRepositoryService();
		ProcessDefinition pd = repository.createProcessDefinitionQuery().processDefinitionKey("demo.1").singleResult();
		assertEquals(pd.getId(), jdbc.queryForObject(
				"select deployed_bpmn_activiti_ver from bpzone.process_define_in_activiti where pdaid = 'demo.1' and deployedflag = '1'", String.class));
		String xml = IOUtils.toString(repository.getResourceAsStream(pd.getDeploymentId(), pd.getResourceName()), "UTF-8");
		assertTrue(xml.contains("id=\"" + TPID + "\""));
		assertTrue(xml.contains(DealCalleeSeedListener.class.getName()));
		assertTrue(xml.contains(OTI_TaskCandidateListener.class.getName()));
		assertTrue(xml.contains(GenerateCalleeFruitListener.class.getName()));
		assertEquals(0, count("select count(*) from activiti.act_re_procdef where key_ = ?", "demo.1.validate"));
	}

	/** Starts pdaid for biz B in ORG1 through ProcessBPO.createPI; returns the piid. */
	private static String start(String pdaid, String biz, CurrentUser user) throws Exception {
		DataObject para = new DataObject();
		para.put("pdaid", pdaid);
		para.put("biz", biz);
		para.put("bljgid", "ORG1");
		return new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "createPI", para, user).getString("piid");
	}

	@Test
	public void startedProcessEndsWhenItsTasksAreSubmittedWithGoNext() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("U1");
		user.setUsername("U1");

		DataObject para = new DataObject();
		para.put("pdaid", "demo.1");
		para.put("biz", "B1");
		para.put("bljgid", "ORG1");
		para.put("applicant", "张三");
		String piid = new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "createPI", para, user).getString("piid");
		assertNotNull(piid);

		// Caller variables reach the engine unchanged, whatever the platform charset.
		assertEquals("张三", jdbc.queryForObject(
				"select text_ from activiti.act_ru_variable where proc_inst_id_ = ? and name_ = 'applicant'", String.class, piid));
		// Start and task-create listeners wrote the instance's bpzone rows.
		assertEquals("demo.1", jdbc.queryForObject("select pdaid from bpzone.pi_addition where piid = ?", String.class, piid));
		assertEquals("B1", jdbc.queryForObject("select pi_init_biz from bpzone.pi_hi_addition where piid = ?", String.class, piid));
		Map<String, Object> ti = jdbc.queryForMap("select tid, eid, tpid, utpdistitle from bpzone.ti_addition where piid = ?", piid);
		assertEquals(TPID, ti.get("TPID"));
		assertEquals("T1 B1", ti.get("UTPDISTITLE"));
		String tid = (String) ti.get("TID");
		String eid = (String) ti.get("EID");
		assertEquals("R1@ORG1", jdbc.queryForObject(
				"select group_id_ from activiti.act_ru_identitylink where task_id_ = ? and type_ = 'candidate'", String.class, tid));

		DataObject submit = new DataObject();
		submit.put("tid", tid);
		submit.put("eid", eid);
		submit.put("piid", piid);
		submit.put("tpid", TPID);
		submit.put("pdaid", "demo.1");
		// An exit the task does not define is refused and the task stays.
		submit.put("FlowPath", "btn_elsewhere");
		try {
			new SubmitUTBPO().doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", submit, user);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("btn_elsewhere"));
		}
		assertEquals(1, count("select count(*) from activiti.act_ru_task where id_ = ?", tid));
		assertEquals("1", new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "checkPIIsRun", submit, user).getString("isrun"));

		submit.put("FlowPath", "btn_goNext");
		new SubmitUTBPO().doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", submit, user);
		Map<String, Object> t2 = jdbc.queryForMap("select tid, eid from bpzone.ti_addition where piid = ?", piid);
		DataObject submitT2 = new DataObject();
		submitT2.putAll(submit);
		submitT2.put("tid", t2.get("TID"));
		submitT2.put("eid", t2.get("EID"));
		submitT2.put("tpid", "ut.demo.1.ut2.T2");
		CurrentUser u2 = new CurrentUser();
		u2.setUserid("U2");
		new SubmitUTBPO().doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", submitT2, u2);
		assertEquals("0", new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "checkPIIsRun", submit, user).getString("isrun"));

		// The engine ended the instance; the completion listener cleared the runtime rows and closed the logs.
		assertNotNull(jdbc.queryForObject("select end_time_ from activiti.act_hi_procinst where proc_inst_id_ = ?", Object.class, piid));
		assertEquals(0, count("select count(*) from activiti.act_ru_execution where proc_inst_id_ = ?", piid));
		assertEquals(0, count("select count(*) from bpzone.pi_addition where piid = ?", piid));
		assertEquals(0, count("select count(*) from bpzone.ei_addition where rootpiid = ?", piid));
		assertEquals(0, count("select count(*) from bpzone.ti_addition where tid = ?", tid));
		Map<String, Object> hi = jdbc.queryForMap("select pi_end_biz, pi_end_bljgid from bpzone.pi_hi_addition where piid = ?", piid);
		assertEquals("B1", hi.get("PI_END_BIZ"));
		assertEquals("ORG1", hi.get("PI_END_BLJGID"));
		Map<String, Object> dp = jdbc.queryForMap("select userid, endtime from bpzone.pi_dp_list where did = ?", tid);
		assertEquals("U1", dp.get("USERID"));
		assertNotNull(dp.get("ENDTIME"));
		assertEquals("U1", jdbc.queryForObject("select userid from bpzone.ei_dp_user where eid = ? and dptdid = 'D1'", String.class, eid));
		assertEquals(0, count("select count(*) from bpzone.ei_listener_exception where piid = ?", piid)
				+ count("select count(*) from bpzone.ti_listener_exception where piid = ?", piid));
	}

	/** A task whose setup fails (no bljgid to find its roles by) is not created: the start is refused and leaves no instance. */
	@Test
	public void startWhoseTaskSetupFailsIsRefused() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		DataObject para = new DataObject();
		para.put("pdaid", "demo.1");
		para.put("biz", "B-nobljgid");
		para.put("bljgid", "");
		try {
			new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "createPI", para, u1);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bljgid"));
		}
		assertEquals(0, count("select count(*) from activiti.act_ru_variable where name_ = 'biz' and text_ = ?", "B-nobljgid"));
	}

	/** Opening a task claims it: another user is refused until it is unclaimed; a second comment replaces the first. */
	@Test
	public void openedTaskStaysClaimedUntilUnclaimedAndKeepsItsLastComment() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		String piid = start("demo.1", "B2", u1);
		String tid = jdbc.queryForObject("select tid from bpzone.ti_addition where piid = ?", String.class, piid);
		DataObject task = new DataObject();
		task.put("tid", tid);
		task.put("piid", piid);

		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", task, u1);
		assertTrue(new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "checkClaim", task, u1).getBoolean("auth"));
		CurrentUser u2 = new CurrentUser();
		u2.setUserid("U2");
		try {
			new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", task, u2);
			fail();
		} catch (BusinessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(U1)"));
		}
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "unclaimTask", task, u1);
		assertEquals(0, count("select count(*) from activiti.act_ru_task where id_ = ? and assignee_ is not null", tid));

		task.put("comment", "first");
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "setTaskComment", task, u1);
		task.put("comment", "second");
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "setTaskComment", task, u1);
		DataStore tasks = new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", task, u1).getDataStore("tasklist");
		assertEquals("second", tasks.getString(0, "comment"));
	}

	/** A task's handler list leaves out its exclusive user (task variable _task_exclusiveuser), here its assignee u1. */
	@Test
	public void taskHandlersLeaveOutTheExclusiveUser() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		String piid = start("demo.1", "B9", u1);
		String tid = jdbc.queryForObject("select tid from bpzone.ti_addition where piid = ?", String.class, piid);
		DataObject task = new DataObject();
		task.put("tid", tid);
		task.put("piid", piid);
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", task, u1);
		ProcessEngineAPI.getProcessEngine().getTaskService().setVariableLocal(tid, "_task_exclusiveuser", "U1");
		DataStore handlers = WorkflowAPI.getDefaultWorkflowAPI().getTaskHandlerBytid(tid, piid);
		assertEquals("R1@ORG1", handlers.getString(0, "handlerid"));
		assertEquals(1, handlers.rowCount());
	}

	private static PlanedWorkReport runPlannedWork(PWO pwo) throws Exception {
		pwo.setPwiid(pwo.getClass().getSimpleName() + "_1");
		pwo.setStarttime(new Date());
		pwo.setInterval(5);
		return pwo.execute("");
	}

	/**
	 * An automatic task left running is run again by ReDoATWhenExceptionPWO only once it is over 10 minutes old;
	 * done, it moves the process on along btn_goNext.
	 */
	@Test
	public void automaticTaskLeftRunningIsRedoneByThePlannedWork() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("U1");
		String piid = start("autodemo.1", "B3", user);
		jdbc.update("update bpzone.ti_addition set atoworkflag = '4', atoexetime = ? where piid = ?", new Timestamp(System.currentTimeMillis() - 9 * 60000), piid);
		runPlannedWork(new ReDoATWhenExceptionPWO());
		assertEquals("ut.autodemo.1.ut1.AUT", jdbc.queryForObject("select tpid from bpzone.ti_addition where piid = ?", String.class, piid));

		jdbc.update("update bpzone.ti_addition set atoexetime = ? where piid = ?", new Timestamp(System.currentTimeMillis() - 11 * 60000), piid);
		assertEquals(1, runPlannedWork(new ReDoATWhenExceptionPWO()).getObjectDoneNumber());
		assertEquals("ut.autodemo.1.ut2.T2", jdbc.queryForObject("select tpid from bpzone.ti_addition where piid = ?", String.class, piid));
	}

	/** The watchdog planned work submits a task along the pathkey its watchdog method returns. */
	@Test
	public void watchdogSubmitsTheTaskAlongItsPathkey() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("U1");
		String piid = start("wddemo.1", "B4", user);
		// other tests may leave watched tasks due too (assign_oti's WAIT)
		assertTrue(runPlannedWork(new NormalHTPWatchdogPWO()).getObjectDoneNumber() >= 1);
		assertNotNull(jdbc.queryForObject("select end_time_ from activiti.act_hi_procinst where proc_inst_id_ = ?", Object.class, piid));
	}

	/** Saving a task's approval again replaces its result instead of adding a second row. */
	@Test
	public void approvalSavedTwiceKeepsOneRowWithTheLastResult() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("U1");
		user.setUsername("checker");
		DataObject para = new DataObject();
		para.put("tid", "T-approve");
		para.put("piid", "P-approve");
		para.put("tpid", TPID);
		para.put("spjg", "0");
		para.put("spyj", "missing papers");
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "doSaveApproveLog", para, user);
		para.put("spjg", "1");
		para.put("spyj", "agreed");
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "doSaveApproveLog", para, user);

		Map<String, Object> log = jdbc.queryForMap("select spjg, spyj, spr from bpzone.approvelog where tiid = 'T-approve'");
		assertEquals("1", log.get("SPJG"));
		assertEquals("agreed", log.get("SPYJ"));
		assertEquals("checker", log.get("SPR"));
	}

	/** A request as the dispatcher gets it: parameter method names the action, the session holds the signed-in user. */
	private static MockHttpServletRequest request(String userid, String... params) {
		CurrentUser user = new CurrentUser();
		user.setUserid(userid);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/process.do");
		request.getSession().setAttribute("K", user);
		request.addParameter("__usersession_uuid", "K");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	/** process.do getActiveTaskByPiid answers the instance's open task; an instance without one gets empty fields. */
	@Test
	public void activeTaskByPiidAnswersTheOpenTask() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		String piid = start("demo.1", "B5", u1);
		Map<String, Object> ti = jdbc.queryForMap("select tid, eid from bpzone.ti_addition where piid = ?", piid);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ProcessController().handleRequest(request("U1", "method", "getActiveTaskByPiid", "piid", piid), response);
		JSONObject task = new JSONArray(response.getContentAsString()).getJSONObject(0);
		assertEquals(piid, task.getString("piid"));
		assertEquals(ti.get("TID"), task.getString("tid"));
		assertEquals(ti.get("EID"), task.getString("eid"));
		assertEquals("demo", task.getString("pdlabel"));
		assertEquals("D1", task.getString("dptdlabel"));

		// the detail page's summary form: its data is kept in the session (no processstate column in the BPO's row)
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(false);
		try {
			MockHttpServletRequest form = request("U1", "method", "getBusinessFormPI", "piid", piid);
			assertNull(new ProcessDetailController().handleRequest(form, new MockHttpServletResponse()));
			assertNull(form.getAttribute("exception"));
		} finally {
			FormalRunDB.setFormalRunDB(null);
			DebugModeConfig.setDebugMode(null);
		}

		response = new MockHttpServletResponse();
		new ProcessController().handleRequest(request("U1", "method", "getActiveTaskByPiid", "piid", "no-such-pi"), response);
		assertEquals("", new JSONArray(response.getContentAsString()).getJSONObject(0).getString("tid"));
	}

	/** process.do getWorklistAboutEid answers code 1 with the task when the user's one open task is of that instance. */
	@Test
	public void worklistAboutEidAnswersTheUsersOpenTask() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		String piid = start("demo.1", "B6", u1);
		Map<String, Object> ti = jdbc.queryForMap("select tid, eid from bpzone.ti_addition where piid = ?", piid);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ProcessController().handleRequest(
				request("U1", "method", "getWorklistAboutEid", "piid", piid, "eid", (String) ti.get("EID")), response);
		JSONObject reply = new JSONObject(response.getContentAsString());
		assertEquals("1", reply.getString("gettask_code"));
		assertTrue(reply.getString("gettask_info"), reply.getString("gettask_info").contains((String) ti.get("TID")));
	}

	/** sefpdavap.do fwPagePDYwgfcEjdwJsp marks the business types of the definition's newest version. */
	@Test
	public void definitionBusinessScopeIsThatOfItsNewestVersion() throws Exception {
		jdbc.update("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time) values ('ywfc.1', 'ywfc', 'ywfc', ?)", new Timestamp(1000));
		jdbc.update("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, publish_time) values ('ywfc.2', 'ywfc', 'ywfc', ?)", new Timestamp(2000));
		jdbc.update("insert into bpzone.process_businesstype (pdaid, ywlxid) values ('ywfc.1', '101')");
		jdbc.update("insert into bpzone.process_businesstype (pdaid, ywlxid) values ('ywfc.2', '102')");
		ModelAndView mv = new PdaVAPController().handleRequest(
				request("U1", "method", "fwPagePDYwgfcEjdwJsp", "pdid", "ywfc"), new MockHttpServletResponse());
		assertEquals("/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", mv.getViewName());
		DataStore scope = (DataStore) mv.getModel().get("vdsywfc");
		assertEquals("1", scope.getString(0, "selected1"));
		assertEquals("2", scope.getString(1, "selected1"));
	}

	/** A definition's time limits saved as 0 and 0 (no limit) replace the ones it had. */
	@Test
	public void definitionTimeLimitsAreClearedWithZeros() throws Exception {
		DataObject para = new DataObject();
		para.put("pdid", "tl");
		para.put("gjsj", 5);
		para.put("cqsj", 10);
		new PdVAPBPO().doMethod(GlobalNames.DEFAULT_BIZ, "savePdTimeLimit", para, new CurrentUser());
		para.put("gjsj", 0);
		para.put("cqsj", 0);
		new PdVAPBPO().doMethod(GlobalNames.DEFAULT_BIZ, "savePdTimeLimit", para, new CurrentUser());
		assertEquals(0, count("select cqsj from bpzone.pd_timelimit where pdid = ?", "tl"));
	}

	/** The background task list asked for waiting tasks and not for abandoned ones lists a waiting task. */
	@Test
	public void btListWithoutAbandonedTasksListsTheWaitingTask() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("U1");
		String piid = start("demo.1", "B7", u1);
		jdbc.update("insert into bpzone.btlist (btid, piid, eid, btlabel, btflag, createtime) values (990001, ?, 'E', 'job', '0', ?)",
				piid, new Timestamp(System.currentTimeMillis()));
		DataObject para = new DataObject();
		para.put("_flag_includewatting", true);
		para.put("_flag_includeaborted", false);
		DataStore list = new BTListBPO().doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para, u1).getDataStore("btlist");
		assertTrue(list.find("piid == " + piid) >= 0);
	}

	/** btlist.do's list shows a background task that ran to its end as done. */
	@Test
	public void btListShowsADoneTaskAsDone() throws Exception {
		String u1 = WebAppRunner.signIn(browser, "U1");
		String piid = startAs(u1, "demo.1", "B8");
		jdbc.update("insert into bpzone.btlist (btid, piid, eid, btlabel, btflag, createtime, bkoappid) values (990002, ?, 'E', 'job', '2', ?, 'BTL')",
				piid, new Timestamp(System.currentTimeMillis()));
		assertEquals("执行完成", new JSONArray(answer("btlist.do?method=queryBtlist&_bt_appid=BTL", u1)).getJSONObject(0).getString("btflag"));
	}

	private static int count(String sql, Object arg) {
		return jdbc.queryForObject(sql, Integer.class, arg);
	}
}
