/*
 * Drives AT work that has not run yet or has already finished. It selects ti_addition rows for
 * this application whose task point has an atofullname and whose atoworkflag is '1', '3', null or
 * empty. For each row it rechecks that the tid still exists. A '1' row has its task completed with
 * "btn_goNext"; any other row has its flag cleared and doAT re-run. Rows that
 * ReDoATWhenExceptionPWO resets to a null flag match this query on a later run.
 */
package com.solvovex.apps.process.component.at.pwo;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 重做尚未执行的AT，AT已完成的任务驱动流程流转
 *
 */
public class ReDoATWhenUnDoPWO extends PWO
{

	public PlanedWorkReport execute(String para) throws AppException,
			WorkException
	{
		PlanedWorkReport report;
		// If isPWIEEXceed() is false, no query runs and the count is zero.
		if(!isPWIEEXceed())
		{
				report = setReport(0, false);
		}
		else
		{
			String appid = BusinessNames.APPID;
			Sql sql = new Sql();
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			// 0：oracle，1：postgre
			int dbType = DatabaseSessionUtil.getDBType();
			if(dbType == 0 )
			{
				sqlBF.append("select a.tid, a.eid,a.atoworkflag ");
				sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
				sqlBF.append(" where a.tpid = b.tpid ");
				sqlBF.append("   and b.atofullname is not null ");
				sqlBF.append("   and a.pistartappid = ? ");
				sqlBF.append("   and (a.atoworkflag = '1' or a.atoworkflag = '3' or a.atoworkflag is null or a.atoworkflag='' )  ");
			}
			else if(dbType == 1)
			{
				sqlBF.append("select a.tid, a.eid,a.atoworkflag ");
				sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
				sqlBF.append(" where a.tpid = b.tpid ");
				sqlBF.append("   and b.atofullname is not null ");
				sqlBF.append("   and b.atofullname <> '' ");
				sqlBF.append("   and a.pistartappid = ? ");
				sqlBF.append("   and (a.atoworkflag = '1' or a.atoworkflag = '3' or a.atoworkflag is null or a.atoworkflag='' )  ");
			}
			else
			{
				// Unsupported database types throw before any query runs.
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}
			sql.setSql(sqlBF.toString());
			sql.setString(1, appid);

            DataStore ds = sql.executeQuery();
            if (ds == null || ds.rowCount() == 0)
            {
            	report = setReport(0, false);
            }
            else
            {
				for (int i = 0; i < ds.rowCount(); i++)
				{
					try
					{					
						String tid = ds.getString(i, "tid");
						String eid = ds.getString(i, "eid");
						// The flag value comes from the first select and is not re-read, so the
						// branch below uses its value at selection time.
						String atoworkflag=  ds.getString(i, "atoworkflag");
						sqlBF.setLength(0);
						// This is an existence check only: a tid deleted since the first select is
						// skipped, yet it still adds to the final count.
						sqlBF.append("select 1 ");
						sqlBF.append("  from bpzone.ti_addition a  ");
						sqlBF.append(" where a.tid = ?   ");
						sql.setSql(sqlBF.toString());
						sql.setString(1, tid);
						DataStore dstemp = new DataStore();
						dstemp = sql.executeQuery();
						if (dstemp == null || dstemp.rowCount() == 0)
						{
							continue;
						}
						else
						{
							// A '1' row is advanced by completing its task rather than re-running
							// the AT, and its flag is left as is.
							if("1".equals(atoworkflag))
							{
								CurrentUser cuser=new CurrentUser();
								cuser.setUserid("ReDoAT_AllDone");
								cuser.setUsername(appid+"驱动AT的流程流转");
								TaskUtil.completeTask(tid, "btn_goNext", cuser);
							}
							else
							{
			            		// Null-flag rows are updated to null again here, and that update
			            		// still reports a matched row, so their AT is re-run as well.
			            		sqlBF.setLength(0);
			            		sqlBF.append("update bpzone.ti_addition   ");
			            		sqlBF.append("   set atoworkflag = null ");
			            		sqlBF.append(" where tid = ?   ");				
			            		sql.setSql(sqlBF.toString());
			            		sql.setString(1, tid);
			            		int rowcount=sql.executeUpdate();
			            		// Clearing the flag happens even when there is no eid; the AT is
			            		// only started when both the update matched and an eid exists.
			            		if(rowcount!=0&&eid!=null&&!"".equals(eid))
			            		{
						    		CurrentUser cuser=new CurrentUser();
						    		cuser.setUserid("ReDoAT_UnDo");
						    		cuser.setUsername(appid+"重做尚未执行的AT");
				            		ProcessUtil.doAT(eid, cuser);
			            		}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						// The cause's trace is saved when one is present; otherwise the
						// exception's own trace is saved.
						Throwable e1 = e.getCause();
						if(e1==null)
						{
							e.printStackTrace(pw);
						}
						else
						{
							e1.printStackTrace(pw);
						}
						String errText = sw.toString();
						this.saveException(errText);
					}
				}
				// The count is the number of rows selected, not the number of tasks completed or
				// ATs started.
				report = setReport(ds.rowCount(), false);
            
            }
		
		}
		return report;
	}

}
