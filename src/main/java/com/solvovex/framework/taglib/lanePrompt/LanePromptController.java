/*
 * Handles the client's progress-bar requests, each keyed by the "_laneID" parameter. A create call
 * stores a new LanePromptObject in the session under that ID, with a start-time tip. While the
 * task runs, query calls return the bar's JSON, a terminating call flags a stop request that the
 * task can poll, and a remove call deletes the entry. Each handler returns null, so the query
 * handler writes its reply straight to the response and the others send no body.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class LanePromptController extends BizDispatchControler {
	public LanePromptController(){
		
	}
	
	public ModelAndView createLanePromptInSession(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		String lanePromptId=para.getString("_laneID","");
		// The ID is the session key for the bar, so a missing or empty value is rejected before
		// the session is touched.
		if(lanePromptId==null||"".equals(lanePromptId)) throw new AppException("获取参数_laneID时出错！");
		LanePromptObject lanePrompt=new LanePromptObject(lanePromptId);
		String date; 
		date=DateUtil.FormatDate(new Date(), "hh:mm:ss"); 
		lanePrompt.promptToTip(date+"时任务开始执行！");
		// LanePromptUtil later finds the bar by this same key, read from the thread-local lane ID.
		SessionUtil.putObjectAlone(request, lanePromptId,lanePrompt);
		
		return null;
	}	
	
	public ModelAndView removeLanePromptInSession(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		String lanePromptId=para.getString("_laneID","");
		if(lanePromptId==null||"".equals(lanePromptId)) throw new AppException("获取参数_laneID时出错！");
		SessionUtil.removeObjectAlone(request, lanePromptId);
			
		return null;
	}	

	public ModelAndView terminating(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		String lanePromptId=para.getString("_laneID","");
		if(lanePromptId==null||"".equals(lanePromptId)) throw new AppException("获取参数_laneID时出错！");
		LanePromptObject lanePrompt=(LanePromptObject)SessionUtil.getObjectAlone(request, lanePromptId);
		// This only asks the task to stop by setting STATE_TERMINATING. The running task sees the
		// request through LanePromptUtil.isTerminateRequest.
		if(lanePrompt!=null)
			lanePrompt.terminating();
		
		SessionUtil.putObjectAlone(request, lanePromptId,lanePrompt);
		
		return null;
	}
	
	public ModelAndView queryLanePromptStateInfo(HttpServletRequest request,HttpServletResponse response, DataObject para)
			throws Exception{	
		try{
			String lanePromptId=para.getString("_laneID","");
			if(lanePromptId==null||"".equals(lanePromptId)) throw new AppException("获取参数_laneID时出错！");
			LanePromptObject lanePrompt=(LanePromptObject)SessionUtil.getObjectAlone(request, lanePromptId);
			// If no bar is stored under the ID, nothing is written and the client gets an empty
			// body.
			if(lanePrompt!=null){
				// Adds the local IP and port that received this request to the bar's JSON.
				String serverAddr=request.getLocalAddr()+":"+request.getLocalPort();
				// toJSON drains the trace queue, so each trace message is returned by only one
				// query.
				JSONObject jsonObj=new JSONObject(lanePrompt.toJSON());
				jsonObj.put("serverAddr", serverAddr);
				ActionUtil.writeMessageToResponse(response, jsonObj.toString());
			}
		}catch(Throwable e){
			throw new AppException(e);
		}
		return null;
	}
}
