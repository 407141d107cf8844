/*
 * Builds the root of a process tree for one process instance according to menu_type, which takes
 * the pi, pda or pd keys offered by ViewerDebugBPO.getStartEventInfo. The instance supplies pdaid,
 * and a lookup turns that into pdid. The root is then handed to PiTree, PdaTree or PdTree, whose
 * named method expands it.
 */
package com.solvovex.apps.process.detail.viewerDebug;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiBOPTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();


	/**
	 * 按menu_type生成流程实例、流程版本定义或流程定义的根节点
	 * @param para
	 * @throws Exception
	 */
	public void piBOPTreeRoot(DataObject para) throws Exception {

		String piid = para.getString("piid");
		String menu_type = para.getString("menu_type");
		PIBean pi;
		try {
			// An invalid piid makes the constructor throw; the exception is swallowed and no node
			// is added at all.
			pi = new PIBean(piid);
		} catch (Exception e) {
			//piid无效时不生成节点
			return;
		}
		String pdaid = pi.getPdaid();
	
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		DataObject resultVo = new DataObject();
		//获取流程版本对应的pdid
		sqlBF.append(" select p.pdid ");
		sqlBF.append("   from bpzone.process_define_in_activiti p");
		sqlBF.append(" where p.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore pdDs = sql.executeQuery();
		// pdid is taken from the first row and is looked up for every menu_type.
		String pdid =pdDs.getString(0, "pdid");
		// menu_type is dereferenced, so it must be present. The three checks are independent, but
		// since the keys differ at most one root is added.
		if(menu_type.equals("pi")){
			// The pi root passes the original para, holding piid and menu_type, on to PiTree.
			addChildFromOtherClass(null, "001", "流程实例("+piid+")", "sefpivap.do?method=fwPageBusinessSummaryJsp&piid="+piid, "com.solvovex.apps.process.detail.debug.tree.PiTree", "PiNodes", para);
		}

		if(menu_type.equals("pda")){
			resultVo.put("pdid", pdid);
			resultVo.put("pdaid", pdaid);
			addChildFromOtherClass(null, "002", "流程版本定义("+pdaid+")", "sefpdavap.do?method=fwPagePdaInfoJsp&pdaid="+pdaid+"&pdid="+pdid, "com.solvovex.apps.process.detail.debug.tree.PdaTree", "pdaNodes", resultVo);
		}
		if(menu_type.equals("pd")){
			// The same builder and Sql object are reused, so the buffer is cleared first; without
			// setLength(0) the label query would be appended to the pdid query.
			sqlBF.setLength(0);
			sqlBF.append(" select bp.pdlabel ");
			sqlBF.append(" from bpzone.process_define_in_activiti bp ");
			sqlBF.append(" where pdid = ? ");
			sql.setSql(sqlBF.toString()); 
			sql.setString(1, pdid);
			String pdlabel = sql.executeQuery().getString(0, "pdlabel");
			resultVo.put("pdid", pdid);
			addChildFromOtherClass(null, "003","流程定义("+pdlabel+")", "sefpdvap.do?method=fwPageProVerInfoJsp&pdid="+pdid, "com.solvovex.apps.process.detail.debug.tree.PdTree", "pdNodes", resultVo);
		}

	}

}
