/*
 * Serves a debugging view of one workflow task instance and its process, with each public method
 * taking a DataObject of request parameters and returning a DataObject whose DataStore the caller
 * forwards to a page. Task data comes from the TIBean and TDBean wrappers, the shared WorkflowAPI,
 * the Activiti HistoryService and IdentityService, and parameterized SQL run through the inherited
 * sql object against Activiti history tables. Process variables come either from those live tables
 * or from the archive engine, depending on an archive flag. Lookup failures are either turned into
 * a single message row or raised as AppException.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.identity.User;
import org.dom4j.DocumentException;

/**********************************************************************
 * 任务实例视角
 **********************************************************************/
public class TiVAPBPO extends BPO
{
	/**
	 * Shared default workflow API, used to list a task's handlers and to tell group handler ids
	 * from user ids.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * Activiti history service; queries through it still see variables after their task has ended.
	 */
	private HistoryService historySer=  ProcessEngineAPI.createProcessEngine().getHistoryService();
	/**
	 * Activiti identity service, used only to list the users of a candidate group.
	 */
	private IdentityService identitySer = ProcessEngineAPI.createProcessEngine().getIdentityService();
    
    /**
     * Reads "tid", loads the task instance bean, then loads the task definition through the tpid
     * that bean reports, and packs the fields into one row at index 0 of a store under
     * "taskinstance".
     */
    public DataObject viewTaskInstance ( DataObject para ) throws AppException, DocumentException
    {
        String tid = para.getString ( "tid" );
        DataObject vdo = new DataObject();
        DataStore taskinstanceVds = new DataStore();
        TIBean tib = new TIBean(tid); 
        Date tctime = tib.getTctime();
        String tdid = tib.getTdid(); 
        String tpid = tib.getTpid(); 
        // The definition is looked up by the instance's tpid, not by its tdid.
        TDBean tdb = TDBean.createTDBean(tpid);
        String tdlabel = tdb.getTdlabel(); 
        String taskoperation = tdb.getTaskOperation(); 
        String isassignee = tib.getIsassignee(); 
        String isrun = tib.getIsActive();
        // The placeholder text stays unless the bean's isassignee flag is exactly "1", in which
        // case the real assignee replaces it.
        String assignee = "未签领" ;
        if(isassignee.equals("1"))
        assignee = tib.getAssignee();
        taskinstanceVds.put(0,"tdid",tdid);
        taskinstanceVds.put(0,"tdlabel",tdlabel);
        taskinstanceVds.put(0,"tctime",tctime);
        taskinstanceVds.put(0,"tpid",tpid);
        taskinstanceVds.put(0,"isrun",isrun);
        taskinstanceVds.put(0,"taskoperation",taskoperation);
        taskinstanceVds.put(0, "assignee", assignee);
        // The controller reads row 0 of this "taskinstance" store by key, so these column names
        // must stay in step with it.
        vdo.put("taskinstance", taskinstanceVds);
        return vdo ;
    }
    /*
     * 获取任务实例中属于组的任务处理人
     * */
    public DataObject getTaskCandidate(DataObject para) throws AppException
    {
    	// Returns only the handlers that are Activiti groups; a handler lookup failure or an empty
    	// handler list each becomes one row whose handlerid and handlername both hold the same
    	// message.
    	String tiid=para.getString("tiid");
    	String piid = para.getString("piid");
    	DataStore vds = new DataStore();
    	try {
    		vds =  wfAPI.getTaskHandlerBytid(tiid,piid);
		} catch (Exception e) {
			// On failure vds is still the empty store created above, so the message fills its row
			// 0 and the result returns at once.
			String handlerid = "Activiti中任务["+tiid+"]没有分配处理人。";
			String handlername = "Activiti中任务["+tiid+"]没有分配处理人。"; 
	    	vds.put(0,"handlerid",handlerid);
	    	vds.put(0,"handlername",handlername);
			DataObject result = new DataObject();
			result.put("vds",vds);
			return result;
		}
    	DataStore handerds = new DataStore();
    	// If handlers exist but none is a group, the loop below adds nothing and the result is an
    	// empty store rather than the message row.
    	if(vds.size()==0)
    	{
    		String handlerid = "Activiti中任务["+tiid+"]没有分配处理人。";
    		String handlername = "Activiti中任务["+tiid+"]没有分配处理人。";
        	handerds.put(0,"handlerid",handlerid);
        	handerds.put(0,"handlername",handlername); 		
    	}
    	else
    	{
    		for(int i=0;i<vds.rowCount();i++)
    		{
    			String temphandlerid =vds.getString(i, "handlerid");
    			// Rows whose handler is not a group are skipped.
    			boolean pd = wfAPI.isActivitiGroup(temphandlerid) ;
    			if(pd)
    			{
    				String handlerid = vds.getString(i,"handlerid");
    				String handlername = vds.getString(i, "handlername");
    				DataObject vdo = new DataObject();
    				vdo.put("handlerid", handlerid);
    				vdo.put("handlername", handlername);
    				handerds.addRow(vdo);
    			}
    		}
	  
    	}
		DataObject result = new DataObject();
		result.put("vds",handerds);
    	return result;
    }
    /**
     * 获取任务候选组中的所有人员
     * */
    public DataObject getAllCandidate(DataObject para) throws AppException
    {
    	// Unlike getTaskCandidate, failures from the handler lookup here are not caught and reach
    	// the caller.
    	String tid = para.getString("tiid");
    	String piid = para.getString("piid");
    	DataStore vds_group = wfAPI.getTaskHandlerBytid(tid, piid);
    	DataStore vds = new DataStore();
    	for(int j =0;j<vds_group.size();j++)
    	{
    		String handlerid = vds_group.getString(j, "handlerid");
    		String handlername = vds_group.getString(j, "handlername"); 
    		boolean isgroup = wfAPI.isActivitiGroup(handlerid);
        	if(isgroup)
        	{
        		List<User> userlist= null;
        		// Each user of the group becomes one row that also repeats the group's handlerid
        		// and handlername, so a user in two candidate groups appears twice.
        		userlist = identitySer.createUserQuery().memberOfGroup(handlerid).list();
        		for(int i = 0; i<userlist.size();i++)
        		{
        			DataObject temp = new DataObject();
        			String userid = userlist.get(i).getId();
        			
        			String firstName = userlist.get(i).getFirstName();
        			String lastName = userlist.get(i).getLastName();
        			// Null name parts become empty so concatenation never yields the text "null";
        			// firstName "Li" with lastName null gives username "Li".
        			if(firstName==null)
        				firstName="";
        			if(lastName==null)
        				lastName = "";
        			String username = firstName+lastName;
        			temp.put("userid", userid);
        			temp.put("username", username);
        			temp.put("handlerid", handlerid);
        			temp.put("handlername", handlername);
        			
        			vds.addRow(temp);
        		}
        	}
    	}
    	DataObject result = new DataObject();
		result.put("vds",vds);
    	return result;
    	
    }
    /**
     * 获取任务实例的流程变量
     * */
    public DataObject getTaskProvessVar(DataObject para) throws AppException
    {
    	// Lists the historic variables recorded for task "tiid" as varname/value rows under the
    	// key "varibale".
    	String tiid = para.getString("tiid");
    	DataStore varibale = new DataStore();
    	try {
    		//可以取到任务结束后的流程变量。
			List<HistoricVariableInstance> varlist = historySer.createHistoricVariableInstanceQuery()
					.taskId(tiid).list();
			for(int i = 0; i<varlist.size();i++)
			{
				DataObject vdo = new DataObject();
				String varname = varlist.get(i).getVariableName();
				// Values are turned into text with String.valueOf; a null value stays null instead
				// of becoming "null".
				String value = varlist.get(i).getValue() == null ? null : String.valueOf(varlist.get(i).getValue());
				vdo.put("varname", varname);
				vdo.put("value", value);
				varibale.addRow(vdo); 
			}
			
		} catch (Exception e) {
			// Any failure of the query or loop puts an error message into varname of row 0, with
			// no value column set.
			varibale.put(0, "varname", "获取流程变量出错") ;
		}

    	
    	DataObject result = new DataObject();
		result.put("varibale",varibale);
		return result;
    }
      /**
       * Returns an empty DataObject whatever the parameters are.
       */
      public DataObject getTaskDefine(DataObject para)throws AppException{
        return new DataObject();
    }
    
    /**
	 * 根据任务实例ID获取任务实例信息。
	 * */
    public TIBean getTdidByTiPi(DataObject para)throws AppException, DocumentException
    {
    	// The returned bean is built from tiid alone.
    	String tiid = para.getString("tiid");
    	String piid = para.getString("piid"); 
    	TIBean tdb = new TIBean(tiid);
    	TIBean tib = new TIBean(tiid);
    	
		return tdb; 
    }
	/**
	 * Resolves a display name from a history identity link: user links give the user's name,
	 * candidate links give the group's name.
	 */
	private String getTaskHandlerNameByLink(HistoricIdentityLink identityEntity) throws AppException{		
		
		String type = identityEntity.getType();
		ProcessEngineAPI pe =  new ProcessEngineAPI();
		String assigneename;
		// Both "participant" and "assignee" links carry a user id, so they share one lookup.
		if("participant".equals(type)||"assignee".equals(type)){
			String assigneeid=identityEntity.getUserId();
			assigneename=pe.getActivitiUser(assigneeid).getUsername();
		}else if("candidate".equals(type)){
			String groupid=identityEntity.getGroupId();
			assigneename=pe.getActivitiGroup(groupid).getGroupname();
		}else{
			// Any other link type is reported as an error rather than given a blank name.
			throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
		}		
		return assigneename;
	}
	
	/**
	 * Returns the Activiti history row for process "piid"; an unknown id gives an empty store
	 * rather than an error.
	 */
	public DataObject getProcessInstance(DataObject para) throws AppException {
		String piid = para.getString("piid");
		StringBuffer str = new StringBuffer();
		str.setLength(0);
		str.append(" select t.proc_inst_id_ piid, t.proc_def_id_ pdaid, t.start_time_, t.end_time_ ");
		str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t                   ");
		str.append("  where t.proc_inst_id_=?                   ");
		
		// The SQL text is set before binding, since index 1 binds the query's only placeholder.
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("vds", vds);
		return result;
	}
	/**
	 * Returns the Activiti history row for task "tiid"; assignee_, start_time_ and end_time_ keep
	 * their raw column names.
	 */
	public DataObject getTaskInstance(DataObject para) throws AppException {
		String tiid = para.getString("tiid");
		
		StringBuffer str = new StringBuffer();
		str.setLength(0);
		str.append(" select t.id_ tid, t.proc_inst_id_ piid, t.proc_def_id_ pdaid, t.name_ tdlabel, t.description_ description,t.assignee_ , t.start_time_, t.end_time_ ");
		str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t                  ");
		str.append("  where t.id_ = ?       ");
		
		sql.setSql(str.toString());
		sql.setString(1, tiid);
		DataStore vds = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("vds", vds);
		return result;
	}
	
	
	
	/**
	 * Reads the process's archive flag first, then takes variables from the Activiti history table
	 * when the flag is "0" or from the archive engine otherwise.
	 */
	public DataObject getProcessVariable(DataObject para) throws AppException {
		String piid = para.getString("piid");
		
		StringBuffer str = new StringBuffer();
		str.setLength(0);
		str.append("select t.archive_flag from bpzone.pi_hi_addition t where t.piid=? ");
		
		sql.setSql(str.toString());
		sql.setString(1, piid);
		DataStore archive_flag_vds = sql.executeQuery();
		// A process without a row in the addition table cannot be classified, so it is an error
		// rather than an empty result.
		if (null == archive_flag_vds || archive_flag_vds.rowCount() <= 0) {
			throw new AppException("bpzone.pi_hi_addition中不存在流程实例["
					+ piid + "]的相关信息。");
		}
		String archive_flag = archive_flag_vds.getString(0, "archive_flag");
		
		DataStore vards = new DataStore();
		
		// The same buffer and sql object are reused, so both are reset before the second query.
		if (archive_flag.equals("0")){
			str.setLength(0);
			str.append(" select t.proc_inst_id_ piid,t.execution_id_ eid, t.name_ varname, t.var_type_ vartype, t.text_ varvalue, t.task_id_  ");
			str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_varinst t     ");
			str.append("  where t.proc_inst_id_ = ?       ");
			
			sql.setSql(str.toString());
			sql.setString(1, piid);
			vards = sql.executeQuery();
		} else {
			// Archived processes are fetched as a whole from the archive engine, and their
			// variable rows are read from its "activiti_act_hi_varinst" store.
			DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
			if (null == archivedata || archivedata.equals("")) {
				throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
			}
			
			// An archived process without variable data is an error, not an empty list.
			if (false == archivedata.containsKey("activiti_act_hi_varinst")) {
				throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
			}
			
			DataStore act_hi_var_ds = archivedata.getDataStore("activiti_act_hi_varinst");
			for (int i = 0; i < act_hi_var_ds.rowCount(); i++) {
				// The keys piid, eid, varname, vartype and varvalue match the aliases of the live
				// query above, so both branches fill these columns the same way.
				vards.put(i, "piid", act_hi_var_ds.getString(i, "proc_inst_id_"));
				vards.put(i, "eid", act_hi_var_ds.getString(i, "execution_id_"));
				vards.put(i, "varname", act_hi_var_ds.getString(i, "name_"));
				vards.put(i, "vartype", act_hi_var_ds.getString(i, "var_type_"));
				vards.put(i, "varvalue", act_hi_var_ds.getString(i, "text_"));
				// task_id_ keeps its raw name because the live query selects it without an alias.
				vards.put(i, "task_id_", act_hi_var_ds.getString(i, "task_id_"));
			}
		}
		
		// Both branches return the store under "vds".
		DataObject result = new DataObject();
		result.put("vds", vards);
		return result;
	}
}
