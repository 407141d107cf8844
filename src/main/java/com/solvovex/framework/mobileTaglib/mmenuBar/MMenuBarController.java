/*
 * Answers a permission check for the current user. It reads "functionId" from the request data and
 * rejects a null or empty value with an AppException. It then writes the plain text "true" or
 * "false", depending on whether the user holds that function.
 */
package com.solvovex.framework.mobileTaglib.mmenuBar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 【主菜单栏后台控制类】
 *
 */
public class MMenuBarController extends BizDispatchControler {
	public ModelAndView hasFunction(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		String functionId = para.getString("functionId");
		if (functionId == null || "".equals(functionId)) {
			throw new AppException("functionId不能为空！请检查！");
		}
		CurrentUser user = this.getUser(request);
		if (user.hasFunction(functionId)) {
			ActionUtil.writeMessageToResponse(response, "true");
		} else {
			ActionUtil.writeMessageToResponse(response, "false");
		}
		// Returning null means no view is resolved, so the "true" or "false" text already written
		// is the whole response.
		return null;
	}
}
