/*
 * Gives one entry point to the workflow engine: each public method forwards its arguments
 * unchanged to the ProcessEngineInterface captured when the instance was built and returns that
 * engine's result, except the two completeTask overloads, which return null. getDefaultWorkflowAPI
 * creates one shared instance on first use and then reuses it, while the public constructor can
 * still build other instances, each bound to whatever
 * ProcessEngineAPI.getDefaultprocessEngineAPI() returned at that moment. No method here validates,
 * caches or converts values, so null ids and exceptions come straight from the engine. Several
 * wrappers rename parameters, which changes names only, never values.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.ActivitiUserDefine;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *流程引擎调用工作流集中入口
 */
public class WorkflowAPI
{
	/**
	 * Shared instance handed out by getDefaultWorkflowAPI; it stays null until that method is
	 * first called.
	 */
	private static WorkflowAPI workflowAPI = null;

	/**
	 * Assigned only in the constructor, so an instance keeps the engine it got at that moment, and
	 * every wrapper below calls through it.
	 */
	private ProcessEngineInterface processEngine = null;

	public WorkflowAPI()
	{
		// The returned engine is stored as is; if it were null, each wrapper would fail with a
		// NullPointerException on first use.
		this.processEngine = ProcessEngineAPI.getDefaultprocessEngineAPI();
	}

	/**
	 * 获取默认的WorkflowAPI实例,在选定默认engine后直接获得默认的workflow
	 */
	public static WorkflowAPI getDefaultWorkflowAPI()
	{
		// The first caller creates the instance; once the field is set, later callers get that
		// same object back.
		if (WorkflowAPI.workflowAPI == null)
		{
			WorkflowAPI.workflowAPI = new WorkflowAPI();
		}
		return WorkflowAPI.workflowAPI;
	}

	/** 
	 * 启动流程生成任务，
	 */
	public String createPI(String processDefinitionKey, DataObject variables) throws AppException
	{
		// The key is passed to the engine's licenseName parameter, and the engine's String result
		// is returned as is.
		return this.processEngine.createPI(processDefinitionKey, variables);
	}


	/** 
	 * 完成一个任务，同时添加规定个数的流程变量。
	 */
	public DataObject completeTask(String tid, JSONArray variables) throws JSONException, AppException
	{
		// The engine method is void, so this wrapper always returns null and callers get no
		// DataObject back.
		this.processEngine.completeTask(tid, variables);
		return null;
	}

	/** 
	 * 完成一个任务，同时添加规定个数的流程变量。
	 */
	public DataObject completeTask(String tid, String eid, Map<String, Object> variables) throws AppException
	{
		// Likewise always returns null after the engine call.
		this.processEngine.completeTask(tid, eid, variables);
		return null;
	}



	/** 
	 * 用户拾取任务
	 */
	public void claimTask(String tid, String candidateuser) throws AppException, BusinessException
	{
		// A BusinessException from the engine reaches the caller unchanged, as it does for
		// forceClaimTask below.
		this.processEngine.claimTask(tid, candidateuser);
	}

	/** 
	 * 用户强制拾取任务
	 */
	public void forceClaimTask(String tid, String candidateuser) throws AppException, BusinessException
	{
		this.processEngine.forceClaimTask(tid, candidateuser);
	}

	/** 
	 * 取消用户所有权
	 */
	public void unclaimTask(String tid)
	{
		// Declares no checked exception, as do setAssignee and unDeployProcess below.
		this.processEngine.unclaimTask(tid);
	}

	/** 
	 * 任务指派给某个用户参与者
	 */
	public void setAssignee(String tid, String assigneeid)
	{
		this.processEngine.setAssignee(tid, assigneeid);
	}

	/**
	 *删除已发布流程
	 */
	public void unDeployProcess(String pdid)
	{
		this.processEngine.unDeployProcess(pdid);
	}

	/**
	 *设置某个任务的备注
	 */
	public void setTaskComment(String tid, String piid, String comment)
	{
		// Declares no checked exception, while the matching getter below declares AppException.
		this.processEngine.setTaskComment(tid, piid, comment);
	}

	/**
	 *获取某个任务的备注
	 */
	public String getTaskComment(String tid, String piid) throws AppException
	{
		return this.processEngine.getTaskComment(tid, piid);
	}

	/**
	 *获取某个流程实例中的全流程变量--TEE变量，不论是活动流程实例还是历史流程实例都可以
	 */
	public Object getTEEVarByPiid(String piid, String varName) throws AppException
	{
		// The plain, Run and His variants map one-to-one onto the engine methods of the same
		// names; choosing between runtime and history data is left wholly to the engine.
		return this.processEngine.getTEEVarByPiid(piid, varName);
	}

	/**
	 *获取某个流程运行实例中的全流程变量--TEE变量，只对运行实例有效
	 */
	public Object getRunTEEVarByPiid(String piid, String varName) throws AppException
	{
		return this.processEngine.getRunTEEVarByPiid(piid, varName);
	}

	/**
	 *获取某个流程实例中的全流程变量--TEE变量，不论是活动实例还是历史实例
	 */
	public Object getHisTEEVarByPiid(String piid, String varName) throws AppException
	{
		return this.processEngine.getHisTEEVarByPiid(piid, varName);
	}

	/**
	 *是否包含某个流程实例中的全流程变量--TEE变量，不论是活动实例还是历史实例
	 */
	public boolean containsTEEVarByPiid(String piid, String varName) throws AppException
	{
		return this.processEngine.containsTEEVarByPiid(piid, varName);
	}

	/**
	 *是否包含某个流程实例中的全流程变量--TEE变量，不论是活动实例还是历史实例
	 */
	public boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException
	{
		return this.processEngine.containsHisTEEVarByPiid(piid, varName);
	}

	/**
	 *是否包含某个流程运行实例中的全流程变量--TEE变量，只对运行实例有效
	 */
	public boolean containsRunTEEVarByPiid(String piid, String varName) throws AppException
	{
		return this.processEngine.containsRunTEEVarByPiid(piid, varName);
	}
	
	/**
	 *获取某个执行实例中的执行变量--EE变量
	 */
	public Object getEVarByEid(String eid, String varName) throws AppException
	{
		return this.processEngine.getEVarByEid(eid, varName);
	}
	
	/**
	 *设置某个执行实例中的执行变量--EE变量
	 */
	public void setEVarByEid(String eid, String varName, Object varValue) throws AppException
	{
		// May throw AppException, whereas putVarsToEi below, which also writes to an execution,
		// declares none.
		this.processEngine.setEVarByEid(eid,varName,varValue);
	}
	
	/**
	 *是否包含某个执行实例中的执行变量--EE变量
	 */
	public boolean containsEVarByEid(String eid, String varName) throws AppException
	{
		return this.processEngine.containsEVarByEid(eid,varName);
	}

	/**
	 *获取某个执行实例中的执行变量--EE变量
	 */
	public Object getEVarByTid(String tid, String varName) throws AppException
	{
		// Finds the execution by task id rather than by execution id; there is no matching setter
		// by task id.
		return this.processEngine.getEVarByTid(tid, varName);
	}
	/**
	 *是否包含某个执行实例中的执行变量--EE变量
	 */
	public boolean containsEVarByTid(String tid, String varName) throws AppException
	{
		return this.processEngine.containsEVarByTid(tid,varName);
	}	
	/**
	 *设置某个流程实例apply这类型的变量
	 */
	public void setProcessVars(String piid, Map<String, Object> varMap)
	{
		// Declares no checked exception; getProcessVars below returns the values as a DataObject
		// rather than the Map given here.
		this.processEngine.setProcessVars(piid, varMap);
	}

	/**
	 *获取某个流程实例apply这类型的变量
	 */
	public DataObject getProcessVars(String piid) throws AppException
	{
		return this.processEngine.getProcessVars(piid);
	}

	/**
	 *删除某个流程运行实例中的全流程变量--TEE变量，只对运行实例有效
	 */
	public void removeTEEVarByPiid(String piid, String varName)
	{
		// Only this plain remove exists; there are no Run or His forms.
		this.processEngine.removeTEEVarByPiid(piid, varName);
	}

	/**
	 *设置某个执行实例的变量
	 */
	public void putVarsToEi(String eid, Map<String, Object> varMap)
	{
		this.processEngine.putVarsToEi(eid, varMap);
	}


	/**
	 * 根据piid获取流程图
	 */
	public DataObject viewProcessDiagram(String piid) throws AppException
	{
		return this.processEngine.viewProcessDiagram(piid);
	}

	/**
	 * 根据pdid获取流程图
	 */
	public DataObject viewProcessDiagramByPdid(String pdid) throws AppException
	{
		return this.processEngine.viewProcessDiagramByPdid(pdid);
	}

	/**
	 * 根据执行实例ID和处理人——如果处理人ID为空，返回第一个待办任务ID。
	 */
	public String getActiveTidByEid(String eid,String userid) throws AppException
	{
		// Both ids pass straight through; any handling of an empty userid happens in the engine,
		// not here.
		return this.processEngine.getActiveTidByEid(eid, userid);
	}
	/**
	 * 根据执行实例ID，返回第一个待办任务ID。
	 */
	public String getActiveTidByEid(String eid) throws AppException
	{
		return this.processEngine.getActiveTidByEid(eid);
	}
	
	/** 
	 * 获取piid对应的待办任务ID列表
	 */
	public List<String> getActiveTidListByPiid(String piid,String userid) throws AppException
	{
		return this.processEngine.getActiveTidListByPiid(piid,userid);
	}
	
	/** 
	 * 获取piid对应的待办任务ID列表
	 */
	public List<String> getActiveTidListByPiid(String piid)
	{
		// Unlike the overload above, declares no checked exception, so callers need not catch
		// AppException.
		return this.processEngine.getActiveTidListByPiid(piid);
	}

	/** 
	 *根据tid获取任务对象
	 */
	public Task getTask(String tid) throws AppException
	{
		return this.processEngine.getTask(tid);
	}

	/** 
	 *根据tid获取历史任务对象
	 */
	public HistoricTaskInstance getHisTask(String tid)
	{
		// Declares no checked exception, unlike getTask above.
		return this.processEngine.getHisTask(tid);
	}

	/**
	 *查找某个用户的待办任务
	 *variables为临时参数信息，多个参数之间以逗号或分号分隔"bdoid=2222,handler=ddd"
	 */
	public DataStore getTodoListByAssigneeAndVariable(String assignee, String variables) throws JSONException,
			AppException
	{
		// The variables string is not parsed here; any JSONException comes from the engine.
		return this.processEngine.getTodoListByAssigneeAndVariable(assignee, variables);
	}

	/**
	 *查找某个用户组或用户的待办任务
	 *variables为临时参数信息，多个参数之间以逗号或分号分隔"bdoid=2222,handler=ddd"
	 */
	public DataStore getTodoListByCandidateUserAndVariable(String candidateuser, String variables)
			throws JSONException, AppException
	{
		return this.processEngine.getTodoListByCandidateUserAndVariable(candidateuser, variables);
	}

	/**
	 *查找某个BDO所有相关的活动状态流程实例
	 */
	public DataStore getActivePIAboutBO(String bdoid) throws AppException, JSONException
	{
		return this.processEngine.getActivePIAboutBO(bdoid);
	}

	/**
	 *查找某个BDO所有相关的活动状态流程实例列表,根据流程ID与bdoid过滤
	 */
	public DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> variablesMap) throws AppException
	{
		// Takes the same arguments as getActivePIAboutBOAndPD below, but the engine answers with a
		// DataStore instead of ProcessInstance objects.
		return this.processEngine.getActivePiidAboutBOAndPD(pdid, variablesMap);
	}

	/**
	 *查找某个BDO所有相关的活动状态流程实例列表,根据流程ID与bdoid过滤
	 */
	public List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> variablesMap) throws AppException
	{
		return this.processEngine.getActivePIAboutBOAndPD(pdid, variablesMap);
	}

	/**
	 *查找待办任务handler参与的流程列表,根据handler是否在执行变量或任务变量查找
	 */
	public DataStore getActivePIAboutHandler(String handler) throws AppException
	{
		return this.processEngine.getActivePIAboutHandler(handler);
	}

	/**
	 *查找已办任务handler参与的流程列表，根据他是否是某个活动流程实例的某个已办任务的参与者
	 */
	public DataStore getFinishedTaskAboutHandler(String handler) throws AppException
	{
		return this.processEngine.getFinishedTaskAboutHandler(handler);
	}

	/**
	 *根据piid查找流程实例的所有者handler，这里有个问题是，如果一个流程是由一个工作流任务转发启动，所有者取的是该待办的所有者，而不是其父流程ID
	 */
	public String getHandlerAboutPI(String piid) throws AppException
	{
		return this.processEngine.getHandlerAboutPI(piid);
	}

	/**
	 *根据tid,返回其参与者,
	 */
	public DataStore getTaskHandlerBytid(String tid, String piid) throws AppException
	{
		return this.processEngine.getTaskHandlerBytid(tid, piid);
	}

	/**
	 *根据tid,返回其参与者--调试模式使用
	 */
	public DataStore getTaskHandlerBytidForDebug(String tid) throws AppException
	{
		return this.processEngine.getTaskHandlerBytidForDebug(tid);
	}

	/**
	 * getHisPI, getPI, getPIList and getHisPIList declare no checked exceptions.
	 */
	public HistoricProcessInstance getHisPI(String piid)
	{
		return this.processEngine.getHisPI(piid);
	}

	public ProcessInstance getPI(String piid)
	{
		return this.processEngine.getPI(piid);
	}

	public List<ProcessInstance> getPIList(Set<String> piidList)
	{
		// The ids come in a Set, so each id reaches the engine at most once per call.
		return this.processEngine.getPIList(piidList);
	}

	public List<HistoricProcessInstance> getHisPIList(Set<String> piidList)
	{
		return this.processEngine.getHisPIList(piidList);
	}
	/**
	 * Declares AppException and returns the engine's String unchanged.
	 */
	public String getPdidByDeployid(String deployid) throws AppException
	{
		return this.processEngine.getPdidByDeployid(deployid);
	}

	/**
	 * *根据piid,返回已办和待办
	 */
	public DataStore getAllTasksByPI(String piid) throws AppException
	{
		return this.processEngine.getAllTasksByPI(piid);
	}
	
	/**
	 * *根据userid,返回用户信息
	 */
	public ActivitiUserDefine getActivitiUser(String userid) throws AppException
	{
		return this.processEngine.getActivitiUser(userid);
	}
	
	/**
	 * *根据userid,返回用户所在的组列表
	 */
	public List<ActivitiGroupDefine> getActivitiGroupListByUser(String userid) throws AppException
	{
		// The userid argument goes to the engine's candidateuser parameter.
		return this.processEngine.getActivitiGroupListByUser(userid);
	}
	
	/**
	 * *根据groupid,返回组信息
	 */
	public ActivitiGroupDefine getActivitiGroup(String groupid) throws AppException
	{
		return this.processEngine.getActivitiGroup(groupid);
	}
	
	/**
	 * 指定设置规则判断用户id是否为选人树选择的用户id
	 */
	public boolean isActivitiUser(String id)
	{
		// The id goes to the engine's assignee parameter.
		return this.processEngine.isActivitiUser(id);
	}
	
	/**
	 * 指定设置规则判断id是否为选人树选择的组id
	 */
	public boolean isActivitiGroup(String id)
	{
		// The id goes to the engine's candidategroup parameter.
		return this.processEngine.isActivitiGroup(id);
	}
	
	/**
	 * 指定设置规则判断用户id是否为选人树选择的在指定组下面的用户id
	 */
	public boolean isInNamedActivitiGroup(String userid,String groupid)
	{
		// userid goes to the engine's candidateuser parameter, with groupid passed in the same
		// second position.
		return this.processEngine.isInNamedActivitiGroup(userid, groupid);
	}
	
	/**
	 * 判断用户是否有权操作该任务
	 */
	public boolean isHaveAuthDoTask(String userid,String tid)throws AppException
	{
		// userid goes to the engine's handler parameter, still in first position ahead of tid.
		return this.processEngine.isHaveAuthDoTask(userid, tid);
	}

	
	/**
	 *查找待办任务的数据库表中，是否只存在当前流程前进必经的合并，不存在其他ExecutionImpl
	 */	
	public boolean uniqueExecutionInPI(String piid)
	{
		// Declares no checked exception, so the engine's answer is passed back directly.
		return this.processEngine.uniqueExecutionInPI(piid);
	}
	/**
	 *查找指定执行实例中的变量——从执行历史实例中获取，此时执行实例对象已被删除
	 */	
	public Object getHisEVarByEid(String eid,String piid, String varName)throws AppException
	{
		// Needs the process instance id as well as eid and varName, which the runtime getEVarByEid
		// does not take.
		return this.processEngine.getHisEVarByEid(eid,piid,varName);
	}
}
