/*
 * Session-held progress state shared between a worker and polling clients. Each mutator changes
 * steps, messages, state or visibility, then writes the object back into the session under
 * promptId. That write needs a request bound to the calling thread. Messages wait in a queue until
 * toJSON drains them, so each poll reports only messages added since the last one. The state
 * starts as running and the worker moves it to complete or terminated, while a client request can
 * move it to terminating, which the worker sees through isTerminating.
 */
package com.solvovex.framework.taglib.sprompt;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <b>描述：</b>进度条对象，被放如在SESSION对象中<br>
 */
public class SPromptObject implements Serializable,SPrompt {
	private static final long serialVersionUID = 1L;
	private final int STATE_RUNNING=1;//进度条的状态：运行中
	private final int STATE_COMPLETE=2;//进度条的状态：运行结束
	private final int STATE_TERMINATED=3;//进度条的状态：已终止
	private final int STATE_TERMINATING=4;//进度条的状态：正在终止
	private String promptId;//进度条的ID号，该参数由构造器自动产生
	private int totalSteps;//进度条总步骤
	private int currentSteps;//进度条当前所在的步骤，从0开始，同时也表示，当前已完成的步骤个数
	/**
	 * volatile so that a worker thread reading isTerminating sees a change made by the thread
	 * serving a terminate request.
	 */
	private volatile int runningState;//进度条当前的状态，具体定义见上面4个状态的定义
	private boolean uiVisibleState;	//进度条的界面可见性，即是否隐藏的状态，false=隐藏，true=不隐藏
	private LinkedBlockingQueue<String> queue;//进度条提示信息字符串队列
	
	/**
	 * 进度条对象构造器，实例化完成后，即可立即使用<br>
	 */
	public SPromptObject() {
		this.promptId=StringUtil.getUUID();
		this.totalSteps=0;
		this.currentSteps=0;
		this.runningState=STATE_RUNNING;
		this.uiVisibleState=true;
		this.queue = new LinkedBlockingQueue<String>();
	}
	
	/**
	 * 设置进度条的ID号
	 */
	public void setPromptId(String promptId) {
		this.promptId = promptId;
	}
	
	/**
	 * 获取进度条的ID号，由底层自动生成，通过该ID号，反向在SESSION中查询具体对象
	 */
	public String getPromptId() {
		return promptId;
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#getCurrentSteps()
	 */
	@Override
	public int getCurrentSteps() {
		return currentSteps;
	}

	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#moveForword(int)
	 */
	@Override
	public void moveForword(int steps) {
		this.currentSteps+=steps;
		// The result is clamped to 0..totalSteps: with totalSteps 10 and currentSteps 8, moving 5
		// gives 10 and moving -20 gives 0. While totalSteps is still 0 every move ends at 0, so
		// setTotalSteps must come first.
		if(this.currentSteps>this.totalSteps)
			this.currentSteps=this.totalSteps;
		else if(this.currentSteps<0)
			this.currentSteps=0;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#moveTo(int)
	 */
	@Override
	public void moveTo(int steps) {
		// Same clamping as moveForword: with totalSteps 10, moveTo(12) stores 10 and moveTo(-1)
		// stores 0.
		this.currentSteps=steps;
		if(this.currentSteps>this.totalSteps)
			this.currentSteps=this.totalSteps;
		else if(this.currentSteps<0)
			this.currentSteps=0;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#prompt(java.lang.String)
	 */
	@Override
	public void prompt(String msg){
		this.queue.add(msg);
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#complete()
	 */
	@Override
	public synchronized void complete(){
		// No state check is made: any state may move to complete, and terminating is overwritten.
		this.runningState=STATE_COMPLETE;
		this.updateSpromptInSession();
	}	
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#complete(java.lang.String)
	 */
	@Override
	public void complete(String msg){
		this.prompt(msg);
		this.complete();
		this.updateSpromptInSession();
	}	
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#terminate()
	 */
	@Override
	public synchronized void terminate(){
		this.runningState=STATE_TERMINATED;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#terminate(java.lang.String)
	 */
	@Override
	public void terminate(String msg){
		this.prompt(msg);
		this.terminate();
		this.updateSpromptInSession();
	}
	
	/**
	 * 将进度条的状态设置为正在终止
	 */
	public synchronized void terminating(){
		// Only a running prompt can enter the terminating state, so a request arriving after
		// complete or terminate does not overwrite the final state.
		if(this.runningState!=STATE_RUNNING)
			return;
		this.runningState=STATE_TERMINATING;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#isTerminating()
	 */
	@Override
	public boolean isTerminating(){
		return (this.runningState==STATE_TERMINATING?true:false);
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#close()
	 */
	@Override
	public void close(){
		this.uiVisibleState=false;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#setTotalSteps(int)
	 */
	@Override
	public void setTotalSteps(int steps){
		this.totalSteps=steps;
		this.updateSpromptInSession();
	}
	
	/* (non-Javadoc)
	 * @see com.solvovex.framework.taglib.sprompt.SPrompt#getTotalSteps()
	 */
	@Override
	public int getTotalSteps() {
		return this.totalSteps;
	}
	
	/**
	 * 更新进度条的状态,将进度条对象重新写入到SESSION中
	 */
	private void updateSpromptInSession(){
		// Requires a request bound to the current thread. Without one, getRequestAttributes
		// returns null and the call raises a NullPointerException, which the catch below does not
		// handle. A failing session write is only logged.
		HttpServletRequest request=((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		try {
			SessionUtil.putObjectAlone(request, this.promptId, this);
		} catch (AppException e) {
			e.printStackTrace();
			LogHandler.saveException(e);
		}
	}
	
	/**
	 * 取得现有队列中的所有消息并拼装成json格式文本
	 * @return
	 * @throws AppException
	 */
	public String toJSON() throws AppException {
		JSONObject jobj = new JSONObject();
		try {
			ArrayList<String> arr = new ArrayList<String>();
			// drainTo empties the queue into arr, so the next call returns only messages added
			// after this one.
			queue.drainTo(arr); // 将队列缓存中的现有全部消息存放至arr中
			JSONArray jArr = new JSONArray(arr);
			jobj.put("prompts", jArr);		
			//状态信息部分
			jobj.put("currentSteps", this.currentSteps);
			jobj.put("totalSteps", this.totalSteps);
			// runningState is sent as its number: 1 running, 2 complete, 3 terminated or 4
			// terminating, as the constants above define.
			jobj.put("runningState", this.runningState);
			jobj.put("uiVisibleState", this.uiVisibleState);
		} catch (JSONException e) {
			throw new AppException("进度条运行状态获取失败",e);
		}
		return jobj.toString();
	}
}
