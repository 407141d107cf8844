package com.solvovex.framework.service;

/**
 * A remote service to call through ServiceTool: its name, the endpoint address and the namespace
 * of the serviceAdapter operation.
 */
public class ServiceDTO {
	private String serviceName;
	private String path;
	private String qName;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQName() {
		return qName;
	}

	public void setQName(String qName) {
		this.qName = qName;
	}
}
