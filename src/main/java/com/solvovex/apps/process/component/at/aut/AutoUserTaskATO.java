/*
 * Runs the automatic work configured for a task. It looks up eid, piid and tpid in ti_view, loads
 * a TDBean for tpid, and reads executeclass and executemethod from its fjsx map. It then loads the
 * class by name and dispatches by the suffix of the class name: BKO, WSO or PTO. Each route
 * receives the same paraIn holding tid, eid and piid, but the current user reaches each route
 * differently. The PRBean returned by the dispatched call is the method's result.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.PTO;
import com.solvovex.framework.workFlow.WSO;

public class AutoUserTaskATO extends ATO 
{
	@Override
	public PRBean autoExcuteMethod(String tid,CurrentUser cuser)throws AppException,BusinessException
	{
		Sql sql = new Sql();
		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		if(tids == null || tids.rowCount() == 0){
			    throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
		}else{
			String tpid = tids.getString(0, "tpid");
			String piid = tids.getString(0, "piid");
			String eid = tids.getString(0, "eid");
			// tpid and piid must be non-empty; eid is passed on without this check.
			if(tpid == null || tpid.equals("")){
				throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"的tpid为空，请联系开发法人员！");
			}else if(piid == null || piid.equals("")){
				throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"的piid为空，请联系开发法人员！");
			}else{
				TDBean tdBean = TDBean.createTDBean(tpid);
				PRBean prbean= new PRBean();
				String executeClass = tdBean.getFjsxMap().get("executeclass");
				// Only the name suffix is checked here, before any class is loaded; the real type
				// is not verified at this point.
				if(executeClass.endsWith("BKO") || executeClass.endsWith("WSO") || executeClass.endsWith("PTO")){
					//配置的执行类合法
				}else {
					throw new AppException("配置的执行类【"+executeClass+"】不合法，【"+executeClass+"】必须是BKO、WSO或PTO的子类。");
				}
				String executeMethod = tdBean.getFjsxMap().get("executemethod");
				try 
				{
					DataObject paraIn = new DataObject();
					paraIn.put("tid",tid);
					paraIn.put("eid",eid);
					paraIn.put("piid",piid);
					if(executeClass.endsWith("BKO")){
						Class bkoClass = Class.forName(executeClass);
						BKO mbko = this.newBKO(bkoClass);
						// The BKO route receives the user inside paraIn under "_user", WSO takes
						// it as a separate argument, and PTO gets it through setCuser before doTS
						// runs.
						paraIn.put("_user", cuser);
						prbean = mbko.doMethod(executeMethod, paraIn);
					}else if(executeClass.endsWith("WSO")) {
						Class wsoClass = Class.forName(executeClass);
						WSO mwso = this.newWSO(wsoClass);
						prbean = mwso.doSTMMethod(executeMethod, paraIn, cuser);
					}else if (executeClass.endsWith("PTO")) {
						Class tpoClass = Class.forName(executeClass);
						// Class.newInstance needs an accessible no-argument constructor on the
						// configured PTO class.
						PTO mpto = (PTO)tpoClass.newInstance();
						mpto.setCuser(cuser);
						prbean = mpto.doTS(paraIn);
					}
						

				}catch(Exception e)
				{
					
					// BusinessException and AppException are rethrown unchanged; every other
					// exception, including reflection failures, is wrapped in a new AppException.
					if(e instanceof BusinessException)
					{
						throw (BusinessException)e;
					}else if (e instanceof com.solvovex.framework.exception.AppException)
					{
						throw (AppException)e;
					}else if(e instanceof ClassNotFoundException)
					{
						throw new AppException(e);
					}else if(e instanceof IllegalAccessException)
					{
						throw new AppException(e);
					}else
					{
						throw new AppException(e);
					}
				}
				return prbean;
			}
		}
	}
	
}
