package com.solvovex.framework.workFlow;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;

import java.lang.reflect.Method;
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
	 * Each request is a thread of the system monitor, opened under the client's address and
	 * closed as abnormal when the action threw. In debug mode the action is the root of the
	 * request's call tree, which is left for the page in the request attribute
	 * "__requestTraceStr__".
	 */
	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		String userName = "Anonymous";
		try
		{
			CurrentUser user = SessionUtil.getUser(request);
			if (user != null)
				userName = user.getUsername();
		}
		catch (AppException e)
		{
			// before sign-in the request carries no user session
		}
		ActiveThread.openThread("处理" + getClass().getName() + "." + request.getParameter("method") + "的请求",
				userName, request.getRemoteAddr());
		try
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
		finally
		{
			Boolean threw = actionThrew.get();
			actionThrew.remove();
			ActiveThread.closingThread(threw == null);
		}
	}

	/** set on the request's thread when its action threw */
	private static final ThreadLocal<Boolean> actionThrew = new ThreadLocal<Boolean>();

	/**
	 * Spring looks for the exception handler only when the action threw, and hands the handler's
	 * answer back as the request's.
	 */
	@Override
	protected Method getExceptionHandler(Throwable exception)
	{
		actionThrew.set(Boolean.TRUE);
		return super.getExceptionHandler(exception);
	}
}
