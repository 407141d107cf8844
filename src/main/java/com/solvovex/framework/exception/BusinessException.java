/*
 * Checked exception with a state flag that stays -1 unless the (int, String) constructor sets it;
 * the no-argument form leaves the message null.
 */
package com.solvovex.framework.exception;

public class BusinessException extends Exception {

	private int stateFlag = -1;

	public BusinessException() {

	}
	
	public BusinessException(final int stateFlag,final String msg) {
		super(msg);
		this.stateFlag =stateFlag;
	}

	public BusinessException(final String msg) {
		super(msg);
		stateFlag = -1;
	}

	/**
	 * The solution text is appended directly, so an ExceptionSolution hint, which begins with a
	 * newline, lands on its own line after msg.
	 */
	public BusinessException(final String msg,final String solution) {
		super(msg+solution);
		stateFlag = -1;
	}
	
	public BusinessException(String msg, Throwable cause) {
		super(msg, cause);
		stateFlag = -1;
	}

	/**
	 * 如果你不知道异常关键字,可以用这个 不要总是用
	 * 
	 * @param cause
	 */
	public BusinessException(final Throwable cause) {
		super(cause);
		stateFlag = -1;
	}

	public int getStateFlag() {
		return stateFlag;
	}
}
