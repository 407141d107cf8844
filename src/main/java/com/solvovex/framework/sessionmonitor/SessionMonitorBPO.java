/*
 * A BPO subclass for the session monitor with one summary method that ignores its parameters.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class SessionMonitorBPO extends BPO{

	// 尚未实现，始终返回null
	public DataObject getSessionSummaryInfo(DataObject para) throws AppException {
		return null;
	}
	
}
