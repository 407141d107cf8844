/*
 * Answers framework-level ajax calls by writing plain text straight into the response and
 * returning null, so no view is rendered. One handler sends the database clock; the other sends
 * "true" or "false" for debug mode.
 */
package com.solvovex.framework.sysController;

import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * web工程中的一个AC处理类，页面的ajax调用
 * 会调用到这里面的方法（大部分是和框架相关，和业务无关的ajax请求）
 *
 */
public class CommonController extends BizDispatchControler
{
    public CommonController()
    {
        super();

    }

    /**
     * 获取数据库当前时间
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getDBDate(HttpServletRequest request,
        HttpServletResponse response, DataObject para) throws Exception
    {
        // The time comes from DateUtil.getDBTime rather than the local clock, so the page sees the
        // database server's time as a 19-character string with a 24-hour clock.
        String strDBDate = DateUtil.FormatDate(DateUtil.getDBTime(),
            "yyyy-MM-dd HH:mm:ss");
        ActionUtil.writeMessageToResponse(response, strDBDate);
        // Null is returned because the body has already been written, so no view is built.
        return null;
    }

    /**
     * 获取是否处于测试模式
     * 
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView getDebugMode(HttpServletRequest request,
        HttpServletResponse response, DataObject para) throws Exception
    {
        // The reply is the bare word, not JSON, so the page has to compare it against the literal
        // string "true".
        if (DebugModeConfig.getDebugMode())
        {
            ActionUtil.writeMessageToResponse(response, "true");
        }
        else
        {
            ActionUtil.writeMessageToResponse(response, "false");
        }
        return null;
    }

}
