/*
 * Removes bpzone data tied to a task once the engine no longer lists that task in act_ru_task.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class MinderBPZoneData
{
	/**
	 * 当task完成之后，若该任务已不存在，清除其对应的bpzone数据。
	 */
	public void minderBPZoneDataAfterCompleteTask(String tid,String eid) throws AppException
	{
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		DataStore tmpds = null;
		sqlBF.setLength(0);
		sqlBF.append("select t.id_  ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
		sqlBF.append("where t.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		// A null result counts as absent, the same as zero rows; while the task row exists,
		// nothing is deleted.
		tmpds = sql.executeQuery();
		if(tmpds==null || tmpds.rowCount()<=0)
		{
			//任务已不存在，删除其bpzone数据
			sqlBF.setLength(0);
			// Boundary variables are removed by execution id and the ti_addition row by task id,
			// so the caller must pass the eid that belongs to the task.
			sqlBF.append(" delete from bpzone.process_boundary_vars t ");
			sqlBF.append(" where t.eid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, eid);
			sql.executeUpdate();
			sqlBF.setLength(0);
			sqlBF.append("DELETE FROM bpzone.ti_addition t ");
			sqlBF.append("WHERE t.tid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.executeUpdate();
		}
	}
}
