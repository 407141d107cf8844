/*
 * Works out what the current user sees after finishing a workflow step: a task to open directly, a
 * list of tasks to pick from, or a message with a status code. The result is built in a
 * FlowTokenBean, and getFlowToken returns it as a DataObject. getFlowToken picks one of three
 * paths from the prior task id, execution id and process instance id. It then usually hands an
 * execution id to getFlowTokenFaceEi, which probes the execution's own task, a waiting task_type
 * '1' node, its descendants and finally its ancestors. Each probe is a query over the Activiti
 * tables joined with bpzone addition tables, run through the inherited sql statement by setting
 * the text, binding and executing before the next query. addCBToToken attaches a desktop callback
 * with process variables when no task is to be opened, and getWorklist turns a JSON list of tasks
 * into a DataStore.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowTokenBPO extends BPO
{
	/**
	 * Task id of the step just finished. getFlowToken overwrites it at the start of every call, so
	 * it holds the current request's value only while that call's helpers run on this instance.
	 */
	private String pretid="";
	
	/**
	 * Reads piid, eid and tid from para and returns the token as a DataObject. If tid still names
	 * a running task, the step only claimed or released it. Otherwise, if eid has a
	 * bpzone.ei_addition row, the search starts from an execution. Otherwise the root process
	 * decides, through a followed process or its voided flag.
	 */
	public DataObject getFlowToken(DataObject para) throws Exception
	{
		
		String prepiid =para.getString("piid");
		String preeid =para.getString("eid");
		pretid = para.getString("tid");
		StringBuffer sqlBF=new StringBuffer();
		//原任务仍存在：只是签领或退领，未流转
		sqlBF.setLength(0);
		sqlBF.append("select t.assignee_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
		sqlBF.append("WHERE t.id_=? ");
		DataStore tmpds;
		sql.setSql(sqlBF.toString());
		sql.setString(1, pretid);
		tmpds=sql.executeQuery();	
		if(tmpds!=null && tmpds.rowCount()>0) {
			FlowTokenBean ftBean=new FlowTokenBean();
			String assignee = tmpds.getString(0, "assignee_");
			// Three outcomes: an assignee equal to the current user keeps the claim; any other
			// assignee is shown by Activiti name (getActivitiUserName throws if that id has no
			// act_id_user row); a null or empty assignee means anyone entitled may take the task.
			if(assignee!=null&&!"".equals(assignee))
			{
				if(assignee.equals(this.getUser().getUserid()))
					ftBean.setMsgText("保持签领，此任务仍由您负责办理。");
				else
					ftBean.setMsgText("此任务已调整为由"+getActivitiUserName(assignee)+"负责办理。");
			}
			else
				ftBean.setMsgText("您已退领任务，此任务可以由所有有权人办理。");
			// On this path the bean never gets a task to open, so the callback is attached
			// unconditionally.
			addCBToToken(preeid,prepiid,ftBean);
			return ftBean.getTokenDo();
		}
		else //pretid road one
		{
		
		// doAT is called on both remaining paths, before the ei_addition check. Its returned
		// execution id, not preeid, is where the follow-up search of path one starts.
		String atPassedHighestAncestorEid = ProcessUtil.doAT(preeid, this.getUser());

		//eid在bpzone.ei_addition中有记录时，根据eid找后续待办
		sqlBF.setLength(0);
		// Only whether eid has a row here decides between the two remaining paths.
		sqlBF.append("select t.rootpiid from bpzone.ei_addition t where t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, preeid);
		tmpds=sql.executeQuery();	
		if(tmpds!=null && tmpds.rowCount()>0) {
			FlowTokenBean ftBean=getFlowTokenFaceEi(atPassedHighestAncestorEid);
			
			//既没有可直接打开的待办，也没有工作项时，补充本业务中其它分支的待办
			if("".equals(ftBean.getTidToOpen())
					&& ftBean.getWorklistCount()==0) 
			{	
				// Tasks from sibling branches of the same root process are appended as worklist
				// items to the bean the search returned.
				addCosetWLToToken(preeid,ftBean);
				//找到了其它分支的待办
				if(ftBean.getWorklistCount() >0)    
				{
					// The count comes from the worklist just filled; for example, two sibling
					// tasks give a message naming 2 other branches. Status 1 is set, so the result
					// still reads as work pending.
					ftBean.setMsgText("本业务分支已处理完成。您在本业务中，另有"+ftBean.getWorklistCount()+"个业务分支待办。");	
					ftBean.setTZFlowTokenStatus("1");
				}
				else if( (ftBean.getMsgText()==null || "".equals(ftBean.getMsgText())) )
				{
					//尚无提示信息
					ftBean.setMsgText("本业务分支已处理完成。"); 
					// Reached only when no sibling task was found and the search left no message,
					// so a message set earlier, such as a waiting-node notice, is kept together
					// with its status.
					ftBean.setTZFlowTokenStatus("1");
				}
			}
			
			//没有可直接打开的待办时，设置回调
			if("".equals(ftBean.getTidToOpen()))
				addCBToToken(preeid,prepiid,ftBean); 
			
			return ftBean.getTokenDo();
		}
		else					 //pretid road two
		{
			
			// Climbs super_process_instance_id_ links in the history table starting from prepiid.
			// For example, A under B under C yields C after three queries: A gives B, B gives C,
			// and C has no parent.
			String rootPiid = prepiid;
			//取得根流程实例id
			while(true)
			{
				sqlBF.setLength(0);
				sqlBF.append("select t.super_process_instance_id_ parentpiid  ");
				sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t  ");
				sqlBF.append("where t.proc_inst_id_=?  ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, rootPiid);
				DataStore tmpDS = sql.executeQuery();
				// A missing history row also ends the climb, leaving the last id found as the
				// root.
				if(tmpDS!=null && tmpDS.rowCount()!=0) {
					String parentpiid =tmpDS.getString(0, "parentpiid");
					if(parentpiid == null || "".equals(parentpiid)) {
						break;
					}
					else {
						rootPiid = parentpiid;
					}
				}
				else
				{
					break;
				}
			}
			
			// createFollowedProcess returns null when the root has no followed process. Otherwise
			// the new instance id is searched as an execution id, so a task in it that the user
			// may handle can be opened directly.
			String fppiid = createFollowedProcess(rootPiid);			
			if(fppiid != null && !("".equals(fppiid)))   //已生成核后批流程实例
			{					
				FlowTokenBean ftBean=getFlowTokenFaceEi(fppiid);
				if("".equals(ftBean.getTidToOpen()))
					addCBToToken(preeid,prepiid,ftBean);
				return ftBean.getTokenDo();						
			}
			else  //无核后批流程
			{
				// With no followed process, the zfbz column of pi_hi_addition for prepiid, not the
				// root, tells the cases apart: "1" means a voided business with status 3, anything
				// else an ended one with status 2. A missing row also counts as ended.
				sqlBF.setLength(0);
				sqlBF.append("select zfbz ");
				sqlBF.append("from bpzone.pi_hi_addition t  ");
				sqlBF.append("where t.piid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, prepiid);
				tmpds = sql.executeQuery();
				FlowTokenBean ftBean=new FlowTokenBean();
				if(tmpds!=null && tmpds.rowCount()!=0) {
					String zfbz=tmpds.getString(0, "zfbz");
					if(zfbz!=null && "1".equals(zfbz) ) {
						ftBean.setMsgText("业务已作废。");	
						ftBean.setTZFlowTokenStatus("3");
					}
					else
					{
						ftBean.setMsgText("业务已结束。");	
						ftBean.setTZFlowTokenStatus("2");
					}
						
				}
				else
				{
					ftBean.setMsgText("业务已结束。");	
					ftBean.setTZFlowTokenStatus("2");
				}
				if("".equals(ftBean.getTidToOpen()))
					addCBToToken(preeid,prepiid,ftBean);
				return ftBean.getTokenDo();
			}
		}
		}
	}
	
	/**
	 * 根据一个eid，查找后续待办
	 */
	private FlowTokenBean getFlowTokenFaceEi(String eid) throws Exception{
		//eid上有待办时，根据待办确定结果
		StringBuffer sqlBF=new StringBuffer();
		// Probes run in a fixed order and the first hit decides: a task on eid itself; eid parked
		// at a task_type '1' node; eid still running, which sends the search to its descendants;
		// and eid gone while its root is still in act_ru_execution, which sends it to its
		// ancestors. If none hits, the business is reported ended with status 2.
		DataStore tidDS;
		sqlBF.setLength(0);
		sqlBF.append("select t.id_ tid from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t ");
		sqlBF.append("WHERE t.execution_id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		tidDS=sql.executeQuery();
		// If several tasks share this execution, only the first row is used.
		if(tidDS!=null && tidDS.rowCount()>0)
			return getTokenFaceTi(tidDS.getString(0,"tid"));	
		else {					
			//执行实例停在多例节点（task_type='1'）上，业务等候该节点
			sqlBF.setLength(0);
			sqlBF.append("select b.id_, a.tdlabel  ");
			sqlBF.append("from bpzone.task_point a,  ");
			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b  ");
			sqlBF.append("where a.task_def_key_=b.act_id_    ");
			sqlBF.append("      and a.task_type='1'  ");
			sqlBF.append("     and b.id_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			DataStore rtDS=sql.executeQuery();	
			if(rtDS!=null && rtDS.rowCount()>0) {
				FlowTokenBean ftBean=new FlowTokenBean();
				// tdlabel comes from the task_point row joined on the execution's current activity
				// and names the node being waited on.
				ftBean.setMsgText("本岗工作完成，业务等候【"+rtDS.getString(0, "tdlabel")+"】。");	
				ftBean.setTZFlowTokenStatus("1");
				return ftBean;
			}
			else {
				sqlBF.setLength(0);
				sqlBF.append("select id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
				sqlBF.append("WHERE t.id_=?  ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, eid);
				DataStore eiDS=sql.executeQuery();
				//执行实例仍存在，找其后代中的任务
				if(eiDS!=null && eiDS.rowCount()>0) {	
					return getTokenFaceEiWithDescendant(eid);
				}
				else {							
					//执行实例已不存在，根流程仍在运行时找其祖先中的任务
					sqlBF.setLength(0);
					// The root id recorded in ei_addition is looked up among running executions. A
					// root still present means only this branch ended, so its ancestors may hold
					// the next task.
					sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
					sqlBF.append("WHERE t.eid=? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, eid);
					eiDS=sql.executeQuery();
					if(eiDS!=null && eiDS.rowCount()>0) {
						sqlBF.setLength(0);
						sqlBF.append("select id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
						sqlBF.append("WHERE t.id_=?  ");
						sql.setSql(sqlBF.toString());
						sql.setString(1, eiDS.getString(0,"rootpiid"));
						DataStore eiDS1=sql.executeQuery();
						if(eiDS1!=null && eiDS1.rowCount()>0) {
							return getTokenFaceEiWithAncestor(eid);
						}
					}
					
					// Reached both when ei_addition has no row for eid and when the root execution
					// is no longer running.
					FlowTokenBean ftBean=new FlowTokenBean();
					ftBean.setMsgText("业务已结束。");	
					ftBean.setTZFlowTokenStatus("2");
					return ftBean;
				}
			}
		}
	}
	//根据一个tid，确定可打开的待办或提示信息
	private FlowTokenBean getTokenFaceTi(String tid) throws AppException {
		// Turns one task id into either a task to open or a message. A task assigned to the
		// current user, or unassigned with the user as a valid candidate, is opened. A task
		// assigned to someone else gives that person's name. Otherwise the message names the duty
		// position and lists every candidate group and user. A tid with no running task raises
		// AppException.
		FlowTokenBean ftBean = new FlowTokenBean();
		boolean istz=false;
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.assignee_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
		sqlBF.append("WHERE t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if(tmpds!=null && tmpds.rowCount()!=0){
			String assignee = tmpds.getString(0, "assignee_");
			if(assignee!=null&&!"".equals(assignee))
			{
				if(assignee.equals(this.getUser().getUserid()))
				{
					if(istz) {
						ProcessTool ptool=new ProcessTool();
						if(ptool.isChangeDP(pretid, tid)) {
							ftBean.setTZFlowTokenStatus("1");
							return ftBean;
						}
						ftBean.setTidToOpen(tid);
					}
					ftBean.setTidToOpen(tid);
					
				}
				else
					ftBean.setMsgText(getActivitiUserName(assignee)+"已签领了任务。");	
			}
			else
			{
				// isCandidateUserForTi also rejects the user recorded as the task's exclusiveuser,
				// which is why isExclusiveUserOfTi is asked next to choose between the two
				// wordings.
				if(isCandidateUserForTi(tid)) {	
					if(istz) {
						ProcessTool ptool=new ProcessTool();
						if(ptool.isChangeDP(pretid, tid)) {
							ftBean.setTZFlowTokenStatus("1");
							return ftBean;
						}
						ftBean.setTidToOpen(tid);
					}
					ftBean.setTidToOpen(tid);
				}
				else {		//当前用户无权办理此任务
					ftBean=new FlowTokenBean();
					if(isExclusiveUserOfTi(tid)) {
						ftBean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tid)+"】继续处理，此岗AB角回避。");	
						ftBean.setTZFlowTokenStatus("1");
					}
					else {
						ftBean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tid)+"】继续处理。");	
						ftBean.setTZFlowTokenStatus("1");
					}
					
					// Both halves of the union bind tid, so parameters 1 and 2 are the same id.
					// Group candidates show the group name and user candidates the user's last_
					// name, each formatted as "[id]：name".
					sqlBF.setLength(0);
					if(DatabaseSessionUtil.getDBType() == 0)
					{
						sqlBF.append("select '['||b.id_ || ']：'|| b.name_ candidatename  ");
						sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a,  ");
						sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group b  ");
						sqlBF.append("where a.group_id_=b.id_   ");
						sqlBF.append("      and a.task_id_=?  ");
						sqlBF.append("      and a.type_='candidate'  ");
						sqlBF.append("union              ");
						sqlBF.append("select  '['||m.id_ || ']：'||  n.last_ candidatename  ");
						sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink m,  ");
						sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user n  ");
						sqlBF.append("where m.user_id_=n.id_  ");
						sqlBF.append("      and m.task_id_=?  ");
						sqlBF.append("      and m.type_='candidate' ");
					}
					else if(DatabaseSessionUtil.getDBType() == 1)
					{
						// COALESCE keeps a null id or name from making the whole label null under
						// this dialect's || concatenation.
						sqlBF.append("select '['|| COALESCE(b.id_,'') || ']：'|| COALESCE(b.name_,'') candidatename  ");
						sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink a,  ");
						sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group b  ");
						sqlBF.append("where a.group_id_=b.id_   ");
						sqlBF.append("      and a.task_id_=?  ");
						sqlBF.append("      and a.type_='candidate'  ");
						sqlBF.append("union              ");
						sqlBF.append("select  '['|| COALESCE(m.id_,'') || ']：'||  COALESCE(n.last_,'') candidatename  ");
						sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink m,  ");
						sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user n  ");
						sqlBF.append("where m.user_id_=n.id_  ");
						sqlBF.append("      and m.task_id_=?  ");
						sqlBF.append("      and m.type_='candidate' ");
					}
					else
					{
						// Only DB types 0 and 1 have a query; any other value fails here before
						// anything is bound.
						throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
								DatabaseSessionUtil.getDBType()+"】，不支持。");
					}
	
					sql.setSql(sqlBF.toString());
					sql.setString(1, tid);
					sql.setString(2, tid);
					tmpds = sql.executeQuery();
					// The heading is added even when the query returns no rows, which leaves a
					// detail list holding only the heading.
					if(tmpds!=null) {
						ftBean.addMsgDetail("有权办理人：");
						for(int i=0;i<tmpds.rowCount();i++) {
							String candidatename = tmpds.getString(i, "candidatename");
							ftBean.addMsgDetail("   "+candidatename);
						}
					}
				}
			}
		}
		else
		{
			// A missing task row is raised as an error rather than turned into a message.
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceTi】，寻找新tid时出现异常，参数【tid="+tid+"】。");
		}
		return ftBean;
	}
	
	/**
	 * 得到Activiti中用户名称
	 */
	private String getActivitiUserName(String activitiUserid) throws AppException {
		// Builds the display name as first_ followed directly by last_, with no separator. Under
		// DB type 1 each part is wrapped in COALESCE so one null part does not null the whole
		// name. An unknown user id raises AppException rather than returning an empty name.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType() == 0)
		{
			sqlBF.append("select t.first_||t.last_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
			sqlBF.append("WHERE t.id_=? ");
		}
		else if(DatabaseSessionUtil.getDBType() == 1)
		{
			sqlBF.append("select COALESCE(t.first_, '') || COALESCE(t.last_,'') username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
			sqlBF.append("WHERE t.id_=? ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
					DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, activitiUserid);
		DataStore tmpds = sql.executeQuery();	
		if(tmpds==null || tmpds.rowCount()==0) 
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getActivitiUserName】出错，Activiti中不存在id为【"+activitiUserid+"】的用户信息。");
		return tmpds.getString(0, "username");
	}
	/**
	 * 判断当前用户 是 任务的“AB角回避”的人吗
	 */
	private boolean isExclusiveUserOfTi(String tid) throws AppException {
		// Reads exclusiveuser from bpzone.ti_view for the task. No row, a null value or a
		// different user all give false; only an exact match with the current user id gives true.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("SELECT tia.exclusiveuser  ");
		sqlBF.append(" from bpzone.ti_view tia   ");
		sqlBF.append("WHERE  tia.tid= ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();	
		if(tmpds==null || tmpds.rowCount()==0) 
			return false;
		else
		{
			String exclusiveuser = tmpds.getString(0, "exclusiveuser");
			if(exclusiveuser==null || !exclusiveuser.equals(this.getUser().getUserid()))
				return false;
			else
				return true;
		}
	}
	
	/**
	 * 判断当前用户是否是此任务的合理候选人
	 * 	任务未签领或由当前用户签领
	 *  exclusiveuser用户 不能是 处理用户
	 */
	private boolean isCandidateUserForTi(String tid) throws AppException {
		// One query checks every condition together: the task exists and has a ti_addition row; it
		// is unassigned, empty or assigned to the user; the user is not its exclusiveuser (null
		// becomes '-'); and an identity link either names the user as candidate or points to a
		// group the user belongs to. Any returned row means true.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType() == 0)
		{
			sqlBF.append("SELECT A.ID_  ");
			sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_TASK A,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("WHERE  a.id_= ? ");
			sqlBF.append("      AND tia.tid= ?  ");
			sqlBF.append("      and (A.ASSIGNEE_ IS NULL OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
			sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("      AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                 WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		}
		else if(DatabaseSessionUtil.getDBType() == 1)
		{
			sqlBF.append("SELECT A.ID_  ");
			sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_TASK A,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("WHERE  a.id_= ? ");
			sqlBF.append("      AND tia.tid= ?  ");
			sqlBF.append("      and (A.ASSIGNEE_ IS NULL  OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
			sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("      AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                 WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
					DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setSql(sqlBF.toString());
		// Bind order follows the placeholders: tid for the task and for ti_addition, then the user
		// id for the assignee test, the exclusiveuser test, the direct candidate test and the
		// membership test.
		String userid = this.getUser().getUserid();
		sql.setString(1, tid);
		sql.setString(2, tid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		sql.setString(6, userid);
		DataStore tmpds = sql.executeQuery();	
		if(tmpds==null || tmpds.rowCount()==0)
			return false;
		else
			return true;
	}
	
	/**
	 * 根据tid代表的任务，找岗位中文名
	 */
	private String getDPLabel(String tid) throws AppException
	{
		// Maps the task's definition key to task_point, then matches pdid and dptdid in
		// dutyposition_task to get the duty position label. The first row wins, and no row raises
		// AppException.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select c.dptdlabel   ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, ");
		sqlBF.append("     bpzone.task_point b, ");
		sqlBF.append("     bpzone.dutyposition_task c ");
		sqlBF.append("WHERE a.id_=? ");
		sqlBF.append("      AND a.task_def_key_=b.task_def_key_ ");
		sqlBF.append("      AND b.pdid=c.pdid ");
		sqlBF.append("      AND b.dptdid=c.dptdid ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();	
		if(tmpds==null || tmpds.rowCount()==0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getDPLabel】出错，没有找到tid为【"+tid+"】的岗位信息。");
		return tmpds.getString(0, "dptdlabel");
	}
	
	/**
	 * 根据eid,找eid的后代中的任务 （本eid没有对应的act_ru_task）
	 */
	private FlowTokenBean getTokenFaceEiWithDescendant(String eid) throws AppException{
		// Looks below eid in three steps, each used only if the previous one found nothing. First
		// come tasks the user may handle, which become worklist items. Next come any other tasks,
		// which yield a message naming a duty position. Last come executions waiting at task_type
		// '1' nodes. A descendant is an execution of the same root whose ancestoreid contains "."
		// + eid + "."; for example, eid E matches ".R.E.F.".
		FlowTokenBean bean = new FlowTokenBean();
		
		StringBuffer sqlBF=new StringBuffer();
		DataStore eiRootDS;
		DataStore tmpds;
		DataStore tmpds1;
		String rootpiid;
		
		sqlBF.setLength(0);
		sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		eiRootDS=sql.executeQuery();
		// eid must have an ei_addition row, because its rootpiid scopes every query below.
		if(eiRootDS==null || eiRootDS.rowCount()==0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【"+eid+"】的信息。");
		rootpiid = eiRootDS.getString(0, "rootpiid");

		//后代中当前用户可办理的待办
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType() == 0)
		{
			sqlBF.append("select a.id_ , a.description_ ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("where a.id_=tia.tid   ");
			sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
			sqlBF.append("               where  b.eid=a.execution_id_ ");
			sqlBF.append("                      and b.rootpiid=?    ");
			sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
			// nvl(ASSIGNEE_, user) = user holds when the task is unassigned or assigned to the
			// user. It is the same rule isCandidateUserForTi writes with OR.
			sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
			sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		}
		else if(DatabaseSessionUtil.getDBType() == 1)
		{
			sqlBF.append("select a.id_ , a.description_ ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("where a.id_=tia.tid   ");
			sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
			sqlBF.append("               where  b.eid=a.execution_id_ ");
			sqlBF.append("                      and b.rootpiid=?    ");
			sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
			sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
			sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
					DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		String userid = this.getUser().getUserid();
		// Placeholders in order: rootpiid, eid for the ancestry pattern, then the user id five
		// times for the assignee default, assignee match, exclusiveuser, candidate user and
		// membership tests.
		sql.setString(1, rootpiid);
		sql.setString(2, eid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		sql.setString(6, userid);
		sql.setString(7, userid);
		tmpds = sql.executeQuery();
		if(tmpds!=null && tmpds.rowCount()>0) {
			for(int i=0;i<tmpds.rowCount();i++) 
				bean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
			bean.convertWlToTidWhenSingleWi(); //如果工作项只有一个，转成待办
			return bean;
		}
		//后代中的其它任务
		sqlBF.setLength(0);
		// This query drops the user, exclusiveuser and identity-link conditions, so it finds every
		// running task below eid, whoever may handle it.
		sqlBF.append("select a.id_ tid ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a   ");
		sqlBF.append("where exists ( select * from  bpzone.ei_addition b ");
		sqlBF.append("               where  b.eid=a.execution_id_ ");
		sqlBF.append("                      and b.rootpiid=?    ");
		sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, rootpiid);
		sql.setString(2, eid);
		tmpds1 = sql.executeQuery();
		if(tmpds1!=null && tmpds1.rowCount()>0) {
			// One task gives its duty position. Several give the count plus the first row's
			// position; for example, 3 tasks read as 3 tasks handed to that position and others.
			if(tmpds1.rowCount()==1) {
				bean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tmpds1.getString(0, "tid"))+"】继续处理。");	
				bean.setTZFlowTokenStatus("1");
			}
			else
			{
				bean.setMsgText("本岗工作完成，形成"+tmpds1.rowCount()+"个任务，转给【"+getDPLabel(tmpds1.getString(0, "tid"))+"】等岗位继续处理。");	
				bean.setTZFlowTokenStatus("1");
			}
		}
		else
		{	
			//后代中没有任务，就返回等候中的多例节点名称
			sqlBF.setLength(0);
			// Same descendant pattern as above, applied to executions whose current activity is a
			// task_type '1' point rather than to tasks.
			sqlBF.append("SELECT a.act_id_ task_def_key_, c.tdlabel   ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ,   ");
			sqlBF.append("     bpzone.task_point c    ");
			sqlBF.append("where a.act_id_=c.task_def_key_  ");
			sqlBF.append("      and c.task_type='1'  ");
			sqlBF.append("      AND exists ( select * from  bpzone.ei_addition b     ");
			sqlBF.append("               where  b.eid=a.id_    ");
			sqlBF.append("                      and b.rootpiid=?        ");
			sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, rootpiid);
			sql.setString(2, eid);
			tmpds1 = sql.executeQuery();
			if(tmpds1!=null && tmpds1.rowCount()>0) {
				// With several waiting nodes only the first row's label is named, followed by a
				// trailing "and others".
				if(tmpds1.rowCount()==1) {
					bean.setMsgText("本岗工作完成，业务等候【"+tmpds1.getString(0, "tdlabel")+"】。");	
					bean.setTZFlowTokenStatus("1");
				}
				else
				{
					bean.setMsgText("本岗工作完成，业务等候【"+tmpds1.getString(0, "tdlabel")+"】等。");	
					bean.setTZFlowTokenStatus("1");
				}
					
			}
			else {
				// Nothing was found below eid, so the caller gets a bean with no message, no task
				// and no worklist item.
				bean = new FlowTokenBean();
			}
		}
		return bean;
	}
	
	/**
	 * 根据eid,找eid的祖先中的任务 （本eid的执行实例已不存在）
	 */
	private FlowTokenBean getTokenFaceEiWithAncestor(String eid) throws AppException{
		// Reads eid's rootpiid and ancestoreid, then reverses the descendant pattern. An execution
		// of the same root is an ancestor when eid's ancestoreid contains "." + its id + "."; for
		// example, ".R.E1.E2." matches E1. A task on such an ancestor goes through getTokenFaceTi.
		// Failing that, an ancestor waiting at a task_type '1' node is named. Otherwise a generic
		// work-done message with status 1 is given.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.append("SELECT t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore eiRootDS=sql.executeQuery();
		if(eiRootDS==null || eiRootDS.rowCount()==0)
			throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【"+eid+"】的信息。");
		String rootpiid = eiRootDS.getString(0, "rootpiid");
		String ancestoreid = eiRootDS.getString(0, "ancestoreid");
		
		//祖先上的任务
		sqlBF.setLength(0);
		sqlBF.append("select b.id_ tid ");
		sqlBF.append("from bpzone.ei_addition a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task b ");
		sqlBF.append("WHERE rootpiid=?  ");
		sqlBF.append("      AND a.eid=b.execution_id_ ");
		sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, rootpiid);
		sql.setString(2, ancestoreid);
		DataStore tmpds = sql.executeQuery();
		FlowTokenBean ftBean;
		if(tmpds!=null && tmpds.rowCount()>0) {
			// Only the first ancestor task returned is considered. The query has no ordering, so
			// with several candidates the database decides which comes first.
			ftBean = getTokenFaceTi(tmpds.getString(0, "tid"));
		}
		else
		{
			//祖先停在多例节点上
			sqlBF.setLength(0);
			sqlBF.append("SELECT b.act_id_ task_def_key_ ,c.tdlabel  ");
			sqlBF.append("from bpzone.ei_addition a,   ");
			sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b,  ");
			sqlBF.append("     bpzone.task_point c   ");
			sqlBF.append("WHERE rootpiid=?    ");
			sqlBF.append("      AND a.eid=b.id_   ");
			sqlBF.append("      and b.act_id_=c.task_def_key_  ");
			sqlBF.append("      and c.task_type='1'  ");
			sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, rootpiid);
			sql.setString(2, ancestoreid);
			tmpds = sql.executeQuery();
			if(tmpds!=null && tmpds.rowCount()>0) {
				ftBean=new FlowTokenBean();
				ftBean.setMsgText("本岗工作完成，业务等候【"+tmpds.getString(0, "tdlabel")+"】。");	
				ftBean.setTZFlowTokenStatus("1");
			}
			else
			{
				ftBean=new FlowTokenBean();
				ftBean.setMsgText("本岗工作完成。");	
				ftBean.setTZFlowTokenStatus("1");
			}
		}
		return ftBean;
	}
	
	/**
	 * 查找同一根流程中其它分支上当前用户可办理的待办，加入工作项
	 */
	private void addCosetWLToToken(String eid, FlowTokenBean ftBean) throws AppException {
		// Appends to ftBean, without clearing it, the tasks the user may handle on other branches
		// of eid's root process. These are executions that are neither below eid (their
		// ancestoreid lacks "." + eid + ".") nor above it (eid's ancestoreid lacks their id).
		// Nothing is added when eid has no ei_addition row or is itself the root.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		DataStore eiRootDS;
		String rootpiid;
		String ancestoreid;
		DataStore tmpds;
		sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		eiRootDS=sql.executeQuery();
		if(eiRootDS==null || eiRootDS.rowCount()==0)  return;    //找不到eid的附加信息
		rootpiid = eiRootDS.getString(0, "rootpiid");
		ancestoreid = eiRootDS.getString(0, "ancestoreid");
		if(rootpiid.equals(eid)) return;                           //eid即根流程实例
		sqlBF.setLength(0);
		if(DatabaseSessionUtil.getDBType() == 0)
		{
			sqlBF.append("select a.id_ , a.description_ ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("where a.id_=tia.tid   ");
			sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
			sqlBF.append("               where  b.eid=a.execution_id_ ");
			sqlBF.append("                      and b.rootpiid=?    ");
			sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
			sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
			sqlBF.append("                      ) ");
			sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
			sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");		
		}
		else if(DatabaseSessionUtil.getDBType() == 1)
		{
			sqlBF.append("select a.id_ , a.description_ ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
			sqlBF.append("     bpzone.ti_addition tia   ");
			sqlBF.append("where a.id_=tia.tid   ");
			sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
			sqlBF.append("               where  b.eid=a.execution_id_ ");
			sqlBF.append("                      and b.rootpiid=?    ");
			sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
			sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
			sqlBF.append("                      ) ");
			sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
			sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
			sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
			sqlBF.append("		                WHERE A.ID_ = C.TASK_ID_     ");
			sqlBF.append("		                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
			sqlBF.append("		                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
			sqlBF.append("		                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
			sqlBF.append("		                                    WHERE D.USER_ID_ = ?      ");
			sqlBF.append("		                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");		
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
					DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		String userid = this.getUser().getUserid();
		sql.setString(1, rootpiid);
		sql.setString(2, eid);
		// Bind order: rootpiid, eid for the descendant test, eid's ancestoreid for the ancestor
		// test, then the user id five times as in getTokenFaceEiWithDescendant.
		sql.setString(3, ancestoreid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		sql.setString(6, userid);
		sql.setString(7, userid);
		sql.setString(8, userid);
		tmpds = sql.executeQuery();
		if(tmpds!=null && tmpds.rowCount()>0) {
			for(int i=0;i<tmpds.rowCount();i++)
				ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
		}
	}
	
	/**
	 * 根据eid配置的桌面调整回调，设置回调及流程变量
	 */
	private void addCBToToken(String eid, String piid, FlowTokenBean ftBean) throws AppException {
		// Looks up the desktop-adjust callback configured for eid in bpzone.ei_callback. Only when
		// both desktopadjustjsp and desktopadjustjs are non-empty does it set the callback on the
		// bean and pass it the process variables of piid. With no row, or with either value empty,
		// the bean is left unchanged.
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.desktopadjustjsp, t.desktopadjustjs  ");
		sqlBF.append("from bpzone.ei_callback t ");
		sqlBF.append("WHERE t.eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore tmpds = sql.executeQuery();
		if(tmpds!=null && tmpds.rowCount()!=0) {
			String desktopadjustjsp = tmpds.getString(0, "desktopadjustjsp");
			String desktopadjustjs = tmpds.getString(0, "desktopadjustjs");
			if(desktopadjustjsp!=null && !"".equals(desktopadjustjsp) && desktopadjustjs!=null
					&& !"".equals(desktopadjustjs)) {
				ftBean.setCallBack(desktopadjustjsp, desktopadjustjs);
				// Variables come from the default WorkflowAPI for piid. Keys starting with "_",
				// plus the keys FlowPath and pathkey, are not passed on.
				WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
				DataObject varResult = wfAPI.getProcessVars(piid);
				Iterator<?> keyset = varResult.keySet().iterator();
				//跳过内部变量
				while(keyset.hasNext()) {
					String key = (String) keyset.next();
					if(!key.startsWith("_") && !key.equals("FlowPath") && !key.equals("pathkey")) {
						Object value = varResult.get(key);
						ftBean.addDesktopadjustjsVar(key, value);
					}
				}
				// piid is added after the loop, so the callback receives the instance id alongside
				// the copied variables.
				ftBean.addDesktopadjustjsVar("piid", piid);
			}
		}
	}
	
	/**
	 * 生成“核后批”流程
	 * @param piid 根流程实例id
	 * @return 核后批流程的piid，无核后批流程时为null
	 */
	private String createFollowedProcess(String piid) throws Exception
	{	
		// Asks FollowedProcessBPO whether the root has a followed process. A flag of "0" yields
		// null; any other flag, including null, counts as having one. The followed process's
		// DataObject is then stored into itself under "inpara" and passed to
		// ProcessBPO.createPIImpl for the current user. The new piid goes through ProcessUtil.doAT
		// before being returned.
		FollowedProcessBPO fbpo = new FollowedProcessBPO();
		DataObject fppara = new DataObject();
		fppara.put("piid", piid); 
		String isfp = fbpo.isHaveFollowedProcess(fppara).getString("flag"); //是否有核后批流程
		String fppiid;
		if("0".equals(isfp)) //无核后批流程
		{
			fppiid=null;
		}
		else //有核后批流程
		{
			DataObject fpObj = fbpo.getFollowedProcess(fppara);
						
			fpObj.put("inpara", fpObj); 
			//开启核后批流程
			BPO proBPO = newBPO(ProcessBPO.class);
			fppiid=proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, this.getUser()).getString("piid");
			ProcessUtil.doAT(fppiid, this.getUser());
		}
		return fppiid;
	}
	
	/**
	 * 从表格中获取待办
	 * @param para 其中worklist 结构[{"tid":"tid999","label":"label1"},{"tid":"tid333","label":"label2"}]
	 * @return
	 * @throws AppException
	 * @throws JSONException 
	 */
	public DataObject getWorklist(DataObject para) throws AppException, JSONException {
		//第一步：解析传递过来的参数，json中组装一个workliststr 表示 待办的数组
		String workliststr = para.getString("worklist");   
		//第二步： 从worklist string 数组 转成DataStore
		DataStore worklistds = new DataStore();
		JSONArray jsonArray = new JSONArray(workliststr);
		for (int i = 0; i < jsonArray.length(); i++) {
		    JSONObject myjObject = jsonArray.getJSONObject(i);
		    String tid = myjObject.getString("tid");
		    String label = myjObject.getString("label");
		    worklistds.put(i, "tid", tid);
		    worklistds.put(i, "todoabstractmodel", label);
		}	
		//第三步：组装给前端数据
		DataObject result = new DataObject();
		// The result holds only this DataStore, under the key worklistds.
		result.put("worklistds", worklistds);
		return result;
	}
	
	/**
	 * Requires a non-empty piid and throws AppException otherwise; after that check it returns
	 * null.
	 */
	public DataObject informFlowTokenToTZ(DataObject para) throws AppException{
		//入参piid
		String piid = para.getString("piid");
		//流程流转结果
		//0:流程未知结果错误
		//1:流程结果正常，获得待办
		//2:流程结果正常，流程正常结束
		//3:流程结果正常，流程作废
		String tzFlowTokenStatus = para.getString("tzFlowTokenStatus");
		if(piid==null ||"".equals(piid))
		{
			throw new AppException("通知流程流转结果时出错：入参piid不能为空。");
		}
		boolean istz=false;
		if(istz) {
			if(tzFlowTokenStatus!=null && !"".equals(tzFlowTokenStatus) && ! "0".equals(tzFlowTokenStatus) && ! "1".equals(tzFlowTokenStatus) && !"2".equals(tzFlowTokenStatus) && "3".equals(tzFlowTokenStatus)) {
			}
			System.out.println("通知TZ流程流转结果，【piid:"+piid+";poid:"+tzFlowTokenStatus);
		}
		return null;
	}
	
	
}
