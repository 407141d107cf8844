/*
 * HTTP entry points for the process-scene viewer. Each data handler creates a BizsceneBPO with
 * newBPO, runs one of its methods by name through doMethod for the requesting user, writes the
 * result to the response as JSON and returns null. The page handlers instead set request
 * attributes and forward to a JSP. Exceptions raised by the BPO, such as a missing piid, propagate
 * out of the handler.
 */
package com.solvovex.apps.process.component.bizscene;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class BizsceneController extends BizDispatchControler {

	/**
	 * <h1>方法功能说明:根据piid 获取流程的名称</h1>
	 * @param piid
	 * @return:
	 * null，结果写入response
	 */
	public ModelAndView getPIInfo(HttpServletRequest request,HttpServletResponse response, DataObject para) throws Exception {
		// The method name string passed to doMethod must match a public BizsceneBPO method taking
		// a DataObject.
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getPIInfo", para, getUser(request));
		
		// Of everything getPIInfo returns, only pdlabel is sent back.
		JSONObject piobj = new JSONObject();
		piobj.put("pdlabel", result.getString("pdlabel"));
		ActionUtil.writeMessageToResponse(response, piobj.toString());
		return null;
	}
	
	
	/**
	 * <h1>方法功能说明:展示业务办理场景的页面</h1>
	 * @param piid
	 * @return:
	 * ModelAndView
	 */
	public ModelAndView fwBizSceneViewer(HttpServletRequest request,HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getPIInfo", para, getUser(request));
		// The viewer page receives the resolved ids and label as request attributes rather than as
		// a JSON body.
		request.setAttribute("piid", result.getString("piid"));
		request.setAttribute("pdaid", result.getString("pdaid"));
		request.setAttribute("pdlabel", result.getString("pdlabel"));
		request.setAttribute("pdid_in_act", result.getString("pdid_in_act"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bizscene/bizsceneViewer.jsp");
	}

	/**
	 * <h1>方法功能说明:根据piid,pdaid 以及elementid获取节点的办理情况，辅助用户理解业务</h1>
	 * @param piid
	 * @param pdaid
	 * @param elementid 
	 * @return:
	 * null，结果写入response
	 */
	public ModelAndView getUTHandleInfo(HttpServletRequest request,HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getUTHandleInfo", para, getUser(request));
		// The JSON carries the BizsceneBean fields msg, msg_detail_ds and menu_ds.
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}


	/**
	 * <h1>方法功能说明:展示任务办理场景的页面</h1>
	 * @param tid
	 * @return:
	 * ModelAndView
	 */
	public ModelAndView fwViewUTHandleScene(HttpServletRequest request,HttpServletResponse response, DataObject para) throws Exception {
		// No lookup is done here; the task id from the menu row is passed straight to the scene
		// page.
		request.setAttribute("tid", para.getString("tid"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bizscene/utHandleScene.jsp");
	}

	/**
	 * <h1>方法功能说明:获取流程的办理情况及父业务</h1>
	 * @param piid
	 * @return:
	 * null，结果写入response
	 */
	public ModelAndView getStartEventPIInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		// Same pattern: the message, detail and parent-menu object is returned as JSON.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getStartEventPIInfo", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, result.toJSON()); 
		return null;
	}
	
	
	/**
	 * <h1>方法功能说明:获取cat节点的子业务情况</h1>
	 * @param piid 父业务的流程实例ID
	 * @param pdaid 父业务的定义存档ID
	 * @param act_id 调用活动的ID
	 * @return:
	 * null，结果写入response
	 */
	public ModelAndView getCatInfo(HttpServletRequest request,HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(BizsceneBPO.class);
		// Returns the child-process menu built for the call activity as JSON.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCatInfo", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
}
