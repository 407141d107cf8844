/*
 * Routes debug-location requests to JSP views under the default business key. Each handler passes
 * the incoming parameters through unchanged.
 */
package com.solvovex.framework.debugModeLocation;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class debugModeLocationController extends BizDispatchControler
{

    public ModelAndView showLocation(HttpServletRequest request,
                                     HttpServletResponse response, DataObject para) throws Exception
    {

        // A missing or empty "callstack" parameter shows the location and JSP path page; any other
        // value shows the call-stack trace page.
        String callStack = para.getString("callstack", "");

        if (callStack == null || "".equals(callStack))
        {
            return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showLocationAndJspPath.jsp",
                           para);
        } else
        {
            return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showCallStackTrace.jsp",
                           para);
        }

    }

    public ModelAndView showTraceNodeInfo(HttpServletRequest request,
                                          HttpServletResponse response, DataObject para) throws Exception
    {

        // Serves the per-node links built for the call-stack tree, so the class, method and cost
        // arrive in the query string.
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/debugModeLocation/showTraceNodeInfo.jsp",
                       para);
    }
}
