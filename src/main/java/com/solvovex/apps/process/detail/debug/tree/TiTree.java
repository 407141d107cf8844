/*
 * Builds a tree for one task instance from tid and piid. init adds a summary root expanded by
 * tiNodes. It then resolves the instance's pdaid and tpid through PIBean and TIBean and reads the
 * task type. A fresh paraVo is handed to TdTree's child builders, so the task definition branch is
 * grown by that class. tiNodes and createAllCandidate read tid and piid from the para passed with
 * the root.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class TiTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void init(DataObject para) throws Exception {

		String tid = para.getString("tid");
		String piid = para.getString("piid");
		addChildItem(null, tid, "任务实例概述", "seftivap.do?method=viewTaskInstance&tid=" + tid + "&piid=" + piid, "tiNodes", para);

		// 获取流程实例的pdaid
		PIBean pi = new PIBean(piid);
		String pdaid = pi.getPdaid();
		// paraVo carries exactly the pdaid, tpid and taskTypeNum keys that
		// TdTree.createUTChildNodes reads, which the incoming para does not hold.
		DataObject paraVo = new DataObject();
		paraVo.put("pdaid", pdaid);
		// 获取节点的tpid
		String tpid = new TIBean(tid).getTpid();
		paraVo.put("tpid", tpid);
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		sqlBF.append(" select  bt.task_type");
		sqlBF.append("   from bpzone.task_point bt");
		sqlBF.append (" where tpid = ? "); 
		sql.setSql(sqlBF.toString());  
		sql.setString(1, tpid);
		DataStore taskDs = sql.executeQuery();
		// task_type is taken from the first row. Values other than "0" and "1" add no definition
		// node, leaving only the summary root.
		String tasktype = taskDs.getString(0, "task_type");
		paraVo.put("taskTypeNum",tasktype);
		//0为用户任务，1为接受任务
		if("0".equals(tasktype)){
		addChildFromOtherClass(null, "0050", "任务定义信息","seftdvap.do?method=fwUserTask&tpid="+tpid,
				"com.solvovex.apps.process.detail.debug.tree.TdTree", "createUTChildNodes", paraVo);
		}
		else if("1".equals(tasktype)){
		addChildFromOtherClass(null, "0050", "任务定义信息","seftdvap.do?method=fwReceiveTask&tpid="+tpid,
				"com.solvovex.apps.process.detail.debug.tree.TdTree", "createRTChildNodes", paraVo);
		}
	}

	public void tiNodes(String pBiz, DataObject para) throws Exception {
		String tid = para.getString("tid");
		String piid = para.getString("piid");
		
        //任务有权办理人
		addChildItem(pBiz, "0010", "任务有权办理人","seftivap.do?method=getTaskCandidate&tiid="+tid+"&piid="+piid, "createAllCandidate",para);
		//任务实例透视
		addChildItem(pBiz, "0030", "任务实例透视","seftivap.do?method=getTaskInstance&tiid="+tid+"&piid="+piid, null,null);
		
	}
		
		/**
		 * Adds the single child under the authorized-handlers node; like its siblings, its link
		 * passes the tid value under the parameter name tiid.
		 */
		public void createAllCandidate(String pBiz, DataObject para) throws Exception {
			String tid = para.getString("tid");
			String piid = para.getString("piid");
			addChildItem(pBiz, "0011", "全部有权办理人对应的人","seftivap.do?method=getAllCandidate&tiid="+tid+"&piid="+piid, null,null);
		
		}
		
		
	}
