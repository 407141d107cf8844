/*
 * Advances and stores one sequence's head in the database, inside a transaction that run obtains
 * on its own thread. The caller passes in a lock object, starts the thread while holding that lock
 * and waits on it. run notifies the lock in every case, after which the caller reads finishFlag,
 * nextHead or exception.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class IncCurrentHeadThread implements Runnable {
	private String duidName;
	private Exception exception;
	private Object waitSignal;
	private String nextHead;
	private boolean finishFlag;

	public IncCurrentHeadThread(String duidName, Object threadFlag)
			throws AppException {
		if ((duidName == null) || ("".equals(duidName))) {
			throw new AppException("更新currentHead，入参duidName为空。");
		}
		if (threadFlag == null) {
			throw new AppException("更新currentHead，入参threadFlag为Null。");
		}
		this.duidName = duidName;
		this.waitSignal = threadFlag;
		finishFlag = false;
	}

	@Override
	public void run() {
		try {
			Transaction tm = TransactionManager.getTransaction();
			tm.begin();
			try {
				nextHead = IncCurrentHead();
				// finishFlag is set before the commit, so if the commit throws, the outer catch
				// resets it to false.
				finishFlag = true;
				tm.commitWithoutStart();
			} catch (Exception e) {
				tm.rollbackWithoutStart();
				throw e;
			}

		} catch (Exception e) {
			finishFlag = false;
			exception = e;
		} finally {
			// Notifying in finally wakes the waiting caller on success and on failure alike. The
			// fields written above become visible to the caller once it reacquires this lock.
			synchronized (waitSignal) {
				waitSignal.notify();
			}
		}
	}

	public boolean isFinishFlag() {
		return finishFlag;
	}

	public String getNextHead() {
		return nextHead;
	}

	public Exception getException() {
		return exception;
	}

	public String IncCurrentHead() throws AppException {
		Sql sql = new Sql();

		// 更新全表以加锁，使并发的currentHead递增互斥
		sql.setSql(" update sep.duid_info set duidName = duidName ");
		sql.executeUpdate();

		// 从库中获得currentHead字段值
		sql.setSql(" select pureDigital,currentHead,fixedHeadLength from sep.duid_info where duidName = ?  ");
		sql.setString(1, duidName);
		DataStore vds = new DataStore();
		vds = sql.executeQuery();

		if (vds.rowCount() == 0) {
			throw new AppException("数据库中不存在duidName为【" + duidName + "】的信息！");
		}

		String currentHead = vds.getString(0, "currentHead");
		String pureDigital = vds.getString(0, "pureDigital");
		int fixedHeadLength = vds.getInt(0, "fixedHeadLength");
		String nextHead = DuidObjectHelper.incValue(currentHead, pureDigital,
				duidName);
		// For fixed-length heads, an increment that carried out of the leftmost position comes
		// back one character longer, so its first character is dropped. For example, 999 becomes
		// 0000 and is stored as 000.
		if((fixedHeadLength != 0) && (nextHead.length() != fixedHeadLength)){
			nextHead = nextHead.substring(1);
		}
		sql.setSql(" update sep.duid_info set currentHead = ? where duidName = ?");
		sql.setString(1, nextHead);
		sql.setString(2, duidName);
		sql.executeUpdate();

		return nextHead;
	}
}
