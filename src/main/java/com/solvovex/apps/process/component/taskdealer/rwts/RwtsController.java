/*
 * HTTP entry points for task pushing. Each method creates a RwtsBPO and calls it through doMethod
 * under DEFAULT_BIZ with the request's user. The entry page loads the candidate list and task
 * summary into resRwts.jsp, queryRwtsr reruns the candidate query for refreshes, and rwts performs
 * the push.
 */
package com.solvovex.apps.process.component.taskdealer.rwts;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class RwtsController extends BizDispatchControler{
    public ModelAndView enterRESSelectRwtsr(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
        String tid=para.getString("tid");
        BPO mbpo=newBPO(RwtsBPO.class);
        // Without a ryid in para, every candidate except the current user is listed.
        DataStore ryds=mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryCandidateUserByTid",para,getUser(request)).getDataStore("ryds");

        request.setAttribute("tid",tid);

        // Adds the task's to-do abstract to the page so the user can see which task is being
        // pushed.
        TIBean tiBean = new TIBean(tid);
        String todoAbstractModel=tiBean.getToDoAbstractModel();
        request.setAttribute("todoAbstractModel",todoAbstractModel);

        return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/taskdealer/rwts/resRwts.jsp","ryds",ryds);
    }

    public ModelAndView queryRwtsr(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
        BPO ibpo = newBPO(RwtsBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryCandidateUserByTid", para,getUser(request));
        return fillData(request,response,result);
    }

    public ModelAndView rwts(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception{
        BPO ibpo = newBPO(RwtsBPO.class);
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "rwts", para,getUser(request));
        // Returns no view. Failures reach the client as exceptions thrown from doMethod.
        return null;
    }
}
