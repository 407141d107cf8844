/*
 * Read-only value object: every field is set once in the constructor, and only getters follow, so
 * no field can be reassigned later.
 */
package com.solvovex.framework.log;

import java.io.Serializable;
import java.util.Date;

/**
 * One application error as it is queued by LogWriter4DB and written to sep.error_log.
 */
public class ErrorMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reqUri;
	private String reqPara;
	private String errorMsg;
	private String errorStack;
	/**
	 * Stores the passed reference without copying, so a caller who changes that Date also changes
	 * this entry.
	 */
	private Date createTime;

	public ErrorMessage(String reqUri, String reqPara, String errorMsg, String errorStack, Date createTime)
	{
		this.reqUri = reqUri;
		this.reqPara = reqPara;
		this.errorMsg = errorMsg;
		this.errorStack = errorStack;
		this.createTime = createTime;
	}

	public String getReqUri()
	{
		return reqUri;
	}

	public String getReqPara()
	{
		return reqPara;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public String getErrorStack()
	{
		return errorStack;
	}

	public Date getCreateTime()
	{
		return createTime;
	}
}
