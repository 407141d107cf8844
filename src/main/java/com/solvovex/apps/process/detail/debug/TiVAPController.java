/*
 * Maps the debug task-instance requests to TiVAPBPO and to JSP pages. Most handlers follow the
 * same steps: create a TiVAPBPO through newBPO, call doMethod with a method name string and the
 * request's user, then forward the returned DataObject to a fixed page. Task views use pages under
 * tivap, and the process-instance, task-history and variable views use pages under
 * pivap/perspective.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**********************************************************************
 * 任务实例视角
 **********************************************************************/
public class TiVAPController extends BizDispatchControler
{
    /**
     * The string passed to doMethod names the TiVAPBPO method to run, so it must change whenever
     * that method is renamed.
     */
    public ModelAndView viewTaskInstance ( HttpServletRequest request, HttpServletResponse response,
            DataObject para ) throws Exception
    {
        BPO mbpo = newBPO ( TiVAPBPO.class );
        DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "viewTaskInstance",
                                                     para, this.getUser ( request ) );
        // Row 0 of "taskinstance" always exists because the BPO writes every column at index 0.
        DataStore taskinstance = vdo.getDataStore("taskinstance");
        String tpid = taskinstance.getString(0, "tpid");
        String taskoperation = taskinstance.getString(0, "taskoperation");
        String isrun = taskinstance.getString(0, "isrun");
        String assignee = taskinstance.getString(0, "assignee");
        // These four values are also set as request attributes, so the page can read them directly
        // as well as from the forwarded vdo.
        request.setAttribute("tpid", tpid);
        request.setAttribute("taskoperation", taskoperation);
        request.setAttribute("isrun", isrun);
        request.setAttribute("assignee", assignee);
        return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pageTaskInstance.jsp", vdo );
    }
    /**
     * Forwards the group-only handler list, or a message row when none can be found.
     */
    public ModelAndView getTaskCandidate(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getTaskCandidate",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pageTaskCandidate.jsp", vdo );   
    }
    
    /**
     * Forwards one row per member of each candidate group; handler lookup errors from the BPO are
     * not caught here.
     */
    public ModelAndView getAllCandidate(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getAllCandidate",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pageAllCandidate.jsp", vdo );   
    }
    /**
     * The result is stored under "varibale" rather than "vds", which the target page must expect.
     */
    public ModelAndView getTaskProvessVar(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getTaskProvessVar",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pageTaskProvessVer.jsp", vdo );   
    }
    
    /**
     * Calls no BPO method; the request parameters themselves are forwarded to the page.
     */
    public ModelAndView getfjsx(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
        return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pagefjsx.jsp", para );   
    }
    
    
    
    
    /**
     * Forwards the process history row found by the "piid" parameter.
     */
    public ModelAndView getProcessInstance(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getProcessInstance",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/perspective/pageProcessInstance.jsp", vdo );   
    }
    public ModelAndView getTaskInstance(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getTaskInstance",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/perspective/pageTaskInstance.jsp", vdo );   
    }
    /**
     * Errors thrown by the BPO for an unknown or incompletely archived process reach the caller
     * instead of a page.
     */
    public ModelAndView getProcessVariable(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getProcessVariable",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/perspective/pageProcessVariable.jsp", vdo );   
    }
    /**
     * The BPO returns an empty DataObject here, so the page gets no data.
     */
    public ModelAndView getTaskDefine(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception
    {
    	 BPO mbpo = newBPO ( TiVAPBPO.class );
         DataObject vdo = mbpo.doMethod ( GlobalNames.DEFAULT_BIZ, "getTaskDefine",
                                                      para, this.getUser ( request ) );
         return forward ( GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tivap/pageTaskDefine.jsp", vdo );   
    }
}
