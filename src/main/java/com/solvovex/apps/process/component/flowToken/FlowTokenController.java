/*
 * Three web entry points, each of which builds a FlowTokenBPO and calls one named business method
 * with the request's DataObject and the current user. getFlowToken writes the result as JSON
 * straight into the response and returns null. fwBeaconMultiWorklist forwards the result to a
 * worklist-selection JSP. informFlowTokenToTZ writes nothing and returns null.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FlowTokenController extends BizDispatchControler {
	public ModelAndView getFlowToken(HttpServletRequest request,HttpServletResponse response, DataObject pDo)throws Exception {
		BPO mbpo = newBPO(FlowTokenBPO.class);
		DataObject vOut=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getFlowToken",pDo, getUser(request));
		ActionUtil.writeMessageToResponse(response,vOut.toJSON());
		return null;
	}
	public ModelAndView fwBeaconMultiWorklist(HttpServletRequest request,HttpServletResponse response, DataObject pDo)throws Exception {		
		String piid=pDo.getString("piid");
		// piid is put on the request before the forward so the JSP can read it next to the BPO
		// result.
		request.setAttribute("piid",piid);
		
		BPO mbpo = newBPO(FlowTokenBPO.class);
		DataObject vOut=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklist",pDo, getUser(request));
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/worklist/beaconSelectWorklist.jsp",vOut);
	}
	public ModelAndView informFlowTokenToTZ(HttpServletRequest request,HttpServletResponse response, DataObject pDo)throws Exception {
		BPO mbpo = newBPO(FlowTokenBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "informFlowTokenToTZ",pDo, getUser(request));
		return null;
	}
}
