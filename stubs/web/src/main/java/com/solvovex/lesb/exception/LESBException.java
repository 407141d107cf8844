// Stands in for the service bus client's LESBException (com.solvovex.lesb.exception), which is
// not served by any registry: a checked exception carrying a numeric code.
package com.solvovex.lesb.exception;

public class LESBException extends Exception {
	private final int exceptionCode;

	public LESBException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
