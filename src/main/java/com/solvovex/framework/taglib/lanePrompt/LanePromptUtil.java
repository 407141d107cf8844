/*
 * Gives task code static progress calls that need no reference to the bar. Each call takes the
 * request bound to the current thread through Spring's RequestContextHolder and the ID from
 * LaneIDThreadUtil. It loads the bar from the session, applies the change on LanePromptObject,
 * then stores the bar back under its ID. If no request is bound or no bar is found, updates do
 * nothing and the queries return fixed defaults. So the lane ID must be set on the thread, and the
 * bar created, before these calls have any effect.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LanePromptUtil {
	/**
	 * Any exception during lookup, such as a ClassCastException when the key holds some other
	 * object, is swallowed and counted as no bar.
	 */
	private static LanePromptObject getLanePrompt() {
		LanePromptObject object=null;
		
		try{
		if (RequestContextHolder.getRequestAttributes() != null){
			String lanePromptId=LaneIDThreadUtil.getLaneID();
			HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
			object=(LanePromptObject)SessionUtil.getObjectAlone(request, lanePromptId);
		}
		else
			object=null;
		}catch (Exception ex){
			// 获取失败时视为没有进度条
		}
		return object;
	}

	/**
	 * A failed store is only logged, so a progress update cannot abort the task's own work.
	 */
	private static void updateLanePromptInSession(
			LanePromptObject lanePrompt) {
		try {
			if (RequestContextHolder.getRequestAttributes() != null){
				HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
				SessionUtil.putObjectAlone(request, lanePrompt.getLanePromptId(), lanePrompt);
			}
		} catch (AppException ex) {
			LogHandler.saveException(ex);
		}
	}

	public static void setTotalSteps(int totalSteps) {
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.setTotalSteps(totalSteps);
			updateLanePromptInSession(lanePrompt);
		}
		
	}

	public static int getTotalSteps() {
		LanePromptObject lanePrompt=getLanePrompt();
		// This returns 0 when there is no bar.
		return lanePrompt!=null?lanePrompt.getTotalSteps():0;
	}

	public static void moveForward(int steps){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.moveForward(steps);
			updateLanePromptInSession(lanePrompt);
		}
	}
	
	public static void moveTo(int steps){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.moveTo(steps);
			updateLanePromptInSession(lanePrompt);
		}
	}
	
	public static void setTerminable(boolean isAllowedTerminate){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.setTerminable(isAllowedTerminate);
			updateLanePromptInSession(lanePrompt);
		}
	}

	public static void promptToTrace(String msg){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.promptToTrace(msg);
			updateLanePromptInSession(lanePrompt);
		}
	}
	public static void promptToTip(String tip){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.promptToTip(tip);
			updateLanePromptInSession(lanePrompt);
		}
	}
	
	public static void complete(){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.complete();
			updateLanePromptInSession(lanePrompt);
		}
	}

	/**
	 * This records the final STATE_TERMINATED, normally after the task has seen isTerminateRequest
	 * return true.
	 */
	public static void terminate(){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.terminate();
			updateLanePromptInSession(lanePrompt);
		}
	}
	
	public static boolean isComplete(){
		LanePromptObject lanePrompt=getLanePrompt();
		// With no bar this reports true, so a caller waiting for completion does not wait forever.
		return lanePrompt!=null?lanePrompt.isComplete():true;
	}	
	
	public static boolean isTerminateRequest(){
		LanePromptObject lanePrompt=getLanePrompt();
		// With no bar this reports false, so the task keeps running.
		return lanePrompt!=null?lanePrompt.isTerminateRequest():false;
	}
	
	/**
	 * This sets STATE_END, which the client receives as runningState 6.
	 */
	public static void end(){
		LanePromptObject lanePrompt=getLanePrompt();
		if(lanePrompt!=null){
			lanePrompt.end();
			updateLanePromptInSession(lanePrompt);
		}
	}

}
