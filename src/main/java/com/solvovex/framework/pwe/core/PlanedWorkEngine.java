/*
 * Holds the Quartz scheduler that drives planned work and registers its jobs. Start-up creates and
 * starts the scheduler, then registers a WorkEngine job that fires every minute from 00:00 to
 * 23:50 today, and an InnerWorkEngine job that fires daily at 23:55 and receives the scheduler.
 * loadWorkforInnerWork replaces the WorkEngine job with the same window moved one day ahead.
 * Removing, pausing and resuming all act on job names in the default group.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 计划任务引擎 初始化或退出计划任务引擎
 */

public class PlanedWorkEngine {
	/**
	 * Lazily created single instance, guarded by the class lock in getInstance.
	 */
	private static PlanedWorkEngine pwe;
	public Scheduler scheduler;

	// 私有化构造方法
	private PlanedWorkEngine() {
	}

	/**
	 * The class lock keeps two threads from both seeing null and each building an engine.
	 */
	static public PlanedWorkEngine getInstance() {
		synchronized (PlanedWorkEngine.class) {
			if (pwe == null)
				pwe = new PlanedWorkEngine();
		}
		return pwe;
	}

	/**
	 * 测试入口
	 */
	public static void main(String[] args) throws Exception {
		// Builds its own engine directly instead of going through getInstance.
		PlanedWorkEngine pwe = new PlanedWorkEngine();
		pwe.init();

	}

	/**
	 * 初始化
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		initQuartz();
	}

	/**
	 * 创建scheduler,并加载默认的job
	 * 
	 * @throws Exception
	 */
	public void initQuartz() throws Exception {
		// scheduler must be assigned and started before the load methods run, because they call
		// into it.
		SchedulerFactory sf = new StdSchedulerFactory();
		scheduler = sf.getScheduler();
		scheduler.start();
		loadWork();// 加载默认的工作

		loadInnerWork();// 加载内部使用的工作

	}

	/**
	 * 启动默认的工作,向Quartz注册当天的PWE作业
	 * 
	 * @throws Exception
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void loadWork() throws Exception {
		// Any earlier registration under the same name is deleted first, so scheduleJob does not
		// meet an existing job with that name.
		JobDetail job = scheduler.getJobDetail("solvovexPWE",
				WorkConfig.DefaultGroup);
		if (job != null) {
			removeWork("solvovexPWE");
		}

		JobDetail pweJob = new JobDetail("solvovexPWE",
				WorkConfig.DefaultGroup, WorkEngine.class);

		// 每天0点开始运行pwe
		Calendar vCal = new GregorianCalendar();
		// 每天23点50分结束
		vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal
				.get(Calendar.DAY_OF_MONTH), 23, 50, 0);
		Date endTime = vCal.getTime();
		// The end time is read before the same Calendar is reset to midnight; both stay on the
		// current date.
		vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal
				.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Date startTime = vCal.getTime();

		// Repeats without a count limit every 60 * 1000 ms, one minute apart, and the end time
		// stops it at 23:50.
		Trigger trigger = new SimpleTrigger("solvovexPWE_trigger",
				WorkConfig.DefaultGroup, "solvovexPWE",
				WorkConfig.DefaultGroup, startTime, endTime,
				SimpleTrigger.REPEAT_INDEFINITELY, 60 * 1000);

		scheduler.scheduleJob(pweJob, trigger);
	}

	/**
	 * 加载PWE内部工作
	 * 
	 * @throws Exception
	 * 
	 */
	public void loadInnerWork() throws Exception {
		JobDetail job = new JobDetail("innerWork", WorkConfig.InnerGroup,
				InnerWorkEngine.class);

		// 设置参数
		JobDataMap jobDataMap = new JobDataMap();
		// The scheduler is passed to the inner job under the key "schedular", spelled exactly so.
		jobDataMap.put("schedular", scheduler);
		job.setJobDataMap(jobDataMap);

		// 每天23点55分运行
		String cronExpression = "0 55 23 * * ?";

		// Cron fields are second, minute, hour, day, month, weekday, so "0 55 23 * * ?" fires
		// every day at 23:55:00.
		Trigger trigger = new CronTrigger("innerWork_trigger",
				WorkConfig.InnerGroup, "innerWork", WorkConfig.InnerGroup,
				cronExpression);

		scheduler.scheduleJob(job, trigger);
	}

	/**
	 * 重新注册次日的PWE作业
	 * 
	 * @throws Exception
	 */
	public void loadWorkforInnerWork() throws Exception {
		JobDetail job = scheduler.getJobDetail("solvovexPWE",
				WorkConfig.DefaultGroup);
		if (job != null) {
			removeWork("solvovexPWE");
		}
		JobDetail pweJob = new JobDetail("solvovexPWE",
				WorkConfig.DefaultGroup, WorkEngine.class);

		// 次日0点开始运行pwe
		Calendar vCal = new GregorianCalendar();
		// 次日23点50分结束
		vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal
				.get(Calendar.DAY_OF_MONTH), 23, 50, 0);
		// Both bounds come from today's date plus one day. Example: called on the 5th, the window
		// runs from the 6th 00:00 to the 6th 23:50.
		Date endTime = DateUtil.addDay(vCal.getTime(), 1);
		vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal
				.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Date startTime = DateUtil.addDay(vCal.getTime(), 1);

		Trigger trigger = new SimpleTrigger("solvovexPWE_trigger",
				WorkConfig.DefaultGroup, "solvovexPWE",
				WorkConfig.DefaultGroup, startTime, endTime,
				SimpleTrigger.REPEAT_INDEFINITELY, 60 * 1000);

		scheduler.scheduleJob(pweJob, trigger);
	}

	/**
	 * 停止计划任务引擎
	 * 
	 * @throws WorkException
	 */
	public void stopPlanedWorkEngine() throws WorkException {
		try {
			// Shuts down the whole scheduler, stopping every job; scheduler exceptions are wrapped
			// in WorkException.
			scheduler.shutdown();

			return;
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 暂停计划任务
	 * 
	 * @throws WorkException
	 */
	public void pauseWork(String pwiid) throws WorkException {
		try {
			// pwiid is used as the job name in the default group, as in resumeWork.
			scheduler.pauseJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 恢复计划任务
	 * 
	 * @throws WorkException
	 */
	public void resumeWork(String pwiid) throws WorkException {
		try {
			scheduler.resumeJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 删除任务
	 * 
	 * @throws WorkException
	 */

	public void removeWork(String pwiid) throws WorkException {
		// The argument is used as the job name in DefaultGroup, so the PWE job itself is removed
		// as "solvovexPWE".
		try {
			scheduler.deleteJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}
}
