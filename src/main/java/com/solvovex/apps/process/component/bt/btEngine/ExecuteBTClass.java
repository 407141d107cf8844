/*
 * Runs one background task row from bpzone.btlist on a worker thread, recording its outcome and
 * waking one thread waiting on a shared lock object. The worker reads the row's handler class,
 * method, app id, piid and eid. It claims the row by moving its status from waiting to doing. It
 * then invokes the handler, either by reflection in this app or through the app's "_AFSService"
 * microservice. Finally it writes the status, report text and end time, then runs the receive task
 * of a related execution through callWatchDogAboutBT. The lock is notified in every case,
 * including when the row is missing or an error is thrown.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 执行BT的线程类，业务层面成功或失败（产生异常），均更新相应BT表字段，记录执行结果和更新状态，结束后通知等待的锁对象。
 */
public class ExecuteBTClass implements Runnable {
	/**
	 * Shared between the inner try and its catch, so the catch can roll back and commit on the
	 * same transaction; it stays null only if the failure came before getTransaction.
	 */
	Transaction tm;
	/**
	 * Supplied by the creator; run() calls notify on it exactly once, in the finally block.
	 */
	private Object lock;
	private int btid;

	public ExecuteBTClass(int btid, Object lock) {
		this.lock = lock;
		this.btid = btid;
	}

	@Override
	public void run() {
		// Catches anything thrown while recording a failure, so the finally block still releases
		// the waiter.
		try {
			Sql sql = new Sql();
			StringBuffer sb = new StringBuffer();
			sb.setLength(0);
			sb.append(" select t.btflag,t.bkoclass,t.bkomethod,t.bkoappid, t.piid, t.eid ");
			sb.append(" from bpzone.btlist t ");
			sb.append(" where t.btid=? ");
			sql.setSql(sb.toString());
			sql.setInt(1, btid);
			DataStore vdsBT = sql.executeQuery();
			// No such btid: the method returns, but the finally block still notifies the lock.
			if (vdsBT == null || vdsBT.rowCount() == 0) {
				return;
			}
			String bkoclass = vdsBT.getString(0, "bkoclass");
			String bkomethod = vdsBT.getString(0, "bkomethod");
			String bkoappid = vdsBT.getString(0, "bkoappid");
			String piid = vdsBT.getString(0, "piid");
			String eid = vdsBT.getString(0, "eid");

			// 此处try要加上，防止修改bt状态失败后，没有写bt记录的问题
			try {
				PRBean prbean = new PRBean();
				String appid_current = BusinessNames.APPID;
				DataObject paraIn = new DataObject();
				// 设置一个空的tid，供不需要实际读写task表的bko或者wso作用。
				paraIn.put("tid", "");
				paraIn.put("eid", eid);
				paraIn.put("piid", piid);
				// Opened before the status change; the handler and the outcome updates below reuse
				// this same transaction.
				tm = TransactionManager.getTransaction();
				tm.begin();
				// 开启事务后把BT的状态修改掉，防止重复执行
				sql.setSql("update bpzone.btlist  set btflag = ?,starttime = ? where btid = ? and btflag = ? ");
				sql.setString(1, BTConstants.BTFLAG_DOING);
				sql.setDateTime(2, DateUtil.getDBTime());
				sql.setInt(3, btid);
				sql.setString(4, BTConstants.BTFLAG_WAITING);
				// Updates zero rows when the flag is no longer waiting, so a row already claimed
				// or finished keeps its state.
				sql.executeUpdate();
				tm.commit();

				// Re-reads the flag so work goes ahead only when the row now reads as doing.
				sql.setSql("select btflag from bpzone.btlist where btid = ? ");
				sql.setInt(1, btid);
				DataStore btflagds = sql.executeQuery();
				if (btflagds == null || btflagds.rowCount() == 0) {
					tm.commitWithoutStart();
					return;
				}
				String currentBtflag = btflagds.getString(0, "btflag");
				if (!currentBtflag.equals(BTConstants.BTFLAG_DOING)) {
					tm.commitWithoutStart();
					return;
				}
				// Only BKO or WSO subclasses are accepted; any other class throws below and is
				// recorded as failed by exception.
				if (BKO.class.isAssignableFrom(Class.forName(bkoclass))) {
					// this is BKO，BKO与BT不是同一个appid，则调用微服务，否则直接调用
					if (!bkoappid.equals(appid_current) && !bkoappid.equals("SEFSupportApp")) {
						// 以“appid”_AFSService为微服务名字，调用远程微服务
						String serviceName = bkoappid + "_AFSService";
						// Remote path: the class and method names travel in paraIn so the target
						// app's service can locate the handler itself.
						DataObject dbSvcOut = new DataObject();
						paraIn.put("bkoFullName", bkoclass);
						paraIn.put("bkoMethodName", bkomethod);
						// 调用定义在AFS中的微服务，这个微服务调用用户自己写的BKO
						dbSvcOut = LocalServiceClient.invokeService(serviceName, "ws_bookkeeping", paraIn);
						// A reply without jzbz counts as "0", and one without result gives an
						// empty report.
						String jzbz = dbSvcOut.getString("jzbz", "0");
						String reportText = dbSvcOut.getString("result", "");
						prbean.setWorkFlag(jzbz);
						prbean.setReportText(reportText);
					} else { // this is local app,本地调用
						// Local path, taken for the current app id or "SEFSupportApp"; the class
						// must have a public no-arg constructor.
						Class c = Class.forName(bkoclass);
						BKO mbko = (BKO) c.newInstance();

						paraIn.put("_user", new CurrentUser());
						prbean = mbko.doMethod(bkomethod, paraIn);
					}
				} else if (WSO.class.isAssignableFrom(Class.forName(bkoclass))) {
					if (!bkoappid.equals(appid_current) && !bkoappid.equals("SEFSupportApp")) {
						String serviceName = bkoappid + "_AFSService";
						DataObject dbSvcOut = new DataObject();
						paraIn.put("bkoFullName", bkoclass);
						paraIn.put("bkoMethodName", bkomethod);
						dbSvcOut = LocalServiceClient.invokeService(serviceName, "doSTM", paraIn);
						String jzbz = dbSvcOut.getString("jzbz", "0");
						String reportText = dbSvcOut.getString("result", "");
						prbean.setWorkFlag(jzbz);
						prbean.setReportText(reportText);
					} else { // this is local app
						WSO mwso = (WSO) Class.forName(bkoclass).newInstance();
						paraIn.put("_user", new CurrentUser());
						prbean = mwso.doSTMMethod(bkomethod, paraIn, new CurrentUser());
					}
				} else {
					throw new AppException("要执行的BT不合法：不是BKO获取WSO。");
				}
				String workflag = prbean.getWorkFlag();
				String btreporttext = prbean.getReportText();
				// Long reports are cut hard: a 1200-character text is stored as its first 700
				// characters, while a 1000-character text is kept whole.
				if (btreporttext.length() > 1000) {
					btreporttext = btreporttext.substring(0, 700);// 截取
				}
				// A null work flag is treated the same as NOTHINGDONE: the handler's changes are
				// rolled back and the row is marked failed with isterminate '0'.
				if (workflag == null || PRBean.NOTHINGDONE.equals(workflag)) {
					// 未完成，回滚
					tm.rollback();
					String btflag = BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE;
					sb.setLength(0);
					sb.append(" update bpzone.btlist ");
					sb.append(" set btflag=?, ");
					sb.append("     btreporttext=?, ");
					sb.append("     isterminate='0', ");
					sb.append("     endtime=? ");
					sb.append(" where btid=? ");
					sql.setSql(sb.toString());
					sql.setString(1, btflag);
					sql.setString(2, btreporttext);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setInt(4, btid);
					sql.executeUpdate();
					tm.commitWithoutStart();
					// Unguarded here, so an error from the lookup falls into the catch below,
					// which rewrites the row as failed by exception.
					callWatchDogAboutBT(eid);
				} else {
					// 成功
					String btflag = BTConstants.BTFLAG_ALLDONE;
					sb.setLength(0);
					sb.append(" update bpzone.btlist  ");
					sb.append(" set btflag=?, ");
					sb.append("     btreporttext=?, ");
					sb.append("     isterminate='1', ");
					sb.append("     endtime=? ");
					sb.append(" where btid=? ");
					sql.setSql(sb.toString());
					sql.setString(1, btflag);
					sql.setString(2, btreporttext);
					sql.setDateTime(3, DateUtil.getDBTime());
					sql.setInt(4, btid);
					sql.executeUpdate();
					tm.commitWithoutStart();
					// Wrapped so an error after the successful commit only prints and leaves the
					// ALLDONE status in place.
					try {
						callWatchDogAboutBT(eid);
					} catch (Exception we) {
						we.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Covers failures thrown before getTransaction, so rollback and commitWithoutStart
				// have a transaction to act on.
				if (tm == null) {
					tm = TransactionManager.getTransaction();
					tm.begin();
				}
				tm.rollback();
				String btflag = BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION;
				// 拿到异常打印的字符串text及截取
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// When the exception wraps a cause, the cause's stack trace is stored instead of
				// the wrapper's.
				Throwable e1 = e.getCause();
				if (e1 == null) {
					e.printStackTrace(pw);
				} else {
					e1.printStackTrace(pw);
				}
				String btreporttext = sw.toString();
				if (btreporttext.length() > 1000) {
					btreporttext = btreporttext.substring(0, 700);// 截取
				}
				sb.setLength(0);
				sb.append(" update bpzone.btlist t ");
				sb.append(" set t.btflag=?, ");
				sb.append("     t.btreporttext=?, ");
				sb.append("     t.isterminate='0', ");
				sb.append("     t.endtime=? ");
				sb.append(" where t.btid=? ");
				sql.setSql(sb.toString());
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setDateTime(3, DateUtil.getDBTime());
				sql.setInt(4, btid);
				sql.executeUpdate();
				tm.commitWithoutStart();
				callWatchDogAboutBT(eid);
			}
		} catch (Exception e) {
			// A failure while writing the failed status is only printed; the row may then keep its
			// doing flag.
			e.printStackTrace();
		} finally {
			// notify wakes at most one thread waiting on this lock; any others keep waiting.
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	/**
	 * Finds a related execution below the given eid and, if its current activity has a task_point
	 * row, runs that execution's receive task. It returns silently whenever a lookup finds
	 * nothing.
	 */
	private void callWatchDogAboutBT(String parrentEidOfWatchDog) throws Exception {
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// With eid 42 the pattern is '%.42.%.', which matches an ancestor path such as
		// ".10.42.57."; descending order makes the first row the largest eid.
		sqlBF.append("select eid from bpzone.ei_addition where ancestoreid like '%.'||?||'.%.' order by eid desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, parrentEidOfWatchDog);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			return;
		}
		String eid = tmpds.getString(0, "eid");
		// 找到activiti中对应eid的act_id_
		sqlBF.setLength(0);
		// Reads the current activity id of that execution from the Activiti runtime table.
		sqlBF.append(" select a.act_id_   ");
		sqlBF.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution a ");
		sqlBF.append(" where a.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			return;
		}
		// 找到对应实例接收点对应的pdd信息
		sqlBF.setLength(0);
		// Proceeds only when a task_point row exists for that activity key.
		sqlBF.append(" select b.pdaid,b.tpid,b.tdid   ");
		sqlBF.append(" from  bpzone.task_point b ");
		sqlBF.append(" where b.task_def_key_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tmpds.getString(0, "act_id_"));
		tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			return;
		}
		// 执行看门狗所在的接收任务
		ReceiveTaskExecutor re = new ReceiveTaskExecutor();
		// Runs on the descendant eid found above, not on the eid passed in.
		re.executeReceivetask(eid);
	}

}
