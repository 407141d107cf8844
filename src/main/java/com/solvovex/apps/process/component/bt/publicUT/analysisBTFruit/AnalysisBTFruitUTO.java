/*
 * Reads, and on request refreshes, the stored outcome of a task's automatic step.
 * fwAnalysisBTFruitUTC reads atoworkflag, atoexetime and atoreport from ti_view by tid; atoexetime
 * is formatted to the minute. reAnalysisBTFruit first runs AnalysisBTFruitATO through doATMethod
 * and then performs the same read. canDoNext measures how many minutes have passed since
 * atoexetime and reports whether at least ten have. When the tid is no longer in ti_view, each
 * method throws a BusinessException saying the task was already handled.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisBTFruitUTO extends UTO {
	
	public DataObject fwAnalysisBTFruitUTC(DataObject para) throws Exception {
		String tid = para.getString("tid");
        Sql sql = new Sql();
        // 0：oracle，1：postgre
        if(DatabaseSessionUtil.getDBType()== 0){
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        }
        else if(DatabaseSessionUtil.getDBType()==1){
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
        } else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();
    	
        // A missing row is reported to the user as a task that has already been processed.
        if(processVarDs ==null ||processVarDs.rowCount() == 0){
    		throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
    	}
    	
    	String workflag = processVarDs.getString(0, "atoworkflag"); //为空时按3处理
    	// Because the query replaces a null atoreport with a space, the value is never null here
    	// and replace cannot throw.
    	String reportText = processVarDs.getString(0, "atoreport").replace("\n", "");
        String exeTime = processVarDs.getString(0, "atoexetime");
    	if(workflag==null||workflag.equals("")){
    		workflag = "3";
    	}

        DataObject result = new DataObject();
        result.put("workflag", workflag);
        result.put("reporttext", reportText);
        result.put("exetime", exeTime);
    	
		return result;
	}

	public DataObject reAnalysisBTFruit(DataObject para) throws Exception {
        String tid = para.getString("tid");

        //调ATO汇总BT任务结果
        AnalysisBTFruitATO aATO = new AnalysisBTFruitATO();
        // If doATMethod throws, the exception propagates and no status is read.
        aATO.doATMethod(tid, getUser());

        Sql sql = new Sql();
        // 0：oracle，1：postgre
        if(DatabaseSessionUtil.getDBType()== 0){
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
        }
        else if(DatabaseSessionUtil.getDBType()==1){
            sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,COALESCE(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
        } else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setString(1, tid);
        DataStore processVarDs = sql.executeQuery();

        if(processVarDs ==null ||processVarDs.rowCount() == 0){
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }

        String workflag = processVarDs.getString(0, "atoworkflag"); //为空时按3处理
        String reportText = processVarDs.getString(0, "atoreport").replace("\n", "");
        String exeTime = processVarDs.getString(0, "atoexetime");
        if(workflag==null||workflag.equals("")){
            workflag = "3";
        }

        DataObject result = new DataObject();
        result.put("workflag", workflag);
        result.put("reporttext", reportText);
        result.put("exetime", exeTime);

        return result;

    }

    //判断是否可以进行下一步：当前时间距任务执行时间不少于10分钟时返回true，否则返回false
    public DataObject canDoNext(DataObject para)throws AppException, BusinessException {
        String tid = para.getString("tid");
        Sql sql = new Sql();
        // Type 1 divides the epoch-second difference by 60 and truncates. Any other type uses date
        // subtraction in days times 24*60; for example, 15 min 30 s gives 15 on type 1 and 15.5 on
        // the other branch.
        if(DatabaseSessionUtil.getDBType()==1)
            sql.setSql(" select trunc(extract(epoch from (cast(? as timestamp) - atoexetime))/60) atoexetime from bpzone.ti_view where tid = ?  ");
        else
            sql.setSql(" select (to_date(to_char(?,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
        // Parameter 1 is the current time from DateUtil.getDBTime and parameter 2 is the tid.
        sql.setDateTime(1, DateUtil.getDBTime());
        sql.setString(2, tid);
        DataStore canDoNextds = sql.executeQuery();

        if(canDoNextds ==null ||canDoNextds.rowCount() == 0){
            throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
        }
        String candofalg = "";
        // Ten minutes is the cut-off: 9 elapsed minutes gives "false" and 10 gives "true".
        if(canDoNextds.getInt(0, "atoexetime")>=10){
            candofalg = "true";
        }else{
            candofalg = "false";
        }
        DataObject result = new DataObject();
        // The flag is stored as a string because the controller writes it to the response text
        // unchanged.
        result.put("candofalg", candofalg);
        return result;
    }

    
}
