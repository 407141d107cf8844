/*
 * Reads the automatic step's flag, report and execution time for one task from BPZONE.TI_view. The
 * SQL dialect is picked by DatabaseSessionUtil.getDBType(): 0 means Oracle and 1 means PostgreSQL;
 * any other value throws AppException. redoAUT first runs AutoUserTaskATO.doATMethod for the task
 * and then does the same read, so it returns the values left after the rerun. canDoNext measures
 * the minutes elapsed since atoexetime. In all three methods, a missing row raises a
 * BusinessException saying the task was already handled.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

/**
 *各组建的界面跳转
 */
public class AUTUTO extends UTO
{
	public DataObject fwAUTUTC(DataObject para)throws Exception
	{
		String tid = para.getString("tid");
		Sql sql = new Sql();
		// nvl and COALESCE turn a null report into a single space. The execution time is formatted
		// only to the minute, such as "2000-01-31 14:05".
		if(DatabaseSessionUtil.getDBType() == 0){//oracle数据库
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
			
		}else if(DatabaseSessionUtil.getDBType() == 1){//postgresql数据库
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		// A null or empty result means the task no longer appears in the view, so it is treated as
		// already processed.
		if(processVarDs == null || processVarDs.rowCount() == 0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String procedureDone = processVarDs.getString(0,"atoworkflag");
		// Line breaks are stripped from the report, so "a\nb" becomes "ab".
		String reportText = processVarDs.getString(0,"atoreport").replace("\n", "");
		String autExeTime = processVarDs.getString(0,"atoexetime");
		// A null or empty work flag is reported as "3".
		if(procedureDone == null || procedureDone.equals("")){
			procedureDone = "3";
		}
		DataObject result = new DataObject();
		result.put("proceduredone",procedureDone);
		result.put("reporttext",reportText);
		result.put("autexetime",autExeTime);
		return result;
	}
	/**
	 * 重跑方法
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject redoAUT(DataObject para)throws Exception
	{
		String tid = para.getString("tid");
		//重跑自动环节
		AutoUserTaskATO aATO = new AutoUserTaskATO();
		// The rerun must come before the query so that the read returns the state after the rerun.
		aATO.doATMethod(tid, this.getUser());
		
		Sql sql = new Sql();
		if(DatabaseSessionUtil.getDBType() == 0){//oracle数据库
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
			
		}else if(DatabaseSessionUtil.getDBType() == 1){//postgresql数据库
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.TI_view where  tid = ? ");
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs == null || processVarDs.rowCount() == 0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String procedureDone = processVarDs.getString(0,"atoworkflag");
		if(procedureDone == null || procedureDone.equals("")){
			procedureDone = "3";
		}
		String reportText = processVarDs.getString(0,"atoreport").replace("\n", "");
		String autExeTime = processVarDs.getString(0,"atoexetime");
		DataObject result = new DataObject();
		result.put("proceduredone",procedureDone);
		result.put("reporttext",reportText);
		result.put("autexetime",autExeTime);
		return result;
	}
	/**
	 * 是否可以进行下一步业务流转
	 * @param para
	 * @return candofalg为true：可以，false：不可以
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject canDoNext(DataObject para) throws AppException, BusinessException
	{
		String tid = para.getString("tid");
		Sql sql = new Sql();
        if(DatabaseSessionUtil.getDBType() == 0){//oracle数据库
        	// In Oracle, subtracting two dates gives days, and multiplying by 24*60 turns that
        	// into minutes: 0.5 day gives 720. sysdate is passed through to_char and to_date with
        	// a seconds format before the subtraction.
        	sql.setSql(" select (to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
        	sql.setString(1, tid);
			
		}else if(DatabaseSessionUtil.getDBType() == 1){//postgresql数据库
			// In PostgreSQL, epoch of the interval gives seconds, and dividing by 60 gives
			// minutes: 600 seconds gives 10.
			sql.setSql(" select extract(epoch from (current_timestamp - atoexetime))/60 atoexetime from bpzone.ti_view where tid = ?  ");
			sql.setString(1, tid);
		}else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}

		DataStore canDoNextds = sql.executeQuery();
		if(canDoNextds == null || canDoNextds.rowCount() == 0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		String candofalg;
		// The next step is allowed once ten or more minutes have passed since execution. For
		// example, 15 minutes gives "true" and 3 minutes gives "false".
		if(canDoNextds.getInt(0,"atoexetime") >= 10){
			candofalg = "true";
		}else {
			candofalg = "false";
		}
		DataObject result = new DataObject();
		result.put("candofalg",candofalg);
		return result;
		
	}
}
