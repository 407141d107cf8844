/*
 * Runs receive tasks that have not been marked as failed. It selects the executions of this
 * application's process instances on task points of type '1' whose receivetask_workflag is null,
 * empty or '1', and passes each execution id to ReceiveTaskExecutor. Each failure is stored
 * through saveException without stopping the batch. The report counts the rows selected.
 */
package com.solvovex.apps.process.component.receivetask.pwo;

import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NormalReceivetaskPWO extends PWO {

	@Override
	public PlanedWorkReport execute(String xml) throws Exception {
		PlanedWorkReport report;
		// 首先判断自己的并发是否超过配置值
		if (this.isPWIEEXceed() == false) // 并发不超
		{
			// If isPWIEEXceed() returns false, a zero-count report is returned and the database is
			// not queried.
			report = setReport(0, false);
			return report;
		} else {
			Sql sql = new Sql();
			StringBuffer sqlBF = new StringBuffer();

			sqlBF.setLength(0);
			sqlBF.append("select e.id_ eid ");
			sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution e,    ");
			sqlBF.append("     bpzone.task_point         t,    ");
			sqlBF.append("     bpzone.pi_addition        pi,    ");
			sqlBF.append("     bpzone.ei_addition        m    ");
			sqlBF.append("where e.act_id_ = t.task_def_key_    ");
			sqlBF.append(" and e.proc_inst_id_ = pi.piid    ");
			sqlBF.append(" and e.id_ = m.eid   ");
			sqlBF.append(" and pi.pistartappid = ?   ");
			sqlBF.append(" and t.task_type='1' ");
			// This flag filter is the only difference from the '2'-only selection in
			// ErrorReceivetaskPWO, so rows flagged '2' are never picked up here.
			sqlBF.append(" and (m.receivetask_workflag is null or m.receivetask_workflag=''  or m.receivetask_workflag='1') ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, BusinessNames.APPID);

			DataStore tmpds = sql.executeQuery();
			if (tmpds == null || tmpds.rowCount() == 0) {
				report = setReport(0, false);
				return report;
			}
			for (int i = 0; i < tmpds.size(); i++) {
				// A new executor per row, plus a per-row catch, keeps one failing execution from
				// aborting the ones after it.
				try {
					ReceiveTaskExecutor re = new ReceiveTaskExecutor();
					re.executeReceivetask(tmpds.getString(i, "eid"));
				} catch (Exception e) {
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					// The wrapped cause's trace is preferred; with no cause, the exception's own
					// trace is written to the string.
					Throwable e1 = e.getCause();
					if (e1 == null)
						e.printStackTrace(pw);
					else
						e1.printStackTrace(pw);
					String errText = sw.toString(); // 把出错信息转换成了一个字符串
					saveException(errText);
				}
			}
			// Rows that threw are counted too, so the number equals the rows returned by the
			// query.
			report = setReport(tmpds.size(), false);
			return report;
		}
	}

}
