/*
 * Claims one planned-work instance for this process and runs its worker while holding that claim.
 * A row lock on the instance is taken inside a new transaction; if that fails, the thread rolls
 * back and exits. Otherwise a DoWork thread is started with the shared threadFlag monitor, and
 * this thread waits on it, keeping the transaction and row lock open until then. The transaction
 * is committed in the finally block, which releases the lock.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

/**
 * 计划任务实例锁定类
 */
public class LockPWI implements Runnable {
	/**
	 * Monitor shared with the DoWork thread: this thread waits on it, and it is handed to DoWork
	 * so the worker can wake it.
	 */
	Object threadFlag = new Object();

	private WorkBean workBean;

	public LockPWI(WorkBean wb) {
		workBean = wb;
	}

	@Override
	public void run() {
		String pwdid = workBean.getPwdid();
		String pwiid = workBean.getPwiid();

		Transaction tm = null;
		try {
			tm = TransactionManager.getTransaction();
			tm.begin();
			// 锁定计划任务实例
			boolean isLocked = lock(pwdid, pwiid);
			// Another process already holds this instance, or its row is missing, so nothing is
			// run here.
			if (!isLocked) {
				tm.rollbackWithoutStart();
				return;
			}

			// 开启执行计划任务工作线程
			DoWork doWork = new DoWork(this.workBean, threadFlag);
			Thread thread = new Thread(doWork);
			// 等待工作线程消息通过
			synchronized (threadFlag) {
				// The thread is started while this thread holds the monitor, so a worker that
				// synchronizes on threadFlag cannot notify until wait has released it.
				thread.start();
				threadFlag.wait();
			}

		} catch (Exception e) {
			LogHandler.saveException(e);
		} finally {
			if (tm != null) {
				try {
					tm.commitWithoutStart();
				} catch (AppException e1) {
					LogHandler.saveException(e1);
				}
			}
		}

	}

	/**
	 * 锁定计划任务实例，防止多个进程同时运行同一个计划任务实例
	 * 
	 * @param pwdid
	 * @param pwiid
	 * @return 计划任务实例是否锁定成功
	 */
	private boolean lock(String pwdid, String pwiid) {
		boolean isLocked;
		Sql sql = new Sql();
		try {
			// With nowait, a row already locked by another session makes the query fail at once
			// instead of blocking; the catch below turns that into false.
			sql
					.setSql(" select * from pwe.planed_work_instance where pwiid = ? for update nowait ");
			sql.setString(1, pwiid);
			DataStore result = sql.executeQuery();
			// No row means the instance id does not exist, which also counts as not locked.
			if (result == null || result.rowCount() == 0)
				isLocked = false;
			else
				isLocked = true;
		} catch (Exception e) {
			isLocked = false;
		}

		return isLocked;
	}

}
