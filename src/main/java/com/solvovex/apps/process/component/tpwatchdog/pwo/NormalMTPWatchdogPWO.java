/*
 * Collects every tid whose task point has a watchdog class and priority 'm' and whose workflag is
 * null, empty or '1', restricted to the current application id, then executes the watchdog for
 * each tid through TPWatchdogExecutor. Oracle and PostgreSQL each get their own query text, and an
 * unsupported database type throws before anything runs. Per-row failures are written through
 * saveException so the loop can continue. The report returned holds the total number of rows
 * selected.
 */
package com.solvovex.apps.process.component.tpwatchdog.pwo;

import com.solvovex.apps.process.component.tpwatchdog.TPWatchdogExecutor;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 正常处理看门狗，中优先级的
 */
public class NormalMTPWatchdogPWO extends PWO {
	@Override
	public PlanedWorkReport execute(String xml) throws Exception {
		// If isPWIEEXceed() is false, the method returns a count of 0 straight away.
		if (isPWIEEXceed() == false) {
			return setReport(0, false);
		}
		PlanedWorkReport report = null ;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// 0: oracle
		if (DatabaseSessionUtil.getDBType() == 0) {
			sqlBF.append("select a.tid   ");
			sqlBF.append("from bpzone.ti_addition a,   ");
			sqlBF.append("     bpzone.task_point h  ");
			sqlBF.append("where a.tpid=h.tpid   ");
			sqlBF.append("      and a.pistartappid=?  ");
			// On Oracle this single null check suffices, since '' is stored as null.
			sqlBF.append("      and h.tpwatchdogclass is not null  ");
			sqlBF.append("      and h.tpwatchdog_priority='m'  ");
			// Null, '' or '1' qualify, so a row flagged '2' is skipped here.
			sqlBF.append("      and (a.tpwatchdog_workflag is null  or a.tpwatchdog_workflag='' or a.tpwatchdog_workflag='1') ");
		}
		// 1: postgre
		else if (DatabaseSessionUtil.getDBType() == 1) {
			sqlBF.append("select a.tid   ");
			sqlBF.append("from bpzone.ti_addition a,   ");
			sqlBF.append("     bpzone.task_point h  ");
			sqlBF.append("where a.tpid=h.tpid   ");
			sqlBF.append("      and a.pistartappid=?  ");
			sqlBF.append("      and h.tpwatchdogclass is not null  ");
			// PostgreSQL needs this line, as there an empty class is not null.
			sqlBF.append("      and h.tpwatchdogclass <> ''  ");
			sqlBF.append("      and h.tpwatchdog_priority='m'  ");
			sqlBF.append("      and (a.tpwatchdog_workflag is null  or a.tpwatchdog_workflag='' or a.tpwatchdog_workflag='1') ");
		} else {
			// Neither 0 nor 1 means an unsupported type, and the run stops here.
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, BusinessNames.APPID);
		DataStore tmpds = sql.executeQuery();
		
		// An empty or null result goes straight to a zero-count report.
		if (tmpds != null && tmpds.rowCount() != 0) {
			for(int i=0;i<tmpds.size();i++){
				// Each tid is isolated in its own try, so one exception does not abort the batch.
				try {
					TPWatchdogExecutor te = new TPWatchdogExecutor();
					te.executeWatchdog(tmpds.getString(i, "tid"));
				} catch (Exception e) {
		            e.printStackTrace();
		            StringWriter sw = new StringWriter();
		            PrintWriter pw = new PrintWriter(sw);
		            // The wrapped exception's trace is preferred, with a fallback to the caught
		            // one's own trace.
		            Throwable e1 = e.getCause();
		            if (e1 == null) {
		                e.printStackTrace(pw);
		            } else {
		                e1.printStackTrace(pw);
		            }
		            String errText = sw.toString();
		            saveException(errText);
				}
			}
			// For example, two rows, both failing, still report 2.
			report = setReport(tmpds.size(), false);
		} else {
			report = setReport(0, false);
		}
		return report;
	}
}
