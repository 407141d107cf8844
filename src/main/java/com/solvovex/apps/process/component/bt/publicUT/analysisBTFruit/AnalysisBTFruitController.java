/*
 * Serves the HTTP requests behind the background-job result page. Each handler creates an
 * AnalysisBTFruitUTO and calls one of its methods by name through doMethod, passing the request
 * parameters and the current user. fwAnalysisBTFruitUTC copies the result into request attributes
 * and forwards to a JSP. The other handlers write the result straight into the response and return
 * null because the body is already written. refreshStatus calls the same UTO method as the page
 * load, while reAnalysisBTFruit calls the UTO method that reruns the ATO before reading.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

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

public class AnalysisBTFruitController extends BizDispatchControler {

    public ModelAndView fwAnalysisBTFruitUTC(HttpServletRequest request, HttpServletResponse response,
                                          DataObject para) throws Exception {
        // The string given to doMethod selects the UTO method, and the returned DataObject carries
        // the workflag, reporttext and exetime keys.
        UTO iuto = newUTO(AnalysisBTFruitUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisBTFruitUTC", para, getUser(request));
        String workflag = result.getString("workflag");
        request.setAttribute("workflag", workflag);
        request.setAttribute("reporttext", result.getString("reporttext"));
        request.setAttribute("exetime", result.getString("exetime"));
        // The three attributes set above are what the JSP at this path receives.
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bt/publicUT/analysisBTFruit/analysisBTFruitUTC.jsp");
    }

    public ModelAndView reAnalysisBTFruit(HttpServletRequest request, HttpServletResponse response,
                                          DataObject para) throws Exception {
        JSONObject jobj = new JSONObject();
        UTO iuto = newUTO(AnalysisBTFruitUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "reAnalysisBTFruit", para, getUser(request));
        String workflag = result.getString("workflag");
        String reportText = result.getString("reporttext");
        String exetime = result.getString("exetime");
        jobj.put("workflag", workflag);
        jobj.put("exetime", exetime);
        // Only reporttext goes through JsonEncode; workflag and exetime are put as they are.
        jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse response,
                                         DataObject para) throws Exception {
        JSONObject jobj = new JSONObject();
        UTO iuto = newUTO(AnalysisBTFruitUTO.class);
        // This handler uses "fwAnalysisBTFruitUTC" rather than "reAnalysisBTFruit", so it rereads
        // the stored status without running the ATO again.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAnalysisBTFruitUTC", para, getUser(request));
        String workflag = result.getString("workflag");
        String reportText = result.getString("reporttext");
        String exetime = result.getString("exetime");
        jobj.put("workflag", workflag);
        jobj.put("exetime", exetime);
        jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse response,
                                      DataObject para) throws Exception {
        UTO iuto = newUTO(AnalysisBTFruitUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para, getUser(request));
        // The key "candofalg" must match the spelling used in the UTO. The value is written as
        // bare text "true" or "false", not as JSON.
        String candofalg = result.getString("candofalg");
        ActionUtil.writeMessageToResponse(response, candofalg);
        return null;
    }
}
