/*
 * Handlers for the process-detail pages. enterViewProcess fetches the instance's mwsdataurl
 * through MProcessDetailBPO and sets it, with piid, as request attributes for the outer page.
 * forwardTabBussinessSummary loads the business form through ProcessDetailBPO and exposes selected
 * fields and the current user as attributes. The last two tab handlers forward the parameters to
 * their pages unchanged.
 */
package com.solvovex.apps.process.wing.mprocessdetail;

import com.solvovex.apps.process.detail.ProcessDetailBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MProcessDetailController extends BizDispatchControler {
	
	public ModelAndView enterViewProcess(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(MProcessDetailBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getMWsDataUrl", para, getUser(request));
		
		String piid = para.getString("piid");
		String mwsdataurl = vdo.getString("mwsdataurl");
		request.setAttribute("piid", piid);
		request.setAttribute("mwsdataurl", mwsdataurl);
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mdetail/viewProcessDetail.jsp");
	}
	
	public ModelAndView forwardTabBussinessSummary(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessDetailBPO.class);
		DataObject formvdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getBusinessFormPI", para, getUser(request));
		DataStore formvds = formvdo.getDataStore("formvds");
		boolean isHaveClaimBtn = formvdo.getBoolean("isHaveClaimBtn");
		String piendflag = formvdo.getString("piendflag");
		int waitingTaskNum = formvdo.getInt("waitingTaskNum");
		// parentPiid is taken from the first row of formvds only.
		String parentPiid = formvds.getString(0, "parentPiid");
		
		request.setAttribute("piendflag", piendflag);
		request.setAttribute("parentPiid", parentPiid);
		request.setAttribute("isHaveClaimBtn", isHaveClaimBtn);
		// Concatenating with the empty string stores the int as text, so 3 becomes "3".
		// isHaveClaimBtn, by contrast, is stored as a boxed Boolean.
		request.setAttribute("waitingTaskNum", "" + waitingTaskNum);
		// haveWaitingTask comes from the request parameters, not from the BPO, and defaults to "0"
		// when absent.
		request.setAttribute("haveWaitingTask", para.getString("haveWaitingTask","0"));
		
		CurrentUser cuser = getUser(request);
		String userid = cuser.getUserid();
		String username = cuser.getUsername();
		request.setAttribute("userid", userid);
		request.setAttribute("username", username);
		// formvdo is also passed as forward data, so the page gets the full BPO result in addition
		// to these attributes.
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mdetail/viewBusinessSummary.jsp", formvdo);
	}
	
	/**
	 * The tab page receives para unchanged as forward data, and no BPO is called.
	 */
	public ModelAndView forwardTabDutyPositionTask(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mdetail/viewDutyPositionTask.jsp", para);
	}
	
	public ModelAndView forwardTabProcessDiagram(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		return this.forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/wing/mdetail/viewProcessDiagram.jsp", para);
	}
	
	
}
