/*
 * Handles a permission check request. It reads functionId from the request parameters and stops
 * with AppException when that value is null or empty. It then writes the plain text "true" or
 * "false", depending on whether the current user from the request holds that function.
 */
package com.solvovex.muif.taglib.menubar;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * Title: 移动菜单栏Controller类
 * </p>
 */
public class MUIMenuBarController extends BizDispatchControler
{

	/**
	 * 判断当前用户是否拥有指定模块的权限，向响应写出"true"或"false"。
	 * 
	 * @param para
	 *            其中：functionId：需要控制的模块的模块ID
	 */
	public ModelAndView hasFunction(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		String functionId = para.getString("functionId");
		if (functionId == null || "".equals(functionId))
			throw new AppException("functionId不能为空！请检查！");
		CurrentUser user = getUser(request);
		if (user.hasFunction(functionId))
		{
			ActionUtil.writeMessageToResponse(response, "true");
		} else
		{
			ActionUtil.writeMessageToResponse(response, "false");
		}
		// Null means no view is rendered, because the answer has already been written to the
		// response body.
		return null;
	}
}
