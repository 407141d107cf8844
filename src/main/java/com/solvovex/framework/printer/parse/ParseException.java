/*
 * Checked exception carrying the message of a template parse failure.
 */
package com.solvovex.framework.printer.parse;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
	public ParseException(String s) {
		super(s);
	}
}
