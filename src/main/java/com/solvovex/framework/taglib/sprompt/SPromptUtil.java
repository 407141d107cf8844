package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/*
 * 进度条工具类
 */
public class SPromptUtil {
	/**
	 * Holds the prompt per thread, so business code on the thread that ran init can reach it
	 * without the request. It is removed when that request ends, as the thread is pooled.
	 */
	static ThreadLocal<SPromptObject> tLocal = new ThreadLocal<SPromptObject>();
	
	/*
	 *进度条初始化方法，在编程过程中，该方法应当位于各业务方法的最开头 
	 */
	public static void init(HttpServletRequest request,HttpServletResponse response,String promptId) throws AppException{
		// A null id is rejected before any session lookup.
		if(promptId==null) 	throw new AppException("传入的SPromptId为null，请检查！");		
		SPromptObject prompt=(SPromptObject)SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("在SESSION中未查询到ID为【"+promptId+"】的进度条对象，请检查!");
		}
		tLocal.set(prompt);
		RequestContextHolder.currentRequestAttributes().registerDestructionCallback(SPromptUtil.class.getName(), tLocal::remove, RequestAttributes.SCOPE_REQUEST);
	}
	
	/*
	 * 获取当前线程的进度条接口对象<br>
	 * 各个系统在处理自己的业务时，可以通过调用此方法获得SPrompt进度条对象。
	 */
	public static SPrompt getSPrompt()
	{
		// Null when init was not called in this thread's current request.
		return tLocal.get();
	}
}
