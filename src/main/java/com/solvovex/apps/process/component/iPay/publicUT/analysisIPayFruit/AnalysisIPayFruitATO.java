/*
 * Reads the recorded result of an iPay payment for a workflow task and copies it into the process
 * variables of that task's process instance. The tid is resolved through ti_view to its eid, piid
 * and tpid. The callee fruit and callee seed, both looked up by eid, must carry the same non-empty
 * dsforderid, and the seed's jfje must equal the jfje on the ws_ipay_order row for that dsforderid
 * and this application. Only pay states "2" and "3" complete the step with ALLDONE after writing
 * variables; missing data or any other state raises an exception.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.apps.process.component.iPay.BankCodeMap;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;

public class AnalysisIPayFruitATO extends ATO {

	@Override
	protected PRBean autoExcuteMethod(String tid, CurrentUser cuser)
			throws AppException, BusinessException {		
		//查询tid对应的eid、piid和tpid
		Sql sql = new Sql();
		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();		
		
		// An unknown tid stops the step here, before any process variable is read or written.
		if(tids==null||tids.rowCount()==0){
			throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
		}
		
		String tpid = tids.getString(0, "tpid");
		String piid = tids.getString(0, "piid");
		String eid = tids.getString(0, "eid");
		if(tpid==null||tpid.equals("")){
			throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"的tpid为空，请联系开发法人员！");
		}
		if(piid==null||piid.equals("")){
			throw new BusinessException("执行AnalysisIPayFruitATO时出错：任务号"+tid+"的piid为空，请联系开发法人员！");
		}
		
		// The fruit and the seed are both fetched by the eid taken from ti_view, so that eid
		// decides which process instance is checked here and written to later.
		DataObject fruitObj = ProcessUtil.getCalleeFruitByEid(eid);
		if(fruitObj == null) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：流程变量中CalleeFruit为空。");
		}
		String dsforderid_infruit = fruitObj.getString("dsforderid");
		
		if(dsforderid_infruit == null || "".equals(dsforderid_infruit)) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：Fruit中dsforderid为空。");
		}
		
		Object seedObj = ProcessUtil.getEVarByEid(eid, "_process_calleeseed");
		if(seedObj == null) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：流程变量中_process_calleeseed为空。");
		}
		
		// The seed variable is cast directly, so it must hold a DataObject; any other type fails
		// with a ClassCastException rather than an AppException.
		DataObject seedDO = (DataObject) seedObj;
		int jfje_inseed = seedDO.getInt("jfje");
		String dsforderid_inseed = seedDO.getString("dsforderid");
		if(dsforderid_inseed == null || "".equals(dsforderid_inseed)) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中dsforderid为空。");
		}
		// The fruit must answer the order this process sent: a seed dsforderid of "A1" with a
		// fruit dsforderid of "A2" fails here.
		if(!dsforderid_infruit.equals(dsforderid_inseed)) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中dsforderid与Fruit中dsforderid不一致，Seed中dsforderid为["+dsforderid_inseed+"]，Fruit中dsforderid为["+dsforderid_infruit+"]。");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate, jfdzsj, orderid, jfje, t.yhid ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.dsforderid=? and t.appid=?  ");
		// This query runs on the inherited sql field, not the local one above. Only row 0 is read
		// later, so if several orders share the dsforderid and appid, the first row returned is
		// used.
		this.sql.setSql(sqlBF.toString());
		this.sql.setString(1, dsforderid_infruit);
		this.sql.setString(2, BusinessNames.APPID);
		DataStore tmpds = this.sql.executeQuery();
		
		if(tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：不存在dsforderid为["+dsforderid_infruit+"]，appid为["+BusinessNames.APPID+"]的订单信息。");
		}
		
		// The amounts are compared as ints: seed 100 against stored 100 passes, while seed 100
		// against stored 99 throws.
		int jfje = tmpds.getInt(0, "jfje");
		if(jfje_inseed != jfje) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：Seed中jfje与数据库中jfje不一致，Seed中jfje为["+jfje_inseed+"]，数据库中jfje为["+jfje+"]。");
		}
		
		String payState = tmpds.getString(0, "paystate");
		if(payState == null || "".equals(payState)) {
			throw new AppException("执行AnalysisIPayFruitATO时出错：dsforderid为["+dsforderid_infruit+"]，appid为["+BusinessNames.APPID+"]的订单的支付状态为空。");
		}
		
		// State "2" is success and needs both an arrival time and an order id before any variable
		// is written.
		if("2".equals(payState)) {
			/*支付状态为支付成功*/
			String jfdzsj = tmpds.getString(0, "jfdzsj");
			if(jfdzsj == null || jfdzsj.equals("")) {
				throw new AppException("执行AnalysisIPayFruitATO时出错：支付成功，但是支付到账时间为空");
			}
			
			String orderid = tmpds.getString(0, "orderid");
			if(orderid == null || orderid.equals("")) {
				throw new AppException("执行AnalysisIPayFruitATO时出错：支付成功，但是订单ID为空");
			}
			
			//将录入的银行代码，按平台的编码方案转换为平台编码
			String yhid = tmpds.getString(0, "yhid");
			// A null yhid becomes "" so the bank code map lookup below always uses a non-null key.
			if(yhid == null) {
				yhid = "";
			}
			// A bank code with no entry in BankCodeMap is stored as an empty yhid rather than as
			// null.
			String bankCode = BankCodeMap.bankCodeMap.get(yhid)==null?"":BankCodeMap.bankCodeMap.get(yhid);
			
			// All four variables are written before the ALLDONE result is returned; a failure in
			// any earlier check leaves them untouched.
			ProcessUtil.setEVarByEid(eid, "paystate", payState);
			ProcessUtil.setEVarByEid(eid, "jfdzsj", jfdzsj);
			ProcessUtil.setEVarByEid(eid, "orderid", orderid);
			ProcessUtil.setEVarByEid(eid, "yhid", bankCode);
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("执行AnalysisIPayFruitATO成功");	
			
			return prbean;
		}
		else if("3".equals(payState)) {
			/*支付状态为支付失败*/
			String orderid = tmpds.getString(0, "orderid");
			if(orderid == null || orderid.equals("")) {
				throw new AppException("执行AnalysisIPayFruitATO时出错：支付失败，但是订单ID为空");
			}
			
			// On failure, jfdzsj is cleared to "" and yhid is not written, so any yhid already set
			// in the process stays as it was.
			ProcessUtil.setEVarByEid(eid, "paystate", payState);
			ProcessUtil.setEVarByEid(eid, "jfdzsj", "");
			ProcessUtil.setEVarByEid(eid, "orderid", orderid);
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("执行AnalysisIPayFruitATO成功");	
			
			return prbean;
		}else {
			// Any other state, for example "1", throws, so the step does not complete until the
			// order reaches 2 or 3.
			throw new AppException("执行AnalysisIPayFruitATO时出错：dsforderid为["+dsforderid_infruit+"]，appid为["+BusinessNames.APPID+"]的订单的支付状态不合法，当前支付状态为["+payState+"]，合法支付状态为2或3。");
		}	
		
	}

}
