/*
 * Web actions for the analysis step, each delegating to AnalysisCATFruitUTO through the
 * framework's UTO dispatch with the request's user. Two actions put workflag, reporttext and
 * exetime into request attributes and forward to one of two JSP views. refreshStatus and
 * reAnalysisCATFruit return the same three values as JSON, and canDoNext writes a bare true or
 * false. The UTO reads the task id from para, so every request must carry tid.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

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

public class AnalysisCATFruitController extends BizDispatchControler 
{
	public ModelAndView fwAnalysisCATFruitUTC(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		// Renders the status into the component page under jsp/workflow/component/cat.
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
	    DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,"fwAnalysisCATFruitUTC", para, getUser(request));
	      
  	  	String workflag = result.getString("workflag");
  	  	request.setAttribute("workflag", workflag);
  	  	request.setAttribute("reporttext", result.getString("reporttext"));
  	  	request.setAttribute("exetime", result.getString("exetime"));
 	    
 	    return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/cat/publicUT/analysisCATFruit/analysisCATFruitUTC.jsp");
	}
	
	public ModelAndView fwMAnalysisCATFruitUTC(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		// Makes the same UTO call and sets the same attributes as fwAnalysisCATFruitUTC; only the
		// forwarded JSP differs.
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
	    DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,"fwAnalysisCATFruitUTC", para, getUser(request));
	      
  	  	String workflag = result.getString("workflag");
  	  	request.setAttribute("workflag", workflag);
  	  	request.setAttribute("reporttext", result.getString("reporttext"));
  	  	request.setAttribute("exetime", result.getString("exetime"));
 	    
 	    return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mat/analysisCATFruit/analysisCATFruitUTC.jsp");
	}
	
	public ModelAndView canDoNext(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		UTO iuto = newUTO(AnalysisCATFruitUTO.class);
	    // The result key is spelled candofalg, matching the UTO. The body is "true" once at least
	    // ten whole minutes have passed since atoexetime, otherwise "false".
	    String candofalg = iuto.doMethod(GlobalNames.DEFAULT_BIZ,"canDoNext", para, getUser(request)).getString("candofalg");
	    ActionUtil.writeMessageToResponse(response, candofalg);
	    // Returning null leaves the already written response as the whole reply instead of
	    // rendering a view.
	    return null;
	}
	
	public ModelAndView refreshStatus(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
	    // Reads the stored status without re-running the step, so a page can refresh its display
	    // in place.
	    JSONObject jobj = new JSONObject();
	    
	    UTO iuto = newUTO(AnalysisCATFruitUTO.class);
	    DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,"fwAnalysisCATFruitUTC", para, getUser(request));
	      
  	  	String workflag = result.getString("workflag");
  	  	String reportText = result.getString("reporttext");
  	  	String exetime = result.getString("exetime");
  	  	jobj.put("workflag", workflag);
  	  	jobj.put("exetime", exetime);
  	    // Only reporttext goes through JsonEncode; workflag and exetime are put into the JSON as
  	    // read.
  	    jobj.put("reporttext",new ProcessTool().JsonEncode(reportText));
  	    ActionUtil.writeMessageToResponse(response, jobj.toString());
  	    return null;
	}
	
	public ModelAndView reAnalysisCATFruit(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		// Runs the automatic step again through the UTO, then replies with the refreshed status in
		// the same JSON shape as refreshStatus.
		JSONObject jobj = new JSONObject();
		
	    UTO iuto = newUTO(AnalysisCATFruitUTO.class);
	    DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,"reAnalysisCATFruit", para, getUser(request));
	      
	  	String workflag = result.getString("workflag");
	  	String reportText = result.getString("reporttext");
	  	String exetime = result.getString("exetime");
	  	jobj.put("workflag", workflag);
	  	jobj.put("exetime", exetime);
	    jobj.put("reporttext",new ProcessTool().JsonEncode(reportText));
	    ActionUtil.writeMessageToResponse(response, jobj.toString());
	    return null;
	}
}
