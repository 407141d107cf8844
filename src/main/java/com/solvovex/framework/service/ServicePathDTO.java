package com.solvovex.framework.service;

/**
 * One entry of the service registry (ServicePath): the service name and the controller class and
 * method that serve it.
 */
public class ServicePathDTO {
	private String serviceName;
	private String controllerName;
	private String methodName;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
