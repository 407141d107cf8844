/*
 * Starts the planned-work engine at application startup: addContent fetches the engine singleton
 * and calls init, and an init failure is saved through LogHandler rather than thrown.
 */
package com.solvovex.framework.pwe;

import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;
import com.solvovex.framework.pwe.core.PlanedWorkEngine;

import javax.servlet.ServletContextEvent;

/**
 * PWE启动类，负责启动PlanedWorkEngine，调用PlanedWorkEngine的init方法
 * 
 */

public class PwePlugin extends AppPlugIn {

	public PwePlugin() {
	}

	@Override
	public void addContent(ServletContextEvent sce, String name) {
		PlanedWorkEngine pweEngine = PlanedWorkEngine.getInstance();
		try {
			pweEngine.init();
			LogHandler.log("PWE启动计划任务管理器");
		} catch (Exception e) {
			LogHandler.saveException(e);
		}
	}

}
