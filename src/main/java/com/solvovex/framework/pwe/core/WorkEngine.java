/*
 * Quartz job that the scheduler fires each minute. It first checks the application version, then
 * loads the instances that may run now and starts one LockPWI thread per instance, so instances
 * run in parallel. An instance is picked when the current time lies in its trigger window, its
 * definition is enabled, unpaused and owned by this application instance, and it has not run today
 * in that window, or its interval has passed since a run.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * 计划任务engine。每分钟调用一次，为可用的计划任务实例启动锁定线程
 */
public class WorkEngine implements StatefulJob {

	/**
	 * As a StatefulJob, Quartz does not start a new run of this job while the previous one is
	 * still executing.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		//校验版本
		try {
			// A false version check or any exception from it skips this minute; the next firing
			// tries again.
			if(!BusinessCustomHandler.checkAppVersion()){
				return;
			}
		} catch (Exception e) {
			return;
		}		
		
		// 获取可用PWI并为每个PWI启动LockPWI线程
		try {
			// An AppException while loading or iterating is caught below and ends this minute's
			// round without starting further threads.
			DataStore availiblePWIList = loadAvailiblePWI();
			for (int i = 0; i < availiblePWIList.size(); i++) {
				WorkBean wb = (WorkBean) availiblePWIList.getObject(i, "pwi");
				LockPWI lockPWI = new LockPWI(wb);
				// Threads are not joined, so execute returns at once; lock contention between
				// processes is handled inside LockPWI.
				Thread thread = new Thread(lockPWI);
				thread.start();
				
			}
		} catch (AppException e) {
		}
	}

	/**
	 * 获取可用PWI列表
	 * 
	 * @return 可用PWI列表
	 */
	private DataStore loadAvailiblePWI() throws AppException {
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();

		// Builds the same query for DB type 0 (sysdate) or type 1 (current_timestamp): trigger
		// window containing now, start inclusive and end exclusive, availableflag '1', no active
		// pause, and this application's instance id.
		if (DatabaseSessionUtil.getDBType() == 0) {

			sqlBF.setLength(0);
			
			sqlBF.append(" select distinct startclock, endclock, startminute, endminute, interval, a.pwdid ,c.pwiid ");
			sqlBF
					.append("   from pwe.planed_work_trigger a, pwe.planed_work_define b ,pwe.planed_work_instance c  ");
			sqlBF
					.append("  where (to_number(to_char(sysdate, 'hh24'), '99') > a.startclock or                     ");
			sqlBF
					.append("        to_number(to_char(sysdate, 'hh24'), '99') = a.startclock and                     ");
			sqlBF
					.append("        to_number(to_char(sysdate, 'mi'), '99') >= a.startminute)                        ");
			sqlBF
					.append("    and (to_number(to_char(sysdate, 'hh24'), '99') < a.endclock or                       ");
			sqlBF
					.append("        to_number(to_char(sysdate, 'hh24'), '99') = a.endclock and                       ");
			sqlBF
					.append("        to_number(to_char(sysdate, 'mi'), '99') < a.endminute)                           ");
			sqlBF.append("    and a.pwdid = b.pwdid                                                                ");
			sqlBF.append("    and b.availableflag = '1'                                                            ");
			// A definition is skipped only while now lies strictly between pausebegintime and
			// pauseendtime; there is no three-day cap here, unlike PWO.isWorkCanceled.
			sqlBF
					.append("    and (b.pausebegintime is null or b.pauseendtime is null or b.pausebegintime >= sysdate or b.pauseendtime <= sysdate)                      ");
			sqlBF.append("    and b.appinstanceid = ?                                                              ");
			sqlBF.append("    and a.pwdid = c.pwdid                                                                ");
			sqlBF.append("  order by a.startclock, a.startminute                                                   ");
		}else if(DatabaseSessionUtil.getDBType() == 1){

			sqlBF.setLength(0);
			sqlBF
							.append(" select  distinct startclock, endclock, startminute, endminute, interval, a.pwdid ,c.pwiid ");
			sqlBF
							.append("   from pwe.planed_work_trigger a, pwe.planed_work_define b ,pwe.planed_work_instance c  ");
			sqlBF
							.append("  where (to_number(to_char(current_timestamp, 'hh24'), '99') > a.startclock or                     ");
			sqlBF
							.append("        to_number(to_char(current_timestamp, 'hh24'), '99') = a.startclock and                     ");
			sqlBF
							.append("        to_number(to_char(current_timestamp, 'mi'), '99') >= a.startminute)                        ");
			sqlBF
							.append("    and (to_number(to_char(current_timestamp, 'hh24'), '99') < a.endclock or                       ");
			sqlBF
							.append("        to_number(to_char(current_timestamp, 'hh24'), '99') = a.endclock and                       ");
			sqlBF
							.append("        to_number(to_char(current_timestamp, 'mi'), '99') < a.endminute)                           ");
			sqlBF.append("    and a.pwdid = b.pwdid                                                                ");
			sqlBF.append("    and b.availableflag = '1'                                                            ");
			sqlBF
							.append("    and ((b.pausebegintime is null or b.pauseendtime is null or b.pausebegintime >= current_timestamp or b.pauseendtime <= current_timestamp))                       ");
			sqlBF.append("    and b.appinstanceid = ?                                                              ");
			sqlBF.append("    and a.pwdid = c.pwdid                                                                ");
			sqlBF.append("  order by a.startclock, a.startminute                                                   ");
		}

		sql.setSql(sqlBF.toString());
		// The application id fills the only placeholder, appinstanceid.
		sql.setString(1, BusinessNames.APPID);
		DataStore pwids = sql.executeQuery();
		DataStore availiblePWIList;
		// Candidates are copied into a new store so that only rows passing the interval check
		// below are returned.
		if (pwids != null && pwids.rowCount() != 0) {
			availiblePWIList = new DataStore();
			for (int i = 0; i < pwids.size(); i++) {
				String pwdid = pwids.getString(i, "pwdid");
				String pwiid = pwids.getString(i, "pwiid");
				int startclock = pwids.getInt(i, "startclock");
				int startminute = pwids.getInt(i, "startminute");
				int endclock = pwids.getInt(i, "endclock");
				int endminute = pwids.getInt(i, "endminute");
				int vinterval = pwids.getInt(i, "interval");
				WorkBean wb = new WorkBean();
				// 查询当天该时段内上次运行距今的分钟数
				sqlBF.setLength(0);
				// Finds runs of this instance started today inside the same window and gives
				// minutes since their start: Oracle date subtraction gives days, times 24*60; on
				// type 1, epoch seconds divided by 60.
				if (DatabaseSessionUtil.getDBType() == 0) {
					sqlBF
							.append(" select (sysdate - starttime)*24*60 intval from pwe.planed_work_run_info where pwiid = ?   ");
					sqlBF
							.append("  and  (to_number(to_char(starttime,'hh24'), '99')> ?                                              ");
					sqlBF
							.append("        or  to_number(to_char(starttime,'hh24'), '99') = ?  and to_number(to_char(starttime,'mi'), '99')>= ? )  ");
					sqlBF.append("        and      ");
					sqlBF
							.append("        (to_number(to_char(starttime,'hh24'), '99')< ?                                                  ");
					sqlBF
							.append("        or  to_number(to_char(starttime,'hh24'), '99')= ? and to_number(to_char(starttime,'mi'), '99')<? )    ");
					sqlBF
							.append("        and  to_char(starttime,'yyyymmdd')=to_char(sysdate,'yyyymmdd')    ");
				}else if(DatabaseSessionUtil.getDBType() == 1){
					sqlBF
							.append(" select extract(epoch from (current_timestamp - starttime))/60 intval from pwe.planed_work_run_info where pwiid = ?   ");
					sqlBF
							.append("  and  (to_number(to_char(starttime,'hh24'), '99')> ?                                              ");
					sqlBF
							.append("        or  to_number(to_char(starttime,'hh24'), '99') = ?  and to_number(to_char(starttime,'mi'), '99')>= ? )  ");
					sqlBF.append("        and      ");
					sqlBF
							.append("        (to_number(to_char(starttime,'hh24'), '99')< ?                                                  ");
					sqlBF
							.append("        or  to_number(to_char(starttime,'hh24'), '99')= ? and to_number(to_char(starttime,'mi'), '99')<? )    ");
					sqlBF
							.append("        and  to_char(starttime,'yyyymmdd')=to_char(current_timestamp,'yyyymmdd')    ");
				}

				// The window bounds fill placeholders 2 to 7 in query order: start hour twice with
				// start minute, then end hour twice with end minute.
				sql.setSql(sqlBF.toString());
				sql.setString(1, pwiid);
				sql.setInt(2, startclock);
				sql.setInt(3, startclock);
				sql.setInt(4, startminute);
				sql.setInt(5, endclock);
				sql.setInt(6, endclock);
				sql.setInt(7, endminute);
				DataStore lasttimeds = sql.executeQuery();
				if ((lasttimeds != null) && (lasttimeds.rowCount() != 0)) {
					// With interval 0, an instance that has already run today in this window is
					// not picked again.
					if (vinterval != 0) {
						
						double intval = lasttimeds.getDouble(0, "intval");
						// Only the first returned row is checked. Example: interval 30 and 45
						// minutes elapsed means 45 >= 30, so it is picked; 10 minutes means it is
						// skipped. A negative value, a start time in the future, is also picked.
						if (intval >= vinterval || intval < 0) {
							wb.setInterval(vinterval);
							wb.setPwdid(pwdid);
							wb.setPwiid(pwiid);
							availiblePWIList.put(availiblePWIList.rowCount(),
									"pwi", wb);
						}
					}
				} else {
					// No run today in this window, so the instance is picked whatever its
					// interval.
					wb.setInterval(vinterval);
					wb.setPwdid(pwdid);
					wb.setPwiid(pwiid);
					availiblePWIList.put(availiblePWIList.rowCount(), "pwi", wb);
				}
			}
		} else {
			// With no candidate rows, the query's own result is returned as is.
			availiblePWIList = pwids;
		}
		return availiblePWIList;
	}

}
