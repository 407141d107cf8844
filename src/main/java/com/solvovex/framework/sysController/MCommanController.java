package com.solvovex.framework.sysController;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 移动应用相关处理
 * @ClassName MCommanController
 *
 */
public class MCommanController extends BizDispatchControler{
	
	/**
	 * 转到错误页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showExceptionInMobile(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		// The incoming para is passed on unchanged, so the error page sees whatever the caller put
		// in it.
		return forward(GlobalNames.DEFAULT_BIZ, "jsp/mobileJsp/errorInfo.jsp",para);
		
	}
	/**
	 * 转到错误页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showMUIException(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		// Same forward as above; the two handlers differ only in the target page path.
		return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/errorJsp/errorInfo.jsp",para);
		
	}
	
	
	
}
