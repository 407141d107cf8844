/*
 * Builds workflow task messages, logs them in bpzone.cx_send_news_log and pushes them to two
 * external reporting APIs: SpApiCaller for types 1–5 and JfApiCaller for types 6–10. sendNews
 * finds the task's piid and eid in ti_addition and writes a log row. It then gets the payload by
 * calling, through reflection, the WSO class configured for the task's activity, stores the
 * payload as JSON and hands it to one of ten send methods. Every send uses a projid kept in the
 * "_process_cx_projid" process variable, plus unid = projid + tid. When an active message of a
 * type already exists, reSendNews cancels the process's active rows, sends a void record, and
 * replays earlier cancelled rows from their stored JSON bodies.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.WSO;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import soa.report.domain.biz.jfjl.JfjlAcceptData;
import soa.report.domain.biz.jfjl.JfjlJdxxData;
import soa.report.domain.biz.jfjl.JfjlNodeData;
import soa.report.domain.biz.jfjl.JfjlSqxxData;
import soa.report.domain.biz.jfjl.JfjlZxqkData;
import soa.report.domain.biz.pre.PreAcceptData;
import soa.report.domain.biz.pre.PreApasinfoData;
import soa.report.domain.biz.pre.PreNodeData;
import soa.report.domain.biz.pre.PrePhaseData;
import soa.report.domain.biz.pre.PreTakeData;
import soa.report.domain.biz.pre.PreTransactData;
import soa.report.sdk.api.JfApiCaller;
import soa.report.sdk.api.SpApiCaller;

/**
 * 长兴联办发消息工具类
 */
public class CXSendNewsTool {
	/**
	 * The ten codes are the same strings that sendNews and sendAheadAbortNews dispatch on and that
	 * are stored in the news_type column; codes up to 5 go through SpApiCaller, the rest through
	 * JfApiCaller.
	 */
	public static final String NEWS_YTPE_XZXKSJ = "1";
	public static final String NEWS_YTPE_XZXKSL = "2";
	public static final String NEWS_YTPE_XZXKSH = "3";
	public static final String NEWS_YTPE_XZXKBJ = "4";
	public static final String NEWS_YTPE_XZXKSD = "5";
	public static final String NEWS_YTPE_XZJFSJ = "6";
	public static final String NEWS_YTPE_XZJFSL = "7";
	public static final String NEWS_YTPE_XZJFSH = "8";
	public static final String NEWS_YTPE_XZJFBJ = "9";
	public static final String NEWS_YTPE_XZJFZX = "10";
	/**
	 * Fixed values stamped into outgoing payloads as area code and belongs-system; several send
	 * methods repeat these literals inline instead of using the constants, so a change here does
	 * not reach those places.
	 */
	public static final String AREA_CODE = "330522";
	public static final String BELONG_SYSTEM = "33052216003";
	/**
	 * The long form feeds the Jfjl builders and the int form the Pre builders; both must be
	 * changed together to keep the two sides on the same data version.
	 */
	public static final long DATA_VERSION_L = 1;
	public static final int DATA_VERSION = 1;
	public static final String SYNC_STATUS = "I";
	/**
	 * Mask handed to DateUtil for string timestamps, including the news_sj column; it is written
	 * with database-style tokens (hh24, mi), so how it is read depends on DateUtil.
	 */
	public static final String DEFAULT_DATE_TIME_MASK = "yyyy-mm-dd hh24:mi:ss";
	public static final String DEPT_ID = "001008005004016";
	public static final String DEPT_NAME = "长兴县人力资源和社会保障局";
	public static final String SS_ORG_CODE = "002571800";
	/**
	 * Not final, and appended into every newly generated projid, so changing it at runtime alters
	 * only ids generated after the change.
	 */
	public static String APPLY_FROM = "0";

	/**
	 * One SecureRandom instance is shared by all calls to genProjPwd; SecureRandom may be used
	 * from several threads.
	 */
	private static final SecureRandom PROJ_PWD_RANDOM = new SecureRandom();
	
	/**
	 * Acts only if checkNewsExists finds an active row of this type for the task's process;
	 * otherwise it returns without doing anything. A non-numeric news_type makes Integer.parseInt
	 * throw NumberFormatException inside that branch.
	 */
	public void reSendNews(String tid, String news_type) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		DataStore ds = new DataStore();
		Sql sql = new Sql();

		//第一步：查询要发送消息的任务信息
		sqlBF.setLength(0);
		// Only the first row is read; tid is expected to identify one task.
		sqlBF.append("select a.piid,a.eid from bpzone.ti_addition a where a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);

		DataStore vds = sql.executeQuery();

		if (vds.rowCount() == 0) {
			throw new AppException("发送消息失败：在ti_addition不存在tid为[" + tid + "]的任务信息！");
		}

		String eid = vds.getString(0, "eid");//任务eid
		String piid = vds.getString(0, "piid");

		//查看对应的消息是否存在需要作废掉的，针对超越节点和回退时的处理
		if (checkNewsExists(piid, news_type)) {//检查是否已发过消息
			setNewsAbort(piid);//作废消息
			// genProjid returns the projid already stored for eid, so the void record carries the
			// same project id as the original sends.
			String projid = genProjid(eid);
			 String unid = projid + tid;
			// Chooses the side to void by type: "3" goes to TZSetXzxkAbort, "8" to TZSetXzjfAbort.
			if (Integer.parseInt(news_type) <= 5) {
				 TZSetXzxkAbort(unid, projid);
			} else {	
				TZSetXzjfAbort(unid, projid);
			}
			sendAheadAbortNews(piid, news_type);//重新发送之前被作废的消息
		}
	}

	
	
	/**
	 * 发送消息
	 * 
	 * @param tid
	 *            任务ID
	 * @param news_type
	 *            消息类型 对应bpzone.cx_send_news_log表的news_type字段
	 * @param cuser
	 *            当前用户
	 * @throws Exception
	 */
	public void sendNews(String tid, String news_type, CurrentUser cuser) throws Exception {
		StringBuffer sqlBF = new StringBuffer();
		DataStore ds = new DataStore();
		Sql sql = new Sql();

		//第一步：查询要发送消息的任务信息
		sqlBF.setLength(0);
		sqlBF.append("select a.piid,a.eid from bpzone.ti_addition a where a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);

		DataStore vds = sql.executeQuery();

		if (vds.rowCount() == 0) {
			throw new AppException("发送消息失败：在ti_addition不存在tid为[" + tid + "]的任务信息！");
		}

		// The first row supplies the ids; the same lookup is repeated inside executeSendNewsATO.
		String piid = vds.getString(0, "piid");
		String eid = vds.getString(0, "eid");

		// 记录log日志
		logCZSendNewsInfo(tid, eid, piid, news_type);

		// 1-收件消息
		DataObject newsdo = new DataObject();
		// Every branch follows the same order: build the payload, derive projid and unid, store
		// the body, then send. Storing before sending keeps the body that sendAheadAbortNews
		// replays. Example: projid "P" and tid "T1" give unid "PT1". An unknown type throws only
		// after the log row and the "_process_news_type" variable have been written.
		if ("1".equals(news_type)) {
			newsdo = executeSendNewsATO(tid, "xzxksj", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzxksj(unid, projid, newsdo);
		} else if ("2".equals(news_type)) { // 2-受理消息
			newsdo = executeSendNewsATO(tid, "xzxksl", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzxksl(unid, projid, newsdo);
		} else if ("3".equals(news_type)) { // 3-审核消息
			newsdo = executeSendNewsATO(tid, "xzxksh", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzxksh(unid, projid, newsdo);
		} else if ("4".equals(news_type)) { // 4-办结
			newsdo = executeSendNewsATO(tid, "xzxkbj", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzxkbj(unid, projid, newsdo);
		} else if ("5".equals(news_type)) {// 5-送达
			newsdo = executeSendNewsATO(tid, "xzxksd", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzxksd(unid, projid, newsdo);
		} else if ("6".equals(news_type)) {// 6-发送受件消息
			newsdo = executeSendNewsATO(tid, "xzjfsj", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzjfsj(unid, projid, newsdo);
		} else if ("7".equals(news_type)) { // 7-发送受理信息
			newsdo = executeSendNewsATO(tid, "xzjfsl", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzjfsl(unid, projid, newsdo);
		} else if ("8".equals(news_type)) { // 8-发送审核消息
			newsdo = executeSendNewsATO(tid, "xzjfsh", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzjfsh(unid, projid, newsdo);
		} else if ("9".equals(news_type)) { // 9-发送办结信息
			newsdo = executeSendNewsATO(tid, "xzjfbj", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzjfbj(unid, projid, newsdo);
		} else if ("10".equals(news_type)) { // 10-发送执行信息
			newsdo = executeSendNewsATO(tid, "xzjfzx", cuser);
			String projid = genProjid(eid);
			String unid = projid + tid;
			logCZSendNewsBody(eid, piid, news_type, newsdo);
			sendXzjfzx(unid, projid, newsdo);
		} else {
			throw new AppException("发送消息时出错：news_type不存在");
		}

	}

	/**
	 * Joins ti_addition, task_point and process_define_in_activiti to find the WSO class name for
	 * the task's activity. It creates that class with its no-argument constructor and asks
	 * doSTMMethod to run wso_method (for example "xzxksj"), which returns the payload DataObject.
	 * Reflection failures are wrapped in AppException with the class and method named; failures
	 * raised inside the invoked method are unwrapped.
	 */
	public DataObject executeSendNewsATO(String tid, String wso_method, CurrentUser cuser) throws Exception {
		Sql sql = new Sql();
		DataObject newsdo = new DataObject();// 消息DO
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.piid, a.eid, c.wso_fullname   ");
		sqlBF.append("from bpzone.ti_addition a, ");
		sqlBF.append("     bpzone.task_point b, ");
		sqlBF.append("     bpzone.process_define_in_activiti c  ");
		sqlBF.append("where a.tpid=b.tpid  ");
		sqlBF.append("      and b.pdaid=c.pdaid  ");
		sqlBF.append("      and a.tid=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);

		DataStore vds = sql.executeQuery();

		if (vds == null || vds.rowCount() == 0) {
			throw new AppException("发送消息时出错：不存在tid为[" + tid + "]的任务信息。");
		}

		String piid = vds.getString(0, "piid");
		String eid = vds.getString(0, "eid");
		String wso_fullname = vds.getString(0, "wso_fullname");

		//根据反射调用WSO类相关函数，得到消息信息
		try {
			// The configured class needs a public no-argument constructor and must implement WSO;
			// a failed cast raises ClassCastException, which reaches the final catch and is
			// rethrown unchanged.
			Class<?> wsoClass = Class.forName(wso_fullname);
			WSO mwso = (WSO) wsoClass.newInstance();
			newsdo = mwso.doSTMMethod(wso_method, tid, eid, piid, cuser);
			// piid and eid are added so the stored JSON body carries the process ids along with
			// the WSO fields.
			newsdo.put("piid", piid);
			newsdo.put("eid", eid);
			return newsdo;
		} catch (SecurityException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (IllegalArgumentException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (ClassNotFoundException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (NoSuchMethodException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (IllegalAccessException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (InvocationTargetException e) {
			// The cause is rethrown as is when it is a BusinessException or AppException, so
			// callers see the original error rather than a reflection wrapper; any other cause is
			// wrapped.
			Throwable t = e.getCause();
			if (t instanceof BusinessException) // 业务异常
				throw (BusinessException) t;
			else if (t instanceof AppException) // 技术异常
				throw (AppException) t;
			else
				throw new AppException(t);
		} catch (InstantiationException e) {
			throw new AppException("调用[" + wso_fullname + "." + wso_method + "]出错：" + e);
		} catch (Exception e) {
			// Runtime exceptions not caught above, such as a ClassCastException or
			// NullPointerException, pass through unchanged.
			throw e;
		}
	}

	/**
	 * Returns the "_process_cx_projid" process variable when it holds a non-empty string.
	 * Otherwise it builds a new id from the prefix, today's yyMMdd, APPLY_FROM, "3" and the next
	 * BPZONE.SEQ_CX_SEND_NEWS value, and stores it. Every later send and resend for the same eid
	 * then shares one projid. Example: with APPLY_FROM "0" and sequence value 125, the id ends in
	 * "03125". A stored value that is not a String makes the cast throw.
	 */
	public String genProjid(String eid) throws AppException {
		WorkflowAPI wfapi = WorkflowAPI.getDefaultWorkflowAPI();
		Object projid_obj = wfapi.getEVarByEid(eid, "_process_cx_projid");
		String projid = "";
		if (projid_obj != null) {
			projid = (String) projid_obj;
			if (projid != null && !"".equals(projid))
				return projid;
		}

		projid = "33052216" + DateUtil.getCurrentDateToString("yyMMdd") + APPLY_FROM + "3"
				+ DBUtil.getSequence("BPZONE.SEQ_CX_SEND_NEWS");
		wfapi.setEVarByEid(eid, "_process_cx_projid", projid);

		return projid;
	}

	/**
	 * 生成ProjPwd 6位的随机数
	 */
	public static String genProjPwd() {
		// nextInt(900000) yields 0..899999, so the sum is always 100000..999999, six digits with
		// no leading zero; for example, 42 gives "100042".
		return Integer.toString(100000 + PROJ_PWD_RANDOM.nextInt(900000));
	}

	/**
	 * 记录消息内容日志
	 * 
	 * @param eid
	 * @param piid
	 * @param news_type
	 * @param newsdo
	 * @throws AppException
	 */
	public void logCZSendNewsBody(String eid, String piid, String news_type, DataObject newsdo) throws AppException {
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.cx_send_news_log t  ");
		sqlBF.append("set t.news_body=?  ");
		sqlBF.append("where t.piid=? and t.news_type=?");
		sql.setSql(sqlBF.toString());
		sql.setString(1, newsdo.toJSON());
		sql.setString(2, piid);
		sql.setString(3, news_type);
		sql.executeUpdate();
	}

	/**
	 * 记录NEWS_TYPE,NEWS_SJ日志
	 */
	public void logCZSendNewsInfo(String tid, String eid, String piid, String news_type) throws AppException {
		WorkflowAPI wfapi = WorkflowAPI.getDefaultWorkflowAPI();
		wfapi.setEVarByEid(eid, "_process_news_type", news_type);

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.cx_send_news_log t  ");
		sqlBF.append("set t.news_type=?,  ");
		sqlBF.append("    t.news_body='无', ");
		sqlBF.append("    t.news_sj=?, ");
		sqlBF.append("    t.cancel_flag='0', ");
		sqlBF.append("    t.cancel_sj='' ");
		sqlBF.append("where t.piid=? and t.news_type=?");
		sql.setSql(sqlBF.toString());
		sql.setString(1, news_type);
		sql.setString(2, DateUtil.dateToString(DateUtil.getDBTime(), DEFAULT_DATE_TIME_MASK));
		sql.setString(3, piid);
		sql.setString(4, news_type);
		int update_count = sql.executeUpdate();

		// No row matched, which is the first send of this type for the process, so one is
		// inserted.
		if (update_count <= 0) {
			// 记录不存在，需要insert一条
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.cx_send_news_log ");
			sqlBF.append("(tid, eid, piid, news_type, news_body, news_sj) values  ");
			sqlBF.append("(?,   ?,   ?,    ?,          '无',         ? ) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.setString(2, eid);
			sql.setString(3, piid);
			sql.setString(4, news_type);
			sql.setString(5, DateUtil.dateToString(DateUtil.getDBTime(), DEFAULT_DATE_TIME_MASK));
			sql.executeUpdate();
			// 提交事务
			TransactionManager.getTransaction().commit();
		}
	}

	/**
	 * Returns true when at least one row for the process and type has cancel_flag '0'; cancelled
	 * rows do not count.
	 */
	public boolean checkNewsExists(String piid, String news_type) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		DataStore ds = new DataStore();
		Sql sql = new Sql();

		boolean newsExistsFlag = false;

		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.cx_send_news_log a ");
		sqlBF.append(" where a.piid = ? ");
		sqlBF.append("   and a.news_type = ? ");
		sqlBF.append("   and a.cancel_flag = '0' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, news_type);
		if (sql.executeQuery().rowCount() > 0)
			newsExistsFlag = true;

		return newsExistsFlag;
	}

	/**
	 * Cancels every active row of the process, whatever its type, and stamps cancel_sj with the
	 * current time; rows already cancelled keep their earlier cancel_sj.
	 */
	public void setNewsAbort(String piid) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();

		sqlBF.setLength(0);
		sqlBF.append("update bpzone.cx_send_news_log ");
		sqlBF.append("   set cancel_flag = '1', cancel_sj = ? ");
		sqlBF.append(" where piid = ? ");
		sqlBF.append("   and cancel_flag = '0' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss"));
		sql.setString(2, piid);
		sql.executeUpdate();

	}

	/**
	 * Replays cancelled messages of the process from their stored JSON bodies. The SQL filter
	 * compares news_type with the given string, while to_number orders the replay numerically, so
	 * 1, 2, 3 are resent in that order. Each row is reactivated through cancelAbort, then sent
	 * again with a projid recovered from its own eid. An unknown stored type throws and leaves the
	 * remaining rows untouched.
	 */
	public void sendAheadAbortNews(String piid, String news_type) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		DataStore ds = new DataStore();
		Sql sql = new Sql();

		sqlBF.setLength(0);
		sqlBF.append("select a.tid,a.eid,a.piid,a.news_type,a.news_body ");
		sqlBF.append("  from bpzone.cx_send_news_log a ");
		sqlBF.append(" where a.news_type < ? ");
		sqlBF.append("   and a.cancel_flag = '1' ");
		sqlBF.append("   and a.piid = ? ");
		sqlBF.append(" order by to_number(a.news_type) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, news_type);
		sql.setString(2, piid);
		DataStore newsds = sql.executeQuery();

		int rowCount = newsds.rowCount();
		if (rowCount == 0)
			return;

		String dstid;
		String dseid;
		String dspiid;
		String dsnews_type;
		String dsnews_body_str;
		DataObject dsnews_body;
		for (int i = 0; i < rowCount; i++) {
			dstid = newsds.getString(i, "tid");
			dseid = newsds.getString(i, "eid");
			dspiid = newsds.getString(i, "piid");
			dsnews_type = newsds.getString(i, "news_type");
			// The body is read as a CLOB and parsed back into the DataObject that
			// logCZSendNewsBody stored.
			dsnews_body_str = newsds.getClobAsString(i, "news_body");
			dsnews_body = DataObject.parseJSON(dsnews_body_str);

			//第一步：把cx_send_news_log表的对应的cancel_flag的值置为0
			cancelAbort(dspiid, dsnews_type);

			// The projid comes from the process variable of the row's eid, so the replay reuses
			// the id of the original send.
			String projid1 = genProjid(dseid);
			String unid1 = projid1 + dstid;
			//第二步：重新发送消息
			if ("1".equals(dsnews_type)) // 1-收件消息
				sendXzxksj(unid1, projid1, dsnews_body);
			else if ("2".equals(dsnews_type)) // 2-受理消息
				sendXzxksl(unid1, projid1, dsnews_body);
			else if ("3".equals(dsnews_type)) // 3-审核消息
				sendXzxksh(unid1, projid1, dsnews_body);
			else if ("4".equals(dsnews_type)) // 4-办结 
				sendXzxkbj(unid1, projid1, dsnews_body);
			else if ("5".equals(dsnews_type)) // 5-送达 
				sendXzxksd(unid1, projid1, dsnews_body);
			else if ("6".equals(dsnews_type)) // 6-发送受件消息 
				sendXzjfsj(unid1, projid1, dsnews_body);
			else if ("7".equals(dsnews_type)) // 7-发送受理信息 
				sendXzjfsl(unid1, projid1, dsnews_body);
			else if ("8".equals(dsnews_type)) // 8-发送审核消息 
				sendXzjfsh(unid1, projid1, dsnews_body);
			else if ("9".equals(dsnews_type)) // 9-发送办结信息 
				sendXzjfbj(unid1, projid1, dsnews_body);
			else if ("10".equals(dsnews_type)) // 10-发送执行信息
				sendXzjfzx(unid1, projid1, dsnews_body);
			else
				throw new AppException("发送消息时出错：news_type[" + dsnews_type + "]不存在");
		}
	}

	/**
	 * Reactivates every row of the process and type regardless of its current flag, clearing
	 * cancel_sj.
	 */
	public void cancelAbort(String piid, String news_type) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();

		sqlBF.setLength(0);
		sqlBF.append("update bpzone.cx_send_news_log ");
		sqlBF.append("   set cancel_flag = '0', cancel_sj = '' ");
		sqlBF.append(" where piid = ? ");
		sqlBF.append("   and news_type = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, news_type);
		sql.executeUpdate();
	}

	/**
	 * Sends a phase "04" completion through SpApiCaller.banjie, with handle start and transact
	 * result set to the voided value and resultCode set to projid. All text fields are fixed
	 * literals; the payload is not consulted.
	 */
	public void TZSetXzxkAbort(String unid, String projid) throws AppException {
		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("办结阶段")
				.addPhaseCode("04").addHandlestart("作废办结").addNodeName("办结").addBelongsystem("33052216003")
				.addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addSyncStatus("I")
				.addDataversion(DATA_VERSION);
		PreTransactData preTransactData = PreTransactData.create().addProjid(projid).addTransactUser("星河办结测试员")
				.addAreacode("330522").addTransactTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss"))
				.addTransactResult("作废办结").addTransactDescribe("星河作废原因测试").addResultCode(projid)
				.addBelongsystem("33052216003").addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss"))
				.addSyncStatus("I").addDataversion(DATA_VERSION);

		SpApiCaller.banjie(prePhaseData, preTransactData, null, null, null);
	}

	/**
	 * Sends a Jf-side completion with Bjjg "2", a void reason and datastate "0". The normal
	 * completion in sendXzjfbj uses Bjjg "0" and datastate "1".
	 */
	public void TZSetXzjfAbort(String unid, String projid) throws AppException {
		JfjlJdxxData jfjlJdxxData = JfjlJdxxData.create().addProjid(projid)
				.addBmmc(CXSendNewsTool.DEPT_NAME)
				.addClrxm("星河处理人测试姓名").addJdyj("星河测试决定意见").addBjsj(DateUtil.getCurrentDate())
				.addBjjg("2").addZfthyy("星河作废测试原因").addJfxs("1").addSqnrms("星河测试决定内容")
				.addDatastate("0").addBelongsystem(CXSendNewsTool.BELONG_SYSTEM).addCreateTime(DateUtil.getCurrentDate())
				.addSyncStatus("I").addDataversion(DATA_VERSION_L);

		JfApiCaller.banjie(jfjlJdxxData, null, null);

	}

	/**
	 * Reports phase "01" together with the application details copied from the payload keys that
	 * the WSO method must supply, such as Servicecode and Applyname. A new random projpwd is drawn
	 * on each call, so a replayed intake carries a different password. Serviceversion is read as
	 * an int.
	 */
	public void sendXzxksj(String unid, String projid, DataObject dsnews_body) throws AppException {
		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("收件阶段")
				.addPhaseCode("01").addHandlestart("收件").addNodeName("收件").addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.getCurrentDateToString(DEFAULT_DATE_TIME_MASK)).addSyncStatus(SYNC_STATUS)
				.addDataversion(DATA_VERSION);
		PreApasinfoData preApasinfoData = PreApasinfoData.create().addProjid(projid).addProjpwd(genProjPwd())
				.addServicecode(dsnews_body.getString("Servicecode"))
				.addServiceversion(dsnews_body.getInt("Serviceversion"))
				.addServicename(dsnews_body.getString("Servicename"))
				.addProjectname(dsnews_body.getString("Projectname"))
				.addInfotype(dsnews_body.getString("Infotype"))
				.addBusType(dsnews_body.getString("BusType"))
				.addApplyname(dsnews_body.getString("Applyname"))
				.addContactman(dsnews_body.getString("Contactman"))
				.addTelphone(dsnews_body.getString("Telphone"))
				.addDeptid(CXSendNewsTool.DEPT_ID).addDeptname(CXSendNewsTool.DEPT_NAME)
				.addSsOrgcode(CXSendNewsTool.SS_ORG_CODE).addReceiveName(dsnews_body.getString("ReceiveName"))
				.addApplyfrom(dsnews_body.getString("Applyfrom")).addApproveType("01").addApplyPropertiy("99")
				.addReceivetime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addAreacode(AREA_CODE)
				.addDatastate("1").addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addSyncStatus(SYNC_STATUS)
				.addDataversion(DATA_VERSION);

		SpApiCaller.shenbao(prePhaseData, preApasinfoData, null, null);
	}

	/**
	 * Reports phase "02"; the acceptance times are copied from the payload as strings, while
	 * createTime is the current time.
	 */
	public void sendXzxksl(String unid, String projid, DataObject dsnews_body) throws AppException {
		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("受理阶段")
				.addPhaseCode("02").addHandlestart("受理").addNodeName("受理").addBelongsystem("33052216003")
				.addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addSyncStatus("I")
				.addDataversion(DATA_VERSION);
		Date now = DateUtil.getCurrentDate();
		PreAcceptData preAcceptData = PreAcceptData.create().addProjid(projid).addAcceptMan(dsnews_body.getString("AcceptMan"))
				.addAcceptTime(dsnews_body.getString("AcceptTime"))
				.addPromisevalue(dsnews_body.getString("Promisevalue"))
				.addPromisetype(dsnews_body.getString("Promisetype"))
				.addPromiseEtime(dsnews_body.getString("PromiseEtime")).addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addSyncStatus(SYNC_STATUS).addDataversion(DATA_VERSION);

		SpApiCaller.shouli(prePhaseData, preAcceptData, null);
	}

	/**
	 * Reports phase "03" as a node with action "提交"; start and end times come from the payload as
	 * strings.
	 */
	public void sendXzxksh(String unid, String projid, DataObject dsnews_body) throws AppException {
		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("审核阶段")
				.addPhaseCode("03").addHandlestart("审核").addNodeName("审核").addBelongsystem("33052216003")
				.addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addSyncStatus("I")
				.addDataversion(DATA_VERSION);
		PreNodeData preNodeData = PreNodeData.create().addUnid(unid).addProjid(projid).addAction("提交").addNodeName("审核")
				.addName(dsnews_body.getString("Name")).addOpinion(dsnews_body.getString("Opinion"))
				.addStartTime(dsnews_body.getString("StartTime")).addEndTime(dsnews_body.getString("EndTime"))
				.addBelongsystem("33052216003")
				.addCreateTime(DateUtil.getCurrentDateToString("yyyy-mm-dd hh24:mi:ss")).addSyncStatus("I").addDataversion(DATA_VERSION);

		SpApiCaller.banli(prePhaseData, preNodeData, null, null, null);
	}

	/**
	 * Shifts the completion time 4 seconds ahead and uses that one instant for the phase
	 * createTime, the transact time and the record createTime. Example: a current time of 10:00:00
	 * is sent as 10:00:04, later than records stamped at the same moment.
	 */
	public void sendXzxkbj(String unid, String projid, DataObject dsnews_body) throws AppException {
		Date now = DateUtil.getCurrentDate();
		//办结时间延后4秒
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		cl.add(Calendar.SECOND, 4);
		now = cl.getTime();

		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("办结阶段")
				.addPhaseCode("04").addHandlestart("办结").addNodeName("办结").addBelongsystem("33052216003")
				.addCreateTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addSyncStatus("I").addDataversion(DATA_VERSION);
		PreTransactData preTransactData = PreTransactData.create().addProjid(projid)
				.addTransactUser(dsnews_body.getString("TransactUser")).addAreacode(AREA_CODE)
				.addTransactTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addTransactResult("办结")
				.addTransactDescribe(dsnews_body.getString("TransactDescribe")).addResultCode(projid)
				.addBelongsystem(BELONG_SYSTEM).addCreateTime(DateUtil.FormatDate(now, "yyyy-mm-dd hh24:mi:ss"))
				.addSyncStatus("I").addDataversion(DATA_VERSION);

		SpApiCaller.banjie(prePhaseData, preTransactData, null, null, null);
	}

	/**
	 * Uses a 5-second shift, one second past a completion sent at the same moment, and reuses
	 * projid as the take code.
	 */
	public void sendXzxksd(String unid, String projid, DataObject dsnews_body) throws AppException {
		Date now = DateUtil.getCurrentDate();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		cl.add(Calendar.SECOND, 5);//送达时间延后5秒
		now = cl.getTime();

		PrePhaseData prePhaseData = PrePhaseData.create().addUnid(unid).addProjid(projid).addPhaseName("送达阶段")
				.addPhaseCode("05").addHandlestart("送达").addNodeName("送达").addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addSyncStatus("I").addDataversion(DATA_VERSION);
		PreTakeData preTakeData = PreTakeData.create().addProjid(projid)
				.addTakeReceiveName(dsnews_body.getString("TakeReceiveName"))
				.addTakeTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addTakeCode(projid).addTakeWay(dsnews_body.getString("TakeWay"))
				.addTakeAddress(dsnews_body.getString("TakeAddress")).addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.FormatDate(now, DEFAULT_DATE_TIME_MASK)).addSyncStatus("I")
				.addDataversion(DATA_VERSION);
		
		
		SpApiCaller.songda(prePhaseData, preTakeData);

	}

	/**
	 * Jf-side intake; unlike sendXzxksj it passes Date objects rather than strings and adds
	 * ApplyReason. It also draws a fresh projpwd on each call.
	 */
	public void sendXzjfsj(String unid, String projid, DataObject newsdo) throws AppException {
		JfjlSqxxData jfjlSqxxData = JfjlSqxxData.create().addProjid(projid).addProjpwd(genProjPwd())
				.addServicecode(newsdo.getString("Servicecode"))
				.addServiceversion(newsdo.getInt("Serviceversion"))
				.addServicename(newsdo.getString("Servicename"))
				.addProjectname(newsdo.getString("Projectname"))
				.addApplyname(newsdo.getString("Applyname"))
				.addContactman(newsdo.getString("Contactman"))
				.addTelphone(newsdo.getString("Telphone"))
				.addDeptid(CXSendNewsTool.DEPT_ID).addDeptname(CXSendNewsTool.DEPT_NAME)
				.addSsOrgcode(CXSendNewsTool.SS_ORG_CODE).addReceiveName(newsdo.getString("ReceiveName"))
				.addApplyfrom(newsdo.getString("Applyfrom")).addReceivetime(DateUtil.getCurrentDate())
				.addAreacode(AREA_CODE).addApplyReason(newsdo.getString("ApplyReason")).addDatastate("1")
				.addBelongsystem(BELONG_SYSTEM).addCreateTime(DateUtil.getCurrentDate()).addSyncStatus(SYNC_STATUS)
				.addDataversion(DATA_VERSION_L);
		
		JfApiCaller.shenbao(jfjlSqxxData,null,null);
	}

	/**
	 * AcceptTime and PromiseEtime are read with getDate, so the payload must hold values that
	 * getDate can return as dates.
	 */
	public void sendXzjfsl(String unid, String projid, DataObject newsdo) throws AppException {
		JfjlAcceptData jfjlAcceptData = JfjlAcceptData.create().addProjid(projid)
				.addAcceptMan(newsdo.getString("AcceptMan")).addAcceptTime(newsdo.getDate("AcceptTime"))
				.addPromisevalue(newsdo.getString("Promisevalue")).addPromisetype(newsdo.getString("Promisetype"))
				.addPromiseEtime(newsdo.getDate("PromiseEtime")).addBelongsystem(BELONG_SYSTEM)
				.addCreateTime(DateUtil.getCurrentDate()).addSyncStatus(SYNC_STATUS).addDataversion(DATA_VERSION_L);
		
		JfApiCaller.shouli(jfjlAcceptData, null);
	}

	/**
	 * StartTime and EndTime are read as dates; unid is set on the node record.
	 */
	public void sendXzjfsh(String unid, String projid, DataObject newsdo) throws AppException {
		JfjlNodeData jfjlNodeData = JfjlNodeData.create().addUnid(unid).addProjid(projid).addAction("提交").addNodeName("审核")
				.addName(newsdo.getString("Name")).addOpinion(newsdo.getString("Opinion"))
				.addStartTime(newsdo.getDate("StartTime")).addEndTime(newsdo.getDate("EndTime"))
				.addBelongsystem(BELONG_SYSTEM).addCreateTime(DateUtil.getCurrentDate()).addSyncStatus(SYNC_STATUS)
				.addDataversion(DATA_VERSION_L);
		
		JfApiCaller.banli(jfjlNodeData, null,null);
	}

	/**
	 * The completion time is shifted 4 seconds ahead and used for both Bjsj and createTime; Bjjg
	 * is fixed at "0".
	 */
	public void sendXzjfbj(String unid, String projid, DataObject newsdo) throws AppException {
		//办结时间需要是延迟四秒的
		Date now = DateUtil.getCurrentDate();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		cl.add(Calendar.SECOND, 4);
		Date after4Sec = cl.getTime();
		JfjlJdxxData jfjlJdxxData = JfjlJdxxData.create().addProjid(projid)
				.addBmmc(CXSendNewsTool.DEPT_NAME)
				.addClrxm(newsdo.getString("Clrxm")).addJdyj(newsdo.getString("Jdyj"))
				.addBjsj(after4Sec).addBjjg("0").addJfxs(newsdo.getString("Jfxs"))
				.addSqnrms(newsdo.getString("Sqnrms")).addDatastate("1").addBelongsystem(CXSendNewsTool.BELONG_SYSTEM)
				.addCreateTime(after4Sec).addSyncStatus(SYNC_STATUS).addDataversion(DATA_VERSION_L);

		JfApiCaller.banjie(jfjlJdxxData, null, null);
	}

	/**
	 * The execution time is shifted 5 seconds ahead and used for both Zxsj and createTime; Jfxs
	 * "1" and Zxjgdm "0" are fixed rather than read from the payload.
	 */
	public void sendXzjfzx(String unid, String projid, DataObject newsdo) throws AppException {
		//执行时间需要是延迟5秒的
		Date now = DateUtil.getCurrentDate();
		Calendar cl = Calendar.getInstance();
		cl.setTime(now);
		cl.add(Calendar.SECOND, 5);
		Date after5Sec = cl.getTime();
		JfjlZxqkData jfjlZxqkData = JfjlZxqkData.create().addProjid(projid).addJfxs("1").addZxjgdm("0")
				.addZxcfry(newsdo.getString("Zxcfry")).addZxsj(after5Sec).addBlryxm(newsdo.getString("Blryxm"))
				.addBlbmmc(CXSendNewsTool.DEPT_NAME)
				.addDatastate("1").addBelongsystem(BELONG_SYSTEM).addCreateTime(after5Sec).addSyncStatus(SYNC_STATUS)
				.addDataversion(DATA_VERSION_L);

		JfApiCaller.zhixingqingkuang(jfjlZxqkData, null, null);
	}

}
