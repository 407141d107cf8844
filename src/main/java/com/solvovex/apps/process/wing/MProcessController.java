/*
 * Maps mobile page requests onto MProcessBPO and ProcessBPO. Each result becomes either a
 * forwarded JSP or a JSON string written straight to the response. For tasks, handleDoMTaskRequest
 * returns a url naming one of the fw methods below, and fwMUTP prepares and shows the task page.
 * New processes have their own entrance pages, a parameter lookup, a launch handler, a no-rights
 * page and definition version selection pages. Each business call goes through newBPO and doMethod
 * with the request's user.
 */
package com.solvovex.apps.process.wing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * Title: MProcessController
 * </p>
 * <p>
 * Description:移动端相关页面请求
 * </p>
 * 
 */
public class MProcessController extends BizDispatchControler {
    /**
     * 加载中间页面,通过该页面通知手机端获取参数信息
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView doMTaskEntrance(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Only forwards to the task entrance JSP; para is not read.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mentrance/doMTaskEntrance.jsp");
    }

    /**
     * 获取doMTask参数信息
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getDoMTaskEntranceInfo(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // The BPO is created through newBPO and invoked by the method name given as a string, with
        // the user taken from the request.
        BPO mbpo = this.newBPO(MProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getDoMTaskEntranceInfo", para,
                this.getUser(request));
        // Only title and appid are copied into the JSON. The body is written directly, and null is
        // returned in place of a view.
        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("appid", result.getString("appid"));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 处理doMTask请求
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView handleDoMTaskRequest(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        BPO mbpo = this.newBPO(MProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "handleDoMTaskRequest", para,
                this.getUser(request));
        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("url", result.getString("url"));
        jobj.put("todoabstractmodel", result.getString("todoabstractmodel")); 
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    /**
     * 手机端页面重定向至业务流程办理界面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwMUTP(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        BPO mbpo = this.newBPO(MProcessBPO.class);
        // prepareDoMTask claims the task for the current user before building the data, so opening
        // this page takes the claim.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "prepareDoMTask", para,
                this.getUser(request));
        // The whole result, including businessUrl and the three button arrays, reaches mutp.jsp as
        // the request attribute mutp_para.
        request.setAttribute("mutp_para", result);
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mutp.jsp");        	
    }
    
    /**
     * 任务已经被处理页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwTiNotExistJSP(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Target of the url given when no task row exists for the tid.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/domtask/tiNotExist.jsp");
    }    

    /**
     * 任务签领已失效页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwClaimInvalidJSP(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Target of the url given when the task's assignee is another user.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/domtask/claimInvalid.jsp");
    } 
    
    /**
     * 任务不允许在手机端进行办理页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwNotSupportMobileJSP(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Target of the url given when the task point has no mobile URL.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/domtask/tiNotSupportMobile.jsp");
    }    
    
    /**
     * 加载中间页面,通过该页面通知手机端获取参数信息
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView doMNewProcessEntrance(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Only forwards to the new-process entrance JSP; para is not read.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mentrance/doMNewProcessEntrance.jsp");
    }
    
    /**
     * 获取发起新流程的参数信息
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getDoMNewProcessEntranceInfo(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Same pattern as getDoMTaskEntranceInfo, for a process definition: para must carry pdid
        // and bljgid.
        BPO mbpo = this.newBPO(MProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getDoMNewProcessEntranceInfo", para,
                this.getUser(request));
        JSONObject jobj = new JSONObject();
        jobj.put("title", result.getString("title"));
        jobj.put("appid", result.getString("appid"));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 手机端页面发起新的流程
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView handleDoMNewProcessRequest(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception{
        BPO mbpo = this.newBPO(MProcessBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "handleDoMNewProcessRequest", para,
                this.getUser(request));
        // Both values come from what ProcessBPO.doNewProcess returns and are passed on to the JSON
        // under the same keys.
        String newprocess_code = result.getString("newprocess_code");
        String newprocess_info = result.getString("newprocess_info");
        JSONObject jobj = new JSONObject();
        jobj.put("newprocess_code", newprocess_code);
        jobj.put("newprocess_info", newprocess_info);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 用户无权发起新流程页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwNoRightNewProcessJSP(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Copies four request parameters into request attributes for noRightNewProcess.jsp;
        // nothing is checked or looked up here.
        request.setAttribute("bljgid", para.getString("bljgid"));            
        request.setAttribute("pdlabel", para.getString("pdlabel"));
        request.setAttribute("pdid", para.getString("pdid"));
        request.setAttribute("rolelist",para.getString("rolelist"));
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mnewprocess/noRightNewProcess.jsp");
    }    
    
    /**
     * 工单版本选择页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwSelectPDARES(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        String pdid = para.getString("pdid");
        String jpara = para.getString("jpara");
        // Uses ProcessBPO rather than MProcessBPO. getPDAVersion receives the whole para, and the
        // vds DataStore from its result goes to the view under the name vds.
        BPO mbpo = this.newBPO(ProcessBPO.class);
        DataStore vds = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getPDAVersion", para, this.getUser(request)).getDataStore("vds");
        // pdid and jpara are passed back to the page unchanged as request attributes.
        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mnewprocess/selectPdaVersion.jsp", "vds", vds);            
    }    

    /**
     * 工单版本选择页面(ForMe)
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwSelectPDARESForMe(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Identical to fwSelectPDARES except for the JSP it forwards to.
        String pdid = para.getString("pdid");
        String jpara = para.getString("jpara");
        BPO mbpo = this.newBPO(ProcessBPO.class);
        DataStore vds = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "getPDAVersion", para, this.getUser(request)).getDataStore("vds");
        request.setAttribute("pdid", pdid);
        request.setAttribute("jpara", jpara);

        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mnewprocess/selectPdaVersionForMe.jsp", "vds", vds);            
    }    

    
    /**
     * 加载中间页面,通过该页面通知手机端获取参数信息
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView doMNewProcessForMeEntrance(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Only forwards to the ForMe entrance JSP; para is not read.
        return forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/wing/mentrance/doMNewProcessForMeEntrance.jsp");
    }

    /**
     * 进入流程应用入口页面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView goMProcessEntrance(
    		HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
        // Only forwards to the application entrance JSP; para is not read.
        return forward(GlobalNames.DEFAULT_BIZ,
        "/jsp/workflow/wing/mentrance/goMProcessEntrance.jsp");
    }
    
}
