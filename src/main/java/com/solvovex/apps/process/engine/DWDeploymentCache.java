/*
 * Implements Activiti's DeploymentCache while storing nothing: get always returns null, and add,
 * remove and clear do nothing.
 */
package com.solvovex.apps.process.engine;

import org.activiti.engine.impl.persistence.deploy.DeploymentCache;

/**
 *Activiti流程引擎虚拟类,废弃，无实际作用
 */
public class DWDeploymentCache implements DeploymentCache<Object> {

	public Object get(String id) {
		return null;
	}

	public void add(String id, Object object) {
	}

	public void remove(String id) {
	}

	@Override
	public void clear() {
	}

}
