/*
 * Runs one planned-work instance as a Runnable and records its progress in the pwe tables. run
 * reads the work class, availability flag and parameters, checks the pause window, writes a start
 * log, then creates the work class by reflection and calls execute segment after segment until its
 * report says nothing is left, rechecking the pause window before each segment. Segment starts and
 * ends, business logs and exceptions are written and committed between steps. Once a run has
 * started, pause, success and failure each record an end status, failures also store a stack
 * trace, and the finally block wakes threads waiting on the given monitor.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 真正执行计划任务的类，实现Runnable接口。每次调用计划任务，在运行信息表中写计划任务的开始结束，日志表中有详细的开始结束时间等信息，
 * 异常表中有详细的异常信息
 * 
 */

public class DoWork implements Runnable {

	/**
	 * Null until the work passes the availability flag and the first pause check; the outer catch
	 * in run tests it to choose between rolling this transaction back and opening a new one just
	 * to record the error.
	 */
	Transaction transaction;

	/**
	 * Status codes written to the status columns: 0 marks a running row, 1 to 3 are the end states
	 * listed in saveEndLog's Javadoc, and 4 marks a log row left without an end time by an earlier
	 * run.
	 */
	private static final String WORK_RUNNING = "0";

	private static final String WORK_PAUSED = "1";

	private static final String WORK_FAIL = "2";

	private static final String WORK_SUCCESS = "3";

	private static final String WORK_NOTEND = "4";

	/**
	 * Supplies the definition id, instance id and interval read by run.
	 */
	private WorkBean workBean;

	/**
	 * Notified with notifyAll when run ends, whatever the outcome, so a thread waiting on the same
	 * object can continue.
	 */
	private Object monitor;

	public DoWork(WorkBean bean, Object monitor) {
		this.workBean = bean;
		this.monitor = monitor;
	}

	/**
	 * 主方法，通过反射实例化PWO任务类，分段调用其execute方法执行任务，每段开始前判断是否暂停
	 */
	@Override
	public void run() {

		// Set only after saveStartLog succeeds; the outer catch writes a failed end log only when
		// it is set, and otherwise takes a new sequence id for the exception row.
		String logid = null;
		try {
			// 查找任务定义表和任务实例表，如果都存在，且任务允许执行
			String pwdid = null;
			String pwiid = null;

			pwdid = workBean.getPwdid();
			pwiid = workBean.getPwiid();

			DataStore vds = getPwInfo(pwdid, pwiid);

			// Empty when the definition or the instance is missing or the instance belongs to
			// another definition; only row 0 is used afterwards.
			if (vds.rowCount() == 0) {
				throw new WorkException("数据库中不存在计划任务" + pwdid + "或者计划任务实例" + pwiid);
			} else {
				String availableflag = vds.getString(0, "availableflag");
				String executeWorkClass = vds.getString(0, "executeworkclass");
				DataObject paraObject = vds.getRow(0);
				String paras = paraObject.getString("paras", "");// 执行计划任务实例对应的参数

				// A flag of exactly "0" skips the work silently; null, empty or any other value
				// lets it run.
				if (availableflag == null || "".equals(availableflag) || !"0".equals(availableflag)) {
					// This check runs before any log exists: with null ids a reversed pause window
					// is ignored rather than recorded, and a paused work returns having written
					// nothing.
					if (isPaused(pwdid, null, null, 0)) { // 直接判断
						return;
					}
					transaction = TransactionManager.getTransaction();
					transaction.begin();

					// 写任务开始的记录
					logid = saveStartLog(pwiid);
					transaction.commit();
					int segmentNum = 0;
					int totalObjectDoneNumber = 0;

					// Example: segments reporting 100, 100 and 40 done objects, the last saying
					// nothing is left, end with total 240, segmentNum 3 and WORK_SUCCESS.
					while (true) {
						segmentNum++ ;
						// Checked again before every segment; a pause here stores the segment
						// number reached and ends the log as paused with a total of 0.
						if (isPaused(pwdid, pwiid, logid, segmentNum)) { // 判断是否是暂停的段数
							// 写暂停
							savePauseStatus(segmentNum, pwiid);
							saveEndLog(0, segmentNum, WORK_PAUSED, pwiid, logid);
							transaction.commitWithoutStart();
							return;
						} else { // 执行本段的任务
							saveSegmentStartLog(segmentNum, pwiid); // 记录本段开始时间
							// Committed before the work runs, so the segment start survives a
							// rollback of that segment.
							transaction.commit();
							try {
								Object serviceClassInstance;
								try {
									// A new instance is created for each segment, so the work
									// object's instance fields do not carry over from one segment
									// to the next.
									serviceClassInstance = Class.forName(executeWorkClass).newInstance();
								} catch (ClassNotFoundException cnfe) {
									throw new Exception("初始化本任务的类" + executeWorkClass + "失败，原因：" + cnfe.getMessage());
								}
								if (!(serviceClassInstance instanceof PWO)) {
									throw new WorkException("任务类没有继承自PWO超类，不能执行");
								}
								PWO pwoObject = (PWO) serviceClassInstance;
								pwoObject.setPwiid(pwiid);
								pwoObject.setStarttime(DateUtil.getDBTime());
								pwoObject.setInterval(workBean.getInterval());
								PlanedWorkReport pwr = new PlanedWorkReport();
								try {
									// The exception from execute is rewrapped with only its
									// message and no cause, so the stack trace stored later is
									// that of the wrapper thrown here.
									pwr = pwoObject.execute(paras);
								} catch (Exception e) {
									throw new Exception("执行计划任务类" + executeWorkClass + "内部出错，信息：" + e.getMessage());
								}
								// Commits the work's changes before its business logs are written;
								// the rollback in the catch below only reaches what follows the
								// latest commit.
								transaction.commit(); // 业务提交
								int objectDoneNumber = pwr.getObjectDoneNumber();
								boolean existsObjectToDual = pwr.getExistsObjectToDual();
								// Running total across segments, written to the log only when the
								// run succeeds; saveSegmentEndLog receives just this segment's
								// count.
								totalObjectDoneNumber += objectDoneNumber; // 累计总个数
								DataObject log = pwoObject.getLog();
								if (log != null) {
									if (log.containsKey("log")) {
										addlog(log.getDataStore("log"), pwiid, logid);
									}
									if (log.containsKey("exception")) {
										addException(log.getDataStore("exception"), pwiid, logid);
									}
								}
								saveSegmentEndLog(objectDoneNumber, pwiid); // 记录段落结束日志
								transaction.commit();
								// The report's flag drives the loop: true starts another segment,
								// false ends the run as a success.
								if (!existsObjectToDual) { // 如果没有待处理的对象，那么退出循环结束
									saveEndLog(totalObjectDoneNumber, segmentNum, WORK_SUCCESS, pwiid, logid);
									transaction.commitWithoutStart();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Rolls back this segment's uncommitted changes, then records the
								// failed end and the stack trace, taking the cause's trace when
								// there is one.
								transaction.rollback();
								saveEndLog(0, segmentNum, WORK_FAIL, pwiid, logid);
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw);
								Throwable t = e.getCause();
								if (t == null) {
									e.printStackTrace(pw);
								} else {
									t.printStackTrace(pw);
								}
								String errorMsg = sw.toString();
								saveExceptionLog(pwiid, logid, segmentNum, errorMsg);
								transaction.commitWithoutStart();
								return;
							}
						}
					}
				} else {
					// 计划任务不可用
					return;
				}
			}
		} catch (Exception e) {
			// Catches failures outside the inner catch, including those raised while the inner
			// catch itself records an error.
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Throwable t = e.getCause();
			if (t == null) {
				e.printStackTrace(pw);
			} else {
				t.printStackTrace(pw);
			}
			String errorMsg = sw.toString();
			// A failed end log is written only if a start log exists, and the exception row uses
			// the start log's id or a new sequence id; errors while recording are dropped, so run
			// never throws from here.
			if (transaction != null) {
				try {
					transaction.rollback();
					if (logid != null) {
						saveEndLog(0, 0, WORK_FAIL, workBean.getPwiid(), logid);
					}
					saveExceptionLog(workBean.getPwiid(), logid != null ? logid : getLogId(), 0, errorMsg);
					transaction.commitWithoutStart();
				} catch (Exception e1) {
				}
			} else {
				// No transaction was opened yet, so one is begun just to store the exception row
				// under a new sequence id.
				try {
					transaction = TransactionManager.getTransaction();
					transaction.begin();
					saveExceptionLog(workBean.getPwiid(), getLogId(), 0, errorMsg);
					transaction.commitWithoutStart();
				} catch (Exception e1) {
				}
			}
		} finally {
			// notifyAll requires holding the monitor's lock, hence the synchronized block.
			synchronized (monitor) {
				monitor.notifyAll();
			}
		}
	}

	/**
	 * Draws from the pwe.seq_logid sequence; callers pass the result to Integer.parseInt, so it
	 * must be a decimal within int range.
	 */
	private String getLogId() throws Exception {
		return DBUtil.getSequence("pwe.seq_logid");
	}

	/**
	 * 记录任务中断时的段数
	 * 
	 * @param segmentNum -
	 *            当前段数
	 * @param pwiid -
	 *            任务id
	 * @throws Exception -
	 *             出错
	 */
	private void savePauseStatus(int segmentNum, String pwiid) throws Exception {
		// Records where the run stopped in the run-info row; the matching log row is closed
		// afterwards by saveEndLog.
		Sql sql = new Sql();
		try {
			sql.setSql(" update pwe.planed_work_run_info set status = ? ,segmentnum = ? where pwiid = ? ");
			sql.setString(1, WORK_PAUSED);
			sql.setInt(2, segmentNum);
			sql.setString(3, pwiid);
			sql.executeUpdate();
		} catch (Exception e) {
			throw new Exception("更新记录为暂停状态出错，原因：" + e.getMessage());
		}

	}

	/**
	 * 判断任务是否暂停，在每段开始前调用
	 * 
	 * @param pwdid -
	 *            模型编号
	 * @return 是否暂停
	 * @throws Exception -
	 *             出错
	 */
	private boolean isPaused(String pwdid, String pwiid, String logid, int segmentNum) throws Exception {
		boolean paused = false; // 是否暂停的标志位
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		try {
			sqlBF.setLength(0);
			sqlBF.append(" select a.pausebegintime,a.pauseendtime ");
			sqlBF.append(" from pwe.planed_work_define a         ");
			sqlBF.append(" where  a.pwdid = ?                     ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pwdid);
			DataStore pausevds = sql.executeQuery();
			if (pausevds.rowCount() != 0) {
				Date pauseBeginTime = pausevds.getDate(0, "pausebegintime");
				Date pauseEndTime = pausevds.getDate(0, "pauseEndTime");
				// Paused only when both times are set, the begin is not after the end, and the
				// current time lies within the window.
				if (pauseBeginTime != null && pauseEndTime != null) {
					if (pauseBeginTime.after(pauseEndTime)) {
						// 出错，记录异常信息
						if (logid != null) {
							saveExceptionLog(pwiid, logid, segmentNum, "暂停时间设置错误");
						}
					} else {
						// 暂停时长最多3天
						if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3))) {
							// Windows longer than three days are cut to three days from the begin:
							// begin at noon on day 0 and end at noon on day 5 become an end at
							// noon on day 3.
							pauseEndTime = DateUtil.addDay(pauseBeginTime, 3);
						}
						Date now = DateUtil.getDBTime();
						// Both bounds count as inside the window.
						if (!now.before(pauseBeginTime) && !now.after(pauseEndTime)) {
							paused = true;
						}
					}
				}
			}
			return paused;
		} catch (Exception e) {
			throw new Exception("判断任务是否暂停出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 保存任务开始的日志，将上次未正常结束的日志标记为未结束，并重建运行信息
	 * 
	 * @param pwiid -
	 *            计划任务实例id
	 * @return String logid
	 * @throws Exception -
	 *             出错
	 */
	private String saveStartLog(String pwiid) throws Exception {
		// One new id per run, shared by the run-info row, the log row and every later log and
		// exception row of this run.
		String logid = getLogId();

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		try {
			// Two SQL dialects of one update: log rows of this instance that still lack an end
			// time and match the run-info row's run_log_id are marked WORK_NOTEND, closing a run
			// whose end log was never written.
			if (DatabaseSessionUtil.getDBType() == 0) {
				// 防止没有正常结束的任务日志状态不正确
				sqlBF.append(" update pwe.planed_work_log a                ");
				sqlBF.append("    set a.status = ?                         ");
				sqlBF.append("  where exists (select 1                     ");
				sqlBF.append("           from pwe.planed_work_run_info b   ");
				sqlBF.append("          where a.pwiid = b.pwiid            ");
				sqlBF.append("            and a.run_log_id = b.run_log_id) ");
				sqlBF.append("    and a.pwiid = ?                          ");
				sqlBF.append("    and a.endtime is null                     ");
			} else if (DatabaseSessionUtil.getDBType() == 1) {
				// 防止没有正常结束的任务日志状态不正确
				sqlBF.append(" update pwe.planed_work_log as a              ");
				sqlBF.append("    set status = ?                         \t");
				sqlBF.append(" from pwe.planed_work_run_info as b   \t\t");
				sqlBF.append("    where a.pwiid = b.pwiid            \t\t");
				sqlBF.append("          and a.run_log_id = b.run_log_id \t");
				sqlBF.append("          and a.pwiid = ?                     ");
				sqlBF.append("          and a.endtime is null               ");
			}
			sql.setSql(sqlBF.toString());
			sql.setString(1, WORK_NOTEND);
			sql.setString(2, pwiid);
			sql.executeUpdate();

			// The delete must follow that update, which joins on the old run-info row; the
			// instance then gets a single fresh row pointing at the new log id.
			sql.setSql(" delete from pwe.planed_work_run_info where pwiid =  ?  ");
			sql.setString(1, pwiid);
			sql.executeUpdate();

			sql.setSql(" insert into pwe.planed_work_run_info(pwiid,run_log_id,serveraddr,serverport) values ( ? , ? ,?,? ) ");
			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			sql.setString(3, ServerAddr.serverAddr);
			sql.setInt(4, ServerAddr.serverPort);
			sql.executeUpdate();

			sql
					.setSql(" insert into pwe.planed_work_log(pwiid,run_log_id,starttime,serveraddr,serverport,status) values ( ? , ? , ?, ?, ? ,? ) ");
			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.setString(4, ServerAddr.serverAddr);
			sql.setInt(5, ServerAddr.serverPort);
			sql.setString(6, WORK_RUNNING);
			sql.executeUpdate();

			return logid;

		} catch (Exception e) {
			throw new Exception("任务开始记录log出错，原因：" + e.getMessage());
		}
	}

	private void saveExceptionLog(String pwiid, String logid, int segmentNum, String errorMessage) throws Exception {
		String realErrorMessage;
		// Messages over 2000 characters are cut to their first 1600: a 2500-character trace stores
		// 1600, an 1800-character one is stored whole.
		if (errorMessage.length() > 2000) {
			realErrorMessage = errorMessage.substring(0, 1600);
		} else {
			realErrorMessage = errorMessage;
		}
		try {
			Sql sql = new Sql();
			sql
					.setSql(" insert into pwe.planed_work_exception_log(pwiid,run_log_id,segmentnum,exceptioninfo,starttime) values (?,?,?,?,?) ");
			sql.setString(1, pwiid);
			sql.setInt(2, Integer.parseInt(logid));
			sql.setInt(3, segmentNum);
			sql.setString(4, realErrorMessage);
			sql.setDateTime(5, DateUtil.getDBTime());
			sql.executeUpdate();

		} catch (AppException e) {
			throw new AppException("记录异常信息出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 保存计划任务中每一轮的段开始的时间，
	 * 
	 * @param segmentNum -
	 *            本任务的段数
	 * @param pwiid -
	 *            计划任务实例id
	 * @throws Exception -
	 *             出错
	 */
	private void saveSegmentStartLog(int segmentNum, String pwiid) throws Exception {
		Sql sql = new Sql();
		try {
			// Concatenating null yields the text null, so endtime is cleared to NULL while the
			// segment runs and status returns to WORK_RUNNING.
			sql
					.setSql(" update pwe.planed_work_run_info set starttime = ? ,segmentnum = ? ,status = ?,endtime = "
							+ null + " where pwiid = ? ");
			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, segmentNum);
			sql.setString(3, WORK_RUNNING);
			sql.setString(4, pwiid);
			sql.executeUpdate();

		} catch (Exception e) {
			throw new Exception("记录segment开始日志出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 保存计划任务中每一轮的段结束的时间，
	 * 
	 * @param objectDoneNumber -
	 *            本段处理的条数
	 * @param pwiid -
	 *            计划任务实例ID
	 * @throws Exception -
	 *             出错
	 */
	private void saveSegmentEndLog(int objectDoneNumber, String pwiid) throws Exception {
		Sql sql;
		try {
			sql = new Sql();
			// Stores this segment's count, not the running total, and marks the run-info row
			// WORK_SUCCESS even when more segments follow.
			sql
					.setSql(" update pwe.planed_work_run_info set endtime = ? ,dualobjectnum = ? , status = ? where pwiid = ? ");

			sql.setDateTime(1, DateUtil.getDBTime());
			sql.setInt(2, objectDoneNumber);
			sql.setString(3, WORK_SUCCESS);
			sql.setString(4, pwiid);
			sql.executeUpdate();
		} catch (Exception e) {
			throw new Exception("记录segment结束日志出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 保存任务结束的日志
	 * 
	 * @param pwiid -
	 *            计划任务实例id
	 * @param logid -
	 *            正在记录的日志id
	 * @param status -
	 *            任务结束的标志，1为暂停，2为异常结束，3为正常结束
	 * @throws Exception -
	 *             出错
	 */
	private void saveEndLog(int totalObjectDoneNumber, int segmentNum, String status, String pwiid, String logid)
			throws Exception {
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		try {
			// The failed branch also sets run-info status to 2, the value of WORK_FAIL, and leaves
			// the done count unset; the other branch, for pause or success, writes the total and
			// leaves run-info status as savePauseStatus or saveSegmentEndLog set it.
			if (status.equals(WORK_FAIL)) {
				sql.setSql(" update pwe.planed_work_run_info set status = '2' where pwiid = ? ");
				sql.setString(1, pwiid);
				sql.executeUpdate();

				sqlBF.setLength(0);
				sqlBF.append(" update pwe.planed_work_log ");
				sqlBF.append(" set endtime = ?, ");
				sqlBF.append("     segmentnum = ?, ");
				sqlBF.append("     status = ?  ");
				sqlBF.append(" where pwiid = ?  ");
				sqlBF.append("   and run_log_id = ? ");

				sql.setSql(sqlBF.toString());
				sql.setDateTime(1, DateUtil.getDBTime());
				sql.setInt(2, segmentNum);
				sql.setString(3, WORK_FAIL);
				sql.setString(4, pwiid);
				sql.setInt(5, Integer.parseInt(logid));
				sql.executeUpdate();
			} else {
				sqlBF.setLength(0);
				sqlBF.append(" update pwe.planed_work_log ");
				sqlBF.append(" set endtime = ?, ");
				sqlBF.append("     dualobjectnum = ?, ");
				sqlBF.append("     segmentnum = ?, ");
				sqlBF.append("     status = ? ");
				sqlBF.append(" where pwiid = ? ");
				sqlBF.append("   and run_log_id = ? ");
				sql.setSql(sqlBF.toString());
				sql.setDateTime(1, DateUtil.getDBTime());
				sql.setInt(2, totalObjectDoneNumber);
				sql.setInt(3, segmentNum);
				sql.setString(4, status);
				sql.setString(5, pwiid);
				sql.setInt(6, Integer.parseInt(logid));
				sql.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("记录任务结束日志出错,原因：" + e.getMessage());
		}
	}

	/**
	 * 从定义表和实例表中，取得任务要调用的类、可用标志和参数
	 * 
	 * @param pwdid -
	 *            计划任务定义id
	 * @param pwiid -
	 *            计划任务实例id
	 * @return vds -
	 * @throws Exception -
	 *             查询出错
	 */
	private DataStore getPwInfo(String pwdid, String pwiid) throws Exception {

		DataStore vds = new DataStore();

		try {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();

			sqlBF.append(" select a.executeworkclass,a.availableflag,b.paras ");
			sqlBF.append(" from pwe.planed_work_define a,                    ");
			sqlBF.append("      pwe.planed_work_instance b                   ");
			sqlBF.append(" where a.pwdid = b.pwdid                           ");
			sqlBF.append("   and a.pwdid = ?                                 ");
			sqlBF.append("   and b.pwiid = ?                                 ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, pwdid);
			sql.setString(2, pwiid);
			vds = sql.executeQuery();
		} catch (Exception e) {
			throw new Exception("获取任务执行信息出错，原因：" + e.getMessage());
		}

		return vds;
	}

	/**
	 * 记录业务日志
	 * 
	 * @param logds -
	 *            日志信息包括loginfo
	 * @param pwiid -
	 *            计划任务实例ID
	 * @throws Exception -
	 *             出错
	 */
	private void addlog(DataStore logds, String pwiid, String logid) throws Exception {
		Sql sql = new Sql();

		try {
			if (logds.rowCount() != 0) {
				// Each row is inserted under the run's log id with its own new id from the same
				// sequence; loginfo over 1000 characters is cut to its first 600, so 1200
				// characters store 600 and 900 are kept whole.
				for (int i = 0; i < logds.rowCount(); i++) {
					String loginfo = logds.getString(i, "loginfo");
					if (loginfo.length() > 1000) {
						loginfo = loginfo.substring(0, 600);
					}
					sql
							.setSql(" insert into pwe.planed_work_business_log (run_log_id,pwiid,logtime,loginfo,logid) values(?,?,?,?,?) ");
					sql.setInt(1, Integer.parseInt(logid));
					sql.setString(2, pwiid);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setString(4, loginfo);
					sql.setString(5, getLogId());
					sql.executeUpdate();
				}
			}
		} catch (Exception e) {
			throw new Exception("记录业务日志出错，原因：" + e.getMessage());
		}
	}

	/**
	 * 记录业务异常日志
	 * 
	 * @param logds -
	 *            日志信息包括loginfo
	 * @param pwiid -
	 *            计划任务实例ID
	 * @throws Exception -
	 *             出错
	 */
	private void addException(DataStore logds, String pwiid, String logid) throws Exception {
		Sql sql = new Sql();
		try {
			if (logds.rowCount() != 0) {
				for (int i = 0; i < logds.rowCount(); i++) {
					String loginfo = logds.getString(i, "loginfo");
					// Same pattern as addlog but into the business exception table, with a higher
					// limit: loginfo over 2000 characters is cut to its first 1100.
					if (loginfo.length() > 2000) {
						loginfo = loginfo.substring(0, 1100);
					}
					sql
							.setSql(" insert into pwe.BUSINESS_EXCEPTION_LOG (run_log_id,pwiid,logtime,exceptioninfo,logid) values(?,?,?,?,?) ");
					sql.setInt(1, Integer.parseInt(logid));
					sql.setString(2, pwiid);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setString(4, loginfo);
					sql.setString(5, getLogId());
					sql.executeUpdate();
				}
			}
		} catch (Exception e) {
			throw new Exception("记录业务异常日志出错，原因：" + e.getMessage());
		}
	}
}
