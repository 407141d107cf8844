/*
 * Guards web requests with an authorization-code login against an external identity center. A
 * request without a recognised user session is redirected to the center's authorize URL. The
 * callback carrying a code is exchanged for an access token, then for user info, which a logon
 * class loaded by name turns into an app session id. All settings come from the static fields of
 * HXNames, so they must be assigned before requests arrive. Errors inside the login flow are
 * logged and shown as a short fixed page rather than propagated.
 */
package com.solvovex.framework.hxca;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.dwsso.DwssoNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HXAuthFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {

	}

	public void destroy() {

	}

	/**
	 * The remote-call and fromsso bypasses are tested before the mode flag, so those requests skip
	 * this filter even when the login mode is on.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain)
			throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		
		//远呼请求直接放过
		if("c".equals(request.getParameter("_invoke_type")))
		{
			filterChain.doFilter(req, res);
			return;
		}
		
		//集成sso过来的，获取不到usersession是正常的，直接放过
		if("1".equals(request.getParameter("fromsso")))
		{
			filterChain.doFilter(req, res);
			return;
		}
		// 如果没开启此功能，直接放过请求
		if (!HXNames.HX_LOGONON_MODE) {
			filterChain.doFilter(req, res);
			return;
		}
		// 开启此功能的情况下，检查配置参数是否齐全
		if (HXNames.hxClientId == null || HXNames.hxClientId.equals("")) {
			// These setting checks sit outside the try below, so a missing value reaches the
			// container as a ServletException instead of going through dealException.
			throw new ServletException("汇信登录参数【hxClientId】为空，请检查!");
		}
		if (HXNames.hxClientSecret == null || HXNames.hxClientSecret.equals("")) {
			throw new ServletException("汇信登录参数【hxClientSecret】为空，请检查!");
		}
		if (HXNames.hxRetrieveAuthCodeURL == null || HXNames.hxRetrieveAuthCodeURL.equals("")) {
			throw new ServletException("汇信登录参数【hxRetrieveAuthCodeURL】为空，请检查!");
		}
		if (HXNames.hxRetrieveTokenURL == null || HXNames.hxRetrieveTokenURL.equals("")) {
			throw new ServletException("汇信登录参数【hxRetrieveTokenURL】为空，请检查!");
		}
		if (HXNames.hxRetrieveUserInfoURL == null || HXNames.hxRetrieveUserInfoURL.equals("")) {
			throw new ServletException("汇信登录参数【hxRetrieveUserInfoURL】为空，请检查!");
		}
		// From here on, every exception, including the ServletExceptions the helpers throw, is
		// caught and turned into the error page; nothing is rethrown.
		try {
			// For example, a request to /app/logonDialog.jsp yields /app/, and /app/x.jsp is kept
			// whole.
			String uri = getRequestURI(request);
			// 是否为回调请求
			if (request.getParameter(HXNames.hxAuthCodeReceivedKey) != null) { // 是，说明异步回调处于第二步：利用authCode从身份认证中心取回accessToken，进而利用accessToken取回用户信息，并利用用户信息登录本系统
				// The marker parameter only selects this branch; the code itself arrives in the
				// separate "code" parameter.
				String authCode = request.getParameter("code");
				if (authCode == null || authCode.equals("")) {
					throw new ServletException("汇信回调的URL中不包含参数code!");
				}
				String accessToken = getAccessTokenByAuthCode(getRedirectURI(request), authCode);
				DataObject userInfo = getUserInfoByAccessToken(accessToken);
				// The returned id becomes the __usersession_uuid parameter that the session branch
				// below checks on the next request.
				String uid = loginAppByUserInfo(request, response, userInfo);
				// If GlobalNames.WEB_APP is /app and the trimmed path is /app/, the redirect goes
				// to /app/mainFrame.jsp.
				if ((GlobalNames.WEB_APP + "/").equals(uri)) {
					uri += "mainFrame.jsp";
				}
				// The target carries only the uid, not the marker or the code, so the next request
				// takes the session branch instead of repeating the exchange.
				response.sendRedirect(uri + "?__usersession_uuid=" + uid);
			} else { // 否，说明异步回调处于第一步：利用appid和回调的URL跳转到汇信身份认证中心的登录界面
				// getSession(false) never creates a session, so a first visit with no session
				// always goes to the authorize page.
				HttpSession session = request.getSession(false);
				if (session == null) {
					redirectToHxAuth(request, response, getRedirectURI(request));
				} else { //session里取到了值
					String userSessionUUID = request.getParameter("__usersession_uuid");
					//找不到该用户session信息（未登录或参数id无效），需要重新登录
					if(userSessionUUID == null || "".equals(userSessionUUID) || !SessionUtil.isUserExist(request))
					{
						redirectToHxAuth(request, response, getRedirectURI(request));
						
					}else
					{
						String reqParams = getReqParams(request);
						if (reqParams != null && !"".equals(reqParams)) {
							filterChain.doFilter(request, response);
						} else {
							redirectToHxAuth(request, response, getRedirectURI(request));
						}
					}
				}
			}

		} catch (Exception e) {
			dealException(response, e);
		}
	}
	
	/**
	 * Rebuilds the query string from the parameter names in the container's order, using only the
	 * first value of each name and no encoding, e.g. x=1 and y=2 give "?x=1&y=2"; with no
	 * parameters it returns an empty string.
	 */
	private String getReqParams(HttpServletRequest request) {
		StringBuffer paramStr = new StringBuffer();
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paraName = paramNames.nextElement();
			// After the first append the buffer always holds "?", so only the first pair gets "?"
			// and every later pair gets "&".
			if (paramStr.indexOf("?") > -1) {
				paramStr.append("&");
			} else {
				paramStr.append("?");
			}
			paramStr.append(paraName + "=" + request.getParameter(paraName));
		}
		return paramStr.toString();
	}

	private String getRedirectURI(HttpServletRequest request) throws ServletException {
		try {
			return URLEncoder
					.encode(HXNames.hxAppProxyURL + getRequestURI(request) + "?" + HXNames.hxAuthCodeReceivedKey + "=1", "UTF-8");
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	// 取出请求的URI，如果URI中含有logonDialog.jsp，去掉最后一次出现的logonDialog.jsp及其后部分，否则按URI全部返回
	private String getRequestURI(HttpServletRequest request) throws ServletException {
		String rawURI = request.getRequestURI();
		int pos = rawURI.lastIndexOf("logonDialog.jsp");
		if (pos != -1) {
			rawURI = rawURI.substring(0, pos);
		}
		return rawURI;
	}

	private void redirectToHxAuth(HttpServletRequest request, HttpServletResponse response, String redirectURI)
			throws ServletException {
		try {
			// redirectURI is already encoded and is inserted as is; client_id is not encoded, and
			// scope is fixed at read.
			String authUrl = HXNames.hxRetrieveAuthCodeURL + "?client_id=" + HXNames.hxClientId + "&redirect_uri=" + redirectURI
					+ "&response_type=code&scope=read";
			response.sendRedirect(authUrl);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	private String getAccessTokenByAuthCode(String redirectURI, String authCode) throws ServletException {
		// Every value, including the secret, goes into the query string of a GET, because both
		// HTTP helpers only issue GETs.
		String getAccessTokenUrl = HXNames.hxRetrieveTokenURL + "?client_id=" + HXNames.hxClientId + "&client_secret=" + HXNames.hxClientSecret
				+ "&redirect_uri=" + redirectURI + "&grant_type=authorization_code&code=" + authCode;
		String reqRet = null;
		if (getAccessTokenUrl.substring(0, 5).equalsIgnoreCase("https")) {
			reqRet = HXHttpsUtil.request(getAccessTokenUrl);
		} else {
			reqRet = HXHttpUtil.request(getAccessTokenUrl);
		}
		// 错误信息中只给出不带参数的URL，避免client_secret随异常写入日志和页面
		if (reqRet == null || reqRet.equals("")) {
			throw new ServletException("汇信URL【" + HXNames.hxRetrieveTokenURL + "】返回结果为空，请检查!");
		}
		String accessToken = null;
		try {
			JSONObject retObj = new JSONObject(reqRet);
			accessToken = retObj.getString("access_token");
		} catch (JSONException e) {
			throw new ServletException(e);
		}
		// A missing access_token key already throws JSONException above, so this mainly catches an
		// empty value.
		if (accessToken == null || accessToken.equals("")) {
			throw new ServletException("汇信URL【" + HXNames.hxRetrieveTokenURL + "】返回结果【" + reqRet + "】中accessToken为空，请检查!");
		}
		return accessToken;
	}

	private DataObject getUserInfoByAccessToken(String accessToken) throws ServletException {
		String getUserInfoUrl = HXNames.hxRetrieveUserInfoURL + "?access_token=" + accessToken;
		String reqRet = null;
		if (getUserInfoUrl.substring(0, 5).equalsIgnoreCase("https")) {
			reqRet = HXHttpsUtil.request(getUserInfoUrl);
		} else {
			reqRet = HXHttpUtil.request(getUserInfoUrl);
		}
		// 错误信息中只给出不带参数的URL，避免access_token随异常写入日志和页面
		if (reqRet == null || reqRet.equals("")) {
			throw new ServletException("汇信URL【" + HXNames.hxRetrieveUserInfoURL + "】返回结果为空，请检查!");
		}
		try {
			DataObject userInfo = new DataObject();
			JSONObject retObj = new JSONObject(reqRet);
			// Copies each top-level key of the reply into the DataObject as a string; the filter
			// reads none of them itself and hands the whole object to the logon class.
			for (Iterator<String> iterator = retObj.keys(); iterator.hasNext();) {
				String key = iterator.next();
				String val = retObj.getString(key);
				userInfo.put(key, val);
			}

			return userInfo;
		} catch (JSONException e) {
			throw new ServletException(e);
		} catch (AppException e) {
			throw new ServletException(e);
		}
	}

	private String loginAppByUserInfo(HttpServletRequest request, HttpServletResponse response, DataObject userInfo)
			throws ServletException {
		try {
			// The class named by DwssoNames.LOGON_CLASS needs a public no-argument constructor and
			// a public doHxLogon(HttpServletRequest, HttpServletResponse, DataObject) returning
			// String. A new instance is created for each login.
			Class<?> logonClass = Class.forName(DwssoNames.LOGON_CLASS);
			Object newInstance = logonClass.newInstance();
			Class<?>[] logonParaClasses = { HttpServletRequest.class, HttpServletResponse.class, DataObject.class };
			Method logonMethod = logonClass.getMethod("doHxLogon", logonParaClasses);
			String uid = (String) logonMethod.invoke(newInstance, request, response, userInfo);
			return uid;
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (InstantiationException e) {
			throw new ServletException(e);
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		} catch (NoSuchMethodException e) {
			throw new ServletException(e);
		} catch (SecurityException e) {
			throw new ServletException(e);
		} catch (IllegalArgumentException e) {
			throw new ServletException(e);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps any exception thrown inside doHxLogon itself.
			throw new ServletException(e);
		}
	}

	/**
	 * Logs the exception but sends the client only a fixed message inside pre tags. Any failure
	 * while logging or writing is printed and swallowed, so doFilter never throws from its catch
	 * block.
	 */
	private void dealException(HttpServletResponse res, Exception e) {
		try {
			LogHandler.saveException(e);
			e.printStackTrace();
			String errorMsg = "汇信登录失败!";
			StringBuffer sb = new StringBuffer();
			sb.append("<pre>");
			sb.append(errorMsg);
			sb.append("</pre>");
			// The encoding must be set before getWriter for it to apply to the writer.
			res.setCharacterEncoding("GBK");
			res.getWriter().write(sb.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
