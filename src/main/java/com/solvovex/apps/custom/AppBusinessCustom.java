/*
 * Supplies the framework's business hooks for this app. Errors go to a JSP message page and the
 * version check always passes. The iBank version is pushed into a static field, and the custom
 * filter passes every request straight on.
 */
package com.solvovex.apps.custom;

import com.solvovex.framework.custom.BusinessCustomInterface;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.iBankNames;
import com.solvovex.framework.util.DataObject;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 本应用的业务定制，由applicationContext.xml注册到BusinessCustomHandler。
 * 本应用整体部署，版本总与自身一致，所以计划任务每次都执行。
 */
public class AppBusinessCustom implements BusinessCustomInterface {

	public static final String APP_VERSION = "1.0.0";

	/** 业务异常：以错误提示页显示para中的message */
	public ModelAndView handleApplicationException(DataObject para) throws Exception {
		// A missing message key shows an empty message rather than failing.
		return new ModelAndView("/jsp/errorMessage.jsp", "message", para.getString("message", ""));
	}

	public boolean checkAppVersion() throws AppException, BusinessException {
		// Always true, so version-gated scheduled work runs every time.
		return true;
	}

	public String getAppVersion() throws AppException, BusinessException {
		return APP_VERSION;
	}

	/** 本应用的iBank版本（iBankUtil按它选择支付服务），由applicationContext.xml设置 */
	public void setIbankVersion(String ibankVersion) {
		// Writes a static field, so the value is shared by every user of iBankNames in the JVM and
		// the last call wins.
		iBankNames.iBankVersion = ibankVersion;
	}

	public void getCustomSafterFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// No checks: the request and response go to the next filter unchanged.
		chain.doFilter(request, response);
	}
}
