/*
 * Web handlers for the page of the payment-analysis task. Each handler builds an
 * AnalysisIPayFruitUTO and calls one of its methods by name with the request parameters and the
 * current user. fwAnalysisIPayFruitUTC puts the task status into request attributes and forwards
 * to a JSP. canDoNext, refreshStatus and reAnalysisIPayFruit instead write a plain or JSON body
 * straight to the response and return null, so no view is rendered for them.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class AnalysisIPayFruitController extends BizDispatchControler {

	public ModelAndView fwAnalysisIPayFruitUTC(HttpServletRequest request, HttpServletResponse response,
                                               DataObject para) throws Exception {
		// The UTO method is chosen by the string name given to doMethod, so each name must match a
		// public method of AnalysisIPayFruitUTO.
		UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisIPayFruitUTC", para, getUser(request));
		String workflag = result.getString("workflag");

		request.setAttribute("workflag", workflag);
		request.setAttribute("reporttext", result.getString("reportText"));
		request.setAttribute("exetime", result.getString("exetime"));
		
		return forward(GlobalNames.DEFAULT_BIZ,
				"/jsp/workflow/component/iPay/publicUT/analysisIPayFruit/analysisIPayFruitUTC.jsp");
	}
	
	/**
	 * 检查是否可以继续交费
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse response,DataObject para)throws Exception{
		UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
		// The UTO returns the string "true" or "false" under the key candofalg, and that string is
		// the entire response body.
		String candofalg = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para, getUser(request)).getString("candofalg");
		
		ActionUtil.writeMessageToResponse(response, candofalg);
		
		return null;	
	}
	
	/**
	 * 刷新处理状态
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		
		JSONObject jobj = new JSONObject();
		UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
		// Polling calls the same UTO method as the initial page load, so it returns the same
		// workflag, exetime and reporttext fields, only in JSON form.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisIPayFruitUTC", para, getUser(request));
		String workflag = result.getString("workflag");
		String reportText = result.getString("reporttext");
		String exetime = result.getString("exetime");
		
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);
		// The report text goes through ProcessTool's JsonEncode before it is placed in the JSON
		// object; workflag and exetime are put in as they are.
		jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;	
	}
	

	/**
	 * 重新解析支付结果水果
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView reAnalysisIPayFruit(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		
		JSONObject jobj = new JSONObject();
		UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
		// The analysis step is rerun first, and its resulting status comes back in the same JSON
		// shape as refreshStatus, so the page can handle both answers alike.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "reAnalysisIPayFruit", para, getUser(request));
		String workflag = result.getString("workflag");
		String reportText = result.getString("reporttext");
		String exetime = result.getString("exetime");
		
		jobj.put("workflag", workflag);
		jobj.put("exetime", exetime);
		jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;	
	}
	
	
}
