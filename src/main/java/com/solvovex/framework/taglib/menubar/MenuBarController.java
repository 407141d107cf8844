/*
 * Answers whether the current user holds a given function by writing the text true or false
 * straight to the response. It returns no view, because the response body is already written.
 */
package com.solvovex.framework.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MenuBarController extends BizDispatchControler {

	public ModelAndView hasFunction(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		String functionId = para.getString("functionId");
		// A missing or empty functionId raises an AppException before the user is looked up.
		if(functionId == null || "".equals(functionId)){
			throw new AppException("functionId不能为空！请检查！");
		}
		
		CurrentUser user = this.getUser(request);
		if(user.hasFunction(functionId)){
			ActionUtil.writeMessageToResponse(response, "true");
		}else{
			ActionUtil.writeMessageToResponse(response, "false");
		}
		
		return null;
	}
}
