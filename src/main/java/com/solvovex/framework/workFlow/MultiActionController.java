package com.solvovex.framework.workFlow;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;

/**
 * Spring's MultiActionController with the house conventions: the action is named by the
 * request parameter "method", and a DataObject argument receives every request parameter.
 * Spring's own binding would leave it empty, because bean-property binding does not fill map
 * keys.
 */
@SuppressWarnings("deprecation")
public abstract class MultiActionController extends org.springframework.web.servlet.mvc.multiaction.MultiActionController
{
	public MultiActionController()
	{
		ParameterMethodNameResolver resolver = new ParameterMethodNameResolver();
		resolver.setParamName("method");
		setMethodNameResolver(resolver);
	}

	/**
	 * A DataObject gets each parameter under its own name, as the String of its first value.
	 * Any other command is bound by Spring, through initBinder.
	 */
	@Override
	protected void bind(HttpServletRequest request, Object command) throws Exception
	{
		if (command instanceof DataObject)
		{
			DataObject para = (DataObject) command;
			for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
			{
				String name = names.nextElement();
				para.put(name, request.getParameter(name));
			}
		}
		else
			super.bind(request, command);
	}

	/**
	 * In debug mode the action is the root of the request's call tree, which is left for the
	 * page in the request attribute "__requestTraceStr__".
	 */
	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		if (!GlobalNames.DEBUGMODE)
			return super.handleRequestInternal(request, response);
		CallStackTracer.begin();
		try
		{
			CallStackTracer.startNode(getClass().getName(), getMethodNameResolver().getHandlerMethodName(request));
			return super.handleRequestInternal(request, response);
		}
		finally
		{
			CallStackTracer.endNode();
			request.setAttribute("__requestTraceStr__", CallStackTracer.end());
		}
	}
}
