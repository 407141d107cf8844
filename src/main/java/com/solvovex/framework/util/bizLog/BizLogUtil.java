/*
 * Writes business operation rows into sep.biz_log_today. Each public entry point takes the
 * operator id and IP from a supplied CurrentUser or from the session of the current Spring
 * request, packs them with the caller's fields and a begin time into a DataObject, and passes it
 * to saveBizLog, which validates, builds an id, truncates the data and inserts one row. Begin
 * times come from the caller or from BizLogThreadUtil, so those thread-local times must be set
 * earlier on the same thread. saveLogPart restarts the part timer after each insert.
 */
package com.solvovex.framework.util.bizLog;

import com.solvovex.framework.bubanStandard.BubanStandard;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.StringUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BizLogUtil {
	/**
	 * 记录业务日志
	 * @param pAppid 应用程序标识
	 * @param pCzlx 操作类型
	 * @param pYwdx 业务对象
	 * @param pYwdxbs 业务对象标识
	 * @param pData 数据内容
	 * @throws Exception
	 */
	public static void saveLog(String pAppid,String pCzlx,String pYwdx,String pYwdxbs,String pData) throws Exception{
		// Delegates with an empty remark, so the begin time comes from
		// BizLogThreadUtil.getBeginTime.
		BizLogUtil.saveLog(pAppid,pCzlx,pYwdx,pYwdxbs,pData,"");
	}
	
	/**
	 * 记录业务日志
	 * @param pAppid 应用程序标识
	 * @param pCzlx 操作类型
	 * @param pYwdx 业务对象
	 * @param pYwdxbs 业务对象标识
	 * @param pData 数据内容
	 * @param pBz 备注
	 * @throws Exception
	 */
	public static void saveLog(String pAppid,String pCzlx,String pYwdx,String pYwdxbs,String pData,String pBz) throws Exception{
		String jbr = "";
		String ip = "";
		// A null user, for example outside a request or with no logged-in session, leaves jbr and
		// ip as empty strings.
		CurrentUser user = getCurrentUser();
		if(user != null){
			jbr = user.getUserid();
			ip = user.getIp();
		}		
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		// Null if setBeginTime was never called on this thread.
		pdo.put("begintime", BizLogThreadUtil.getBeginTime());
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 记录业务日志
	 * @param pAppid 应用程序标识
	 * @param pCzlx 操作类型
	 * @param pYwdx 业务对象
	 * @param pYwdxbs 业务对象标识
	 * @param pData 数据内容
	 * @param pBz 备注
	 * @param startTime 开始时间
	 * @throws Exception
	 */
	public static void saveLog(String pAppid,String pCzlx,String pYwdx,String pYwdxbs,String pData,String pBz,Date startTime) throws Exception{
		String jbr = "";
		String ip = "";
		CurrentUser user = getCurrentUser();
		if(user != null){
			jbr = user.getUserid();
			ip = user.getIp();
		}		
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		// Uses the caller's start time instead of the thread-local one; otherwise the same as the
		// six-argument overload.
		pdo.put("begintime", startTime);
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 记录业务日志
	 * @param pAppid 应用程序标识
	 * @param pCzlx 操作类型
	 * @param pYwdx 业务对象
	 * @param pYwdxbs 业务对象标识
	 * @param pData 数据内容
	 * @param pBz 备注
	 * @param startTime 开始时间
	 * @param user 当前用户
	 * @throws Exception
	 */
	public static void saveLog(String pAppid,String pCzlx,String pYwdx,String pYwdxbs,String pData,String pBz,Date startTime,CurrentUser user) throws Exception{
		String jbr = "";
		String ip = "";
		// The user is used as given and the request session is not consulted, so this overload
		// needs no request context.
		if(user != null){
			jbr = user.getUserid();
			ip = user.getIp();
		}		
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		pdo.put("begintime", startTime);
		pdo.put("ip", ip);
		saveBizLog(pdo);
	}
	
	/**
	 * 记录业务日志Part
	 * @param pAppid 应用程序标识
	 * @param pCzlx 操作类型
	 * @param pYwdx 业务对象
	 * @param pYwdxbs 业务对象标识
	 * @param pData 数据内容
	 * @param pBz 备注
	 * @throws Exception
	 */
	public static void saveLogPart(String pAppid,String pCzlx,String pYwdx,String pYwdxbs,String pData,String pBz) throws Exception{
		String jbr = "";
		String ip = "";
		CurrentUser user = getCurrentUser();
		if(user != null){
			jbr = user.getUserid();
			ip = user.getIp();
		}		
		DataObject pdo = new DataObject();
		pdo.put("appid", pAppid);
		pdo.put("czlx", pCzlx);
		pdo.put("ywdx", pYwdx);
		pdo.put("ywdxbs", pYwdxbs);
		pdo.put("data", pData);
		pdo.put("jbr", jbr);
		pdo.put("bz", pBz);
		// The begin time is the end of the previous saveLogPart on this thread, or whatever
		// setBeginTimeForPart last set.
		pdo.put("begintime", BizLogThreadUtil.getBeginTimeForPart());
		pdo.put("ip", ip);
		saveBizLog(pdo);
		// Reached only after a successful insert, since saveBizLog throws on failure; the next
		// part is then timed from here.
		BizLogThreadUtil.setBeginTimeForPart(DateUtil.getCurrentDate());
	}
	
	/**
	 * 获取当前用户
	 * @return 当前用户
	 */
	private static CurrentUser getCurrentUser() {
		CurrentUser user = null;
		try {
			// getRequestAttributes is null on a thread with no bound request; the cast assumes a
			// servlet request.
			if (RequestContextHolder.getRequestAttributes() != null) {
				HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
						.getRequestAttributes()).getRequest();
				user = SessionUtil.getUser(request);
			}
		} catch (AppException e) {
			LogHandler.log("当前操作无登录用户。");
		}
		return user;
	}

	/**
	 * 保存业务日志
	 * @param para 参数对象
	 * @throws AppException
	 */
	private static void saveBizLog(DataObject para) throws AppException {
		// Captured first, so the elapsed time excludes the sequence lookup and insert below.
		Date endTime = DateUtil.getCurrentDate();
		// A null object or one without an appid key is skipped silently; an appid key that is
		// present but empty throws below instead.
		if (para == null || !para.containsKey("appid")) {
			return;
		}
		// sequence
		String psequenceName = "SEP.SQ_BIZLOG_ID";
		String sequence = DBUtil.getSequence(psequenceName);
		if (sequence == null || "".equals(sequence)) {
			throw new AppException("记录业务日志时生成Sequence出错！");
		}
		// The id is the database date as six yyMMdd digits followed by the sequence value, so
		// sequence 57 yields those six digits then 57.
		String currentDate = DateUtil.dateToString(DateUtil.getDBDate(), "yyMMdd");
		String id = currentDate + sequence;
		// 获取业务日志参数
		String appid = para.getString("appid");
		String czlx = para.getString("czlx");
		String ywdx = para.getString("ywdx");
		String ywdxbs = para.getString("ywdxbs");
		String data = para.getString("data", "");
		Date beginTime = para.getDate("beginTime");
		String bz = para.getString("bz", "");
		String jbr = para.getString("jbr", "");
		String ip = para.getString("ip", "");
		
		// Length is measured and cut with StringUtil's chn helpers, capping data at
		// BIZ_LOG_MESSAGE_MAX_LENGTH (2000) in those units.
		if(StringUtil.chnStrLen(data) > BizLogNames.BIZ_LOG_MESSAGE_MAX_LENGTH){
			data = StringUtil.chnSubstring(data, 0, BizLogNames.BIZ_LOG_MESSAGE_MAX_LENGTH);
		}
		
		// appid, czlx, ywdx and ywdxbs must each be non-null and non-empty; the first one missing
		// aborts with an AppException before the insert.
		if (appid == null || appid.equalsIgnoreCase("")) {
			throw new AppException("记录业务日志出错：传入的参数appid为空");
		}
		if (czlx == null || czlx.equalsIgnoreCase("")) {
			throw new AppException("记录业务日志出错：传入的参数czlx为空");
		}
		if (ywdx == null || ywdx.equalsIgnoreCase("")) {
			throw new AppException("记录业务日志出错：传入的参数ywdx为空");
		}
		if (ywdxbs == null || ywdxbs.equalsIgnoreCase("")) {
			throw new AppException("记录业务日志出错：传入的参数ywdxbs为空!");
		}
		long timeDiff;
		// HS holds elapsed milliseconds from the begin time to endTime, so a begin time 1500 ms
		// before endTime gives 1500; no begin time gives 0.
		if (beginTime == null) {
			timeDiff = 0;
		} else {
			timeDiff = (endTime.getTime() - beginTime.getTime());
		}
		StringBuffer sb = new StringBuffer();
		Sql sql = new Sql();
		sb.setLength(0);
		// Both branches build the same insert and differ only in binding ID as a BigDecimal rather
		// than a string.
		if (BubanStandard.BUBAN_STANDARD) {
			sb.append(" insert into sep.biz_log_today ");
			sb.append("       (ID,APPID,CZLX,YWDX,YWDXBS,DATA,HS,BZ,JBR,JBSJ,IP)");
			sb.append(" values (?,?,?,?,?,?,?,?,?,?,?) ");
			sql.setSql(sb.toString());
			sql.setBigDecimal(1, id);
			sql.setString(2, appid);
			sql.setString(3, czlx);
			sql.setString(4, ywdx);
			sql.setString(5, ywdxbs);
			sql.setString(6, data);
			// The long difference is narrowed to int for the HS column.
			sql.setInt(7, (int) timeDiff);
			sql.setString(8, bz);
			sql.setString(9, jbr);
			// JBSJ comes from DateUtil.getDBTime at insert, separate from the endTime used for HS.
			sql.setDateTime(10, DateUtil.getDBTime());
			sql.setString(11, ip);
		} else {
			sb.append(" insert into sep.biz_log_today ");
			sb.append("       (ID,APPID,CZLX,YWDX,YWDXBS,DATA,HS,BZ,JBR,JBSJ,IP)");
			sb.append(" values (?,?,?,?,?,?,?,?,?,?,?) ");
			sql.setSql(sb.toString());
			sql.setString(1, id);
			sql.setString(2, appid);
			sql.setString(3, czlx);
			sql.setString(4, ywdx);
			sql.setString(5, ywdxbs);
			sql.setString(6, data);
			sql.setInt(7, (int) timeDiff);
			sql.setString(8, bz);
			sql.setString(9, jbr);
			sql.setDateTime(10, DateUtil.getDBTime());
			sql.setString(11, ip);
		}
		int count = sql.executeUpdate();
		// Exactly one inserted row is required; any other count is reported as an AppException.
		if (count != 1) {
			throw new AppException("记录业务日志时，插入数据库时出错!");
		}
	}
}
