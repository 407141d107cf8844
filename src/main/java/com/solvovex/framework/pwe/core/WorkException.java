/*
 * Checked exception for the work engine, built from a Quartz SchedulerException, any other
 * Throwable, or a plain message.
 */
package com.solvovex.framework.pwe.core;

import org.quartz.SchedulerException;

public class WorkException extends Exception {

	private static final long serialVersionUID = -2230170140809068749L;

	public WorkException(SchedulerException e) {
		super(e);

	}

	public WorkException(String string) {
		super(string);
	}

	public WorkException(Throwable cause) {
		super(cause);
	}

}
