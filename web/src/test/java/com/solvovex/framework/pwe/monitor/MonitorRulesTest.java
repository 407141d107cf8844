/*
 * Runs the pause rule and the enabled-work view through PweBPO, and the SQL trial check and the
 * closed-thread detail through SystemMonitorBPO. Each is called through doMethod with the default
 * business name. Rows are inserted straight into the pwe and sep tables with Sql before each call
 * and read back the same way. startDatabase loads the data source context once, before any test.
 */
package com.solvovex.framework.pwe.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.systemmonitor.SystemMonitorBPO;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Rules of the monitor pages: pausing a planned work, and the SQL trial run. */
public class MonitorRulesTest {

	@BeforeClass
	public static void startDatabase() {
		new ClassPathXmlApplicationContext("spring/dataSource.xml");
	}

	@Test
	public void pauseEndsWholeDaysLaterAtTheSameTimeOfDay() throws Exception {
		Sql sql = new Sql();
		// An enabled work (availableflag 1) whose appinstanceid is MRT, the value loadEnableWork
		// is pointed at below.
		sql.setSql("insert into pwe.planed_work_define (pwdid, pwdname, availableflag, appinstanceid) values ('mrt1', 'test', '1', 'MRT')");
		sql.executeUpdate();
		// One trigger, serial 1, from 8:00 to 18:00 with interval 15; that interval is what the
		// monitor's time text is checked for.
		sql.setSql("insert into pwe.planed_work_trigger (pwdid, serial, startclock, startminute, endclock, endminute, interval) values ('mrt1', 1, 8, 0, 18, 0, 15)");
		sql.executeUpdate();
		CurrentUser user = new CurrentUser();
		user.setUsername("admin");
		DataObject para = new DataObject();
		para.put("pwdid", "mrt1");
		// pausetime 1 gives a one-day pause. The check below expects end minus begin within a
		// minute of 24 × 3600 × 1000 = 86,400,000 ms.
		para.put("pausetime", "1");

		// pauseFlag 0 answers a pause that was made; the repeat call gets 1.
		assertEquals("0", new PweBPO().doMethod(GlobalNames.DEFAULT_BIZ, "pause", para, user).getString("pauseFlag"));
		sql.setSql("select pausebegintime, pauseendtime from pwe.planed_work_define where pwdid = 'mrt1'");
		DataStore row = sql.executeQuery();
		long pause = row.getDate(0, "pauseendtime").getTime() - row.getDate(0, "pausebegintime").getTime();
		assertTrue("pause of " + pause + " ms", Math.abs(pause - 24 * 3600 * 1000L) < 60 * 1000L);
		// already paused: a second pause is refused
		assertEquals("1", new PweBPO().doMethod(GlobalNames.DEFAULT_BIZ, "pause", para, user).getString("pauseFlag"));
		// the work's monitor page shows the pause and the trigger's plan
		String appid = BusinessNames.APPID;
		// APPID is a static shared by every test. It is set to MRT, the work's appinstanceid, for
		// loadEnableWork and restored in finally.
		BusinessNames.APPID = "MRT";
		try {
			DataStore pwd = new PweBPO().doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWork", para, user).getDataStore("pwdds");
			assertEquals("1", pwd.getString(0, "pauseflag"));
			assertTrue(pwd.getString(0, "time"), pwd.getString(0, "time").contains("每15分钟执行一次"));
		} finally {
			BusinessNames.APPID = appid;
		}
	}

	/**
	 * Each statement must raise BusinessException with the query-only message. An upper-case
	 * DELETE and a truncate are both refused, and fail(sql) names any statement that gets through.
	 */
	@Test
	public void sqlTrialRefusesWritesInAnyCase() throws Exception {
		// a statement that is not a query is refused too, though it names no insert, update or delete
		for (String sql : new String[] { "DELETE FROM pwe.planed_work_define", "truncate table pwe.planed_work_define" }) {
			DataObject para = new DataObject();
			para.put("trysqlstr", sql);
			try {
				new SystemMonitorBPO().doMethod(GlobalNames.DEFAULT_BIZ, "checkSqlCanExecute", para, new CurrentUser());
				fail(sql);
			} catch (BusinessException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("只能用作查询"));
			}
		}
	}

	@Test
	public void closedThreadWithoutSqlShowsItsRunTime() throws Exception {
		Sql sql = new Sql();
		// A thread with sqlnumber 0 whose end time is two seconds after its start.
		sql.setSql("insert into sep.m_monitor_thread_info (uuid, clientip, starttime, endtime, sqlnumber) values ('mrt-nosql', '10.0.0.8',"
				+ " timestamp '2024-01-01 10:00:00', timestamp '2024-01-01 10:00:02', 0)");
		sql.executeUpdate();
		DataObject para = new DataObject();
		para.put("uuid", "mrt-nosql");
		DataObject detail = new SystemMonitorBPO().doMethod(GlobalNames.DEFAULT_BIZ, "queryclosedThreadSQLDetail", para, new CurrentUser());
		// threadAllRunTime is end minus start in milliseconds: two seconds gives 2000, and no SQL
		// rows are listed.
		assertEquals(2000, detail.getDataStore("threadInfo").getInt(0, "threadAllRunTime"));
		assertEquals(0, detail.getDataStore("tracesqldetail").rowCount());
	}
}
