/*
 * Re-runs stalled or failed AT steps for the current application: it selects ti_addition rows
 * whose task point has an atofullname and whose atoworkflag is '0' or '2', or is '4' with
 * atoexetime more than ten minutes old. For each row with an eid, it clears the flag and then
 * calls ProcessUtil.doAT. A failure on one row is logged and the loop moves on to the next row.
 * The report counts every selected row.
 */
package com.solvovex.apps.process.component.at.pwo;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 重做执行异常或执行超时的AT
 *
 */
public class ReDoATWhenExceptionPWO extends PWO
{
	public PlanedWorkReport execute(String para) throws WorkException,AppException
	{
		PlanedWorkReport report;
		// When isPWIEEXceed() returns false, nothing is queried and the report count is zero.
		if(!isPWIEEXceed())
		{
				report = setReport(0, false);
		}
		else
		{
				String appid = BusinessNames.APPID;
				Sql sql = new Sql();
				StringBuffer sqlBF = new StringBuffer();
				// 0：oracle，1：postgre
				if(DatabaseSessionUtil.getDBType() == 0 )
				{
						sqlBF.setLength(0);
			            sqlBF.append("select a.tid, a.eid ");
			            sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
			            sqlBF.append(" where a.tpid = b.tpid ");
			            sqlBF.append("   and b.atofullname is not null ");
			            sqlBF.append("   and a.pistartappid = ? ");
			            sqlBF.append("   and (a.atoworkflag = '0' or a.atoworkflag = '2' or ");
			            // Oracle date subtraction gives days, so multiplying by 24*60 gives
			            // minutes. For example, 0.01 days becomes 14.4, which rounds to 14, which
			            // is greater than 10, so the row qualifies.
			            sqlBF.append("       ( ROUND(TO_NUMBER(cast(sysdate as date) - cast( a.atoexetime as date))*24*60)>10 ");
			            sqlBF.append("        and a.atoworkflag = '4')) ");
			            sql.setSql(sqlBF.toString());
			            sql.setString(1, appid);
				}
				else if(DatabaseSessionUtil.getDBType() == 1)
				{
						sqlBF.setLength(0);
			            sqlBF.append("select a.tid, a.eid  ");
			            sqlBF.append("from bpzone.ti_addition a, bpzone.task_point b  ");
			            sqlBF.append("where a.tpid = b.tpid  ");
			            sqlBF.append("      and b.atofullname is not null  ");
			            // PostgreSQL keeps '' distinct from null, so empty names are excluded
			            // explicitly; Oracle stores '' as null, so the not-null test above already
			            // covers them.
			            sqlBF.append("      and b.atofullname <> ''  ");
			            sqlBF.append("      and a.pistartappid = ?  ");
			            sqlBF.append("      and (a.atoworkflag = '0' or a.atoworkflag = '2' or  ");
			            // Epoch seconds divided by 60 gives minutes. For example, 660 seconds is
			            // 11 minutes, which qualifies; the to_char/to_timestamp round-trip drops
			            // fractions of a second from the parameter.
			            sqlBF.append("          ( ROUND(extract(epoch from (cast( to_timestamp(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') as timestamp) - cast( a.atoexetime as timestamp)))/60))>10  ");
			            sqlBF.append("           and a.atoworkflag = '4')    ");
			            sql.setSql(sqlBF.toString());
			            sql.setString(1, appid);
			            // Here "now" comes from DateUtil.getDBDate() as bound parameter 2, whereas
			            // the Oracle branch uses sysdate inside the SQL.
			            sql.setDate(2, DateUtil.getDBDate());
				}
				else 
				{
					// An unsupported type throws before any query runs, so no rows are touched.
					throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
				}
	            

	            DataStore dstemp = sql.executeQuery();
	            if (dstemp == null || dstemp.rowCount() == 0)
	            {
	            	report = setReport(0, false);
	            }
	            else
	            {
	            	// sql and sqlBF are reused for each row's update; the selected rows are
	            	// already held in dstemp.
	            	for(int i=0;i<dstemp.rowCount();i++)
	            	{
	            		try
	            		{
		            		String tid=dstemp.getString(i, "tid");
		            		String eid=dstemp.getString(i, "eid");
		            		// A row without an eid is neither reset nor re-run, but it is still
		            		// counted at the end.
		            		if(eid==null||"".equals(eid))
		            			continue;
		            		sqlBF.setLength(0);
		            		sqlBF.append("update bpzone.ti_addition   ");
		            		sqlBF.append("   set atoworkflag = null ");
		            		sqlBF.append(" where tid = ? ");				
		            		sql.setSql(sqlBF.toString());
		            		sql.setString(1, tid);
		            		int rowcount=sql.executeUpdate();
		            		// doAT runs only if the update matched a row, so a tid that vanished
		            		// after the select is not dispatched.
		            		if(rowcount!=0)
		            		{
					    		// The fixed userid marks actions taken by this job.
					    		CurrentUser cuser=new CurrentUser();
					    		cuser.setUserid("ReDoAT_Exception");
					    		cuser.setUsername(appid+"重做异常AT");
			            		ProcessUtil.doAT(eid, cuser);
		            		}
	            		}
	            		catch(Exception e)
	            		{
							e.printStackTrace();
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							// The cause's stack trace is saved in preference to the wrapper's; the
							// wrapper itself is already printed to stderr above.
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
	            	// The count is rowCount, so skipped and failed rows are included.
	            	report = setReport(dstemp.rowCount(),false);
	            }
	            
			
		}
		return report;
	}

}
