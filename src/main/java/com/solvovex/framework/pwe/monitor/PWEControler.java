/*
 * Web controller for the planned-work monitoring console. Each handler makes a fresh PweBPO with
 * newBPO and calls one business method by name through doMethod, passing DEFAULT_BIZ, the request
 * parameters and the current user. Page handlers forward to a JSP with the returned DataObject as
 * the model. Refresh handlers send the result back through fillData instead. Action handlers write
 * a single string field to the response and return null. Handlers that receive pwdid or pwiid copy
 * it into a request attribute before the call, and the class keeps no fields, so nothing carries
 * over between requests.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class PWEControler extends BizDispatchControler {
    // 打开PWE监控台
    public ModelAndView openPweMonitor(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        // No business call is made here, so the console page starts with no result data, only the
        // default biz forward.
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enterPwePage.jsp");
    }

    // 打开pwi详情页面
    public ModelAndView fwPagePwixx(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwiid = para.getString("pwiid");
        // Only exposes the instance id to the detail JSP; no record is loaded, so the page must
        // fetch its own data using this attribute.
        request.setAttribute("pwiid", pwiid);
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pwixxPage.jsp");
    }

    // 打开启用的任务列表
    public ModelAndView fwPageEnableWorkListJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // The raw request parameters go straight to loadEnableWorkList, and whatever DataObject it
        // returns becomes the page model.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWorkList", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enableWorkListPage.jsp", result);
    }

    // 打开停用的任务列表
    public ModelAndView fwPageDisableWorkListJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // Same flow as the enabled list, but calls loadDisableWorkList and forwards to the
        // disabled-list page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadDisableWorkList", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/disableWorkListPage.jsp", result);
    }

    // 打开pwi控制页面
    public ModelAndView fwPagePwiJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwiid = para.getString("pwiid");
        // The id is set as an attribute before loadPwi runs, so the page still sees pwiid even if
        // the loaded result lacks it.
        request.setAttribute("pwiid", pwiid);
        PweBPO mbpo = newBPO(PweBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadPwi", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pwiPage.jsp", result);
    }

    // 打开启用的任务的控制页面
    public ModelAndView fwPageEnableWorkJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        request.setAttribute("pwdid", pwdid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadEnableWork is also called by loadEnableWork below; this one renders the full control
        // page with its result.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWork", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/enableWorkPage.jsp", result);
    }

    // 加载启用的任务的数据
    public ModelAndView loadEnableWork(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        request.setAttribute("pwdid", pwdid);
        PweBPO mbpo = newBPO(PweBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadEnableWork", para, getUser(request));
        // Same business call as fwPageEnableWorkJsp, but the result is handed to fillData rather
        // than forwarded to a JSP, so no page is chosen here.
        return fillData(request, response, result);
    }

    // 刷新pwd的执行频率
    public ModelAndView refreshperminutes(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        request.setAttribute("pwdid", pwdid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // Passes pwdid and the other parameters to refreshperminutes and returns its result
        // through fillData, like loadEnableWork.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshperminutes", para, getUser(request));
        return fillData(request, response, result);
    }

    // 刷新pwi的执行频率
    public ModelAndView refreshpwiperminutes(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {

        // Unlike the pwd variant, no id is copied into a request attribute; the business method
        // gets the parameters exactly as sent.
        PweBPO mbpo = newBPO(PweBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshpwiperminutes", para, getUser(request));
        return fillData(request, response, result);
    }

    // 打开停用的任务的控制页面
    public ModelAndView fwPageDisableWorkJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        request.setAttribute("pwdid", pwdid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadDisableWork is the disabled counterpart of loadEnableWork and feeds only this page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadDisableWork", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/disableWorkPage.jsp", result);
    }

    // 待办任务的暂停设置页面
    public ModelAndView fwdPauseSetPage(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        request.setAttribute("pwdid", pwdid);
        String pauseflag = para.getString("pauseflag");
        // Both pwdid and pauseflag reach the JSP as attributes, while the definition data itself
        // comes from loadPwd.
        request.setAttribute("pauseflag", pauseflag);
        PweBPO mbpo = newBPO(PweBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadPwd", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/pauseSetPage.jsp", result);
    }

    // 待办任务的执行历史页面
    public ModelAndView fwdHistoryPage(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwiid = para.getString("pwiid");
        request.setAttribute("pwiid", pwiid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadHistory is shared with refresh, which returns the same data through fillData instead
        // of this page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadHistory", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/historyPage.jsp", result);
    }

    // 待办任务的系统异常页面
    public ModelAndView fwdErrorPage(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwiid = para.getString("pwiid");
        request.setAttribute("pwiid", pwiid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadError is shared with refreshError; this handler renders the page, that one only
        // reloads the data.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadError", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/errorPage.jsp", result);
    }

    //待办任务的业务日志页面
    public ModelAndView fwdBusinessLogPage( HttpServletRequest request, HttpServletResponse response, DataObject para ) throws Exception {
        String pwiid = para.getString("pwiid");
        request.setAttribute("pwiid", pwiid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadBusinessLog is shared with refreshBusinessLog, which returns the same result through
        // fillData.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessLog", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/businessLogPage.jsp", result);
    }
    
    //待办任务的业务异常页面
    public ModelAndView fwdBusinessExcpPage(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        String pwiid = para.getString("pwiid");
        request.setAttribute("pwiid", pwiid);
        PweBPO mbpo = newBPO(PweBPO.class);
        // loadBusinessExcpLog is shared with refreshBusinessError, which returns the same result
        // through fillData.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessExcpLog", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/pwe/businessExcpPage.jsp", result);
    }
    
    // 调用dowork
    public ModelAndView dowork(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {

        PweBPO mbpo = newBPO(PweBPO.class);
        // Only the msg field of the result is used; it is written as the raw response body, and
        // returning null tells Spring MVC no view is to be rendered.
        String msg = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dowork", para, getUser(request)).getString("msg");
        ActionUtil.writeMessageToResponse(response, msg);
        return null;
    }

    // 刷新执行历史页面
    public ModelAndView refresh(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // No pwiid attribute is set here, because fillData returns data rather than a page that
        // would read it.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadHistory", para, getUser(request));
        return fillData(request, response, result);
    }
    
    //刷新业务日志页面
    public ModelAndView refreshBusinessLog(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // Reloads the business log with the caller's parameters, without forwarding to a page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessLog", para, getUser(request));
        return fillData(request, response, result);
    }
  //刷新业务异常页面
    public ModelAndView refreshBusinessError(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // Reloads the business exception log with the caller's parameters, without forwarding to a
        // page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadBusinessExcpLog", para, getUser(request));
        return fillData(request, response, result);
    }
    // 刷新系统异常页面
    public ModelAndView refreshError(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // Reloads the system error data with the caller's parameters, without forwarding to a
        // page.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "loadError", para, getUser(request));
        return fillData(request, response, result);
    }

    // 点击设置后的暂停
    public ModelAndView pause(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {

        PweBPO mbpo = newBPO(PweBPO.class);
        // The business method reports its outcome under the key pauseFlag, and that value alone is
        // sent back as the response text.
        String canPauseFlag = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "pause", para, getUser(request)).getString("pauseFlag");
        ActionUtil.writeMessageToResponse(response, canPauseFlag);
        return null;
    }

    // 解除暂停
    public ModelAndView cancelPause(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // The outcome is read from the key canCancelPauseFlag, which differs from the key pause
        // uses, and is written back as plain text.
        String canCamcelPauseFlag = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelPause", para, getUser(request)).getString("canCancelPauseFlag");
        ActionUtil.writeMessageToResponse(response, canCamcelPauseFlag);
        return null;
    }

    // 处理系统异常
    public ModelAndView dealError(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // The result is discarded and nothing is written to the response, so the caller gets an
        // empty body whether or not anything was handled.
        mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dealError", para, getUser(request));
        return null;
    }
    
    //处理业务异常
    public ModelAndView dealBusinessError(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        PweBPO mbpo = newBPO(PweBPO.class);
        // As with dealError, the result is ignored and the response is left empty.
        mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dealBusinessError", para, getUser(request));
        return null;
    }
}
