/*
 * Holds one eagerly created registry DataObject that ServiceAdapter reads to map service names to
 * ServicePathDTO entries. setServicepath replaces that map for every caller.
 */
package com.solvovex.framework.service;

import com.solvovex.framework.util.DataObject;

public class ServicePath {
	private static ServicePath instance = new ServicePath();  

    private DataObject servicepath = new DataObject();

    private ServicePath() {
    }

    public static ServicePath getInstance() {  
        return instance;  
    }

	public DataObject getServicepath() {
		return servicepath;
	}

	public void setServicepath(DataObject servicepath) {
		this.servicepath = servicepath;
	}
}
