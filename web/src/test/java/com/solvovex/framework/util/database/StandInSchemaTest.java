/*
 * Opens a private in-memory H2 database in Oracle mode, runs db/schema.sql and db/data.sql into
 * it, and checks that SQL taken from the application prepares, and that the seed rows answer the
 * queries as expected. The connection is static and shared by all tests; loadScripts fills it
 * before any test runs, and one test runs populate a second time to show the scripts can be rerun.
 * The column helper binds every parameter as a string and returns the first column of each row.
 * One test inserts rows of its own through the same connection, and those rows remain for any test
 * that runs after it.
 */
package com.solvovex.framework.util.database;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The schema and seed rows of the H2 1.4.197 stand-in for Oracle (db/schema.sql, db/data.sql), loaded
 * the way spring/dataSource.xml loads them, checked with the code's own statements over plain JDBC.
 */
public class StandInSchemaTest {

	/** Statements as the code builds them (Oracle branch, ACTIVITI_DB_NAME "activiti"), by class:line. */
	private static final String[] CODE_STATEMENTS = {
		// sep
		// IBankPlugin:67
		"select t.csz from sep.syspara t where t.csbh = ?",
		// DBUtil.getSequence for BizLogUtil:208
		"select SEP.SQ_BIZLOG_ID.nextval seqid from dual",
		// BizLogUtil:259
		"insert into sep.biz_log_today (ID,APPID,CZLX,YWDX,YWDXBS,DATA,HS,BZ,JBR,JBSJ,IP) values "
				+ "(?,?,?,?,?,?,?,?,?,?,?)",
		// DdaUtil:105
		"select ddabasestr,authtypeid,licenseetypecode, licenseetypename,licenseeid,licenseename, "
				+ "licenseeadditionalinfor,authtext,dwdigitalauthversion from sep.dda_info where dwdigitalauthid = ?",
		// ErrologBPO:21
		"insert into sep.error_log (errorlogid, requri, reqpara, errormsg, errorstack, createtime) values (?,"
				+ " ?, ?, ?, ?, ?)",
		// DropdownGridBPO:112
		"insert into sep.ddgrid_data values(?,?,?,?,?)",
		// DropdownGridBPO:144
		"select griddefine, searchablecolumns, visiablecolumns, widthconfig from sep.ddgrid_data_info where "
				+ "ddgriddataname = ?",
		// SystemSaveThreadBPO:78
		"insert into sep.m_monitor_sql_info ( uuid, sqlno, sqlstate, sqlpara, sqlbegintime, sqlendtime, "
				+ "sqlnrows, sqlstring ) values ( ?, ?, ? , ?, ?, ?, ?, empty_blob() )",
		// SystemMonitorBPO:351
		"select a.uuid, a.sqlno, a.sqlstate, a.sqlstring, a.sqlpara, a.sqlbegintime, a.sqlendtime, "
				+ "a.sqlnrows, sep.gettimestamp(a.sqlbegintime, a.sqlendtime) runtime from sep.m_monitor_sql_info a "
				+ "where a.uuid = ?",
		// UpdateLogBPO:402
		"select distinct a.logid,b.version,b.createtime,c.subappid,d.appname, count(subappid)||'条升级说明' "
				+ "logcount,a.readstatus from sep.updatelog_read a, sep.updatelog_natl b ,sep.updatelog_detail "
				+ "c,sep.app_info d where a.logid = b.logid and b.logid = c.logid and a.userid = ? and b.appid = ? and "
				+ "c.subappid = d.appid and to_char(createtime,'yyyymmdd') between ? and ? and exists (select 1 from "
				+ "sep.updatelog_custom where c.subappid = subappid and userid = ?) group by "
				+ "a.logid,b.version,b.createtime,c.subappid,d.appname,a.readstatus order by b.createtime desc",
		// SPrinter:165
		"select a.yzmx, a.yzmy, a.zlbbh, a.zx, a.zy from sep.printingtemplate a where a.mbmc = ?",
		// SmsUtil:83
		"select mbbh, sql, mbnr, tfbz,mbmc from sep.sms_model where mbbh like ?",
		// DuidObject:33
		"select pureDigital,fixedHeadLength,currentHead from sep.duid_info where duidName = ?",
		// bpzone
		// OTIBPMNUtil:1350
		"insert into bpzone.process_define_in_activiti (pdaid,pdid,pdlabel,publish_time,wsdid, wsdlabel,wso_f"
				+ "ullname,wso_appid,bv,mv,sv,yztdlc,deployed_bpmn_activiti_ver,deployedflag,firstdptdid,poid,potypeid,"
				+ " filterbiz,qsyth,ptms,ywbljglx,ddlb,bpmn_orig ,dpmnxml,dpmnpng,versiontype,pdalias,pequrl,peqlabel "
				+ ",status,sutieversion) values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?"
				+ " , ? ,? , ? , ? , ? ,? , ? , ? , ? ,? , ? ,'0' , 2 )",
		// OTIBPMNUtil:1754
		"insert into bpzone.task_point(tpid,pdaid,tdlabel,task_type, task_appid,task_operation,is_todo_drive,"
				+ "todoabstractmodel,tdid,utptitle,atofullname,adid,zcyqclr,autodpclaim,exclusivedp,dptdid,DPMNPNG,tpwa"
				+ "tchdogclass,tpwatchdogmethod,tpwatchdogappid,tpwatchdog_priority,utpclosejs,utpclosejsp,task_def_key"
				+ "_, pdid,dpexclusivedflag,close_btn_visible, elementid,nodename,utp_width,utp_height ) values( ? , ? "
				+ ", ? , ? , ? , ? , ? , ? , ? , ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?, ?,?,?,?)",
		// TDBean:223
		"select t.btn_name, t.btn_label, t.bp_method, t.is_tosubmit, t.is_closewindow, t.check_presubmit, "
				+ "t.isvisible, t.iconid,t.m_iconid, t.desktopadjustjsp, t.desktopadjustjs, t.m_visible from "
				+ "bpzone.task_btn t where t.tpid=? order by t.btn_order asc",
		// PDABean:146
		"select t.vapsn, t.vapid, t.vaptype, t.vapwintitle, t.vapurl, t.vaptreeclassname, "
				+ "t.vaptreeinitmethod, t.vaptreepara, t.vaptreekey, t.vaplabel, t.iconid from bpzone.process_vapinfor "
				+ "t where t.pdaid=?",
		// OTI_TaskCandidateListener:160
		"INSERT INTO bpzone.ti_addition (tid, pistartappid, adid, alarmtype, exclusiveuser, eid, createtime, "
				+ "rootpiid, piid, tpid,tid_,utpdistitle ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)",
		// DealCalleeSeedListener:242
		"INSERT INTO bpzone.pi_hi_addition(piid, pdid, pdaid, standardpdid, pistartappid, alarmtype, "
				+ "zfbz,pi_init_biz,pi_init_bljgid) VALUES(?, ?, ?, ?, ?, '0', '0',?,?)",
		// DoBTWSO:77
		"insert into bpzone.btlist (BTID, POID, BKOCLASS, BKOMETHOD, BKOAPPID, BTLABEL, PIID, EID, BTFLAG, "
				+ "BTREPORTTEXT, ISTERMINATE, CREATETIME)values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
		// IPayWSO:237
		"insert into bpzone.ws_ipay_abandon_order ( piid, orderid, jym, appid, dsforderid, jgid, ywlxid, "
				+ "jfje, customtype, customid, customname, description, paystate, jfdzsj, yhid, netbank_opened, "
				+ "rebirthpdid, biz, bljgid ,jfjzrq) select t.piid, t.orderid, t.jym, t.appid, t.dsforderid, t.jgid, "
				+ "t.ywlxid, t.jfje, t.customtype, t.customid, t.customname, t.description, t.paystate, t.jfdzsj, "
				+ "t.yhid, t.netbank_opened, t.rebirthpdid, t.biz, t.bljgid ,t.jfjzrq from bpzone.ws_ipay_order t where"
				+ " t.piid=?",
		// OTIWSO:264
		"insert into bpzone.ws_oti_d (piid,oti_pdlabel,oti_pdcomments,oti_bpmn,oti_pdid,oti_bpmn_deploy_versi"
				+ "on,oti_piid,oti_pd_createuser,oti_pd_create_sj,oti_pdalias) values (?,?,?,?,?,?,?,?,?,?)",
		// bpzone views
		// ProcessUtil:1344
		"select b.piid, b.eid, b.tid, a.tpid, a.pdaid, a.atofullname , b.description_ FROM bpzone.ti_view b, "
				+ "bpzone.task_point a WHERE a.tpid=b.tpid AND b.rootpiid=? AND ( b.atoworkflag IS NULL or "
				+ "b.atoworkflag='' ) and a.atofullname is not null",
		// ProcessBPO:1366
		"select piid from bpzone.pi_view t where t.standardpdid=? and t.poid=?",
		// WLEngineBPO:803
		"select ROUND(cast(to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') as date) - "
				+ "cast(a.task_create_time as date)) wltimecount, a.piid , to_char(a.task_create_time, 'yyyy-dd-mm "
				+ "HH24:Mi') task_create_time, h.pdlabel , o.text_ bljgid, e.tdlabel , a.description_ , e.pdid , "
				+ "e.pdaid , e.tpid , e.task_appid from bpzone.worklist_view a , bpzone.task_point e , "
				+ "bpzone.process_define_in_activiti h, activiti.act_ru_variable o where a.tpid=e.tpid and "
				+ "e.pdaid=h.pdaid and a.eid=o.execution_id_ and o.name_='bljgid' and (a.candidate_user_id=? or "
				+ "a.assignee_user_id=? ) order by wltimecount desc",
		// WLEngineBPO:1006
		"select distinct b.piid piid, d.pdlabel, b.createtime start_time_, b.endtime end_time_ from "
				+ "activiti.act_hi_taskinst a, bpzone.pi_hi_view b, bpzone.process_define_in_activiti d where "
				+ "a.proc_inst_id_ = b.piid and b.pdaid = d.pdaid and a.assignee_ = ? and b.pistartappid = ? and "
				+ "(b.piid like ? or d.pdlabel like ?) and ((to_char(b.createtime, 'yyyyMMddHH24mmss') between ? and ?)"
				+ " or (to_char(b.endtime, 'yyyyMMddHH24mmss') between ? and ?) or ((to_char(b.createtime, "
				+ "'yyyyMMddHH24mmss') < ? and to_char(b.endtime, 'yyyyMMddHH24mmss') > ?))) order by b.createtime desc",
		// MProcessDetailBPO:17
		"select b.mwsdataurl from bpzone.pi_hi_view_with_define_info a, bpzone.process_define b where a.pdid "
				+ "= b.pdid and a.piid = ?",
		// OTIBPO:809
		"select a.oti_pdid,c.oti_pdlabel,b.last_||b.first_ "
				+ "oti_pd_createuser,a.oti_pd_create_sj,a.oti_piid,a.oti_pi_create_sj,a.oti_pi_end_sj from "
				+ "bpzone.oti_i_watcher_view a,activiti.act_id_user b,bpzone.oti_d_view c where a.oti_pd_createuser = "
				+ "b.id_ and a.oti_pdid = c.oti_pdid and ((a.oti_pi_create_sj between '2025-12-31' and '2027-01-01') or "
				+ "(a.oti_pi_end_sj between '2025-12-31' and '2027-01-01') or (a.oti_pi_create_sj <= '2025-12-31' and "
				+ "a.oti_pi_end_sj >= '2027-01-01') or (a.oti_pi_create_sj <= '2025-12-31' and a.oti_pi_end_sj is null)) and "
				+ "((a.oti_pi_create_sj between '2026-05-31' and '2026-07-01') or (a.oti_pi_end_sj between '2026-05-31' and '2026-07-01')"
				+ " or (a.oti_pi_create_sj <= '2026-05-31' and a.oti_pi_end_sj >= '2026-07-01') or (a.oti_pi_create_sj <= "
				+ "'2026-05-31' and a.oti_pi_end_sj is null)) and a.oti_pi_end_sj is not null and a.oti_pi_end_sj is null "
				+ "and a.oti_pd_createuser = ? and a.oti_pdlabel like ? and a.userid = ? order by oti_pi_create_sj desc",
		// EditOTIBPMNUTO:319
		"select a.pdid from bpzone.pi_view_with_define_info a where a.piid = ?",
		// activiti
		// ProcessDetailBPO:942
		"select * from activiti.act_ru_execution t where t.id_=?",
		// ActivitiIdentityManage:115
		"delete activiti.act_id_user t where t.id_=?",
		// pwe
		// WorkEngine:134
		"select (sysdate - starttime)*24*60 intval from pwe.planed_work_run_info where pwiid = ? and "
				+ "(to_number(to_char(starttime,'hh24'), '99')> ? or to_number(to_char(starttime,'hh24'), '99') = ? and"
				+ " to_number(to_char(starttime,'mi'), '99')>= ? ) and (to_number(to_char(starttime,'hh24'), '99')< ? "
				+ "or to_number(to_char(starttime,'hh24'), '99')= ? and to_number(to_char(starttime,'mi'), '99')<? ) "
				+ "and to_char(starttime,'yyyymmdd')=to_char(sysdate,'yyyymmdd')",
		// PweBPO:53
		"select pwdid, pwdname, pausebegintime, pauseendtime,pauseuser,'' pauseflag,'' as comments, '' "
				+ "errornum from pwe.planed_work_define where appinstanceid = ? and availableflag = '1'",
		// PweBPO:377
		"select starttime,endtime,dualobjectnum,status,'' errornum from pwe.planed_work_run_info where pwiid="
				+ " ?",
		// PweBPO:1554
		"insert into pwe.BUSINESS_EXCEPTION_LOG (run_log_id,pwiid,logtime,exceptioninfo,logid) "
				+ "values(?,?,?,?,?)",
		// odssu, dwlesb, odsv
		// CalculatePdSleepBPO:221
		"update bpzone.process_define_in_activiti h set status='1' where nvl(status,'0')='0' and exists ( "
				+ "select 1 from bpzone.process_define a where h.pdid=a.pdid and a.standardflag='2') and not exists ( "
				+ "select 1 from bpzone.pd_customed b, odssu.custome_footstone c where b.customed_pdid=h.pdid and "
				+ "b.orgno=c.orgno)",
		// TAPWSO:31
		"select t.tsid from dwlesb.tapregister t where t.tappiid=?",
		// TAPWSO:60
		"select t.tsflag from dwlesb.tradingcredential t where t.tsid=?",
		// OrgClan:56
		"select t.pidenttno from odsv.ir_grant_view t where t.pidentttype='1' and t.cidentttype='1' and "
				+ "t.cidenttno=?",
		// Oracle dictionary
		// TableBPO:38
		"select data_type, Column_name from user_tab_columns where table_name=? order by COLUMN_ID",
		// PiVAPBPO:1110
		"select data_type, Column_name from all_tab_columns where table_name=? and owner=?",
	};

	/**
	 * Shared by every test in the class; rows one test inserts stay visible to the tests that run
	 * after it, in whatever order JUnit picks.
	 */
	private static Connection conn;

	@BeforeClass
	public static void loadScripts() throws SQLException {
		// MODE=Oracle makes H2 accept Oracle-style syntax and types; DB_CLOSE_DELAY=-1 keeps the
		// named in-memory database alive until the JVM exits rather than until its last connection
		// closes, and the name standin keeps it apart from the workflow database WorkFlowTest
		// opens in the same JVM.
		conn = DriverManager.getConnection("jdbc:h2:mem:standin;MODE=Oracle;DB_CLOSE_DELAY=-1");
		populate();
	}

	/**
	 * Runs the schema script before the data script, because the inserts need the tables; by
	 * default ResourceDatabasePopulator throws at the first failing statement, so a broken script
	 * fails the class set-up instead of single tests.
	 */
	private static void populate() {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(
				new ClassPathResource("db/schema.sql"), new ClassPathResource("db/data.sql"));
		// Reads the scripts as UTF-8 rather than the platform default, so non-ASCII characters in
		// them do not depend on the machine's encoding.
		populator.setSqlScriptEncoding("UTF-8");
		// populate(Connection) runs the statements on this connection without closing it, so the
		// connection stays usable for the tests.
		populator.populate(conn);
	}

	/**
	 * Binds every parameter with setString and returns column 1 of each row as a string, in row
	 * order; further selected columns are ignored, and an empty result gives an empty list whose
	 * toString is "[]".
	 */
	private static List<String> column(String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// JDBC parameters count from 1, hence i + 1.
		for (int i = 0; i < params.length; i++)
			ps.setString(i + 1, params[i]);
		ResultSet rs = ps.executeQuery();
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(1));
		// Closing the statement also closes its result set.
		ps.close();
		return values;
	}

	@Test
	public void codeStatementsOnEverySchemaPrepare() {
		StringBuilder failures = new StringBuilder();
		// Because nothing is executed, the inserts, updates and deletes change no rows, and
		// nextval takes no sequence value.
		for (String sql : CODE_STATEMENTS) {
			try {
				// Closed right away, because only a successful prepare matters.
				conn.prepareStatement(sql).close();
			} catch (SQLException e) {
				failures.append(e.getMessage()).append('\n');
			}
		}
		// Comparing with the empty string makes a failure print all the collected messages in the
		// assertion output.
		assertEquals("", failures.toString());
	}

	/**
	 * Each check wraps the first column of all matching rows in a list, so "[x]" proves there is
	 * exactly one row; a missing setting would read "[]" and a duplicated one "[x, x]".
	 */
	@Test
	public void startUpFindsItsSettingsOnce() throws SQLException {
		// FormalRunDBPlugin, ProcessEngineAPI.createProcessEngine and RunZoneInfo.loadRunZoneInfo
		assertEquals("[false]", column(" select csz from sep.syspara where csbh = 'FORMAL_RUN_DB' ").toString());
		assertEquals("[TestZone]", column(" select config_value from bpzone.syspara where config_name = 'apptype' ").toString());
		assertEquals("[1.0.36]", column(" select config_value from bpzone.syspara where config_name = 'version' ").toString());
		// Only appprocessdeploystamp, the first selected column, is compared; column drops
		// sefcoreprocessdeploystamp.
		assertEquals("[1]", column(" select appprocessdeploystamp, sefcoreprocessdeploystamp "
				+ "   from bpzone.app_process_deploy_stamp                  "
				+ "  where appid = ?                                        ", "SEF").toString());
	}

	/**
	 * Runs both scripts again over the loaded database; the counts must be unchanged, so the
	 * scripts have to create and insert in a form that tolerates objects and rows that already
	 * exist.
	 */
	@Test
	public void scriptsRunAgainWithoutDuplicatingRows() throws SQLException {
		populate();
		// Still one FORMAL_RUN_DB row after two loads.
		assertEquals(1, column(" select csz from sep.syspara where csbh = 'FORMAL_RUN_DB' ").size());
		// 15 planned work instances, the same count that workEngineFindsEveryPlannedWorkDueNow
		// expects, so the second load added none.
		assertEquals(15, column("select pwiid from pwe.planed_work_instance").size());
	}

	/**
	 * A trigger is due when the current time lies in its window: the start is included and the end
	 * excluded, so a window from 8:30 to 17:00 is due from 8:30 through 16:59 and not at 17:00.
	 * Its definition must also be available, and it must not be paused: it is paused only when
	 * both pause times are set and the current time lies strictly between them. The definition
	 * must also belong to application instance SEF. Requiring 15 rows means the seed data must
	 * make every one of them due at whatever time of day the test runs.
	 */
	@Test
	public void workEngineFindsEveryPlannedWorkDueNow() throws SQLException {
		// WorkEngine.loadAvailiblePWI, Oracle branch: one due instance per PWO class.
		List<String> due = column(" select distinct startclock, endclock, startminute, endminute, interval, a.pwdid ,c.pwiid "
				+ "   from pwe.planed_work_trigger a, pwe.planed_work_define b ,pwe.planed_work_instance c  "
				+ "  where (to_number(to_char(sysdate, 'hh24'), '99') > a.startclock or "
				+ "        to_number(to_char(sysdate, 'hh24'), '99') = a.startclock and "
				+ "        to_number(to_char(sysdate, 'mi'), '99') >= a.startminute) "
				+ "    and (to_number(to_char(sysdate, 'hh24'), '99') < a.endclock or "
				+ "        to_number(to_char(sysdate, 'hh24'), '99') = a.endclock and "
				+ "        to_number(to_char(sysdate, 'mi'), '99') < a.endminute) "
				+ "    and a.pwdid = b.pwdid "
				+ "    and b.availableflag = '1' "
				+ "    and (b.pausebegintime is null or b.pauseendtime is null or b.pausebegintime >= sysdate or b.pauseendtime <= sysdate) "
				+ "    and b.appinstanceid = ? "
				+ "    and a.pwdid = c.pwdid "
				+ "  order by a.startclock, a.startminute ", "SEF");
		assertEquals(15, due.size());
	}

	/**
	 * Sets up task t1, already claimed by U1, and open task t2, offered to group G1 whose member
	 * is U2, both under adid A1; the three views must split them so that each user finds only the
	 * task that belongs to them in each view.
	 */
	@Test
	public void worklistViewsGiveClaimedTasksToTheAssigneeAndOpenOnesToCandidates() throws SQLException {
		// Unless autocommit has been switched off, JDBC commits each insert at once, and these
		// rows remain for the tests that run later.
		Statement st = conn.createStatement();
		// user u2 is seeded (db/data.sql)
		st.execute("insert into activiti.act_id_group (id_, rev_) values ('G1', 1)");
		// U2 is a candidate only through this group membership; t2 gets no direct candidate-user
		// link.
		st.execute("insert into activiti.act_id_membership (user_id_, group_id_) values ('U2', 'G1')");
		// t1 has an assignee and no identity link, so it counts as claimed.
		st.execute("insert into activiti.act_ru_task (id_, rev_, name_, assignee_, create_time_) values ('t1', 1, 'a', 'U1', sysdate)");
		// t2 has no assignee; the candidate link below makes it open to group G1.
		st.execute("insert into activiti.act_ru_task (id_, rev_, name_, create_time_) values ('t2', 1, 'b', sysdate)");
		st.execute("insert into activiti.act_ru_identitylink (id_, rev_, type_, group_id_, task_id_) values ('l1', 1, 'candidate', 'G1', 't2')");
		// Both tasks get the same adid, so the adid filter cannot be what separates them.
		st.execute("insert into bpzone.ti_addition (tid, adid) values ('t1', 'A1')");
		st.execute("insert into bpzone.ti_addition (tid, adid) values ('t2', 'A1')");
		st.close();
		// WLEngineBPO.existsWorklistAboutAgg, scopes 1, 2 and 3
		String assigned = "select 1 from bpzone.worklist_assigned_view a where a.assignee_user_id = ? and a.adid = ? ";
		String unassigned = "select 1 from bpzone.worklist_unassigned_view a where a.candidate_user_id = ? and a.adid = ? ";
		String all = "select 1 "
				+ "  from bpzone.worklist_view a "
				+ " where (a.candidate_user_id = ? or a.assignee_user_id = ?) "
				+ "   and a.adid = ? ";
		// U1 finds its claimed task; U2 finds none here, since a candidacy is not a claim.
		assertEquals(1, column(assigned, "U1", "A1").size());
		assertEquals(0, column(assigned, "U2", "A1").size());
		// U2 reaches t2 through G1; U1 has no candidate link and finds nothing in the unassigned
		// view.
		assertEquals(1, column(unassigned, "U2", "A1").size());
		assertEquals(0, column(unassigned, "U1", "A1").size());
		// Each user is passed as both candidate and assignee, as the combined query takes them;
		// one row each shows the view gives t1 only to U1 and t2 only to U2, with no task listed
		// twice for one user.
		assertEquals(1, column(all, "U2", "U2", "A1").size());
		assertEquals(1, column(all, "U1", "U1", "A1").size());
	}
}
