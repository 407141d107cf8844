// Stands in for the SMS platform behind the service bus (service SDPService), which can't be
// had: it sends nothing and records each message it is given as a log line.
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import org.apache.commons.logging.LogFactory;

public class SDPService {
	public DataObject sendSMS(DataObject para) throws AppException {
		LogFactory.getLog(SDPService.class).info("SDPService.sendSMS " + para);
		DataObject result = new DataObject();
		result.put("errflag", "0");
		result.put("errtext", "");
		return result;
	}
}
