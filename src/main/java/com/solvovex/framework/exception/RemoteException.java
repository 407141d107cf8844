/*
 * Checked exception for failed remote calls that keeps code and text apart: the message joins
 * them, e.g. -10002 and "x" give "-10002x", while getClientDesc returns just the text.
 */
package com.solvovex.framework.exception;

public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;
	private int errcode;
	private String errtext;

	public RemoteException(){
		this(ExceptionCode.defaultRemoteCode,"程序出现远程调用异常!");
	}
	
	public RemoteException(final String errtext) {
		this(ExceptionCode.defaultRemoteCode,errtext);
	}

	public RemoteException(final int errcode, final String errtext) {
		super(errcode + errtext);
		this.errcode = errcode;
		this.errtext = errtext;

	}

	public String getClientDesc() {
		return this.errtext;
	}

	public int getErrorCode() {
		return this.errcode;
	}

}
