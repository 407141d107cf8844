/*
 * Backs the seed step's controller with three methods called by name. fwPrepareBTSeedUTC reads the
 * ATO status columns of one task from ti_view. rePrepareBTSeed first reruns PrepareBTSeedATO for
 * the task and then does the same read. canDoNext works out the minutes since the last ATO run and
 * allows the next step once ten have passed. Each returns its values in a DataObject, and each
 * throws a BusinessException when the task has no row in ti_view.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class PrepareBTSeedUTO extends UTO
{

	public DataObject fwPrepareBTSeedUTC(DataObject para) throws Exception {
        String tid = para.getString("tid");
        
        Sql sql = new Sql();
        // Database type 0 uses Oracle's nvl and type 1 the standard COALESCE, and any other type
        // is refused; both forms map a null atoreport to a single space and format atoexetime to
        // the minute.
        if (DatabaseSessionUtil.getDBType() == 0)
        sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        else if (DatabaseSessionUtil.getDBType() == 1)
        	sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        else
        	throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        if (processVarDs == null || processVarDs.rowCount() == 0)
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");

        String workflag = processVarDs.getString(0, "atoworkflag");
    	// The null mapping in the query lets replace run on atoreport without a null check;
    	// newlines are stripped so the report stays on one line.
    	String reportText = processVarDs.getString(0,"atoreport").replace("\n", "");
    	String exeTime = processVarDs.getString(0,"atoexetime");
        
        // A null or empty atoworkflag is reported as "3".
        if (workflag == null || workflag.equals("")){
        	workflag = "3";
        }
        DataObject result = new DataObject();
        result.put("workflag", workflag);
        result.put("reporttext", reportText);
        result.put("exetime", exeTime);
        return result;
	}

	public DataObject rePrepareBTSeed(DataObject para) throws Exception {
        String tid = para.getString("tid");

        PrepareBTSeedATO aATO = new PrepareBTSeedATO();
        // The ATO is run before the status query so the values read come after this attempt.
        aATO.doATMethod(tid, getUser());
        
        Sql sql = new Sql();
        if (DatabaseSessionUtil.getDBType() == 0)
        sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        else if (DatabaseSessionUtil.getDBType() == 1)
        	sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        else
        	throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
        if (processVarDs == null || processVarDs.rowCount() == 0)
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        
        String workflag = processVarDs.getString(0, "atoworkflag");
    	String reportText = processVarDs.getString(0,"atoreport").replace("\n", "");
    	String exeTime = processVarDs.getString(0,"atoexetime");
        
        if (workflag == null || workflag.equals("")){
        	workflag = "3";
        }
        DataObject result = new DataObject();
        result.put("workflag", workflag);
        result.put("reporttext", reportText);
        result.put("exetime", exeTime);
        return result;
	}
	
	//判断是否能够进行放弃操作的方法逻辑
	public DataObject canDoNext(DataObject para) throws AppException, BusinessException {
    	
    	String tid = para.getString("tid");

        Sql sql = new Sql();
        // Date subtraction yields days, and ×24×60 converts them to minutes. Now is bound as a
        // parameter at second precision. Example: 0.0104 days × 1440 ≈ 15 minutes.
        // On PostgreSQL the timestamp difference is an interval, so its seconds are divided by 60.
        if (DatabaseSessionUtil.getDBType() == 1)
        	sql.setSql(" select trunc(extract(epoch from (cast(? as timestamp) - atoexetime))/60) atoexetime from bpzone.ti_view where tid = ?  ");
        else
        sql.setSql(" select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
        // Both query forms bind the current database time first and the tid second.
        sql.setDateTime(1, DateUtil.getDBTime());
        sql.setString(2, tid);
        DataStore canDoNextds = sql.executeQuery();
        if (canDoNextds == null || canDoNextds.rowCount() == 0)
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        
        String candofalg;
        // Example on PostgreSQL: a last run 9 minutes 50 seconds ago gives 590 / 60 truncated to
        // 9, so the flag is "false"; at 600 seconds it becomes 10 and the flag is "true".
        int minutes = canDoNextds.getInt(0, "atoexetime");
        if(minutes >=10){
        	//距上次后台任务执行已满10分钟，才可以执行下一步操作
        	candofalg = "true";
        }else{
        	candofalg = "false";
        }
        
        //封装返回信息
        DataObject result = new DataObject();  
        result.put("candofalg", candofalg);
        return result;
	}
}
