/*
 * Keeps one task's progress: step counters, a numeric run state, the latest tip and a queue of
 * timestamped trace messages. The task changes these values, and toJSON turns them into the string
 * that the client polls. moveForward and moveTo keep currentSteps within 0..totalSteps. The object
 * is Serializable so it can be held as a session attribute.
 */
package com.solvovex.framework.taglib.lanePrompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度条对象
 * 
 * 记录任务的进度、运行状态及提示信息，供客户端查询后展现在进度条上
 *
 */
public class LanePromptObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These codes go to the client as the numeric runningState in toJSON. A new bar starts at 1.
	 */
	private final int STATE_UNTERMINALRUNNING=1;	//不可中断运行
	private final int STATE_TERMINALRUNNING=2;		//可中断运行
	private final int STATE_COMPLETE=3;				//完成
	private final int STATE_TERMINATED=4;			//被中断
	private final int STATE_TERMINATING=5;			//正在中断
	private final int STATE_END=6;					//进度条结束活动
	
	private String lanePromptId;			//进度条ID
	private int totalSteps;					//进度条总长度
	private int currentSteps;				//进度条当前长度
	private int runningState;				//进度条状态
	/**
	 * The queue is unbounded, so trace messages pile up until toJSON drains them.
	 */
	private LinkedBlockingQueue<String> queue;//存储进度条说明信息的队列
	private String tip;						//进度条的提示信息
	
	public LanePromptObject(String lanePromptId) {
		super();
		this.lanePromptId=lanePromptId;
		this.totalSteps=0;
		this.currentSteps=0;
		this.runningState=STATE_UNTERMINALRUNNING;
		this.queue=new LinkedBlockingQueue<String>();
		this.tip=null;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	public String getLanePromptId() {
		return lanePromptId;
	}

	/**
	 * Changing the total always resets progress to 0, and a negative total becomes 0.
	 */
	public void setTotalSteps(int totalSteps) {
		this.currentSteps=0;
		if(totalSteps>=0)
			this.totalSteps=totalSteps;
		else
			this.totalSteps=0;
	}

	public void setLanePromptId(String id) {
		this.lanePromptId = id;
	}
	
	/**
	 * Only negative values are clamped here, so with totalSteps 10 a call to setCurrentSteps(15)
	 * leaves 15.
	 */
	public void setCurrentSteps(int currentSteps) {
		if(currentSteps>=0)
			this.currentSteps=currentSteps;
		else
			this.currentSteps=0;
	}
	
	public int getCurrentSteps() {
		return currentSteps;
	}
	
	/**
	 * A negative step count adds nothing, but the clamp still runs. For example, with total 10 and
	 * current 8, moveForward(5) gives 10.
	 */
	public void moveForward(int steps){
		if(steps>=0)//如果是负值，不作处理。
			currentSteps+=steps;
		if(currentSteps > totalSteps)//超出最大值，则强制修改为最大值
			currentSteps=totalSteps;
		else if(currentSteps < 0)//低于0，则修改为0
			currentSteps=0;
	}
	
	/**
	 * With total 10, moveTo(12) gives 10 and moveTo(-2) gives 0. With total 0, every target gives
	 * 0.
	 */
	public void moveTo(int steps){
		currentSteps=steps;
		if(currentSteps > totalSteps)//超出最大值，则强制修改为最大值
			currentSteps=totalSteps;
		else if(currentSteps < 0)//低于0，则修改为0
			currentSteps=0;
	}
	
	/**
	 * A null message is ignored. If formatting the time fails, date stays "" and the entry reads "
	 * : msg".
	 */
	public void promptToTrace(String msg){
		if(msg!=null){
			String date=""; 
			try {
				date=DateUtil.FormatDate(new Date(), "hh:mm:ss");
			} catch (AppException e) {
				LogHandler.saveException(e);
			} 
			queue.add(date+" : "+msg);
		}
	}
	
	/**
	 * A null tip keeps the previous tip.
	 */
	public void promptToTip(String tip){
		if(tip!=null){
			this.tip=tip;
		}
	}
	public void terminate(){
		runningState=STATE_TERMINATED;
	}
	
	public void terminating(){
		runningState=STATE_TERMINATING;
	}
	
	public void complete(){
		runningState=STATE_COMPLETE;
	}
	
	/**
	 * This is true only while in STATE_TERMINATING. Once terminate() sets STATE_TERMINATED, it
	 * returns false.
	 */
	public boolean isTerminateRequest(){
		return runningState==STATE_TERMINATING;
	}
	
	public void end(){
		runningState=STATE_END;
	}
	
	/**
	 * This overwrites whatever state is current, including a pending terminate request.
	 */
	public void setTerminable(boolean isAllowedTerminate){
		if(isAllowedTerminate)
			runningState=STATE_TERMINALRUNNING;
		else
			runningState=STATE_UNTERMINALRUNNING;
	}
	
	public boolean isComplete(){
		return runningState==STATE_COMPLETE;
	}
	
	/**
	 * This call is not read-only, because it empties the trace queue.
	 */
	public String toJSON() throws AppException{		
		JSONObject jobj = new JSONObject(); 
		try{
		ArrayList<String> arr= new ArrayList<String>();
		queue.drainTo(arr);//copies all available elements from this queue to the given collection, and remove them from this queue.

		JSONArray jArr = new JSONArray(arr);
		jobj.put("promptMsg", jArr); 
		// With org.json, putting a null value removes the key, so promptTip is left out until a
		// tip has been set.
		jobj.put("promptTip", tip);
		jobj.put("currentSteps", currentSteps);
		jobj.put("totalSteps", totalSteps);
		jobj.put("runningState", runningState);
		
		}catch(JSONException e){
			throw new AppException("进度条转JSON串时出错！",e);
		}	

		return jobj.toString();
	}


}
