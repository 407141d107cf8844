/*
 * Does the database work behind the background-task pages. Each method resolves the task from
 * workflow variables of eid: _process_btid gives btid, and _process_objectid gives poid where
 * needed. It then reads or updates bpzone.btlist through the inherited sql object. That object is
 * reused, so every statement is set with setSql before its parameters are bound by position.
 * checkBTCountByPoid and fwSelectCancelBTRES call a task trailing when it has the same poid, a
 * larger btid, and a waiting or running flag; cancelSelectedBT matches poid and the larger btid.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.UTO;

public class DoBTUTO extends UTO{
	/***************************************************************************************************************************************************
	 * 概述：（后台任务doBT模型）查看该后台任务结果的客户端控制器
	 * 参数规范：para中必须有eid
	 * 接口逻辑：1、根据eid取出btid；2、通过btid在bpzone.btlist中取出结果信息并存储
	 * ***************************************************************************************************************************************************/
	public DataObject fwBTControllerUTC(DataObject para) throws AppException{
		//根据eid取出btid
		String eid = para.getString("eid");
		// The cast unboxes the workflow variable, so _process_btid must hold an Integer;
		// DoBTWSO.initBTSTM stores it as an int.
		int btid = (Integer)ProcessUtil.getEVarByEid(eid, "_process_btid");
		
		//通过btid在bpzone.btlist中取出结果信息，并存储
		StringBuffer sb = new StringBuffer();
		// starttime is aliased to executetime, the key the controller reads, and only row 0 of the
		// result is used.
		sb.append(" select t.btflag, t.btreporttext, t.starttime executetime, t.bkoclass, t.bkomethod ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.btid=? ");
		sql.setSql(sb.toString());
		sql.setInt(1, btid);
		DataStore vdsBT = sql.executeQuery();
        // A missing row raises AppException instead of returning empty values, so no result is
        // built for a btid that is not in btlist.
        if((vdsBT==null)||(vdsBT.rowCount()==0)){
			throw new AppException("不存在btid为[" + btid + "]的后台任务信息。");
		}
        String btflag = vdsBT.getString(0,"btflag");
        String btreporttext = vdsBT.getString(0,"btreporttext");
        String executetime = vdsBT.getDateToString(0,"executetime", "yyyy-MM-dd HH:mm");
        String bkoclass = vdsBT.getString(0,"bkoclass");
        String bkomethod = vdsBT.getString(0,"bkomethod");
        
		DataObject result = new DataObject();
		result.put("btflag", btflag);
		result.put("btreporttext", btreporttext);
		result.put("executetime", executetime);
		result.put("bkoclass", bkoclass);
		result.put("bkomethod", bkomethod);
		return result;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：检查当前后台任务之后，是否还存在“待执行”和“执行中”的同一个业务对象产生的后台任务
	 * 参数规范：para中必须有eid
	 * 返回规范：openres--="1"表示存在（不能打开编辑界面查看）;openres="0"表示不存在（可以打开编辑界面查看）
	 * 接口逻辑：1、根据eid取出主业务对象poid和当前btid; 2、根据poid和btid在bpzone.btlist表中进行查询；
	 * 3、返回判断结果openres。
	 *****************************************************************************************************************************************/
	public DataObject checkBTCountByPoid(DataObject para) throws Exception{
		//取出主业务对象poid和当前btid
		String eid = para.getString("eid");
		String poid = (String)ProcessUtil.getEVarByEid(eid, "_process_objectid");
		int btid = (Integer)ProcessUtil.getEVarByEid(eid, "_process_btid");

		//根据poid和btid在bpzone.btlist表中进行查询
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btid ");
		sb.append(" from bpzone.btlist t  ");
		// These conditions define trailing tasks: same poid, flag waiting or doing, and btid above
		// the current one.
		sb.append(" where t.poid=? ");
		sb.append("       and (t.btflag=? or t.btflag=?) ");
		sb.append("       and t.btid>? ");
		sb.append(" order by t.btid asc ");
		sql.setSql(sb.toString());
		sql.setString(1, poid);
		sql.setString(2, BTConstants.BTFLAG_WAITING);
		sql.setString(3, BTConstants.BTFLAG_DOING);
		sql.setInt(4, btid);
		DataStore vdsBT = sql.executeQuery();
		
		//判断并返回结果
		String openres = "0";
		DataObject result = new DataObject();
		// Any one matching row gives "1". For example, with current btid 10, a waiting task 12 of
		// the same poid gives "1"; if that poid has only tasks 8 and 9, the answer is "0".
		if((vdsBT!=null)&&(vdsBT.rowCount()>0)){
			//存在尾随的后台任务，则返回openres="1"，不进行数据库操作
			openres = "1";
			result.put("openres", openres);
		}
		else{
			//不存在尾随的后台任务，则openres="0"，并且将当前任务状态调整为“主业务对象被删除”，并且isterminate=="1"
			StringBuffer sb1 = new StringBuffer();
			// When nothing trails, the check closes the current task itself: its flag becomes
			// BTFLAG_ABORTED and isterminate becomes '1'. No update runs on the "1" path.
			sb1.append(" update bpzone.btlist  ");
			sb1.append(" set btflag=?, ");
			sb1.append("     isterminate = '1' ");
			sb1.append(" where btid=? ");
			sql.setSql(sb1.toString());
			sql.setString(1, BTConstants.BTFLAG_ABORTED);
			sql.setInt(2, btid);
			sql.executeUpdate();
			result.put("openres", openres);
		}
		return result;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：选择取消当前业务对象未执行后台任务之后的后台任务
	 * 参数规范：para中必须有eid
	 * 返回规范：btlist--"待执行"和"执行中"的后台任务的列表
	 * 接口逻辑： 1、根据获取btid、eid、poid；2、根据poid在bpzone.btlist表中取出该业务对象btid尾随的“待执行”和“执行中”的后台任务
	 * 3、返回btlist供界面后续进行过滤和取消操作；
	 *****************************************************************************************************************************************/
	public DataObject fwSelectCancelBTRES(DataObject para) throws AppException{
		//根据获取btid、eid、poid
		String eid = para.getString("eid");
		int btid = (Integer)ProcessUtil.getEVarByEid(eid, "_process_btid");
		String poid = (String)ProcessUtil.getEVarByEid(eid, "_process_objectid");
		
		//根据poid在bpzone.btlist表中取出该业务对象尾随的“待执行”和“执行中”的后台任务
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btid, t.poid, t.btlabel, t.piid, t.createtime, t.btflag, ");
		// The case expression turns the two flags into display text inside the query. Parameters 1
		// to 4 feed the case and 5 to 8 feed the filter, so the setString order below must follow
		// the question marks exactly.
		sb.append(" \t   (case when t.btflag=? then ?  when  t.btflag=? then ?  end) as btflagtext ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where (t.btflag=? or t.btflag=?) ");
		sb.append("       and t.poid=?  ");
		// There is no order by clause, so rows come back in whatever order the database returns
		// them.
		sb.append("       and t.btid>? ");
		sql.setSql(sb.toString());
		sql.setString(1, BTConstants.BTFLAG_WAITING);
		sql.setString(2, "等待执行");
		sql.setString(3, BTConstants.BTFLAG_DOING);
		sql.setString(4, "执行中");
		sql.setString(5, BTConstants.BTFLAG_WAITING);
		sql.setString(6, BTConstants.BTFLAG_DOING);
		sql.setString(7, poid);
		sql.setInt(8, btid);
		DataStore btVds = sql.executeQuery();
		
		//返回btlist供界面后续进行过滤和取消操作
		DataObject result = new DataObject();
		// The DataStore is returned as is, possibly with no rows; choosing which tasks to cancel
		// is left to the caller.
		result.put("btlist", btVds);
		return result;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：在fwSelectCancelBTRES的基础上执行后台任务取消操作
	 * 参数规范：para中必须有eid，还有一个fwSelectCancelBTRES未过滤的后台任务列表btgrid
	 * 接口逻辑：1、根据eid和btid。2、将当前后台任务状态改为“主业务对象被删除”，并且isterminate="1"
	 * 3、取出用户选择的待取消执行的后台任务列表btgrid，依次进行“取消执行”操作
	 *****************************************************************************************************************************************/
	public DataObject cancelSelectedBT(DataObject para) throws AppException{
		//根据eid和btid
		int btid = (Integer)ProcessUtil.getEVarByEid(para.getString("eid"), "_process_btid");
		String poid = (String)ProcessUtil.getEVarByEid(para.getString("eid"), "_process_objectid");
		// currentBtid keeps the current task's id because btid is reassigned inside the loop, and
		// the loop's update still needs the original value as its lower bound.
		int currentBtid = btid;
		//将当前后台任务状态改为“主业务对象被删除”，并且isterminate="1"
		StringBuffer sb = new StringBuffer();
		sb.append(" update bpzone.btlist  ");
		sb.append(" set btflag=?, ");
		sb.append("  isterminate = '1' ");
		sb.append(" where btid=? ");
		// The current task is aborted and terminated before btgrid is even read, so this step
		// happens whatever the grid holds.
		sql.setSql(sb.toString());
		sql.setString(1, BTConstants.BTFLAG_ABORTED);
		sql.setInt(2, btid);
		sql.executeUpdate();

		//取出用户选择的待取消执行的后台任务列表btgrid，依次进行“取消执行”操作
		DataStore vdsBT = para.getDataStore("btgrid");
		// With no grid rows the method ends after aborting the current task and returns null, as
		// it does after the loop.
		if((vdsBT==null)||(vdsBT.rowCount()==0)){
			return null;
		}
		String userid = getUser().getUserid();
		for(int i=0; i < vdsBT.rowCount(); i++){
			// Each btid comes from the caller's grid, so the update repeats the poid and
			// btid>currentBtid conditions. For example, with currentBtid 10, a grid row with btid
			// 7 matches nothing, while btid 12 with the same poid is updated.
			btid = vdsBT.getInt(i, "btid");
			StringBuffer sb1 = new StringBuffer();
			sb1.append(" update bpzone.btlist  ");
			sb1.append(" set btflag=?, btreporttext=?, starttime=? ");
			sb1.append(" where btid=? ");
			sb1.append("       and poid=? ");
			sb1.append("       and btid>? ");
			sql.setSql(sb1.toString());
			sql.setString(1, BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED);
			// The report text names the cancelling user, and starttime is set to the current
			// database time, so the task later shows its cancel time as executetime.
			sql.setString(2, "被用户" + userid + "取消执行");
			sql.setDateTime(3,DateUtil.getDBTime());
			sql.setInt(4, btid);
			sql.setString(5, poid);
			sql.setInt(6, currentBtid);
			sql.executeUpdate();
		}
		return null;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：(后台任务doNotWaitBT模型)重做该后台任务
	 * 参数规范：para中必须有eid
	 * 接口逻辑：1、根据eid取出当前工作流的btid。2、将回退的状态为：执行异常(4)、执行失败(3)和取消执行(5)的后台任务重置为“待执行”状态
	 *****************************************************************************************************************************************/
	public DataObject redoBT(DataObject para) throws AppException{
		//1、根据eid取出当前工作流的btid。
		int btid = (Integer)ProcessUtil.getEVarByEid(para.getString("eid"), "_process_btid");
		//2、将回退的状态为：执行异常(4)、执行失败(3)和取消执行(5)的后台任务重置为“待执行”状态
		StringBuffer sb = new StringBuffer();
		sb.append(" update bpzone.btlist  ");
		sb.append(" set btflag=? ");
		sb.append(" where btid=? ");
		// The flag condition limits the reset to the three failure flags; a task marked
		// BTFLAG_ABORTED is not among them and keeps its flag.
		sb.append("       and (btflag=? or btflag=? or btflag=?) ");
		sql.setSql(sb.toString());
		sql.setString(1, BTConstants.BTFLAG_WAITING);
		sql.setInt(2, btid);
		sql.setString(3, BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE);
		sql.setString(4, BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION);
		sql.setString(5, BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED);
		sql.executeUpdate();
		return null;
	}
	
}
