/*
 * Builds a debug tree for one process definition, identified by the pdid parameter. pdroot reads
 * the definition's label and adds the root node. It names pdNodes as the method that fills the
 * root's children and hands on the same parameters. pdNodes then reads the definition's flags and
 * application id and adds at most two detail nodes, each linking to a page keyed by pdid.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PdTree extends STreeBuilderSupport
{

	private static final long serialVersionUID = 1L;

	public void pdroot(DataObject para) throws Exception
	{
		String pdid = para.getString("pdid");
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdlabel ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		// Only the first row's label is read, so the root shows whatever label the query returns
		// first for this pdid.
		String pdlabel = vds.getString(0, "pdlabel");
		addChildItem(null, "0000", pdlabel, "sefpdvap.do?method=fwPageProVerInfoJsp&pdid=" + pdid, "pdNodes", para);
	}

	public void pdNodes(String pBiz, DataObject para) throws Exception
	{
		String pdid = para.getString("pdid");
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select pd.standardflag,pd.alldbidflag ");
		str.append(" from bpzone.process_define pd ");
		str.append(" where pd.pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		String standardflag = vds.getString(0, "standardflag");
		//判断结点2
		str.setLength(0);
		str.append(" select bp.wso_appid ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		vds = sql.executeQuery();
		String wso_appid = vds.getString(0, "wso_appid");
		// Comparing from the constant side means a null wso_appid just skips the HSU node.
		if ("HSU".equals(wso_appid)) {
			addChildItem(pBiz, "0020", "HSU流程开启信息",
					"sefpdavap.do?method=fwPageHsuProcess&pdid=" + pdid, null,null );
		}
		// A missing standardflag counts as 1, so such definitions get the DBID node. A value other
		// than 1 or 2 adds no 0030 node at all.
		if(standardflag == null){
			standardflag = "1" ;
		}
		if(standardflag.equals("1"))
		   {//添加DBID信息结点
		   addChildItem(pBiz, "0030", "DBID信息", "sefpdvap.do?method=fwPageDBIDJsp&pdid=" + pdid, null, null);
		   }
		else if(standardflag.equals("2"))
		   {
		   addChildItem(pBiz, "0030", "流程客户化信息", "sefpdvap.do?method=fwPagePDCustom&pdid=" + pdid, null, null);
		   }
	}
	
	
}
