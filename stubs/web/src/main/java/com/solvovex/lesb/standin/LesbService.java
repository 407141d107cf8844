// Stands in for the service bus's own registry service (LesbService), which can't be had: the
// address an application is deployed at, from lesb.properties (LesbService.AppDeployedURL).
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class LesbService {
	public DataObject gDeployedAppURL(DataObject para) throws AppException {
		DataObject result = new DataObject();
		result.put("AppDeployedURL", LocalServiceClient.getSetting("LesbService.AppDeployedURL", null));
		return result;
	}
}
