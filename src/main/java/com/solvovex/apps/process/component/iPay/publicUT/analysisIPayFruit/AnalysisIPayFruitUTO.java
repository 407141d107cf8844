/*
 * Serves the task page of the payment-analysis step, always keyed by the tid in the request
 * parameters. fwAnalysisIPayFruitUTC reads atoworkflag, atoexetime and atoreport from ti_view and
 * returns them as workflag, exetime and reporttext. reAnalysisIPayFruit first runs
 * AnalysisIPayFruitATO for the task and then reads the same status. canDoNext allows another
 * attempt only once at least 10 minutes have passed since atoexetime.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.UTO;

public class AnalysisIPayFruitUTO extends UTO {

	/**
	 * 获取当前主任务状况
	 * @param para tid
	 * @return workflag、reporttext、exetime
	 * @throws Exception
	 */
	public DataObject fwAnalysisIPayFruitUTC(DataObject para) throws Exception
	{
		String tid = para.getString("tid");
		
		Sql sql = new Sql();
		// nvl turns a null report into a single space, so the replace call below never runs on
		// null; the execution time is formatted to minute precision.
		sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where  tid = ? ");
		sql.setString(1,tid);
		DataStore processVarDs = sql.executeQuery();
		// A missing row means the task has left ti_view, and this is reported to the user as
		// already handled.
		if(processVarDs==null||processVarDs.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		
		String workflag = processVarDs.getString(0,"atoworkflag");
		// Line breaks are removed so the report fits on one line in the page or the JSON answer.
		String reportText = processVarDs.getString(0,"atoreport").replace("\n","");
		String exeTime = processVarDs.getString(0, "atoexetime");
		
		// A null or empty flag is reported as "3".
		if(workflag == null || workflag.equals(""))
			workflag = "3";
		
		DataObject result = new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;
	}
	
	/**
	 * 判断在执行该任务的管控时间内是否可以再次点击继续交费
	 * @param para
	 * @return
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	public DataObject canDoNext(DataObject para) throws AppException, BusinessException {
		
		String tid = para.getString("tid");
		
		Sql sql = new Sql();
		// In Oracle, subtracting two dates gives days, and multiplying by 24*60 turns that into
		// minutes: 0.01 days becomes 14.4 minutes.
		sql.setSql(" select (sysdate - atoexetime)*24*60 atoexetime from bpzone.ti_view where tid = ?  ");
		sql.setString(1, tid);
		DataStore canDoNextds = sql.executeQuery();
		
		if(canDoNextds==null||canDoNextds.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		
		String candofalg;
		// With 14 elapsed minutes this gives "true"; with 5 minutes it gives "false", and the user
		// must wait longer.
		int allowRetrieveTime = canDoNextds.getInt(0, "atoexetime");
		
		/*任务所在环节的执行时间超过10分钟才允许再次点击*/
		if(allowRetrieveTime >= 10)
			candofalg = "true";
		else 
			candofalg = "false";
		
		DataObject result = new DataObject();
		result.put("candofalg", candofalg);
		return result;
	}

	
	/**
	 * 重新调用AnalysisIPayFruitATO，从水果中解析出需要放入流程变量中的信息
	 * @param para
	 * @return
	 * @throws Exception 
	 */
	public DataObject reAnalysisIPayFruit(DataObject para) throws Exception {
		String tid = para.getString("tid");
		
		AnalysisIPayFruitATO aATO = new AnalysisIPayFruitATO();
		// The status is read only after doATMethod returns, so the values below come from after
		// this run.
		aATO.doATMethod(tid, getUser());
		
		/*下面的代码与fwAnalysisIPayFruitUTC的内容一致*/
		Sql sql = new Sql();
		sql.setSql(" select atoworkflag,to_char(atoexetime,'yyyy-MM-dd HH24:mi') atoexetime,nvl(atoreport,' ') atoreport from BPZONE.ti_view where tid = ? ");
		sql.setString(1,tid);
		DataStore processVarDs = sql.executeQuery();
		if(processVarDs==null||processVarDs.rowCount()==0){
			throw new BusinessException("该任务已经被处理，无法进行业务流转，请关闭当前页面。");
		}
		
		// These steps repeat fwAnalysisIPayFruitUTC, so any change to the query or the defaults
		// must be made in both places.
		String workflag = processVarDs.getString(0,"atoworkflag");
		String reportText = processVarDs.getString(0,"atoreport").replace("\n","");
		String exeTime = processVarDs.getString(0, "atoexetime");
		
		if(workflag == null || workflag.equals(""))
			workflag = "3";
		
		DataObject result = new DataObject();
		result.put("workflag", workflag);
		result.put("reporttext", reportText);
		result.put("exetime", exeTime);
		return result;			
		
		
	}
}
