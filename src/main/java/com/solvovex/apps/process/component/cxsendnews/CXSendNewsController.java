/*
 * Web entry points for the send-news component. Each one builds a CXSendNewsBPO and runs one of
 * its methods by name, under the request's user, through doMethod.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class CXSendNewsController extends BizDispatchControler{
    public final ModelAndView  fwCXSendNewsErrorUTC(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
        BPO ibpo = newBPO(CXSendNewsBPO.class);

        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getNewsInfo",para,getUser(request));

        // The DataObject from getNewsInfo, carrying newsds, becomes the model for the error page.
        return forward(GlobalNames.DEFAULT_BIZ,"jsp/workflow/component/cxsendnews/cxSendNewsErrorUTC.jsp",result);
    }

    public final ModelAndView  reSendNews(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
        BPO ibpo = newBPO(CXSendNewsBPO.class);

        ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"reSendNews",para,getUser(request));

        // Returning null hands back no ModelAndView to render for this request.
        return null;
    }

}
