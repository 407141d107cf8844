package com.solvovex.framework.util.dssql;

import com.solvovex.framework.exception.AppException;

/**
 * A batch in which some row failed; failedIndex is the index of that row, -1 when unknown.
 */
public class DSSomeRowFailedException extends AppException {

	private static final long serialVersionUID = 1L;

	private final int failedIndex;

	public DSSomeRowFailedException(int failedIndex, String msg) {
		super(msg);
		this.failedIndex = failedIndex;
	}

	public int getFailedIndex() {
		return failedIndex;
	}
}
