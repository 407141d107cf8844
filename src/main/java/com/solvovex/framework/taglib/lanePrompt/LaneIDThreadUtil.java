/*
 * Holds the progress-bar ID for the current thread, so that code further down the same thread can
 * find that bar in the session without being passed the ID.
 */
package com.solvovex.framework.taglib.lanePrompt;

/** 
 * 存放进度条ID的线程本地容器。
 */
public class LaneIDThreadUtil {
	static ThreadLocal<String> laneIDLocal = new ThreadLocal<String>();
	
	public static void setLaneID(String lanePromptId){
		laneIDLocal.set(lanePromptId);
	}
	
	public static void removeLaneID(){
		laneIDLocal.remove();
	}
	
	public static String getLaneID(){
		return laneIDLocal.get();
	}
}
