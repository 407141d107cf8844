/*
 * Request handlers that each take the request, the response and the parsed parameters.
 * getFlowToken runs getFlowToken on MFlowTokenBPO for the current user and writes the result as
 * JSON into the response. The two multi-worklist handlers load rows through different BPOs but
 * render the same page, and both also set piid as a request attribute. The remaining handlers
 * except fwNotSupportMobileJSP call no BPO; they copy msgtext and msgdetail from the parameters
 * into request attributes and forward to one page each.
 */
package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.apps.process.component.flowToken.FlowTokenBPO;
import com.solvovex.apps.process.component.worklist.WorklistAboutEidBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MFlowTokenController extends BizDispatchControler {
	
	/**
	 * Answers with data rather than a page: the BPO result is serialized with toJSON and written
	 * straight to the response.
	 */
	public ModelAndView getFlowToken(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(MFlowTokenBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getFlowToken", para, getUser(request));
		
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		// Returning null tells Spring MVC that the handler has already written the response, so no
		// view is resolved.
		return null;
	}
	
	
	
	
	/**
	 * Calls getWorklist on FlowTokenBPO with the full parameters and hands its result to
	 * multiWorklist.jsp as forward data. piid is also exposed separately as a request attribute
	 * for the page.
	 */
	public ModelAndView fwBeaconMultiWorklist(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String piid = para.getString("piid");
		request.setAttribute("piid", piid);
		BPO mbpo = newBPO(FlowTokenBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getWorklist", para, getUser(request));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/multiWorklist.jsp", result);
	}
	
	
	
	/**
	 * Renders the same page as fwBeaconMultiWorklist, but the rows come from getWorklistAboutEid
	 * on WorklistAboutEidBPO. Here piid is set only after the BPO call has returned.
	 */
	public ModelAndView fwRESMultiWorklist(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String piid = para.getString("piid");
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getWorklistAboutEid", para, getUser(request));
		request.setAttribute("piid", piid);
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/multiWorklist.jsp", result);
	}

	
	/**
	 * This message-page pattern is shared by the handlers down to fwCurrentDPDoneJSP and by
	 * fwRESException. msgtext and msgdetail are read from para under these lower-case keys and
	 * passed on as plain strings, unparsed.
	 */
	public ModelAndView fwGiveupClaimJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/giveupClaim.jsp");
	}

	public ModelAndView fwStillClaimJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/stillClaim.jsp");
	}

	public ModelAndView fwAdjustAssigneeJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/adjustAssignee.jsp");
	}

	public ModelAndView fwOtherExecutionTodoJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/otherExecutionTodo.jsp");
	}

	public ModelAndView fwCurrentExecutionDoneJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/currentExecutionDone.jsp");
	}

	public ModelAndView fwGivenToOtherDPJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/givenToOtherDP.jsp");
	}

	/**
	 * Differs from fwGivenToOtherDPJSP only in the target page; fwWaitRTSJSP relates to
	 * fwWaitRTJSP the same way.
	 */
	public ModelAndView fwGivenToOtherDPSJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/givenToOtherDPS.jsp");
	}

	public ModelAndView fwWaitRTJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/waitRT.jsp");
	}

	public ModelAndView fwWaitRTSJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/waitRTS.jsp");
	}

	public ModelAndView fwAvoidABJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/avoidAB.jsp");
	}

	public ModelAndView fwSomeoneHasClaimJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/someoneHasClaim.jsp");
	}

	public ModelAndView fwCurrentDPDoneJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/currentDPDone.jsp");
	}
	
	/**
	 * Sets no message attributes and forwards to a page under the domtask folder rather than
	 * mflowtoken.
	 */
	public ModelAndView fwNotSupportMobileJSP(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/wing/domtask/tiNotSupportMobile.jsp");
	}
	
	/**
	 * Uses the same message pattern, so an error page receives the same msgtext and msgdetail
	 * attributes as the status pages.
	 */
	public ModelAndView fwRESException(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		request.setAttribute("msgtext", para.getString("msgtext"));
		request.setAttribute("msgdetail", para.getString("msgdetail"));
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mflowtoken/showException.jsp");
	}

}
