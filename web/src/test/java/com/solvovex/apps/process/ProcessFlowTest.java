package com.solvovex.apps.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.apps.process.OTI.OTIBPMNUtil;
import com.solvovex.apps.process.component.at.pwo.ReDoATWhenExceptionPWO;
import com.solvovex.apps.process.detail.ProcessDetailController;
import com.solvovex.apps.process.detail.debug.PdaVAPController;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.component.tpwatchdog.pwo.NormalHTPWatchdogPWO;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.listener.DealCalleeSeedListener;
import com.solvovex.apps.process.listener.GenerateCalleeFruitListener;
import com.solvovex.apps.process.listener.OTI_TaskCandidateListener;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.plugin.SEWEnginePlugin;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.ATO;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.io.IOUtils;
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
 * The workflow on the engine as the application starts it: the minimal definition demo.1 (start, one user task,
 * end) is deployed from bpzone, started through ProcessBPO.createPI and its task submitted through SubmitUTBPO.
 */
public class ProcessFlowTest {

	private static final String TPID = "ut.demo.1.ut1.T1";

	/** bpmn_orig as the designer saves it: the user task's documentation names its Tdid. */
	private static final String BPMN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:activiti=\"http://activiti.org/bpmn\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" targetNamespace=\"http://www.activiti.org/test\">"
			+ "<process id=\"demo\" name=\"demo\" isExecutable=\"true\">"
			+ "<startEvent id=\"start\"/>"
			+ "<sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"ut1\"/>"
			+ "<userTask id=\"ut1\" name=\"check\"><documentation>&lt;root&gt;&lt;Tdid&gt;T1&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>"
			+ "<sequenceFlow id=\"f2\" sourceRef=\"ut1\" targetRef=\"end\">"
			+ "<conditionExpression xsi:type=\"tFormalExpression\">${FlowPath=='btn_goNext'}</conditionExpression></sequenceFlow>"
			+ "<endEvent id=\"end\"/>"
			+ "</process></definitions>";

	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void startEngineAndDeploy() throws Exception {
		BusinessNames.APPID = "SEF";
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("spring/dataSource.xml");
		jdbc = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));

		jdbc.update("insert into activiti.act_id_user (id_, rev_, first_, last_) values ('u1', 1, 'u1', 'u1')");
		jdbc.update("insert into activiti.act_id_group (id_, rev_, name_) values ('R1@ORG1', 1, 'checkers of ORG1')");
		jdbc.update("insert into activiti.act_id_membership (user_id_, group_id_) values ('u1', 'R1@ORG1')");

		new SEWEnginePlugin().addContent(null, null);
		define("demo", BPMN, "");
		// demo2's task runs AutoATO; demo3's task waits for Watchdog.watch to name path p1
		define("demo2", BPMN, ", atofullname", AutoATO.class.getName());
		define("demo3", BPMN.replace("FlowPath=='btn_goNext'", "pathkey=='p1'"),
				", tpwatchdogclass, tpwatchdogmethod, tpwatchdogappid, tpwatchdog_priority", Watchdog.class.getName(), "watch", "SEF", "h");
		jdbc.update("insert into bpzone.pathkey (tpid, path_value) values ('ut.demo3.1.ut1.T1', 'p1')");
	}

	/** Seeds process pdid as the designer saves it (definition pdid.1, its one task T1 for role R1 with exit btn_goNext) and deploys it. */
	private static void define(String pdid, String bpmn, String taskColumns, Object... taskValues) throws Exception {
		String pdaid = pdid + ".1";
		String tpid = "ut." + pdaid + ".ut1.T1";
		jdbc.update("insert into bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid) values (?, ?, ?, ?)", pdid, pdaid, pdid, pdid);
		jdbc.update("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_appid, bpmn_orig, deployedflag)"
				+ " values (?, ?, ?, 'SEF', ?, '0')", pdaid, pdid, pdid, bpmn.getBytes(StandardCharsets.UTF_8));
		List<Object> values = new ArrayList<Object>(Arrays.asList(tpid, tpid, pdaid, pdid));
		values.addAll(Arrays.asList(taskValues));
		jdbc.update("insert into bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel,"
				+ " utptitle, task_operation, task_appid" + taskColumns + ") values (?, ?, ?, ?, 'T1', 'check', 'D1', '0', 'check ${biz}',"
				+ " 'check ${biz}', 'demo.do?method=check', 'SEF'" + taskColumns.replaceAll("[^,]+", " ?") + ")", values.toArray());
		jdbc.update("insert into bpzone.dutyposition_task (pdid, dptdid, dptdlabel) values (?, 'D1', 'checker')", pdid);
		jdbc.update("insert into bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode) values (?, 'D1', 'R1', '@')", pdid);
		jdbc.update("insert into bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order) values (?, 'btn_goNext', 'next', '1', '1')", tpid);
		OTIBPMNUtil.deployBVBPMN(pdaid, pdid);
	}

	/** Starts pdaid for biz B in ORG1 through ProcessBPO.createPI; returns the piid. */
	private static String start(String pdaid, String biz, CurrentUser user) throws Exception {
		DataObject para = new DataObject();
		para.put("pdaid", pdaid);
		para.put("biz", biz);
		para.put("bljgid", "ORG1");
		return new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "createPI", para, user).getString("piid");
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

	@Test
	public void startedProcessEndsWhenItsTaskIsSubmittedWithGoNext() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("u1");
		user.setUsername("u1");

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
		assertEquals("check B1", ti.get("UTPDISTITLE"));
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
		assertEquals("u1", dp.get("USERID"));
		assertNotNull(dp.get("ENDTIME"));
		assertEquals("u1", jdbc.queryForObject("select userid from bpzone.ei_dp_user where eid = ? and dptdid = 'D1'", String.class, eid));
		assertEquals(0, count("select count(*) from bpzone.ei_listener_exception where piid = ?", piid)
				+ count("select count(*) from bpzone.ti_listener_exception where piid = ?", piid));
	}

	/** Opening a task claims it: another user is refused until it is unclaimed; a second comment replaces the first. */
	@Test
	public void openedTaskStaysClaimedUntilUnclaimedAndKeepsItsLastComment() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("u1");
		String piid = start("demo.1", "B2", u1);
		String tid = jdbc.queryForObject("select tid from bpzone.ti_addition where piid = ?", String.class, piid);
		DataObject task = new DataObject();
		task.put("tid", tid);
		task.put("piid", piid);

		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", task, u1);
		assertTrue(new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "checkClaim", task, u1).getBoolean("auth"));
		CurrentUser u2 = new CurrentUser();
		u2.setUserid("u2");
		try {
			new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", task, u2);
			fail();
		} catch (BusinessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(u1)"));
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

	/** Its ATO fails the first time. */
	public static class AutoATO extends ATO {
		static boolean fail = true;

		@Override
		protected PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException {
			if (fail)
				throw new AppException("not yet");
			PRBean done = new PRBean();
			done.setWorkFlag(PRBean.ALLDONE);
			done.setReportText("done");
			return done;
		}
	}

	public static class Watchdog {
		public DataObject watch(DataObject para) throws Exception {
			DataObject result = new DataObject();
			result.put("pathkey", "p1");
			return result;
		}
	}

	private static PlanedWorkReport runPlannedWork(PWO pwo) throws Exception {
		pwo.setPwiid(pwo.getClass().getSimpleName() + "_1");
		pwo.setStarttime(new Date());
		pwo.setInterval(5);
		return pwo.execute("");
	}

	/**
	 * A failed automatic task is run again by ReDoATWhenExceptionPWO, one left running only once it is over
	 * 10 minutes old; done, it moves the process on along btn_goNext.
	 */
	@Test
	public void automaticTaskIsRedoneByThePlannedWork() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("u1");
		String piid = start("demo2.1", "B3", user);
		DataObject para = new DataObject();
		para.put("piid", piid);
		new ProcessBPO().doMethod(GlobalNames.DEFAULT_BIZ, "doAUTAboutPI", para, user);
		assertEquals("2", jdbc.queryForObject("select atoworkflag from bpzone.ti_addition where piid = ?", String.class, piid));

		AutoATO.fail = false;
		jdbc.update("update bpzone.ti_addition set atoworkflag = '4', atoexetime = ? where piid = ?", new Timestamp(System.currentTimeMillis() - 9 * 60000), piid);
		runPlannedWork(new ReDoATWhenExceptionPWO());
		assertEquals(1, count("select count(*) from activiti.act_ru_execution where proc_inst_id_ = ?", piid));

		jdbc.update("update bpzone.ti_addition set atoexetime = ? where piid = ?", new Timestamp(System.currentTimeMillis() - 11 * 60000), piid);
		assertEquals(1, runPlannedWork(new ReDoATWhenExceptionPWO()).getObjectDoneNumber());
		assertEquals(0, count("select count(*) from activiti.act_ru_execution where proc_inst_id_ = ?", piid));
	}

	/** The watchdog planned work submits a task along the pathkey its watchdog method returns. */
	@Test
	public void watchdogSubmitsTheTaskAlongItsPathkey() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("u1");
		String piid = start("demo3.1", "B4", user);
		assertEquals(1, runPlannedWork(new NormalHTPWatchdogPWO()).getObjectDoneNumber());
		assertNotNull(jdbc.queryForObject("select end_time_ from activiti.act_hi_procinst where proc_inst_id_ = ?", Object.class, piid));
	}

	/** Saving a task's approval again replaces its result instead of adding a second row. */
	@Test
	public void approvalSavedTwiceKeepsOneRowWithTheLastResult() throws Exception {
		CurrentUser user = new CurrentUser();
		user.setUserid("u1");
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
		u1.setUserid("u1");
		String piid = start("demo.1", "B5", u1);
		Map<String, Object> ti = jdbc.queryForMap("select tid, eid from bpzone.ti_addition where piid = ?", piid);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ProcessController().handleRequest(request("u1", "method", "getActiveTaskByPiid", "piid", piid), response);
		JSONObject task = new JSONArray(response.getContentAsString()).getJSONObject(0);
		assertEquals(piid, task.getString("piid"));
		assertEquals(ti.get("TID"), task.getString("tid"));
		assertEquals(ti.get("EID"), task.getString("eid"));
		assertEquals("demo", task.getString("pdlabel"));
		assertEquals("checker", task.getString("dptdlabel"));

		// the detail page's summary form: its data is kept in the session (no processstate column in the BPO's row)
		FormalRunDB.setFormalRunDB(false);
		DebugModeConfig.setDebugMode(false);
		try {
			MockHttpServletRequest form = request("u1", "method", "getBusinessFormPI", "piid", piid);
			assertNull(new ProcessDetailController().handleRequest(form, new MockHttpServletResponse()));
			assertNull(form.getAttribute("exception"));
		} finally {
			FormalRunDB.setFormalRunDB(null);
			DebugModeConfig.setDebugMode(null);
		}

		response = new MockHttpServletResponse();
		new ProcessController().handleRequest(request("u1", "method", "getActiveTaskByPiid", "piid", "no-such-pi"), response);
		assertEquals("", new JSONArray(response.getContentAsString()).getJSONObject(0).getString("tid"));
	}

	/** process.do getWorklistAboutEid answers code 1 with the task when the user's one open task is of that instance. */
	@Test
	public void worklistAboutEidAnswersTheUsersOpenTask() throws Exception {
		CurrentUser u1 = new CurrentUser();
		u1.setUserid("u1");
		String piid = start("demo.1", "B6", u1);
		Map<String, Object> ti = jdbc.queryForMap("select tid, eid from bpzone.ti_addition where piid = ?", piid);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ProcessController().handleRequest(
				request("u1", "method", "getWorklistAboutEid", "piid", piid, "eid", (String) ti.get("EID")), response);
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
				request("u1", "method", "fwPagePDYwgfcEjdwJsp", "pdid", "ywfc"), new MockHttpServletResponse());
		assertEquals("/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", mv.getViewName());
		DataStore scope = (DataStore) mv.getModel().get("vdsywfc");
		assertEquals("1", scope.getString(0, "selected1"));
		assertEquals("2", scope.getString(1, "selected1"));
	}

	private static int count(String sql, Object arg) {
		return jdbc.queryForObject(sql, Integer.class, arg);
	}
}
