/*
 * Declares the session operations that SessionUtil forwards to its deployment-specific
 * implementations. These are the current-user check and lookup, plus two parallel sets of put,
 * get, remove and contains calls keyed by string: one for ordinary objects and one for the Alone
 * variants.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import javax.servlet.http.HttpServletRequest;

/**
 * Every method receives the request, and every method may raise AppException.
 */
public abstract interface SessionUtilInterface
{

	public boolean isUserExist(HttpServletRequest request)
			throws AppException;

	public CurrentUser getUser(HttpServletRequest request) throws AppException;

	public void putObject(HttpServletRequest request, String key, Object obj)
			throws AppException;

	public Object getObject(HttpServletRequest request, String key)
			throws AppException;

	public void removeObject(HttpServletRequest request, String key)
			throws AppException;

	public boolean containsObject(HttpServletRequest request, String key)
			throws AppException;

	public void putObjectAlone(HttpServletRequest request, String key,
			Object obj) throws AppException;

	public Object getObjectAlone(HttpServletRequest request, String key)
			throws AppException;

	public void removeObjectAlone(HttpServletRequest request, String key)
			throws AppException;

	public boolean containsObjectAlone(HttpServletRequest request, String key)
			throws AppException;
}
