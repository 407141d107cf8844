/*
 * Builds the debug tree for one process instance, identified by the piid parameter. init adds the
 * root only for a non-empty piid and names PiNodes for its children. PiNodes reads the instance's
 * pdaid, stores it in the shared parameter object and adds instance-level nodes, some only when a
 * query finds rows. Its worksheet node names createWorkSheetNodes, which relies on that stored
 * pdaid, and its perspective node names createProcessInstanceNodes. The worksheet count and the
 * worksheet nodes are built from the same two queries.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PiTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	public PiTree() {
		super();
	}

	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	public void init(DataObject para) throws Exception {
		String piid = para.getString("piid");
		// A null or empty piid leaves the tree with no root, so PiNodes is never named.
		if (piid != null && !"".equals(piid))
			addChildItem(
					null,
					piid,
					"流程实例(" + piid + ")",
					"sefpivap.do?method=fwPageBusinessSummaryJsp&piid=" + piid,
					"PiNodes", para);
	}

	public void PiNodes(String pBiz, DataObject para) throws Exception {
		String piid = para.getString("piid");
		// The pdaid is resolved through the instance bean, and every definition-level query below
		// is keyed by it.
		PIBean pi = new PIBean(piid);
		String pdaid = pi.getPdaid();
		addChildItem(pBiz, "0060", "流程变量",
				"sefpivap.do?method=fwPageProcessVarJsp&piid=" + piid, null,
				null);
		Sql sql = new Sql();
		sql.setSql(" select t.table_name, t.is_mastertable, t.wsdid "
				+ " from bpzone.ws_table t "
				+ " where t.pdaid = ? "
				+ " order by is_mastertable desc ");
		sql.setString(1, pdaid);
		DataStore worksheetvds = sql.executeQuery();
		// pdaid is put into para before para is passed with the worksheet node below, because
		// createWorkSheetNodes reads pdaid from para instead of resolving it from piid.
		para.put("pdaid", pdaid);
		int worksheetrow = worksheetvds.rowCount();
		// 载入工单
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		sqlBuffer.append(" where lws.pdaid =? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds = sql.executeQuery();
		DataStore allLoadWs = new DataStore();
		// Each load worksheet entry pulls in the tables of every definition version sharing its
		// wsdid. Table names are lowercased, and distinct removes repeated name and flag pairs
		// only within one entry's query. The results of all entries are gathered into allLoadWs.
		for (int i = 0; i < loadWsVds.size(); i++) {
			String wsdid = loadWsVds.getString(i, "wsdid");
			sqlBuffer.setLength(0);
			sqlBuffer.append(" select distinct * from( ");
			sqlBuffer.append(" select lower(wt.table_name) table_name,wt.is_mastertable ");
			sqlBuffer.append(" from bpzone.ws_table wt ,bpzone.process_define_in_activiti pdia ");
			sqlBuffer.append(" where wt.pdaid = pdia.pdaid  and pdia.wsdid = ?  ) ");
			sqlBuffer.append(" order by is_mastertable desc ");
			sql.setSql(sqlBuffer.toString());
			sql.setString(1, wsdid);
			DataStore loadWsItemVds = sql.executeQuery();
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		int loadWsCount = allLoadWs.size();
		// Example: 2 own tables and 3 loaded tables give the label count 5 and a link to the table
		// list with worksheet children. With none, the node links to a blank page and has no
		// children.
		if (worksheetvds.rowCount() == 0 && loadWsCount == 0) {
			addChildItem(pBiz, "0030", "工单表透视(0)",
					"sefpivap.do?method=fwPageTableBlankJsp", null, null);
		} else {
			addChildItem(pBiz, "0030",
					"工单表透视(" + (worksheetrow + loadWsCount) + ")",
					"sefpivap.do?method=fwPageTableListJsp&pdaid=" + pdaid
							+ "&piid=" + piid, "createWorkSheetNodes", para);
		}
		sqlBuffer.setLength(0);
		sqlBuffer.append(" select 1 from bpzone.pi_hi_pso t where t.piid = ? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, piid);
		DataStore psoDS = sql.executeQuery();
		// Only whether any history row exists for this piid matters; the selected value is
		// ignored.
		if (psoDS.rowCount() > 0) {
			addChildItem(pBiz, "0040", "业务主体",
					"sefpivap.do?method=fwPagePSOJsp&piid=" + piid, null, null);
		}
		sqlBuffer.setLength(0);
		sqlBuffer.append(" select t.proc_inst_id_ childpiid ");
		// Child instances are those whose super process id is this piid in the activiti history
		// table, whose schema name comes from a constant.
		sqlBuffer.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
		sqlBuffer.append(" where t.super_process_instance_id_= ? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, piid);
		DataStore childResult = sql.executeQuery();
		if (childResult.size() > 0) {
			addChildItem(pBiz, "0070", "子流程",
					"sefpivap.do?method=fwChildProcessJsp&piid=" + piid, null, null);
		}
		addChildItem(pBiz, "0080", "我在Activiti中的身份",
				"sefpivap.do?method=fwPageMyRoleJsp&piid=" + piid, null, null);
		// This node uses a different action prefix from the others and names
		// createProcessInstanceNodes for its single child.
		addChildItem(pBiz, "0090", "流程实例透视",
				"seftivap.do?method=getProcessInstance&piid=" + piid, "createProcessInstanceNodes", para);
	}
	
	public void createDisplasyworkNodes(String pBiz, DataObject para) throws Exception {
		String piid = para.getString("piid");
		addChildItem(pBiz, "0011", "工单展示内容",
				"sefpivap.do?method=fwPagePublishedWorkSheet&piid="
						+ piid, null, null);
	}

	public void createWorkSheetNodes(String pBiz, DataObject para)
			throws Exception {
		String pdaid = para.getString("pdaid");
		String piid = para.getString("piid");		
		Sql sql = new Sql();
		sql.setSql("select t.table_name, t.is_mastertable, t.wsdid from bpzone.ws_table t "
				+ " where t.pdaid = ? order by is_mastertable desc");
		sql.setString(1, pdaid);
		DataStore vds = sql.executeQuery();
		// 主工单表
		String table_name;
		String tablename;
		// Rows are ordered by is_mastertable descending, so row 0 is shown as the master table and
		// all later rows as slave tables. Dots are stripped to form the node id, so a.b gives the
		// id ab.
		if (vds.rowCount() > 0) {
			table_name = vds.getString(0, "table_name");
			tablename = table_name.replace(".", "");
			addChildItem(pBiz, tablename, table_name,
					"sefpivap.do?method=fwPageMasterSheetDataJsp&table_name="
							+ table_name + "&piid=" + piid, null, null);
		}
		// 辅表
		int i;
		for (i = 1; i < vds.rowCount(); i++) {
			table_name = vds.getString(i, "table_name");
			tablename = table_name.replace(".", "");
			addChildItem(pBiz, tablename, table_name,
					"sefpivap.do?method=fwPageSlaveSheetDataJsp&table_name="
							+ table_name + "&piid=" + piid, null, null);
		}
		// 载入工单
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		sqlBuffer.append(" where lws.pdaid =? ");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds = sql.executeQuery();
		DataStore allLoadWs = new DataStore();
		for (i = 0; i < loadWsVds.size(); i++) {
			String wsdid = loadWsVds.getString(i, "wsdid");
			sqlBuffer.setLength(0);
			sqlBuffer.append(" select distinct * from( ");
			sqlBuffer.append(" select lower(wt.table_name) table_name,wt.is_mastertable ");
			sqlBuffer.append(" from bpzone.ws_table wt ,bpzone.process_define_in_activiti pdia ");
			sqlBuffer
					.append(" where wt.pdaid = pdia.pdaid  and pdia.wsdid = ?  ) ");
			sqlBuffer.append(" order by is_mastertable desc ");
			sql.setSql(sqlBuffer.toString());
			sql.setString(1, wsdid);
			DataStore loadWsItemVds = sql.executeQuery();
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		// Load worksheet tables keep their lowercased name in the link. Their label gets a
		// load-worksheet suffix for master or slave. A row whose flag is neither 1 nor 0 adds no
		// node.
		for (i = 0; i < allLoadWs.size(); i++) {
			String loadWstable_name_oringin = allLoadWs.getString(i,
					"table_name");
			String loadWstablename = loadWstable_name_oringin.replace(".", "");
			String is_mastertable = allLoadWs.getString(i, "is_mastertable");
			String loadWstable_name = loadWstable_name_oringin + "(载入工单";
			if (is_mastertable.equals("1")) {
				loadWstable_name = loadWstable_name + "主表)";
				addChildItem(pBiz, loadWstablename, loadWstable_name,
						"sefpivap.do?method=fwPageMasterSheetDataJsp&table_name="
								+ loadWstable_name_oringin + "&piid=" + piid,
						null, null);
			} else if (is_mastertable.equals("0")) {
				loadWstable_name = loadWstable_name + "辅表)";
				addChildItem(pBiz, loadWstablename, loadWstable_name,
						"sefpivap.do?method=fwPageSlaveSheetDataJsp&table_name="
								+ loadWstable_name_oringin + "&piid=" + piid,
						null, null);
			}
		}
	}

	/**
	 * The instance perspective node gets a single leaf that links to the process variable view for
	 * this piid.
	 */
	public void createProcessInstanceNodes(String pBiz, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		addChildItem(pBiz, "0091", "流程变量",
				"seftivap.do?method=getProcessVariable&piid=" + piid,
				null, null);
	}
	
	
}
