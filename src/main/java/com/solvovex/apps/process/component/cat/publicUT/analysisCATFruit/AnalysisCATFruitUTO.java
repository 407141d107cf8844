/*
 * Serves status and re-run requests for a task id. fwAnalysisCATFruitUTC reads atoworkflag,
 * atoexetime and atoreport from ti_view and maps them to workflag, reporttext and exetime.
 * reAnalysisCATFruit first runs AnalysisCATFruitATO for the task and then does the same read.
 * canDoNext measures the whole minutes between the database time and atoexetime. SQL is picked by
 * DatabaseSessionUtil.getDBType(): types 0 and 1 are handled, and the status reads reject any
 * other type with an AppException.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisCATFruitUTO extends UTO {

	public DataObject fwAnalysisCATFruitUTC(DataObject para) throws Exception {
		String tid = para.getString("tid");
		Sql sql = new Sql();
		// Type 0 uses nvl and type 1 uses COALESCE. Both turn a null report into a single space so
		// the replace below always has a string, and exetime is formatted to the minute.
		if(DatabaseSessionUtil.getDBType() == 0){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1 ){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		// A missing row is reported to the user as a task that has already been handled.
		if(processVarDs==null || processVarDs.rowCount()==0)
			throw(new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。"));
		String workflag = processVarDs.getString(0, "atoworkflag");
		// Newlines are removed rather than replaced, so "a\nb" becomes "ab".
		String reportText = processVarDs.getString(0, "atoreport").replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");
		// A null or empty flag is reported as "3".
		if(workflag==null || workflag.equals("")) workflag = "3";
		DataObject result = new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;
	}
	
	public DataObject canDoNext(DataObject para) throws AppException,BusinessException{
		String tid = para.getString("tid");
		Sql sql = new Sql();
		// Type 1 takes the epoch difference in seconds, divides it by 60 and truncates. Any other
		// type subtracts dates, giving days, and multiplies by 24*60. For example, an atoexetime
		// of 10:00 and a database time of 10:09:59 gives 9.
		if(DatabaseSessionUtil.getDBType() == 1)
			sql.setSql(" select trunc(extract(epoch from (cast(? as timestamp) - atoexetime))/60) atoexetime from bpzone.ti_view where tid = ?  ");
		else
			sql.setSql(" select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
		// The first parameter is the time for the comparison and the second is the task id,
		// matching the placeholder order in both queries.
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, tid);
		DataStore canDoNextds = sql.executeQuery();
		if(canDoNextds==null || canDoNextds.rowCount()==0)
			throw(new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。"));
		int atoexetime = canDoNextds.getInt(0, "atoexetime");
		String candofalg;
		// The threshold is inclusive: 9 gives "false" and 10 gives "true".
		if(atoexetime>=10){
			candofalg="true";
		}else{
			candofalg="false";
		}
		DataObject result = new DataObject();
		result.put("candofalg", candofalg);
		return result;
	}
	public DataObject reAnalysisCATFruit(DataObject para) throws Exception {
		String tid = para.getString("tid");
		// The step is run directly here with the current user, outside the workflow engine's own
		// scheduling, before the status is read back.
		AnalysisCATFruitATO aATO=new AnalysisCATFruitATO();
		aATO.doATMethod(tid, getUser());
		
		Sql sql = new Sql();
		// This is the same query and shaping as fwAnalysisCATFruitUTC, so the caller receives the
		// values stored after the run.
		if(DatabaseSessionUtil.getDBType() == 0){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		}else if(DatabaseSessionUtil.getDBType() == 1 ){
			sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setString(1, tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs==null || processVarDs.rowCount()==0)
			throw(new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。"));
		String workflag = processVarDs.getString(0, "atoworkflag");
		String reportText = processVarDs.getString(0, "atoreport").replace("\n", "");
		String exeTime = processVarDs.getString(0, "atoexetime");
		// As in the status read, a null or empty flag becomes "3".
		if(workflag==null || workflag.equals("")) workflag = "3";
		DataObject result = new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;
	}
}
