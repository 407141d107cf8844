/*
 * Plain holder of the millisecond start and end of a tracing window; both stay 0 until their
 * setters are called.
 */
package com.solvovex.framework.systemmonitor;

/**
 * 需要跟踪新线程SQL的客户端登记：跟踪的开始和结束时间（毫秒）
 */
public class TraceClientRegistBean
{
	private long beginTime;
	private long endTime;

	public long getBeginTime()
	{
		return beginTime;
	}

	public void setBeginTime(long beginTime)
	{
		this.beginTime = beginTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}
}
