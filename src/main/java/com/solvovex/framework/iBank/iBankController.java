package com.solvovex.framework.iBank;

import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Dispatch controller for bank requests. Handlers write to the response themselves.
 */
public final class iBankController extends BizDispatchControler {
    /**
     * 获取当前版本号
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @param para     DataObject
     * @return ModelAndView 结果已直接写入响应，返回null
     * @see DataObject
     * @see HttpServletRequest
     * @see HttpServletResponse
     * @see ModelAndView
     */
    public ModelAndView getIBankVersion(HttpServletRequest request,
                                        HttpServletResponse response, DataObject para)
            throws Exception {
        // Writes iBankUtil's version string directly to the response. Returning null means no view
        // is rendered afterwards.
        ActionUtil.writeMessageToResponse(response, iBankUtil.getIBankVersion());// 将当前版本返回
        return null;
    }
}
