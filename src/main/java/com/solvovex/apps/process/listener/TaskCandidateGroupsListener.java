/*
 * Sets up each newly created Activiti task from its task point definition, inside a framework
 * transaction opened by notify. The task point is looked up by the task's definition key. A
 * ti_addition row is then written with the alarm level, exclusive user, resolved title and root
 * instance. Candidate groups come from the duty position's roles, filtered by a TOC code when the
 * definition names one. Dynamic candidates, watchdog task variables, a creation log and an
 * optional auto-claim follow. Any failure rolls back the task's writes, records an exception log
 * and is rethrown to the engine.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;

/**
 * 任务初始化后的监听器，要完成如下工作：
 * 1、创建任务组（角色）；
 * 2、创建ti_addition记录；
 * 3、创建独占用户；
 * 4、其他内容。
 */
public class TaskCandidateGroupsListener implements TaskListener {
	private static final long serialVersionUID = -2446193473755809578L;
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	@Override
	public void notify(DelegateTask delegateTask) {
		try{
			Transaction tm=TransactionManager.getTransaction();
			// The flag returned by begin decides in the finally block whether commitWithoutStart
			// or commit closes the transaction.
			int tmflag=tm.begin();
			try{
			// All queries and inserts for the task run here, so one exception undoes every write
			// made for this task.
			createUTListenerMain(delegateTask);
			}catch(Exception e){
				e.printStackTrace();
				tm.rollback();
				ListenerExceptionLog lel = new ListenerExceptionLog();
				lel.recordTiListenerExceptionLog(delegateTask.getId(), delegateTask.getExecutionId(), delegateTask.getProcessInstanceId(), "TaskCandidateGroupListener", e);
				// notify cannot declare checked exceptions, so the cause is wrapped to reach the
				// Activiti engine.
				throw new RuntimeException(e); 
			}finally{
				// Runs on the failure path too, so the exception log record written above is
				// committed; the task's own writes were rolled back before it.
				if(tmflag==1)
					tm.commitWithoutStart();
				else
					tm.commit();
			}
		}catch(Exception e){
			// This also catches the RuntimeException thrown by the inner catch, so the engine
			// receives the original cause wrapped twice.
			e.printStackTrace();
			throw new RuntimeException(e); 
		}
	}

	
	/**
	 * 此类由节点定义中的监听器进行开启，定义的为create事件（此事件为bpm定义的），是任务实例被创建到数据库中的事件
	 * @param delegateTask
	 * @throws AppException
	 * @throws BusinessException
	 */
	private void createUTListenerMain(DelegateTask delegateTask)
			throws AppException, BusinessException {
		
		// This stays empty unless the definition names an exclusive duty position, and the empty
		// string is what gets stored in ti_addition.
		String exclusive_user = "";

		String pdaid = (String) delegateTask.getVariable("_process_pdaid");
		String tdDefineKey = delegateTask.getTaskDefinitionKey();

		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();

		// 根据任务的taskDefinitionKey(此任务在流程图中的定义id)找到该任务的定义，任务定义的数据库id为tpid
		sqlBF.setLength(0);
		sqlBF.append("select t.tpid   ");
		sqlBF.append("from bpzone.task_point t   ");
		sqlBF.append("where t.task_def_key_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tdDefineKey);
		DataStore tmpds = sql.executeQuery();
		// A missing task point is fatal; when several rows match, only the first row's tpid is
		// used.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("创建任务时出错：不存在task_def_key_为["
					+ tdDefineKey + "]的定义信息。");
		}
		String tpid = tmpds.getString(0, "tpid");
		TDBean tdBean = TDBean.createTDBean(tpid);

		String eid = delegateTask.getExecutionId();
		String tid = delegateTask.getId();
		
		String bljgid = (String) delegateTask.getVariable("bljgid");
		// bljgid is required because it becomes the suffix of every candidate group id built
		// below.
		if(bljgid==null || bljgid.equals("")){
			throw new AppException("流程中变量bljgid的值为空！");
		}
		// The task-local exclusive-user variable is always set to empty; the exclusive user found
		// below goes only into ti_addition.
		delegateTask.setVariableLocal("_task_exclusiveuser", "");

		String exclusivedp = tdBean.getExclusivedp();
		String dptdid = tdBean.getDptdid();
		// pdid is the part of pdaid before the first dot, e.g. "abc.2" gives "abc". A pdaid with
		// no dot makes substring throw StringIndexOutOfBoundsException, and a null pdaid throws
		// NullPointerException.
		int locate = pdaid.indexOf(".");
		String pdid = pdaid.substring(0, locate);
		String piid = delegateTask.getProcessInstanceId();
		
		// 得到rootpiid(根流程实例的piid)，查不到时取当前流程实例的piid
		sqlBF.setLength(0);
		sqlBF.append(" select t.rootpiid ");
		sqlBF.append(" from bpzone.ei_addition t ");
		sqlBF.append(" WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore vdsRootPiid = sql.executeQuery();
		String rootpiid = "";
		if (vdsRootPiid != null && vdsRootPiid.rowCount() > 0) {
			rootpiid = vdsRootPiid.getString(0, "rootpiid");
		}
		// This covers both a missing ei_addition row and a row with an empty rootpiid, so a
		// top-level instance is its own root.
		if(rootpiid == null || "".equals(rootpiid)) {
			rootpiid = piid;
		}

		//判断是否要进行独占
		if (exclusivedp != null && !exclusivedp.equals("")) {
			// The exclusive user is whoever ei_dp_user records for this execution under the
			// exclusive duty position, or "" if nobody is recorded.
			exclusive_user = getDPCompleteUser(eid, exclusivedp);
		}

		//获取节点名称，并处理其中变量
		String utptitle = tdBean.getWindowTitle();
		if(utptitle==null){
			utptitle = "";
		}
		// Each ${name} in the title is filled from process variables before being stored as
		// utpdistitle.
		String utpdistitle = replaceVarName(delegateTask, utptitle);
		
		//为任务实例ti_addition初始化
		sqlBF.setLength(0);
		// The task id is written twice, to both tid and tid_.
		sqlBF.append("INSERT INTO bpzone.ti_addition (tid, pistartappid, adid, alarmtype, exclusiveuser, eid,  ");
		sqlBF.append(" createtime, rootpiid, piid, tpid,tid_,utpdistitle  ) ");
		sqlBF.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, (String)delegateTask.getVariable("_process_appid"));
		sql.setString(3, tdBean.getAdid());
		sql.setString(4, getTiAlarmType(piid, dptdid));	//根据流程实例和岗位的预警状态得到任务预警值
		sql.setString(5, exclusive_user);
		sql.setString(6, eid);
		sql.setDateTime(7, DateUtil.getDBTime());
		sql.setString(8, rootpiid);
		sql.setString(9, piid);
		sql.setString(10, tpid);
		sql.setString(11, tid);
		sql.setString(12, utpdistitle);
		sql.executeUpdate();
		
		// With no tocdmbh in the definition, "-" is used. Because it is not empty,
		// getCandidateRoleList still filters on toccode = '-'.
		String toccode = "-";
		
		String tocdmbh = tdBean.getDPTocdmbh();
		if(tocdmbh != null && !"".equals(tocdmbh)) {
			String tocdmbh_varname = "_process_"+tocdmbh;
			// The variable name is lowercased for lookup, e.g. tocdmbh "AB" reads "_process_ab",
			// but the unlowered name is passed to calculateTOCCode.
			toccode = (String) delegateTask.getVariable(tocdmbh_varname.toLowerCase());
			if(toccode==null||"".equals(toccode)){
				// If the process variable is unset, the code is computed by the WSO class
				// registered for this process, which must be configured.
				PDABean pdaBean = PDABean.createPDABean(pdaid);
				String wso_fullname = pdaBean.getWso_fullname();
				if(wso_fullname==null||"".equals(wso_fullname)){
					throw new AppException("流程["+pdaid+"]注册中的WSO_FULL_NAME为空。"); 
				}
				toccode = calculateTOCCode(tid, eid, tocdmbh_varname, wso_fullname);
			}
			ProcessTool ptool = new ProcessTool();
			// The code is validated whichever way it was obtained, so an invalid code aborts task
			// creation.
			if(!ptool.checkTOCCodeVaild(tocdmbh, toccode)){
				throw new AppException("["+toccode+"]在TOCDMBH["+tocdmbh+"]下不是合法的code,请检查。");
			}
		}
		DataStore roleds = getCandidateRoleList(bljgid,pdid,dptdid,toccode);	//获取CandidateRoleList（在定义中查看任务所对应的岗位下的所有role们）
		// Each returned id is roleid, roleeffectmode and bljgid concatenated, e.g. "R1", "A" and
		// "B9" give "R1AB9"; these are the same ids isInRoleByBljgid matches against.
		for (int i = 0; i < roleds.rowCount(); i++) {
			String roleid = roleds.getString(i, "roleid");
			delegateTask.addCandidateGroup(roleid);
		}


		//若为自由流程，则可以在流程图中动态指定candidate user和role
		List<String> candidateUserList = null;
		List<String> candidateRoleList = null;
		// The two lists stay null unless the definition has the zcyztdlc flag, and the auto-claim
		// check below relies on that.
		if (tdBean.isZcyztdlc()) {
			candidateUserList = (ArrayList<String>) delegateTask.getVariable("_process_candidateuserlist");
			if (candidateUserList != null && candidateUserList.size() > 0) {
				//candidate users（候选用户），非assignee（指定用户）
				delegateTask.addCandidateUsers(candidateUserList);
			}

			candidateRoleList = (ArrayList<String>) delegateTask.getVariable("_process_candidaterolelist");
			if (candidateRoleList != null && candidateRoleList.size() > 0) {
				delegateTask.addCandidateGroups(candidateRoleList);
			}
		}

		boolean isHaveWatchdog = tdBean.getIsHaveWatchdog();	//查找定义，这个任务是不是要绑定工作监察表
		if(isHaveWatchdog){
			String tpWatchdogClass = tdBean.getTpWatchdogClass();	//工作监察类
			String tpWatchdogMethod = tdBean.getTpWatchdogMethod();	//方法名称
			String tpWatchdogAppid = tdBean.getTpWatchdogAppid();	//工作监察所属的appid
			List<String> tpWatchdogPathkey = tdBean.getTpWatchdogPathkey();	//任务节点定义中配置的工作监察路径列表
			// The watchdog settings are copied into task-local variables so later steps can read
			// them from the task itself; the flag is set to false otherwise, so it is always
			// present.
			delegateTask.setVariableLocal("_task_tpwatchdog", true);
			delegateTask.setVariableLocal("_task_tpwatchdog_class", tpWatchdogClass);
			delegateTask.setVariableLocal("_task_tpwatchdog_method", tpWatchdogMethod);
			delegateTask.setVariableLocal("_task_tpwatchdog_appid", tpWatchdogAppid);
			delegateTask.setVariableLocal("_task_tpwatchdog_pathkey", tpWatchdogPathkey);
		}else{
			delegateTask.setVariableLocal("_task_tpwatchdog", false);
		}
		
		//插入任务创建日志
		RecordDPLog dplog = new RecordDPLog();
		dplog.listenerWhenTaskCreated(tid, eid, piid, dptdid, pdid, tdBean.getAtoFullName());

		//如果任务定义里是自动签收，则需要找到用户，为任务的assignee赋值
		if(tdBean.isAutodpclaim()){
			//判断该用户是否为当前任务的候选用户
			sqlBF.setLength(0);
			sqlBF.append(" select userid ");
			sqlBF.append(" from bpzone.ei_dp_user t ");
			sqlBF.append(" WHERE t.eid=? and t.dptdid=?");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, dptdid);
			DataStore vdsdpuser = sql.executeQuery();
			if (vdsdpuser.rowCount() > 0) {
				// Only the first recorded user is considered. They become assignee only if they
				// belong to a bljgid-qualified duty position role, are in the dynamic candidate
				// user list, or belong to a dynamic candidate role.
				String userid = vdsdpuser.getString(0,"userid");
				if(isInRoleByBljgid(userid, bljgid, pdid, dptdid)||
						(candidateUserList!=null&&candidateUserList.contains(userid))||
						isInRoleByDynamic(userid,candidateRoleList) 
						){
					delegateTask.setAssignee(userid);
					dplog.recordDPFirstClaimInfo(tid, userid);
				}
			}
		}
	}

	/**
	 * 获取该任务是否预警，一共有 0-正常,1-提示,2-警告
	 * @param piid
	 * @param dptdid
	 * @return
	 * @throws AppException
	 */
	private String getTiAlarmType(String piid,String dptdid) throws AppException {
		// Merges the instance's alarm level with the level of the active duty position entry, and
		// the higher level wins.
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		
		String piAlarmtype;
		sqlBF.setLength(0);
		// 数据库类型：0-oracle，1-postgre
		if (DatabaseSessionUtil.getDBType() == 0) {
			 sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
			 sqlBF.append("from bpzone.pi_addition t  ");
			 sqlBF.append("WHERE t.piid=? ");
		}else if (DatabaseSessionUtil.getDBType() == 1){
			 sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
			 sqlBF.append("from bpzone.pi_addition t  ");
			 sqlBF.append("WHERE t.piid=? ");
		}else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType() +"】，不支持。");
        }
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore alarmDS = sql.executeQuery();
		// A missing pi_addition row counts as normal ("0").
		if (alarmDS == null || alarmDS.rowCount() == 0) {
			piAlarmtype = "0";
		}else{
			piAlarmtype = alarmDS.getString(0, "alarmtype");
		}
		
		String dpAlarmtype;
		sqlBF.setLength(0);
		if (DatabaseSessionUtil.getDBType() == 0) {
			sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
			sqlBF.append("from bpzone.pi_dp_list t  ");
			sqlBF.append("WHERE t.piid = ? ");
			sqlBF.append("and t.dptdid = ? ");
			sqlBF.append("and t.endtime is null ");
		}else if (DatabaseSessionUtil.getDBType() == 1){
			sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
			sqlBF.append("from bpzone.pi_dp_list t  ");
			sqlBF.append("WHERE t.piid=? ");
			sqlBF.append("and t.dptdid = ? ");
			sqlBF.append("and t.endtime is null ");
		}else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+ DatabaseSessionUtil.getDBType() +"】，不支持。");
        }
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, dptdid);
		DataStore dpalarmDS = sql.executeQuery();
		// Only an unfinished entry (endtime null) counts; with none, the duty position is treated
		// as "0".
		if (dpalarmDS == null || dpalarmDS.rowCount() == 0) {
			dpAlarmtype = "0";
		}else{
			dpAlarmtype = dpalarmDS.getString(0, "alarmtype");
		}
		
		String retValue;
		
		// If either value is "2", the result is "2"; otherwise any non-"0" value gives "1". For
		// example, pi "0" with dp "1" gives "1", and pi "1" with dp "2" gives "2".
		if(dpAlarmtype.equals("0")&&piAlarmtype.equals("0")){
			retValue = "0";
		}else if((!dpAlarmtype.equals("2"))&&(!piAlarmtype.equals("2"))){
			retValue = "1";
		}else{
			retValue = "2";
		}
		return retValue;
	}


	/**
	 * Returns the first user recorded in ei_dp_user for the execution and duty position, or ""
	 * when there is no row or the userid is null.
	 */
	private String getDPCompleteUser(String eid, String dptdid)
			throws AppException {
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		sql.setString(2, dptdid);
		DataStore tmpds = sql.executeQuery();
		String userid = "";
		if (tmpds == null || tmpds.rowCount() == 0) {
			userid = "";
		} else {
			userid = tmpds.getString(0, "userid");
			if (userid == null) {
				userid = "";
			}
		}
		return userid;
	}

	/**
	 * Checks Activiti membership against the composite group ids that getCandidateRoleList assigns
	 * to the task, so a role held under a different bljgid does not match.
	 */
	private boolean isInRoleByBljgid(String userid, String bljgid,
			String pdid, String dptdid) throws AppException {

		Sql sql = new Sql();
		StringBuffer sqlBuffer = new StringBuffer();
		boolean found = false;
		sqlBuffer.setLength(0);
		sqlBuffer.append("select 1   ");
		sqlBuffer.append("from bpzone.dutyposition_task_role a,  ");
		sqlBuffer.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership e ");
		sqlBuffer.append("where a.pdid=? ");
		sqlBuffer.append("      and a.dptdid=? ");
		sqlBuffer.append("      and e.user_id_=? ");
		sqlBuffer.append("      and a.roleid||a.roleeffectmode||?=e.group_id_ ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdid);
		sql.setString(2, dptdid);
		sql.setString(3, userid);
		// bljgid is bound as the fourth parameter because its placeholder is in the last
		// predicate.
		sql.setString(4, bljgid);
		DataStore dstemp = sql.executeQuery();
		if (dstemp != null && dstemp.rowCount() > 0) {
			found = true;
		}
		return found;
	}

	/**
	 * Runs one membership query per role and stops at the first match; a null or empty list
	 * returns false without querying.
	 */
	private boolean isInRoleByDynamic(String userid,
			List<String> dynamicRoleList) throws AppException {
		if (dynamicRoleList == null || dynamicRoleList.size() == 0) {
			return false;
		}
		boolean found = false;
		Sql sql = new Sql();
		for (int i = 0; i < dynamicRoleList.size(); i++) {
			String roleid = dynamicRoleList.get(i);
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			sqlBF.append("SELECT 1  ");
			sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership d  ");
			sqlBF.append("WHERE d.group_id_=? ");
			sqlBF.append("      AND d.user_id_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, roleid);
			sql.setString(2, userid);
			DataStore ryDS = sql.executeQuery();
			if (ryDS != null && ryDS.rowCount() > 0) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 根据需要计算分类码
	 * @param tid
	 * @param eid
	 * @param tocdmbh
	 * @param wso_fullname
	 * @return
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	private String calculateTOCCode(String tid, String eid, String tocdmbh, String wso_fullname) throws AppException, BusinessException {
		String toccode = "";
		try {
			// Loads the class by name, creates it with its no-argument constructor and calls its
			// declared calculateTOCCode(String, String, String).
			Class<?> wsoClass = Class.forName(wso_fullname);
			Method method = wsoClass.getDeclaredMethod("calculateTOCCode",String.class,String.class,String.class);
			toccode = (String) method.invoke(wsoClass.newInstance(), tid, eid, tocdmbh);
		} catch (SecurityException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		} catch (IllegalArgumentException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		} catch (ClassNotFoundException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		} catch (NoSuchMethodException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		} catch (IllegalAccessException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		} catch (InvocationTargetException e) {
			// An AppException or BusinessException thrown inside the invoked method is rethrown
			// unchanged, and any other cause is wrapped in AppException.
			Throwable t = e.getCause();
			if (t instanceof BusinessException){
		           throw (BusinessException)t;
		    } else if(t instanceof AppException){
		    	throw (AppException)t;
		    } else {
		    	throw new AppException(t);
		    }
		} catch (InstantiationException e) {
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]时出错："+e);
		}
		// A null or empty result is treated as an error, so callers always receive a non-empty
		// code.
		if(toccode==null||"".equals(toccode)){
			throw new AppException("调用["+wso_fullname+"]中的方法[calculateTOCCode]出错，返回的toccode为空。"); 
		}
		return toccode;
	}
	
	public DataStore getCandidateRoleList(String bljgid, String pdid, String dptdid, String toccode) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		sqlBF.setLength(0);
		// bljgid is the first parameter because its placeholder sits in the select list, ahead of
		// the where clause.
		sqlBF.append("select t.roleid||t.roleeffectmode||?  roleid ");
		sqlBF.append("from bpzone.dutyposition_task_role t   ");
		sqlBF.append("where t.pdid=?  ");
		sqlBF.append("      and t.dptdid=? ");
		// The toccode filter and its fourth parameter are added together, so an empty or null code
		// returns roles for every toccode.
		boolean hasToccode = toccode != null && !"".equals(toccode);
		if(hasToccode) {
			sqlBF.append("  and t.toccode=? ");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, bljgid);
		sql.setString(2, pdid);
		sql.setString(3, dptdid);
		if(hasToccode) {
			sql.setString(4, toccode);
		}
		return sql.executeQuery();
	}
	
	/**
	 * 用流程变量的值替换标题中的${变量名}，取不到值的变量保持原样
	 * @param utptitle
	 * @return
	 */
	private String replaceVarName(DelegateTask delegateTask, String utptitle){
		// The text after each closing brace is handled recursively. For example, "Audit ${a} ${b}"
		// with a = "X" and b unset gives "Audit X ${b}". An unclosed "${" leaves the rest
		// unchanged. Variable values are converted to String.
		int locate_begin = utptitle.indexOf("${");
		if(locate_begin<0){
			return utptitle;
		}else{
			int locate_end = utptitle.indexOf("}", locate_begin);
			if(locate_end<0){
				return utptitle;
			}else{
				String varName = utptitle.substring(locate_begin+2,locate_end);
				Object varValueObj = delegateTask.getVariable(varName);
				String varValue = "";
				if(varValueObj!=null){
					varValue = String.valueOf(varValueObj);
				}else{
					// Unset variables keep their placeholder text, so the title still shows which
					// value was missing.
					varValue = "${"+varName+"}";
				}
				// Only the remaining text after the closing brace is searched again, so a
				// substituted value that contains "${" is not expanded.
				utptitle = utptitle.substring(0,locate_begin)+varValue+replaceVarName(delegateTask, utptitle.substring(locate_end+1));
			}
		}
		return utptitle;
	}
}
