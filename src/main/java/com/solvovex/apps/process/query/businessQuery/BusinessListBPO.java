/*
 * Builds and runs the SQL behind the business list, the finished-task list and the duty-position
 * list for the current user. queryBusinesslist reads the keys BusinessList writes and picks one of
 * two builders: one for running instances and one for the history view of all instances. Each
 * builder appends one "and" clause per filter given and returns rows under "pilist".
 * getFinishedTaskAboutHandler turns the tasks a user has handled into one row per process
 * instance. queryDPByUserid runs a bound-parameter query over pi_dp_list. Every SQL branch
 * supports database types 0 and 1 and throws AppException for any other type.
 */
package com.solvovex.apps.process.query.businessQuery;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

import org.dom4j.DocumentException;

public class BusinessListBPO extends BPO {
	/**
	 * Both flags default to true. Finished true selects the all-instances builder, which itself
	 * drops running rows when the running flag is false. Finished false with running true selects
	 * the running builder, for example includeFinished(false) alone. If both are false,
	 * bizException is called.
	 */
	public DataObject queryBusinesslist(DataObject para) throws Exception {
		// 是否包含在办的业务
		boolean runningpiflag = para.getBoolean("_business_includerunning", true);
		// 是否包含办结的业务
		boolean endpiflag = para.getBoolean("_business_includefinished", true);
		String sqlText = "";
		if (endpiflag) {
			sqlText = getAllBusinesslistSQL(para);
		} else if (runningpiflag) {
			sqlText = getRunningBusinesslistSQL(para);
		} else {
			bizException("查询业务时，设置条件不合理：既不查询运行的业务，也不查询办结的业务，请检查。");
		}
		sql.setSql(sqlText);
		DataStore pids = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("pilist", pids);
		return vdo;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside its literal, so a value written as
		// O'Neil is emitted as O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Every row from this view is still open, so petime is selected as null and pistatus as '1',
	 * and end-time filters are rejected as contradictory.
	 */
	private String getRunningBusinesslistSQL(DataObject para) throws AppException, BusinessException {
		// 查询条件中是否有和在办业务（还有尚未结束的）冲突的部分
		if (para.containsKey("_business_endtimemin") || para.containsKey("_business_endtimemax")) {
			bizException("查询业务时，设置条件不合理：查询在办业务时，不能根据办结时间查询，请检查。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		if (DatabaseSessionUtil.getDBType() == 0) {
			// The two database branches differ only in nvl versus COALESCE. "where 1=1" lets every
			// later filter begin with "and".
			sqlBF.append(" select a.piid, a.pdid,  a.createtime pctime, null petime, '1' pistatus, nvl(a.alarmtype,'0') alarmtype, a.pdlabel  ");
			sqlBF.append(" from bpzone.pi_view_with_define_info a  ");
			sqlBF.append(" where 1=1 ");
		} else if (DatabaseSessionUtil.getDBType() == 1) {
			sqlBF.append(" select a.piid, a.pdid,  a.createtime pctime, null petime, '1' pistatus, COALESCE(a.alarmtype,'0') alarmtype, a.pdlabel  ");
			sqlBF.append(" from bpzone.pi_view_with_define_info a  ");
			sqlBF.append(" where 1=1 ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}

		// 查询条件 标准流程
		String pdid = para.getString("_business_pdid", "");
		// A missing or empty pdid adds no filter.
		if (pdid != null && !"".equals(pdid)) {
			sqlBF.append(" and a.standardpdid='" + escapeSql(pdid) + "'  ");
		}
		// 查询条件 业务对象
		String psoid = para.getString("_process_objectid", "");
		if (psoid != null && !"".equals(psoid)) {
			sqlBF.append("  and exists ( select 1   ");
			sqlBF.append("               from bpzone.pi_pso m   ");
			sqlBF.append("               where m.piid=a.piid  ");
			sqlBF.append("                     and m.psoid='" + escapeSql(psoid) + "' )  ");
		}
		// 查询条件 流程中变量
		DataStore vards = para.getDataStore("vards", null);
		if (vards != null) {
			for (int i = 0; i < vards.rowCount(); i++) {
				sqlBF.append("  and exists ( select 1  ");
				sqlBF.append("               from " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".act_ru_variable p  ");
				sqlBF.append("               where a.piid=p.proc_inst_id_  ");
				sqlBF.append("                     and p.name_='" + escapeSql(vards.getString(i, "varname")) + "' ");
				sqlBF.append("                     and p.text_='" + escapeSql(vards.getString(i, "varvalue")) + "' )      ");
			}
		}

		// 查询条件 起始时间 最小
		if (para.containsKey("_business_starttimemin")) {
			// Only the day part is kept, so any time of day in the given Date is ignored.
			String starttimemin = para.getDateToString("_business_starttimemin", "yyyy-MM-dd");
			if (starttimemin != null) {
				sqlBF.append("  and a.createtime >= to_date(' " + starttimemin + "', 'yyyy-mm-dd') ");
			}
		}
		// 查询条件 起始时间 最大
		if (para.containsKey("_business_starttimemax")) {
			String starttimemax = para.getDateToString("_business_starttimemax", "yyyy-MM-dd");
			if (starttimemax != null) {
				// Adding 1 to the day makes the bound inclusive: a max of day D keeps rows created
				// before the start of D+1.
				sqlBF.append("  and a.createtime < to_date(' " + starttimemax + "', 'yyyy-mm-dd')+1");
			}
		}

		// Newest instances come first.
		sqlBF.append(" order by pctime desc ");
		return sqlBF.toString();
	}

	/**
	 * Queries the history view, which holds both open and ended instances; pistatus is '1' while
	 * endtime is null and '2' once it is set.
	 */
	private String getAllBusinesslistSQL(DataObject para) throws AppException, BusinessException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		if (DatabaseSessionUtil.getDBType() == 0) {
			sqlBF.append("select a.piid, a.pdid, a.createtime pctime, a.endtime petime, a.pdlabel, ");
			sqlBF.append("       (case when a.endtime is null then '1' else  '2' end ) as pistatus, ");
			sqlBF.append("       nvl(a.alarmtype,'0') as alarmtype   ");
			sqlBF.append("from bpzone.pi_hi_view_with_define_info a   ");
			sqlBF.append("where 1=1 ");
		} else if (DatabaseSessionUtil.getDBType() == 1) {
			sqlBF.append("select a.piid, a.pdid, a.createtime pctime, a.endtime petime, a.pdlabel, ");
			sqlBF.append("       (case when a.endtime is null then '1' else  '2' end ) as pistatus, ");
			sqlBF.append("       COALESCE(a.alarmtype,'0') as alarmtype   ");
			sqlBF.append("from bpzone.pi_hi_view_with_define_info a   ");
			sqlBF.append("where 1=1 ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}

		// Set by every filter that is appended. If it stays false the method throws, so a query
		// with no filter never scans the whole history view. includeRunning(false) on its own
		// counts as a filter.
		boolean isConditionExists = false;
		// 查询条件 是否查询在办业务
		boolean runningpiflag = para.getBoolean("_business_includerunning", true);
		if (!runningpiflag) {
			isConditionExists = true;
			sqlBF.append(" and a.endtime is not null ");
		}
		// 查询条件 标准流程
		String pdid = para.getString("_business_pdid", "");
		if (pdid != null && !"".equals(pdid)) {
			isConditionExists = true;
			sqlBF.append(" and a.standardpdid='" + escapeSql(pdid) + "'  ");
		}
		// 查询条件 业务对象
		String psoid = para.getString("_process_objectid", "");
		if (psoid != null && !"".equals(psoid)) {
			isConditionExists = true;
			sqlBF.append("   and exists ( select 1   ");
			sqlBF.append("               from bpzone.pi_hi_pso m   ");
			sqlBF.append("               where m.piid=a.piid  ");
			sqlBF.append("                     and m.psoid='" + escapeSql(psoid) + "' )  ");
		}
		// 查询条件 流程中变量
		DataStore vards = para.getDataStore("vards", null);
		// An empty store is treated like no variables and does not count as a filter.
		if (vards != null && vards.rowCount() > 0) {
			isConditionExists = true;
			for (int i = 0; i < vards.rowCount(); i++) {
				String var_name = vards.getString(i, "varname");

				// var_name goes unescaped into a literal and into the column name pi_end_<name>,
				// so only the two fixed names are allowed. An empty name raises AppException,
				// while any other name raises BusinessException. A row matches if the live
				// variable has the value or the stored end value equals it.
				if (var_name == null || "".equals(var_name)) {
					throw new AppException("根据流程变量查询业务时出错：入参varName为空。");
				} else if (var_name.equals("biz") || var_name.equals("bljgid")) {
					// 运行中的流程变量或流程结束时记录的变量，满足其一即可
					sqlBF.append("  and (exists ( select 1  ");
					sqlBF.append(
							"               from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable p  ");
					sqlBF.append("               where a.piid=p.proc_inst_id_  ");
					sqlBF.append("                     and p.name_='" + var_name + "' ");
					sqlBF.append("                     and p.text_='" + escapeSql(vards.getString(i, "varvalue")) + "' )      ");

					sqlBF.append("       or a.pi_end_" + var_name + " = '" + escapeSql(vards.getString(i, "varvalue"))
							+ "')");
				} else {
					throw new BusinessException("根据流程变量查询业务时出错：入参varName只能是[biz]或[bljgid]。");
				}
			}
		}

		// 查询条件 起始时间 最小
		if (para.containsKey("_business_starttimemin")) {
			String starttimemin = para.getDateToString("_business_starttimemin", "yyyy-MM-dd");
			if (starttimemin != null) {
				isConditionExists = true;
				sqlBF.append("  and a.createtime >= to_date(' " + starttimemin + "', 'yyyy-mm-dd') ");
			}
		}
		// 查询条件 起始时间 最大
		if (para.containsKey("_business_starttimemax")) {
			String starttimemax = para.getDateToString("_business_starttimemax", "yyyy-MM-dd");
			if (starttimemax != null) {
				isConditionExists = true;
				sqlBF.append("  and a.createtime < to_date(' " + starttimemax + "', 'yyyy-mm-dd')+1 ");
			}
		}
		// 查询条件 办结时间 最小
		if (para.containsKey("_business_endtimemin")) {
			String endtimemin = para.getDateToString("_business_endtimemin", "yyyy-MM-dd");
			if (endtimemin != null) {
				isConditionExists = true;
				// Null end times pass both end-time bounds, so open instances are not removed by
				// these filters.
				sqlBF.append("  and ( a.endtime is null or a.endtime >= to_date(' " + endtimemin
						+ "', 'yyyy-mm-dd') )");
			}
		}
		// 查询条件 办结时间 最大
		if (para.containsKey("_business_endtimemax")) {
			String endtimemax = para.getDateToString("_business_endtimemax", "yyyy-MM-dd");
			if (endtimemax != null) {
				isConditionExists = true;
				sqlBF.append(
						"  and ( a.endtime is null or a.endtime < to_date(' " + endtimemax + "', 'yyyy-mm-dd')+1 )");
			}
		}

		// 查询条件 是否包含作废的业务
		if (para.containsKey("_business_includeaborted")) {
			boolean abortendpiflag = para.getBoolean("_business_includeaborted", true);
			if (!abortendpiflag) {
				isConditionExists = true;
				sqlBF.append("  and a.zfbz<>'1' ");
			}
		}

		// 流程结束变量
		if (para.containsKey("_business_pi_end_biz")) {
			String pi_end_biz = para.getString("_business_pi_end_biz", "");
			if (pi_end_biz != null && !"".equals(pi_end_biz)) {
				isConditionExists = true;
				sqlBF.append("  and a.pi_end_biz='" + escapeSql(pi_end_biz) + "' ");
			}
		}

		// 流程结束变量
		if (para.containsKey("_business_pi_end_bljgid")) {
			String pi_end_bljgid = para.getString("_business_pi_end_bljgid", "");
			if (pi_end_bljgid != null && !"".equals(pi_end_bljgid)) {
				isConditionExists = true;
				sqlBF.append("  and a.pi_end_bljgid='" + escapeSql(pi_end_bljgid) + "' ");
			}
		}

		if (!isConditionExists) {
			throw new AppException("查询业务时，未设置查询条件。请设置查询条件后，重新进行查询。");
		}
		sqlBF.append(" order by pctime desc ");
		return sqlBF.toString();
	}

	/**
	 * Reads the tasks the current user handled, in the order WorkflowAPI returns them. A task
	 * whose TIBean cannot be built is skipped. Only the first task seen for each piid creates a
	 * row, so dptdid and the label come from that task and later tasks of the same instance are
	 * ignored. The para argument is not read.
	 */
	public DataObject getFinishedTaskAboutHandler(DataObject para) throws AppException, DocumentException {

		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		String userid = this.getUser().getUserid();
		// taskVds是本人办过的任务，任务id，piid为流程id
		DataStore taskVds = wfAPI.getFinishedTaskAboutHandler(userid);
		DataStore ftaskVds = new DataStore();
		for (int m = 0; m < taskVds.rowCount(); m++) {

			// 任务id
			String tid = taskVds.getString(m, "tid");
			String piid = taskVds.getString(m, "piid");

			// 获得流程任务的节点id和流程节点id
			TIBean tiBean;
			try {
				tiBean = new TIBean(tid);

			} catch (Exception e) {
				continue;
			}
			String pdaid = tiBean.getPdaid();
			String tpid = tiBean.getTpid();

			// 获取流程节点的动态任务节点id
			TDBean tdBean = TDBean.createTDBean(tpid);
			String dptdid = tdBean.getDptdid();
			PDABean pdabean = PDABean.createPDABean(pdaid);
			String pdlabel = pdabean.getPdlabel();

			// 根据piid查找ftaskVds，如果没有数据，则查询工单的信息
			int locate = ftaskVds.find("piid == " + piid);
			if (locate < 0) {
				// 根据piid获得piBean信息
				PIBean piBean = new PIBean(piid);
				// 获得piid的begintime和endtime
				Date pctime = piBean.getPctime();
				Date petime = piBean.getPetime();
				String pistatus = piBean.getIsrun();
				// isrun "0" maps to status "2" (ended); any other value, null included, maps to
				// "1".
				if ("0".equals(pistatus)) {
					pistatus = "2";
				} else {
					pistatus = "1";
				}
				// The alarm type is always "0" here, unlike the SQL queries that read it from the
				// view.
				String alarmtype = "0";
				// 获得工单的标签
				String showlabel = pdlabel;
				boolean havePolabel = ProcessUtil.containsHisTEEVarByPiid(piid, "_process_objectlabel");
				String polabel = "";
				if (havePolabel)
					polabel = (String) ProcessUtil.getHisTEEVarByPiid(piid, "_process_objectlabel");
				// The object label is used as a prefix only when it is found and is neither empty
				// nor "未定义": a label A with pdlabel B gives "[A]B".
				if (!"".equals(polabel) && !"未定义".equals(polabel))
					showlabel = "[" + polabel + "]" + showlabel;

				// 将以上信息保存到dpObj中
				DataObject dpObj = new DataObject();
				dpObj.put("dptdid", dptdid);
				dpObj.put("piid", piid);
				// The "pdid" key holds the task's pdaid value.
				dpObj.put("pdid", pdaid);
				dpObj.put("pdlabel", showlabel);
				dpObj.put("pistatus", pistatus);
				dpObj.put("petime", petime);
				dpObj.put("pctime", pctime);
				dpObj.put("alarmtype", alarmtype);
				ftaskVds.addRow(dpObj);

			}
		}
		DataObject result = new DataObject();
		result.put("ftaskVds", ftaskVds);
		return result;
	}

	/**
	 * Missing time bounds are filled with wide defaults so both BETWEEN clauses always get two
	 * ends. dpstatus "1" keeps open records, "2" keeps closed ones, and any other value keeps
	 * both. The dates are formatted to minutes to match the HH24:MI pattern in the SQL.
	 */
	public DataObject queryDPByUserid(DataObject para) throws AppException {
		String starttimeMin = para.getDateToString("starttimeMin", "yyyy-MM-dd hh:mm");
		String starttimeMax = para.getDateToString("starttimeMax", "yyyy-MM-dd hh:mm");
		String endtimeMin = para.getDateToString("endtimeMin", "yyyy-MM-dd hh:mm");
		String endtimeMax = para.getDateToString("endtimeMax", "yyyy-MM-dd hh:mm");
		String dpstatus = para.getString("dpstatus");
		if (starttimeMin == null || "".equals(starttimeMin)) {
			starttimeMin = "2000-01-01 00:01";
		}
		if (starttimeMax == null || "".equals(starttimeMax)) {
			starttimeMax = "2099-12-31 11:59";
		}
		if (endtimeMin == null || "".equals(endtimeMin)) {
			endtimeMin = "2000-01-01 00:01";
		}
		if (endtimeMax == null || "".equals(endtimeMax)) {
			endtimeMax = "2099-12-31 23:59";
		}
		if (dpstatus == null) {
			dpstatus = "";
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		if (DatabaseSessionUtil.getDBType() == 0) {
			sqlBF.append(
					"SELECT a.did, a.eid, a.piid, a.pdid, a.dptdid, a.begintime, a.endtime,  ");
			sqlBF.append(
					"       (case when A.ENDTIME is null then  '1' else '2' end ) as dpstatus, c.pdlabel, d.dptdlabel ");
			sqlBF.append("from bpzone.pi_dp_list a, ");
			sqlBF.append("     bpzone.process_define b, ");
			sqlBF.append("     bpzone.process_define_in_activiti c, ");
			sqlBF.append("     bpzone.dutyposition_task d ");
			sqlBF.append("WHERE a.pdid=b.pdid ");
			sqlBF.append("      AND b.pdaid=c.pdaid ");
			sqlBF.append("      AND a.pdid=d.pdid ");
			sqlBF.append("      AND a.dptdid=d.dptdid ");
			sqlBF.append("      AND a.userid=? ");
			sqlBF.append(
					"      AND a.begintime BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
			// An open record's null end time is replaced by the current database time (parameter
			// 4), so open records are tested against the end window as if they ended now.
			sqlBF.append(
					"      AND nvl(a.endtime, ?) BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
		} else if (DatabaseSessionUtil.getDBType() == 1) {
			sqlBF.append(
					"SELECT a.did, a.eid, a.piid, a.pdid, a.dptdid, a.begintime, a.endtime,  ");
			sqlBF.append(
					"       (case when A.ENDTIME is null then  '1' else '2' end ) as dpstatus, c.pdlabel, d.dptdlabel ");
			sqlBF.append("from bpzone.pi_dp_list a, ");
			sqlBF.append("     bpzone.process_define b, ");
			sqlBF.append("     bpzone.process_define_in_activiti c, ");
			sqlBF.append("     bpzone.dutyposition_task d ");
			sqlBF.append("WHERE a.pdid=b.pdid ");
			sqlBF.append("      AND b.pdaid=c.pdaid ");
			sqlBF.append("      AND a.pdid=d.pdid ");
			sqlBF.append("      AND a.dptdid=d.dptdid ");
			sqlBF.append("      AND a.userid=? ");
			sqlBF.append(
					"      AND a.begintime BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
			sqlBF.append(
					"      AND COALESCE(a.endtime, ?) BETWEEN (to_date(?, 'YYYY-MM-DD HH24:MI')) AND (to_date(?, 'YYYY-MM-DD HH24:MI')) ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		if ("1".equals(dpstatus)) {
			// 在办
			sqlBF.append("  AND a.endtime is null ");
		} else if ("2".equals(dpstatus)) {
			// 办结
			sqlBF.append("  AND a.endtime is not null ");
		}
		sqlBF.append("ORDER BY a.begintime DESC ");

		sql.setSql(sqlBF.toString());
		// Bind order must follow the placeholders: user, start min, start max, now, end min, end
		// max.
		sql.setString(1, this.getUser().getUserid());
		sql.setString(2, starttimeMin);
		sql.setString(3, starttimeMax);
		sql.setDateTime(4, DateUtil.getDBTime());
		sql.setString(5, endtimeMin);
		sql.setString(6, endtimeMax);
		DataStore businesslistds = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("businesslistds", businesslistds);
		return result;
	}

}
