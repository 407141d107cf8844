/*
 * Supplies data for aggregation definitions identified by adid, plus batch completion of tasks.
 * getAdcInfo reads a definition's URL from BeanCacheUtil and its buttons from bpzone.aggdefine_btn
 * through the inherited sql helper. genBtnsArr then splits those buttons by whether they have an
 * icon. getAdInforByAdid builds a title and link whose method depends on the definition's jjfs
 * value. completeAggTask force-claims, submits and commits each task of a comma-separated list in
 * turn, using the default WorkflowAPI held in wfAPI.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.apps.process.bean.ADBean;
import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.apps.process.bean.ProcessButton;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BPO;

import org.json.JSONArray;

public class AggregationBPO extends BPO{
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		
	/**
	 * 返回指定的聚集定义包含的按钮信息，放在一个json对象中。
	 * json对象的格式为
	 * {adcurl:聚集显示和办理的url，
	 * btnsarr:包含多个按钮信息的Json数组：[{czfs1},{czfs2},{czfs3}...]}
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getAdcInfo(DataObject para)throws AppException{
		String adid=para.getString("_config_adid");
		ADBean adBean=BeanCacheUtil.getADBean(adid);
		String adcurl=adBean.getAdcurl();
		
		// btnsn ordering fixes the button order that genBtnsArr keeps in both output arrays.
		sql.setSql("select t.btnid, t.btnlabel, t.btnactionmethod, t.btnname,t.tosubmit,t.iconid " +
				" from bpzone.aggdefine_btn t " +
				" where t.adid=? " +
				" order by t.btnsn asc ");
		sql.setString(1,adid);
		DataStore vds=sql.executeQuery();
		// A definition with no buttons is an error rather than an empty result.
		if(vds==null||vds.rowCount()==0){
			throw new AppException("聚集["+adid+"]未配置按钮信息。");
		}
		
		DataObject result=genBtnsArr(vds);
		
		result.put("adcurl",adcurl);
		return result;
	}
	
	/**
	 * 
	* 功能描述：参数给了一个tid的列表，以逗号分隔，对其中每个任务执行强制认领并提交
	*
	* @param para
	* @return
	* @throws Exception
	 */
	public DataObject completeAggTask(DataObject para)throws Exception{
		String tidlist=para.getString("tidlist");
		 
		String flowpath = para.getString("flowpath");
		
		// "t1,t2" gives two tasks; an empty tidlist still yields one element, "".
		String[] tidArr=tidlist.split(",");
		
		for(int i=0;i<tidArr.length;i++){
			String tid=tidArr[i];
			// A fresh SubmitUTBPO is created for every task.
			BPO ibpo =newBPO(SubmitUTBPO.class);
			DataObject exePara=new DataObject();
			TIBean tibean=new TIBean(tid);
			String eid=tibean.getEid();
			String piid=tibean.getPiid();
			String pdaid=tibean.getPdaid();
			String tpid=tibean.getTpid();
			exePara.put("tid", tid);
			exePara.put("eid", eid);
			exePara.put("piid", piid);
			exePara.put("pdaid", pdaid);
			exePara.put("tpid", tpid);
			exePara.put("FlowPath", flowpath);
			exePara.put("processVar", "");
			//特定处理，执行强制认领
			wfAPI.forceClaimTask(tid,this.getUser().getUserid());
			// 记录待处理任务第一次认领的时间
			RecordDPLog dplog = new RecordDPLog();
			dplog.recordDPFirstClaimInfo(tid, this.getUser().getUserid());
			// The current user claims the task before submitUT runs on it.
			ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"submitUT", exePara,this.getUser());
			Transaction tm =TransactionManager.getTransaction();
			// Commits after each task, so tasks already submitted stay committed if a later one in
			// the list throws.
			tm.commit();
			
			DataObject taskPara=new DataObject();
			taskPara.put("piid",piid);
			// Runs only after this task's commit.
			ProcessUtil.doAT(piid, this.getUser());
			
		}
		
		
		return null;
	}
	
	
	/**
	 * Rows with a non-empty iconid go to "btnspicarr" and all others to "btnsarr"; each array
	 * keeps the query's row order.
	 */
	private DataObject genBtnsArr(DataStore vds)throws AppException{
		JSONArray btnsArr=new JSONArray();
		JSONArray btnsPicArr=new JSONArray();
		for(int m=0;m<vds.rowCount();m++){
			String btnlabel=vds.getString(m,"btnlabel");
			String btnactionmethod=vds.getString(m,"btnactionmethod");
			String btnname=vds.getString(m,"btnname");
			String tosubmit=vds.getString(m,"tosubmit");
			String iconid=vds.getString(m,"iconid");
			ProcessButton pbutton=new ProcessButton();
			pbutton.setLabel(btnlabel);
			pbutton.setName(btnname);
			pbutton.setBPMethod(btnactionmethod);
			pbutton.setToSubmit(tosubmit);
			if (iconid != null && !iconid.equals(""))
            {
                pbutton.setIconid(iconid);
                btnsPicArr.put(pbutton);
            }
            else
            {
                btnsArr.put(pbutton);
            }
		}
		DataObject result=new DataObject();
		result.put("btnsarr", btnsArr);
        result.put("btnspicarr", btnsPicArr);
		return result;
	}
	
	public final DataObject getAdInforByAdid(DataObject para)throws Exception
	{
		String adid=para.getString("adid");
		ADBean adBean=BeanCacheUtil.getADBean(adid);
		String title= adBean.getAdptitle();
		String dealtype= adBean.getJjfs();
		
		String url="";
		//按聚集方式获得需要展示的聚集更多联接的url
		if("J01".equals(dealtype)){
			url="worklist.do?method=fwWorklistForAggDisp&_config_adid="+adid;
		}else if("J02".equals(dealtype)){
			url="worklist.do?method=fwWorklistForAggDeal&_config_adid="+adid;
		}else{
			throw new AppException("生成待办事项出错：聚集定义["+adid+"]的聚集方式"+dealtype+"不合法。");
		}
		
		DataObject aggObj=new DataObject();
		aggObj.put("title", title);
		aggObj.put("url", url);
		aggObj.put("adid", adid);
		return aggObj;
	}
}
