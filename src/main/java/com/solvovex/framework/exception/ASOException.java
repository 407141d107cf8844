/*
 * Checked exception carrying an integer state flag next to its message; constructors given no code
 * set the flag to -1, and getStateFlag returns it.
 */
package com.solvovex.framework.exception;

public class ASOException extends Exception {

	private int stateFlag ;

	public ASOException(final String msg) {
		super(msg);
		stateFlag = -1;
	}

	public ASOException(final Throwable cause) {
		// With a cause, the message becomes the code joined to cause.toString(), e.g.
		// "-1java.io.IOException: x"; a null cause gets a fixed default text instead.
		this(ExceptionCode.defaultCode,(cause == null ? "程序出现系统异常!" : cause.toString()), cause);
	}

	public ASOException(final int stateFlag,final String msg) {
		super(msg);
		this.stateFlag = stateFlag;
	}

	public ASOException(final String msg, final Throwable cause) {
		super(msg, cause);
		stateFlag = -1;
	}

	public ASOException(final int errcode,final String errtext, final Throwable cause) {
		super(errcode + errtext,cause);
		stateFlag = errcode;
	}

	public int getStateFlag() {
		return stateFlag;
	}
}
