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

/**
 * 业务相关定制
 * 
 */
public interface BusinessCustomInterface {

	/**
	 * 处理业务级异常
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView handleApplicationException(DataObject para) throws Exception;
	
	/**
	 * 检查应用版本
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public boolean checkAppVersion() throws AppException, BusinessException;
	
	/**
	 * 取应用版本
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String getAppVersion() throws AppException, BusinessException;

	/**
	 * 过滤器的定制回调
	 * @param request
	 * @param response
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void getCustomSafterFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException, ServletException;
}
