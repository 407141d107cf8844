package com.solvovex.framework.exception;

import java.util.Date;

/**
 * Package-private record of one cached message: its text, its exception, a level from INFO, WARN
 * or ERROR, and the time it was built; SystemMessageCache creates these and may leave either the
 * text or the exception null.
 */
class Node {
	public final static int INFO = 0;
	public final static int WARN = 1;
	public final static int ERROR = 2;

	private String errorMessage;
	private Exception exception;
	private int errorLevel;
	private Date date;

	public Node(String errorMessage, Exception exception, int errorLevel) {
		this.errorMessage = errorMessage;
		this.exception = exception;
		this.errorLevel = errorLevel;
		date = new Date();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Exception getException() {
		return exception;
	}

	public Date getDate() {
		return date;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

}
