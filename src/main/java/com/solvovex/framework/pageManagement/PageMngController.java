/*
 * Clears widget objects from the HTTP session. The request value widgetsSessionIdJSONArrayStr is
 * parsed as a JSON object, and each of its keys is passed to SessionUtil.removeObjectAlone as a
 * session key; the values are ignored.
 */
package com.solvovex.framework.pageManagement;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PageMngController extends BizDispatchControler {
    public ModelAndView deleteAllWidgetsInSession(HttpServletRequest request,
                                                  HttpServletResponse response, DataObject para) throws Exception {
        String widgetsSessionIdJSONArrayStr = para.getString("widgetsSessionIdJSONArrayStr");
        if (widgetsSessionIdJSONArrayStr != null && !"".equals(widgetsSessionIdJSONArrayStr)) {
            // getSession(false) returns null instead of creating a session, so a request that has
            // no session removes nothing.
            HttpSession ses = request.getSession(false);
            if (ses != null) {
                JSONObject jsesObj = new JSONObject(widgetsSessionIdJSONArrayStr);
                Iterator it = jsesObj.keys();
                while (it.hasNext()) {
                    String sesid = (String) it.next();
                    if (sesid != null && !"".equals(sesid))
                        SessionUtil.removeObjectAlone(request, sesid);
                }
            }
        }
        // No view is produced, so the caller receives null.
        return null;
    }

}
