/*
 * Exposes the three DUKeySBPO operations over HTTP. Each handler builds a DUKeySBPO through
 * newBPO, calls the method with the same name by string under GlobalNames.DEFAULT_BIZ with the
 * request parameters, and writes one field of the result straight to the response as text.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class DUKeySController extends BizDispatchControler {

    public ModelAndView getDUKeySize(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        BPO ibpo = newBPO(DUKeySBPO.class);
        ActionUtil.writeMessageToResponse(response, (ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDUKeySize", para, null)).getString("filesize"));
        // The body has already been written directly, so null is returned instead of a view.
        return null;
    }

    public ModelAndView getChallengeNumber(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        BPO ibpo = newBPO(DUKeySBPO.class);
        // The text written is the Base64 challenge, which the client signs and sends back as
        // battleNumber together with dukeyid.
        ActionUtil.writeMessageToResponse(response, (ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChallengeNumber", para, null)).getString("challengeNumber"));
        return null;
    }

    public ModelAndView assertDUKeyValid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        BPO ibpo = newBPO(DUKeySBPO.class);
        // Writes "t" or "f"; exceptions from the check propagate out of the handler.
        ActionUtil.writeMessageToResponse(response, (ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "assertDUKeyValid", para, null)).getString("rv"));
        return null;
    }
}
