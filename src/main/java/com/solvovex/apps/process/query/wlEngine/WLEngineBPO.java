/*
 * Builds and runs the SQL behind a user's to-do list and returns it as display rows, plus several
 * smaller lookups on aggregations and process instances. queryWorklist runs a raw task query and
 * then passes the rows through three steps that must run in this order. splitAiMapFromTids moves
 * tasks that carry an aggregation id into per-aggregation counters. genGroupds counts the
 * remaining tasks per process definition. genExtendWids/genWids emit rows ordered by alarm level
 * and cap them with a "show all" marker row. Every query goes through the inherited sql helper,
 * which is reset with setSql and rebound before each execution.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.apps.process.bean.ADBean;
import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WLEngineBPO extends BPO {

	/**
	 * 获取处理人所有待办任务。 <br>
	 * 
	 * @param para
	 *                主要参数：scope、aggSupportedFlag、showtlsj、groupneeded、maxWiNumber。 <br>
	 *                scope表示查询范围，1表示只查已经分配到具体处理人的待办任务（可认为是 “我的待办”）；2表示只查定义在流程任务节点上、
	 *                但尚未分配给具体处理人的任务，此时流程引擎上Assignee变量为Null（可认为是“角色候选人待办”）；
	 *                3表示 上述两者都要查； <br>
	 *                aggSupportedFlag表示待办列表中是否将适合聚集处理的事项单独列出； <br>
	 * @return <br>
	 * @throws Exception
	 */
	public DataObject queryWorklist(DataObject para) throws Exception {
		// Scope picks the SQL. "1" gives assigned tasks, "2" gives unclaimed candidate tasks, and
		// "3" gives a UNION of both. Any other value throws. Both halves of the union get the
		// extra conditions because each half has its own WHERE clause. The union column lists
		// match only because both builders receive the same showtlsj flag.
		String userid = getUser().getUserid();
		String scope = para.getString("scope", "3");
		String showtlsj = para.getString("showtlsj", "false");// 默认不显示停留时间
		String sqltxt;

		// 查询当前处理人已领取的事项
		if (scope.equals("1"))
			sqltxt = getAssigneeOnlySQL(userid, showtlsj) + getAdditionalSQLCondition(para);

		// 查询当前处理人为候选人所辖待领取事项
		else if (scope.equals("2"))
			sqltxt = getCandidateWithoutAssigneeSQL(userid, showtlsj) + getAdditionalSQLCondition(para);

		// 查询当前处理人所有事项（含已领取）
		else if (scope.equals("3"))
			sqltxt = getAssigneeOnlySQL(userid, showtlsj) + getAdditionalSQLCondition(para) + " union "
					+ getCandidateWithoutAssigneeSQL(userid, showtlsj) + getAdditionalSQLCondition(para);
		else
			throw new AppException("查询待办事项时出错：标签[worklist]设置的scope必须是1或2或3。");

		// This ORDER BY follows the whole union, so it sorts the combined rows newest first, and
		// the later steps keep that order within each alarm level.
		sql.setSql(sqltxt + " order by CREATE_TIME_ desc ");
		DataStore tids = sql.executeQuery();// 获取数据库中流程待办列表
		Map<String, DataObject> aiMap;
		// The split must happen before grouping and list building. It removes aggregated rows from
		// tids, so both later steps see only the tasks that were not aggregated.
		if (para.getString("aggSupportedFlag", "0").equals("1"))
			// 从待办中拆分出聚集机会
			aiMap = this.splitAiMapFromTids(tids);
		else
			aiMap = new HashMap<String, DataObject>();// 没有聚合，返回为空

		String groupNeeded = para.getString("groupneeded", "0");
		DataStore groupds;
		// genGroupds also rewrites proc_def_id_ in tids to its short pdid. genWiFromTi later
		// copies that value into each row's groupid, so the rows line up with the groups only when
		// grouping was requested.
		if ("1".equals(groupNeeded))
			groupds = this.genGroupds(tids, aiMap);
		else
			groupds = new DataStore();

		// 最大待办数限定
		int maxWiNumber;
		// Without the key the cap is effectively unlimited, at 1000000. A value below 1 is also
		// reset to 1000000 further down.
		if (para.containsKey("maxWiNumber"))
			maxWiNumber = para.getInt("maxWiNumber");
		else
			maxWiNumber = 1000000;
		DataStore wids = this.genExtendWids(tids, aiMap, maxWiNumber, showtlsj);
		DataObject result = new DataObject();
		result.put("worklistds", wids);// 待办列表
		result.put("groupds", groupds);// 待办分组
		return result;
	}

	/**
	 * 获取处理人某个聚集定义下的所有待办任务。 <br>
	 * 
	 * @param para
	 *                主要参数：scope、_config_adid、showtlsj。 <br>
	 *                scope表示查询范围，1表示只查已经分配到具体处理人的待办任务（可认为是 “我的待办”）；2表示只查定义在流程任务节点上、
	 *                但尚未分配给具体处理人的任务，此时流程引擎上Assignee变量为Null（可认为是“角色候选人待办”）；
	 *                3表示 上述两者都要查； <br>
	 *                _config_adid表示聚集ID； <br>
	 * @return <br>
	 * @throws AppException
	 */
	public DataObject queryWorklistForAd(DataObject para) throws AppException {
		// This variant narrows every branch to a single aggregation id through getAdSQLCondition.
		// It never splits out aggregations, so each matching task comes back as its own row.
		String userid = getUser().getUserid();
		String scope = para.getString("scope", "3");
		String adid = para.getString("_config_adid");
		String showtlsj = para.getString("showtlsj", "false");
		String sqltxt;

		// 查询当前处理人已领取的事项
		if (scope.equals("1"))
			sqltxt = getAssigneeOnlySQL(userid, showtlsj) + getAdSQLCondition(adid)
					+ getAdditionalSQLCondition(para);

		// 查询当前处理人为候选人所辖待领取事项
		else if (scope.equals("2"))
			sqltxt = getCandidateWithoutAssigneeSQL(userid, showtlsj) + getAdSQLCondition(adid)
					+ getAdditionalSQLCondition(para);

		// 查询当前处理人所有事项（含已领取）
		else if (scope.equals("3"))
			sqltxt = getAssigneeOnlySQL(userid, showtlsj) + getAdditionalSQLCondition(para)
					+ getAdSQLCondition(adid) + " union "
					+ getCandidateWithoutAssigneeSQL(userid, showtlsj) + getAdSQLCondition(adid)
					+ getAdditionalSQLCondition(para);
		else
			throw new AppException("查询待办事项时出错：标签[worklist]设置的scope必须是1或2或3。");

		sql.setSql(sqltxt + " order by CREATE_TIME_ desc ");
		DataStore tids = sql.executeQuery();// 获取数据库中流程待办列表
		// An empty aggregation map and a fixed cap of 100000 mean only plain task rows are
		// produced, with a marker row only beyond that count.
		DataStore wids = this.genExtendWids(tids, new HashMap<String, DataObject>(), 100000, showtlsj);
		DataObject result = new DataObject();
		result.put("worklistds", wids);// 待办列表
		return result;
	}

	/**
	 * 根据传入的参数para自动拼接Sql字符串片段作为SQL的额外条件。 <br>
	 * 
	 * @param para
	 * @throws AppException
	 */
	private String getAdditionalSQLCondition(DataObject para) throws AppException {
		// The fragment refers to the aliases a (the task) and tia (the task addition), so it only
		// works when appended after one of the base queries built below. Each condition begins
		// with AND.
		StringBuffer sqlBF = new StringBuffer();
		for (Iterator<?> iterator = para.keySet().iterator(); iterator.hasNext();) {
			String varName = (String) iterator.next();
			// Keys without the "_process_" prefix are ignored, so ordinary request parameters can
			// share para without affecting the query.
			if (varName.startsWith("_process_")) {
				Object varValue = para.get(varName);
				// Values are embedded as quoted literals through escapeSql rather than bound as
				// parameters, so each value goes through that helper.
				if ("_process_objectid".equals(varName)) {
					sqlBF.append(" AND EXISTS (select *  ");
					sqlBF.append("          from bpzone.pi_hi_pso o ");
					sqlBF.append("          where a.proc_inst_id_=o.piid ");
					sqlBF.append("                and o.psoid='" + escapeSql(varValue) + "' ");
					sqlBF.append("      ) ");
				} else if ("_process_potypeid".equals(varName)) {
					// potypeid不作为查询条件
				} else if ("_process_pdid".equals(varName)) {
					// 按流程ID进行查询
					sqlBF.append(" AND EXISTS (select *  ");
					sqlBF.append(
							"          from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable o ");
					sqlBF.append("          WHERE o.proc_inst_id_=a.proc_inst_id_ ");
					sqlBF.append("                AND o.name_='_process_pdid' ");
					sqlBF.append("                AND o.text_='" + escapeSql(varValue) + "' ");
					sqlBF.append("      ) ");
				} else if ("_process_appid".equals(varName)) {
					sqlBF.append(" AND tia.pistartappid='" + escapeSql(varValue) + "' ");
				} else if ("_process_m_support".equals(varName)) {
					// A false flag adds nothing. A true flag keeps only tasks whose task point has
					// mutc_url set.
					if (!para.getBoolean(varName))
						continue;
					// 只查询任务节点配置了mutc_url的事项
					sqlBF.append(" AND EXISTS (select 1  ");
					sqlBF.append("          from  bpzone.task_point o ");
					sqlBF.append("          WHERE tia.tpid=o.tpid ");
					sqlBF.append("                AND o.mutc_url is not null ");
					sqlBF.append("      ) ");
				} else {
					// Any other prefixed key becomes a match on a runtime process variable. For
					// example, "_process_dept" with value "A01" requires a variable named dept
					// whose text_ is A01.
					sqlBF.append(" AND EXISTS (select *  ");
					sqlBF.append(
							"          from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable o ");
					sqlBF.append("          WHERE o.proc_inst_id_=a.proc_inst_id_ ");
					sqlBF.append("                AND o.name_='"
							+ escapeSql(varName.substring("_process_".length()))
							+ "' ");
					sqlBF.append("                AND o.text_='" + escapeSql(varValue)
							+ "' ");
					sqlBF.append("      ) ");
				}
			}
		}
		return sqlBF.toString();
	}

	/**
	 * 将值转为可放入SQL单引号字面量中的字符串（单引号成对转义）。 <br>
	 * 
	 * @param value
	 */
	private static String escapeSql(Object value) {
		// Single quotes are doubled, so O'Brien becomes O''Brien. A null value becomes the text
		// "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 仅充当获得指定用户已领取待办事项SQL <br>
	 * 数据库类型：0为oracle，1为postgre。 <br>
	 * 
	 * @param userid
	 *                当前处理人 <br>
	 * @param showtlsj
	 *                是否显示停留时间 <br>
	 */
	private String getAssigneeOnlySQL(String userid, String showtlsj) throws AppException {
		// Selects tasks whose ASSIGNEE_ is the given user, joined to ti_addition for the alarm
		// type, aggregation id and start app. Database type 0 is Oracle, 1 is PostgreSQL, and any
		// other type throws.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		if (showtlsj.equals("true")) {// 显示停留时间
			// With showtlsj "true", a ninth column tlsj holds the time the task has waited, as
			// days then hours. A task created 2 days 5 hours ago gives "2天5小时". The column lists
			// are identical for both database types; only the clock function differs.
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append(
						"SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_, tia.pistartappid appid, ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append(
						"SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_, tia.pistartappid appid, ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

			// 这里对于停留时间要根据数据库类型进行分别计算
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("extract(day from(sysdate - a.create_time_))||'天'"
						+ "||extract(hour from(sysdate - a.create_time_))||'小时' tlsj ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("extract(day from(current_timestamp - a.create_time_))||'天'"
						+ "||extract(hour from(current_timestamp - a.create_time_))||'小时'" + " tlsj ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
			sqlBF.append("     bpzone.ti_addition tia ");
			sqlBF.append("WHERE a.id_=tia.tid_ ");
			// The user id is placed into the literal directly, without escapeSql.
			sqlBF.append("      AND A.ASSIGNEE_ = '" + userid + "'  ");
		} else {
			sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_, tia.pistartappid appid ");
			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
			sqlBF.append("     bpzone.ti_addition tia ");
			sqlBF.append("WHERE a.id_=tia.tid_ ");
			sqlBF.append("      AND A.ASSIGNEE_ = '" + userid + "'  ");
		}
		return sqlBF.toString();
	}

	/**
	 * 获得指定用户(为候选人)所辖待领取任务SQL <br>
	 * 数据库类型：0为oracle，1为postgre。 <br>
	 * 
	 * @param userid
	 *                当前处理人 <br>
	 * @param showtlsj
	 *                是否显示停留时间 <br>
	 */
	private String getCandidateWithoutAssigneeSQL(String userid, String showtlsj) throws AppException {
		// Selects tasks with no assignee that the user may claim, with the same columns as
		// getAssigneeOnlySQL so the two can be combined by UNION.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		if (showtlsj.equals("true")) {// 显示停留时间
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid, ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid, ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

			// 这里对于停留时间要根据数据库类型进行分别计算
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("extract(day from(sysdate - a.create_time_))||'天'"
						+ "||extract(hour from(sysdate - a.create_time_))||'小时' tlsj ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("extract(day from(current_timestamp - a.create_time_))||'天'"
						+ "||extract(hour from(current_timestamp - a.create_time_))||'小时'" + " tlsj ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
			sqlBF.append("     bpzone.ti_addition tia ");
			sqlBF.append("WHERE a.id_=tia.tid_ ");
			// 设置未分配给具体处理人的特征：ASSIGNEE_不存在。
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("      and nvl(A.ASSIGNEE_,'null')='null'   ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("      and ( A.ASSIGNEE_ IS NULL  or A.ASSIGNEE_='' )  ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
			// 不能分配给排除的候选人
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> '" + userid + "'   ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> '" + userid + "'   ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
			// The user qualifies through an identity link on the task, either as a direct
			// candidate or through membership of a candidate group.
			sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_RU_IDENTITYLINK C ");
			sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_   ");
			sqlBF.append("       AND ((c.type_='candidate' AND c.user_id_='" + userid + "' )  ");
			sqlBF.append("       OR   EXISTS ( SELECT D.GROUP_ID_   ");
			sqlBF.append("                     FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_ID_MEMBERSHIP D   ");
			sqlBF.append("                     WHERE D.USER_ID_ = '" + userid + "'    ");
			sqlBF.append("                     AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		} else {
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

			sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
			sqlBF.append("     bpzone.ti_addition tia ");
			sqlBF.append("WHERE a.id_=tia.tid_ ");
			// 设置未分配给具体处理人的特征：ASSIGNEE_不存在。
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("      and nvl(A.ASSIGNEE_,'null')='null'   ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("      and ( A.ASSIGNEE_ IS NULL  or A.ASSIGNEE_='' )  ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
			// 不能分配给排除的候选人
			if (DatabaseSessionUtil.getDBType() == 0)
				sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> '" + userid + "'   ");
			else if (DatabaseSessionUtil.getDBType() == 1)
				sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> '" + userid + "'   ");
			else
				throw new AppException(
						"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
			sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_RU_IDENTITYLINK C ");
			sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_   ");
			sqlBF.append("       AND ((c.type_='candidate' AND c.user_id_='" + userid + "' )  ");
			sqlBF.append("       OR   EXISTS ( SELECT D.GROUP_ID_   ");
			sqlBF.append("                     FROM " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".ACT_ID_MEMBERSHIP D   ");
			sqlBF.append("                     WHERE D.USER_ID_ = '" + userid + "'    ");
			sqlBF.append("                     AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		}
		return sqlBF.toString();
	}

	/**
	 * 充当为adid附加SQL条件. <br>
	 * 
	 * @param adid
	 */
	private String getAdSQLCondition(String adid) {
		// Appended after the base WHERE clause. It keeps only tasks of the given aggregation
		// definition, with the id escaped.
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" AND tia.adid='" + escapeSql(adid) + "' ");
		return sqlBF.toString();
	}

	/**
	 * 将待办事项按是否聚集事项进行拆分，分别放到tids和aiMap里面。 <br>
	 * 结果保存在tids和aiMap中。 <br>
	 * 
	 * @param tids
	 * @throws AppException
	 */
	private Map<String, DataObject> splitAiMapFromTids(DataStore tids) throws AppException {
		// Walks tids in place. Each row with a non-empty adid is removed and counted into aiMap
		// under that adid as exceeded (alarmType "2"), warning ("1") or normal (any other value).
		// For example, rows [X/2, plain, X/0] leave tids as [plain] and X as exceed 1, warn 0,
		// normal 1.
		Map<String, DataObject> aiMap = new HashMap<String, DataObject>();
		int ticount = tids.rowCount();
		for (int i = 0; i < ticount; i++) {// 遍历所有的待办事项
			DataObject taskObj = tids.get(i);
			String adid = taskObj.getString("adid");
			if (adid == null || "".equals(adid))// adid为空，不是聚集事项
				continue;

			// adid不为空，说明是聚集事项
			tids.remove(i);// 从tids中剔除该事项
			// Removing row i shifts the next row into slot i. Decrementing both the count and i
			// makes the loop examine that row instead of skipping it.
			ticount--;// 待办事项总数-1
			i--;
			String alarmType = taskObj.getString("alarmType");
			DataObject aido = new DataObject();
			if (aiMap.containsKey(adid)) {// 已经存在index为adid的聚集事项，直接修改信息
				aido = aiMap.get(adid);// 获取上次add的aido
				if (alarmType.equals("2"))
					aido.put("exceedNum", aido.getInt("exceedNum") + 1);// 已超时的数目+1
				else if (alarmType.equals("1"))
					aido.put("warnNum", aido.getInt("warnNum") + 1);// 告警的数目+1
				else
					aido.put("normalNum", aido.getInt("normalNum") + 1);// 正常的数目+1
			} else {
				// A new aggregation starts with all three counters at zero, then the current task
				// sets one of them to 1.
				aido.put("exceedNum", 0);// 已超时的数目初始化为0
				aido.put("warnNum", 0);// 告警的数目初始化为0
				aido.put("normalNum", 0);// 正常的数目初始化为0
				if (alarmType.equals("2"))
					aido.put("exceedNum", 1);// 已超时的数目初始化为1
				else if (alarmType.equals("1"))
					aido.put("warnNum", 1);// 告警的数目初始化为1
				else
					aido.put("normalNum", 1);// 正常的数目初始化为1
				aiMap.put(adid, aido);// map添加该聚集事项
			}
		}
		return aiMap;
	}

	/**
	 * 生成包含聚集事项的待办分组信息。 <br>
	 * 第一组为全部事项（groupid为':all'），存在聚集事项时第二组为聚集事项（groupid为':agg'），
	 * 其余按流程定义pdid分组。 <br>
	 * 
	 * @param tids
	 * @param aiMap
	 * @return
	 * @throws AppException
	 */
	private DataStore genGroupds(DataStore tids, Map<String, DataObject> aiMap) throws AppException {
		// The first group, ":all", counts each remaining task plus one per aggregation, which
		// matches how many rows the list shows. The ":agg" group is added only when aggregations
		// exist.
		DataStore groupds = new DataStore();
		// 先添加第一组：全部待办
		DataObject Obj = new DataObject();
		Obj.put("groupid", ":all");
		Obj.put("label", "全部");
		Obj.put("num", tids.rowCount() + aiMap.size());
		groupds.addRow(Obj);

		// 再添加第二组：聚集待办
		if (aiMap != null && aiMap.size() > 0) {
			DataObject Obj1 = new DataObject();
			Obj1.put("groupid", ":agg");
			Obj1.put("label", "聚集事项");
			Obj1.put("num", aiMap.size());
			groupds.addRow(Obj1);
		}

		// 再按剩余中事项所属流程分组
		Map<String, Integer> pdMap = new HashMap<String, Integer>();
		// 获取tids中不同流程id的数量
		for (int i = 0; i < tids.rowCount(); i++) {
			String pdidInActiviti = tids.getString(i, "proc_def_id_");
			// Keeps the text before the first ".", so "leave.3.xyz" gives pdid "leave". An id
			// without "." makes substring throw.
			String pdid = pdidInActiviti.substring(0, pdidInActiviti.indexOf("."));
			if (!pdMap.containsKey(pdid))
				pdMap.put(pdid, 1);
			else {
				int tiCountInPd = pdMap.get(pdid);
				pdMap.put(pdid, tiCountInPd + 1);
			}
			// The short pdid is written back into tids so that genWiFromTi uses it as the row's
			// groupid.
			tids.put(i, "proc_def_id_", pdid);// 更新流程id
		}

		// 添加不同流程id的分组信息
		for (Iterator<String> itpdmap = pdMap.keySet().iterator(); itpdmap.hasNext();) {
			// One label query runs per distinct pdid. The groups come in HashMap iteration order,
			// not sorted.
			String pdid = itpdmap.next();
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			sqlBF.append("select t.pdlabel  ");
			sqlBF.append("from bpzone.process_define t  ");
			sqlBF.append("WHERE t.pdid=? ");

			sql.setSql(sqlBF.toString());
			sql.setString(1, pdid);
			DataStore pdds = sql.executeQuery();// 获取流程标注label

			DataObject pdgroupObj = new DataObject();
			pdgroupObj.put("groupid", pdid);
			// A missing process definition does not fail the call. The group gets a placeholder
			// label containing the pdid.
			if (pdds == null || pdds.rowCount() == 0)
				pdgroupObj.put("label", "[pdid=" + pdid + "]，缺少流程定义");
			else
				pdgroupObj.put("label", pdds.getString(0, "pdlabel"));

			pdgroupObj.put("num", pdMap.get(pdid));// 同一流程id的代办事项数
			groupds.addRow(pdgroupObj);
		}
		return groupds;// 包含聚类的代办数据集(分组信息)
	}

	// 待办总数超过maxWiNumber时，只生成maxWiNumber-1项待办，
	// 最后追加一项“还有x项，显示全部...”。
	private DataStore genExtendWids(DataStore tids, Map<String, DataObject> aiMap, int maxWiNumber,
			String showtlsj) throws AppException {
		// Any cap below 1 means effectively unlimited.
		if (maxWiNumber < 1)
			maxWiNumber = 1000000;

		int allcount = tids.rowCount() + aiMap.size();// 获取待办事项的总数
		DataStore wids = new DataStore();

		if (allcount <= maxWiNumber) {// 总数不超过最大数目，全部生成
			wids = this.genWids(tids, aiMap, maxWiNumber, showtlsj);
		} else {
			// With a cap of 1 and more than one entry, only the marker row is returned, and its
			// label counts every entry. For example, 5 entries give "还有5项".
			if (maxWiNumber == 1) {// 只显示“还有x项，显示全部...”
				DataObject wiObj = new DataObject();
				wiObj.put("groupid", "");
				wiObj.put("witype", "3");
				wiObj.put("tid", "");
				wiObj.put("label", "还有" + allcount + "项，显示全部...");
				wiObj.put("alarmtype", "");
				wiObj.put("adid", "");
				wiObj.put("tctime", null);
				if (showtlsj.equals("true"))
					wiObj.put("tlsj", "");
				wiObj.put("title", "");
				wiObj.put("piid", "");
				wiObj.put("appid", "");
				wids.addRow(wiObj);
			} else {
				wids = this.genWids(tids, aiMap, maxWiNumber - 1, showtlsj);
				// One slot is kept for the marker, so the list gets maxWiNumber-1 rows. With 12
				// entries and a cap of 10, 9 rows are shown and the marker reads "还有3项" (12-10+1),
				// 10 rows in all. Marker rows use witype "3" and empty ids.
				DataObject wiObj = new DataObject();
				wiObj.put("groupid", "");
				wiObj.put("witype", "3");
				wiObj.put("tid", "");
				// 剩余未显示的项数
				wiObj.put("label", "还有" + (allcount - maxWiNumber + 1) + "项，显示全部...");
				wiObj.put("alarmtype", "");
				wiObj.put("adid", "");
				wiObj.put("tctime", null);
				if (showtlsj.equals("true"))
					wiObj.put("tlsj", "");
				wiObj.put("title", "");
				wiObj.put("piid", "");
				wiObj.put("appid", "");
				wids.addRow(wiObj);
			}
		}
		return wids;
	}

	/**
	 * 生成待办事项列表。 <br>
	 * 按超时、预警、正常的顺序排列，每一级先放聚集事项，再放任务事项，最多生成maxWiNumber项。 <br>
	 * 
	 * @param tids
	 * @param aiMap
	 * @param maxWiNumber
	 * @return
	 * @throws AppException
	 */
	private DataStore genWids(DataStore tids, Map<String, DataObject> aiMap, int maxWiNumber,
			String showtlsj) throws AppException {
		// Fills the list in six passes: aggregations that have any exceeded task, exceeded tasks,
		// aggregations whose worst task is a warning, warning tasks, aggregations with only normal
		// tasks, then the remaining tasks. It returns as soon as maxWiNumber rows exist.
		if (maxWiNumber < 1)
			maxWiNumber = 1000000;
		DataStore wids = new DataStore();
		int wiNumber = 0;// 已生成的待办项数
		int ticount = tids.rowCount();// 待办事项数量

		// 已经聚集+超时
		for (Iterator<String> itexceed = aiMap.keySet().iterator(); itexceed.hasNext();) {
			// The three aggregation tests form a partition: exceed>0, then exceed==0 with warn>0,
			// then both zero with normal>0. Each aggregation is therefore emitted exactly once, at
			// its worst level. Within a level, aggregations come in HashMap order.
			String adid = itexceed.next();
			DataObject aido = aiMap.get(adid);
			int exceedNum = aido.getInt("exceedNum");
			if (exceedNum <= 0)
				continue;
			DataObject wiObj = this.genWiFromAi(adid, aido);
			wids.addRow(wiObj);
			wiNumber++;
			if (wiNumber >= maxWiNumber)
				return wids;
		}

		// 从前往后，所有“超时”的未聚集任务事项
		for (int i = 0; i < ticount; i++) {
			// Task passes keep the newest-first order of tids.
			DataObject taskObj = tids.get(i);
			String alarmType = taskObj.getString("alarmType");
			if (alarmType.equals("2")) {
				DataObject wiObj = this.genWiFromTi(taskObj, showtlsj);
				wids.addRow(wiObj);
				wiNumber++;
				if (wiNumber >= maxWiNumber)
					return wids;
			}
		}

		// 已经聚集+预警
		for (Iterator<String> itwarn = aiMap.keySet().iterator(); itwarn.hasNext();) {
			String adid = itwarn.next();
			DataObject aido = aiMap.get(adid);
			int exceedNum = aido.getInt("exceedNum");
			int warnNum = aido.getInt("warnNum");
			if ((exceedNum != 0) || (warnNum <= 0))
				continue;
			DataObject wiObj = this.genWiFromAi(adid, aido);
			wids.addRow(wiObj);
			wiNumber++;
			if (wiNumber >= maxWiNumber)
				return wids;
		}

		// 从前往后，所有“预警”的未聚集任务事项
		for (int i = 0; i < ticount; i++) {
			DataObject taskObj = tids.get(i);
			String alarmType = taskObj.getString("alarmType");
			if (alarmType.equals("1")) {
				DataObject wiObj = this.genWiFromTi(taskObj, showtlsj);
				wids.addRow(wiObj);
				wiNumber++;
				if (wiNumber >= maxWiNumber)
					return wids;
			}
		}

		// 已经聚集+正常
		for (Iterator<String> itnormal = aiMap.keySet().iterator(); itnormal.hasNext();) {
			String adid = itnormal.next();
			DataObject aido = aiMap.get(adid);
			int exceedNum = aido.getInt("exceedNum");
			int warnNum = aido.getInt("warnNum");
			int normalNum = aido.getInt("normalNum");
			if (!((exceedNum == 0) && (warnNum == 0) && (normalNum > 0)))
				continue;
			DataObject wiObj = this.genWiFromAi(adid, aido);
			wids.addRow(wiObj);
			wiNumber++;
			if (wiNumber >= maxWiNumber)
				return wids;
		}

		// 从前往后，所有“正常”的未聚集任务事项
		for (int i = 0; i < ticount; i++) {
			DataObject taskObj = tids.get(i);
			String alarmType = taskObj.getString("alarmType");
			// Everything that is neither "2" nor "1", including other alarm codes, falls into this
			// last pass.
			if (alarmType.equals("2"))
				continue;
			if (alarmType.equals("1"))
				continue;
			DataObject wiObj = this.genWiFromTi(taskObj, showtlsj);
			wids.addRow(wiObj);
			wiNumber++;
			if (wiNumber >= maxWiNumber)
				return wids;
		}
		return wids;
	}

	/**
	 * 计算并返回表现某个聚集事项需要的某行待办事项信息
	 * 
	 * @param adid
	 * @param aido
	 * @return
	 * @throws AppException
	 */
	private DataObject genWiFromAi(String adid, DataObject aido) throws AppException {
		// Builds one row for a whole aggregation, with witype "4", groupid ":agg" and no task id.
		// The title, label template and appid come from the cached aggregation bean.
		ADBean adBean = BeanCacheUtil.getADBean(adid);
		int exceedNum = aido.getInt("exceedNum");
		int warnNum = aido.getInt("warnNum");
		int normalNum = aido.getInt("normalNum");
		int adNum = exceedNum + warnNum + normalNum;
		// The row carries the worst alarm among its tasks: "2" if any task has exceeded, else "1"
		// if any warns, else "0".
		String alarmType;
		if (exceedNum > 0)
			alarmType = "2";
		else if (warnNum > 0)
			alarmType = "1";
		else
			alarmType = "0";
		String title = adBean.getAdptitle();// 获取标题
		String aggms = adBean.getJjms();
		// The template's ${count} is replaced by the total number of tasks. With template
		// "共${count}件" and counts 2, 1 and 0, the label is "共3件".
		String label = aggms.replace("${count}", "" + adNum);// 替换其中的count等标识为实际值
		adBean.getJjfs();
		String witype = "4";

		DataObject wiObj = new DataObject();
		wiObj.put("groupid", ":agg");
		wiObj.put("witype", witype);
		wiObj.put("tid", "");
		wiObj.put("label", label);
		wiObj.put("alarmtype", alarmType);
		wiObj.put("adid", adid);
		wiObj.put("tctime", null);
		wiObj.put("title", title);
		wiObj.put("piid", "");
		wiObj.put("appid", adBean.getWsoAppid());
		return wiObj;
	}

	private DataObject genWiFromTi(DataObject taskObj, String showtlsj) throws AppException {
		// Builds one row for a single task with witype "0". groupid is the short pdid only if
		// genGroupds has already rewritten proc_def_id_; otherwise it is the full engine
		// definition id.
		String piid = taskObj.getString("proc_inst_id_");
		DataObject wiObj = new DataObject();
		wiObj.put("witype", "0");
		wiObj.put("tid", taskObj.getString("ID_"));
		wiObj.put("label", taskObj.getString("DESCRIPTION_"));
		wiObj.put("alarmtype", taskObj.getString("alarmtype"));
		wiObj.put("adid", "");
		wiObj.put("tctime", taskObj.getDate("CREATE_TIME_"));
		// 添加停留时间
		if (showtlsj.equals("true"))
			wiObj.put("tlsj", taskObj.getString("tlsj"));
		wiObj.put("title", "");
		wiObj.put("groupid", taskObj.getString("proc_def_id_"));
		wiObj.put("piid", piid);
		wiObj.put("appid", taskObj.getString("appid"));
		return wiObj;
	}

	/**
	 * 根据参数para中的adid（聚集机会ID），在BPZONE中查询出该聚集机会的聚集方式和聚集标题。 <br>
	 * 方法返回带有聚集方式jjfs和聚集标题title的DataObject。 <br>
	 * 
	 * @param para
	 * @return
	 */
	public DataObject getAggInfoByAdid(DataObject para) throws AppException, BusinessException {
		String adid = para.getString("adid");
		// Looks up the aggregation definition by bound parameter. No matching row raises a
		// BusinessException naming the id, and otherwise the first row's values are used.
		sql.setSql(" select a.jjfs,a.adptitle title from bpzone.aggregation_define a where a.adid = ? ");
		sql.setString(1, adid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new BusinessException("聚集(" + adid + ")在数据库中不存在。");

		String jjfs = tmpds.getString(0, "jjfs");
		String title = tmpds.getString(0, "title");
		DataObject result = new DataObject();
		result.put("jjfs", jjfs);
		result.put("title", title);
		return result;
	}

	/**
	 * 为自由聚类页面查询聚集URL
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject queryInfoForAggfree(DataObject para) throws AppException, BusinessException {
		String adid = para.getString("_config_adid");
		// Same lookup pattern as getAggInfoByAdid, returning only afcurl.
		sql.setSql("select afcurl from bpzone.aggregation_define where adid = ? ");
		sql.setString(1, adid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0)
			throw new BusinessException("聚集(" + adid + ")在数据库中不存在。");

		String afcurl = tmpds.getString(0, "afcurl");
		DataObject result = new DataObject();
		result.put("afcurl", afcurl);
		return result;
	}

	/**
	 * 查询当前处理人的待办事项，用于导出。
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject exportWorklistByUser(DataObject para) throws AppException, BusinessException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Oracle and PostgreSQL each compute wltimecount with their own date arithmetic, and any
		// other database type throws. The result is ordered by wltimecount descending.
		if (DatabaseSessionUtil.getDBType() == 0)
			sqlBF.append(
					"select ROUND(cast(to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') as date) - cast(a.task_create_time as date)) wltimecount, a.piid , to_char(a.task_create_time, 'yyyy-mm-dd HH24:Mi') task_create_time,  ");
		else if (DatabaseSessionUtil.getDBType() == 1)
			sqlBF.append("select ROUND(extract(epoch from (CURRENT_TIMESTAMP - cast(a.task_create_time as date)))) wltimecount, a.piid , to_char(a.task_create_time, 'yyyy-mm-dd HH24:Mi') task_create_time,  ");
		else
			throw new AppException(
					"支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

		sqlBF.append("       h.pdlabel , o.text_ bljgid, e.tdlabel , a.description_ , e.pdid , e.pdaid , e.tpid ,  e.task_appid  ");
		sqlBF.append("from bpzone.worklist_view a , ");
		sqlBF.append("     bpzone.task_point e , ");
		sqlBF.append("     bpzone.process_define_in_activiti h, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME
				+ ".act_ru_variable o  ");
		sqlBF.append("where a.tpid=e.tpid ");
		sqlBF.append("      and e.pdaid=h.pdaid ");
		// The join with act_ru_variable requires a process variable named bljgid on the task's
		// execution, so tasks without one are left out of the export.
		sqlBF.append("      and a.eid=o.execution_id_  ");
		sqlBF.append("      and o.name_='bljgid' ");
		// The same user id is bound twice, covering tasks where the user is either a candidate or
		// the assignee.
		sqlBF.append("      and (a.candidate_user_id=? or a.assignee_user_id=? ) ");
		sqlBF.append("order by wltimecount desc ");
		sql.setSql(sqlBF.toString());
		// a.candidate_user_id=?
		sql.setString(1, this.getUser().getUserid());
		// a.assignee_user_id=?
		sql.setString(2, this.getUser().getUserid());
		DataStore dstemp = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("wlds", dstemp);
		return result;
	}

	/**
	 * 判断该用户未领取的或者已领取的所有事项集合中是否包含聚集事项adid，结果通过布尔值返回
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject existsWorklistAboutAgg(DataObject para) throws AppException {
		String adid = para.getString("adid", "");
		String scope = para.getString("scope", "3");
		DataObject result = new DataObject();
		// A missing or empty adid always reports "true" without querying. The result is the string
		// "true" or "false", not a boolean.
		if (adid == null || adid.equals("")) {
			result.put("existsWorklist", "true");
		} else {
			String userid = this.getUser().getUserid();
			StringBuffer sqlBF = new StringBuffer();
			DataStore vds = new DataStore();
			if (scope.equals("1")) {// 查询当前人已领取任务中聚集机会为adid的事项
				sqlBF.setLength(0);
				sqlBF.append("select 1 from bpzone.worklist_assigned_view a where a.assignee_user_id = ? and a.adid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, adid);
				vds = sql.executeQuery();
			} else if (scope.equals("2")) {// 查询当前人未领取任务中聚集机会为adid的事项
				sqlBF.setLength(0);
				sqlBF.append("select 1 from bpzone.worklist_unassigned_view a where a.candidate_user_id = ? and a.adid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, adid);
				vds = sql.executeQuery();
			} else {// 查询当前人待办任务中聚集机会为adid的事项
				sqlBF.setLength(0);
				sqlBF.append("select 1 ");
				sqlBF.append("  from bpzone.worklist_view a ");
				sqlBF.append(" where (a.candidate_user_id = ? or a.assignee_user_id = ?) ");
				sqlBF.append("   and a.adid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, userid);
				sql.setString(3, adid);
				vds = sql.executeQuery();
			}

			if (vds == null || vds.rowCount() == 0)
				result.put("existsWorklist", "false");
			else
				result.put("existsWorklist", "true");
		}
		return result;
	}

	/**
	 * 获取用户在指定应用中参与过的流程实例及其任务信息
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getAllPIByUserInApp(DataObject para) throws AppException {
		String userid = this.getUser().getUserid();
		String appid = para.getString("appid");
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();

		sqlBF.setLength(0);
		// Oracle is the fallback for any database type other than 1. Both branches join the task
		// names of one instance with commas, e.g. "等待：【审核,复核】".
		if (DatabaseSessionUtil.getDBType() == 1)
			sqlBF.append("select '等待：【'||string_agg(m.name_, ',' order by m.piid)||'】' as tdlabel, ");
		else
			sqlBF.append(
					"select '等待：【'||listagg(to_char(m.name_), ',') within group(order by m.piid)||'】' as tdlabel, ");
		sqlBF.append("       min(m.piid) piid, ");
		sqlBF.append("       min(m.pdlabel) pdlabel, ");
		sqlBF.append("       min(m.createtime) start_time_ ");
		// The inner DISTINCT gives one row per instance and task name. It keeps only instances
		// started from the given app in which this user was the assignee of some historical task.
		sqlBF.append("  from (select distinct a.piid, a.pdlabel, a.createtime, c.name_ ");
		sqlBF.append("          from bpzone.pi_view_with_define_info a, ");
		sqlBF.append("               " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst        b, ");
		sqlBF.append("               bpzone.ti_view                  c ");
		sqlBF.append("         where a.piid = b.proc_inst_id_ ");
		sqlBF.append("           and a.pistartappid = ? ");
		sqlBF.append("           and b.assignee_ = ? ");
		sqlBF.append("           and a.piid = c.piid) m ");
		// One output row per instance. min() only picks the label and creation time, which do not
		// change within a single piid.
		sqlBF.append(" GROUP BY m.piid ");
		sqlBF.append(" order by start_time_ desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, appid);
		sql.setString(2, userid);
		vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

	/**
	 * 查询流程活动实例。 <br>
	 */
	public DataObject queryPi(DataObject para) throws AppException {
		// Both bounds are written as yyyyMMddHHmmss text. The SQL formats the instance times the
		// same way, so comparing the strings gives chronological order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String condition = para.getString("querycondition", "");
		Date kssj = para.getDate("kssj");// 开始时间
		Date jssj = para.getDate("jssj");// 结束时间
		String kssjstr = "";
		String jssjstr = sdf.format(new Date());
		String showAll = para.getString("showAll", "");// 筛选字段

		String userid = this.getUser().getUserid();
		String appid = para.getString("appid");
		// The search text is wrapped in % for LIKE against the instance id or the process label.
		// An empty condition becomes "%", which matches every non-null value.
		if (condition.equals(""))
			condition = "%";
		else
			condition = "%" + condition + "%";
		if (kssj != null)
			kssjstr = sdf.format(kssj);
		// The end bound defaults to now. When only the end is given, the start becomes 365 days
		// before it; when only the start is given, the end stays at now.
		if (jssj != null) {
			jssjstr = sdf.format(jssj);
			if (kssj == null) {
				kssj = DateUtil.addDay(jssj, -365);
				kssjstr = sdf.format(kssj);
			}
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();

		// showAll "true" reads the history view and keeps only finished instances. "false" reads
		// the current instance view and returns no end_time_ column. Any other value reads the
		// history view without the finished filter.
		if (showAll.equals("true")) {// 只查已结束的流程实例
			sqlBF.setLength(0);
			sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_, b.endtime end_time_ ");
			sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
			sqlBF.append("       bpzone.pi_hi_view          b, ");
			sqlBF.append("       bpzone.process_define_in_activiti d ");
			sqlBF.append(" where a.proc_inst_id_ = b.piid ");
			sqlBF.append("   and b.pdaid = d.pdaid ");
			sqlBF.append("   and a.assignee_ = ? ");
			sqlBF.append("   and b.pistartappid = ? ");
			sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");
			// An instance matches if it was created within the range, ended within it, or started
			// before the range and ended after it. That takes three pairs of bounds.
			if (kssj != null || jssj != null) {
				sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
			}
			sqlBF.append("   and b.endtime is not null ");
			sqlBF.append("    order by b.createtime desc ");
		} else if (showAll.equals("false")) {
			sqlBF.setLength(0);
			sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_  ");
			sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
			sqlBF.append("       bpzone.pi_view          b, ");
			sqlBF.append("       bpzone.process_define_in_activiti d ");
			sqlBF.append(" where a.proc_inst_id_ = b.piid ");
			sqlBF.append("   and b.pdaid = d.pdaid ");
			sqlBF.append("   and a.assignee_ = ? ");
			sqlBF.append("   and b.pistartappid = ? ");
			sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");
			if (kssj != null || jssj != null) {
				sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
			}
			sqlBF.append("    order by b.createtime desc ");
		} else {
			sqlBF.setLength(0);
			sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_, b.endtime end_time_ ");
			sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
			sqlBF.append("       bpzone.pi_hi_view          b, ");
			sqlBF.append("       bpzone.process_define_in_activiti d ");
			sqlBF.append(" where a.proc_inst_id_ = b.piid ");
			sqlBF.append("   and b.pdaid = d.pdaid ");
			sqlBF.append("   and a.assignee_ = ? ");
			sqlBF.append("   and b.pistartappid = ? ");
			sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");
			if (kssj != null || jssj != null) {
				sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
				sqlBF.append("       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
			}
			sqlBF.append("    order by b.createtime desc ");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, userid);
		sql.setString(2, appid);
		sql.setString(3, condition);
		sql.setString(4, condition);
		// Parameters 5 to 10 are bound under the same test that appended the date clause, so the
		// placeholder count always matches the bound values.
		if (kssj != null || jssj != null) {
			sql.setString(5, kssjstr);
			sql.setString(6, jssjstr);
			sql.setString(7, kssjstr);
			sql.setString(8, jssjstr);
			sql.setString(9, kssjstr);
			sql.setString(10, jssjstr);
		}
		DataStore pids = sql.executeQuery();// 查询结果
		vdo.put("pids", pids);
		return vdo;
	}
}
