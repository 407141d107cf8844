/*
 * Keeps two per-thread start times, one for a whole operation and one for the current part, which
 * BizLogUtil reads; each thread sees only its own values, and remove clears them so a reused
 * thread does not carry a stale time.
 */
package com.solvovex.framework.util.bizLog;

import java.util.Date;

public class BizLogThreadUtil {
	static ThreadLocal<Date> beginTime = new ThreadLocal<Date>();
	static ThreadLocal<Date> beginTimeForPart = new ThreadLocal<Date>();

	public static Date getBeginTime() {
		return beginTime.get();
	}

	public static void setBeginTime(Date date) {
		beginTime.set(date);
	}
	
	public static Date getBeginTimeForPart() {
		return beginTimeForPart.get();
	}

	public static void setBeginTimeForPart(Date date) {
		beginTimeForPart.set(date);
	}
	
	public static void removeBeginTime() {
		beginTime.remove();
	}
	
	public static void removeBeginTimeForPart() {
		beginTimeForPart.remove();
	}
	
}
