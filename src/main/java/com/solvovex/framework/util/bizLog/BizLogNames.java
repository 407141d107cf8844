/*
 * Holds the length limit at which BizLogUtil truncates log data.
 */
package com.solvovex.framework.util.bizLog;

public class BizLogNames {
	public static int BIZ_LOG_MESSAGE_MAX_LENGTH = 2000;
}
