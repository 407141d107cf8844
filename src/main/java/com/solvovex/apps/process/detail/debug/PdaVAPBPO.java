/*
 * Serves the detail pages of a process. Each public method reads bpzone tables by a pdaid (one
 * published version; several can share a pdid) or by a pdid, and returns a new DataObject holding
 * the results under fixed keys such as vds, vds1 or processmodel. All methods share the inherited
 * sql object, which holds one statement at a time, so every query runs setSql, then setString for
 * each ? counted from 1, then executeQuery or executeUpdate, before the next setSql replaces it.
 * Most code values are turned into display labels or marks inside the SQL. modifyHsuProcssMedel is
 * the only method that writes, and queryYwfcEjdw merges fixed business-type grids with stored ids
 * through the two private helpers.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.lowagie.text.DocumentException;

import java.sql.SQLException;

public class PdaVAPBPO extends BPO{

	/**
	 * Loads the version row for pdaid, with its flag codes mapped to display labels in the SQL,
	 * and adds a derived version column to it.
	 */
	public DataObject fwPagePdvInfo(DataObject para) throws Exception {

		String pdaid=para.getString("pdaid");
		StringBuffer str=new StringBuffer();
		str.append("  select bp.pdid, bp.pdlabel, bp.wsdid, bp.wsdlabel, bp.wso_fullname, bp.wso_appid, bp.pdaid, bp.bv, bp.mv, bp.sv, "
					+ " (case when  bp.yztdlc='0' then '允许' when  bp.yztdlc='1' then '禁止' "
					+ " when  bp.yztdlc='2' then '警告' end ) as   yztdlc, "
					+ " (case when bp.deployedflag='0' then '否' when bp.deployedflag='1' then '是' "
					+ " end) as deployedflag, "
					+ " bp.deployed_bpmn_activiti_ver, "
					+ " bp.firstdptdid, " 
					+ " (case when bp.allowbiz='0' then '否' when bp.allowbiz='1' then '是' end) allowbiz, "
					+ "(case when bp.usewso='0' then '否' when bp.usewso='1' then '是' end ) usewso,bp.poid,bp.potypeid, "
					+ " bp.versiontype ");
		str.append("   from bpzone.process_define_in_activiti bp ");
		str.append(" where pdaid = ? ");
	    sql.setSql(str.toString() );
	    sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();
		// A missing row becomes an AppException naming the pdaid, so the getString(0, ...) calls
		// below always have a row to read.
		if(vds==null || vds.rowCount()==0)
		{
			throw new AppException("不存在定义为" + pdaid + "的流程。");
		}
		String bv=vds.getString(0, "bv");
		String mv=vds.getString(0,"mv");
		String sv=vds.getString(0,"sv");
		// Joins the three parts with dots: bv 2, mv 1 and sv 0 give 2.1.0. A null part appears as
		// the text null, because of string concatenation.
		String version=bv+"."+mv+"."+sv;
		// Written into row 0 of the same store, so the page reads version next to the queried
		// columns.
		vds.put(0, "version", version);		
		DataObject vdo=new DataObject();
		vdo.put("vds", vds);
		//流程的版本类型
		String versiontype=vds.getString(0,"versiontype");
		vdo.put("versiontype", versiontype);
		return vdo;
	}

	/**
	 * Lists the task points of pdaid; an empty result is returned unchanged.
	 */
	public DataObject fwdutyPosition(DataObject para) throws Exception {

		StringBuffer str=new StringBuffer();
		 String pdaid=para.getString("pdaid");
		str.append(" select  bt.tpid,bt.tdlabel,bt.task_type ");
		str.append("   from bpzone.task_point bt");
		str.append(" where bt.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();
		
		DataObject vdo=new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

	/**
	 * Builds one table list. The pdaid's own work-sheet tables come first, then the tables brought
	 * in by each loaded work sheet, with a suffix that marks them as loaded.
	 */
	public DataObject fwPageWorkSheet(DataObject para) throws Exception {
	
		
		String pdaid=para.getString("pdaid");
		
		StringBuffer str=new StringBuffer();
		//查询流程实例拥有的性工单
		str.append(" select (case when bw.is_mastertable='0' then ' ' when bw.is_mastertable='1' then '√' end ) is_mastertable, bw.table_name ");
		str.append("   from bpzone.ws_table bw");
		str.append(" where pdaid = ? ");
		str.append(" order by is_mastertable desc ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();
		
		//查询定义或者自身流程制定的所有的载入工单以及其各工单在其对应流程制定拥有的性工单
		str.setLength(0);
		str.append("select lws.wsdid,lws.wso_appid from  bpzone.loadws lws");
		str.append(" where lws.pdaid =? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore loadWsVds=sql.executeQuery();
		
		DataStore allLoadWs=new DataStore();
		// For each loaded sheet's wsdid, every version whose wsdid matches adds its tables.
		// distinct drops duplicate rows within each wsdid's result before that result is combined
		// into allLoadWs.
		for(int i=0;i<loadWsVds.size();i++){
			String wsdid=loadWsVds.getString(i,"wsdid");
			str.setLength(0);
			str.append(" select distinct * from ( ");
			// Table names are lower-cased here, unlike in the first query, and the marker for
			// non-master tables is an empty string instead of a space.
			str.append(" select lower(wt.table_name) table_name,( case when wt.is_mastertable='0' then '' when wt.is_mastertable='1' then '√' end ) is_mastertable ");
			str.append("from bpzone.ws_table wt ");
			str.append("where wt.pdaid in (select pdia.pdaid ");
			str.append("from bpzone.process_define_in_activiti pdia ");
			str.append("where pdia.wsdid = ?) ");
			str.append(" ) tt order by is_mastertable asc ");
			sql.setSql(str.toString());
			sql.setString(1, wsdid);
			sql.getSqlString();
			DataStore loadWsItemVds=sql.executeQuery();
			allLoadWs.combineDatastore(loadWsItemVds);
		}
		
		// New rows are written from the current row count onward, so loaded tables follow the own
		// tables. With 3 own tables, the first loaded table lands at index 3.
		int index=vds.size();
		for(int i=0;i<allLoadWs.size();i++)
		{
			String table_name=allLoadWs.getString(i, "table_name");
			String is_mastertable=allLoadWs.getString(i, "is_mastertable");
			// A null marker adds the auxiliary-table suffix and a check mark adds the master-table
			// suffix. Only table_name is set on the appended rows.
			table_name=table_name+"(载入工单";
			if(is_mastertable==null)
			{
				table_name=table_name+"辅表)";
			}
			else if(is_mastertable.equals("√"))
			{
				table_name=table_name+"主表)";
			}
			vds.put(index, "table_name", table_name);
			index++;
		}
		
		DataObject vdo=new DataObject();
		vdo.put("vds", vds);

		return vdo;
	}

	/**
	 * Returns the loaded work sheets recorded for pdaid, with their wsdid, name and app id.
	 */
	public DataObject fwPageLoadWorkSheetTableJsp(DataObject para) throws Exception {

		String pdaid=para.getString("pdaid");
		
		StringBuffer str=new StringBuffer();
		//查询流程实例的载入工单
		str.append(" select lw.wsdid,lw.wsoname,lw.wso_appid ");
		str.append("   from bpzone.loadws lw");
		str.append(" where lw.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();	
		DataObject vdo=new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

	/**
	 * Returns the process variables of pdaid under the key processvar, with the isnotnull flag
	 * shown as a check mark.
	 */
	public DataObject fwPageProcessVar(DataObject para) throws Exception {
		String pdaid=para.getString("pdaid");
		StringBuffer str=new StringBuffer();
		str.append(" select bp.var_name, bp.var_type, bp.var_chname, bp.comments, bp.pdaid, (case when bp.isnotnull='0' then ' ' when bp.isnotnull='1' then '√' end ) isnotnull");
		str.append("   from bpzone.process_var bp");
		str.append(" where pdaid = ? ");
		
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore processvar=sql.executeQuery();
		
		
		DataObject vdo=new DataObject();
		vdo.put("processvar", processvar);

		return vdo;
	}

	/**
	 * Lists the duty positions tied to the pdaid's task points. The joins keep only positions
	 * whose pdid matches that version's definition.
	 */
	public DataObject fwPagePostTask(DataObject para) throws Exception {

		String pdaid=para.getString("pdaid");	
		StringBuffer str=new StringBuffer();
		str.append(" select distinct dpt.dptdlabel,dpt.dptdid,  (case when tp.zcyqclr='0' then '×' when tp.zcyqclr='1' then '√' end ) zcyqclr,  (case when tp.autodpclaim='0' then '×' when tp.autodpclaim='1' then '√' end) autodpclaim,tp.exclusivedp,dpt.status");
		str.append("   from bpzone.dutyposition_task dpt,bpzone.task_point tp,bpzone.process_define_in_activiti pdia ");
		str.append(" where tp.pdaid = ? and dpt.dptdid = tp.dptdid and pdia.pdaid = tp.pdaid and pdia.pdid = dpt.pdid ");
		
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();
		// Replaces each non-empty exclusivedp id with the label of the row whose dptdid equals it.
		// For example, exclusivedp D2 on row 0 and a row 4 with dptdid D2 and label X turn row 0's
		// value into X. An id with no matching row is kept as it is. Only exclusivedp is
		// rewritten, so later lookups on dptdid still see the original ids.
		for(int i=0;i<vds.rowCount();i++){
			String exclusivedp=vds.getString(i, "exclusivedp");
			if(exclusivedp!=null&&!exclusivedp.equals("")){
				int j=vds.find("dptdid == "+exclusivedp);
				if(j>=0){
					String dptdlabel=vds.getString(j, "dptdlabel");
					vds.put(i, "exclusivedp", dptdlabel);
				}
			}
		}
		DataObject vdo = new DataObject();
		vdo.put("vds", vds);

		return vdo;
	}
	
	/**
	 * Collects three results for one duty position of the version: the position itself (vds1), its
	 * roles with names taken from syscode by matching roleeffectmode (vds2), and its role types
	 * (vds3). All three bind the same pdaid and dptdid.
	 */
	public DataObject dutypos(DataObject para) throws Exception {
		
		String pdaid=para.getString("pdaid");	
		String dptdid=para.getString("dptdid");
		
		StringBuffer str=new StringBuffer();
		str.append(" select bd.dptdlabel, bd.dptdid ");
		str.append("   from bpzone.dutyposition_task bd ,bpzone.process_define_in_activiti pdia");
		str.append(" where pdia.pdaid = ? and bd.dptdid = ? and pdia.pdid = bd.pdid ");
		
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		sql.setString(2,dptdid);
		DataStore vds1=sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("vds1", vds1);
		
		str.setLength(0);
		str.append(" select dptr.roleid, bs.name ");
		str.append("   from bpzone.dutyposition_task_role dptr, bpzone.syscode bs ,bpzone.process_define_in_activiti pdia");
		str.append(" where pdia.pdaid = ? and dptr.dptdid = ? and dptr.roleeffectmode = bs.value and pdia.pdid = dptr.pdid ");
		
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		sql.setString(2,dptdid);
		DataStore vds2=sql.executeQuery();
		vdo.put("vds2", vds2);
		
		str.setLength(0);
		str.append(" SELECT dptr.roletypeid,dptr.roletypelabel ");
		str.append("   from bpzone.dproletype dptr ,bpzone.process_define_in_activiti pdia ");
		str.append(" where pdia.pdaid = ? and dptr.dptdid = ?  and pdia.pdid = dptr.pdid ");
		
		sql.setSql(str.toString());
		sql.setString(1,pdaid);
		sql.setString(2,dptdid);
		DataStore vds3=sql.executeQuery();
		vdo.put("vds3", vds3);
		
		return vdo;
	}
	
	/**
	 * Reads the stored diagram bytes from the first task-point row that matches pdaid and dptdid,
	 * and returns them under imageStream.
	 */
	public DataObject viewDptDiagramWithRed(DataObject para) throws AppException, DocumentException, SQLException{
		String pdaid = para.getString("pdaid");
		String dptdid = para.getString("dptdid");
		
		sql.setSql(" select dpmnpng  from bpzone.task_point dpt "
				+ " where dpt.pdaid = ? and dpt.dptdid = ? ");
		sql.setString(1, pdaid);
		sql.setString(2, dptdid);
		byte[] png_content=sql.executeQuery().getBlobAsByteArray(0, "dpmnpng");

		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		
		return result;
	}
	
		/**
		 * Works like the task-point variant but reads the diagram stored on the version row of
		 * pdaid.
		 */
		public DataObject viewDPMNPng(DataObject para) throws AppException, DocumentException, SQLException{

		String pdaid=para.getString("pdaid");

		sql.setSql(" select pdia.dpmnpng  from bpzone.process_define_in_activiti pdia"
				+ " where pdia.pdaid = ?  ");
		sql.setString(1, pdaid);
		
		byte[] png_content=sql.executeQuery().getBlobAsByteArray(0, "dpmnpng");
		
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		
		return result;
	}

	/**
	 * Lists the view entries of pdaid as vapGrid and returns pdaid with them in the same result.
	 */
	public DataObject fwPageProcessVapJsp(DataObject para) throws AppException{

		String pdaid=para.getString("pdaid");
		
		StringBuffer sqlBuffer =new StringBuffer();
		sqlBuffer.append("select pv.vapsn,pv.vapwintitle,pv.vaplabel,pv.vapid ");
		sqlBuffer.append("from bpzone.process_vapinfor pv ");
		sqlBuffer.append("where pv.pdaid=?");
		
		sql.setSql(sqlBuffer.toString());
		sql.setString(1,pdaid);
		DataStore queryResult= sql.executeQuery();
		
		DataObject result =new DataObject();
		result.put("vapGrid", queryResult);
		result.put("pdaid", pdaid);
		
		return result;
	}
	
	/**
	 * Fetches the entry identified by both vapsn and pdaid, mapping vaptype 0 and 1 to the names
	 * VapByURL and VapTreeView.
	 */
	public DataObject fillVapInfoPanelData(DataObject para) throws AppException{
		
		String vapsn=para.getString("vapsn");
		String pdaid=para.getString("pdaid");
		
		StringBuffer sqlBuffer =new StringBuffer();
		sqlBuffer.append("select pv.vapid, (case when pv.vaptype='0' then 'VapByURL' when pv.vaptype='1' then 'VapTreeView' end ) vaptype,pv.vapwintitle,pv.vapurl,pv.vaptreeclassname,pv.vaptreeinitmethod,pv.vaptreepara,pv.vaptreekey,pv.vaplabel,pv.iconname ");
		sqlBuffer.append("from bpzone.process_vapinfor pv ");
		sqlBuffer.append("where pv.vapsn=? and pdaid = ?");
		
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, vapsn);
		sql.setString(2,pdaid);
		DataStore queryResult= sql.executeQuery();
		
		DataObject result =new DataObject();
		result.put("vapinfo", queryResult);
		return result;
	}
	
	/**
	 * Reports how many entries pdaid has, as a string: three matching rows give rowNum 3.
	 */
	public DataObject getVapRow(DataObject para) throws AppException{
			
			String pdaid=para.getString("pdaid");
			
			StringBuffer sqlBuffer =new StringBuffer();
			
			sqlBuffer.append(" select  pv.vapsn ");
			sqlBuffer.append(" from bpzone.process_vapinfor pv ");
			sqlBuffer.append(" where pv.pdaid=? ");
			
			sql.setSql(sqlBuffer.toString());
			sql.setString(1,pdaid);
			DataStore queryResult= sql.executeQuery();
			
			int rowCou=queryResult.rowCount();
			String rowNum=""+rowCou;
			
			DataObject result=new DataObject();
			result.put("rowNum", rowNum);
			
			return result;
	}
	
	/**
	 * Lists every version joined to its process definition, ordered by pdid. The qsyth and ptms
	 * flags become marks, and the two mode codes 0, 1 and 2 become labels.
	 */
	public final DataObject fwPageHsuPortal(DataObject para) throws Exception {

		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdid, bp.pdlabel,bp.pdaid,(case when bp.qsyth='0' then '×' when bp.qsyth='1' then '√' end ) qsyth,(case when bp.ptms='0' then '×' when bp.ptms='1' then '√' end ) ptms ,"
				+ "(case when bpd.yhpzkqlcms='0' then '停开' when bpd.yhpzkqlcms='1' then '普通模式' when bpd.yhpzkqlcms='2' then '全市一体化' end) " +
				" yhpzkqlcms, (case when bpd.xtkqlczxms='0' then '停开' when bpd.xtkqlczxms='1' then '普通模式' when bpd.xtkqlczxms='2' then '全市一体化' end ) xtkqlczxms");
		str.append("   from bpzone.process_define_in_activiti bp, bpzone.process_define bpd ");
		str.append("   where bp.pdid = bpd.pdid order by bp.pdid");
		
		sql.setSql(str.toString());
		DataStore processModel = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("processmodel", processModel);
		return vdo;
	}
	/**
	 * 根据流程的编码进行模糊查询
	 */
	public final DataObject fwHsuPortalSearchPdid(DataObject para) throws Exception {
		
		String pdid = para.getString("pdid");

		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdid, bp.pdlabel,bp.pdaid,(case when bp.qsyth='0' then '×' when bp.qsyth='1' then '√' end ) qsyth,(case when bp.ptms='0' then '×' when bp.ptms='1' then '√' end ) ptms ,"
				+ "(case when bpd.yhpzkqlcms='0' then '停开' when bpd.yhpzkqlcms='1' then '普通模式' when bpd.yhpzkqlcms='2' then '全市一体化' end ) " +
				"yhpzkqlcms, (case when bpd.xtkqlczxms='0' then '停开' when bpd.xtkqlczxms='1' then '普通模式' when bpd.xtkqlczxms='2' then '全市一体化' end ) xtkqlczxms");
		str.append("   from bpzone.process_define_in_activiti bp, bpzone.process_define bpd ");
		str.append("   where bp.pdid = bpd.pdid and upper(bp.pdid) like ?order by bp.pdid");
		
		sql.setSql(str.toString());
		// Upper-casing both the pattern and the column gives a case-insensitive prefix match, so
		// ab becomes AB%. A null or empty pdid binds a lone % and lists every row.
		sql.setString(1, (pdid != null&&!"".equals(pdid)) ? pdid.toUpperCase() + "%" : "%");
	    DataStore processModel = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("processmodel", processModel);
		return vdo;
	}
	
	/**
	 * Returns the same columns and join as fwPageHsuPortal, but without an ORDER BY and without
	 * any filter.
	 */
	public final DataObject searchHsuBP(DataObject para) throws Exception{
		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdid, bp.pdlabel,bp.pdaid,(case when bp.qsyth='0' then '×' when bp.qsyth='1' then '√' end) qsyth,(case when bp.ptms='0' then '×' when bp.ptms='1' then '√' end ) ptms ,"
				+ "(case when bpd.yhpzkqlcms='0' then '停开' when bpd.yhpzkqlcms='1' then '普通模式' when bpd.yhpzkqlcms='2' then '全市一体化' end ) yhpzkqlcms, " +
				"(case when bpd.xtkqlczxms='0' then '停开' when bpd.xtkqlczxms='1' then '普通模式' when bpd.xtkqlczxms='2' then '全市一体化' end) xtkqlczxms");
		str.append("   from bpzone.process_define_in_activiti bp, bpzone.process_define bpd ");
		str.append("   where bp.pdid = bpd.pdid ");
		
		sql.setSql(str.toString());
		DataStore processModel = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("processmodel", processModel);
		return vdo;
	}
	
	/**
	 * Saves the requested yhpzkqlcms for pdid, together with an xtkqlczxms value derived from that
	 * request and the latest version's qsyth and ptms flags. yhpzkqlcms must not be null, because
	 * equals is called on it.
	 */
	public final DataObject modifyHsuProcssMedel(DataObject para) throws Exception {

		String pdid=para.getString("pdid");
		String yhpzkqlcms=para.getString("yhpzkqlcms");
		String xtkqlczxms="";
		
		StringBuffer str=new StringBuffer();
		
		// A request of 0 forces xtkqlczxms to 0 without reading any version.
		if(yhpzkqlcms.equals("0")){
			xtkqlczxms="0";
		}
		else{
			str.append(" select pdia.qsyth,pdia.ptms");
			str.append(" from bpzone.process_define_in_activiti pdia ");
			str.append(" where pdid = ? ");
			// Sorting by newest publish_time first makes row 0 the latest version.
			str.append(" order by pdia.publish_time desc ");
			
			sql.setSql(str.toString());
			sql.setString(1, pdid);
			DataStore vds=sql.executeQuery();
			
			String qsyth=vds.getString(0, "qsyth");
			
			// A missing or empty flag counts as 0, so the rules below can compare it safely with
			// equals.
			if(qsyth==null||qsyth.equals("")){
 				qsyth = "0";
 			}
		    String ptms=vds.getString(0, "ptms");
		    if(ptms==null||ptms.equals("")){
		    	ptms = "0";
		    }
			// The first matching rule wins. Mode 1 gives 1 only when ptms is 1, and mode 2 gives 2
			// only when qsyth is 1; otherwise the result is 0. For example, request 2 with qsyth 1
			// gives 2, and request 1 with ptms 0 gives 0. A combination that matches no rule, such
			// as request 3, keeps the empty string.
			if(ptms.equals("0")&&yhpzkqlcms.equals("1"))
				xtkqlczxms="0";
			else if(qsyth.equals("0")&&yhpzkqlcms.equals("2"))
				xtkqlczxms="0";
			else if(ptms.equals("1")&&yhpzkqlcms.equals("1"))
				xtkqlczxms="1";
			else if(qsyth.equals("1")&&yhpzkqlcms.equals("2"))
				xtkqlczxms="2";
		}
		// Both mode columns are written together in one update, keyed by pdid.
		str.setLength(0);
		str.append(" update bpzone.process_define ");
		str.append("    set xtkqlczxms = ? ,yhpzkqlcms=?");
		str.append("  where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, xtkqlczxms);
		sql.setString(2, yhpzkqlcms);
		sql.setString(3, pdid);
		sql.executeUpdate();

		return new DataObject();
	}

	/**
	 * Shows the newest version of pdid with its flags and the definition's two modes, plus a title
	 * that names that version's pdaid.
	 */
	public final DataObject fwPageHsuProcess(DataObject para) throws Exception {
		
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		
		str.setLength(0);
		str.append(" select pdia.ddlb,pdia.pdid,pdia.pdaid,(case when pdia.filterbiz='0' then '否' when pdia.filterbiz='1' then '是' end ) filterbiz,pdia.ywbljglx,(case when pdia.qsyth='0' then '×' when pdia.qsyth='1' then '√' end ) qsyth ,(case when pdia.ptms='0' then '×' when pdia.ptms='1' then '√' end ) ptms  ,(case when pd.yhpzkqlcms='0' then '停开' when pd.yhpzkqlcms='1' then '普通模式' when pd.yhpzkqlcms='2' then '全市一体化' end )" +
				" yhpzkqlcms, (case when pd.xtkqlczxms='0' then '停开' when pd.xtkqlczxms='1' then '普通模式' when pd.xtkqlczxms='2' then '全市一体化' end ) xtkqlczxms");
		str.append("   from bpzone.process_define_in_activiti pdia,bpzone.process_define pd");
		str.append(" where pdia.pdid = ? and pdia.pdid=pd.pdid ");
		str.append(" order by publish_time desc");//获取最新的流程
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds1 = sql.executeQuery();
		
		@SuppressWarnings("unused")
		DataObject dog = new DataObject();
		// When several versions exist, only the first (newest) row is kept: it is copied out, the
		// store is cleared, and the row is added back.
		if(vds1.rowCount()>1){
			dog = vds1.getRow(0);
			vds1.clear();
			vds1.addRow(dog);
		}
		
		str.setLength(0);
		str.append("select (case when pd.yhpzkqlcms='0' then '停开' when pd.yhpzkqlcms='1' then '普通模式' when pd.yhpzkqlcms='2' then '全市一体化' end ) yhpzkqlcms ,");
		str.append("( case when pd.xtkqlczxms='0' then '停开' when  pd.xtkqlczxms='1' then '普通模式' when pd.xtkqlczxms='2' then '全市一体化' end ) xtkqlczxms ");
		str.append(" from bpzone.process_define pd ");
		str.append(" where pd.pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds3=sql.executeQuery();
		// Read after the trim, so the title names the newest version's pdaid.
		String pdaid = vds1.getString(0, "pdaid");
		DataObject vdo = new DataObject();
		vdo.put("vds1", vds1);
		vdo.put("vds3", vds3);
		vdo.put("formtitle", "(最新)流程版本定义(" + pdaid + ")的开启流程信息");

		return vdo;
	}

	/**
	 * Works like fwPageHsuProcess but for a given pdaid. The version row supplies pdid, which then
	 * selects the definition's two modes.
	 */
	public final Object fwPagePDAHsuProcess(DataObject para)throws AppException {
		String pdaid=para.getString("pdaid");
		StringBuffer str = new StringBuffer();
		str.setLength(0);
		str.append(" select pda.ddlb,pda.pdid,pda.pdaid,  (case when pda.filterbiz='0' then '否' when pda.filterbiz='1' then '是' end ) filterbiz,pda.ywbljglx,(case when pda.qsyth='0' then '×' when pda.qsyth='1' then '√' end ) qsyth ,(case when pda.ptms='0' then '×' when pda.ptms='1' then '√' end ) ptms ");
		str.append("   from bpzone.process_define_in_activiti pda");
		str.append(" where pda.pdaid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds1 = sql.executeQuery();
		String pdid=vds1.getString(0, "pdid");
		str.setLength(0);
		str.append("select (case when pd.yhpzkqlcms='0' then '停开' when pd.yhpzkqlcms='1' then '普通模式' when pd.yhpzkqlcms='2' then '全市一体化' end ) yhpzkqlcms ,");
		str.append("(case when pd.xtkqlczxms='0' then '停开' when pd.xtkqlczxms='1' then '普通模式' when pd.xtkqlczxms='2' then '全市一体化' end ) xtkqlczxms ");
		str.append(" from bpzone.process_define pd ");
		str.append(" where pd.pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds3=sql.executeQuery();
		
		DataObject vdo = new DataObject();
		vdo.put("vds1", vds1);
		vdo.put("vds3", vds3);
		
		return vdo;
	}

	/**
	 * Builds two grids of business-type choices for pdaid and marks the ones already stored for
	 * it. The first grid has ten rows with up to three ids each; selected is 1 where an id exists
	 * and 0 where the third id is empty. A blank or whitespace-only pdaid is rejected first.
	 */
	public DataObject queryYwfcEjdw(DataObject para) throws AppException,BusinessException {
		String pdaid = para.getString("pdaid");
		if(pdaid==null||"".equals(pdaid.trim()))
			throw new AppException("传入的pdaid为空");
		DataStore dsywlxid = new DataStore();
		
		StringBuffer pubstr =new StringBuffer();
		
		DataObject ylvdo = new DataObject();
		ylvdo.put("ywmc","养老收");
		ylvdo.put("ywlxid1","101");
		ylvdo.put("selected1","1");
		ylvdo.put("ywlxid2","201");
		ylvdo.put("selected2", "1");
		ylvdo.put("ywlxid3","701");
		ylvdo.put("selected3","1");
		dsywlxid.addRow(ylvdo);
		// pubstr collects the same ids as a quoted, parenthesised SQL list, in step with the rows
		// as they are added.
		pubstr.append("('101','201','701',");
		
		DataObject medigetvdo = new DataObject();
		medigetvdo.put("ywmc","医疗收");
		medigetvdo.put("ywlxid1","102");
		medigetvdo.put("selected1","1");
		medigetvdo.put("ywlxid2","202");
		medigetvdo.put("selected2","1");
		medigetvdo.put("ywlxid3","801");
		medigetvdo.put("selected3","1");
		dsywlxid.addRow(medigetvdo);
		pubstr.append("'102','202','801',");
		
		DataObject gsgetvdo = new DataObject();
		gsgetvdo.put("ywmc","工伤收");
		gsgetvdo.put("ywlxid1","103");
		gsgetvdo.put("selected1","1");
		gsgetvdo.put("ywlxid2","203");
		gsgetvdo.put("selected2","1");
		gsgetvdo.put("ywlxid3","");
		gsgetvdo.put("selected3","0");
		dsywlxid.addRow(gsgetvdo);
		pubstr.append("'103','203',");
		
		DataObject bbgetvdo = new DataObject();
		bbgetvdo.put("ywmc","生育收");
		bbgetvdo.put("ywlxid1","104");
		bbgetvdo.put("selected1","1");
		bbgetvdo.put("ywlxid2","204");
		bbgetvdo.put("selected2","1");
		bbgetvdo.put("ywlxid3","");
		bbgetvdo.put("selected3","0");
		dsywlxid.addRow(bbgetvdo);
		pubstr.append("'104','204',");
		
		DataObject ljgetvdo = new DataObject();
		ljgetvdo.put("ywmc","失业收");
		ljgetvdo.put("ywlxid1","105");
		ljgetvdo.put("selected1","1");
		ljgetvdo.put("ywlxid2","205");
		ljgetvdo.put("selected2","1");
		ljgetvdo.put("ywlxid3","");
		ljgetvdo.put("selected3","0");
		dsywlxid.addRow(ljgetvdo);
		pubstr.append("'105','205',");
		
		DataObject ylsetvdo = new DataObject();
		ylsetvdo.put("ywmc","养老支");
		ylsetvdo.put("ywlxid1","301");
		ylsetvdo.put("selected1","1");
		ylsetvdo.put("ywlxid2","401");
		ylsetvdo.put("selected2","1");
		ylsetvdo.put("ywlxid3","702");
		ylsetvdo.put("selected3","1");
		dsywlxid.addRow(ylsetvdo);
		pubstr.append("'301','401','702',");
		
		DataObject medisetvdo = new DataObject();
		medisetvdo.put("ywmc","医疗支");
		medisetvdo.put("ywlxid1","302");
		medisetvdo.put("selected1","1");
		medisetvdo.put("ywlxid2","402");
		medisetvdo.put("selected2","1");
		medisetvdo.put("ywlxid3","802");
		medisetvdo.put("selected3","1");
		dsywlxid.addRow(medisetvdo);
		pubstr.append("'302','402','802',");
		
		DataObject gssetvdo = new DataObject();
		gssetvdo.put("ywmc","工伤支");
		gssetvdo.put("ywlxid1","303");
		gssetvdo.put("selected1","1");
		gssetvdo.put("ywlxid2","403");
		gssetvdo.put("selected2","1");
		gssetvdo.put("ywlxid3","");
		gssetvdo.put("selected3","0");
		dsywlxid.addRow(gssetvdo);
		pubstr.append("'303','403',");
		
		DataObject bbsetvdo = new DataObject();
		bbsetvdo.put("ywmc","生育支");
		bbsetvdo.put("ywlxid1","304");
		bbsetvdo.put("selected1","1");
		bbsetvdo.put("ywlxid2","404");
		bbsetvdo.put("selected2","1");
		bbsetvdo.put("ywlxid3","");
		bbsetvdo.put("selected3","0");
		dsywlxid.addRow(bbsetvdo);
		pubstr.append("'304','404',");
		
		DataObject sysetvdo = new DataObject();
		sysetvdo.put("ywmc","失业支");
		sysetvdo.put("ywlxid1","305");
		sysetvdo.put("selected1","1");
		sysetvdo.put("ywlxid2","405");
		sysetvdo.put("selected2","1");
		sysetvdo.put("ywlxid3","");
		sysetvdo.put("selected3","0");
		dsywlxid.addRow(sysetvdo);
		pubstr.append("'305','405')");
		// Every stored id found in the first grid has its selected flag raised to 2.
		dsywlxid = this.dealOrgYwfcData(dsywlxid,pdaid);
		
		//其它的类型
		DataStore dsotherscope = new DataStore();
		DataObject ggjysetvdo = new DataObject();
		ggjysetvdo.put("ywmc","公共就业");
		ggjysetvdo.put("ywlxid","901");
		ggjysetvdo.put("selected","1");
		dsotherscope.addRow(ggjysetvdo);
		
		DataObject sbksetvdo = new DataObject();
		sbksetvdo.put("ywmc","社保卡");
		sbksetvdo.put("ywlxid","950");
		sbksetvdo.put("selected","1");
		dsotherscope.addRow(sbksetvdo);
		
		DataObject gsrdsetvdo = new DataObject();
		gsrdsetvdo.put("ywmc","工伤认定鉴定");
		gsrdsetvdo.put("ywlxid","951");
		gsrdsetvdo.put("selected","1");
		dsotherscope.addRow(gsrdsetvdo);
		

		DataObject danganvdo = new DataObject();
		danganvdo.put("ywmc","档案");
		danganvdo.put("ywlxid","952");
		danganvdo.put("selected","1");
		dsotherscope.addRow(danganvdo);

		DataObject zyysglvdo = new DataObject();
		zyysglvdo.put("ywmc","执业医师管理");
		zyysglvdo.put("ywlxid","953");
		zyysglvdo.put("selected","1");
		dsotherscope.addRow(zyysglvdo);

		DataObject lzdldavdo = new DataObject();
		lzdldavdo.put("ywmc","劳资代理档案");
		lzdldavdo.put("ywlxid","954");
		lzdldavdo.put("selected","1");
		dsotherscope.addRow(lzdldavdo);

		
		DataObject smartOAvdo = new DataObject();
		smartOAvdo.put("ywmc","_SmartOA");
		smartOAvdo.put("ywlxid","999");
		smartOAvdo.put("selected","1");
		dsotherscope.addRow(smartOAvdo);
		
		// Only 901, 950 and 951 can be raised to 2 here, because the helper's query is limited to
		// those ids; the other four rows keep 1.
		dsotherscope = this.dealOtherYwfcData(dsotherscope,pdaid);
		
		DataObject vdo = new DataObject();
		vdo.put("vdsywfc", dsywlxid);
		vdo.put("dsotherscope", dsotherscope);
		return vdo;
	}

	/**
	 * 流程定义pdid的业务范畴：取其最新的流程版本（同fwPageHsuProcess），结果同queryYwfcEjdw
	 */
	public DataObject queryPDYwfcEjdw(DataObject para) throws AppException,BusinessException {
		// Resolves pdid to its newest version by publish_time, then returns exactly what
		// queryYwfcEjdw gives for that pdaid.
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		str.append(" select pdia.pdaid");
		str.append("   from bpzone.process_define_in_activiti pdia");
		str.append(" where pdia.pdid = ? ");
		str.append(" order by publish_time desc");//获取最新的流程
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		DataObject pdapara = new DataObject();
		pdapara.put("pdaid", vds.getString(0, "pdaid"));
		return this.queryYwfcEjdw(pdapara);
	}

	/**
	 * The orgno argument is bound as the pdaid filter. Each stored id that finds a matching ywlxid
	 * row sets that row's selected flag to 2.
	 */
	private DataStore dealOtherYwfcData(DataStore dsotherscope,String orgno) throws AppException, BusinessException{
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" select a.ywlxid  ");
		sqlBF.append("   from bpzone.process_businesstype a ");
		sqlBF.append("  where a.pdaid = ? ");
		sqlBF.append("  and  a.ywlxid in ('901' , '950' , '951')  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, orgno);
		DataStore dsOrgScope = sql.executeQuery();
		for(DataObject object:dsOrgScope){
			String ywlxid = object.getString("ywlxid");
			int j = dsotherscope.find(" ywlxid == " + ywlxid);
			if (j >= 0) {
				dsotherscope.put(j,"selected","2");
			}
		}		
		
		return dsotherscope;
	}
	/**
	 * Marks each stored ywlxid of pdaid in the first grid. The columns are tried in the order
	 * ywlxid1, ywlxid2, ywlxid3, and the first hit gets its selected flag set to 2. For example, a
	 * stored 201 matches no ywlxid1 but matches ywlxid2 on the first row, so that row's selected2
	 * becomes 2. Ids that are not in the grid are skipped.
	 */
	private DataStore dealOrgYwfcData(DataStore dsscope,String pdaid) throws AppException, BusinessException {
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" select a.ywlxid  ");
		sqlBF.append("   from bpzone.process_businesstype a ");
		sqlBF.append("  where a.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore dsOrgScope = sql.executeQuery();
		for (DataObject object : dsOrgScope) {
			String ywlxid = object.getString("ywlxid");
			int j = dsscope.find(" ywlxid1 == " + ywlxid);
			if (j >= 0) {
				dsscope.put(j, "selected1", "2");
			} else {
				j = dsscope.find("ywlxid2 == " + ywlxid);
				if (j >= 0) {
					dsscope.put(j, "selected2", "2");
				} else {
					j = dsscope.find("ywlxid3 == " + ywlxid);
					if (j >= 0) {
						dsscope.put(j, "selected3", "2");
					}
				}
			}
		}
		return dsscope;		
	}

	/**
	 * Returns the call-activity task rows recorded for pdaid, with their catid and pdid.
	 */
	public DataObject fwCATInfo(DataObject para) throws Exception{
		String pdaid=para.getString("pdaid");
		StringBuffer str = new StringBuffer();
		str.setLength(0);
		str.append(" select cat.catid,cat.pdid");
		str.append("   from bpzone.callactiviti_task cat");
		str.append(" where cat.pdaid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore vds=sql.executeQuery();
		DataObject vdo=new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

	/**
	 * Returns the additional object rows of pdaid under the key apds.
	 */
	public DataObject fwAdditionalPO(DataObject para) throws Exception{
		String pdaid=para.getString("pdaid");
		sql.setSql(" select ap.poid, ap.poid_schema, ap.potypeid, ap.potypelabel from bpzone.additionalpo ap where ap.pdaid = ? ");
		sql.setString(1, pdaid);
		DataObject vdo=new DataObject();
		vdo.put("apds", sql.executeQuery());
		return vdo;
	}

	/**
	 * Reports whether any version exists for pdid, as the string true or false under the key
	 * exist.
	 */
	public DataObject checkPdExist(DataObject para) throws Exception {
		String pdid=para.getString("pdid");
		StringBuffer str=new StringBuffer();
		str.setLength(0);
		str.append(" select pdia.pdaid");
		str.append("   from bpzone.process_define_in_activiti pdia");
		str.append(" where pdia.pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		int cou = sql.executeQuery().rowCount();
		String exist = "";
		if (cou == 0) {
			exist="false";
		} else {
			exist="true";
		}
		DataObject vdo = new DataObject();
		vdo.put("exist",exist);
		return vdo;
	}

}
