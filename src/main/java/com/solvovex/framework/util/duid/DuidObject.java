/*
 * Issues string ids for one named sequence: each id is a head kept in the sep.duid_info table
 * followed by a four-character tail counted in memory. init must be called first; it loads and
 * checks the row. generate then steps the tail with DuidObjectHelper.incValue under the object's
 * lock. When the tail reaches its last value, incCurrentHead runs IncCurrentHeadThread on a
 * separate thread to advance and store the head, and the tail restarts. The database row is
 * therefore written once per head, not once per id.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * duid类，每个duid对应一个该类的实例对象。
 * 使用时从DuidUtil类获取实例对象。
 */

public class DuidObject {
	private String duidName;
	private String pureDigital;
	/**
	 * -1 means init has not loaded a value yet; generate checks it along with the other fields
	 * before issuing anything.
	 */
	private int fixedHeadLength = -1;
	private String currentHead;
	private String currentTail;

	// 初始化，从数据库中读取pureDigital,fixedHeadLength，currentHead信息，初始化currentTail。
	public void init(String duidName) throws AppException {
		if ((duidName == null) || ("".equals(duidName))) {
			throw new AppException("入参【duidName】不能为空！");
		}
		Sql sql = new Sql();
		sql.setSql("select pureDigital,fixedHeadLength,currentHead from sep.duid_info where duidName = ? ");
		sql.setString(1, duidName);
		DataStore duidInfoDs = sql.executeQuery();
		if (duidInfoDs.rowCount() == 0) {
			throw new AppException("数据库中不存在duidName为【" + duidName + "】的信息！");
		}
		this.duidName = duidName;
		this.pureDigital = duidInfoDs.getString(0, "pureDigital");
		this.fixedHeadLength = duidInfoDs.getInt(0, "fixedHeadLength");
		this.currentHead = duidInfoDs.getString(0, "currentHead");
		// The modes are as follows: 0 allows a head of any length of at least one character, 1 and
		// 2 are rejected, and 3 or more requires the stored head to have exactly that length.
		if (fixedHeadLength < 0) {
			throw new AppException("数据库中duidName为【" + this.duidName
					+ "】中fixedHeadLength值为【" + fixedHeadLength
					+ "】！fixedHeadLength值必须大于等于0！");
		} else if(fixedHeadLength == 0){
			int curentHeadLength = currentHead.length();
			if (curentHeadLength < 1) {
				throw new AppException("数据库中duidName为【" + this.duidName
						+ "】中currentHead的长度必须大于等于1！");
			}
		}else if( (fixedHeadLength > 0) && (fixedHeadLength < 3) ){
			throw new AppException("fixedHeadLength非0时，fixedHeadLength须大于等于3！数据库中duidName为【" + this.duidName
					+ "】中fixedHeadLength值为【" + fixedHeadLength
					+ "】！");
		}else{
			int curentHeadLength = currentHead.length();
			if ( curentHeadLength != fixedHeadLength) {
				throw new AppException("固定长度模式下，数据库中duidName为【" + this.duidName
						+ "】中currentHead的长度不等于fixedHeadLength值！");
			}
		}
		
		// In pure-digit mode the head must be all digits. The tail is set to its last value, so
		// the first generate call advances the head in the database instead of issuing ids under
		// the head read here.
		if (pureDigital.equals("1")) {
			try {
				if (!currentHead.matches("[0-9]+")) {
					throw new NumberFormatException(currentHead);
				}
			} catch (Exception e) {
				throw new AppException("duid格式为纯数字模式时，数据库中duidName为【"
						+ duidName + "】中currentHead值为【" + currentHead
						+ "】！非纯数字！");
			}
			currentTail = "9999";
		} else if (pureDigital.equals("0")) {
			int currentHeadLength = currentHead.length();
			// Positions are counted from the right. Every fourth one (4th, 8th, ...) must be one
			// of the helper's letters and the rest must be digits, so 12A345 passes.
			for (int i = 1; i <= currentHeadLength; i++) {
				char word = currentHead.charAt((currentHeadLength - i));
				if (i % 4 == 0) {
					if (!DuidObjectHelper.isEnLettersCharacter(word)) {
						throw new AppException("数据库中duidName为【" + this.duidName
								+ "】中currentHead值不符合格式规范【A***B***D***】!");
					}
				} else {
					if (!DuidObjectHelper.isNumberCharacter(word)) {
						throw new AppException("数据库中duidName为【" + this.duidName
								+ "】中currentHead值不符合格式规范【A***B***D***】!");
					}
				}
			}
			// As in the digit branch, starting on the last tail value forces a new head on the
			// first generate.
			currentTail = "Z999";
		} else {
			throw new AppException("数据库中duidName为【" + this.duidName
					+ "】中pureDigital值为【" + pureDigital
					+ "】！pureDigital可取值为【0】或【1】！");
		}
	}

	public String generate() throws AppException {
		if ((duidName == null) || ("".equals(duidName))) {
			throw new AppException("duidName为空！未初始化！");
		}
		if ((pureDigital == null) || ("".equals(pureDigital))) {
			throw new AppException("pureDigital为空！未初始化！");
		}
		if ((fixedHeadLength == -1)) {
			throw new AppException("fixedHeadLength为空！未初始化！");
		}
		if ((currentHead == null) || ("".equals(currentHead))) {
			throw new AppException("currentHead为空！未初始化！");
		}
		if ((currentTail == null) || ("".equals(currentTail))) {
			throw new AppException("currentTail为空！未初始化！");
		}

		String duid = null;
		// The lock makes the tail step, any head change and the id built from them one unit for
		// all callers sharing this object.
		synchronized (this) {
			if (pureDigital.equals("1")) {
				// Digit tails run from 0000 to 9999; for example, 0041 becomes 0042. After 9999
				// the head advances and the tail restarts at 0000.
				if (!currentTail.equals("9999")) {  
					currentTail = DuidObjectHelper.incValue(currentTail,
							pureDigital, duidName);
					duid = currentHead + currentTail;
				} else {
					currentHead = incCurrentHead();
					currentTail = "0000";
					duid = currentHead + currentTail;
				}
			} else {
				if (!currentTail.equals("Z999")) {
					currentTail = DuidObjectHelper.incValue(currentTail,
							pureDigital, duidName);
					duid = currentHead + currentTail;
				} else {
					currentHead = incCurrentHead();
					currentTail = "A000";
					duid = currentHead + currentTail;
				}
			}
		}
		return duid;
	}

	/**
	 * 更改currentHead并将其存储到数据库中。
	 * 
	 * @throws AppException
	 */
	private String incCurrentHead() throws AppException {
		// The update runs on its own thread with its own transaction. This thread waits on
		// threadFlag until run notifies it; the thread starts once this one holds threadFlag,
		// so its notify can't come before the wait.
		Object threadFlag = new Object();
		IncCurrentHeadThread threadBody = new IncCurrentHeadThread(duidName,
				threadFlag);
		Thread runThread = new Thread(threadBody);
		try {
			synchronized (threadFlag) {
				runThread.start();
				threadFlag.wait();
			}
		} catch (InterruptedException e1) {
			throw new AppException(e1);
		}
		// A false finishFlag means the update thread failed, and its stored exception is wrapped
		// and rethrown. currentHead and currentTail then keep their old values, so the next
		// generate retries the head update.
		boolean finishFlag = threadBody.isFinishFlag();
		if (!finishFlag) {
			Exception e = threadBody.getException();
			throw new AppException(e);
		}
		return threadBody.getNextHead();
	}

}
