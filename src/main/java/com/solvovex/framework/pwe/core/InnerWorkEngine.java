package com.solvovex.framework.pwe.core;

import com.solvovex.framework.log.LogHandler;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * 计划任务内部任务类，负责重新加载计划任务
 */
public class InnerWorkEngine implements StatefulJob {
	public InnerWorkEngine() {
	}
	/**
	 * 移除并重新加载计划任务。
	 *
	 * @param context JobExecutionContext
	 * @throws JobExecutionException JobDataMap为空
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		//获取任务参数
		JobDataMap paras = context.getMergedJobDataMap();
		// A missing data map fails the job before any reload is attempted.
		if (paras == null) {
			throw new JobExecutionException("输入参数不合法,JobDataMap中不能为空");
		}

		PlanedWorkEngine pwe = PlanedWorkEngine.getInstance();
		String logMsg = "23:50定时任务重新加载完成。";
		try {
			// A failure in removal or reload is logged and rethrown with its cause,
			// so the job itself fails here.
			pwe.removeWork("solvovexPWE");
			pwe.loadWorkforInnerWork();
		} catch (Exception e) {
			logMsg = "23:50定时任务重新加载失败";
			LogHandler.log(logMsg);
			throw new JobExecutionException(logMsg, e);
		}
		LogHandler.log(logMsg);
	}
}
