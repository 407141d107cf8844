/*
 * Assembles detail and debugging views of one workflow process instance, keyed by piid, from
 * Activiti engine services and from queries on bpzone tables and the Activiti schema. Each public
 * page method reads its parameters from a DataObject, runs queries through the sql object it gets
 * from BPO, and returns DataStores under fixed keys such as formvds, gridvds, tasklist, vds or
 * imageStream. Every query resets sql with setSql and then binds its own parameters, so the steps
 * must stay in that order and nothing may interleave between them. Shared helpers resolve pdaid
 * from piid, handler names from identity links, and diagram bytes from task points or process
 * definitions.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.activiti.engine.task.Comment;
import org.dom4j.DocumentException;

public class PiVAPBPO extends BPO{
	
	/**
	 * Workflow facade used for active task ids, process variables, handler lookups and Activiti
	 * users and groups.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * These three services are obtained from ProcessEngineAPI.createProcessEngine() when the
	 * object is built, not from the static createProcessEngine in this class.
	 */
	private IdentityService identitySer = ProcessEngineAPI.createProcessEngine().getIdentityService();
	private TaskService taskSer = ProcessEngineAPI.createProcessEngine().getTaskService();
	private HistoryService historySer = ProcessEngineAPI.createProcessEngine().getHistoryService();
	ProcessTool proutil = new ProcessTool();
	/**
	 * Cache for createProcessEngine; it stays null until a build succeeds, so a failed build is
	 * tried again on the next call.
	 */
	private static ProcessEngine processEngine=null;
	
	/**
	 * Builds the engine once and then returns the cached instance. When CONFIGINWAR equals "true"
	 * (case ignored) it reads dwworkflow.cfg.xml as a classpath resource. Otherwise it reads a
	 * file whose path is "dwconf", WEB_APP, WEBPATHSEPARATOR and "/dwworkflow.cfg.xml" joined
	 * together. If that file is missing, the stack trace is printed and null is returned.
	 */
	public static ProcessEngine createProcessEngine(){
	    if (processEngine == null){
	        // The comparison is made on the literal, so a null CONFIGINWAR takes the file branch
	        // instead of throwing.
	        if ("true".equalsIgnoreCase(GlobalNames.CONFIGINWAR))
	            processEngine = ProcessEngineConfiguration.createProcessEngineConfigurationFromResource("dwworkflow.cfg.xml").buildProcessEngine();
	        else{
	            File file = new File("dwconf" + GlobalNames.WEB_APP+PathUtil.WEBPATHSEPARATOR+"/dwworkflow.cfg.xml");
	            FileInputStream in = null;
	            try{
	                in = new FileInputStream(file);
	                processEngine = ProcessEngineConfiguration.createProcessEngineConfigurationFromInputStream(in).buildProcessEngine();
	            }
	            catch (FileNotFoundException e){
	                e.printStackTrace();
	            }
	            finally{
	                // The finally block closes the stream whether buildProcessEngine returned or
	                // threw; a close failure is only printed.
	                if (in != null){
	                    try{
	                        in.close();
	                    }catch (IOException e){
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }
	    }
	    return processEngine;
	}
	
	
	/**
	 * Builds the summary page. Row 0 of formvds holds the definition label, the times, a derived
	 * state string, biz and the business object id and label. gridvds has one row per active task,
	 * with joined assignee and candidate names. parentPiid is null unless history records a super
	 * process. State is chosen in this order: a running child process, then an execution waiting
	 * on a type-1 task point, then the type of the first active task.
	 */
	public final DataObject fwPageBusinessSummary(DataObject para) throws Exception {
        StringBuffer str = new StringBuffer();
        String piid = para.getString("piid");
        // pdaid comes from the PIBean of piid and is reused for the definition query and the task
        // point lookup further down.
        String pdaid = this.getPdaidByPiid(para); //从piid得到pdaid
  		PIBean pi = new PIBean(piid);        	
  		Date tctime = pi.getPctime();
  		Date tetime = pi.getPetime();
  		String isrun = pi.getIsrun();
        
        str.append("  select bp.pdid pdid_sum, bp.pdlabel pdlabel_sum");
        str.append("   from bpzone.process_define_in_activiti bp");
        str.append(" where pdaid = ? ");        
        sql.setSql(str.toString());
        sql.setString(1,pdaid);
        DataStore formvds = sql.executeQuery();
        
        // The instance values are written into row 0, the first definition row, so the form shows
        // one combined record.
        formvds.put(0, "piid_sum", piid);
        formvds.put(0, "begin_time_sum", tctime);
        formvds.put(0, "end_time_sum", tetime);
        String processState="";//流程状态
        
        // Only "1" (running) and "0" (ended) are handled; any other isrun value leaves
        // processState as the empty string.
        if("1".equals(isrun)){//运行状态 ：运行(等待子业务处理)，运行(等待业务消息)，或按当前任务节点类型确定
        	//从piid得到所有的Activiti任务id的List
        	List<String> tidList = wfAPI.getActiveTidListByPiid(piid);
        	// A null list means no active user task, so the instance is either inside a call
        	// activity or parked on a message-wait node.
        	if(tidList==null){
        		//没有活动任务时，先判断是否在等待子流程的处理
                str.setLength(0);        
                str.append(" select t.proc_inst_id_ childpiid ");	                 
                str.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");	                 
                str.append(" where t.super_process_instance_id_= ? and t.end_time_ is null  ");
                sql.setSql(str.toString());
                sql.setString(1,piid);
                DataStore childpiidvds = sql.executeQuery();
                // Only child instances with no end time count, so finished children do not make
                // the parent look like it is waiting.
                if(childpiidvds.rowCount()>0) {
                	processState="运行(等待子业务处理)";
                }else {
			    	//判断流程是否为等待业务消息的处理状态 
			    	StringBuffer sqlBF=new StringBuffer();
			        sqlBF.setLength(0);
			        // Joins the instance's runtime executions to task points by activity key and
			        // keeps only type 1, the wait-for-business-message nodes.
			        sqlBF.append("select a.tdid, a.tpid, t.id_ eid  ");
			        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t,  ");
			        sqlBF.append("     bpzone.task_point a "); 
			        sqlBF.append("where a.task_def_key_=t.act_id_ ");
			        sqlBF.append("      AND t.proc_inst_id_=? "); 
			        sqlBF.append("      AND a.task_type='1' "); //类型:0,系统自动任务;1,等待业务消息任务;2,业务处理任务;3,子流程	            
			        sql.setSql(sqlBF.toString());
			        sql.setString(1,piid);
			        DataStore tmpds=sql.executeQuery();
			        
			        //如果在运行中并且运行的节点任务类型为1 那么该流程实例的状态就是等待业务消息处理状态
			        if(tmpds!=null&&tmpds.rowCount()>0){	
			            // When several executions match, only the first row supplies tdid and
			            // tpid.
			            formvds.put(0, "tdid", tmpds.getString(0, "tdid"));
			    		formvds.put(0, "tpid", tmpds.getString(0, "tpid"));
			    		
			            processState = "运行(等待业务消息)";
			            
			            String eid = tmpds.getString(0, "eid");
			        }else{
			        	// A running instance with no active task, no running child and no waiting
			        	// execution is reported as an error state.
			        	processState = "状态错误";
			        }
			    }
        	}else{
        		// Only the first active task sets tdid, tpid and the state, even when parallel
        		// tasks are active.
        		String activeTid=tidList.get(0);
        		TIBean tiBean=new TIBean(activeTid);
        		String eid=tiBean.getEid();
        		String tpid=tiBean.getTpid();
        		String tdid=tiBean.getTdid();
	        	formvds.put(0, "tdid", tdid);
	    		formvds.put(0, "tpid", tpid);
        		// getProcessState returns null for task types other than 0 and 1, so processState
        		// can be null here.
        		processState=getProcessState(tpid);
        	}
        	
        }else if("0".equals(isrun)){
        	processState="结束";
        }
        formvds.put(0, "processState", processState);
        
        // Missing variables are replaced with readable placeholders, so the form always gets a
        // value for biz, poid and polabel.
        DataObject varObj=this.wfAPI.getProcessVars(piid);
        String biz="";
        if(varObj.containsKey("biz")){
        	biz=varObj.getString("biz");
        }else{
        	biz="未配置业务机构";
        }
        formvds.put(0, "biz", biz);
        
        String poid="";
        if(varObj.containsKey("_process_objectid")){
        	poid=varObj.getString("_process_objectid");
        }else{
        	poid="本流程未配置业务主体ID";
        }
        String polabel="";
        if(varObj.containsKey("_process_objectlabel")){
        	polabel=varObj.getString("_process_objectlabel");
        }else{
        	polabel="未定义";
        }
        formvds.put(0, "poid", poid);
        formvds.put(0, "polabel", polabel);
        
        DataObject vdo = new DataObject();           
        vdo.put("formvds", formvds);
        
        // Looks up this instance's own history row to find its parent; the column is null for a
        // top-level instance.
        str.setLength(0);        
        str.append("  select t.super_process_instance_id_ parentpiid");
        str.append("   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t");
        str.append(" where t.proc_inst_id_ = ? ");        
        sql.setSql(str.toString());
        sql.setString(1,piid);
        DataStore superProcess = sql.executeQuery();
        String parentPiid =null;
        // No history row leaves parentPiid null, the same result as having no parent.
        if(superProcess.size()>0){
        	parentPiid = superProcess.getString(0, "parentpiid");
        }
        
        vdo.put("parentPiid",parentPiid);	
		
        DataStore gridvds = new DataStore();
       	// Active task ids are fetched a second time for the grid; a null list gives an empty grid.
       	List<String> tiidlist = wfAPI.getActiveTidListByPiid(piid);
    	if(tiidlist==null){
    		vdo.put("gridvds", gridvds);
    	}
    	else{ 
        	//一次查出流程版本下所有任务节点，避免循环内查询
        	str.setLength(0);        
            // All task points of the version are loaded in one query and then searched in memory
            // for each task, so the loop runs no extra SQL for labels.
            str.append(" select tp.tdlabel,tp.tpid ");	                 
            str.append("   from bpzone.task_point tp");	                 
            str.append(" where tp.pdaid = ? ");
            sql.setSql(str.toString());
            sql.setString(1, pdaid);
            DataStore vdstemp = sql.executeQuery();
    		for (int i = 0; i < tiidlist.size(); i++) {
    			DataObject vdotemp = new DataObject();
    			String tid = tiidlist.get(i);   
    			TIBean tiBean = new TIBean(tid);
    			String tpid = tiBean.getTpid();
    			
    			String tdlabel = "数据错误";
    			// The filter text is built from the task's tpid, for example tpid 57 gives "tpid
    			// == 57". A miss returns a negative row and keeps the "数据错误" label.
    			int row = vdstemp.find("tpid == " + tpid);
    			if(row>=0){
    				tdlabel=vdstemp.getString(row, "tdlabel");
    			}
    			
    			DataStore handervds = new DataStore();
    			String assigneename_sum = "";
				String candidatename_sum= "";
				// If handler lookup fails, the row still shows the task id and label, and the
				// error text goes in the candidate column.
				try {
					handervds = wfAPI.getTaskHandlerBytid(tid,piid);
				} catch (Exception e) {
					vdotemp.put("tiid_sum", tid);
					vdotemp.put("tdlbel_sum", tdlabel);
					vdotemp.put("piid", piid);
					vdotemp.put("candidatename_sum", "Activiti中任务"+tid+"没有分配有权办理人，请与开发人员联系");
					gridvds.addRow(vdotemp);
					continue;
				}
				// Blank names are skipped. A handlertype of "assignee" goes to the assignee list
				// and every other type goes to the candidate list, each name followed by a
				// full-width comma.
				for (int j = 0; j < handervds.rowCount(); j++) {
					String taskhandername = handervds.getString(j, "handlername");
					String handlertype = handervds.getString(j, "handlertype");
					if (taskhandername == null||taskhandername.equals("") ) {
						continue;
					}
					if (handlertype != null && "assignee".equals(handlertype)) {
						assigneename_sum = assigneename_sum + taskhandername+"，";
					} else {
						candidatename_sum = candidatename_sum + taskhandername+"，";
					}				
				}
				// Removes the trailing separator, so "甲，乙，" becomes "甲，乙". A string with no comma
				// is left as it is.
				if (assigneename_sum != null && assigneename_sum.indexOf("，") > -1) {
					assigneename_sum = assigneename_sum.substring(0, assigneename_sum.lastIndexOf("，"));
				}
				if (candidatename_sum != null && candidatename_sum.indexOf("，") > -1) {
					candidatename_sum = candidatename_sum.substring(0, candidatename_sum.lastIndexOf("，"));
				}
				vdotemp.put("tiid_sum",tid);
				vdotemp.put("tdlbel_sum", tdlabel);
				vdotemp.put("piid", piid);
				vdotemp.put("assigneename_sum", assigneename_sum);
				vdotemp.put("candidatename_sum", candidatename_sum);
				gridvds.addRow(vdotemp);
   		}
    		vdo.put("gridvds", gridvds);
    	}
        
        
        return vdo;
    }
	
	/**
	 * Maps a task point's task_type to a display state: "1" is waiting for a business message and
	 * "0" is running. Other types return null. A tpid with no task_point row throws AppException.
	 */
	public String getProcessState(String tpid) throws AppException{
		String processState = null;
		this.sql.setSql(" select tp.task_type "
				+ " from bpzone.task_point tp "
				+ " where tp.tpid = ? ");
        this.sql.setString(1, tpid);
        DataStore task_typeVds = this.sql.executeQuery();
        if(task_typeVds.rowCount()==0){
        	throw new AppException("任务节点["+tpid+"]不存在");
        }
        // Only the first row is read; tpid is expected to identify at most one task point.
        String taskType = task_typeVds.getString(0, "task_type");
        //类型:0,系统自动任务;1,等待业务消息任务;2,业务处理任务;3,子流程
        if(taskType.equals("1")){
        	processState = "运行(等待业务消息)";
        }
        else if(taskType.equals("0")){
        	processState = "运行";
        }
		return processState;
	}
	
	/**
	 * Lists every child instance ever started by piid. Finished children are included because,
	 * unlike the summary query, this query has no end-time filter. Each child's PIBean supplies
	 * its times and run flag, and PDABean supplies the definition label.
	 */
	public DataObject fwChildProcess(DataObject para) throws AppException{
		String piid = para.getString("piid");	
		//从act_hi_procinst表中得到流程实例的所有子流程的piid
		StringBuffer sqlBuffer = new StringBuffer();
		// Child instances are found through super_process_instance_id_ in the Activiti history
		// table.
		sqlBuffer.append(" select t.proc_inst_id_ childpiid ");	                 
        sqlBuffer.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t ");	                 
        sqlBuffer.append(" where t.super_process_instance_id_= ? ");
        this.sql.setSql(sqlBuffer.toString());
        this.sql.setString(1,piid);
        DataStore childResult=this.sql.executeQuery();
        // Rows are filled by index with put, so row i of gridvds matches row i of childResult.
        DataStore gridvds=new DataStore();
        //通过子流程的piid查找其它信息
        for(int i=0;i<childResult.size();i++){
        	String childpiid=childResult.getString(i, "childpiid");
        	PIBean Pi = new PIBean(childpiid);
    		Date pctime=Pi.getPctime();
        	Date petime=Pi.getPetime();
    		PDABean pda = PDABean.createPDABean(Pi.getPdaid());
        	String isrun=Pi.getIsrun();
        	
    		String processState = "";
    		// Here "0" is shown as "停止", whereas the summary page uses "结束".
    		if("1".equals(isrun)){
    			processState="运行";
    		}else if("0".equals(isrun)){
    			processState="停止";
    		}
    	    String poid="";
	    	// Each variable is first checked with containsTEEVarByPiid and only then read and cast
	    	// to String, with a placeholder when absent.
	    	if(ProcessUtil.containsTEEVarByPiid(childpiid, "_process_objectid")){
	    		poid = (String)ProcessUtil.getTEEVarByPiid(childpiid,"_process_objectid");
	    	}else{
	    		poid="本流程未配置业务主体ID";
	    	}
	    	String polabel=""; 
	    	if(ProcessUtil.containsTEEVarByPiid(childpiid, "_process_objectlabel")){
	    		polabel = (String)ProcessUtil.getTEEVarByPiid(childpiid,"_process_objectlabel");
	    	}else{
	    		polabel="未定义";
	    	}
        	//将查到的结果放在gridvds里面，在前台展示
        	gridvds.put(i, "piid_child", childpiid);    		
        	// Every field of the row is written at the same index i, which keeps the child's data
        	// together in one row.
        	gridvds.put(i, "processState_child", processState);
        	gridvds.put(i, "poid_child", poid);
        	gridvds.put(i, "polabel_child", polabel);
        	gridvds.put(i, "pdlabel_child", pda.getPdlabel());
        	gridvds.put(i, "pctime_child", pctime);
        	gridvds.put(i, "petime_child", petime);
        }     
        DataObject result = new DataObject();
        result.put("gridvds", gridvds);
    	return result; 	
	}
	
	
	/**
	 * Picks a diagram to show, in this order: the task point of the first active task; the
	 * call-activity image when a child instance is running; the task point of a message-wait
	 * execution; and finally the process-level diagram for the version. The bytes are returned
	 * under imageStream.
	 */
	public DataObject viewDptDiagram(DataObject para) throws AppException, BusinessException, DocumentException, SQLException{
    	String piid = para.getString("piid");
    	
    	PIBean pibean = new PIBean(piid);
    	String pdaid = pibean.getPdaid();
    	if(pibean.getIsrun().equals("0")){//已结束的流程实例
    		this.getDPMNPngInPDIA(pdaid);
    	}
    	
    	//有活动任务时展示当前任务节点的图
    	List<String> tiidList = wfAPI.getActiveTidListByPiid(piid);
    	// The list is checked for both null and empty, and only the first active task's point is
    	// drawn.
    	if(tiidList!=null && tiidList.size()>0){
    		String activeTid=tiidList.get(0);
    		TIBean tdefine=new TIBean(activeTid);
    		return this.getDPMNPngInTaskPoint(tdefine.getTpid());
    	}
    	
    	//没有活动任务时，尝试按进入的子流程取图
    	StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        // Finds a running child of piid, takes the parent's current execution and its definition
        // key, and matches them against callactiviti_task on activity id and on pdaid equal to
        // that key.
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
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        DataStore catds = this.sql.executeQuery();
        // The first matching call-activity image is returned directly without reading the task
        // point table.
        if(catds!=null&&catds.rowCount()>0){
        	byte[] png_content = catds.getBlobAsByteArray(0, "dpmnpng");
    		DataObject result = new DataObject();
    		result.put("imageStream", png_content);
    		return result;
        }
        
        //如果以上sql没有查询到数据，则尝试取等待业务消息的任务节点图
        sqlBF.setLength(0);
        // This is the same message-wait test as on the summary page, but only tpid is needed here.
        sqlBF.append("select a.tpid  ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t,  ");
        sqlBF.append("     bpzone.task_point a "); 
        sqlBF.append("where a.task_def_key_=t.act_id_ ");
        sqlBF.append("      AND t.proc_inst_id_=? "); 
        sqlBF.append("      AND a.task_type='1' "); //类型:0,系统自动任务;1,等待业务消息任务;2,业务处理任务;3,子流程	            
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        DataStore rtds=this.sql.executeQuery();
        
        //如果在运行中并且运行的节点任务类型为1 那么该流程实例的状态就是等待业务消息处理状态
        if(rtds!=null&&rtds.rowCount()>0){
        	// The image of the waiting node's task point is used; if that tpid has no row,
        	// getDPMNPngInTaskPoint throws.
        	return this.getDPMNPngInTaskPoint(rtds.getString(0, "tpid"));
        }
        
        //无法确定当前状态时，用pdaid从process_define_in_activiti(业务流程定义)表中查询出该流程的png文件
    	return this.getDPMNPngInPDIA(pdaid);
	}
	
	/***
     * 获取业务流程图
     * @param pdaid
     * @return
     * @throws AppException
     * @throws BusinessException
     */
	private DataObject getDPMNPngInPDIA(String pdaid) throws AppException, BusinessException{
		//用process_define_in_activiti表中的PDAID
		sql.setSql(" select dpmnpng  from bpzone.process_define_in_activiti  where pdaid = ? ");
		this.sql.setString(1, pdaid);	
		// Reads the dpmnpng blob of the first row for pdaid in process_define_in_activiti; unlike
		// the task point helper, it does not check that a row exists.
		byte[] png_content = sql.executeQuery().getBlobAsByteArray(0, "dpmnpng");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}
	
	/**
	 * Returns the DPMNPNG blob of one task point as imageStream; a tpid with no row throws
	 * AppException rather than returning an empty image.
	 */
	private DataObject getDPMNPngInTaskPoint(String tpid) throws AppException, BusinessException{
		// 取任务节点tpid对应的图
    	this.sql.setSql(" select DPMNPNG  from bpzone.task_point  where tpid = ? ");
        this.sql.setString(1, tpid);
        DataStore png = this.sql.executeQuery();
        // Throwing here stops viewDptDiagram from returning an image with null content for an
        // unknown node.
        if(png.rowCount()==0){
        	throw new AppException("任务节点["+tpid+"]不存在");
        }
        byte[] png_content = png.getBlobAsByteArray(0, "DPMNPNG");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}
	
	/**
	 * Builds the task history grid in two passes. The first pass turns each historic task, oldest
	 * first, into a row with times, status, a resolved handler name and the first comment. The
	 * second pass adds candidate names and moves the handler name into assigneename for running
	 * tasks or completename for finished ones. For a running task, a handler that is a group is
	 * expanded to its member names.
	 */
	public DataObject getAllTasksByPI(DataObject para) throws AppException, DocumentException{
    	String piid = para.getString("piid");
    	// Historic tasks include both finished and open ones; ascending creation time gives the
    	// rows their display order.
    	List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery().processInstanceId(piid).orderByTaskCreateTime().asc().list();
      	DataStore tasklist = new DataStore();
    	for(int i=0;i<taskList.size();i++){
    		HistoricTaskInstance task=taskList.get(i);	
    		String tid =task.getId();     		
    		String tname=task.getName();
    		String handlerid=task.getAssignee();                  //获取每一任务的办理人
    		String description = task.getDescription(); 
        	  
        	// Every task starts as running and is switched to finished only when it has an end
        	// time.
        	String isrun="1";       //该任务是否在运行 0:表示未运行 1:表示正在运行
        	String tstatus="处理中";
        	Date tctime_date=task.getStartTime();   //该任务开始时间
        	Date tetime_date=task.getEndTime();     //该任务结束时间
        	// The pattern puts two spaces between date and time. The start time is formatted with
        	// no null check, while the end time is checked below.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        	String tctime=sdf.format(tctime_date);       //该任务开始时间
        	String tetime="";
        	// Any end time marks the task finished: isrun becomes "0" and the status "处理完成".
        	if(tetime_date!=null){
        		tetime=sdf.format(tetime_date);             //该任务结束时间
        		isrun="0";
        		tstatus="处理完成";
        	}
        	String handler="";
        	// "".endsWith(handlerid) is true only for an empty handlerid, so together with the
        	// null check this tests for a non-empty assignee.
        	if(handlerid!=null&&!"".endsWith(handlerid)){
        		// The assignee id is tried as a user first and then as a group. An id that is
        		// neither throws AppException, and that ends the whole listing.
        		if(wfAPI.isActivitiUser(handlerid)){
    				handler = wfAPI.getActivitiUser(handlerid).getUsername();
        		}else if(wfAPI.isActivitiGroup(handlerid)){
    				handler = wfAPI.getActivitiGroup(handlerid).getGroupname();
    			}else{
    				throw new AppException("Activiti中不存在对象["+handlerid+"]。");
    			}
        	}else{
        		// With no assignee, the name comes from the task's historic identity links, joined
        		// by ProcessTool.ListToString.
        		handler=proutil.ListToString(this.getTaskHandlerNameListBytid(tid));
        	}
        	
        	//取该任务的第一条意见
        	List<Comment> commentsList = this.taskSer.getTaskComments(tid);
        	// Only the first comment's full message is shown; a task with no comments gets an
        	// empty string.
        	String comment="";
        	if(commentsList!=null && commentsList.size()>0){
        		comment = commentsList.get(0).getFullMessage();
        	}
        		
        	// A row is added before the puts at index i, so row numbers stay equal to positions in
        	// taskList.
        	tasklist.addRow();         
        	tasklist.put(i, "tid", tid);    
        	tasklist.put(i, "tname", tname);
        	tasklist.put(i, "tctime", tctime);
        	tasklist.put(i, "tetime", tetime);
        	tasklist.put(i, "isrun", isrun);
        	tasklist.put(i, "tstatus", tstatus);
        	tasklist.put(i, "assigneeid", handlerid);
        	tasklist.put(i, "assigneename", handler);
        	tasklist.put(i, "comment", comment);
        	tasklist.put(i, "description", description);

    	}
    	
    	// The second pass reads back the values stored in the first pass and rewrites the columns
    	// that depend on whether the task is still running.
    	for(int i=0;i<tasklist.rowCount();i++){
    		String tid = tasklist.getString(i, "tid");
    		
				
    		String isrun = tasklist.getString(i, "isrun");
    		String assigneeName=tasklist.getString(i, "assigneename");
    		String cadidateName = "";
    		try{
    			// Handler rows are sorted before joining, so candidate names come out in a fixed
    			// order.
    			DataStore handlervds = wfAPI.getTaskHandlerBytid(tid,piid);
    			handlervds = handlervds.sort("handlername").sort("handlertype");
    			for (int j = 0; j < handlervds.rowCount(); j++) {
					String taskhandlername = handlervds.getString(j, "handlername");
					String handlertype = handlervds.getString(j, "handlertype");
					
					// Only rows of type "candidate" with a non-empty name are added; assignee rows
					// are ignored here.
					if (handlertype != null && ("candidate").equals(handlertype)&&!(taskhandlername.equals(""))) {
						cadidateName = cadidateName +taskhandlername+"，";
					}
					
				} 
    		}catch(Exception e){
    			// Any failure in the handler lookup replaces the candidate names with a message
    			// naming the task.
    			cadidateName = "Activiti中任务"+tid+"没有分配处理人，请于开发人员联系";
    		}
			// Drops the trailing full-width comma from the joined candidate names.
			if(cadidateName!=null&&cadidateName.indexOf("，")>0){
				cadidateName=cadidateName.substring(0, cadidateName.lastIndexOf("，"));
			}
			
    		

    		// A running task is marked with "√", and its handler name is kept or expanded in
    		// assigneename.
    		if(isrun.equals("1")){
    			isrun="√";
    			tasklist.put(i, "piid", piid);
    			// isassignee is read from TIBean; it decides below whether the assignee column is
    			// blanked.
    			String isassignee=new TIBean(tid).getIsassignee();
    			tasklist.put(i, "isrun", isrun);

    			tasklist.put(i, "tiid_task", tid);
    			// The handler name is looked up as a group name. When a group matches, the first
    			// match's members replace the name.
    			List<Group> grouplist = identitySer.createGroupQuery().groupName(assigneeName).list();		
    			if(grouplist.size()>0){
    				String groupid=grouplist.get(0).getId();
    				if(wfAPI.isActivitiGroup(groupid)){
    					// Each member's name is firstName followed by lastName, with a null part
    					// treated as empty, and the names are joined with full-width commas.
    					List<User> userlist=identitySer.createUserQuery().memberOfGroup(groupid).list();
    					String assigneeNameTemp="";
    					for(int j=0;j < userlist.size();j++){
    						User user = userlist.get(j);
    						String firstName=user.getFirstName();
    						String lastName=user.getLastName();
    						if(firstName==null){
    							firstName="";
    						}
    						if(lastName==null){
    							lastName="";
    						}
    						// For example, first name "张" and last name "三" give "张三", and two
    						// members give "张三，李四" after the trailing comma is trimmed.
    						String username=firstName+lastName;
        					assigneeNameTemp=assigneeNameTemp+username+"，";
        				}
        				if(assigneeNameTemp!=null&&assigneeNameTemp.indexOf("，")>0){
        					assigneeNameTemp=assigneeNameTemp.substring(0, assigneeNameTemp.lastIndexOf("，"));
        					}
    					tasklist.put(i, "assigneename", assigneeNameTemp);

    				}
    			}
    			// This check comes after the group expansion, so it overrides any name set above.
    			if("0".equals(isassignee)){//如果任务是待转为办状态，则办理人为空
    				tasklist.put(i, "assigneename", "");
    			}
    			tasklist.put(i, "candidatename", cadidateName);
    			tasklist.put(i, "completename", "");
    			
    		}else{
    			// A finished task shows a blank mark and keeps no assignee; its handler is shown
    			// as the one who completed it.
    			isrun=" ";
    			tasklist.put(i, "isrun", isrun);
    			tasklist.put(i, "tiid_task", tid);
    			//这里使用了已完成用户姓名的字段 直接放办理人的姓名去
    			tasklist.put(i, "completename", assigneeName);
    			// assigneename is cleared after being copied, so the finished row is not listed as
    			// both completer and assignee.
    			tasklist.put(i, "assigneename", "");
    			tasklist.put(i, "candidatename", cadidateName);
    			tasklist.put(i, "piid", piid);
    		}   	
    	}
        DataObject result = new DataObject();
        result.put("tasklist", tasklist);
        
        return result; 	
    }
	
	/**
	 * Turns a task's historic identity links into display names. No links gives a one-element list
	 * holding a message. A link whose lookup throws adds a message naming its group id. Links that
	 * resolve to null or empty names are skipped.
	 */
	private List<String> getTaskHandlerNameListBytid(String tid) throws AppException {
		List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
		List<String> handlerList;
		//如果没有的时候
		String assigneename ="";
		// Returning a message instead of an empty list means the joined handler text is never
		// blank for a task with no links.
		if (identityList == null || identityList.size() == 0) {
			List<String> temp = new ArrayList<String>();
			temp.add("Activiti中任务["+tid+"]没有分配处理人。");
			return temp;
		}
		//逐个取关联中的办理人
		else{
			handlerList = new ArrayList<String>();
			// Each link is handled on its own, so one failing link does not drop the names of the
			// others.
			for (int m = 0; m < identityList.size(); m++) {	
				HistoricIdentityLink identityEntity;
				try {
					identityEntity = identityList.get(m);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				//根据关联的类型取真实的办理人姓名
				try {
					// Any exception from the name lookup, including an unknown link type, is
					// caught here and turned into a message entry.
					assigneename = getTaskHandlerNameByLink(identityEntity);
				} catch (Exception e) {
					e.printStackTrace();
					String info = "Activiti中不含有当前用户组["+identityEntity.getGroupId()+"]";
					handlerList.add(info);
					continue;
				}
				// Empty names are skipped rather than added as blank entries.
				if(assigneename == null || "".equals(assigneename)){
					continue;
				}
				handlerList.add(assigneename);
			}
		}
		return handlerList;
	}

	/**
	 * Resolves one identity link to a name. Types "participant" and "assignee" are read as a user
	 * id and give the user name. "candidate" is read as a group id and gives the group name. Any
	 * other type throws AppException.
	 */
	private String getTaskHandlerNameByLink(HistoricIdentityLink identityEntity) throws AppException {
		String assigneename = "";
		String assigneeid = "";
		String groupid = "";
		String type = identityEntity.getType();
		//参与者或办理人
		if("participant".equals(type) || "assignee".equals(type)){
			//如果是办理人 ，则为个人用户
			assigneeid = identityEntity.getUserId();
			// A participant link is treated the same as an assignee, so it also resolves through
			// getUserId.
			assigneename = this.wfAPI.getActivitiUser(assigneeid).getUsername();
		}else if("candidate".equals(type)){
			// Candidate links are resolved only through their group id.
			groupid = identityEntity.getGroupId();
			assigneename = this.wfAPI.getActivitiGroup(groupid).getGroupname();
		}else{
			throw new AppException("Activiti中不存在类型为["+type+"]的对象。");
		}
		return assigneename;
	}
    
    /**
     * Clears the dealer variable of a task's execution. The name is "_process_" + dptdid +
     * "_dealer", where dptdid comes from the task's task point; for example, dptdid "a1" gives
     * "_process_a1_dealer", which is set to "". status is "1" on success and "0" on any exception.
     */
    public DataObject cleanTaskAssignee(DataObject para) throws AppException{
    	String tid = para.getString("tid"); 
    	String status="1";
    	try{
    		TIBean tibean =new TIBean(tid);
    		String eid = tibean.getEid();
    		String tpid = tibean.getTpid();
    		// A separate Sql is created here instead of the inherited sql.
    		Sql sql = new Sql();
    		sql.setSql(" SELECT tp.dptdid "
    				+ " FROM bpzone.task_point tp"
    				+ " where tp.tpid = ? ");
    		sql.setString(1, tpid);
    		// Only the first task_point row for the tpid supplies dptdid.
    		String  dptdid  = sql.executeQuery().getString(0,"dptdid");
    		this.wfAPI.setEVarByEid(eid, "_process_"+dptdid+"_dealer", "");
    	}catch(Exception e){
    		e.printStackTrace();
    		// The exception is printed and swallowed, so the caller learns of the failure only
    		// through status "0".
    		status="0";
    	}
    	
    	DataObject result = new DataObject();
    	result.put("status", status);
    	return result;
    }

    	/**
    	 * 获取审批意见
    	 * */
    	public DataObject getApproveLog(DataObject para)throws AppException{
    		// Returns the valid approval log rows for piid, each joined to its task point label
    		// and ordered by approval time, oldest first.
    		String piid = para.getString("piid");
    		this.sql.setSql("select al.tiid, al.tpid, tp.tdlabel, al.spjg, al.spyj, al.spsj, al.spr "
    				+ " from bpzone.approvelog al, bpzone.task_point tp "
    				+ " where al.tpid=tp.tpid and al.piid=? and al.isvalid=? "
    				+ " order by al.spsj asc ");
    		this.sql.setString(1, piid);
    		// Only rows whose isvalid is "1" are returned.
    		this.sql.setString(2, "1");
    		DataStore approvelogvds  = this.sql.executeQuery();
    		
    		DataObject result = new DataObject();
        result.put("approvelogvds", approvelogvds);
        return result;
    	}
    	
    	/**
    	 * Lists the process variables of piid. Variables predefined for the version in process_var
    	 * come first with showorder "0"; their value is shown if set, or else flagged as defined
    	 * but not initialized. The runtime variables left after that get showorder "1" for user
    	 * variables or "2" for recognized system ones. When the version has no predefined
    	 * variables, a single placeholder row is returned and no runtime variable is listed.
    	 */
    	public DataObject fwPageProcessVar(DataObject para) throws AppException {
        String piid = para.getString("piid");   
        DataObject wsVarObj  = this.wfAPI.getProcessVars(piid);
        String pdaid=this.getPdaidByPiid(para);
        DataStore varvds = new DataStore();        
        DataObject vdo =null;
        this.sql.setSql("select t.var_name, t.var_chname, t.comments "
        		+ " from bpzone.process_var t "
        		+ " where t.pdaid=? ");
        this.sql.setString(1, pdaid);
        // The predefined list depends on the version pdaid, not on the instance, so all instances
        // of a version show the same set.
        DataStore vdsBPMCVar = this.sql.executeQuery();
        // This branch is chosen only by the presence of predefined variables, whatever runtime
        // variables exist.
        if(vdsBPMCVar!=null && vdsBPMCVar.rowCount()>0){
        	//有预定义的流程变量可以显示
	        for(int m=0; m < vdsBPMCVar.rowCount() ; m++){
	        	// Each predefined variable becomes a row, whether or not the instance has set it.
	        	String varname = vdsBPMCVar.getString(m, "var_name");
	        	String varchname = vdsBPMCVar.getString(m, "var_chname");
	        	String comments = vdsBPMCVar.getString(m, "comments");	        	
	        	
	        	DataObject varObj = new DataObject();
				String varvalue;
	        	String alertstr;
	        	if ((wsVarObj.containsKey(varname))) {
	        		// Values are converted with String.valueOf; a stored null stays null instead
	        		// of becoming "null".
	        		varvalue = wsVarObj.get(varname) == null ? null : String.valueOf(wsVarObj.get(varname));
					alertstr = ""; //预定义，已初始化
					// Matched names are removed from wsVarObj, so the loop below sees only
					// variables that were not predefined.
					wsVarObj.remove(varname); //删除，剩下的都是非预定义
				} else {
	        		varvalue="";
					alertstr = "已定义，未初始化";
				}
	        	varObj.put("varname", varname);
	        	varObj.put("varchname", varchname);        	
	        	varObj.put("varvalue", varvalue);
	        	varObj.put("comments", comments);

	        	varObj.put("alertstr", alertstr);
	        	
	        	varObj.put("showorder", "0"); //预定义变量
	        	
				varvds.addRow(varObj);
	        }   
	        
	        // The loop goes over the runtime variables that remain after predefined ones were
	        // removed.
	        Iterator keys = wsVarObj.keySet().iterator();
	        while (keys.hasNext()){
	        	String varname = (String) keys.next();
	        	// This variable is never shown.
	        	if(varname.equals("_process_cmiseedset")){
	        		continue;
	        	}
	        	DataObject varObj = new DataObject();
	        	// This variable holds a DataObject and is shown through toString; its row has no
	        	// showorder or alertstr.
	        	if(varname.equals("_process_calleeseed")){
	        		DataObject temp = wsVarObj.getDataObject(varname);
	        		varObj.put("varname", varname);	        		
	        		if(temp == null){
	        			varObj.put("varvalue","");
	        		}else{
	        			varObj.put("varvalue",temp.toString());
	        		}
	        		varObj.put("comments","类型为DataObject");
	        		varvds.addRow(varObj);
	        		continue;
	        	}
	        	String varvalue;
				try {
					// The cast throws when a value is not a String; the catch then adds a row with
					// the name and a note only.
					varvalue  = (String)wsVarObj.getObject(varname);
				} catch (Exception e) {
					e.printStackTrace();
					//取值失败时只显示变量名和说明
					varObj.put("varname", varname);
					varObj.put("comments", "未预定义类型，无法显示");
					varvds.addRow(varObj);
					continue;
				}	        	
	        	String alertstr,showorder,comments,varchname;
	        	// Names starting with "_process", and "flowpath" in any case, are system
	        	// variables. Only the names listed below, plus any ending in "_completeuser", get
	        	// a label. Others are dropped, including a "flowpath" that is not all lower case,
	        	// because the label test for it is exact.
	        	if(varname.startsWith("_process")||varname.equalsIgnoreCase("flowpath")){
	        		//是系统变量
	        		alertstr="";
	        		showorder="2";
	        		comments="(系统变量)";
	        		if("_process_pdid".equals(varname)){
	        			varchname = "流程定义id";
	        		}else if("_process_name".equals(varname)){
	        			varchname = "流程名称";
	        		}else if("_process_wsdid".equals(varname)){
	        			varchname = "工单id";
	        		}else if("_process_piid".equals(varname)){
	        			varchname = "流程实例id";
	        		}else if("_process_abort_end".equals(varname)){
	        			varchname = "流程是否放弃结束";
	        		}else if("_process_start_time".equals(varname)){
	        			varchname = "流程实例开启时间";
	        		}
	        		else if("_process_pdaid".equals(varname)){
	        			varchname = "流程版本id";	        			
	        		}else if("_process_biz".equals(varname)){
	        			varchname = "biz";
	        		}else if("_process_objectid".equals(varname)){
	        			varchname = "业务主体id";	        			
	        		}else if("flowpath".equals(varname)){
	        			varchname = "流程分支";	
	        		}else if(varname.endsWith("_completeuser")){
	        			varchname = "岗位任务完成人";	
	        		}else{
	        			// continue skips the row, so unrecognized system variables never reach the
	        			// output.
	        			continue;	        			
	        		}
	        	}
	        	else{
	        		//不是系统变量
		        	varchname="";
		        	// User variables that were not predefined are listed with empty label and
		        	// comments and a note that they were set without being predefined.
		        	showorder="1";
		        	comments="";
		        	alertstr="未预定义，已初始化";
		        	
	        	}
	        	varObj.put("varname", varname);
		        varObj.put("varchname", varchname);        	
		        varObj.put("varvalue", varvalue);
		        varObj.put("comments", comments);
		        varObj.put("alertstr", alertstr);
		        varObj.put("showorder", showorder); 
		        varvds.addRow(varObj);	   			 	    			 	
	   	    	
	    	}       
	        
	        // Rows are sorted by the showorder string, so predefined "0" rows come before user "1"
	        // rows, then system "2" rows.
	        varvds.sort("showorder");
			vdo = new DataObject();
			vdo.put("vds", varvds);
        }else{
        	//没有预定义的流程变量
        	DataObject varObj = new DataObject();
        	// The same placeholder text fills every column, showorder included, so the grid shows
        	// one row saying the variables are empty.
        	varObj.put("varname", "流程变量为空");
        	varObj.put("varchname", "流程变量为空");
        	varObj.put("varvalue", "流程变量为空");
        	varObj.put("comments", "流程变量为空");

        	varObj.put("alertstr", "流程变量为空");
        	varObj.put("showorder", "流程变量为空"); 
        	varvds.addRow(varObj);
        	
        	vdo = new DataObject();
			vdo.put("vds", varvds);
        }
			
        return vdo;   
    }
    	
    /**
	 * 从piid得到pdaid
	 * 
	 */
    public String getPdaidByPiid(DataObject para) throws AppException{
    	
		// Delegates to the String overload with the piid parameter.
		String piid = para.getString("piid");		
		return this.getPdaidByPiid(piid);
	}
    
    /**
	 * 从piid得到pdaid
	 * 
	 */
    public String getPdaidByPiid(String piid) throws AppException{
  	  
  	  // pdaid is read from the PIBean built for the instance.
  	  PIBean pi = new PIBean(piid);        	
		return pi.getPdaid();
    }
    
    
    /**
	 * 从piid得到pdid和pdaid
	 * 
	 */	
	public DataObject getpdidpdaidbypiid(DataObject para) throws AppException{
		
		// Returns the instance's pdaid and the pdid found for it in bpzone.process_define.
		String piid = para.getString("piid");		
		//Pi表			
		PIBean pi = new PIBean(piid);
		String pdaid = pi.getPdaid();		
	    StringBuffer str = new StringBuffer();
	    
	    // pdid is read here from process_define, whereas the summary page reads its pdid from
	    // process_define_in_activiti.
	    str.append(" select pd.pdid ");
        str.append("   from bpzone.process_define pd");	                 
        str.append(" where pdaid = ? ");        
        this.sql.setSql(str.toString());
        sql.setString(1,pdaid);
        // Only the first row is used; pdaid is expected to map to one definition.
        String pdid = sql.executeQuery().getString(0, "pdid");	    
				
	    DataObject vdo = new DataObject();
		vdo.put("pdid", pdid);	
	    vdo.put("pdaid", pdaid);
		
	    return vdo;
	}    	
    	

    	
    	/**
    	 * 获取流程版本及其载入工单的自定义表列表
    	 * 
    	 */
    	public DataObject fwPageTableList(DataObject para) throws Exception{
    		// Builds the list of custom tables for a version. The version's own tables come first,
    		// master table first. Tables of every work order it loads follow, each tagged with a
    		// master or auxiliary suffix. A tablename key with dots removed is added to every row.
    		// form_vds lists the distinct forms of the version.
    		String pdaid = para.getString("pdaid");
    		    	     
    		//表名及是否主表
    		StringBuffer str = new StringBuffer();
    		
    		// The CASE maps flag "1" to "√" and "0" to an empty string; descending order on the
    		// raw flag puts master rows first.
    		str.append(" select  table_name, (case when bw.is_mastertable='0' then '' when bw.is_mastertable='1' then '√' end ) is_mastertable");
    		str.append("   from bpzone.ws_table bw");	                 
    		str.append(" where pdaid = ? ");
    		str.append(" order by bw.is_mastertable desc");
 			sql.setSql(str.toString());
 			sql.setString(1, pdaid);
 			DataStore grid_vds = sql.executeQuery();
 			
 			for(int i =0;i<grid_vds.rowCount();i++){
 				String table_name = grid_vds.getString(i, "table_name");
 				// The key drops every dot; for example, "bz.orders" gives "bzorders".
 				String tablename = table_name.replace(".", "");
 				grid_vds.put(i,"tablename",tablename);
 			}
            
 		str.setLength(0);
 		// Each loadws row names a work order, by wsdid, that this version loads.
 		str.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
 		str.append(" where lws.pdaid =? ");
 		sql.setSql(str.toString());
 		sql.setString(1, pdaid);
 		DataStore loadWsVds = sql.executeQuery();
 		//查询载入工单对应的表
 		DataStore allLoadWs = new DataStore();
 		// Tables are gathered from every process version bound to each loaded work order.
 		for(int i=0;i<loadWsVds.size();i++){
 			String wsdid = loadWsVds.getString(i, "wsdid");
 			//查工单中所有自定义表
 			str.setLength(0);
 			//按小写表名去重，避免查出重复的表名
 			str.append(" select distinct lower(wt.table_name) table_name,(case when wt.is_mastertable='0' then '' when wt.is_mastertable='1' then '√' end ) is_mastertable ");
 			str.append(" from bpzone.ws_table wt,bpzone.process_define_in_activiti pdia ");
 			str.append(" where wt.pdaid = pdia.pdaid and pdia.wsdid = ? ");
 			sql.setSql(str.toString());;
 			sql.setString(1, wsdid);
 			DataStore loadWsItemVds = sql.executeQuery();
 			// Results of all loaded work orders are added to one DataStore before they are
 			// appended.
 			allLoadWs.combineDatastore(loadWsItemVds);
 		}
 		
 		//载入工单的表追加在列表后面
 		int index = grid_vds.size();
 		for(int i=0;i<allLoadWs.size();i++){
 			String table_name = allLoadWs.getString(i, "table_name");
 			
 			String tablename = table_name.replace(".", "");
 			
 			String is_mastertable = allLoadWs.getString(i, "is_mastertable");
 			
 			// For example, a loaded master "bz.orders" becomes "bz.orders(载入工单主表)". On Oracle,
 			// which the all_tab_columns query below points to, the empty string from the CASE is
 			// NULL, so auxiliary tables take the null branch and get "辅表)".
 			table_name=table_name+"(载入工单";
 			if(is_mastertable == null){
 				table_name=table_name+"辅表)";
 			}else if("√".equals(is_mastertable)){
 				table_name=table_name+"主表)";
 			}
 			
 			// The index is incremented only on the second put, so both columns land on the same
 			// new row.
 			grid_vds.put(index,"table_name",table_name);
 			grid_vds.put(index++,"tablename",tablename);
 		}
 		
 		
 		str.setLength(0);
 		// Distinct pairs of work order id and label for the version fill the form selector.
 		str.append(" select  distinct wsdid, wsdlabel ");	                 
 		str.append("   from bpzone.ws_table bw");	                 
 		str.append(" where pdaid = ? ");
			sql.setSql(str.toString());
			sql.setString(1, pdaid);
			DataStore form_vds = sql.executeQuery();
 		 

			DataObject vdo = new DataObject();
			vdo.put("form_vds", form_vds);
			vdo.put("grid_vds", grid_vds);
 		return vdo;
    	}
    	
    	
    	/**
		 * 获取当前用户所在岗位
		 *
		 */
		public DataObject fwPageMyRole(DataObject para) throws Exception {
			// The user comes from the BPO session; the rows list the Activiti groups that user
			// belongs to.
			String currentuserid=this.getUser().getUserid();
			DataStore vds = new DataStore();
			DataObject vdo = new DataObject();
			List<ActivitiGroupDefine> grouplist = null; 
			try{
				// A failed group lookup is treated as the user being outside the Activiti system,
				// and a single explanatory row is returned at once.
				grouplist = this.wfAPI.getActivitiGroupListByUser(currentuserid);
			}catch(Exception e){
				DataObject userObj = new DataObject();
	        	userObj.put("groupid","当前登录用户不属于activiti工作体系");
	        	userObj.put("groupName","当前登录用户不属于activiti工作体系");
	            vds.addRow(userObj);
	            vdo.put("vds", vds);
	            return vdo;
			}
			// One row per group, with its id and name.
			for (int i = 0; i < grouplist.size(); i++) {
				String groupid = grouplist.get(i).getGroupid();
				String groupName = grouplist.get(i).getGroupname();
	        	
	        	DataObject userObj = new DataObject();
	        	userObj.put("groupid",groupid);
	        	userObj.put("groupName",groupName);
	            vds.addRow(userObj);
			}
			
			vdo.put("vds", vds);
			return vdo;
		}
		
		
		/**
		 * 获取主表数据内容
		 */
		public DataObject fwPageMasterSheetData(DataObject para) throws Exception {
	
			// Returns the rows of one custom table whose piid equals the instance, together with
			// that table's column names and data types.
			String piid = para.getString("piid");
			String tableName = para.getString("table_Name");
			
			//1.1根据piid得到pdaid
			String pdaid  = this.getPdaidByPiid(para);
			// Without a table name, the first ws_table row of the version is used; the query does
			// not filter on the master flag.
			if (tableName == null || "".equals(tableName)||"".equals(tableName)) {
				//1.2 从工单表数据集中查找对应该工单的主表
				sql.setSql("select t.table_name from bpzone.ws_table t "
						+ " where t.pdaid=? ");
				sql.setString(1, pdaid);
				tableName = sql.executeQuery().getString(0, "table_name");
			}
			//表名拼入sql，只允许 模式.表名 形式
			if (tableName == null || !tableName.matches("[A-Za-z0-9_$#]+\\.[A-Za-z0-9_$#]+")) {
				// The name must be exactly schema.table made of letters, digits, _, $ and #. A
				// table name cannot be bound as a parameter, so this check and the membership
				// check below must both pass before the name is concatenated into SQL.
				throw new AppException("表名["+tableName+"]不合法");
			}
			//表名须为该流程版本或其载入工单的自定义表
			sql.setSql(" select wt.table_name from bpzone.ws_table wt "
					+ " where lower(wt.table_name)=lower(?) "
					+ " and (wt.pdaid=? or wt.pdaid in (select pdia.pdaid "
					+ " from bpzone.process_define_in_activiti pdia, bpzone.loadws lws "
					+ " where pdia.wsdid = lws.wsdid and lws.pdaid=?)) ");
			// The name is compared case-insensitively against tables of this version or of any
			// version bound to a work order it loads. The same pdaid is bound twice, once for each
			// reference.
			sql.setString(1, tableName);
			sql.setString(2, pdaid);
			sql.setString(3, pdaid);
			DataStore wsTableVds = sql.executeQuery();
			if (wsTableVds == null || wsTableVds.rowCount() == 0) {
				throw new AppException("表名["+tableName+"]不属于该流程实例");
			}
			//2.1根据找到的主表，进行流程实例ID==piid条件的查询，查找该流程实例在主表中的数据；
			sql.setSql(" select * from " + tableName + " where piid=? ");
			// Only rows written for this instance are returned, through the piid column that every
			// such table is expected to have.
			sql.setString(1, piid);
			DataStore tableInfo = sql.executeQuery();
			//3.1 根据找到的主表，进行模式查询，查找该主表的结构；
			String[] ss = tableName.split("\\.");
			// The column list comes from the Oracle data dictionary. Owner and table are the two
			// parts of the name in upper case; for example, "bz.orders" gives owner "BZ" and table
			// "ORDERS".
			sql.setSql("  select data_type, Column_name from all_tab_columns "
					+ " where table_name=? and owner=?   	");
			sql.setString(1, ss[1].toUpperCase());
			sql.setString(2, ss[0].toUpperCase());
			DataStore tableStructure = sql.executeQuery();
		
			DataObject result = new DataObject();
			//4.1 将主表数据和主表结构一并返回给前台，在前台进行二维化展现。
			result.put("tableinfo", tableInfo);
			result.put("tablestructure", tableStructure);
			return result;
		}
		
		
		/**
		 * 对象模型数据（通过piid查找对象实例）
		 * */
		public DataObject fwPSOData(DataObject para)throws AppException {
		    // Gathers three object-model datasets for the instance: its rows in pi_hi_pso, the
		    // business object type and id of its version, and extra objects from additionalpo.
		    // Each query runs on its own, and empty results are returned as they are.
		    String piid = para.getString("piid");   
		    StringBuffer sqlBF=new StringBuffer();
		    sqlBF.setLength(0);
		    // Object instances recorded in history for this piid.
		    sqlBF.append(" select t.psoid from bpzone.pi_hi_pso t where t.piid = ? ");
		    this.sql.setSql(sqlBF.toString());
		    this.sql.setString(1, piid);
		    DataStore pipso = this.sql.executeQuery();
		    
		    //通过piid查询出流程版本的业务主体
	    	String pdaid=this.getPdaidByPiid(piid);
    		// The main business object comes from the version definition, so all instances of a
    		// version share it.
    		sqlBF.setLength(0);
	    	sqlBF.append("select t.potypeid, t.poid ");
	    	sqlBF.append("  from bpzone.process_define_in_activiti t ");
	    	sqlBF.append(" where t.pdaid = ? ");
		    this.sql.setSql(sqlBF.toString());
		    this.sql.setString(1, pdaid);
		    DataStore pdapo = this.sql.executeQuery();
	    	
		    //其他对象模型，从additionalpo表查询得到
	    	sqlBF.setLength(0);
		    // Extra business objects are also defined per version pdaid.
		    sqlBF.append("select t.poid, t.poid_schema, t.potypeid, t.potypelabel ");
	    	sqlBF.append("  from bpzone.additionalpo t ");
	    	sqlBF.append(" where t.pdaid = ? ");
		    this.sql.setSql(sqlBF.toString());
		    this.sql.setString(1, pdaid);
		    DataStore apds = this.sql.executeQuery();
	        
	        DataObject res = new DataObject();
	        res.put("pipso", pipso);
	        res.put("pdapo", pdapo);
	        res.put("apds", apds);
	        return res;
		}	
		
		
	/**
	 * 检查流程实例是否存在
	 */
    public DataObject checkPiExist(DataObject para)throws AppException{
    	
    	// Returns exist "1" when ProcessBPO reports a non-empty isexsit value and "0" otherwise.
    	// Any exception is also reported as "0".
    	String isExist="";
    	try{
    		ProcessBPO proBPO = new ProcessBPO();
    		isExist = proBPO.checkPIExsit(para).getString("isexsit");	
    		// Only whether a value is present counts; its content is not checked.
    		if(isExist==null||isExist.equals("")){
    			isExist="0";
    		}else{
    			isExist="1";
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		isExist="0";
    	}
        
        DataObject vdo = new DataObject();
        vdo.put("exist", isExist);
        return vdo;		
    }
  

	
	
}
