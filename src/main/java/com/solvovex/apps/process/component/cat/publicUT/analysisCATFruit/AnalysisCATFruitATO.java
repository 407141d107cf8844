/*
 * Copies configured values from a DataObject held in process variable _process_calleefruit into
 * the current instance's process variables, as the automatic step of a workflow task.
 * autoExcuteMethod looks up the task in ti_view to get eid, piid and tpid. It then reads a
 * comma-separated key list from the definition's varkey_from_catfruit attribute and writes each
 * listed value back under the same key for that eid. Both paths end with an ALLDONE result.
 */
package com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;


public class AnalysisCATFruitATO extends ATO
{
	protected PRBean autoExcuteMethod(String tid,CurrentUser cuser)  throws AppException,BusinessException 
	{
		Sql sql = new Sql();
		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		// The task row, tpid and piid are all required; each missing case throws a
		// BusinessException before any variable is touched.
		if(tids==null || tids.rowCount()==0)
			throw(new BusinessException("执行AnalysisCATFruitATO时出错：任务号"+tid+"在ti_view中不存在，请联系开发法人员！"));
		String tpid = tids.getString(0, "tpid");
		String piid = tids.getString(0, "piid");
		String eid = tids.getString(0, "eid");
		if(tpid==null || tpid.equals("")) 
			throw(new BusinessException("执行AnalysisCATFruitATO时出错：任务号"+tid+"的tpid为空，请联系开发法人员！"));
		if(piid==null || piid.equals("")) 
			throw(new BusinessException("执行AnalysisCATFruitATO时出错：任务号"+tid+"的piid为空，请联系开发法人员！"));
		TDBean tdBean = TDBean.createTDBean(tpid);
		String varkeyStr = tdBean.getFjsxMap().get("varkey_from_catfruit");
		// A null or empty attribute means nothing is copied, and the else branch still returns
		// ALLDONE.
		if(varkeyStr!=null && !"".equals(varkeyStr))
		{
			// Keys are not trimmed. For example, "a,b" copies keys a and b, but "a, b" looks up
			// the key " b".
			String[] varkey = varkeyStr.split(",");
			Object calleeFruitObj = ProcessUtil.getEVarByEid(eid, "_process_calleefruit");
			// The _process_calleefruit variable is only required when at least one key is
			// configured.
			if(calleeFruitObj==null)
				throw(new AppException("执行AnalysisCATFruitATO时出错：不存在流程变量[_process_calleefruit]！"));
			DataObject calleeFruit = (DataObject)calleeFruitObj;
			for(int i=0;i<varkey.length;i++)
			{
				String varkeyi = varkey[i];
				Object varvalue = calleeFruit.get(varkey[i]);
				// A key that is absent from calleeFruit is stored as an empty string, so every
				// listed key ends up set.
				if(varvalue==null) varvalue="";
				ProcessUtil.setEVarByEid(eid, varkeyi, varvalue);
			}
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("执行AnalysisCATFruitATO成功");
			return prbean;
		}else{
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("执行AnalysisCATFruitATO成功。");
			return prbean;
		}
	}
}
