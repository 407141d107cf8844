/*
 * Abstract base for one planned task, whose subclasses implement execute. The runner sets the
 * instance id, start time and interval, and the task then asks the database whether it has been
 * disabled or paused, whether now lies in its trigger window, and whether it has run longer than
 * its interval. Log and exception lines are buffered in memory and handed back together through
 * getLog.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.Date;

/**
 * 计划任务基类
 */
public abstract class PWO {
	/**
	 * Instance id; the database checks in this class filter on it, so it must be set first.
	 */
	private String pwiid;
	private DataStore logds;
	private DataStore exceptionlogds;
	private Date starttime;
	/**
	 * Interval in minutes, compared against elapsed run time in isIntervalEEXceed.
	 */
	private int interval;

	/**
	 * 设置计划任务实例id
	 */
	public void setPwiid(String vpwiid) {
		this.pwiid = vpwiid;
	}

	/**
	 * 设置计划任务开始运行时间
	 */
	public void setStarttime(Date time) {
		this.starttime = time;
	}

	/**
	 * 设置计划试任务实例间隔时间
	 */
	public void setInterval(int interv) {
		this.interval = interv;
	}

	/**
	 * 
	 * @return 计划任务是否已取消，如果已取消，请立即返回
	 */
	public boolean isWorkCanceled() throws AppException {
		// Defaults to true, so an instance with no matching row counts as canceled.
		DataStore vds = new DataStore();
		String availableflag = "";
		boolean flag = true;
		Date pauseBeginTime = null;
		Date pauseEndTime = null;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		
		try {
			sqlBF.append(" select a.availableflag,a.pausebegintime,a.pauseendtime ");
			sqlBF.append(" from pwe.planed_work_define a,                        ");
			sqlBF.append("      pwe.planed_work_instance b                       ");
			sqlBF.append(" where a.pwdid = b.pwdid                               ");
			sqlBF.append("   and b.pwiid = ?                                     ");
			
			sql.setSql(sqlBF.toString());
			sql.setString(1, this.pwiid);
			vds = sql.executeQuery();
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (vds.rowCount() != 0) {
			try {
				availableflag = vds
						.getString(0, "availableflag");
				pauseBeginTime = vds
						.getDate(0, "pausebegintime");
				pauseEndTime = vds
						.getDate(0, "pauseEndTime");
			} catch (AppException e) {
			}

			// A missing, empty or "0" availability flag ends the check as canceled.
			if (availableflag == null || availableflag.equals("")
					|| availableflag.equals("0")) {
				// 计划任务不可用，视为已取消
				flag = true;
			} else if ((pauseBeginTime == null) || (pauseEndTime == null)) {
				flag = false;
			}
			else if (pauseBeginTime.after(pauseEndTime)) {
				flag = false;
			} else {
				// 暂停时长最多3天
				if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3)))
					pauseEndTime = DateUtil.addDay(pauseBeginTime, 3);
				// The pause window is checked against database time, capped at three days after
				// its start. Example: a pause from Mon 10:00 to Fri 10:00 ends Thu 10:00, so at
				// Thu 11:00 this returns false. Both ends count as paused.
				Date now = DateUtil.getDBTime();
				if (now.before(pauseBeginTime))
					flag = false;
				else if (now.after(pauseEndTime)) {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 返回计划任务情况对象，返回信息包括工作完成的对象数和是否有对象要做双工作指示
	 * @param objectDoneNumber
	 *            int 工作完成的对象数
	 * @param existsObjectToDual
	 *            boolean, 是否有对象要做双工作指示
	 * @return PlanedWorkReport
	 * @throws AppException
	 */
	public PlanedWorkReport setReport(int objectDoneNumber,
			boolean existsObjectToDual) throws AppException {
		if (existsObjectToDual == false && true == existsObjectToDual) {
			throw new AppException("PlanedWorkReport对象的objectDoneNumber值只能为true或false。");
		}

		PlanedWorkReport taskReport = new PlanedWorkReport();
		taskReport.setObjectDoneNumber(objectDoneNumber);
		taskReport.setExistsObjectToDual(existsObjectToDual);
		return taskReport;
	}

	/**
	 * 保存日志
	 * 
	 * @param logInfo
	 */
	public void saveLog(String logInfo) throws WorkException, AppException {
		// Null text is rejected; lines are appended at index rowCount(), so they keep call order
		// (0, 1, 2 and so on).
		if (logInfo == null) {
			throw new WorkException("调用saveLog入参为null,请检查");
		}
		if (logds == null)
			logds = new DataStore();
		logds.put(logds.rowCount(), "loginfo", logInfo);
	}

	/**
	 * 保存异常日志
	 * 
	 * @param logInfo
	 * @throws WorkException
	 * @throws AppException
	 */
	public void saveException(String logInfo) throws WorkException, AppException {
		if (logInfo == null) {
			throw new WorkException("调用saveException入参为null,请检查");
		}
		if (exceptionlogds == null)
			exceptionlogds = new DataStore();
		exceptionlogds.put(exceptionlogds.rowCount(), "loginfo", logInfo);
	}

	/**
	 * @return 日志信息数据集
	 */
	public DataObject getLog() throws AppException {
		// Each key is added only when its buffer holds at least one line, so a task that logged
		// nothing gets an empty object.
		DataObject result = new DataObject();
		if (logds != null && logds.rowCount() != 0) {
			result.put("log", logds);

		}
		if (exceptionlogds != null && exceptionlogds.rowCount() != 0) {
			result.put("exception", exceptionlogds);
		}
		return result;
	}

	/**
	 * 计划任务具体实现类
	 */
	public abstract PlanedWorkReport execute(String s) throws Exception;

	/**
	 * 判断当前时间是否处于计划任务配置表中设定的时段内
	 */
	public boolean isPWIEEXceed() throws WorkException, AppException {
		// True when the database's current time lies in the instance's trigger window, start
		// inclusive and end exclusive. Example: with a window from 8:30 to 17:00, 8:30 gives true
		// and 17:00 gives false.
		boolean isPWIEEXceed = true;
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		DataStore triggerds=null;
		
			// DB type 0 reads the clock with sysdate and type 1 with current_timestamp; otherwise
			// the two queries are the same.
			if (DatabaseSessionUtil.getDBType() == 0) {

				sqlBF.setLength(0);
				sqlBF.append(" select 1 ");
				sqlBF
						.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b                                                      ");
				sqlBF
						.append("  where (to_number(to_char(sysdate,'hh24'), '99')>a.startclock                                                           ");
				sqlBF
						.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.startclock and to_number(to_char(sysdate,'mi'), '99')>=a.startminute)   ");
				sqlBF
						.append("        and                                                                                                        ");
				sqlBF
						.append("        (to_number(to_char(sysdate,'hh24'), '99')<a.endclock                                                             ");
				sqlBF
						.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.endclock and to_number(to_char(sysdate,'mi'), '99')<a.endminute)        ");
				sqlBF.append("    and a.pwdid = b.pwdid                                                                                          ");
				sqlBF.append("    and b.pwiid = ?                                                                                                ");
			}else if(DatabaseSessionUtil.getDBType() == 1){

			sqlBF.setLength(0);
			sqlBF.append(" select 1 ");
			sqlBF
					.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b                                                      ");
			sqlBF
					.append("  where (to_number(to_char(current_timestamp,'hh24'), '99')>a.startclock                                                           ");
			sqlBF
					.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.startclock and to_number(to_char(current_timestamp,'mi'), '99')>=a.startminute)   ");
			sqlBF
					.append("        and                                                                                                        ");
			sqlBF
					.append("        (to_number(to_char(current_timestamp,'hh24'), '99')<a.endclock                                                             ");
			sqlBF
					.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.endclock and to_number(to_char(current_timestamp,'mi'), '99')<a.endminute)        ");
			sqlBF.append("    and a.pwdid = b.pwdid                                                                                          ");
			sqlBF.append("    and b.pwiid = ?                                                                                                ");
			}

			sql.setSql(sqlBF.toString());
			sql.setString(1, pwiid);
			triggerds = sql.executeQuery();
		
		// Any returned row means at least one trigger window for the instance contains the current
		// time.
		if (triggerds != null && triggerds.rowCount() != 0) {
			isPWIEEXceed = true;
		} else {
			isPWIEEXceed = false;
		}
		return isPWIEEXceed;
	}

	/**
	 * 判断PWI已运行的分钟数是否超过定义的间隔分钟数
	 */
	public boolean isIntervalEEXceed() throws WorkException, AppException {

		// setStarttime must be called first. Elapsed milliseconds are compared with interval
		// minutes; for example, interval 5 means 300000 ms.
		Date time = DateUtil.getDBTime();

		long jg = time.getTime() - this.starttime.getTime();

		return jg >= this.interval * 60L * 1000;
	}
}
