/*
 * Holds the workflow-step logic of a background task. initBTSTM registers the task in
 * bpzone.btlist and bpzone.btlocker and stores its btid in the step variable _process_btid.
 * waitBTWatchdog reads that btid and maps the task's btflag to a path key. The caller ids, the
 * business object id and the target class, method, app id and label are all read from workflow
 * variables of eid, so they must be set before initBTSTM runs. Both methods reset the inherited
 * sql object with setSql before binding parameters.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.WSO;

public class DoBTWSO extends WSO{

	/**
	 * Both overrides return null; this step supplies neither process variables nor step data.
	 */
	@Override
	public DataObject getProcessVarFromWS(DataObject para) throws Exception {
		return null;
	}

	@Override
	public DataObject getWSData(DataObject para) throws Exception {
		return null;
	}
	
	/****************************************************************************************************************************************
	 * 概述：初始化doBT或doreportBT模型后台任务
	 * 参数规范：para中必须有eid；
	 * 接口逻辑：1、根据eid取出_process_btcaller_piid-->piid,_process_btcaller_eid-->eid,_process_btcaller_poid-->poid,_process_bt_bkoclass-->bkoclass,
	 * _process_bt_bkomethod-->bkomethod,_process_bt_bkoappid-->bkoappid,_process_bt_btlabel-->btlabel；
	 * 2、若检测到btlist表中存在eid且isterminate=0，则表示初始化成功，不再重复初始化
	 * 3、否则，从bpzone.btid_seq序列取得btid，并将后台任务信息添加到bpzone.btlist中，将POID作为主业务对象标记，便于根据主业务对象查询尾随后台任务。
	 * 4、在bpzone.btlocker中插入该btid。
	 * 5、设置后台任务的主业务对象。
	 * 6、将后台任务btid存到eid中。
	 * 7、设置本次初始化成功
	 ******************************************************************************************************************************************/
	public PRBean initBTSTM(DataObject para) throws AppException{
		//1、根据eid取出_process_btcaller_piid-->piid,_process_btcaller_eid-->eid,_process_btcaller_poid-->poid,_process_bt_bkoclass-->bkoclass,
		//_process_bt_bkomethod-->bkomethod,_process_bt_bkoappid-->bkoappid,_process_bt_btlabel-->btlabel；
		String eid = para.getString("eid");
		String _process_btcaller_piid = (String)ProcessUtil.getEVarByEid(eid, "_process_btcaller_piid");
		String _process_btcaller_eid = (String)ProcessUtil.getEVarByEid(eid, "_process_btcaller_eid");
		String _process_btcaller_poid = (String)ProcessUtil.getEVarByEid(eid, "_process_btcaller_poid");
		String _process_bt_bkoclass = (String)ProcessUtil.getEVarByEid(eid, "_process_bt_bkoclass");
		String _process_bt_bkomethodname = (String)ProcessUtil.getEVarByEid(eid, "_process_bt_bkomethod");
		String _process_bt_bkoappid = (String)ProcessUtil.getEVarByEid(eid, "_process_bt_bkoappid");
		String _process_bt_btlabel = (String)ProcessUtil.getEVarByEid(eid, "_process_bt_btlabel");

		//2、若检测到btlist表中存在eid且isterminate=0，则表示初始化成功，不再重复初始化
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btid ");
		sb.append(" from bpzone.btlist t ");
		// A row for this calling eid with isterminate '0' means the task was already set up, which
		// keeps a repeated call from inserting a second row.
		sb.append(" where t.eid=? and t.isterminate = '0' ");
		sql.setSql(sb.toString());
		sql.setString(1, _process_btcaller_eid);
		DataStore vdsBT = sql.executeQuery();
		
		PRBean bean = null;
		// On this path _process_btid is set to the btid of the existing btlist row.
		if((vdsBT != null) && (vdsBT.rowCount()>0)){
			//判定1：不重复初始化
			int existingBtid = Integer.parseInt(vdsBT.getString(0, "btid"));
			WorkflowAPI.getDefaultWorkflowAPI().setEVarByEid(eid, "_process_btid", existingBtid);
			bean = setReport(PRBean.ALLDONE, "初始化后台任务成功");
		}
		else{
			//3、否则，从bpzone.btid_seq序列取得btid，并将后台任务信息添加到bpzone.btlist中，
			//将POID作为主业务对象标记，便于根据主业务对象查询尾随后台任务。
			int btid = Integer.parseInt(DBUtil.getSequence("bpzone.btid_seq"));
			
			StringBuffer sb1 = new StringBuffer();
			sb1.append("insert into bpzone.btlist (BTID, POID, BKOCLASS, BKOMETHOD, BKOAPPID, BTLABEL, PIID, EID, BTFLAG, BTREPORTTEXT, ISTERMINATE, CREATETIME)");
			sb1.append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			sql.setSql(sb1.toString());
			sql.setInt(1, btid);
			sql.setString(2, _process_btcaller_poid);
			sql.setString(3, _process_bt_bkoclass);
			sql.setString(4, _process_bt_bkomethodname);
			sql.setString(5, _process_bt_bkoappid);
			sql.setString(6, _process_bt_btlabel);
			sql.setString(7, _process_btcaller_piid);
			sql.setString(8, _process_btcaller_eid);
			sql.setString(9, BTConstants.BTFLAG_WAITING);
			// A new task starts with the waiting flag and an empty report text.
			sql.setString(10, "");
			sql.setString(11, BTConstants.BT_ISTERMINATE_NO);
			sql.setDateTime(12, DateUtil.getDBTime());
			sql.executeUpdate();
			
			//4、在bpzone.btlocker中插入该btid
			sb1.setLength(0);
			// The btlocker row carries the same btid as the btlist row inserted just above.
			sb1.append(" insert into bpzone.btlocker(btid) values(?) ");
			sql.setSql(sb1.toString());
			sql.setInt(1, btid);
			sql.executeUpdate();
			
			// The main business object is set only for a non-null, non-empty poid, while the
			// btlist row above stores poid whatever its value.
			if ((_process_btcaller_poid != null)&& !"".equals(_process_btcaller_poid)) {
				//5、设置后台任务的主业务对象
				ProcessUtil.setMainPO(eid, _process_btcaller_poid);
			}
			
			//6、将后台任务btid存到eid中
			WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
			wfAPI.setEVarByEid(eid, "_process_btid", btid);

			//7、设置本次初始化成功
			bean = setReport(PRBean.ALLDONE, "初始化后台任务成功");
		}
		// Both branches report ALLDONE with the same text, so a repeated call looks to the caller
		// exactly like a first one.
		return bean;
	}
	
	/**************************************************************************************************************************************************
	 * 概述：等待被后台执行者丢到队列中的后台任务watchdog。一个后台任务只对应一个业务对象，不允许“单后台任务-多业务对象”进行介入，若真实存在
	 * 此类情况，即后台执行者发现某个业务对象需要后台任务介入时，业务开发者应该将其包装成多个后台任务。
	 * 参数规范：para中必须有eid；
	 * 接口逻辑：1、通过btid在bpzone.btlist中取出执行状态；
	 * 2、依次判断并给出返回结果的跳转条件返回给界面中继器判断：①若状态为“完成”(2)的，则返回cg；
	 * ②若状态为“错误”(3)、“异常”(4)、“取消执行”(5)、“主业务对象被删除”(6)的，则返回sb，工作流结束；
	 * ③若状态为“等待执行”(0)、“执行中”(1)的，则返回空；
	 * ④若状态为其他的，则认为后台任务程序出错了，强制给出该后台任务为“异常”(4)的取值，返回sb，工作流结束；
	 ***************************************************************************************************************************************************/
	public DataObject waitBTWatchdog(DataObject para) throws AppException {
		//1、通过btid在bpzone.btlist中取出执行状态
		int btid = (Integer)ProcessUtil.getEVarByEid(para.getString("eid"), "_process_btid");
		// The btid stored by initBTSTM picks the row; the method needs initBTSTM to have run for
		// this eid first.
		StringBuffer sb = new StringBuffer();
		sb.append(" select t.btflag ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.btid=? ");
		sql.setSql(sb.toString());
		sql.setInt(1, btid);
		DataStore vdsBT = sql.executeQuery();
		// A missing row raises AppException, so no path key is produced for an unknown btid.
		if((vdsBT==null)||(vdsBT.rowCount()==0)){
			throw new AppException("DoBTWSO.waitBTWatchdog出错：不存在btid为[" + btid + "]的后台任务信息。");
		}
		String btflag = vdsBT.getString(0,"btflag");
		
		String pathkey;
		// Only the all-done flag yields cg. The aborted flag and the three failure flags yield sb,
		// waiting or running yields an empty key, and any other value, including null, is treated
		// as an error.
		if(BTConstants.BTFLAG_ALLDONE.equals(btflag)){
		    //2、依次判断并给出返回结果的跳转条件返回给界面中继器判断：①若状态为“完成(2)则给出cg”
		    pathkey = "cg";
		}
		else if((BTConstants.BTFLAG_ABORTED.equals(btflag))||(BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE.equals(btflag))||(BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION.equals(btflag))||(BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED.equals(btflag))){
			//②若状态为“错误(3)、异常(4)、取消执行(5)、主业务对象被删除(6)则给出sb”
			pathkey = "sb";
		}
		else if((BTConstants.BTFLAG_WAITING.equals(btflag))||(BTConstants.BTFLAG_DOING.equals(btflag))){
			//③若状态为“等待执行(0)、执行中(1)的，则返回空”
			pathkey = "";
		}
		else{
			//④若状态为其他(如null)的，则认为后台任务程序出错了，强制给出该后台任务为“异常”(4)的取值，返回sb，工作流结束
			pathkey = "sb";
			
			// An unknown flag is overwritten with the exception flag and a fixed report text, so
			// the row records the failure as well as returning sb.
			StringBuffer sb1 = new StringBuffer();
			sb1.append(" update bpzone.btlist  ");
			sb1.append(" set BTFLAG=?, BTREPORTTEXT=?, ISTERMINATE=? ");
			sb1.append(" where btid=? ");
			sql.setSql(sb1.toString());
			sql.setString(1, BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION);
			sql.setString(2, "后台任务状态异常");
			sql.setString(3, BTConstants.BT_ISTERMINATE_NO);
			sql.setInt(4, btid);
			sql.executeUpdate();
		}
		DataObject result = new DataObject();
		// The result holds only pathkey, which is "cg", "sb" or an empty string.
		result.put("pathkey", pathkey);
		return result;
	}

}
