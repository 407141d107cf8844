/*
 * Carries one instance's definition id, instance id and interval in minutes from WorkEngine's
 * query to LockPWI and its worker.
 */
package com.solvovex.framework.pwe.core;

public class WorkBean {
	private String pwdid;
	private String pwiid;
	private int interval;

	public String getPwdid() {
		return pwdid;
	}

	public void setPwdid(String pwdid) {
		this.pwdid = pwdid;
	}

	public String getPwiid() {
		return pwiid;
	}

	public void setPwiid(String pwiid) {
		this.pwiid = pwiid;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

}
