/*
 * Declares the workflow operations that WorkflowAPI forwards each of its calls to: completing,
 * claiming and assigning tasks, reading and writing variables at execution, task and
 * process-instance scope, querying to-do and finished work, drawing process diagrams, and looking
 * up users and groups. WorkflowAPI gets its implementation from
 * ProcessEngineAPI.getDefaultprocessEngineAPI() when it is constructed. Results come back either
 * as Activiti objects (Task, ProcessInstance and their historic forms) or as the framework's
 * DataObject and DataStore containers. Members declared without a throws clause can fail only with
 * unchecked exceptions.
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

public interface ProcessEngineInterface
{
	/**
	 * Takes the variables as a JSONArray, so it declares JSONException, which the Map overload
	 * below does not.
	 */
	public abstract void completeTask(String tid, JSONArray variables) throws JSONException, AppException;

	/**
	 * Takes an execution id as well as the task id, with the variables given as a plain Map.
	 */
	public abstract void completeTask(String tid, String eid, Map<String, Object> variables) throws AppException;
	
	/**
	 * claimTask and forceClaimTask share one signature and both may throw BusinessException, so
	 * callers must handle it for either one.
	 */
	public abstract void claimTask(String tid, String candidateuser) throws AppException, BusinessException;

	public abstract void forceClaimTask(String tid, String candidateuser) throws AppException, BusinessException;

	public abstract void unclaimTask(String tid);

	public abstract void setAssignee(String tid, String assigneeid);

	public abstract void unDeployProcess(String pdid);

	/**
	 * The EVar members address an execution either directly by eid or, in the Tid variants, by
	 * task id; a setter exists only by eid.
	 */
	boolean containsEVarByEid(String eid, String varName) throws AppException;

	Object getEVarByEid(String eid, String varName) throws AppException;

	void setEVarByEid(String eid, String varName, Object varValue) throws AppException;

	Object getEVarByTid(String tid, String varName) throws AppException;

	boolean containsEVarByTid(String tid, String varName) throws AppException;

	void setTaskComment(String tid, String piid, String comment);

	public abstract String getTaskComment(String tid, String piid) throws AppException;

	void setProcessVars(String piid, Map<String, Object> varMap);

	public abstract DataObject getProcessVars(String piid) throws AppException;

	/**
	 * TEE lookups come in a plain, a Run and a His variant, and the contains checks mirror the
	 * same three variants, while remove below has only the plain form.
	 */
	public abstract Object getTEEVarByPiid(String piid, String varName) throws AppException;
	public abstract Object getRunTEEVarByPiid(String piid, String varName) throws AppException;
	public abstract Object getHisTEEVarByPiid(String piid, String varName) throws AppException;

	public abstract boolean containsTEEVarByPiid(String piid, String varName) throws AppException;
	public abstract boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException;
	public abstract boolean containsRunTEEVarByPiid(String piid, String varName) throws AppException;

	public abstract void removeTEEVarByPiid(String piid, String varName);
	
	void putVarsToEi(String eid, Map<String, Object> varMap);


	public abstract DataObject viewProcessDiagram(String piid) throws AppException;

	public abstract DataObject viewProcessDiagramByPdid(String pdid) throws AppException;

	public abstract String getActiveTidByEid(String eid, String userid) throws AppException;

	public abstract String getActiveTidByEid(String eid) throws AppException;

	public abstract List<String> getActiveTidListByPiid(String piid, String userid) throws AppException;

	/**
	 * Unlike the userid overload above, declares no checked exception.
	 */
	public abstract List<String> getActiveTidListByPiid(String piid) ;

	/**
	 *查找某个用户组或用户的待办任务
	 *variables为临时参数信息，多个参数之间以逗号或分号分隔"bdoid=2222,handler=ddd"
	 */
	public abstract DataStore getTodoListByCandidateUserAndVariable(String candidateuser, String variables)
			throws JSONException, AppException;

	/**
	 *查找某个用户的待办任务
	 *variables为临时参数信息，多个参数之间以逗号或分号分隔"bdoid=2222,handler=ddd"
	 */
	public abstract DataStore getTodoListByAssigneeAndVariable(String assignee, String variables)
			throws JSONException, AppException;

	public abstract Task getTask(String tid) throws AppException;

	/**
	 * Has no public keyword, but as an interface member it is public all the same; the same holds
	 * for the other members without one.
	 */
	abstract HistoricTaskInstance getHisTask(String tid);

	public abstract DataStore getActivePIAboutBO(String bdoid) throws AppException, JSONException;

	/**
	 * Takes the same arguments as getActivePIAboutBOAndPD below, but returns a DataStore rather
	 * than a list of ProcessInstance objects.
	 */
	abstract DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> variablesMap)
			throws AppException;

	public abstract List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> variablesMap)
			throws AppException;

	public abstract DataStore getActivePIAboutHandler(String handler) throws AppException;

	public abstract DataStore getFinishedTaskAboutHandler(String handler) throws AppException;

	public abstract String getHandlerAboutPI(String piid) throws AppException;

	public abstract DataStore getTaskHandlerBytid(String tid, String piid) throws AppException;

	public abstract DataStore getTaskHandlerBytidForDebug(String tid) throws AppException;

	public abstract ProcessInstance getPI(String piid);

	public abstract HistoricProcessInstance getHisPI(String piid);

	/**
	 * Takes a Set of ids, so one call cannot ask for the same id twice.
	 */
	List<ProcessInstance> getPIList(Set<String> piidList);

	List<HistoricProcessInstance> getHisPIList(Set<String> piidList);

	/**
	 * WorkflowAPI.createPI passes its processDefinitionKey argument in as licenseName.
	 */
	abstract public String createPI(String licenseName, DataObject variables) throws AppException;

	public abstract String getPdidByDeployid(String deployid) throws AppException;

	public abstract boolean isHaveAuthDoTask(String handler, String tid) throws AppException;

	public abstract DataStore getAllTasksByPI(String piid) throws AppException;

	public abstract ActivitiUserDefine getActivitiUser(String userid) throws AppException;

	public abstract ActivitiGroupDefine getActivitiGroup(String groupid) throws AppException;

	public abstract boolean isActivitiUser(String assignee);

	public abstract boolean isActivitiGroup(String candidategroup);

	public abstract boolean isInNamedActivitiGroup(String candidateuser,String groupid) ;
	
	public abstract boolean uniqueExecutionInPI(String piid);
	
	public abstract List<ActivitiGroupDefine> getActivitiGroupListByUser(String candidateuser) throws AppException;

	/**
	 * Unlike getEVarByEid, the historic lookup also needs the process instance id.
	 */
	public abstract Object getHisEVarByEid(String eid, String piid, String varName) throws AppException;

}
