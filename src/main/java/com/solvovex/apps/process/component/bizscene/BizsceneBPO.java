/*
 * Answers a process viewer's questions about one process instance: its definition and label, how a
 * task node was handled, whether the instance is running or finished and who its parent is, and
 * which child instances a call activity started. It reads bpzone definition tables and the
 * Activiti history tables through the inherited sql object, and reads the archive store instead
 * when the instance has been archived. Each query sets its SQL text and then binds its parameters
 * by 1-based position before executing. getPIInfo returns a plain DataObject and is reused by
 * getStartEventPIInfo to label a parent process. The other query methods build their reply with
 * BizsceneBean: a message, optional detail lines, and menu rows whose ids the viewer can open.
 */
package com.solvovex.apps.process.component.bizscene;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.bizscene.BizSceneLogger;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class BizsceneBPO extends BPO {
	/**
	 * <h1>方法功能说明:根据piid 获取流程的pdaid、pdlabel及pdid_in_act</h1>
	 * @param piid
	 * @return:
	 * dataobject 对象
	 */
	public DataObject getPIInfo(DataObject para) throws AppException {
		
		String piid = para.getString("piid");
		
		// A null or empty piid is rejected before any query, so an empty piid never reaches the
		// database.
		if(piid == null ||"".equals(piid)){
			throw new AppException("获取流程信息时出错：入参中piid为空。");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdaid, b.pdlabel, b.deployed_bpmn_activiti_ver pdid_in_act  ");
		sqlBF.append("from bpzone.pi_hi_addition a, ");
		sqlBF.append("     bpzone.process_define_in_activiti b  ");
		sqlBF.append("where a.pdaid=b.pdaid  ");
		sqlBF.append("      and a.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);

		DataStore vds = sql.executeQuery();
		// Only row 0 is read below, so if a piid joins to several definition rows, the first one
		// returned is used.
		if (vds.rowCount() == 0) {
			throw new AppException("获取流程信息时出错：不存在piid为["+piid+"]的流程实例信息。" );
		}

		DataObject result = new DataObject();
		// piid is echoed back so that callers holding only this result, such as the viewer page
		// handler, still have it.
		result.put("piid",piid);
		result.put("pdaid", vds.getString(0, "pdaid"));
		result.put("pdlabel", vds.getString(0, "pdlabel"));
		result.put("pdid_in_act", vds.getString(0, "pdid_in_act"));
		return result;
	}
	
	/**
	 * <h1>方法功能说明:根据piid,pdaid 以及elementid获取节点的办理情况，辅助用户理解业务</h1>
	 * @param piid
	 * @param pdaid
	 * @param elementid 
	 * @return:
	 * dataobject 对象
	 */
	public DataObject getUTHandleInfo(DataObject para) throws AppException {
		
		String piid = para.getString("piid");
		String pdaid = para.getString("pdaid");
		String elementid = para.getString("elementid");
		
		if(piid == null ||"".equals(piid)){
			throw new AppException("获取流程节点办理情况时出错：入参中piid为空。");
		}
		if(elementid == null ||"".equals(elementid)){
			throw new AppException("获取流程节点办理情况时出错：入参中elementid为空。");
		}
		if(pdaid == null ||"".equals(pdaid)){
			throw new AppException("获取流程节点办理情况时出错：入参中pdaid为空。");
		}
		
		String tdlabel="";

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.tdlabel ");
		sqlBF.append("  from bpzone.task_point a ");
		sqlBF.append(" where a.tpid = ? ");
		// First attempt: treat elementid as a task point id (tpid), which alone identifies the
		// node.
		sql.setSql(sqlBF.toString());
		sql.setString(1, elementid);

		DataStore labelds1 = sql.executeQuery();
		// Fallback: treat elementid as a BPMN element id scoped to pdaid; if that also finds
		// nothing, the method fails with a missing-definition error.
		if (labelds1 == null || labelds1.rowCount() == 0) {
			// 按照Activiti 中的定义查找task_def_key_的定义
			sqlBF.setLength(0);
			sqlBF.append("select a.tdlabel,a.task_def_key_ ");
			sqlBF.append("  from bpzone.task_point a ");
			sqlBF.append(" where a.elementid = ? ");
			sqlBF.append("   and a.pdaid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, elementid);
			sql.setString(2, pdaid);

			DataStore labelds2 = sql.executeQuery();
			if (labelds2 == null || labelds2.rowCount() == 0) {
				throw new AppException("获取任务信息时出错：不存在[" + elementid + "]的任务定义信息。");
			}else{
				tdlabel=labelds2.getString(0, "tdlabel");
				// elementid is replaced by the Activiti task key so that the history lookups below
				// match act_hi_taskinst.task_def_key_.
				elementid=labelds2.getString(0, "task_def_key_");
			}
		}else{
			tdlabel=labelds1.getString(0, "tdlabel");
		}
		
		ProcessTool ptool =new ProcessTool();
		DataStore tisds = new DataStore();
		DataStore tids = new DataStore();
		
		//查询是否已经归档
		boolean isarchived=ptool.isPIArchive(piid);
		// Archived instances no longer have live history rows, so their task instances come from
		// the archive store and are filtered in memory by task key.
		if(isarchived == true){
			tisds=getArchiveTIDS(piid);//获取已归档的流程任务实例
			tids = tisds.findAll("task_def_key_ == "+elementid);
		}else{
			sqlBF.setLength(0);
			sqlBF.append("select t.start_time_, t.end_time_, t.assignee_, t.id_ ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t  ");
			sqlBF.append("where t.proc_inst_id_=? ");
			sqlBF.append("      and t.task_def_key_=?  ");
			// Only finished task instances are listed; a task that is still open counts as not yet
			// handled.
			sqlBF.append("      and t.end_time_ is not null ");

			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			sql.setString(2, elementid);
			
			tids = sql.executeQuery();
		}
		
		
		
		
		BizsceneBean bsbean =new BizsceneBean();
		
		// With no matching instances the reply is a single message and empty detail and menu
		// stores.
		if(tids==null || tids.rowCount() == 0){
			bsbean.setMsg("任务["+tdlabel+"]未办理过。");
			return bsbean.getBizsceneObj();
		}else{//只有一个办理场景且未记录场景时，直接显示办理信息。
			// One finished instance with no recorded scene shows its assignee and time span
			// directly; if a scene log exists, it falls through to a one-item menu instead.
			if(tids.rowCount() == 1){  
				String tid = tids.getString(0, "id_");
				
				boolean islogexist = BizSceneLogger.isLogExist(tid);
				if(islogexist == false){
					bsbean.setMsg("任务["+tdlabel+"]未记录办理场景。");
					bsbean.addMsgDetail("办理人："+ptool.getAssigneeName(tids.getString(0, "assignee_")));
					bsbean.addMsgDetail("办理时间："+tids.getDateToString(0, "start_time_", "yyyy/MM/dd hh:mm")+"——"+tids.getDateToString(0, "end_time_", "yyyy/MM/dd hh:mm"));
					return bsbean.getBizsceneObj();
				}
			}
			
			// Each instance becomes a menu row keyed by its task id, labelled for example "<end
			// time>由<assignee name>办理", so the viewer can open the recorded scene of that run.
			for(int i=0; i<tids.rowCount(); i++){
				bsbean.addMenuItem(tids.getString(i, "id_"), tids.getDateToString(i, "end_time_", "yyyy/MM/dd hh:mm")+"由"+ptool.getAssigneeName(tids.getString(i, "assignee_"))+"办理");
			}
			return bsbean.getBizsceneObj();
		}
	}
	
	/**
	 * <h1>方法功能说明:get the archive task instance of the process.</h1>
	 * @param piid
	 * @return:
	 * DataStore 对象
	 */
	public DataStore getArchiveTIDS(String piid) throws AppException {
		// Looks up the whole archived record of the instance through the default archive engine.
		DataObject archivedata=ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid(piid);
		
		if(archivedata==null||archivedata.equals("")) {
			throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程信息。");
		}else if(archivedata.containsKey("activiti_act_hi_taskinst")){
			return archivedata.getDataStore("activiti_act_hi_taskinst"); 
		}else{
			throw new AppException("流程["+piid+"]的相关信息已经归档，但归档库中没有该流程的流程任务信息。");
		}
	}
	
	/**
	 * <h1>方法功能说明:获取流程的办理情况及父业务</h1>
	 * @param piid
	 * @return:
	 * dataobject 对象
	 */
	public DataObject getStartEventPIInfo(DataObject para) throws AppException {
		
		// The default makes a missing piid arrive as "", which the check below rejects.
		String piid = para.getString("piid","");
		StringBuffer sqlBF = new StringBuffer();
		if(piid == null ||"".equals(piid)){
			throw new AppException("获取流程办理情况时出错：入参中piid为空。");
		}
		DataStore pids =new DataStore();

		// 查询终止状态
		sqlBF.setLength(0);
		sqlBF.append("select c.pdlabel, ");
		sqlBF.append("       a.proc_inst_id_ , ");
		sqlBF.append("       a.start_time_, ");
		sqlBF.append("       a.end_time_, ");
		sqlBF.append("       a.super_process_instance_id_  ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst          a, ");
		sqlBF.append("       bpzone.pi_hi_addition             b, ");
		sqlBF.append("       bpzone.process_define_in_activiti c ");
		sqlBF.append(" where a.proc_inst_id_ = b.piid ");
		sqlBF.append("   and b.pdaid = c.pdaid ");
		// Joins Activiti's process-instance history with the bpzone addition and definition
		// tables, so an instance without a pi_hi_addition row is reported as not existing.
		sqlBF.append("   and a.proc_inst_id_ = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		
		pids = sql.executeQuery();
		
		BizsceneBean bsbean= new BizsceneBean();
		
		if (pids == null || pids.rowCount() == 0) {
			throw new AppException("获取流程办理情况时出错：不存在piid为"+piid+"的流程信息");
		}else{
			Date end_time_ = pids.getDate(0, "end_time_");
			String pdlabel =pids.getString(0, "pdlabel");
			String kssj =pids.getDateToString(0, "start_time_", "yyyy/MM/dd hh:mm");
			// A null end time means the instance is still running, so only the start time is
			// shown.
			if(end_time_ == null){
				bsbean.setMsg("业务["+pdlabel+"]("+piid+")正在办理。");
				bsbean.addMsgDetail("办理开始时间："+kssj);
				
			}else{
				String jssj =pids.getDateToString(0, "end_time_", "yyyy/MM/dd hh:mm");
				bsbean.setMsg("业务["+pids.getString(0,"pdlabel")+"]("+piid+")已办理完成。");
				bsbean.addMsgDetail("办理时间："+ kssj + "——"+jssj);
			}
			String spiid =pids.getString(0, "super_process_instance_id_");
			
			// A top-level instance has no parent and returns without menu rows.
			if(spiid == null ||spiid.equals("")){
				return bsbean.getBizsceneObj();
			}else{
				DataObject spara = new DataObject();
				spara.put("piid", spiid);
				// The parent's label comes from getPIInfo, which throws if the parent has no
				// definition row, so the whole call then fails.
				bsbean.addMenuItem(spiid, "父业务："+getPIInfo(spara).getString("pdlabel")+"("+spiid+")");
				return bsbean.getBizsceneObj();
			}
		}
	}
	
	/**
	 * <h1>方法功能说明:获取cat节点的子业务情况</h1>
	 * @param piid 父业务的流程实例ID
	 * @param pdaid 父业务的定义存档ID
	 * @param act_id 调用活动的ID
	 * @return:
	 * dataobject 对象
	 */
	public DataObject getCatInfo(DataObject para) throws AppException {
		
		String spiid = para.getString("piid","");
		String pdaid = para.getString("pdaid","");
		String act_id = para.getString("act_id","");
		StringBuffer sqlBF = new StringBuffer();

		if(spiid == null ||"".equals(spiid)){
			throw new AppException("获取cat信息时出错：入参中piid为空。");
		}
		if(pdaid == null ||"".equals(pdaid)){
			throw new AppException("获取cat信息时出错：入参中pdaid为空。");
		}
		if(act_id == null ||"".equals(act_id)){
			throw new AppException("获取cat信息时出错：入参中act_id为空。");
		}
		
		sqlBF.setLength(0);
		sqlBF.append("select a.pdid, b.pdlabel ");
		sqlBF.append("  from bpzone.callactiviti_task a, bpzone.process_define_in_activiti b ");
		sqlBF.append(" where a.pdid = b.pdid ");
		sqlBF.append("   and a.act_id_ = ? ");
		sqlBF.append("   and a.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, act_id);
		// callactiviti_task maps a call activity id within the parent definition pdaid to the
		// definition pdid it invokes.
		sql.setString(2, pdaid);

		DataStore pdds = sql.executeQuery();
		if (pdds == null || pdds.rowCount() == 0) {
			throw new AppException("获取cat信息时出错：不存在act_id_为"+act_id+"pdaid为"+pdaid+"的cat。");
		}
		// Only the first mapping row is used.
		String pdid = pdds.getString(0, "pdid");
		String pdlabel = pdds.getString(0, "pdlabel");
	
		//根据父业务的piid和cat的子业务pdid,查找调用活动调用的子流程
		sqlBF.setLength(0);
		sqlBF.append("select a.proc_inst_id_ piid, a.start_time_ ");
		sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst          a, ");
		sqlBF.append("       bpzone.pi_hi_addition             c ");
		sqlBF.append(" where a.proc_inst_id_ = c.piid ");
		// Child instances are those whose parent instance is spiid and whose definition is pdid; a
		// call activity that ran several times yields several rows.
		sqlBF.append("   and a.super_process_instance_id_ = ? ");
		sqlBF.append("   and c.pdid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, spiid);
		sql.setString(2, pdid);
		
		DataStore jpids = sql.executeQuery();
		
		BizsceneBean bsbean =new BizsceneBean();
		
		if(jpids==null || jpids.rowCount() == 0){
			bsbean.setMsg("子业务["+pdlabel+"]未办理过。");
			return bsbean.getBizsceneObj();
		}else{
			// Each child becomes a menu row keyed by its own piid, so the viewer can drill into
			// that instance.
			for(int i=0; i<jpids.rowCount(); i++){
				String jpiid = jpids.getString(i, "piid");
				String kssj =jpids.getDateToString(i, "start_time_", "yyyy/MM/dd hh:mm");
				bsbean.addMenuItem(jpiid, "子业务："+jpiid+"("+kssj+")");
			}
			return bsbean.getBizsceneObj();
		}
	}
	
}
