// Stands in for the service bus client's AppIdUtil (com.solvovex.lesb.jmsg.common), which is not
// served by any registry: the id of the database this application runs on.
package com.solvovex.lesb.jmsg.common;

import com.solvovex.framework.common.BusinessNames;

public class AppIdUtil {
	public static String getActrualDBID() {
		return BusinessNames.DBID;
	}
}
