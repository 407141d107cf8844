/*
 * Receives Activiti activity-completed events and does nothing with them; isFailOnException
 * returning false tells the engine not to stop the process if this listener throws.
 */
package com.solvovex.apps.process.listener;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;

/**
 * 当任意一个Activity结束时，Activiti都会触发该监听器。
 * @see org.activiti.engine.delegate.event.ActivitiEventType#ACTIVITY_COMPLETED
 */
public class ActivityCompleteEventListener implements
		ActivitiEventListener {
	private static final long serialVersionUID = 1L;

	/**
	 * 若处理ActivityCompleteEvent过程中出现异常，是否中断流程【false：表示不中断】
	 */
	@Override
	public boolean isFailOnException() {
		return false;
	}

	/**
	 * 不做任何处理
	 */
	@Override
	public void onEvent(ActivitiEvent event) {
	}

}
