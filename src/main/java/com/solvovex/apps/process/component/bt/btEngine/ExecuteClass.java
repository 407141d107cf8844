/*
 * Runs one bpzone.btlist task on the calling thread in the same way as the threaded runner,
 * without the lock or the follow-up receive task. executeBKO reads the row and moves its flag from
 * waiting to doing, with timestamps taken from the database's sysdate. It then invokes the BKO or
 * WSO locally or through the owning app's "_AFSService", and writes the outcome flag and report
 * text in the same transaction.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 执行BT的方法类，通过调用executeBKO方法执行操作
 */
public class ExecuteClass {
	/**
	 * Kept as a field so the catch block can roll back and commit on the transaction opened in the
	 * try.
	 */
	Transaction tm;

	public void executeBKO(int btid) throws AppException {

		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();
		sb.append(
				" select t.btflag,t.bkoclass,t.bkomethod,t.bkoappid, t.piid, t.eid ");
		sb.append(" from bpzone.btlist t ");
		sb.append(" where t.btid=? ");
		sql.setSql(sb.toString());
		sql.setInt(1, btid);
		DataStore vdsBT = sql.executeQuery();
		// A missing btid returns without touching any table.
		if (vdsBT == null || vdsBT.rowCount() == 0) {
			return;
		}
		String bkoclass = vdsBT.getString(0, "bkoclass");
		String bkomethod = vdsBT.getString(0, "bkomethod");
		String bkoappid = vdsBT.getString(0, "bkoappid");
		String piid = vdsBT.getString(0, "piid");
		String eid = vdsBT.getString(0, "eid");

		// 此处try要加上，防止修改bt状态失败后，没有写bt记录的问题
		try {
			PRBean prbean = new PRBean();
			String appid_current = BusinessNames.APPID;
			DataObject paraIn = new DataObject();
			// 设置一个空的tid，供不需要实际读写task表的bko或者wso作用。
			paraIn.put("tid", "");
			paraIn.put("eid", eid);
			paraIn.put("piid", piid);
			// Opened before the status change; the handler and the outcome update below reuse this
			// same transaction.
			tm = TransactionManager.getTransaction();
			tm.begin();
			//开启事务后把BT的状态修改掉
			sql.setSql(
					"update bpzone.btlist a set a.btflag = ?,starttime = sysdate where a.btid = ? and a.btflag = ? ");
			// Updates zero rows when the flag is not waiting; this method does not re-read the
			// flag, so the handler runs regardless.
			sql.setString(1, BTConstants.BTFLAG_DOING);
			sql.setInt(2, btid);
			sql.setString(3, BTConstants.BTFLAG_WAITING);
			sql.executeUpdate();
			tm.commit();
			// Only BKO or WSO subclasses pass; others throw and end up recorded as failed by
			// exception.
			if (BKO.class.isAssignableFrom(Class.forName(bkoclass))) {
				// this is BKO，BKO与BT不是同一个appid，则调用微服务，否则直接调用
				if (!bkoappid.equals(appid_current)&& !bkoappid.equals("SEFSupportApp")) {
					// 以“appid”_AFSService为微服务名字，调用远程微服务
					String serviceName = bkoappid + "_AFSService";
					DataObject dbSvcOut = new DataObject();
					paraIn.put("bkoFullName", bkoclass);
					paraIn.put("bkoMethodName", bkomethod);
					// 调用定义在AFS中的微服务，这个微服务调用用户自己写的BKO
					dbSvcOut = LocalServiceClient
							.invokeService(serviceName,"ws_bookkeeping", paraIn);
					// A missing jzbz defaults to "0" and a missing result to an empty report.
					String jzbz = dbSvcOut.getString("jzbz", "0");
					String reportText = dbSvcOut.getString("result", "");
					prbean.setWorkFlag(jzbz);
					prbean.setReportText(reportText);
				} else { // this is local app,本地调用
					Class c = Class.forName(bkoclass);
					BKO mbko = (BKO) c.newInstance();
					
					paraIn.put("_user", new CurrentUser());
					prbean = mbko.doMethod(bkomethod, paraIn);
				}
			} else if (WSO.class.isAssignableFrom(Class.forName(bkoclass))) {
				if (!bkoappid.equals(appid_current)&& !bkoappid.equals("SEFSupportApp")) {
					String serviceName = bkoappid + "_AFSService";
					DataObject dbSvcOut = new DataObject();
					paraIn.put("bkoFullName", bkoclass);
					paraIn.put("bkoMethodName", bkomethod);
					dbSvcOut = LocalServiceClient.invokeService(serviceName,"doSTM", paraIn);
					String jzbz = dbSvcOut.getString("jzbz", "0");
					String reportText = dbSvcOut.getString("result", "");
					prbean.setWorkFlag(jzbz);
					prbean.setReportText(reportText);
				} else { // this is local app
					WSO mwso = (WSO) Class.forName(bkoclass).newInstance();
					paraIn.put("_user", new CurrentUser());
					prbean = mwso.doSTMMethod(bkomethod, paraIn,new CurrentUser());
				}
			} else {
				throw new AppException("要执行的BT不合法：不是BKO或者WSO。");
			}
			String workflag = prbean.getWorkFlag();
			String btreporttext = prbean.getReportText();
			// A text over 1000 characters keeps its first 700, so 1500 characters become 700.
			if (btreporttext.length() > 1000)
				btreporttext = btreporttext.substring(0, 700);// 截取
			// A null or NOTHINGDONE flag rolls back the handler's work and marks the row failed
			// with isterminate '0'.
			if (workflag == null || PRBean.NOTHINGDONE.equals(workflag)) {
				// 未完成，回滚
				tm.rollback();
				String btflag = BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE;
				sb.setLength(0);
				sb.append(" update bpzone.btlist t ");
				sb.append(" set t.btflag=?, ");
				sb.append("     t.btreporttext=?, ");
				sb.append("     t.isterminate='0', ");
				sb.append("     t.endtime=sysdate ");
				sb.append(" where t.btid=? ");
				sql.setSql(sb.toString());
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setInt(3, btid);
				sql.executeUpdate();
				tm.commitWithoutStart();
			} else {
				// 成功
				String btflag = BTConstants.BTFLAG_ALLDONE;
				// Any other work flag counts as success: ALLDONE with isterminate '1'.
				sb.setLength(0);
				sb.append(" update bpzone.btlist t ");
				sb.append(" set t.btflag=?, ");
				sb.append("     t.btreporttext=?, ");
				sb.append("     t.isterminate='1', ");
				sb.append("     t.endtime=sysdate ");
				sb.append(" where t.btid=? ");
				sql.setSql(sb.toString());
				sql.setString(1, btflag);
				sql.setString(2, btreporttext);
				sql.setInt(3, btid);
				sql.executeUpdate();
				tm.commitWithoutStart();
			}
		} catch (Exception e) {
			// Handles class loading, handler and update errors alike, storing the stack trace in
			// the row.
			e.printStackTrace();
			if(tm == null){
				tm = TransactionManager.getTransaction();
				tm.begin();
			}
			tm.rollback();
			String btflag = BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION;
			// 拿到异常打印的字符串text及截取
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// When the exception wraps a cause, the cause's stack trace is stored instead of the
			// wrapper's.
			Throwable e1 = e.getCause();
			if (e1 == null) {
				e.printStackTrace(pw);
			} else {
				e1.printStackTrace(pw);
			}
			String btreporttext = sw.toString();
			if (btreporttext.length() > 1000)
				btreporttext = btreporttext.substring(0, 700);// 截取
			sb.setLength(0);
			sb.append(" update bpzone.btlist t ");
			sb.append(" set t.btflag=?, ");
			sb.append("     t.btreporttext=?, ");
			sb.append("     t.isterminate='0', ");
			sb.append("     t.endtime=sysdate ");
			sb.append(" where t.btid=? ");
			sql.setSql(sb.toString());
			sql.setString(1, btflag);
			sql.setString(2, btreporttext);
			sql.setInt(3, btid);
			// An error from this update is not caught here and propagates to the caller.
			sql.executeUpdate();
			tm.commitWithoutStart();
		}
	}
}
