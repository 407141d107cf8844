/*
 * Maps viewer debug requests onto ViewerDebugBPO. Each data action creates the BPO through newBPO
 * and runs the named method with the request user. It writes JSON or plain text straight to the
 * response and returns null, so no view is rendered. The two page actions forward to JSPs instead.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ViewerDebugController extends BizDispatchControler {
	
	/**
	 * <p>
	 * Description: 以JSON返回流程信息的菜单项。
	 * </p>
	 * 
	 * @param para
	 * @return
	 */
	public ModelAndView getStartEventInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(ViewerDebugBPO.class);
		// The JSON body is the menu built by the BPO, listing the pi, pda and pd entries.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getStartEventInfo", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}

	public ModelAndView fwdProcessInforTree(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String piid = para.getString("piid");
		String menu_type=para.getString("menu_type");
		// piid and menu_type are copied to request attributes for the tree page; menu_type selects
		// which root PiBOPTree builds.
		request.setAttribute("piid", piid);
		request.setAttribute("menu_type", menu_type);
		return forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/detail/viewerDebug/pagePiTree.jsp");
	}
	
	
	public ModelAndView getUTInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(ViewerDebugBPO.class);
		// The menu holds two or three items, depending on whether completed history exists for the
		// given tpid and piid.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getUTInfo", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}
	
	public ModelAndView getTpidByElementId(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(ViewerDebugBPO.class);
		// Only the tpid string is written, not JSON, so the client receives the bare id.
		String tpid = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTpidByElementId", para, getUser(request)).getString("tpid");
		ActionUtil.writeMessageToResponse(response, tpid);
		return null;
	}
	
	public ModelAndView getTaskTranscationInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(ViewerDebugBPO.class);
		DataObject result =  ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskTranscationInfo", para, getUser(request));
		// The BPO result, holding tids, becomes the data for the transaction info JSP.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewerDebug/pageTaskTranscationInfo.jsp", result);
	}

}
