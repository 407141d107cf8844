/*
 * Dispatch controller for the session monitor pages. Each handler forwards to a JSP under
 * /jsp/sessionmonitor with GlobalNames.DEFAULT_BIZ and the incoming parameters.
 */
package com.solvovex.framework.sessionmonitor;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SessionMonitorControler extends BizDispatchControler {
	/**
	 * 此方法是专门用于单个SESSION属性的监控
	 */
	public ModelAndView entreSessionMonitorLeaf(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception {
		// The leaf JSP reads this attribute. Its value is the sessionattrid that
		// SessionItemsEnumTree puts into each node URL.
		request.setAttribute("sessionattrid",para.getString("sessionattrid"));
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/sessionmonitor/sessionMonitorLeaf.jsp", para);
	}
	
	/**
	 * 打开系统SESSION属性的性能监控
	 */
	public ModelAndView openSessionMonitor(HttpServletRequest request,HttpServletResponse response,DataObject para)throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/sessionmonitor/sessionMonitorMain.jsp", para);
	}
}
