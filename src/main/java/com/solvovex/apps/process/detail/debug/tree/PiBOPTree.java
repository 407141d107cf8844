/*
 * Builds a debug tree with three root nodes for one process instance: the instance, its definition
 * version and its definition. Each root delegates its children to PiNodes in PiTree, pdaNodes in
 * PdaTree or pdNodes in PdTree. The pdaid comes from the instance bean and the pdid from the
 * activiti definition row for that pdaid. A second DataObject carries pdid and pdaid to the
 * version and definition builders.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiBOPTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void piBOPTreeRoot(DataObject para) throws Exception {
		String piid = para.getString("piid");
		PIBean pi = null;
		try {
			pi = new PIBean(piid);
		} catch (Exception e) {
			// If no bean can be built from the piid, the exception is swallowed and the tree gets
			// no nodes at all.
			return;
		}
		addChildFromOtherClass(null, "001", "流程实例(" + piid + ")",
				"sefpivap.do?method=fwPageBusinessSummaryJsp&piid=" + piid,
				"com.solvovex.apps.process.detail.debug.tree.PiTree",
				"PiNodes", para);
		String pdaid = pi.getPdaid();
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select p.pdid ");
		str.append("   from bpzone.process_define_in_activiti p");
		str.append(" where p.pdaid = ? ");		
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		String pdid = vds.getString(0, "pdid");
		DataObject vdo = new DataObject();
		vdo.put("pdid", pdid);
		vdo.put("pdaid", pdaid);
		addChildFromOtherClass(null, "002", "流程版本定义(" + pdaid + ")",
				"sefpdavap.do?method=fwPagePdaInfoJsp&pdaid=" + pdaid + "&pdid="
						+ pdid, "com.solvovex.apps.process.detail.debug.tree.PdaTree",
				"pdaNodes", vdo);
		// The label lookup goes by the pdid just read, not by pdaid, so it matches what PdTree
		// shows for that definition.
		str.setLength(0);
		str.append(" select bp.pdlabel ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		vds = sql.executeQuery();
		String pdlabel = vds.getString(0, "pdlabel");
		vdo.put("pdid", pdid);
		addChildFromOtherClass(null, "003", "流程定义(" + pdlabel + ")",
				"sefpdvap.do?method=fwPageProVerInfoJsp&pdid=" + pdid,
				"com.solvovex.apps.process.detail.debug.tree.PdTree", "pdNodes", vdo);
		
	}
}
