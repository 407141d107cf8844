// Stands in for the ASO trace store behind the service bus (service ASOTraceService), which
// can't be had: it records each trace it is given as a log line.
package com.solvovex.lesb.standin;

import com.solvovex.framework.util.DataObject;
import org.apache.commons.logging.LogFactory;

public class ASOTraceService {
	public DataObject logASOTrace(DataObject para) {
		LogFactory.getLog(ASOTraceService.class).info("ASOTraceService.logASOTrace " + para);
		return new DataObject();
	}
}
