/*
 * Maps HTTP actions onto WorklistAboutEidBPO. Each action creates the BPO with newBPO and calls a
 * method on it by name through doMethod under DEFAULT_BIZ, passing the user taken from the
 * request. The code-returning actions write a {code, info} JSON straight to the response, while
 * the list actions forward the worklistds store to a selection JSP.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * client接待模块 + 详细任务界面详细（解决工作流与业务紧密性问题）
 */
public class WorklistAboutEidController extends BizDispatchControler {
	public ModelAndView getWorklistAboutEidForMe(HttpServletRequest request, HttpServletResponse response,
			DataObject para)
			throws Exception{
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		// The method name string must match a public method of WorklistAboutEidBPO.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", 
				para, getUser(request));
		String gettask_code = result.getString("gettask_code");
		String gettask_info = result.getString("gettask_info");
		
		JSONObject jobj = new JSONObject();
		jobj.put("gettask_code", gettask_code);
		// gettask_info is already a JSON string, so it is nested as a string value rather than as
		// an object.
		jobj.put("gettask_info", gettask_info);
		
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		// Returning null signals that the response has already been written and no view should be
		// rendered.
		return null;
	}
	
	/**
	 * 选择待办之一
	 * 用于任务全部列表 +相关piid下的全部任务
	 * @param request 请求
	 * @param response 响应
	 * @param para 参数: piid
	 * @return 待办列表选择框
	 * @throws Exception 异常
	 */
    public ModelAndView fwBeaconMultiWorklist(HttpServletRequest request, HttpServletResponse response,
																			DataObject para)
			throws Exception {
    	String piid = para.getString("piid");
    	BPO mbpo = newBPO(WorklistAboutEidBPO.class);
    	// para is passed whole, and the BPO selects rows by its "eid"; piid is read here only to
    	// set it as a request attribute for the JSP.
    	DataObject resultDO = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEid", para, getUser(request));
		DataStore worklistDS = resultDO.getDataStore("worklistds");
		request.setAttribute("piid", piid);
		// The worklist store reaches beaconSelectWorklist.jsp under the name "worklistds".
		return forward(GlobalNames.DEFAULT_BIZ, 
				"/jsp/workflow/component/worklist/beaconSelectWorklist.jsp", 
				"worklistds",worklistDS);
	}
    
    /**
	 * 选择待办之一
	 * 用于任务全部列表 +相关piid下的全部任务
	 * @param request 请求
	 * @param response 响应
	 * @param para 参数: piid
	 * @return 待办列表选择框
	 * @throws Exception 异常
	 */
    public ModelAndView fwRESMultiWorklist(HttpServletRequest request, HttpServletResponse response,
																		   DataObject para)
			throws Exception {
    	String piid = para.getString("piid");
    	BPO mbpo = newBPO(WorklistAboutEidBPO.class);
    	// Works like fwBeaconMultiWorklist, differing only in the JSP it forwards to.
    	DataObject resultDO = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEid", para, getUser(request));
		DataStore worklistDS = resultDO.getDataStore("worklistds");
		request.setAttribute("piid", piid);
		return forward(GlobalNames.DEFAULT_BIZ, 
				"/jsp/workflow/component/worklist/resSelectWorklist.jsp", 
				"worklistds",worklistDS);
	}

    /**
	 * 判断转动作所属子场景 单条业务piid 场景之一：dp task，待办部分
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @param para 参数集
	 * @return 转子场景:dp task
	 * @throws Exception 异常
	 */
    public ModelAndView goProcess(HttpServletRequest request, HttpServletResponse response,
			DataObject para)
			throws Exception {
    	BPO mbpo = newBPO(WorklistAboutEidBPO.class);
    	// The BPO chooses goprocess_code 1, 2, 3 or 5, and this action relays the code and its
    	// info as JSON.
    	DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "goProcess", para, getUser(request));
    	String goprocess_code = result.getString("goprocess_code");
		String goprocess_info = result.getString("goprocess_info");

		JSONObject jobj = new JSONObject();
		jobj.put("goprocess_code",goprocess_code);
		jobj.put("goprocess_info",goprocess_info);
		
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
    
    /**
	 * 判断转动作所属子场景 多条业务piid 场景之一：dp task，待办部分
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @param para 参数集
	 * @return 转子场景:dp task
	 * @throws Exception 异常
	 */
    public ModelAndView goMProcess(HttpServletRequest request, HttpServletResponse response,
		DataObject para)
			throws Exception {
    	BPO mbpo = newBPO(WorklistAboutEidBPO.class);
    	// Works like goProcess except that the BPO's goMProcess, with its own worklist query,
    	// chooses the code.
    	DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "goMProcess", para, getUser(request));
    	String goprocess_code = result.getString("goprocess_code");
		String goprocess_info = result.getString("goprocess_info");

		JSONObject jobj = new JSONObject();
		jobj.put("goprocess_code",goprocess_code);
		jobj.put("goprocess_info",goprocess_info);
		
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
}
