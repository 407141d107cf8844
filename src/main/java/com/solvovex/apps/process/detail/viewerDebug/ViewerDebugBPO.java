/*
 * Serves the viewer debug screens: menu definitions for the process and task panels, resolution of
 * a clicked diagram element to a task point id, and the completed-task history for that point.
 * Queries run through the sql field, set with setSql before each use. Task history comes from the
 * archive through ArchiveEngineAPI when ProcessTool reports the instance archived, and from the
 * live Activiti history table otherwise.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.component.bizscene.BizsceneBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class ViewerDebugBPO extends BPO {
	
	public DataObject getStartEventInfo(DataObject para) throws AppException{
		// piid defaults to an empty string, so a missing key and an empty value both fail the
		// check. The id is only validated; every instance gets the same menu.
		String piid = para.getString("piid","");
		if(piid==null||"".equals(piid)){
			throw new AppException("获取流程信息时出错：入参中piid为空。");
		}
		BizsceneBean bsbean = new BizsceneBean();
		// These three keys are the menu_type values that PiBOPTree.piBOPTreeRoot recognizes.
		bsbean.addMenuItem("pi", "流程实例");
		bsbean.addMenuItem("pda", "流程版本定义");
		bsbean.addMenuItem("pd", "流程定义");
		return bsbean.getBizsceneObj();
	}
	public DataObject getUTInfo(DataObject para) throws AppException{
		BizsceneBean bsbean = new BizsceneBean();
		try{
			// Called only to test whether completed task history exists, and its result is
			// discarded. It runs before any addMenuItem, so a failure leaves the bean empty and
			// the catch branch adds the two remaining items without duplicates. Exception types
			// other than AppException are not caught here.
			getTaskTranscationInfo(para);
			bsbean.addMenuItem("rwblxx", "任务办理信息");
			bsbean.addMenuItem("rwdyxx", "任务定义信息");
			bsbean.addMenuItem("ckfjsx", "查看附加属性");
		} catch (AppException e) {
			//获取不到任务的办理信息时不显示任务办理信息菜单
			bsbean.addMenuItem("rwdyxx", "任务定义信息");
			bsbean.addMenuItem("ckfjsx", "查看附加属性");
		}
		return bsbean.getBizsceneObj();
	}
	
	
	/**
	 * 返回归档信息中的act_hi_taskinst；
	 * 归档库中没有该流程或其任务信息时抛出异常
	 * @param piid
	 * @return
	 * @throws AppException 
	 */
	public DataStore getArchiveTIDS(String piid) throws AppException{
		DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
		// A missing archive record and a record lacking the task-instance key fail with different
		// messages, so the two cases can be told apart.
		if(archivedata==null || archivedata.equals("")){
			throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
		}else if (!archivedata.containsKey("activiti_act_hi_taskinst")){
			throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程任务信息。");
		}
		return archivedata.getDataStore("activiti_act_hi_taskinst");
	}
	
	public DataObject getTpidByElementId(DataObject para) throws AppException 
	{
		String pdaid = para.getString("pdaid");
		String current_selected_ut_id = para.getString("current_selected_ut_id");
		// current_selected_ut_id is checked before pdaid, so when both are missing the message
		// names current_selected_ut_id.
		if(current_selected_ut_id==null||"".equals(current_selected_ut_id)){
			throw new AppException("获取流程节点办理情况时出错：入参中current_selected_ut_id为空。");
		}
		if(pdaid==null||"".equals(pdaid)){
			throw new AppException("获取流程节点办理情况时出错：入参中pdaid为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataObject vdo = new DataObject();
		//先判断一下，传进来的是不是tpid
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.task_point a ");
		sqlBF.append(" where a.tpid = ? ");
		sql.setSql(sqlBF.toString()); 
		sql.setString(1, current_selected_ut_id);
		DataStore tpds = sql.executeQuery();
		// A value that already exists as a tpid is returned unchanged, and pdaid plays no part.
		// For example, an element id such as UserTask_1 that is not a tpid falls through to the
		// lookup below, scoped to the given pdaid.
		if(tpds!=null && tpds.rowCount()>0)
		{
			vdo.put("tpid", current_selected_ut_id);
		}
		else
		{
			//如果传进来的不是tpid，就是ELEMENTID，这时候需要转换一下
			sqlBF.setLength(0);
			sqlBF.append("select a.tpid ");
			sqlBF.append("  from bpzone.task_point a ");
			sqlBF.append(" where a.elementid = ? ");
			sqlBF.append("   and a.pdaid = ? ");
			sql.setSql(sqlBF.toString());  
			sql.setString(1, current_selected_ut_id);
			sql.setString(2, pdaid);
			DataStore vds = sql.executeQuery();
			if(vds==null||vds.rowCount()==0){
				throw new AppException("获取任务信息时出错：不存在["+current_selected_ut_id+"]的任务信息。");
			}
			// Only the first matching row's tpid is used.
			String tpid = vds.getString(0,"tpid");
			vdo.put("tpid", tpid);
		}
		return vdo;
	}
	
	
	public DataObject getTaskTranscationInfo(DataObject para) throws AppException 
	{
		String tpid = para.getString("tpid");
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.task_def_key_ from bpzone.task_point a where a.tpid = ? ");
		sql.setSql(sqlBF.toString());  
		sql.setString(1, tpid);
		DataStore tdkeyds = sql.executeQuery();
		// The tpid must match a task point; its task_def_key_ is what links it to Activiti task
		// instances.
		if(tdkeyds==null||tdkeyds.rowCount()==0){
			throw new AppException("获取任务办理信息时出错：不存在tpid为["+tpid+"]的任务信息。");
		}
		String task_def_key_ = tdkeyds.getString(0, "task_def_key_");
		ProcessTool ptool = new ProcessTool();
		DataStore tids = new DataStore();
		if(ptool.isPIArchive(piid)){
			DataStore tisds = getArchiveTIDS(piid);
			// Archived rows are filtered in memory with a findAll expression on task_def_key_. An
			// empty match is returned as it is, whereas the live branch below throws.
			tids = tisds.findAll("task_def_key_ == "+task_def_key_);
		}else{
			sqlBF.setLength(0);
			sqlBF.append("select a.name_, a.description_, a.assignee_, a.start_time_, a.end_time_ ");
			sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst a ");
			sqlBF.append(" where a.proc_inst_id_ = ? ");
			sqlBF.append("   and a.task_def_key_ = ? ");
			// Restricts the result to finished instances, so a task still in progress yields no
			// rows and the exception below.
			sqlBF.append("   and a.end_time_ is not null ");
			sql.setSql(sqlBF.toString());  
			sql.setString(1, piid);
			sql.setString(2, task_def_key_);
			tids = sql.executeQuery();
			if(tids==null||tids.rowCount()==0){
				throw new AppException("获取任务办理信息时出错：不存在piid为["+piid+"]，task_def_key_为["+task_def_key_+"]的任务实例信息。");
			}
		}
		DataObject vdo = new DataObject();
		// Matching rows go back under the key tids, which the controller passes to the transaction
		// info page.
		vdo.put("tids", tids);
		return vdo;
	}
	
}
