/*
 * Serves the detail view of one workflow instance, keyed by a piid, by reading the Activiti
 * runtime and history tables together with the bpzone tables: status flags, header form data,
 * active-task grid, diagrams, approval log, child instances and task history. It also acts on the
 * instance: it claims tasks, fires waiting ReceiveTask or watchdog tasks, and starts background
 * (BT) tasks. Every query runs through the one inherited `sql` holder, setting its SQL and its
 * parameters before each execute, so the steps inside a method must stay sequential. Several
 * methods pair up: enterViewProcess yields the haveWaitingTask that getBusinessFormPI reads,
 * forwardWatingTask builds the rows that handleWaitingTask consumes, and forwardBT supplies the
 * btid that handleBT takes.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.component.bt.btEngine.DealSingleBTThread;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.receivetask.ReceiveTaskExecutor;
import com.solvovex.apps.process.component.tpwatchdog.TPWatchdogExecutor;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;
import java.util.List;

/**
 * Each public method takes its inputs from the `para` DataObject and returns a DataObject of named
 * values or stores for the page. It depends on the inherited `sql` statement holder and on
 * getUser() from BPO.
 */
public class ProcessDetailBPO extends BPO {
	/**
	 * One WorkflowAPI per instance, used for process variables, active task lists, task
	 * authorization, forced claims and the live diagram.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public ProcessDetailBPO() {

	}

	/**
	 * Builds the flags the detail page needs on entry: haveChild, haveWaitingTask ("0", "1" or
	 * "2"), isHaveBTFlag, plus wsdataurl and the equipment url and label taken from the definition
	 * beans. It runs six queries one after another on the shared `sql`.
	 */
	public DataObject enterViewProcess(DataObject para) throws Exception {
		String piid = para.getString("piid");
		StringBuffer str = new StringBuffer();
		
		//是否有子流程
		str.append(" select t.proc_inst_id_ childpiid ");
		// Reads the history table, so child instances that have already finished still make
		// haveChild "1".
		str.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");
		str.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(str.toString());
		sql.setString(1,piid);
		String haveChild; 
		if(sql.executeQuery().size()>0){
			haveChild = "1";
		}else{
			haveChild = "0";
		}
		
		//获取wsdata地址
		PIBean pibean = new PIBean(piid);
		// Walks from the instance to its definition: the PIBean gives the pdaid, the PDABean gives
		// the pdid and the equipment fields, and the PDBean gives the wsdataurl.
		String pdaid = pibean.getPdaid();
		PDABean pdabean = PDABean.createPDABean(pdaid);
		String pdid = pdabean.getPdid();
		PDBean pdbean = PDBean.createPDBean(pdid);
		String wsdataurl = pdbean.getWsdataurl();
		
		//获取当前流程的配置的equipment
		String pequrl = pdabean.getPequrl();
		String peqlabel = pdabean.getPeqlabel();
		String haveWaitingTask;

		// 检查子流程是否有topwatchdog
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Type 0 and type 1 differ only by the `<> ''` test. PostgreSQL keeps an empty string
		// distinct from null, while Oracle stores '' as null, so the null test alone covers
		// Oracle. Any other type stops the method with an AppException.
		if(DatabaseSessionUtil.getDBType() == 0){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			// A task whose execution id differs from the instance id runs on a non-root execution
			// of this instance. This query counts those tasks as the child side, and the next
			// query counts root-execution tasks as the main side.
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		boolean isChildHaveTpwatchdog = true;

		// A null result and an empty result both leave the flag false.
		if (tmpds == null || tmpds.rowCount() == 0) {
			isChildHaveTpwatchdog = false;
		}

		sqlBF.setLength(0);

		// 检查父流程是否有topwatchdog
		if(DatabaseSessionUtil.getDBType() == 0){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			// The same watchdog test, limited here to tasks on the root execution, where the
			// execution id equals the instance id.
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();
		boolean isMainHaveTpwatchdog = true;

		if (tmpds2 == null || tmpds2.rowCount() == 0) {
			isMainHaveTpwatchdog = false;
		}

		sqlBF.setLength(0);

		// 检查子流程是否有ReceiveTask
		sqlBF.append("select a.id_ eid ");
		// Matches each current execution's activity id against a task point with task_type '1'.
		// handleMainWaitingTask passes the ids of such executions to ReceiveTaskExecutor.
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");
		// The execution's own id, not its parent instance id, is compared here, because a
		// ReceiveTask wait lives on an execution row rather than on a task row.
		sqlBF.append("   and a.proc_inst_id_ <> a.id_ ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds3 = sql.executeQuery();
		boolean isChildHaveRT = true;

		if (tmpds3 == null || tmpds3.rowCount() == 0) {
			isChildHaveRT = false;
		}

		sqlBF.setLength(0);

		// 检查父流程是否有ReceiveTask
		sqlBF.append("select a.id_ eid ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");
		sqlBF.append("   and a.proc_inst_id_ = a.id_ ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds4 = sql.executeQuery();
		boolean isMainHaveRT = true;

		if (tmpds4 == null || tmpds4.rowCount() == 0) {
			isMainHaveRT = false;
		}
		
		// The assignments run in order and the later one wins, so the child side outranks the main
		// side. For example, a main ReceiveTask plus a child watchdog gives "2", only main items
		// give "1", and nothing gives "0"; the empty default never survives.
		haveWaitingTask = "";
		if (!isMainHaveRT && !isChildHaveRT && !isChildHaveTpwatchdog
				&& !isMainHaveTpwatchdog) {
			haveWaitingTask = "0";
		}

		if (isMainHaveRT || isMainHaveTpwatchdog) {
			haveWaitingTask = "1";
		}

		if (isChildHaveRT || isChildHaveTpwatchdog) {
			haveWaitingTask = "2";
		}

		// isHaveBTFlag is "1" only for the two BT-cancellation definition ids, and it tells the
		// page to show the background-task view.
		String isHaveBTFlag = "0";

		// 后台任务撤销相关流程，显示后台任务
		if (pdid.equals("doBTCancellationForbidden")
				|| pdid.equals("doBTCancellationPermit")) {
			isHaveBTFlag = "1";
		}

		DataObject result = new DataObject();
		result.put("haveWaitingTask", haveWaitingTask);
		result.put("isHaveBTFlag", isHaveBTFlag);
		result.put("haveChild", haveChild);
		result.put("wsdataurl", wsdataurl);
		result.put("pequrl", pequrl);
		result.put("peqlabel", peqlabel);
		return result;

	}

	/**
	 * Assembles the header form for the instance. It reads the definition id and label of its
	 * pdaid, then adds start and end times, the parent piid, the "biz" variable, a claim-button
	 * flag, an end flag and, when asked, a count of waiting tasks.
	 */
	public DataObject getBusinessFormPI(DataObject para) throws Exception {
		ProcessBPO pro = new ProcessBPO();
		String piid = para.getString("piid");
		// The pdaid comes from ProcessBPO given the whole `para`, not from the PIBean built next.
		String pdaid = pro.getPdaidByPiid(para);

		// 获取流程信息
		PIBean piBean = new PIBean(piid);
		Date pctime = piBean.getPctime();
		Date petime = piBean.getPetime();

		StringBuffer sqlBF = new StringBuffer();
		// Any isrun value other than "1" leaves piendflag at "1", so the page treats the instance
		// as ended.
		String piendflag = "1";// 流程结束标志，1结束，0没结束
		if (piBean.getIsrun().equals("1")) {
			piendflag = "0";
		}

		sqlBF.setLength(0);
		sqlBF.append("  select bp.pdid pdid_sum, bp.pdlabel pdlabel_sum");
		sqlBF.append("   from bpzone.process_define_in_activiti bp");
		sqlBF.append(" where pdaid = ? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		// formvds is expected to hold one definition row; row 0 is extended further down with the
		// instance fields.
		DataStore formvds = sql.executeQuery();

		DataObject vdo = new DataObject();
		//获取父流程
		String parentPiid = getParentPiid(piid);
		
		//获取业务机构
		DataObject varObj = wfAPI.getProcessVars(piid);
		String biz;
		// A missing variable map or a missing "biz" key yields the fixed label 未配置业务机构 instead of
		// null.
		if(varObj != null && varObj.containsKey("biz")){
			biz = varObj.getString("biz");
		}else{
			biz = "未配置业务机构";
		}	
		// 判断页面是否显示签领按钮
		boolean isHaveClaimBtn = false;
		// Any active task turns the claim button on. Whether the user may claim it is checked
		// later in checkClaimTaskInActiveTaskGrid.
		List<String> tidlist = wfAPI.getActiveTidListByPiid(piid);
		if (tidlist != null && tidlist.size() > 0) {
			isHaveClaimBtn = true;
		}

		// 如果是等待流程，查询等待任务数目
		String haveWaitingTask = para.getString("haveWaitingTask", "0");
		int waitingTaskNum = 0;

		if (haveWaitingTask.equals("2")) {
			// 查询流程中ReceiveTask的数量
			sqlBF.setLength(0);
			// This count has no root/non-root filter, so it covers every execution of the
			// instance, unlike the split checks in enterViewProcess.
			sqlBF.append("select count(a.id_) rtnum ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
			sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
			sqlBF.append("   and b.task_type = '1' ");

			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore tmpds = sql.executeQuery();

			// A COUNT query always returns one row, so reading row 0 is sound even when nothing
			// matches; the value is then 0.
			int rtnum = tmpds.getInt(0, "rtnum");

			sqlBF.setLength(0);
			
			if(DatabaseSessionUtil.getDBType() == 0){
				sqlBF.append("select count(a.id_) twnum ");
				sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
				sqlBF.append(" where b.tpwatchdogmethod is not null ");
				sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
				sqlBF.append("   and a.proc_inst_id_ = ? ");
			}else if(DatabaseSessionUtil.getDBType() == 1){
				sqlBF.append("select count(a.id_) twnum ");
				sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
				sqlBF.append(" where b.tpwatchdogmethod is not null ");
				sqlBF.append("   and b.tpwatchdogmethod <> '' ");
				sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
				sqlBF.append("   and a.proc_inst_id_ = ? ");
			}else{
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore tmpds1 = sql.executeQuery();

			// Uses the same database-type split as the other watchdog queries, with the `<> ''`
			// test on type 1.
			int twnum = tmpds1.getInt(0, "twnum");

			// For example, 2 ReceiveTask executions plus 1 watchdog task give waitingTaskNum 3.
			waitingTaskNum = rtnum + twnum;
		}

		// The instance fields go into row 0 of formvds next to the definition columns, so the page
		// reads the whole header from one row.
		formvds.put(0, "piid_sum", piid);
		formvds.put(0, "begin_time_sum", pctime);
		formvds.put(0, "end_time_sum", petime);

		formvds.put(0, "parentPiid", parentPiid);
		formvds.put(0, "biz", biz);
		
		vdo.put("waitingTaskNum", waitingTaskNum);
		vdo.put("formvds", formvds);
		vdo.put("piid", piid);
		vdo.put("isHaveClaimBtn", isHaveClaimBtn);
		vdo.put("piendflag", piendflag);
		return vdo;
	}
	/**
	 * Returns the super instance id from the history table, or "" when the instance has no history
	 * row.
	 */
	public String getParentPiid(String piid) throws AppException{
		StringBuffer str = new StringBuffer();
		String parentPiid = "";
		str.setLength(0);
		str.append("  select t.super_process_instance_id_ parentpiid");
		str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t");
		str.append(" where t.proc_inst_id_ = ? ");
		
		sql.setSql(str.toString());
		sql.setString(1,piid);
		DataStore superProcess = sql.executeQuery();
		if(superProcess.size()>0){
			parentPiid = superProcess.getString(0,"parentpiid");
		}
		return parentPiid;
	}

	/**
	 * Lists the instance's active tasks with assignee names and adds to each row a
	 * candidatename_sum column that joins the task's candidate group and user names. An instance
	 * with no active task yields an empty store.
	 */
	public DataObject getBusinessGridPI(DataObject para) throws Exception {
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		if(DatabaseSessionUtil.getDBType() == 0){
			// Oracle's (+) outer join keeps unassigned tasks, and Oracle's || ignores a null part.
			// The type 1 branch needs a LEFT JOIN and COALESCE because PostgreSQL's || turns the
			// whole name null when either part is null.
			sqlBF.append("select t.id_ tid_sum, t.name_ tdlabel_sum, m.last_||m.first_ assigneename_sum, t.proc_inst_id_ piid ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t , ");
			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
			sqlBF.append("where t.proc_inst_id_=? ");
			sqlBF.append("      and t.assignee_=m.id_(+) ");
		}else if(DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select t.id_ tid_sum, t.name_ tdlabel_sum, COALESCE(m.last_,'')|| COALESCE(m.first_,'') assigneename_sum, t.proc_inst_id_ piid  ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
			sqlBF.append("     left join   "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
			sqlBF.append("     on  t.assignee_=m.id_ ");
			sqlBF.append("where t.proc_inst_id_=? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);

		DataStore gridvds = sql.executeQuery();

		DataObject vdo;
		if (gridvds != null && gridvds.rowCount() != 0) {
			for (int i = 0; i < gridvds.rowCount(); i++) {
				sqlBF.setLength(0);

				// The candidate query runs once per task row. UNION merges group names and user
				// names from the identity links and drops duplicate names.
				sqlBF.append("select m.name_ candidatename ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
				sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group m ");
				sqlBF.append("where a.task_id_=? ");
				sqlBF.append("      and a.group_id_=m.id_ ");
				sqlBF.append("union        ");
				sqlBF.append("select m.last_||m.first_ candidatename ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a, ");
				sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user m  ");
				sqlBF.append("where a.task_id_=? ");
				sqlBF.append("      and a.user_id_=m.id_ ");

				sql.setSql(sqlBF.toString());
				// The same task id is bound twice, once for each half of the UNION.
				sql.setString(1, gridvds.getString(i, "tid_sum"));
				sql.setString(2, gridvds.getString(i, "tid_sum"));
				DataStore candidateds = sql.executeQuery();

				if (candidateds != null && candidateds.rowCount() != 0) {
					String candidatename_sum = "";
					for (int j = 0; j < candidateds.rowCount(); j++) {
						// Each name is followed by a full-width comma, which the next step trims
						// from the end.
						candidatename_sum = candidatename_sum
								+ candidateds.getString(j, "candidatename")
								+ "，";
					}

					// Cuts at the last separator. For example, "A，B，" becomes "A，B", and a single
					// name "A，" becomes "A".
					if (candidatename_sum != null
							&& candidatename_sum.indexOf("，") > 0) {
						candidatename_sum = candidatename_sum
								.substring(
										0,
										candidatename_sum.lastIndexOf("，"));
					}

					gridvds.put(i, "candidatename_sum", candidatename_sum);
				} else {
					gridvds.put(i, "candidatename_sum", "");
				}
			}

			vdo = new DataObject();
			vdo.put("gridvds", gridvds);
		} else {
			vdo = new DataObject();
			vdo.put("gridvds", new DataStore());
		}

		return vdo;
	}

	/**
	 * 获取流程图
	 * 
	 * 1）流程执行完成：显示流程定义图 2）流程正在执行：<br>
	 * A）有用户任务执行：显示用户任务当前任务的流程图 B）有引擎任务执行：显示引擎任务当前任务的流程图 C）没有任务正在执行：显示流程定义图
	 * 3）没有等待任务（也没有在执行任务的情况下），显示流程定义图。
	 */
	public DataObject viewDptDiagram(DataObject para) throws AppException,
			BusinessException {
		String piid = para.getString("piid");
		DataObject result;
		
		PIBean pibean = new PIBean(piid);
		String pdaid = pibean.getPdaid();
		if(pibean.getIsrun().equals("0")){
			getDPMNPngInPDIA(pdaid);
		}
		
		// Only the first active task id is used when several are active. Its task point's image is
		// returned at once, and the other cases below are skipped.
		List<String> tiidList = wfAPI.getActiveTidListByPiid(piid);
		if(tiidList != null && tiidList.size() >0){
			String activeTid = tiidList.get(0);
			TIBean tdefine = new TIBean(activeTid);
			result = getDPMNPngInTaskPoint(tdefine.getTpid());
			return result;
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Needs an unfinished child instance (end_time_ null) whose super is piid. It then pairs
		// the parent's current executions with callactiviti_task by activity id and by the parent
		// definition key, to find the image of the call activity the parent is waiting on.
		sqlBF.append("SELECT ct.dpmnpng  ");
		sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst  ahp,  ");
		sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution are,  ");
		sqlBF.append("       bpzone.callactiviti_task  ct,  ");
		sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef   arp  ");
		sqlBF.append(" WHERE ahp.end_time_ is null  ");
		sqlBF.append("   and ahp.super_process_instance_id_ = ?  ");
		sqlBF.append("   and ahp.super_process_instance_id_ = are.proc_inst_id_  ");
		sqlBF.append("   and  are.proc_def_id_ = arp.id_   ");
		sqlBF.append("   and ct.act_id_ = are.act_id_  ");
		sqlBF.append("   and arp.key_ = ct.pdaid ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore catds = sql.executeQuery();
		
		if (catds != null && catds.rowCount()>0){
			// Only the first match's image is returned.
			byte[] png_content = catds.getBlobAsByteArray(0, "dpmnpng");
	        result = new DataObject();
	        result.put("imageStream", png_content);
		}else{
			sqlBF.setLength(0);
			// Without a call-activity image, the method falls back to a waiting ReceiveTask point
			// (task_type '1') of any execution of the instance, and finally to the whole
			// definition image.
			sqlBF.append("select a.tpid  ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t,  ");
			sqlBF.append("     bpzone.task_point a ");
			sqlBF.append("where a.task_def_key_=t.act_id_ ");
			sqlBF.append("      AND t.proc_inst_id_=? ");
			sqlBF.append("      AND a.task_type='1' ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore rtds = sql.executeQuery();
			if(rtds!=null && rtds.rowCount()>0){
				result = getDPMNPngInTaskPoint(rtds.getString(0,"tpid"));
			}else{
				result = getDPMNPngInPDIA(pdaid);
			}
		}
		
		return result;
	}
	
	
	/**
	 * 查看整个流程定义的流程图。
	 */
	public DataObject getDPMNPngInPDIA(String pdaid) throws AppException, BusinessException {
		// Every diagram method returns the picture bytes under "imageStream", so callers handle
		// one result shape. Here the blob is read from row 0 of the definition row for the pdaid.
		sql.setSql(" select dpmnpng  from bpzone.process_define_in_activiti  where pdaid = ? ");
		sql.setString(1, pdaid);
		byte[] png_content = sql.executeQuery().getBlobAsByteArray(0, "dpmnpng");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}

	/**
	 * 查看任务节点的DPMN流程图
	 */
	private DataObject getDPMNPngInTaskPoint(String tpid) throws AppException,
			BusinessException {
		sql.setSql(" select DPMNPNG  from bpzone.task_point  where tpid = ? ");
		sql.setString(1, tpid);
		DataStore png = sql.executeQuery();

		// An unknown tpid raises an AppException naming it, rather than returning an empty image.
		if (png.rowCount() == 0) {
			throw new AppException("任务节点[" + tpid + "]不存在");
		}
		byte[] png_content = png.getBlobAsByteArray(0, "DPMNPNG");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}

	/* 获取流程的最新状态 */
	public DataObject viewProcessDiagram(DataObject para) throws AppException {
		String piid = para.getString("piid");
		// Delegates entirely to WorkflowAPI, unlike viewDptDiagram, which picks a stored PNG.
		return wfAPI.viewProcessDiagram(piid);
	}

	/*
	 * 获取审批日志
	 */
	public DataObject getApproveLog(DataObject para) throws AppException {
		String piid = para.getString("piid");
		// Returns only entries whose isvalid is "1", oldest first by spsj, with each task point's
		// label joined in from task_point.
		sql
				.setSql("select al.tiid, al.tpid, tp.tdlabel, al.spjg, al.spyj, al.spsj, al.spr "
						+ " from bpzone.approvelog al, bpzone.task_point tp "
						+ " where al.tpid=tp.tpid and al.piid=? and al.isvalid=? "
						+ " order by al.spsj asc ");
		sql.setString(1, piid);
		sql.setString(2, "1");

		DataStore approvelogvds = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("approvelogvds", approvelogvds);

		return result;
	}

	/*
	 * 获取子流程清单
	 */
	public DataObject getChildProcess(DataObject para) throws AppException {
		// Lists every child instance found in the history table, running or finished. Each child
		// gets a row with its definition label, a state label, the object label variable and its
		// start and end times.
		String piid = para.getString("piid");
		StringBuffer str = new StringBuffer();
		str.append(" select t.proc_inst_id_ childpiid ");
		str.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");
		str.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(str.toString());
		sql.setString(1,piid);
		DataStore childpiidvds = sql.executeQuery();
		DataStore childprocessvds = new DataStore();
		for(int i = 0; i < childpiidvds.size();i++){
			String childpiid = childpiidvds.getString(i,"childpiid");
			PIBean piBean = new PIBean(childpiid);
			Date pctime = piBean.getPctime();
			Date petime = piBean.getPetime();
			String isrun = piBean.getIsrun();
			String processState = "";
			// isrun "1" maps to 运行 and "0" to 结束; any other value leaves the state blank.
			if("1".equals(isrun)){
				processState = "运行";
			}else if("0".equals(isrun)){
				processState = "结束";
			}
			DataObject varObj = wfAPI.getProcessVars(childpiid);
			String polabel;
			// Any exception while reading the variable falls back to 未定义, so one unreadable child
			// does not break the whole list.
			try {
				if(varObj != null && varObj.containsKey("_process_objectlabel")){
					polabel = varObj.getString("_process_objectlabel");
				}else{
					polabel = "未定义";
				}
			} catch (Exception e) {
				polabel = "未定义";
			}
			ProcessBPO bpo = new ProcessBPO();
			// Each child resolves its own pdaid, since children can run different definitions from
			// the parent.
			String  pdaid = bpo.getPdaidByPiid(childpiid);
			PDABean pdaBean = PDABean.createPDABean(pdaid);
			String pdlabel = pdaBean.getPdlabel();
			
			DataObject temp = new DataObject();
			temp.put("piid_child",childpiid);
			temp.put("pdlabel_child",pdlabel);
			temp.put("processState_child",processState);
			temp.put("polabel_child",polabel);
			temp.put("pctime_child",pctime);
			temp.put("petime_child",petime);
		
			childprocessvds.addRow(temp);
		}
		DataObject result = new DataObject();
		result.put("childprocessvds", childprocessvds);
		result.put("piid",piid);

		return result;
	}

	/*
	 * 获取流程所有微业务信息
	 */
	public DataObject getAllTasksByPI(DataObject para) throws AppException {
		// Returns the instance's task history as "tasklist", with columns tid, tname,
		// completename, tetime and isrun. Archived instances are read from the archive engine and
		// others from the live history table. A missing pi_hi_addition row raises an AppException.
		String piid = para.getString("piid");

		StringBuffer sqlBF = new StringBuffer();
		DataStore tmpds = new DataStore();
		
		sqlBF.setLength(0);
		sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore flagvds = sql.executeQuery();
		if (flagvds != null && flagvds.rowCount() > 0) {
			String archive_flag = flagvds.getString(0, "archive_flag");
			// archive_flag "1" means the history has moved to the archive store, so Activiti's
			// history tables are not queried for the tasks.
			if(archive_flag.equals("1")){
				//已经归档
				
				DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
				if(archivedata == null || archivedata.equals("") ){
					throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。" );
				}
				
				// The archived task rows must sit under "activiti_act_hi_taskinst"; without that
				// key the method raises an AppException instead of returning an empty list.
				if(!archivedata.containsKey("activiti_act_hi_taskinst") ){
					throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程任务信息。" );
				}
				DataStore act_hi_ti_ds = archivedata.getDataStore("activiti_act_hi_taskinst");
				// Copies each archived row under the same column names the live query produces, so
				// the page renders either source the same way.
				for(int i=0;i<act_hi_ti_ds.rowCount();i++){
					tmpds.put(i, "tid", act_hi_ti_ds.getString(i,"id_"));
					tmpds.put(i, "tname", act_hi_ti_ds.getString(i,"name_"));
					
					String assignee_ = act_hi_ti_ds.getString(i,"assignee_");
					String completename="";
					// The user table is queried once per row that has an assignee; a null or empty
					// assignee keeps completename at "".
					if(assignee_ != null && ! assignee_.equals("") ){
						DataStore assigneevds = new DataStore();
						
						sqlBF.setLength(0);
						
						if(DatabaseSessionUtil.getDBType() == 0){
							sqlBF.append("select a.last_||a.first_ completename ");
							sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
							sqlBF.append("where a.id_=? ");
						}else if(DatabaseSessionUtil.getDBType() == 1){
							sqlBF.append("select COALESCE(a.last_,'') || COALESCE(a.first_,'') completename ");
							sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
							sqlBF.append("where a.id_=? ");
						}else{
							throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
						}

						sql.setSql(sqlBF.toString());
						sql.setString(1, assignee_);
						assigneevds = sql.executeQuery();
						
						// An assignee id with no user row also leaves completename as "".
						if(assigneevds.rowCount()>0){
							completename = assigneevds.getString(0, "completename");
						}
					}
					tmpds.put(i, "completename", completename);
					// The archived end time is stored as the archive returns it, without the
					// yyyy-MM-dd HH24:mi formatting of the live branch.
					String tetime = act_hi_ti_ds.getString(i,"end_time_");
					tmpds.put(i, "tetime", tetime);
					// Archived rows always get a blank isrun, so none is marked as running.
					tmpds.put(i, "isrun", "");
				}
			}else{
				sqlBF.setLength(0);
				
				if(DatabaseSessionUtil.getDBType() == 0){
					// decode marks tasks with no end time with √ as still running. The (+) join
					// keeps unassigned tasks, and rows come in start-time order.
					sqlBF.append("select t.id_ tid, t.name_ tname, a.last_||a.first_ completename, to_char(t.end_time_,'yyyy-MM-dd HH24:mi') tetime, decode(t.end_time_, null,  '√', '') isrun ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t, ");
					sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ");
					sqlBF.append("where t.proc_inst_id_=? ");
					sqlBF.append("      and t.assignee_=a.id_(+) ");
					sqlBF.append("order by t.start_time_ asc ");
				}else if(DatabaseSessionUtil.getDBType() == 1){
					sqlBF.append("select t.id_ tid, t.name_ tname, COALESCE(a.last_,'') || COALESCE(a.first_,'') completename,  ");
					sqlBF.append("       to_char(t.end_time_,'yyyy-MM-dd HH24:mi') tetime,  ");
					// A CASE expression gives the same √ marker as Oracle's decode, and the LEFT
					// JOIN keeps unassigned tasks.
					sqlBF.append("       (case when t.end_time_ is null then '√'  else '' end) as isrun ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t ");
					sqlBF.append("     left join  "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a  ");
					sqlBF.append("     on t.assignee_=a.id_ ");
					sqlBF.append("where t.proc_inst_id_=?  ");
					sqlBF.append("order by t.start_time_ asc ");
				}else{
					throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
				}

				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				tmpds = sql.executeQuery();
			}
		}else{
			throw new AppException("bpzone.pi_hi_addition中不存在流程实例["+piid+"]的相关信息。" );
		}
		
		DataObject result = new DataObject();
		result.put("tasklist", tmpds);
		result.put("piid", piid);

		return result;
	}

	public DataObject getWorkSheet(DataObject para) throws Exception {
		String piid = para.getString("piid");
		// Fetches HTML from ProcessUtil.getWDH, and getPublishedWorkSheet does the same through
		// getWIH. Both return it under the same key, work_sheet_html.
		String work_sheet_html = ProcessUtil.getWDH(piid);
		
		DataObject result = new DataObject();
		result.put("work_sheet_html", work_sheet_html);
		return result;
	}

	public DataObject getPublishedWorkSheet(DataObject para) throws Exception {
		String piid = para.getString("piid");
		String work_sheet_html = ProcessUtil.getWIH(piid);
		
		DataObject result = new DataObject();
		result.put("work_sheet_html", work_sheet_html);
		return result;
	}

	/**
	 * Checks whether the current user may claim task `tid` and returns enable plus an alert text;
	 * it does not claim anything. The checks run in order, and the first failure decides the
	 * message: task already handled, user lacks authority, then system task owned by Anonymous.
	 */
	public DataObject checkClaimTaskInActiveTaskGrid(DataObject para)
			throws Exception {
		String tid = para.getString("tid");

		DataObject result = new DataObject();

		// 检查是否已经处理
		TIBean tiBean = new TIBean(tid);

		String isActive = tiBean.getIsActive();

		// An isActive of "0" means the task is already handled; a null value passes on to the
		// authority check.
		if (isActive != null && "0".equals(isActive)) {
			boolean enable = false;
			String alerttext = "任务已经被处理，不能签领。";
			result.put("enable", enable);
			result.put("alerttext", alerttext);
		} else {
			// 检查用户是否有处理这个任务的权限
			String userid = this.getUser().getUserid();
			boolean auth = wfAPI.isHaveAuthDoTask(userid, tid);
			if (!auth) {
				boolean enable = false;
				String alerttext = "您没有权限处理选中的任务。";
				result.put("enable", enable);
				result.put("alerttext", alerttext);
			} else {
				// 检查任务是否是系统任务
				String isAssignee = tiBean.getIsassignee();
				String assignee = tiBean.getAssignee();
				// Both conditions are needed: isassignee "1" together with the assignee
				// "Anonymous" marks a system task.
				if (isAssignee != null && "1".equals(isAssignee)
						&& assignee != null && "Anonymous".equals(assignee)) {
					boolean enable = false;
					String alerttext = "该任务为系统任务，交由匿名用户处理。";
					result.put("enable", enable);
					result.put("alerttext", alerttext);
				} else {
					boolean enable = true;
					result.put("enable", enable);
					result.put("alerttext", "签领任务成功。");
				}
			}
		}

		return result;
	}

	/**
	 * Repeats the authority check, so a call without checkClaimTaskInActiveTaskGrid still fails
	 * with a BusinessException. It then force-claims the task for the user, records the
	 * first-claim time, and returns null.
	 */
	public DataObject claimTaskInActiveTaskGrid(DataObject para)
			throws Exception {
		String tid = para.getString("tid");
		String userid = this.getUser().getUserid();
		if (!wfAPI.isHaveAuthDoTask(userid, tid)) {
			throw new BusinessException("您没有权限处理选中的任务。");
		}
		// The claim comes before the log entry, so a failed claim throws before any first-claim
		// record is written.
		wfAPI.forceClaimTask(tid, userid);
		// 记录第一次签领时间
		RecordDPLog dplog = new RecordDPLog();
		dplog.recordDPFirstClaimInfo(tid, this.getUser().getUserid());
		return null;
	}

	/*
	 * 处理主流程中的等待任务：
	 * 有ReceiveTask时优先执行ReceiveTask，否则执行TPWATCHDOG；
	 * 两者都不存在时，返回业务已被处理。
	 */
	public DataObject handleMainWaitingTask(DataObject para) throws Exception {
		// Fires one waiting item on the instance's root execution. A ReceiveTask wins over a
		// watchdog task, only the first row of each query is used, and the result carries
		// need_refresh, msg_text and msg_detail.
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		// 检查是否有ReceiveTask
		sqlBF.append("select a.id_ eid ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");
		sqlBF.append("   and a.proc_inst_id_ = a.id_ ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();

		sqlBF.setLength(0);

		// 检查是否有TPWATCHDOG
		if(DatabaseSessionUtil.getDBType() == 0){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select a.id_ tid ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ = a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();

		DataObject result;
		// With neither kind present, the method reports 业务已被处理 and need_refresh true, so the page
		// reloads the now-changed instance.
		if ((tmpds == null || tmpds.rowCount() == 0)
				&& (tmpds2 == null || tmpds2.rowCount() == 0)) {
			result = new DataObject();
			result.put("need_refresh", true);
			result.put("msg_text", "业务已被处理");
			result.put("msg_detail", "");
			return result;
		}

		if (tmpds != null && tmpds.rowCount() > 0) {
			String eid = tmpds.getString(0, "eid");
			// 执行引擎任务
			ReceiveTaskExecutor re = new ReceiveTaskExecutor();
			MSGBean mbean = re.executeReceivetask(eid);

			String code = mbean.getCode();
			String msg_text = mbean.getMsg_text();
			String msg_detail = mbean.getMsg_detail();

			boolean need_refresh = false;
			// The ReceiveTask result is compared with the same two TPWatchdogExecutor codes as the
			// watchdog branch; any other code leaves need_refresh false and the page unchanged.
			if (code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_RWBCL)
					|| code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_ZXCG)) {
				need_refresh = true;
			}

			result = new DataObject();
			result.put("need_refresh", need_refresh);
			result.put("msg_text", msg_text);
			result.put("msg_detail", msg_detail);
			return result;
		}
		if (tmpds2 != null && tmpds2.rowCount() > 0) {
			String tid = tmpds2.getString(0, "tid");
			// 执行用户任务
			TPWatchdogExecutor te = new TPWatchdogExecutor();
			MSGBean mbean = te.executeWatchdog(tid);

			String code = mbean.getCode();
			String msg_text = mbean.getMsg_text();
			String msg_detail = mbean.getMsg_detail();

			boolean need_refresh = false;
			if (code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_RWBCL)
					|| code.equals(TPWatchdogExecutor.TPWATCHDOG_CODE_ZXCG)) {
				need_refresh = true;
			}

			result = new DataObject();
			result.put("need_refresh", need_refresh);
			result.put("msg_text", msg_text);
			result.put("msg_detail", msg_detail);
			return result;
		}

		result = new DataObject();
		return result;
	}

	/*
	 * 获取所有支持重试的任务
	 */
	public DataObject forwardWatingTask(DataObject para) throws AppException {
		// Collects the waiting items on non-root executions as rows tagged by a tasktype column.
		// 'rt' rows carry an eid, and 'tp' rows carry a tid and the task point label. The two
		// stores are merged by combineDatastore, and handleWaitingTask reads this shape back.
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);

		// 检查是否有ReceiveTask
		sqlBF.append("select 'rt' tasktype,a.id_ eid,b.tdlabel taskname ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a, bpzone.task_point b ");
		sqlBF.append(" where a.act_id_ = b.task_def_key_ ");
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sqlBF.append("   and b.task_type = '1' ");
		sqlBF.append("   and a.proc_inst_id_ <> a.id_ ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();

		sqlBF.setLength(0);

		// 检查是否有TPWATCHDOG
		if(DatabaseSessionUtil.getDBType() == 0){
			sqlBF.append("select 'tp' tasktype,a.id_ tid,b.tdlabel taskname ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select 'tp' tasktype,a.id_ tid,b.tdlabel taskname ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, bpzone.task_point b ");
			sqlBF.append(" where b.tpwatchdogmethod is not null ");
			sqlBF.append("   and b.tpwatchdogmethod <> '' ");
			sqlBF.append("   and a.task_def_key_ = b.task_def_key_ ");
			sqlBF.append("   and a.proc_inst_id_ <> a.execution_id_ ");
			sqlBF.append("   and a.proc_inst_id_ = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds2 = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("waitingTaskds", tmpds2.combineDatastore(tmpds));

		return result;
	}

	/*
	 * 逐条处理选中的等待任务：
	 * rt类型执行ReceiveTask，tp类型执行TPWATCHDOG，已不存在的任务跳过。
	 */
	public DataObject handleWaitingTask(DataObject para) throws Exception {
		// Works through the rows the page sends back as "waitingtaskgird". Each row is re-checked
		// against the runtime tables and then fired; the executor results are dropped and the
		// method returns null.
		DataStore taskds = para.getDataStore("waitingtaskgird");
		// 执行引擎任务
		ReceiveTaskExecutor re = new ReceiveTaskExecutor();

		TPWatchdogExecutor te = new TPWatchdogExecutor();

		for (int i = 0; i < taskds.rowCount(); i++) {
			String tasktype = taskds.getString(i, "tasktype");
			// Rows with a null tasktype, or a type other than "rt" and "tp", are skipped.
			if (tasktype != null) {

				if (tasktype.equals("rt")) {
					String eid = taskds.getString(i, "eid");
					if (eid == null || eid.equals("")) {
						continue;
					}
					StringBuffer sqlBF = new StringBuffer();
					sqlBF.setLength(0);
					sqlBF.append("select *  ");
					sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
					sqlBF.append("where t.id_=? ");

					sql.setSql(sqlBF.toString());
					sql.setString(1, eid);
					DataStore tmpds = sql.executeQuery();

					// An execution that no longer exists has already moved on, so its stale grid
					// row is skipped rather than fired.
					if (tmpds == null || tmpds.rowCount() == 0) {
						continue;
					}
					re.executeReceivetask(eid);
				}

				if (tasktype.equals("tp")) {
					String tid = taskds.getString(i, "tid");
					if (tid == null || tid.equals("")) {
						continue;
					}

					sql.setSql(" select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+
							".act_ru_task where id_ = ? ");
					sql.setString(1, tid);
					DataStore tmpds = sql.executeQuery();
					// Likewise skips a watchdog task that is gone from act_ru_task.
					if (tmpds == null || tmpds.rowCount() == 0) {
						continue;
					}
					// 执行用户任务
					te.executeWatchdog(tid);
				}
			}
		}
		return null;
	}

	public DataObject forwardBT(DataObject para) throws AppException,
			BusinessException {
		// Treats `piid` as an instance started to handle a background task, and reads the BT list
		// of its super instance. The newest btid there is the current task. The method returns
		// btid plus the "btds" rows, or null when the super instance has no BT rows.
		String piid = para.getString("piid");

		DataObject result = new DataObject();

		StringBuffer str = new StringBuffer();

		str.append(" select t.super_process_instance_id_ superpiid ");
		str.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");
		str.append(" where t.proc_inst_id_ = ? ");
		sql.setSql(str.toString());
		sql.setString(1, piid);

		DataStore supervds = sql.executeQuery();

		// An instance missing from the history table raises a BusinessException.
		if (supervds == null || supervds.rowCount() == 0) {
			throw new BusinessException("处理后台任务流程不存在父流程，无法查询后台任务");
		}

		String superpiid = supervds.getString(0, "superpiid");

		// btlist中最新的btid应该是结果
		sql
				.setSql("select btid,piid,btflag,poid,btlabel,createtime,'0' iscurrent,isterminate from bpzone.btlist where piid = ? order by btid desc ");
		sql.setString(1, superpiid);
		DataStore tmpds = sql.executeQuery();

		if (tmpds != null && tmpds.rowCount() != 0) {
			DataObject btdo = tmpds.getRow(0);

			int btid = btdo.getInt("btid");
			result.put("btid", btid);
			String poid = btdo.getString("poid", "");
			String isterminate = btdo.getString("isterminate");

			// With no poid, or with an interrupted lane, only the newest BT row is shown and
			// marked current.
			if (poid == null || "".equals(poid) || isterminate.equals(BTConstants.BT_ISTERMINATE_YES)) {
				// 如果没有process object的泳道、或者泳道已中断，只显示当前任务
				tmpds.put(0, "iscurrent", "1");
				result.put("btds", tmpds);
			} else {
				sql
						.setSql("select btid,piid,btflag,poid,btlabel,createtime,'0' iscurrent from bpzone.btlist where poid = ? and isterminate = '0' order by btid asc ");
				sql.setString(1, poid);
				DataStore btds = sql.executeQuery();
				int currentbtrow = btds.find("btid == " + btid);
				btds.put(currentbtrow, "iscurrent", "1");
				result.put("btds", btds);
			}
		} else {
			result = null;
		}
		return result;
	}

	public DataObject handleBT(DataObject para) throws AppException,
			BusinessException {
		// Runs a background task only when its btflag is DOING or WAITING. It starts a new Thread
		// with DealSingleBTThread and returns an empty DataObject at once, so the caller never
		// sees the outcome; an exception inside that thread does not reach this method.
		int btid = para.getInt("btid");
		sql.setSql(" select btflag from bpzone.btlist where btid = ? ");
		sql.setInt(1, btid);

		DataStore tmpds = sql.executeQuery();

		// An unknown btid and a blank btflag each raise their own BusinessException before the
		// state test.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new BusinessException("后台任务(" + btid + ")不存在，无法执行。");
		}

		String btflag = tmpds.getString(0, "btflag");
		if (btflag == null || "".equals(btflag)) {
			throw new BusinessException("后台任务(" + btid + ")状态未知，无法执行。");
		}
		if (!btflag.equals(BTConstants.BTFLAG_DOING) && !btflag.equals(BTConstants.BTFLAG_WAITING)) {
			throw new BusinessException("后台任务(" + btid
					+ ")状态不是既不是等待也不是正在执行，无法执行。");
		}

		DealSingleBTThread dealBT = new DealSingleBTThread(btid);
		Thread thread = new Thread(dealBT);
		thread.start();

		return new DataObject();
	}
}
