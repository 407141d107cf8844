// Stands in for the camp and station courier services behind the service bus
// (CampCourierService.callStationGuard, StationCourierService.callCampGuard), which can't be
// had: each hands the call to the named service with the parameters it carries as JSON.
package com.solvovex.lesb.standin;

import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class CourierService {
	public DataObject callStationGuard(DataObject para) throws Exception {
		return callGuard(para);
	}

	public DataObject callCampGuard(DataObject para) throws Exception {
		return callGuard(para);
	}

	private DataObject callGuard(DataObject para) throws Exception {
		return LocalServiceClient.invokeService(para.getString("callee_app_service_name"),
				para.getString("opration_name"), DataObject.parseJSON(para.getString("app_para")));
	}
}
