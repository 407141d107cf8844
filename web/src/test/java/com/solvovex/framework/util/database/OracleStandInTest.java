/*
 * Seeds one process definition, one running instance and two tasks through the application's
 * Spring dataSource, then checks the business objects and a direct query whose Oracle-only SQL H2
 * must answer as Oracle would. The seed runs once before the three tests, and all three read the
 * same rows and the same static user. Times are set relative to the clock at seeding: the instance
 * and tasks were created 27 h 5 min earlier and each task's atoexetime is 11 minutes earlier, and
 * the date assertions depend on both offsets.
 */
package com.solvovex.framework.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit.AnalysisIPayFruitUTO;
import com.solvovex.apps.process.detail.ProcessDetailBPO;
import com.solvovex.apps.process.detail.debug.PdVAPBPO;
import com.solvovex.apps.process.query.wlEngine.WLEngineBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.sql.Timestamp;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The given Oracle statements H2 can't run as Oracle does, through the application's dataSource (spring/dataSource.xml):
 * process ojs.1 has no time limit, its instance ojs-p1 two tasks b and a of a user with no act_id_user row.
 */
public class OracleStandInTest {

	/**
	 * Milliseconds per minute, used to shift the seeded timestamps back from the current clock.
	 */
	private static final long MINUTE = 60000;
	private static JdbcTemplate jdbc;
	/**
	 * Shared caller for every doMethod call; seed gives it the id ojsuser, the assignee of both
	 * seeded tasks, so the per-user queries find them.
	 */
	private static CurrentUser user = new CurrentUser();

	/**
	 * Builds the single-entry parameter object that each doMethod call here takes.
	 */
	private static DataObject para(String key, String value) throws Exception {
		DataObject para = new DataObject();
		para.put(key, value);
		return para;
	}

	@BeforeClass
	public static void seed() throws Exception {
		// Only the dataSource definition is loaded, and the seed rows go into the database it
		// connects to.
		jdbc = new JdbcTemplate(new ClassPathXmlApplicationContext("spring/dataSource.xml").getBean("dataSource", DataSource.class));
		user.setUserid("ojsuser");
		user.setUsername("ojsuser");
		long now = System.currentTimeMillis();
		// 27 h 5 min is 1625 minutes back: rounded to whole days this is 1, and split into day and
		// hour parts it is 1 day 3 hours, the values dateDifferencesAreFractionalDays expects.
		Timestamp created = new Timestamp(now - (27 * 60 + 5) * MINUTE);
		// standardflag '0' is what refrehTopForm shows as 普适; nothing here sets a time limit,
		// which is why gjsj reads 10000 from PDABean and 0 from fwPageProVerInfo.
		jdbc.update("insert into bpzone.process_define (pdid, pdaid, pdlabel, standardflag) values ('ojs', 'ojs.1', 'ojs', '0')");
		jdbc.update("insert into bpzone.process_define_in_activiti (pdaid, pdid, pdlabel) values ('ojs.1', 'ojs', 'ojs')");
		jdbc.update("insert into bpzone.pi_addition (piid, pdaid, pdid, pistartappid, createtime) values ('ojs-p1', 'ojs.1', 'ojs', 'OJS', ?)", created);
		jdbc.update("insert into bpzone.pi_hi_addition (piid, pdaid, pdid) values ('ojs-p1', 'ojs.1', 'ojs')");
		jdbc.update("insert into activiti.act_ru_execution (id_, rev_, proc_inst_id_) values ('ojs-p1', 1, 'ojs-p1')");
		// b is inserted before a, so the listagg test sees whether the names come back in insert
		// order or sorted; it accepts either.
		for (String t : new String[] { "b", "a" }) {
			// No act_id_user row is seeded for ojsuser, so joins to user names find no partner,
			// which outerJoinsKeepUnmatchedRows relies on.
			jdbc.update("insert into activiti.act_ru_task (id_, rev_, proc_inst_id_, name_, assignee_, create_time_) values (?, 1, 'ojs-p1', ?, 'ojsuser', ?)",
					"ojs-" + t, t, created);
			jdbc.update("insert into activiti.act_hi_taskinst (id_, proc_inst_id_, name_, assignee_, start_time_) values (?, 'ojs-p1', ?, 'ojsuser', ?)",
					"ojs-" + t, t, created);
			// Each task's atoexetime is 11 minutes before seeding; the minute differences in
			// dateDifferencesAreFractionalDays are measured from this value.
			jdbc.update("insert into bpzone.ti_addition (tid, piid, atoexetime) values (?, 'ojs-p1', ?)", "ojs-" + t,
					new Timestamp(now - 11 * MINUTE));
		}
	}

	/** The (+) outer joins keep the rows with no partner, its columns null (PDABean, PdVAPBPO, ProcessDetailBPO). */
	@Test
	public void outerJoinsKeepUnmatchedRows() throws Exception {
		PDABean pda = PDABean.createNewPDABean("ojs.1");
		assertEquals("ojs", pda.getPdid());
		assertEquals(10000, pda.getGjsj()); // no time limit

		DataStore topform = new PdVAPBPO().doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProVerInfo", para("pdid", "ojs"), user).getDataStore("topform");
		assertEquals("0", topform.getString(0, "gjsj"));
		topform = new PdVAPBPO().doMethod(GlobalNames.DEFAULT_BIZ, "refrehTopForm", para("pdid", "ojs"), user).getDataStore("topform");
		assertEquals(1, topform.rowCount());
		assertEquals("普适", topform.getString(0, "standardflag"));

		DataStore tasks = new ProcessDetailBPO().doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para("piid", "ojs-p1"), user).getDataStore("tasklist");
		// Both tasks survive the outer join although their assignee has no user row; the name
		// column comes back null instead.
		assertEquals(2, tasks.rowCount());
		assertNull(tasks.getString(0, "completename"));
		DataStore grid = new ProcessDetailBPO().doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessGridPI", para("piid", "ojs-p1"), user).getDataStore("gridvds");
		assertEquals(2, grid.rowCount());
		assertNull(grid.getString(0, "assigneename_sum"));
	}

	/** LISTAGG ... WITHIN GROUP joins the task names of each instance (WLEngineBPO.getAllPIByUserInApp). */
	@Test
	public void listaggJoinsTheGroup() throws Exception {
		DataStore vds = new WLEngineBPO().doMethod(GlobalNames.DEFAULT_BIZ, "getAllPIByUserInApp", para("appid", "OJS"), user).getDataStore("vds");
		assertEquals(1, vds.rowCount());
		String tdlabel = vds.getString(0, "tdlabel");
		// Nothing in the seed fixes the order inside the brackets, so either join order passes.
		assertTrue(tdlabel, tdlabel.equals("等待：【a,b】") || tdlabel.equals("等待：【b,a】"));
	}

	/**
	 * A date minus a date is fractional days: 11 minutes after atoexetime the task may go on (AnalysisIPayFruitUTO),
	 * and the shapes the other statements take give minutes, days and the stay "1天3小时" of a task created 27 h 5 min ago.
	 */
	@Test
	public void dateDifferencesAreFractionalDays() throws Exception {
		DataObject can = new AnalysisIPayFruitUTO().doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para("tid", "ojs-a"), user);
		assertEquals("true", can.getString("candofalg"));

		// m2 formats the bound timestamp to whole seconds and parses it back, so it differs from
		// m1 only by the dropped fraction; d rounds 1625 / 1440 ≈ 1.13 days to 1; tlsj extracts
		// day 1 and hour 3 from the same interval.
		Map<String, Object> row = jdbc.queryForMap("select (sysdate - atoexetime)*24*60 m1,"
				+ " (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 m2,"
				+ " ROUND(TO_NUMBER(cast(sysdate as date) - cast( atoexetime as date))*24*60) m3,"
				+ " ROUND(cast(to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') as date) - cast(createtime as date)) d,"
				+ " extract(day from(sysdate - createtime))||'天'||extract(hour from(sysdate - createtime))||'小时' tlsj"
				+ " from bpzone.ti_view where tid = ?", new Timestamp(System.currentTimeMillis()), "ojs-a");
		// The 0.1-minute tolerance holds only if fewer than about 6 seconds pass between seeding
		// and this query.
		assertEquals(11, ((Number) row.get("M1")).doubleValue(), 0.1);
		assertEquals(11, ((Number) row.get("M2")).doubleValue(), 0.1);
		// ROUND gives exactly 11 as long as less than 30 seconds have passed since seeding.
		assertEquals(11, ((Number) row.get("M3")).intValue());
		assertEquals(1, ((Number) row.get("D")).intValue());
		assertEquals("1天3小时", row.get("TLSJ"));
	}
}
