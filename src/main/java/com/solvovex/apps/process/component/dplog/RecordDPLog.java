/*
 * Keeps one open row in pi_dp_list per eid and dptdid, where an open row is one whose endtime is
 * null, and drives its life from workflow listener calls. Task creation opens a row and closes the
 * other open rows of that eid. Claiming fills in the first-claim fields once. Completing a task
 * sets userid. Process completion closes every open row of the piid. All methods share one Sql
 * object, so each statement sets its text and parameters right before it executes.
 */
package com.solvovex.apps.process.component.dplog;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

/**
 * 记录DP执行的一些信息到表 bpzone.pi_dp_list(DP执行日志表)
 */
public class RecordDPLog {
	
	/**
	 * Reused by every statement, so a method must bind all parameters after each setSql and before
	 * executing.
	 */
	private Sql sql=new Sql();

	//监听任务创建时, 记录DP执行日志
	public void listenerWhenTaskCreated(String tid,String eid,String piid,String dptdid,String pdid,String atoFullName) throws AppException {
		// Empty strings are rejected just like null, and each check throws before any database
		// work.
		if(tid==null || "".equals(tid))
			throw new AppException("创建任务记录DP执行日志时出错：tid不能为空。");
		if(eid==null || "".equals(eid))
			throw new AppException("创建任务记录DP执行日志时出错：eid不能为空。");
		if(piid==null || "".equals(piid))
			throw new AppException("创建任务记录DP执行日志时出错：piid不能为空。");
		if(dptdid==null || "".equals(dptdid))
			throw new AppException("创建任务记录DP执行日志时出错：dptdid不能为空。");
		if(pdid==null || "".equals(pdid))
			throw new AppException("创建任务记录DP执行日志时出错：pdid不能为空。");
		
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.did ");
		sqlBF.append("from bpzone.pi_dp_list t ");
		sqlBF.append("WHERE t.eid=?  ");
		sqlBF.append("      AND t.dptdid=? ");
		sqlBF.append("      AND t.endtime IS NULL ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,eid);
		sql.setString(2,dptdid);
		DataStore dpDS=sql.executeQuery();
		// Example: eid E1 has an open row for D1, and a task is created for D2. No open (E1, D2)
		// row exists, so the D1 row is closed and a D2 row is inserted. If a second task is
		// created for D1 while its row is still open, nothing happens.
		if(dpDS==null || dpDS.rowCount()<=0){//eid+dptdid下没有未结束的DP执行日志时才新建
			sqlBF.setLength(0);
			sqlBF.append("UPDATE bpzone.pi_dp_list   ");
			sqlBF.append("SET endtime=?  ");
			sqlBF.append("WHERE eid=? ");//结束该eid下所有未结束的DP执行日志
			sqlBF.append("      and endtime is null ");
			sql.setSql(sqlBF.toString());
			sql.setDateTime(1,DateUtil.getDBTime());
			sql.setString(2,eid);
			sql.executeUpdate();
			
			sqlBF.setLength(0);
			sqlBF.append("INSERT INTO bpzone.pi_dp_list  ");
			sqlBF.append("(did, eid, piid, pdid, dptdid, userid, begintime, endtime)  ");
			sqlBF.append("VALUES ");
			// The row id is the tid. userid starts empty and is filled later by
			// listenerBeforeTaskComplete, and endtime starts NULL so the row counts as open.
			sqlBF.append("(?, ?, ?, ?, ?, '', ?, NULL ) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,tid);
			sql.setString(2,eid);
			sql.setString(3,piid);
			sql.setString(4,pdid);
			sql.setString(5,dptdid);
			sql.setDateTime(6,DateUtil.getDBTime());
			sql.executeUpdate();
		}
	}

	//监听任务完成前, 更新责任人(userid为空时不更新)
	public void listenerBeforeTaskComplete(String tid,String eid,String dptdid,String userid) throws AppException {
		if(tid==null || "".equals(tid))
			throw new AppException("结束任务记录DP执行日志时出错：tid不能为空。");
		if(eid==null || "".equals(eid))
			throw new AppException("结束任务记录DP执行日志时出错：eid不能为空。");
		if(dptdid==null || "".equals(dptdid))
			throw new AppException("结束任务记录DP执行日志时出错：dptdid不能为空。");
		
		StringBuffer sqlBF=new StringBuffer();
		// A null or empty userid makes this a no-op. Only the still-open row of this eid and
		// dptdid is changed, so a closed row keeps its userid.
		if(userid!=null && !"".equals(userid)){
			sqlBF.setLength(0);
			sqlBF.append("UPDATE bpzone.pi_dp_list   ");
			sqlBF.append("SET userid=? ");
			sqlBF.append("WHERE eid=? ");
			sqlBF.append("      AND dptdid=? ");
			sqlBF.append("      AND endtime IS NULL ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,userid);
			sql.setString(2,eid);
			sql.setString(3,dptdid);
			sql.executeUpdate();
		}
	}
	
	//监听流程结束, 结束该流程下所有未结束的DP执行日志
	public void listenerWhenProcessCompleted(String piid) throws AppException {
		if(piid==null || "".equals(piid))
			throw new AppException("结束流程记录DP执行日志时出错：piid不能为空。");
		
		Transaction tm=TransactionManager.getTransaction();
		// tmflag records whether this call began the transaction, and that decides the commit
		// below.
		int tmflag=tm.begin();
		
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("UPDATE bpzone.pi_dp_list  ");
		sqlBF.append("SET endtime=?  ");
		sqlBF.append("WHERE piid=? ");
		sqlBF.append("      and endtime is null ");
		sql.setSql(sqlBF.toString());
		sql.setDateTime(1,DateUtil.getDBTime());
		sql.setString(2,piid);
		// Rows that were already closed keep their earlier endtime. Only open rows get the current
		// time.
		sql.executeUpdate();
		
		//仅在本方法开启事务时提交
		if(tmflag==1){
			tm.commitWithoutStart();
		}
	}
	
	//记录DP首次签领信息(首次签领时间,首次签领人)
	public void recordDPFirstClaimInfo(String tid,String userid) throws AppException {
		if(tid==null || "".equals(tid))
			throw new AppException("记录岗位首次签领信息时报错：入参tid为空。");
		if(userid==null || "".equals(userid))
			throw new AppException("记录岗位首次签领信息时报错：入参userid为空。");
		
		StringBuffer sqlBF=new StringBuffer();
		DataStore vds=new DataStore();

		sqlBF.setLength(0);
		sqlBF.append("select a.eid, d.dptdid   ");
		sqlBF.append("from bpzone.ti_addition a, ");
		sqlBF.append("     bpzone.task_point d ");
		sqlBF.append("where a.tpid=d.tpid  ");
		sqlBF.append("      and a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,tid);
		vds=sql.executeQuery();
		// A tid with no ti_addition and task_point match is ignored silently instead of raising an
		// error.
		if(vds==null || vds.rowCount()==0)	return;
		
		// Only the first row is used, so if the join returns several rows, the others are ignored.
		String eid=vds.getString(0, "eid");
		String dptdid=vds.getString(0, "dptdid");
		
		sqlBF.setLength(0);
		sqlBF.append("select 1   ");
		sqlBF.append("from bpzone.pi_dp_list a    ");
		sqlBF.append("where a.eid=?  ");
		sqlBF.append("      and a.dptdid=?  ");
		sqlBF.append("      and a.endtime is null  ");
		sqlBF.append("      and a.first_claim_time is null ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,eid);
		sql.setString(2,dptdid);
		vds=sql.executeQuery();
		// Returns when the open row already has a first claim time or no open row exists, so only
		// the first claim is recorded and later claims never overwrite it.
		if(vds==null || vds.rowCount()==0)	return;
		
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.pi_dp_list   ");
		sqlBF.append("set first_claim_time=?, ");
		sqlBF.append("    first_claim_userid=?  ");
		sqlBF.append("where eid=?  ");
		sqlBF.append("      and dptdid=? ");
		sqlBF.append("      and endtime is null  ");
		// This repeats the conditions of the check above, so the update itself also leaves an
		// existing first-claim value untouched.
		sqlBF.append("      and first_claim_time is null  ");
		sql.setSql(sqlBF.toString());
		sql.setDateTime(1,DateUtil.getDBTime());
		sql.setString(2,userid);
		sql.setString(3,eid);
		sql.setString(4,dptdid);
		sql.executeUpdate();
	}
}
