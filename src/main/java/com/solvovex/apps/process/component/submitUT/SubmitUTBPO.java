/*
 * Completes workflow user tasks for the current user, either from a submit button's FlowPath or
 * from a pathkey that is available after a TPWatchdog runs. Both entry points build process
 * variables through getProcessVarsWhenSubmitUT, which merges typed boundary variables stored for
 * the eid with string variables returned by the definition's WSO. Each entry point then records
 * the handler and the dplog entry, and calls completeTask and minderBPZoneDataAfterCompleteTask
 * inside one transaction. submitUT also checks that the task still exists and that its FlowPath is
 * declared, and it stores the button's desktop adjust settings. Several methods reuse the
 * inherited sql helper, so each one sets its statement again before binding parameters.
 */
package com.solvovex.apps.process.component.submitUT;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.listener.ListenerExceptionLog;
import com.solvovex.apps.process.listener.MinderBPZoneData;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户任务提交相关业务
 */
public class SubmitUTBPO extends BPO{
	/**
	 * Workflow engine facade obtained once per instance; both submit methods complete tasks
	 * through it.
	 */
	WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();

	/**
	 * 提交用户任务
	 * FlowPath须为任务定义中的出路，或为“recalled”。
	 */
	public DataObject submitUT(DataObject para)throws AppException,BusinessException{
		// Reads tid, eid, piid, tpid and pdaid from the request; tpid selects the TDBean and pdaid
		// selects the WSO whose variables are merged.
		String tid=para.getString("tid");
		String eid=para.getString("eid");
		String piid=para.getString("piid");
		String tpid=para.getString("tpid");
		String pdaid=para.getString("pdaid");

		//首先判断任务是否已经被处理。若已经被处理，则阻止
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		// A completed task no longer has a row in the engine's runtime task table, so an empty
		// result stops the call before any variables or tables are touched.
		sqlBF.append("select t.id_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t WHERE t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds=sql.executeQuery();
		if (tmpds==null || tmpds.rowCount()==0){
			bizException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}

		String FlowPath=para.getString("FlowPath");
		if(FlowPath==null || "".equals(FlowPath)){
			throw new AppException("流程流转时出错：出路FlowPath为空。");
		}
		TDBean tdBean=TDBean.createTDBean(tpid);
		// The path must be one of the task definition's outgoing flow paths, and the literal
		// recalled is also accepted. For example, with paths approve and reject, both approve and
		// recalled pass, while send fails with an AppException.
		if(!tdBean.getFlowpathList().contains(FlowPath) && !"recalled".equals(FlowPath)){
			throw new AppException("流程流转时出错：提交按钮对应的出路为【"+FlowPath+"】，该出路未在BPFactory中定义。");
		}
		
		//准备用于completeTask的流程变量
		Map<String, Object> varMap=new HashMap<>();
		// FlowPath goes in first, so a boundary or WSO variable that is also named FlowPath would
		// overwrite it during the merge below.
		varMap.put("FlowPath", FlowPath);
		getProcessVarsWhenSubmitUT(tid, eid, piid, pdaid, varMap);
		
		//处理独占用户任务相关信息
		String userid=this.getUser().getUserid();
		String dptdid=tdBean.getDptdid();
		String atoFullName=tdBean.getAtoFullName();
		// When the definition names no ato class, the current user is recorded through
		// updateEiDPUser as the handler of this dptdid for the eid.
		if (atoFullName==null || "".equals(atoFullName)){
			updateEiDPUser(eid, dptdid, userid);
		}
		
		//更新eiCallback中的信息
		Map<String, DataObject> btnWithJSMap=tdBean.getBtnWithJSMap();
		// Only flow paths with button settings appear in this map, and their desktop adjust JSP
		// and JS values are upserted into ei_callback for this eid.
		if(btnWithJSMap.containsKey(FlowPath)){
			DataObject jsObj=btnWithJSMap.get(FlowPath);
			updateEiCallback(eid, jsObj.getString("desktopadjustjsp"), jsObj.getString("desktopadjustjs"));
		}
		
		//dplog相关信息
		RecordDPLog dplog=new RecordDPLog();
		// The dplog hook runs before completion, so the task is still open when it runs.
		dplog.listenerBeforeTaskComplete(tid, eid, dptdid, userid);
		
		// If this node has a TPWatchdog, pathkey is sent empty, and the key is supplied later
		// through submitUTWhenTPWathdogDone.
		if(tdBean.getTpWatchdogClass()!=null && !"".equals(tdBean.getTpWatchdogClass())){
			//本节点的TP中存在TPWatchdog时，置空pathkey
			varMap.put("pathkey", "");
		}
		
		//提交用户任务
		Transaction tm=TransactionManager.getTransaction();
		try{
			wfAPI.completeTask(tid, eid, varMap);
			
			MinderBPZoneData mb = new MinderBPZoneData();
			mb.minderBPZoneDataAfterCompleteTask(tid, eid);
			
		}catch(AppException e){
			tm.rollback();
			e.printStackTrace();
			new ListenerExceptionLog().recordEiListenerExceptionLog(eid, piid, "completeTask", e);
			throw e;
		}finally{
			tm.commit();
		}		

		// Callers get no data back, so success shows only as the absence of an exception.
		return null;		
	}

	
	/**
	 * 提交用户任务。针对TPWatchdog在运行后得到pathkey，依据该key进行跳转执行。
	 */
	public DataObject submitUTWhenTPWathdogDone(DataObject para) throws AppException{
		// Both inputs default to an empty string, so a missing key is caught by the same empty
		// checks below.
		String tid=para.getString("tid", "");
		String pathkey=para.getString("pathkey", "");
		
		if(tid==null || "".equals(tid)){
			throw new AppException("调用submitUTWhenTPWathdogDone提交任务时报错：入参tid为空。");
		}
		if(pathkey==null || "".equals(pathkey)){
			throw new AppException("调用submitUTWhenTPWathdogDone提交任务时报错：入参pathkey为空。");
		}

		Sql sql=new Sql();
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		// Joins ti_view with pi_addition on piid to recover eid, piid, tpid and pdaid from the tid
		// alone, and only the first row is used.
		sqlBF.append("select a.eid, a.piid, a.tpid, h.pdaid    ");
		sqlBF.append("from bpzone.ti_view a,   ");
		sqlBF.append("     bpzone.pi_addition h  ");
		sqlBF.append("where a.piid=h.piid   ");
		sqlBF.append("      and a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds=sql.executeQuery();
		// When no row matches the tid, nothing is completed and the method returns null.
		if (tmpds==null || tmpds.rowCount()==0){
		}else{
			String eid=tmpds.getString(0, "eid");
			String piid=tmpds.getString(0, "piid");
			String pdaid=tmpds.getString(0, "pdaid");
			
			Map<String, Object> varMap=new HashMap<>();
			getProcessVarsWhenSubmitUT(tid, eid, piid, pdaid, varMap);
			
			// These two values are set after the merge, so they override any variable of the same
			// name.
			varMap.put("FlowPath", "");
			varMap.put("pathkey", pathkey);
			
			String userid=this.getUser().getUserid();
			TDBean tdBean=TDBean.createTDBean(tmpds.getString(0, "tpid"));
			String dptdid=tdBean.getDptdid();
			// Here the handler is recorded only when the definition is DP-exclusive and also names
			// no ato class.
			if(tdBean.isDPExclusived()){
				String atoFullName=tdBean.getAtoFullName();
				if (atoFullName==null || "".equals(atoFullName)){
					updateEiDPUser(eid, dptdid, userid);
				}
			}
			
			//dplog相关信息
			RecordDPLog dplog=new RecordDPLog();
			dplog.listenerBeforeTaskComplete(tid, eid, dptdid, userid);
			
			//提交用户任务
			Transaction tm=TransactionManager.getTransaction();
			try{
				wfAPI.completeTask(tid, eid, varMap);
				MinderBPZoneData mb = new MinderBPZoneData();
				mb.minderBPZoneDataAfterCompleteTask(tid, eid);
				
			}catch(AppException e){
				tm.rollback();
				e.printStackTrace();
				new ListenerExceptionLog().recordEiListenerExceptionLog(eid, piid, "completeTask", e);
				throw e;
			}finally{
				tm.commit();
			}
		}
		
		return null;		
	}
	
	

	/**
	 * 用户提交任务时，将流程变量存入到varMap中，用于completeTask方法。
	 * 先放入BoundaryVar中的变量，再放入WSO返回的变量，同名时后者覆盖前者。
	 */
	public void getProcessVarsWhenSubmitUT(String tid, String eid, String piid, String pdaid, Map<String, Object> varMap) throws AppException{
		
		//1、BoundaryVar中的变量，按类型转换后直接使用
		DataStore vdsBV=getBoundaryVarFromDB(eid);
		// A null or empty result skips this step, which leaves varMap with only what the caller
		// already put in it.
		if (vdsBV==null || vdsBV.rowCount()<=0){
			
		}else{
			for (int m=0;m<vdsBV.rowCount();m++){
				String varName=vdsBV.getString(m, "varname");
				String varType=vdsBV.getString(m, "vartype");
				Object o;
				
				// The row's vartype chooses the conversion. Strings fall back to the clob column
				// when the text column is empty. Numeric and boolean types parse the text column,
				// so an int row with text 5 becomes Integer 5. The datastore and dataobject types
				// are parsed from XML in the clob column.
				if("string".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					if("".equals(nvarValue) || nvarValue==null){
						nvarValue=vdsBV.getClobAsString(m, "varvalue_clob");
					}
					o=(Object)nvarValue;
				}else if("int".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					// Integer.parseInt throws NumberFormatException on null or non-numeric text,
					// and that exception is not an AppException, so it propagates as it is.
					o=(Object)Integer.parseInt(nvarValue);
				}else if("long".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					o=(Object)Long.parseLong(nvarValue);
				}else if("float".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					o=(Object)Float.parseFloat(nvarValue);
				}else if("double".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					o=(Object)Double.parseDouble(nvarValue);
				}else if("boolean".equals(varType)){
					String nvarValue=vdsBV.getString(m, "varvalue_text");
					// Boolean.parseBoolean never throws; any text other than true (ignoring case),
					// including null, gives false.
					o=(Object)Boolean.parseBoolean(nvarValue);
				}else if("datastore".equals(varType)){
					String nvarValue=vdsBV.getClobAsString(m, "varvalue_clob");						
					// The variable's value is the DataStore stored under vards in the parsed
					// DataObject.
					DataStore varVds=XMLUtil.xmlStringToDataObject(nvarValue).getDataStore("vards");
					o=(Object)varVds;
				}else if("dataobject".equals(varType)){
					String nvarValue=vdsBV.getClobAsString(m, "varvalue_clob");						
					DataObject varVdo=XMLUtil.xmlStringToDataObject(nvarValue);
					o=(Object)varVdo;
				}else{
					// An unknown type aborts the whole merge, so one bad row blocks the
					// submission.
					throw new AppException("任务流转时出错：变量["+varName+"]的类型不合法。");
				}
				varMap.put(varName, o);
			}		
		}
		
		
		//2、WSO返回的流程变量
		PDABean pdaBean=PDABean.createPDABean(pdaid);
		// WSO values arrive as strings and replace boundary values of the same name. For example,
		// boundary amount as Integer 5 followed by WSO amount 7 leaves the String 7 in varMap.
		String wsoName=pdaBean.getWso_fullname();
		DataStore vdsWSOVar=getProcessVarFromWSO(tid, eid, piid, wsoName);		
		if (vdsWSOVar==null || vdsWSOVar.rowCount()<=0){
			
		}else{
			for (int i=0;i<vdsWSOVar.rowCount();i++){
				String name=vdsWSOVar.getString(i, "varname");
				String value=vdsWSOVar.getString(i, "varvalue");
				varMap.put(name, value);
			}
		}		
	}
	
	
	/**
	 * 调用WSO的getProcessVarFromWS方法取得流程变量列表；调用失败时返回空列表。
	 */
	private DataStore getProcessVarFromWSO(String tid, String eid, String piid, String wsoName) throws AppException {
		// Calls getProcessVarFromWS on the WSO class named by the definition addition, passing
		// tid, eid and piid.
		DataStore store=null;
		DataObject result = new DataObject();
		DataObject inPara = new DataObject();
		inPara.put("tid", tid);
		inPara.put("eid", eid);
		inPara.put("piid", piid);
		try {
			// The current user id is set to admin before the WSO class is loaded and invoked.
			new CurrentUser().setUserid("admin");
			Class wsoClass = Class.forName(wsoName);
			WSO mwso = newWSO(wsoClass);
			result = mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVarFromWS", inPara, this.getUser());
		} catch (Exception e) {
			result.put("varlist", new DataStore());
		}

		// A result without varlist yields null, which the caller treats the same as an empty list.
		if(result!=null && result.containsKey("varlist")) {
			store=result.getDataStore("varlist");
		}
		return store;
	}
	
	
	/**
	 * Returns each stored boundary variable row for the eid, with its name, type, text value and
	 * clob value.
	 */
	private DataStore getBoundaryVarFromDB(String eid) throws AppException{
		StringBuffer sb=new StringBuffer();
		sb.append(" select t.varname, t.vartype, t.varvalue_text, t.varvalue_clob  ");
		sb.append(" from bpzone.process_boundary_vars t  ");
		sb.append(" where t.eid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, eid);
		return sql.executeQuery();
	}
	
	
	/**
	 * Upserts the handler for an eid and dptdid pair. It reads the stored userid and updates it
	 * only when it differs from the submitter, and it inserts a row when none exists. A repeat
	 * submission by the same user therefore writes nothing.
	 */
	private void updateEiDPUser(String eid, String dptdid, String userid) throws AppException{
		StringBuffer sqlBF=new StringBuffer();		
		sqlBF.setLength(0);
		sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		sql.setString(2, dptdid);
		DataStore vds=sql.executeQuery();
		if(vds.rowCount()>0){
			String dpuserid=vds.getString(0, "userid");
			if(!dpuserid.equals(userid)){//用户不同时更新
				sqlBF.setLength(0);
				sqlBF.append("UPDATE bpzone.ei_dp_user   ");
				sqlBF.append("SET userid=? ");
				sqlBF.append("WHERE eid=?  ");
				sqlBF.append("      AND dptdid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				sql.setString(2, eid);
				sql.setString(3, dptdid);
				sql.executeUpdate();
			}
		}else{//直接insert
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_dp_user (eid, dptdid, userid) ");
			sqlBF.append("VALUES (?,?,?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, dptdid);
			sql.setString(3, userid);
			sql.executeUpdate();
		}
	}
	
	
	/**
	 * Updates ei_callback for the eid first and inserts a row only when the update changed no
	 * rows, so each eid keeps its latest desktop adjust values.
	 */
	private void updateEiCallback(String eid, String desktopadjustjsp, String desktopadjustjs) throws AppException{
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("UPDATE bpzone.ei_callback  ");
		sqlBF.append("SET desktopadjustjsp=?,  ");
		sqlBF.append("    desktopadjustjs=? ");
		sqlBF.append("WHERE eid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, desktopadjustjsp);
		sql.setString(2, desktopadjustjs);
		sql.setString(3, eid);
		int count=sql.executeUpdate();
		if(count<1){
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.ei_callback (eid, desktopadjustjsp, desktopadjustjs) ");
			sqlBF.append("VALUES (?,?,?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.setString(2, desktopadjustjsp);
			sql.setString(3, desktopadjustjs);
			sql.executeUpdate();
		}
	}
	
}
