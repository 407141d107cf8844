/*
 * Web endpoints for a progress prompt kept in the session. createPromptInSession must run first:
 * it stores a new SPromptObject under its generated id and writes that id as the bare response
 * body. The client then passes the id as promptId to queryPromptStateInfo, which returns the
 * prompt's JSON. It can also pass the id to terminating, which asks the running work to stop.
 */
package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SPromptController extends BizDispatchControler {	
	/**
	 * 在session中创建进度条对象
	 */
	public ModelAndView createPromptInSession(HttpServletRequest request, HttpServletResponse response, DataObject para) 
			throws Exception {
		SPromptObject prompt=new SPromptObject();
		String promptID=prompt.getPromptId();
		SessionUtil.putObjectAlone(request, promptID, prompt);
		response.getWriter().write(promptID);
		return null;
	}
	
	/**
	 * 查询进度条对象的状态信息
	 */
	public ModelAndView queryPromptStateInfo(HttpServletRequest request, HttpServletResponse response, DataObject para) 
			throws Exception {
		String promptId=para.getString("promptId");
		SPromptObject prompt=(SPromptObject)SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("SESSION中不存在ID为【"+promptId+"】的进度条对象!");
		}		
		// toJSON drains the message queue, so each message is returned by only one poll.
		ActionUtil.writeMessageToResponse(response, prompt.toJSON());
		return null;
	}
	
	/**
	 * 终止进度条对象，即将进度条对象的状态设置为终止状态
	 */
	public ModelAndView terminating(HttpServletRequest request, HttpServletResponse response, DataObject para) 
			throws Exception {
		String promptId=para.getString("promptId");
		SPromptObject prompt=(SPromptObject)SessionUtil.getObjectAlone(request, promptId);
		if(prompt==null){
			throw new AppException("SESSION中不存在ID为【"+promptId+"】的进度条对象!");
		}
		// Only a running prompt moves to the terminating state. A completed or terminated prompt
		// is left unchanged.
		prompt.terminating();
		
		SessionUtil.putObjectAlone(request, promptId, prompt);
		return null;
	}	
}
