/*
 * Routes CFS-number lookups through one static CfsInterface, which the instance setter installs
 * for the whole class; with none installed, getCFSNo returns null.
 */
package com.solvovex.framework.cfs;

import com.solvovex.framework.exception.AppException;

public class CfsHandler {
	
	public static CfsInterface cfsInterface;
	
	public CfsHandler(){
		
	}
	
	public static String getCFSNo(String bljgid) throws AppException  {
		if(cfsInterface != null){
			return cfsInterface.getCfsNo(bljgid);
		} else
			return null;
	}

	public CfsInterface getCfsInterface() {
		return cfsInterface;
	}

	public void setCfsInterface(CfsInterface cfsInterface) {
		CfsHandler.cfsInterface = cfsInterface;
	}
}
