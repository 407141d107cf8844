/*
 * Keeps per-user data in the servlet session, with each user stored as a CurrentUser attribute
 * under the __usersession_uuid value that the request carries as a parameter or, failing that, as
 * a request attribute. The user-scoped public methods look that user up and read or change one of
 * its properties. Writes then store the user back under the same uuid. The ...Alone methods ignore
 * the uuid and use plain session attributes under the caller's key. Writes first run
 * SerializeUtil's serializability check, which only acts in debug mode.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtilInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BeSessionUtil implements SessionUtilInterface {

	/**
	 * Returns false when there is no session or no user under the uuid, but throws instead of
	 * returning false when the request carries no uuid at all.
	 */
	public boolean isUserExist(HttpServletRequest request) throws AppException {
		CurrentUser user = getCurrentUser(request);
		return (user != null);
	}

	public CurrentUser getUser(HttpServletRequest request) throws AppException {
		return getCurrentUser(request);
	}

	/**
	 * The uuid is resolved before the session is checked, so a request without it fails even when
	 * no session exists. getSession(false) never creates a session, and one HttpSession can hold
	 * several users under different uuids.
	 */
	private CurrentUser getCurrentUser(HttpServletRequest request) throws AppException {
		String userSessionUUID = request.getParameter("__usersession_uuid");
		HttpSession session = request.getSession(false);
		if (userSessionUUID == null || "".equals(userSessionUUID)) {
			userSessionUUID = (String) request.getAttribute("__usersession_uuid");
			if (userSessionUUID == null || "".equals(userSessionUUID)) {
				throw new AppException("当前请求中【" + request.getServletPath() + "】【"
						+ request.getRequestURL() + "】没有附带__usersession_uuid参数！");
			}
		}
		// 没有会话时视为用户不存在
		if (session == null) {
			return null;
		}
		return (CurrentUser) session.getAttribute(userSessionUUID);
	}
	
	public void putObject(HttpServletRequest request, String key, Object obj)
			throws AppException {	
		putObjectToUser(request,key,obj);
	}

	/**
	 * Only reached after getUser returned a non-null user, which requires an existing session, so
	 * session is set here. The uuid is resolved as in getCurrentUser, so the user goes back under
	 * the key it was read from.
	 */
	private void putUserBackToSesssion(HttpServletRequest request,CurrentUser user) throws AppException {
		String userSessionUUID = request.getParameter("__usersession_uuid");
		HttpSession session = request.getSession(false);
		if (userSessionUUID == null || "".equals(userSessionUUID)) {
			userSessionUUID = (String) request.getAttribute("__usersession_uuid");
			if (userSessionUUID == null || "".equals(userSessionUUID)) {
				throw new AppException("当前请求中【" + request.getServletPath() + "】【"
						+ request.getRequestURL() + "】没有附带__usersession_uuid参数！");
			}
		}
		session.setAttribute(userSessionUUID, user);

	}
	
	private void putObjectToUser(HttpServletRequest request, String key, Object obj)
			throws AppException {
		SerializeUtil.validObjectSerializable(obj,null);
		CurrentUser user = this.getUser(request);
		if(user == null){
			throw new AppException("session中用户不存在！");
		}
		// This changes the CurrentUser object itself; the next call then sets the session
		// attribute again for the same uuid.
		user.setProperty(key,obj);
		this.putUserBackToSesssion(request,user);
	}
	
	private void putObjectToSession(HttpServletRequest request, String key,
			Object obj) throws AppException {
		SerializeUtil.validObjectSerializable(obj,null);
		// getSession() creates a session when none exists, so these values can be stored before
		// any user is in the session.
		HttpSession session = request.getSession();
		session.setAttribute(key, obj);
	}

	public Object getObject(HttpServletRequest request, String key)
			throws AppException {
		return getObjectFromUser(request,key);
	}


	private Object getObjectFromUser(HttpServletRequest request, String key)
			throws AppException {
		CurrentUser user = this.getUser(request);
		if(user == null){
			throw new AppException("session中用户不存在！");
		}
		return user.getValue(key);
	}
	
	private Object getObjectFromSession(HttpServletRequest request, String key)
	throws AppException {
		// Gives null for a key that was never stored.
		return request.getSession().getAttribute(key);
	}

	public boolean containsObject(HttpServletRequest request, String key)
			throws AppException {
		return containsObjectInUser(request, key);
	}

	private boolean containsObjectInUser(HttpServletRequest request, String key) throws AppException {
		CurrentUser user = this.getUser(request);
		if(user == null){
			// A missing user is an error here, not a false result as in isUserExist.
			throw new AppException("session中用户不存在！");
		}
		return user.containsProperty(key);
	}
	
	private boolean containsObjectInSession(HttpServletRequest request, String key) throws AppException {
		HttpSession session = request.getSession();
		return (session != null && session.getAttribute(key) != null);
	}

	public void removeObject(HttpServletRequest request, String key)
			throws AppException {
		removeObjectFromUser(request,key);
	}

	
	private void removeObjectFromUser(HttpServletRequest request, String key)
			throws AppException {
		CurrentUser user = this.getUser(request);
		if(user == null){
			throw new AppException("session中用户不存在！");
		}
		user.removeProperty(key);
		this.putUserBackToSesssion(request, user);
	}
	
	private void removeObjectFromSession(HttpServletRequest request, String key)
	throws AppException {
		HttpSession session = request.getSession();
		session.removeAttribute(key);
	}
	
	
	//独立于usersession的功能
	public void putObjectAlone(HttpServletRequest request,String key,Object obj) throws AppException{
		putObjectToSession(request,key,obj);
	}
	
	//独立于usersession的功能
	public Object getObjectAlone(HttpServletRequest request,String key) throws AppException{
		return getObjectFromSession(request,key);
	}
	
	//独立于usersession的功能
	public boolean containsObjectAlone(HttpServletRequest request,String key) throws AppException{
		return containsObjectInSession(request,key);
	}
	
	//独立于usersession的功能
	public void removeObjectAlone(HttpServletRequest request,String key) throws AppException{
		removeObjectFromSession(request,key);
	}
	
}
