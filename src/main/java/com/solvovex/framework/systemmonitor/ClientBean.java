/*
 * Holds one ASO-traced client: its IP, an optional machine name, and the millisecond time that
 * tracing began.
 */
package com.solvovex.framework.systemmonitor;

/**
 * ASO 跟踪ip是存放在这里面的
 * @ClassName ClientBean
 *
 */
public class ClientBean {
	private String clientname;// 客户端机器名
	private String clientIp;// 客户端ip

	private long startTime; // 开始跟踪时间

	/**
	 * @param clientIp
	 *            客户端的Ip
	 */
	public ClientBean(String clientIp) {
		this.clientIp = clientIp;
		// It is set from the clock at construction, so the client list shows a real time unless
		// setStartTime replaces it.
		startTime = System.currentTimeMillis();// 开始跟踪时间
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = clientname;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
