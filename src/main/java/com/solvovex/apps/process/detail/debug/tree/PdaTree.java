/*
 * Builds a debug tree for one process definition version, identified by the pdaid parameter, with
 * pdid carried along for links. init adds a root node labelled with the pdaid and names pdaNodes
 * to fill its children. pdaNodes adds fixed page links. It then queries the activiti definition,
 * sub-process task and additional PO tables to decide which optional nodes to add. dppNods and
 * createtablenods build other child lists from the same parameters: one node per dpp row, and a
 * fixed set of raw table views served by a separate table page.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PdaTree extends STreeBuilderSupport
{

	private static final long serialVersionUID = 1L;

	public void init(DataObject para) throws Exception
	{
		String pdaid = para.getString("pdaid");
		String pdid = para.getString("pdid");
		// Both pdaid and pdid go into the root's link so the info page gets both keys, while only
		// para is handed to pdaNodes.
		addChildItem(null, "001", pdaid, "sefpdavap.do?method=fwPagePdaInfoJsp&pdaid=" + pdaid + "&pdid=" + pdid,
				"pdaNodes", para);
	}

	public void pdaNodes(String pBiz, DataObject para) throws Exception
	{
		String pdaid = para.getString("pdaid");
		addChildItem(pBiz, "0010", "任务节点", "sefpdavap.do?method=fwPagedutyPositioJsp&pdaid=" + pdaid, null, null);
		//判断结点二：工单表
		addChildItem(pBiz, "0020", "工单表", "sefpdavap.do?method=fwPageWorkSheetTableJsp&pdaid=" + pdaid,
				null, null);	
		//判断结点三：载入工单表
		addChildItem(pBiz, "0021", "载入工单", "sefpdavap.do?method=fwPageLoadWorkSheetTableJsp&pdaid=" + pdaid,
					null, null);
		//判断结点四： 流程变量			
		addChildItem(pBiz, "0030", "流程变量", "sefpdavap.do?method=fwPageProcessVarJsp&pdaid=" + pdaid, null, null);		 
		// One Sql object serves the three lookups below. Each setSql replaces the previous
		// statement before the parameter is bound again.
		Sql sql  = new Sql();
		//判断结点五： 岗位任务
		addChildItem(pBiz, "0040", "岗位任务", "sefpdavap.do?method=fwPagePostTaskJsp&pdaid=" + pdaid,
				null, null);
		addChildItem(pBiz, "0050", "VAP信息", "sefpdavap.do?method=fwPageProcessVapJsp&pdaid=" + pdaid, null, null);
		//判断结点2
		sql.setSql("select bp.wso_appid from bpzone.process_define_in_activiti bp "
				 + " where pdaid = ? ");
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		String wso_appid = vds.getString(0, "wso_appid");
		// The HSU node depends only on the first row's wso_appid equalling HSU. A null value skips
		// it.
		if ("HSU".equals(wso_appid)) {
			addChildItem(pBiz, "0070", "HSU流程开启信息",
					"sefpdavap.do?method=fwPagePDAHsuProcess&pdaid=" + pdaid, null,null );
		}
		addChildItem(pBiz, "0071", "业务范畴", "sefpdavap.do?method=fwPageYwgfcEjdwJsp&pdaid=" + pdaid, null, null);
		
		sql.setSql("select cat.catid,cat.pdaid,cat.pdid from bpzone.CALLACTIVITI_TASK cat "
						+ " where cat.pdaid = ?");
		sql.setString(1, pdaid);
		DataStore catvds = sql.executeQuery();
		// Only whether rows exist matters here; the selected columns are never read. The
		// AdditionalPO check below works the same way.
		if (catvds.size() != 0) {
			addChildItem(pBiz, "0080", "CAT",
					"sefpdavap.do?method=fwCatInfo&pdaid=" + pdaid, null,null );
		}
		
		sql.setSql("SELECT ap.potypeid FROM bpzone.Additionalpo ap WHERE ap.pdaid  = ?");
		sql.setString(1, pdaid);
		DataStore pods = sql.executeQuery();
		if (pods.size() != 0) {
			addChildItem(pBiz, "0090", "AdditionalPO",
					"sefpdavap.do?method=fwAdditionalPO&pdaid=" + pdaid, null,null );
		}
	}

	public void dppNods(String pBiz, DataObject para) throws Exception
	{
		String pdaid = para.getString("pdaid");
		Sql sql = new Sql();
		sql.setSql("select t.dppsn,t.jgtz from bpzone.dpp t " + " where t.pdaid = ?");
		sql.setString(1, pdaid);
		DataStore dppvds = sql.executeQuery();
		// Each dpp row becomes one node whose id is its dppsn and whose label is its jgtz, so the
		// nodes follow the query's row order, which has no order by.
		for (int i = 0; i < dppvds.rowCount(); i++) {
			String dppsn = dppvds.getString(i, "dppsn");
			String jgtz = dppvds.getString(i, "jgtz");
			addChildItem(pBiz, dppsn, jgtz, "sefpdavap.do?method=fwPagePostTaskJsp&dppsn=" + dppsn, null, null);
		}
	}

	public void createtablenods(String pBiz, DataObject para) throws Exception
	{
		String pdaid = para.getString("pdaid");
		String pdid = para.getString("pdid");
		// Every node here is a leaf. The table parameter in each link tells the page which table
		// to show. The PD definition row is keyed by pdid, while all the others use pdaid.
		addChildItem(pBiz, "0101", "PDA定义",
				"seftable.do?method=fwSingleLineResultJSP&pdaid=" + pdaid + "&table=PROCESS_DEFINE_IN_ACTIVITI", null,
				null);
		addChildItem(pBiz, "0101", "PD定义",
				"seftable.do?method=fwSingleLineResultForPdidJSP&pdid=" + pdid + "&table=PROCESS_DEFINE", null,
				null);
		addChildItem(pBiz, "0102", "任务节点",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=TASK_POINT", null, null);
		addChildItem(pBiz, "0103", "岗位任务",
				"seftable.do?method=fwdutyposition_task&pdaid=" + pdaid + "&table=DUTYPOSITION_TASK",
				null, null);
		addChildItem(pBiz, "0104", "岗位角色类型",
				"seftable.do?method=fwdproletype&pdaid=" + pdaid + "&table=DPROLETYPE", null, null);
		addChildItem(pBiz, "0105", "岗位任务_角色关系",
				"seftable.do?method=fwdutyposition_task_role&pdaid=" + pdaid + "&table=DUTYPOSITION_TASK_ROLE",
				null, null);
		addChildItem(pBiz, "0106", "工单表定义",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=WS_TABLE", null, null);
		addChildItem(pBiz, "0107", "载入工单表",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=LOADWS", null, null);
		addChildItem(pBiz, "0108", "流程变量",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=PROCESS_VAR", null, null);
		addChildItem(pBiz, "0109", "流程VAP",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=PROCESS_VAPINFOR", null, null);
		addChildItem(pBiz, "0110", "流程业务范畴",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=PROCESS_BUSINESSTYPE", null,
				null);
		addChildItem(pBiz, "0110", "子流程信息",
				"seftable.do?method=fwMultiLineResultJSP&pdaid=" + pdaid + "&table=CALLACTIVITI_TASK", null,
				null);
	}
}
