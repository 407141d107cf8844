/*
 * Serves the page and AJAX calls for the background-task seed step, each by creating a
 * PrepareBTSeedUTO and invoking one of its methods by name through doMethod with the current user.
 * fwPrepareBTSeedUTC copies workflag, reporttext and exetime into request attributes and forwards
 * to the step's JSP. rePrepareBTSeed and refreshStatus return the same three values as a JSON
 * object written straight to the response, and canDoNext writes the bare flag text.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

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

public class PrepareBTSeedController extends BizDispatchControler
{
    /**
     * 准备后台任务的公有流程后台处理入口
     */
    public ModelAndView fwPrepareBTSeedUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        UTO iuto = (UTO) newUTO(PrepareBTSeedUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwPrepareBTSeedUTC", para,
                getUser(request));

        String workflag = result.getString("workflag");
        request.setAttribute("workflag", workflag);

        String reportText = result.getString("reporttext");
        request.setAttribute("reporttext", reportText);

        String exeTime = result.getString("exetime");
        request.setAttribute("exetime", exeTime);

        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/bt/publicUT/prepareBTSeed/prepareBTSeedUTC.jsp");
    }

    /**
     * 重新执行准备后台任务的数据，并返回执行结果
     */
    public ModelAndView rePrepareBTSeed(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        JSONObject jobj = new JSONObject();
        UTO iuto = (UTO) newUTO(PrepareBTSeedUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "rePrepareBTSeed", para,
                getUser(request));

        String workflag = result.getString("workflag");
        String reportText = result.getString("reporttext");
        String exeTime = result.getString("exetime");
        jobj.put("workflag", workflag);
        jobj.put("exetime", exeTime);
        // Only reporttext passes through ProcessTool.JsonEncode before going into the JSON object;
        // workflag and exetime are put as read.
        jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));

        ActionUtil.writeMessageToResponse(response, jobj.toString());
        // Null is returned because the body has already been written to the response.
        return null;
    }

    /**
     * 刷新当前任务的执行状态
     */
    public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        JSONObject jobj = new JSONObject();
        UTO iuto = (UTO) newUTO(PrepareBTSeedUTO.class);
        // This calls the UTO's fwPrepareBTSeedUTC, the same select-only status query the page
        // uses, so refreshing never reruns the seed preparation, unlike rePrepareBTSeed.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwPrepareBTSeedUTC", para,
                getUser(request));

        String workflag = result.getString("workflag");
        String reportText = result.getString("reporttext");
        String exeTime = result.getString("exetime");
        jobj.put("workflag", workflag);
        jobj.put("exetime", exeTime);
        jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));

        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    /**
     * 判断距上次后台任务执行时间是否已达10分钟
     */
    public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception
    {
        UTO iuto = (UTO) newUTO(PrepareBTSeedUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para, getUser(request));
        // The UTO stores the flag under the key candofalg as the string "true" or "false", and
        // that text is the whole response.
        String canDoNext = result.getString("candofalg");
        ActionUtil.writeMessageToResponse(response, canDoNext);
        return null;
    }
}
