/*
 * Keeps an in-memory registry of request threads that have opened and not yet closed, keyed by a
 * fresh UUID that each thread keeps in a ThreadLocal. A thread calls openThread first. After that,
 * the per-thread methods find its ThreadBean through that UUID and do nothing, or return false or
 * an empty result, when no entry exists. closingThread removes the entry and passes SQL-traced
 * beans to SystemSaveThreadBPO for saving. Two maps keyed by client IP decide, only when a thread
 * opens, whether it traces SQL within a time window or traces ASO. Operator methods read snapshots
 * as DataStore rows and flip flags by UUID, and every method here that reads or writes the shared
 * maps is static synchronized.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 支撑基础框架实现未完工线程的监控实现类 框架属于技术层面的设计，管理的是线程本身，与并发时线程中的业务所属，是否上下关联之类没有任何关系，不关注
 *
 */
public class ActiveThread {
	/**
	 * This is 86400 seconds, one day; it becomes 86,400,000 ms when multiplied by 1000L in
	 * beginTraceNewThreadSQLByClient.
	 */
	final static int TRACE_MAX_TIME_INTERVAL = 60 * 60 * 24;// SQL跟踪的最长时间，单位秒

	/**
	 * It is not final, so it can be changed at runtime. It is compared with whole seconds after
	 * integer division, so a 10.9 s thread is not reported but an 11 s thread is.
	 */
	static int COST_HIGH_THRESHOLD = 10;// 线程加载占用时间预警阀值，单位：s

	/**
	 * It is set only by openThread and is not cleared on close. After closing, the lookups miss
	 * the map and return their empty results.
	 */
	static ThreadLocal<String> localThreadId = new ThreadLocal<String>();// 当前线程id

	/**
	 * A plain HashMap shared by all threads; it is guarded only by the class-level lock of the
	 * synchronized methods.
	 */
	static Map<String, ThreadBean> globalActiveThreadMap = new HashMap<String, ThreadBean>();// 保存所有活动状态的线程，key－uuid，value－threadbean

	/**
	 * It maps a client IP to a begin/end window and is read only when a thread opens, so changes
	 * affect new threads only.
	 */
	private static HashMap<String, TraceClientRegistBean> traceThreadClientMap = new HashMap<String, TraceClientRegistBean>();// 需要跟踪线程的客户端，是在线程本身新开始时跟踪

	/**
	 * The presence of an IP alone turns on ASO tracing for new threads from it; there is no
	 * expiry.
	 */
	private static HashMap<String, ClientBean> traceAsoMap = new HashMap<String, ClientBean>();// 需要跟踪ASO的客户端

	/**
	 * 获取当前线程ip地址
	 * 
	 * @return
	 */
	public static synchronized String getTreadIP() {
		// It returns "" rather than null when the calling thread has no entry, for example before
		// openThread.
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null)
			return "";
		return tb.getUserIP();
	}

	/**
	 * 开始一个新线程，并登记到活动线程中
	 * 
	 * @param threadLabel
	 * @param userName
	 * @param userIP
	 */
	public static synchronized void openThread(String threadLabel, String userName, String userIP) {
		// A new UUID is made on each call, so a pooled thread that opens again gets a new entry
		// and its ThreadLocal points to it.
		String threadId = StringUtil.getUUID();
		localThreadId.set(threadId);
		ThreadBean tb = new ThreadBean(threadLabel, userName, userIP);
		globalActiveThreadMap.put(threadId, tb);// 将线程变量保存起来
		// 还需要判断该客户端是否需要跟踪该线程的执行情况
		if (traceThreadClientMap.containsKey(userIP)) {
			TraceClientRegistBean trb = traceThreadClientMap.get(userIP);

			long currentTime = System.currentTimeMillis();
			long starttime = trb.getBeginTime();
			long endtime = trb.getEndTime();
			// The window is exclusive at both ends: with begin 1000 and end 5000, a thread opened
			// at 3000 is traced, but one opened at exactly 1000 or 5000 is not.
			if (currentTime > starttime && currentTime < endtime) {
				tb.setToTraceSql(true);
			}
			// The registration is dropped lazily, only when a thread from that IP opens after the
			// window. Until then it still appears in getTraceThreadSqlClientIpList.
			if (currentTime > endtime) {// 已经超过跟踪时间，需要将该ip地址从traceThreadClientMap 中删除掉
				traceThreadClientMap.remove(userIP);
			}
		}
		// ASO tracing has no time window, unlike SQL tracing.
		if (traceAsoMap.containsKey(userIP)) {
			tb.setToTraceASO(true);
		}
	}

	/**
	 * 关闭线程，清理线程线程中用到的内存变量,state－true,表示线程正常关闭;false－表示非正常关闭，一般为异常引起或者其它线程控制对其关闭
	 */
	public static void closingThread(boolean state) throws Exception {
		// This method is not synchronized itself. Only the map removal runs under the lock, so the
		// database save below happens outside it.
		ThreadBean tb = getClosingThreadInfo(state);
		// The bean is null when the thread had no entry or was not tracing SQL, so untraced
		// threads are never saved.
		if (tb != null) {
			DataObject para = new DataObject();
			para.put("tb", tb);

			// These flags are changed on a bean that has already left the registry, just before it
			// is handed to the save.
			tb.setToTerminateThread(false);// 重置终止标志
			tb.setToTraceMySql(true);// 先将该值置为true，然后才能保存
			// The bean is passed under key "tb" to saveThreadAndSqlInfo; any exception from the
			// save propagates out of closingThread.
			new SystemSaveThreadBPO().doMethod(" ",
					"saveThreadAndSqlInfo", para, null);// 保存线程轨迹
		}
	}

	/**
	 * 获取当前将要被关闭线程信息
	 * 
	 * @param state
	 * @return
	 */
	private static synchronized ThreadBean getClosingThreadInfo(boolean state) {
		ThreadBean bean = null;
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb != null) {
			tb.setThreadstate(state ? "0" : "1");// 线程结束的正常与否(0/1)
			// 分析线程占用时间,仅仅是在控台显示占用时间过长的线程，预警一下
			long cur = System.currentTimeMillis();
			// The warning goes both to the console and to LogHandler.
			if ((cur - tb.getStartTime()) / 1000 > COST_HIGH_THRESHOLD) {
				String debugInfo = "本线程【" + tb.getThreadLabel() + "】占用时间超过阈值【" + COST_HIGH_THRESHOLD + "】s";
				System.out.println(debugInfo);
				LogHandler.log(debugInfo);
			}
			tb.setThreadClosedTime(System.currentTimeMillis());// 最后一刻将线程的结束时间给保存，以便后面分析
			// The put stores the same bean, so tb1 is tb. The entry is removed whatever the
			// tracing state.
			globalActiveThreadMap.put(uuid, tb);
			ThreadBean tb1 = globalActiveThreadMap.get(uuid);
			globalActiveThreadMap.remove(uuid);// 不管什么情况都要从活动线程中删除

			// 如果跟踪了该线程的SQL，需要将信息保存下来
			if (tb1.isToTraceSql()) {
				bean = tb1;
			}
		}
		return bean;
	}

	/**
	 * 判断是否要终止当前线程
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized boolean isToTerminateThread() throws AppException {
		// Callers poll this to stop cooperatively. setThreadToClose sets the flag from another
		// thread, and the shared class lock makes the change visible here.
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			return false;
		}
		return tb.isToTerminateThread();
	}

	/**
	 * 执行SQL之前注册基本系统信息
	 * 
	 * @param sqlText
	 * @param sqlParaText
	 * @throws AppException
	 */
	public static synchronized void registSqlBegin(String sqlText, String sqlParaText) throws AppException {
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		// SQL run by a thread that never opened is ignored silently.
		if (tb == null) {
			return;
		}
		tb.setLastSqlBeginTime(System.currentTimeMillis());// 记录当前SQL开始时间
		tb.setLastSqlEndTime(ThreadBean.NOT_SETTED);// 初始化结束为－1，以标志，没有结束,相当于一个开始标志
		tb.setLastSqlNRows(ThreadBean.NOT_SETTED);// 影响记录行－1,以标记本次SQL还没有结束获取影响记录行
		tb.setLastSqlPara(sqlParaText);// 最后一次SQL语句参数赋值
		tb.setLastSqlState(ThreadBean.LAST_SQL_STATE_RUNNING);// 设置为处理状态
		tb.setLastSqlString(sqlText);// 最后一次SQL语句
		tb.setSqlNumber(tb.getSqlNumber() + 1);// 程序中执行的sql 语句条数

		// The bean was changed in place, so this put only re-stores the same object.
		globalActiveThreadMap.put(uuid, tb);
	}

	/**
	 * SQL执行后注册最终系统信息
	 * 
	 * @param sqlException
	 *            sql是否出现异常，出现异常则为true 否则为false
	 * @param sqlNRows
	 *            SQL影响行数
	 * @throws AppException
	 */
	public static synchronized void registSqlEnd(boolean sqlException, long sqlNRows) throws AppException {
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			return;
		}
		tb.setLastSqlEndTime(System.currentTimeMillis());// 记录当前SQL结束时间
		tb.setLastSqlNRows(sqlNRows);// 影响记录行记录
		tb.setLastSqlState(sqlException ? ThreadBean.LAST_SQL_STATE_EXCEPTION : ThreadBean.LAST_SQL_STATE_COMPLETE);// 若sql语句出现异常，则改标志位为异常标志

		// 如果跟踪了SQL执行，需要将该次查询保存在线程监控中
		if (tb.isToTraceSql()) {
			DataStore sqlTrace = tb.getSqlTrace();
			DataObject row = new DataObject();
			row.put("sqlno", tb.getSqlNumber());
			row.put("sqlstate", tb.getLastSqlState());
			row.put("sqlstring", tb.getLastSqlString());
			row.put("sqlpara", tb.getLastSqlPara());
			// A NOT_SETTED begin or end time becomes null instead of a Date.
			row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
			row.put("sqlendtime", tb.getLastSqlEndTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlEndTime()));
			row.put("sqlnrows", tb.getLastSqlNRows());
			sqlTrace.addRow(row);
		}

		globalActiveThreadMap.put(uuid, tb);

	}

	/**
	 * 判断线程是否需要跟踪ASO
	 * 
	 * @return
	 */
	public static synchronized boolean isTraceAso() {
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			return false;
		}
		return tb.isToTraceASO();
	}

	/**
	 * 判断本次线程是否要跟踪sql的执行情况，若跟踪，则要把检测到的sql执行情况记录到数据库中，否则丢弃
	 * 
	 * @return
	 */
	public static synchronized boolean isTraceMySql() {
		// This reads the bean's own MySql flag, which is separate from the SQL-trace flag set by
		// openThread and beginTraceSql.
		String uuid = localThreadId.get();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			return false;
		}
		return tb.isToTraceMySql();
	}

	/**
	 * 获取需要跟踪ASO的客户端列表
	 * 
	 * @return ;
	 * @throws AppException
	 */
	public static synchronized DataStore getTraceAsoClientIpList() throws AppException {
		DataStore ds = new DataStore();
		for (String clientip : traceAsoMap.keySet()) {
			DataObject row = new DataObject();
			ClientBean cb = traceAsoMap.get(clientip);
			row.put("clientip", clientip);
			// A -1 start time becomes null. The ClientBean constructor stores the current time, so
			// null appears only after setStartTime(-1).
			row.put("starttime", cb.getStartTime() == -1 ? null : new Date(cb.getStartTime()));
			ds.addRow(row);
		}
		return ds;
	}

	/**
	 * 获取新开线程需要跟踪sql的客户端列表
	 * 
	 * @return ;
	 * @throws AppException
	 */
	public static synchronized DataStore getTraceThreadSqlClientIpList() throws AppException {
		DataStore ds = new DataStore();
		for (String clientip : traceThreadClientMap.keySet()) {
			DataObject row = new DataObject();
			TraceClientRegistBean tcb = traceThreadClientMap.get(clientip);
			row.put("clientip", clientip);
			// A -1 begin time becomes null. beginTraceNewThreadSQLByClient stores the current
			// time.
			row.put("starttime", tcb.getBeginTime() == -1 ? null : new Date(tcb.getBeginTime()));
			ds.addRow(row);
		}
		return ds;
	}

	/**
	 * 获取系统中所有活动状态的线程
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized DataStore getAllActiveThread() throws AppException {
		DataStore ds = new DataStore();
		// Each row mirrors one live entry. The two tracing flags become "1"/"0" strings, while
		// toTerminateThread stays a boolean.
		for (String uuid : globalActiveThreadMap.keySet()) {
			DataObject row = new DataObject();
			ThreadBean tb = globalActiveThreadMap.get(uuid);
			row.put("uuid", uuid);
			row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
			row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
			row.put("toTerminateThread", tb.isToTerminateThread());
			row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));// 结束时间，若-1，则表示没有结束
			row.put("sqlnumber", tb.getSqlNumber());
			row.put("threadLabel", tb.getThreadLabel());
			row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
			row.put("username", tb.getUserName());
			row.put("userip", tb.getUserIP());

			row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));// 最后一句执行时间
			ds.addRow(row);
		}
		return ds;
	}

	/**
	 * 根据指定的uuid获取一个指定的活动线程
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized DataObject getActiveThreadInfoByuuid(String uuid) throws AppException {
		DataObject row = new DataObject();
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		// An unknown uuid gives null rather than an empty row, unlike
		// getLastSqlInfoOfActiveThread.
		if (tb == null)
			row = null;
		else {
			row.put("uuid", uuid);
			row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
			row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
			row.put("toTerminateThread", tb.isToTerminateThread());
			row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));// 结束时间，若-1，则表示没有结束
			row.put("sqlnumber", tb.getSqlNumber());
			row.put("threadLabel", tb.getThreadLabel());
			row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
			row.put("username", tb.getUserName());
			row.put("userip", tb.getUserIP());
			row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));// 最后一句执行时间

		}
		return row;
	}

	/**
	 * 获取指定客户端的所有活动状态的线程
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized DataStore getAllActiveThread(String clientip) throws AppException {
		DataStore ds = new DataStore();
		for (String uuid : globalActiveThreadMap.keySet()) {
			DataObject row = new DataObject();
			ThreadBean tb = globalActiveThreadMap.get(uuid);
			// A null clientip throws NullPointerException once any thread is active, while a bean
			// with a null user IP simply never matches.
			if (!clientip.equals(tb.getUserIP())) {// 需要过虑掉不需要的的线程
				continue;
			}
			row.put("uuid", uuid);
			row.put("istotracesql", tb.isToTraceSql() ? "1" : "0");
			row.put("istotraceaso", tb.isToTraceASO() ? "1" : "0");
			row.put("toTerminateThread", tb.isToTerminateThread());
			row.put("endTime", tb.getThreadClosedTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getThreadClosedTime()));// 结束时间，若-1，则表示没有结束
			row.put("sqlnumber", tb.getSqlNumber());
			row.put("threadLabel", tb.getThreadLabel());
			row.put("startTime", tb.getStartTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getStartTime()));
			row.put("username", tb.getUserName());
			row.put("userip", tb.getUserIP());

			row.put("sqlbegintime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));// 最后一句执行时间

			ds.addRow(row);
		}
		return ds;
	}

	/**
	 * 获取系统中指定的活动线程的SQL跟踪记录
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized DataStore getActiveThreadSqlTrace(String uuid) throws AppException {
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		DataStore dsclone;
		// An unknown uuid yields an empty store; otherwise the bean's trace rows are added one by
		// one into a new store.
		if (tb == null) {
			dsclone = new DataStore();
		} else {
			DataStore dssqltrace = tb.getSqlTrace();
			dsclone = new DataStore();
			int rowNum = dssqltrace.rowCount();
			for (int i = 0; i < rowNum; i++) {
				dsclone.addRow(dssqltrace.getRow(i));
			}
		}
		return dsclone;
	}

	/**
	 * 删除指定的线程sql 跟踪信息，根据uuid号
	 * 
	 * @param uuid
	 * @throws Exception
	 */
	public static synchronized void deleteThreadSQLTrace(String uuid) throws Exception {
		DataObject para = new DataObject();
		// Only the uuid is passed to SystemSaveThreadBPO; the in-memory registry is not touched.
		para.put("uuid", uuid);
		new SystemSaveThreadBPO().doMethod(" ",
				"deleteThreadSQLTrace", para, null);
	}

	/**
	 * 删除该客户端的线程sql 跟踪信息
	 * 
	 * @param ip
	 * @throws Exception
	 */
	public static synchronized void deleteAllThreadSQlTraceByClient(String ip) throws Exception {
		DataObject para = new DataObject();
		// The client is passed under key "ip"; the registry and the trace maps stay as they are.
		para.put("ip", ip);
		new SystemSaveThreadBPO().doMethod(" ",
				"deleteAllThreadSQlTraceByClient", para, null);
	}

	/**
	 * 删除所有线程sql 跟踪信息
	 *
	 * @throws Exception
	 */
	public static synchronized void deleteAllThreadSQLTrace() throws Exception {
		DataObject para = new DataObject();
		// The parameter object is empty, as no key narrows this delete.
		new SystemSaveThreadBPO().doMethod(" ",
				"deleteAllThreadSQLTrace", para, null);
	}

	/**
	 * 判断客户端ip是否需要跟踪线程处理过程中sql的实时变化
	 * 
	 * @return
	 */
	public static synchronized boolean isClientipTraceThread(String ip) {
		// This stays true after the window has ended, until a thread from that IP opens and
		// removes the entry.
		return traceThreadClientMap.containsKey(ip);
	}

	/**
	 * 判断客户端ip在新线程中是否需要跟踪ASO
	 * 
	 * @return
	 */
	public static synchronized boolean isClientipTraceAso(String ip) {
		return traceAsoMap.containsKey(ip);
	}

	/**
	 * 将指定的线程标记为终止状态，适用于操作员强制终止某个线程
	 * 
	 * @param uuid
	 */
	public static synchronized void setThreadToClose(String uuid) {
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb != null) {
			// Only a flag is set. The target thread stops only when its own code next checks
			// isToTerminateThread.
			tb.setToTerminateThread(true);
			globalActiveThreadMap.put(uuid, tb);
		}
		return;
	}

	/**
	 * 将指定的活动线程设置跟踪SQL
	 * 
	 * @param uuid
	 */
	public static synchronized void beginTraceSql(String uuid) {
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb != null) {
			// This takes effect mid-thread: only statements ending after this call are added to
			// the trace.
			tb.setToTraceSql(true);
			globalActiveThreadMap.put(uuid, tb);
		}
		return;
	}

	/**
	 * 将指定的活动线程放弃跟踪SQL
	 * 
	 * @param uuid
	 */
	public static synchronized void endTraceSql(String uuid) {
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb != null) {
			tb.setToTraceSql(false);
			// As a result, a later beginTraceSql starts from an empty trace, and closingThread
			// will not save this thread.
			tb.setSqlTrace(new DataStore());// 将源头的sql跟踪信息删掉
			globalActiveThreadMap.put(uuid, tb);
		}
		return;
	}

	/**
	 * 指定客户端新开始的线程都需要跟踪其sql轨迹
	 * 
	 * @param clientIp
	 */
	public static synchronized void beginTraceNewThreadSQLByClient(String clientIp) {
		// An IP already registered keeps its original window; calling again does not extend it.
		if (!traceThreadClientMap.containsKey(clientIp)) {
			TraceClientRegistBean tcrb = new TraceClientRegistBean();
			tcrb.setBeginTime(System.currentTimeMillis());// 开始跟踪客户端SQL的时间
			// A start at t gives an end of t + 86,400,000 ms.
			tcrb.setEndTime(System.currentTimeMillis() + TRACE_MAX_TIME_INTERVAL * 1000L);// 结束跟踪客户端SQL的时间，最长一天
			traceThreadClientMap.put(clientIp, tcrb);
		}
	}

	/**
	 * 该客户端新开始的线程不再跟踪其sql轨迹
	 * 
	 * @param clientIp
	 */
	public static synchronized void endTraceNewThreadSQLByClient(String clientIp) {
		// This has the same effect as deleteTraceClient. Threads already open keep their trace
		// flag.
		if (traceThreadClientMap.containsKey(clientIp)) {
			traceThreadClientMap.remove(clientIp);
		}
	}

	/**
	 * 删除跟踪集合中某个客户端信息，适合当该客户端的跟踪sql语句已经被删除掉后，没必要再在此限中记录
	 * 
	 * @param clientIp
	 */
	public static synchronized void deleteTraceClient(String clientIp) {
		if (traceThreadClientMap.containsKey(clientIp)) {
			traceThreadClientMap.remove(clientIp);
		}
	}

	/**
	 * 指定客户端新开始的线程都需要跟踪ASO
	 * 
	 * @param clientip
	 * @throws AppException
	 */
	public static synchronized void beginTraceASOInNewThreadByClient(String clientip) throws AppException {
		// Repeated calls keep the first ClientBean and its start time.
		if (!traceAsoMap.containsKey(clientip)) {
			ClientBean cb = new ClientBean(clientip);
			traceAsoMap.put(clientip, cb);
		}
	}

	/**
	 * 该客户端新开始的线程不再跟踪ASO
	 * 
	 * @param clientIp
	 * @throws AppException
	 */
	public static synchronized void endTraceAsoInNewThreadByClient(String clientIp) throws AppException {
		// Threads already open keep ASO tracing; only new threads are affected.
		if (traceAsoMap.containsKey(clientIp)) {
			traceAsoMap.remove(clientIp);
		}
	}

	/**
	 * 根据当前线程id获取线程信息
	 * 
	 * @return
	 * @throws AppException
	 */
	public static synchronized ThreadBean getThreadInfo() throws AppException {
		// It resolves through the caller's ThreadLocal, so it returns null if this thread has not
		// opened or has already closed.
		String uuid = localThreadId.get();
		return getThreadInfo(uuid);
	}

	/**
	 * 根据指定的线程id获取线程信息
	 * 
	 * @param uuid
	 * @return
	 * @throws AppException
	 */
	public static synchronized ThreadBean getThreadInfo(String uuid) throws AppException {
		// The registered bean itself is returned, so a caller's changes alter the live entry
		// outside the lock.
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			tb = null;
		}
		return tb;
	}

	/**
	 * 获取线程最后的sql信息
	 * 
	 * @param uuid
	 * @return 线程不存在时返回空的DataObject
	 * @throws AppException
	 */
	public static synchronized DataObject getLastSqlInfoOfActiveThread(String uuid) throws AppException {
		DataObject vdo;
		// An unknown uuid gives an empty DataObject, never null.
		ThreadBean tb = globalActiveThreadMap.get(uuid);
		if (tb == null) {
			vdo = new DataObject();
		} else {
			vdo = new DataObject();
			vdo.put("lastSqlNo", tb.getSqlNumber());
			vdo.put("lastSqlBeginTime", tb.getLastSqlBeginTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlBeginTime()));
			vdo.put("lastSqlString", tb.getLastSqlString());
			vdo.put("lastSqlPara", tb.getLastSqlPara());
			vdo.put("lastSqlEndTime", tb.getLastSqlEndTime() == ThreadBean.NOT_SETTED ? null : new Date(tb.getLastSqlEndTime()));
			vdo.put("lastSqlNRows", tb.getLastSqlNRows());
			vdo.put("lastSqlState", tb.getLastSqlState());// 1-成功，2-执行中，3-异常
		}
		return vdo;
	}

}
