/*
 * Forwards business customization hooks to one pluggable BusinessCustomInterface kept in a static
 * field, so a single call to the instance setter decides the hook for every caller. Each static
 * method checks the field first. When it is unset, the filter hook does nothing, exception
 * handling and version lookup return null, and the version check returns false.
 */
package com.solvovex.framework.custom;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/*
 * 业务相关定制
 */
public class BusinessCustomHandler {
	
	/**
	 * Shared by all instances and by the static callers; setting it again replaces the previous
	 * hook for everyone.
	 */
	public static BusinessCustomInterface businessCustomInterface;
	
	public BusinessCustomHandler(){
		
	}

	/**
	 * With no hook installed this returns without touching chain, so continuing the filter chain
	 * has to happen somewhere else.
	 */
	public static void getCustomSafterFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if(businessCustomInterface != null)
			businessCustomInterface.getCustomSafterFilter(request, response, chain);
	}
	
	public static ModelAndView handleApplicationException(DataObject para) throws Exception {
		if(businessCustomInterface == null)
			return null;
		else
			return businessCustomInterface.handleApplicationException(para);
	}
	
	/**
	 * Returns false rather than throwing when no hook is installed.
	 */
	public static boolean checkAppVersion() throws Exception {
		if(businessCustomInterface == null)
			return false;
		else
			return businessCustomInterface.checkAppVersion();
	}
	
	public static String getAppVersion() throws AppException, BusinessException{
		if(businessCustomInterface == null)
			return null;
		else
			return businessCustomInterface.getAppVersion();
	}
	
	public BusinessCustomInterface getBusinessCustomInterface() {
		return businessCustomInterface;
	}

	public void setBusinessCustomInterface(
			BusinessCustomInterface businessCustomInterface) {
		// Assigns the static field, not an instance field, so it affects every other
		// BusinessCustomHandler and every static call.
		BusinessCustomHandler.businessCustomInterface = businessCustomInterface;
	}
}
