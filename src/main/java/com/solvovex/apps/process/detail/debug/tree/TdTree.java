/*
 * Builds a navigation tree for one task point, labelled from bpzone.task_point, and picks the
 * branch from taskTypeNum. init adds the root and names the method that later expands it:
 * createUTChildNodes for "0" and createRTChildNodes for "1". That method receives the same para,
 * so para must carry tpid, pdaid and taskTypeNum. Every link points at seftdvap.do with tpid in
 * the query string.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.Sql;

public class TdTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void init(DataObject para) throws Exception {

		String tpid = para.getString("tpid");
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" select tp.tdlabel ");
		sqlBF.append(" from bpzone.task_point tp ");
		sqlBF.append(" where tpid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		// The label is read from the first row of the result, so the tpid is expected to match one
		// task point.
		String tdlabel = sql.executeQuery().getString(0, "tdlabel");
	    String taskTypeNum=para.getString("taskTypeNum");
	    //0为用户任务，1为接受任务
	    if("0".equals(taskTypeNum))
	    {
		addChildItem(null, "001", tdlabel,"seftdvap.do?method=fwUserTask&tpid="+tpid, "createUTChildNodes", para);
	    }
	    else if("1".equals(taskTypeNum))
	    {
	    addChildItem(null, "001", tdlabel,"seftdvap.do?method=fwReceiveTask&tpid="+tpid, "createRTChildNodes", para);	
		
	    }
	    else
	    {
	    // Any other taskTypeNum, including a missing one, yields a single error-labelled node
	    // keyed by tpid, with no link and no children.
	    addChildItem(null, tpid, "参数出错",null,null,null);	
	    }
	}

	public void createUTChildNodes(String pBiz, DataObject para)throws Exception {
		String tpid = para.getString("tpid");
		String pdaid = para.getString("pdaid");
		String taskTypeNum=para.getString("taskTypeNum");
		//附加属性tab页
		if("0".equals(taskTypeNum))
		{
		addChildItem(pBiz, "0010", "附加属性", "seftdvap.do?method=getTaskFjsx&tpid="+tpid+"&pdaid="+pdaid, null,null); 
		}
		//有权办理人
		addChildItem(pBiz, "0020","有权办理人","seftdvap.do?method=getTaskRole&tpid="+tpid+"&pdaid="+pdaid, null,null);
		//所属岗位
		addChildItem(pBiz, "0030","所属岗位","seftdvap.do?method=getTaskBelongDp&tpid="+tpid+"&pdaid="+pdaid, "createDpImageNodes",para);

	}
		
		/**
		 * Receive tasks get only the post flow diagram node, keyed by tpid rather than by a fixed
		 * code.
		 */
		public void createRTChildNodes(String pBiz, DataObject para) throws Exception {
			String tpid = para.getString("tpid");
			addChildItem(pBiz, tpid, "岗位流程图","seftdvap.do?method=processDiagram&tpid="+tpid, null,null);
		
		}
		
		public void createDpImageNodes(String pBiz, DataObject para)throws Exception {
			String tpid = para.getString("tpid");
			addChildItem(pBiz, tpid, "岗位流程图","seftdvap.do?method=processDiagram&tpid="+tpid, null,null);

	}
}
