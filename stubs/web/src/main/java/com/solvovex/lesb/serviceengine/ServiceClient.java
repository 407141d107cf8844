// Stands in for the service bus client's ServiceClient (com.solvovex.lesb.serviceengine), which
// is not served by any registry: the default call timeout in seconds, from lesb.properties.
package com.solvovex.lesb.serviceengine;

import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class ServiceClient {
	public static int getSERVICE_INVOKE_TIMEOUT() {
		return Integer.parseInt(LocalServiceClient.getSetting("SERVICE_INVOKE_TIMEOUT", "60"));
	}
}
