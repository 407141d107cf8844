// Stands in for the sign-in service's logon controller (DwssoNames.LOGON_CLASS, framePlugin.xml
// LOGON_CLASSPATH), which is not in the tree: it signs the given user id in, with no user
// directory behind it, and signs out. Reached by DwssoFilter (doLogonCheck), HXAuthFilter
// (doHxLogon) and by /logon.do (logonDialog.jsp).
package com.solvovex.apps.logon;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;

public class LogonController extends BizDispatchControler {

	/** The user session key: the session attribute of that name holds the CurrentUser. */
	public static final String USERSESSION_KEY = "__usersession_uuid";

	/** Signs para.userid in; answers {"__usersession_uuid": key}. */
	public String doLogonCheck(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws AppException {
		DataObject ret = new DataObject();
		ret.put(USERSESSION_KEY, signIn(request, para.getString(GlobalNames.USERID)));
		return ret.toJSON();
	}

	/** Signs in the user the HX user info names (userid); answers the user session key. */
	public String doHxLogon(HttpServletRequest request, HttpServletResponse response,
			DataObject userInfo) throws AppException {
		return signIn(request, userInfo.getString(GlobalNames.USERID));
	}

	/** logon.do?method=logon&userid=..., from logonDialog.jsp */
	public ModelAndView logon(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws AppException {
		ActionUtil.writeMessageToResponse(response, doLogonCheck(request, response, para));
		return null;
	}

	/** logon.do?method=logoff&__usersession_uuid=... */
	public ModelAndView logoff(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws AppException {
		HttpSession session = request.getSession(false);
		if (session != null)
			session.removeAttribute(para.getString(USERSESSION_KEY));
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}

	private String signIn(HttpServletRequest request, String userid) throws AppException {
		if (userid == null || "".equals(userid))
			throw new AppException("登录时，参数【userid】不能为空!");
		CurrentUser user = new CurrentUser();
		user.setUserid(userid);
		user.setUsername(userid);
		user.setIp(request.getRemoteAddr());
		String uuid = StringUtil.getUUID();
		request.getSession().setAttribute(uuid, user);
		return uuid;
	}
}
