package com.solvovex.framework.exception;

/**
 * Checked exception of the framework. getMessage() is the text; getClientDesc() is the same text,
 * shown to the user; getErrorCode() is an ExceptionCode value, ExceptionCode.defaultCode (-1) when
 * none is given. As in ASOException, a wrapped cause gives the text cause.toString().
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	private int errcode;
	private String errtext;

	public AppException() {
		this(ExceptionCode.defaultCode, "程序出现系统异常!");
	}

	public AppException(final String errtext) {
		this(ExceptionCode.defaultCode, errtext);
	}

	public AppException(final int errcode, final String errtext) {
		super(errtext);
		this.errcode = errcode;
		this.errtext = errtext;
	}

	public AppException(final Throwable cause) {
		this((cause == null ? "程序出现系统异常!" : cause.toString()), cause);
	}

	public AppException(final String errtext, final Throwable cause) {
		super(errtext, cause);
		this.errcode = ExceptionCode.defaultCode;
		this.errtext = errtext;
	}

	public String getClientDesc() {
		return this.errtext;
	}

	public int getErrorCode() {
		return this.errcode;
	}
}
