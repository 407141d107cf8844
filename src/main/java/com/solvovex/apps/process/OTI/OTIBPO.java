/*
 * Serves the screens of the OTI item workflow by reading item and task-point definitions, process
 * and task views, handling history and attachment rows from bpzone tables and the Activiti user
 * table, then returning them as DataObject results keyed for the page. Every method builds its
 * statement in a StringBuffer, hands it to the inherited sql helper with setSql, binds positional
 * parameters and runs it. Because that one helper is reused, each new statement must be set before
 * its parameters are bound. The signed-in user from getUser() drives edit rights, watcher filters
 * and assigner checks, while OTIUtil and ProcessUtil look after watcher rows and process
 * variables. Several reads branch on DatabaseSessionUtil.getDBType(), where type 0 is the Oracle
 * branch, type 1 the other supported dialect, and any other code is rejected.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.duid.DuidUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.axis2.classloader.IoUtil;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Takes the sql statement helper and getUser() from BPO and declares no fields of its own, so
 * nothing is carried between calls except database rows and process variables.
 */
public class OTIBPO extends BPO
{
	/**
	 * @description:查询一次性事项基本信息
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject fwdOTIPI(DataObject para) throws AppException, BusinessException
	{
		// Only the first matching row is used. The id check below runs after the query, so an
		// empty or missing piid and a piid with no oti_d row both end in the same AppException.
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pdid, ");
		sqlBF.append("       a.oti_bpmn_deploy_version, ");
		sqlBF.append("       a.oti_pd_createuser, ");
		sqlBF.append("       b.pdlabel ");
		// Joins the item row to its process definition on pdid to pick up the definition label,
		// pdlabel.
		sqlBF.append("  from bpzone.oti_d a, bpzone.process_define_in_activiti b ");
		sqlBF.append(" where a.oti_piid = ? ");
		sqlBF.append("   and a.oti_pdid = b.pdid ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if(piid == null || piid.equals("") || vds == null || vds.rowCount() == 0){
			throw new AppException("一次性事项开启失败！");
		}
		String oti_pdid = vds.getString(0, "oti_pdid");
		String oti_bpmn_deploy_version = vds.getString(0, "oti_bpmn_deploy_version");
		String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
		String oti_pdlabel = vds.getString(0, "pdlabel");
		
		sqlBF.setLength(0);
		// Whether the instance appears in pi_view decides the running state. No row means the
		// instance is treated as ended and isPIend becomes "true". The flag is the string "true"
		// or "false", not a boolean.
		sqlBF.append("select 1 from bpzone.pi_view a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds_tmp = sql.executeQuery();
		String isPIend = "false";
		if(vds_tmp==null || vds_tmp.rowCount()==0){
			isPIend = "true";
		}
		boolean canedit = false;
		// Edit rights go only to the user whose id equals the stored creator. If the creator
		// column is null, equals returns false and canedit stays false.
		if(getUser().getUserid().equals(oti_pd_createuser)){
			canedit = true;
		}
		DataObject vdo = new DataObject();
		vdo.put("oti_piid",piid);
		vdo.put("oti_pdid",oti_pdid);
		vdo.put("isPIend",isPIend);
		vdo.put("canedit",canedit);
		// The deploy version goes back under the key pdid_in_act, while the item's own definition
		// id goes back as oti_pdid.
		vdo.put("pdid_in_act",oti_bpmn_deploy_version);
		vdo.put("oti_pdlabel",oti_pdlabel);
		return vdo;
	}
	
	
	/**
	 * @description:查询一次性事项活动基本信息
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwdOTITPInfo(DataObject para) throws AppException
	{
		// Reads one task point of an item definition by oti_pdid and elementid, then its candidate
		// users, then whether a current task of oti_piid sits at that element, and finally its
		// handling history with the newest handler named.
		String oti_pdid = para.getString("oti_pdid");
		String elementid = para.getString("elementid");
		String oti_piid = para.getString("oti_piid");
		String activiflag = "false";
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Both dialect branches select the same columns and differ only in how they map yyzb: '1'
		// becomes "true", while '0', any other value and null become "false". Type codes other
		// than 0 and 1 raise an AppException before any query runs.
		if(DatabaseSessionUtil.getDBType()==0)
		{//oracle数据库
			sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description,decode(b.yyzb,'0','false','1','true','false') yyzb ");
			sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
			sqlBF.append("  where a.tpid = b.tpid  ");
			sqlBF.append("    and a.pdid = ?  ");
			sqlBF.append("    and a.elementid = ?  ");
		}
		else if(DatabaseSessionUtil.getDBType()==1){
			sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description,case b.yyzb when '0' then 'false' when '1' then 'true' else 'false' end yyzb ");
			sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
			sqlBF.append("  where a.tpid = b.tpid  ");
			sqlBF.append("    and a.pdid = ?  ");
			sqlBF.append("    and a.elementid = ?  ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_pdid);
		sql.setString(2, elementid);
		DataStore vds1 = sql.executeQuery();
		// Row 0 is taken as the task point, and its tpid drives the candidate-user query below.
		String tpid = vds1.getString(0,"tpid");
		String oti_tp_label = vds1.getString(0,"oti_tp_label");
		
		sqlBF.setLength(0);
		// Each name is last_ followed directly by first_, with no separator.
		sqlBF.append("  select b.last_ || b.first_ username ");
		sqlBF.append("    from bpzone.oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b  ");
		sqlBF.append("   where a.userid = b.id_  ");
		sqlBF.append("     and a.tpid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		DataStore vds2 = sql.executeQuery();
		String username = "";
		// Joins the candidate names with commas in query order. Rows A, B, C give "A,B,C", and no
		// rows leave an empty string.
		for (int i = 0; i < vds2.rowCount(); i++) {
			if(i==0){
				username = vds2.getString(i,"username");
			}
			else{
				username = username+","+vds2.getString(i,"username");
			}
		}
		// The joined names are written into row 0 of vds1 as an extra username column, so the page
		// gets the definition and its users in one row.
		vds1.put(0, "username", username);
		
		
		sqlBF.setLength(0);
		// ti_view holds current task instances. Any row for this instance at this element sets
		// activiflag to "true".
		sqlBF.append(" select 1  ");
		sqlBF.append("     from bpzone.ti_view a, bpzone.task_point b  ");
		sqlBF.append("    where a.tpid = b.tpid  ");
		sqlBF.append("      and a.piid = ?  ");
		sqlBF.append("      and b.elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore tivds = sql.executeQuery();
		if(tivds.rowCount()>0){
			activiflag = "true";
		}
		
		sqlBF.setLength(0);
		// Links each handling record in ws_oti_i_ti to its history task by tid = id_, and to the
		// task point by task_def_key_. Rows come newest handle_sj first.
		sqlBF.append(" select b.name_, a.handler, a.handle_sj, a.work_summary  ");
		sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b, bpzone.task_point c  ");
		sqlBF.append("     where a.tid = b.id_  ");
		sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
		sqlBF.append("       and b.proc_inst_id_ = ?  ");
		sqlBF.append("       and c.elementid = ?  ");
		sqlBF.append("       order by a.handle_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore singletplist = sql.executeQuery();
		
		// Only row 0, the newest handling, has its handler id replaced by a name. This lookup
		// reads last_ alone, and an id with no user row is kept as it is.
		if(singletplist!=null && singletplist.rowCount()>0){
			String handler = singletplist.getString(0, "handler");
			sqlBF.setLength(0);
			sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, handler);
			DataStore handlerds = sql.executeQuery();
			String handlername;
			if(handlerds!=null && handlerds.rowCount()!=0){
				handlername = handlerds.getString(0, "last_");
			}
			else{
				handlername = handler;
			}
			singletplist.put(0, "handler", handlername);
		}
		
		DataObject vdo = new DataObject();
		vdo.put("tpinfor", vds1);
		vdo.put("singletplist", singletplist);
		vdo.put("activiflag", activiflag);
		vdo.put("oti_tp_label", oti_tp_label);
		return vdo;
	}
	
	
	/**
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwdOTITPHisList(DataObject para) throws AppException
	{
		// Builds two HTML fragments. pdinfor describes the task point's arrangement, and tiinfor
		// lists handling records and attachments as one timeline. tmpds gathers the timeline
		// entries as (time, sbf) rows before they are sorted and joined.
		StringBuffer pdinfor = new StringBuffer();
		StringBuffer tiinfor = new StringBuffer();
		String elementid = para.getString("elementid");
		String oti_piid = para.getString("oti_piid");
		DataStore tmpds = new DataStore();
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// The task point is reached through oti_d, so only oti_piid and elementid are needed. Row
		// 0 supplies the label, description and dates.
		sqlBF.append(" select a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description ");
		sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b,bpzone.oti_d c  ");
		sqlBF.append("  where a.tpid = b.tpid  ");
		sqlBF.append("    and a.pdid = c.oti_pdid  ");
		sqlBF.append("    and c.oti_piid = ?  ");
		sqlBF.append("    and a.elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore vds1 = sql.executeQuery();
		String oti_tp_label = vds1.getString(0, "oti_tp_label");
		String task_description = vds1.getString(0, "task_description");
		String gjsj = vds1.getString(0, "gjsj");
		String cqsj = vds1.getString(0, "cqsj");
		pdinfor.append("<div style=\"margin-left:20px;font-size:20px;color:#4682B4\">任务安排信息</div>");
		// The label and description pass through HtmlUtils.htmlEscape before they go into the
		// markup. gjsj and cqsj are inserted as read.
		pdinfor.append("<div style=\"margin-left:40px;\">任务名称："+HtmlUtils.htmlEscape(oti_tp_label)+"</div>");
		if(task_description!=null && !task_description.equals("")){
			pdinfor.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp任务描述：<div style=\"margin-left:70px;margin-right:20px;padding-bottom:0px;white-space:pre-wrap\">"+HtmlUtils.htmlEscape(task_description)+"</div>");
		}
		// With a warning date, the warning and overdue dates are shown side by side as floating
		// blocks. With no warning date but an overdue date, only the overdue line appears. With
		// neither, no date line is written.
		if(gjsj!=null && !gjsj.equals(""))
		{
			pdinfor.append("<div style=\"margin-left:40px;float:left;\">告警日期："+gjsj+"</div>"
					+"<div style=\"margin-left:40px;float:left;\">超期日期："+cqsj+"</div>");
		}
		if((gjsj==null || gjsj.equals("")) && (cqsj!=null && !cqsj.equals("")))
		{
			pdinfor.append(	"<div style=\"margin-left:40px;\">超期日期："+cqsj+"</div>");
		}
		pdinfor.append("<br/>");
		
		tiinfor.append("<div style=\"margin-left:20px;font-size:20px;color:#4682B4\">任务办理信息</div>");
		
		sqlBF.setLength(0);
		sqlBF.append(" select a.tid, b.name_, a.handler, a.handle_sj, b.start_time_, a.work_summary  ");
		sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b, bpzone.task_point c  ");
		sqlBF.append("     where a.tid = b.id_  ");
		sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
		sqlBF.append("       and b.proc_inst_id_ = ?  ");
		sqlBF.append("       and c.elementid = ?  ");
		sqlBF.append("       order by a.handle_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore vds2 = sql.executeQuery();
		
		// Each history row becomes one timeline entry. The handler id is resolved to last_ and
		// falls back to the raw id when act_id_user has no match.
		for (int i = 0; i < vds2.rowCount(); i++) {
			StringBuffer work_summraySBF = new StringBuffer();
			String handle_sj = vds2.getString(i, "handle_sj");
			String handler = vds2.getString(i, "handler");
			sqlBF.setLength(0);
			sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, handler);
			DataStore handlerds = sql.executeQuery();
			String handlername;
			if(handlerds!=null && handlerds.rowCount()!=0){
				handlername = handlerds.getString(0, "last_");
			}
			else{
				handlername = handler;
			}
			String work_summary = vds2.getString(i, "work_summary");
			work_summraySBF.append("<div style=\"margin-left:40px;\">●"+HtmlUtils.htmlEscape(handle_sj)+" 由【"+HtmlUtils.htmlEscape(handlername)+"】办理</div>");
			work_summraySBF.append("<div style=\"margin-left:50px;\">任务办理纪要：</div>");
			work_summraySBF.append("<div style=\"margin-left:70px;margin-right:20px;padding-bottom:0px;white-space:pre-wrap\">"+HtmlUtils.htmlEscape(work_summary)+"</div>");
			// put at rowCount() appends a new row, and rowCount()-1 then points at that same row.
			// On an empty tmpds, "time" creates row 0 and "sbf" fills row 0.
			tmpds.put(tmpds.rowCount(), "time", handle_sj);
			tmpds.put(tmpds.rowCount()-1, "sbf", work_summraySBF.toString());
		}
		
		sqlBF.setLength(0);
		// The task point id is found through pi_hi_view from the instance's pdid and elementid.
		// Row 0 feeds the attachment query.
		sqlBF.append("select a.tpid ");
		sqlBF.append("  from bpzone.task_point a, bpzone.pi_hi_view b ");
		sqlBF.append(" where a.pdid = b.pdid "); 
		sqlBF.append("   and b.piid = ? "); 
		sqlBF.append("   and a.elementid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore tpds = sql.executeQuery();
		String tpid = tpds.getString(0, "tpid");
		
		sqlBF.setLength(0);
		sqlBF.append("select b.fileno,b.filename,b.belong_tpid,b.userid,b.upload_sj ");
		sqlBF.append("  from bpzone.oti_attachment b ");
		// Attachments are chosen by upload_tpid, the task point where they were uploaded, newest
		// first.
		sqlBF.append(" where b.upload_tpid = ? "); 
		sqlBF.append("   order by b.upload_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		DataStore vds3 = sql.executeQuery();
		if(vds3!=null && vds3.rowCount()>0){
			for (int j = 0; j < vds3.rowCount(); j++) {
				StringBuffer fileSBF = new StringBuffer();
				String tp;
				String fileno = vds3.getString(j,"fileno");
				String filename = vds3.getString(j,"filename");
				// The extension runs from the last dot to the end and is lowercased. "Plan.DOCX"
				// gives ".docx", and a name with no dot gives "", which falls through to the
				// qt.png icon.
				String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
				String filetype = file.toLowerCase();
				String belong_tpid = vds3.getString(j,"belong_tpid");
				// A non-empty belong_tpid picks icons from the task folder, otherwise from the
				// item folder. Both folders use the same extension groups.
				if(belong_tpid!=null && !belong_tpid.equals("")){
					if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
						tp = "./jsp/workflow/OTI/images/task/word.png";
					}
					else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
						tp = "./jsp/workflow/OTI/images/task/exce.png";
					}
					else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
						tp = "./jsp/workflow/OTI/images/task/ppt.png";
					}
					else if(filetype!=null && filetype.equals(".pdf")){
						tp = "./jsp/workflow/OTI/images/task/pdf.png";
					}
					else if(filetype!=null && filetype.equals(".txt")){
						tp = "./jsp/workflow/OTI/images/task/txt.png";
					}
					else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
						tp = "./jsp/workflow/OTI/images/task/tp.png";
					}
					else{
						tp = "./jsp/workflow/OTI/images/task/qt.png";
					}
				}
				else{
					if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
						tp = "./jsp/workflow/OTI/images/item/word.png";
					}
					else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
						tp = "./jsp/workflow/OTI/images/item/exce.png";
					}
					else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
						tp = "./jsp/workflow/OTI/images/item/ppt.png";
					}
					else if(filetype!=null && filetype.equals(".pdf")){
						tp = "./jsp/workflow/OTI/images/item/pdf.png";
					}
					else if(filetype!=null && filetype.equals(".txt")){
						tp = "./jsp/workflow/OTI/images/item/txt.png";
					}
					else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
						tp = "./jsp/workflow/OTI/images/item/tp.png";
					}
					else{
						tp = "./jsp/workflow/OTI/images/item/qt.png";
					}
				}
				String userid = vds3.getString(j,"userid");
				String upload_sj = vds3.getString(j,"upload_sj");
				sqlBF.setLength(0);
				sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, userid);
				DataStore usernameds = sql.executeQuery();
				String username;
				if(usernameds!=null && usernameds.rowCount()!=0){
					username = usernameds.getString(0, "last_");
				}
				else{
					username = userid;
				}
				// The upload time and user name are escaped like the handling entries. The user
				// falls back to the raw id when no name is found.
				fileSBF.append("<div style=\"margin-left:40px;\">●"+HtmlUtils.htmlEscape(upload_sj)+"  由【"+HtmlUtils.htmlEscape(username)+"】添加附件</div>");
				fileSBF.append("<div style=\"margin-left:40px;\">");
				fileSBF.append("<img style=\"float:left; margin-left:10px;\" src="+tp+">");
				// fileno and filename sit inside a JavaScript string inside an HTML attribute, so
				// they are JavaScript-escaped first and HTML-escaped second. The visible link text
				// needs only HTML escaping.
				fileSBF.append("<div style=\"margin-left:10px;cursor: pointer;color:#4682B4;text-decoration:underline;float:left;font-size:16px;\" onclick=\"downloadOTIAttachment('"+HtmlUtils.htmlEscape(JavaScriptUtils.javaScriptEscape(fileno))+"','"+HtmlUtils.htmlEscape(JavaScriptUtils.javaScriptEscape(filename))+"')\">"+HtmlUtils.htmlEscape(filename)+"</div>");
				fileSBF.append("</div>");
				fileSBF.append("</br>");
				// Attachment entries go into the same tmpds as handling entries, keyed by
				// upload_sj, so the two kinds interleave after the sort.
				tmpds.put(tmpds.rowCount(), "time", upload_sj);
				tmpds.put(tmpds.rowCount()-1, "sbf", fileSBF.toString());
			}
		}
		
		// Sorts every entry by its time column, greatest first, then appends the markup to tiinfor
		// in that order.
		tmpds.sortdesc("time");
		for (int t = 0; t < tmpds.rowCount(); t++) {
			String sbf = tmpds.getString(t,"sbf");
			tiinfor.append(sbf);
		}
		
		DataObject vdo = new DataObject();
		vdo.put("pdinfor", pdinfor.toString());
		vdo.put("tiinfor", tiinfor.toString());
		return vdo;
	}
	
	
	/**
	 * @description: 获取当前事项的流程信息
	 * @param para泛型 key=oti_piid vlaue=业务流水号
	 * @return泛型  key=pdinfo，value=一次性事项信息
	 * @throws AppException
	 */
	public DataObject getProcessInfo(DataObject para) throws AppException {
		// 获取流程基本信息
		String oti_piid = para.getString("oti_piid");
		// An empty or missing oti_piid is rejected before any query runs.
		if (oti_piid == null || oti_piid.equals("")) {
			throw new AppException("业务流水号为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select b.oti_pdlabel, ");
		sqlBF.append("       a.oti_pdcomments, ");
		sqlBF.append("       c.last_||c.first_ oti_pd_createuser, ");
		sqlBF.append("       b.oti_pi_create_sj, ");
		sqlBF.append("       b.oti_pi_end_sj ");
		// The inner join with act_id_user means an item whose creator id has no user row returns
		// no row. The creator comes back as last_||first_, and the whole DataStore is returned,
		// possibly empty.
		sqlBF.append("  from bpzone.oti_d a, bpzone.oti_d_view b, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user c ");
		sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
		sqlBF.append("   and b.oti_pd_createuser = c.id_ ");
		sqlBF.append("   and a.oti_piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		DataStore vds = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("pdinfo", vds);
		return result;
	}
	

	/**
	 * 方法注释：判断流程是否结束
	 * 
	 * @param DataObject
	 *            泛型 oti_piid:业务流水号
	 * @return DataObject 泛型 msg：判断信息
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject checkOTIEnd(DataObject para) throws AppException, BusinessException 
	{
		// Only row 0 of pi_hi_view is read for this instance. A null endtime means the instance
		// has not finished.
		String oti_piid = para.getString("oti_piid");
		DataObject vdo = new DataObject();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.endtime from bpzone.pi_hi_view a ");
		sqlBF.append("    where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		Date endTime = sql.executeQuery().getDate(0, "endtime");
		if(endTime==null){
			vdo.put("msg", "事项未办理完毕，不能执行下一步。");
		}
		else{
			// msg holds the literal "end" when the instance has finished and a user-facing text
			// otherwise, so the two outcomes are told apart by comparing msg with "end".
			vdo.put("msg", "end");
		}
		return vdo;
	}
	
	
	/**
	 * @description：检查事项名称是否合法
	 * @param para泛型 key=oti_pdalias vlaue=检查字符串
	 * @return泛型  key=resulttxt，value=检查信息
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject checkOTIPdalias(DataObject para) throws AppException, BusinessException {
		String oti_pdalias = para.getString("oti_pdalias");
		// The length is String.length(), a count of UTF-16 code units. It is 0 for null, which the
		// empty check below catches first.
		int length = oti_pdalias == null ? 0 : oti_pdalias.length();
		DataObject result = new DataObject();
		// The checks run in order: empty, then longer than 50, then uniqueness through OTIUtil.
		// resulttxt is "true" only when OTIUtil returns null or an empty message; otherwise it
		// carries that message.
		if (oti_pdalias == null || oti_pdalias.equals("")) {
			result.put("resulttxt", "事项名称不能为空，请重新填写！");
		} else if(length>50){
			result.put("resulttxt", "事项名称最多为50个英文或25个汉字，请重新填写！");
		} else {
			String otiExistsMsg = OTIUtil.isOTI_PdlabelExists(oti_pdalias);
			if (otiExistsMsg == null || otiExistsMsg.equals("")) {
				result.put("resulttxt", "true");
			} else {
				result.put("resulttxt", otiExistsMsg);
			}
		}
		return result;
	}
	
	
	
	/**
	 * 方法注释：判断当前用户是否为事项关注人
	 * 
	 * @param DataObject
	 *            泛型 piid:业务流水号
	 * @return DataObject 泛型 isCurrentUserOTIWatcher：判断标识（false：当前用户不是事项关注人、true：当前用户是事项关注人）
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject isCurrentUserOTIWatcher(DataObject para) throws AppException, BusinessException {
		// The process id arrives under the key piid here, not oti_piid.
		String oti_piid = para.getString("piid");
		String userid = getUser().getUserid();
		DataObject vdo = new DataObject();
		// Starts as "true" and becomes "false" when oti_i_watcher_view has no row for this
		// instance and the signed-in user.
		String isCurrentUserOTIWatcher = "true";
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select 1 from bpzone.oti_i_watcher_view a where a.oti_piid = ? and a.userid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, userid);
		DataStore vds = sql.executeQuery();
		if(vds==null || vds.rowCount()==0){
			isCurrentUserOTIWatcher = "false";
		}
		vdo.put("isCurrentUserOTIWatcher", isCurrentUserOTIWatcher);
		return vdo;
	}
	
	
	/**
	 * 方法注释：删除关注人信息
	 * 
	 * @param para:
	 *            泛型 userid:删除的用户id，piid:业务流水号
	 * @return DataObject 泛型
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject deleteOTIWatcher(DataObject para) throws AppException,BusinessException 
	{
		String oti_piid = para.getString("piid");
		String watcherid = para.getString("userid");
		String userid = getUser().getUserid();
		
		// The assigner check comes first. A user whom OTIUtil does not report as assigner gets a
		// BusinessException, and no watcher row is touched.
		if(!OTIUtil.isUserOTIAssignerByPiid(oti_piid, userid)){
			throw new BusinessException("当前用户不是事项的安排人，无权删除事项关注人。");
		}
		OTIUtil.deleteOTIWatcher(oti_piid,watcherid);
		return new DataObject();
	}
	
	
	/**
	 * 方法注释：添加事项关注人
	 * @param para:泛型
	 *            userid:添加的用户id，piid:业务流水号
	 * @return DataObject 泛型
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject addOTIWatcher(DataObject para) throws AppException,BusinessException {
	
		String oti_piid = para.getString("piid");
		String watcherid = para.getString("userid");
		String userid = getUser().getUserid();
		
		// As in deleteOTIWatcher, only a user whom OTIUtil reports as assigner of this instance
		// may add a watcher. The returned DataObject is empty on success.
		if(!OTIUtil.isUserOTIAssignerByPiid(oti_piid, userid)){
			throw new BusinessException("当前用户不是事项的安排人，无权添加事项关注人。");
		}
		OTIUtil.addOTIWatcher(oti_piid,watcherid);
		return new DataObject();
	}
	

	/**
	 * 方法注释：展示事项安排/修改结果消息
	 * 	事项未开启成功或已结束，请检查！
	 	事项[xxxxxxxxxxxxxx]已安排成功，等待[xxxx]办理任务[xxxxxxxxxxxxxxx]
	 	事项[xxxxxxxxxxxxxx]已安排成功，等待[xxxx]等责任人办理任务[xxxxxxxxxxxxxxx]
	 * @param para:泛型
	 *            piid:业务流水号
	 * @return DataObject 泛型 呈现的消息内容（字符串类型）
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject showOTIAdjust(DataObject para) throws AppException,BusinessException {
			// piid here is the arranging process instance. Through ws_oti_d it leads to the item
			// instance (oti_piid), whose current tasks and their candidate users give one row per
			// task-and-user pair.
			String piid = para.getString("piid");
			StringBuffer sqlBF = new StringBuffer();
			DataStore vds = new DataStore();
			sqlBF.setLength(0);
			sqlBF.append("select a.pdid, b.oti_pdlabel, d.tdlabel, f.last_ || f.first_ username ");
			sqlBF.append("  from bpzone.pi_hi_view_with_define_info a, ");
			sqlBF.append("       bpzone.ws_oti_d                    b, ");
			sqlBF.append("       bpzone.ti_view                     c, ");
			sqlBF.append("       bpzone.task_point                  d, ");
			sqlBF.append("       bpzone.oti_d_task_users            e, ");
			sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user               f ");
			sqlBF.append(" where a.piid = b.piid ");
			sqlBF.append("   and b.oti_piid = c.piid ");
			sqlBF.append("   and c.tpid = d.tpid ");
			sqlBF.append("   and d.tpid = e.tpid ");
			sqlBF.append("   and e.userid = f.id_ ");
			sqlBF.append("   and a.piid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			vds = sql.executeQuery();
			
			// resultcode "0" with this default message covers two cases: no rows at all, and a
			// definition that is neither assign_oti nor modify_oti.
			String Msg = "事项未开启成功或已结束，请检查！";
			String code = "0";
			DataObject result;
			if(vds.rowCount()==0){
				result = new DataObject();
				result.put("resultcode", code);
				result.put("resulttxt", Msg);
			}
			else{
				String pdid = vds.getString(0, "pdid");
				String pdlabel = vds.getString(0, "oti_pdlabel");
				String username = vds.getString(0, "username");
				String tdlabel = vds.getString(0, "tdlabel");
				// The codes are "1" for assign_oti and "2" for modify_oti. Only row 0's item
				// label, user and task label appear in the text. More than one row switches to the
				// wording for several responsible people, so two candidate users give the 等责任人
				// text with the first user's name.
				if(pdid!=null && pdid.equals("assign_oti")){
					if(vds.rowCount()==1){
						Msg = "事项["+pdlabel+"]已安排成功，等待["+username+"]办理任务["+tdlabel+"]";
						code = "1";
					}
					else{
						Msg = "事项["+pdlabel+"]已安排成功，等待["+username+"]等责任人办理任务["+tdlabel+"]";
						code = "1";
					}
					result = new DataObject();
					result.put("resultcode", code);
					result.put("resulttxt", Msg);
				}
				else if(pdid!=null && pdid.equals("modify_oti")){
					if(vds.rowCount()==1){
						Msg = "事项["+pdlabel+"]已修改成功，等待["+username+"]办理任务["+tdlabel+"]";
						code = "2";
					}
					else{
						Msg = "事项["+pdlabel+"]已修改成功，等待["+username+"]等责任人办理任务["+tdlabel+"]";
						code = "2";
					}
					result = new DataObject();
					result.put("resultcode", code);
					result.put("resulttxt", Msg);
				}
				else{
					result = new DataObject();
					result.put("resultcode", code);
					result.put("resulttxt", Msg);
				}
			}
			return result;
	}
	

	/**
	 * @param para泛型 
	 * 	  mudule_pdlabel事项名称、oti_pdcomments 事项描述
	 * @return 事项集合
	 * 		moduleoti 事项数据集
	 * 		oti_pdcomments 事项描述
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject getModuleOTI(DataObject para) throws AppException,BusinessException {
		// Both inputs default to an empty string. An empty label gives the pattern "%%", which
		// matches every non-null label.
		String module_pdlabel = para.getString("module_pdlabel","");
		String oti_pdcomments = para.getString("oti_pdcomments","");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pdid module_pdid, a.oti_pdlabel module_pdlabel,c.oti_pdcomments, b.last_||b.first_ oti_pd_createuser, a.oti_pi_create_sj  ");
 		// Lists the items the signed-in user watches, with the creator's full name and the item
 		// comments from oti_d, newest instance first.
 		sqlBF.append("  from bpzone.oti_i_watcher_view a,"+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b,bpzone.oti_d c  ");
		sqlBF.append(" where a.oti_pd_createuser = b.id_  ");
		sqlBF.append("   and a.oti_pdid = c.oti_pdid  ");
		sqlBF.append("   and a.oti_pdlabel like ?  ");
		sqlBF.append("   and a.userid = ? ");
		sqlBF.append("   order by oti_pi_create_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setSql(sqlBF.toString());
		sql.setString(1, "%"+module_pdlabel+"%");
		sql.setString(2, getUser().getUserid());
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("moduleoti", vds);
		// oti_pdcomments plays no part in the query and is handed back unchanged.
		vdo.put("oti_pdcomments", oti_pdcomments);
		return vdo;
	}
	
	
	/**
	 * @description:查看流程图片
	 * @param para泛型 key=pdid vlaue=流程id
	 * @return泛型  key=imageStream，value=dpmnpng图片对象
	 * @throws AppException
	 * @throws UnsupportedEncodingException 
	 */
	public DataObject viewProcessDiagram(DataObject para) throws AppException, UnsupportedEncodingException {
		String pdid = para.getString("pdid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.dpmnpng from bpzone.process_define_in_activiti a where a.pdid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,pdid);
		// No row for pdid raises an AppException. Otherwise the dpmnpng blob is returned as a byte
		// array under imageStream.
		DataStore vds = sql.executeQuery();
		if(vds==null || vds.rowCount()<=0){
			throw new AppException("查询的模板事项不存在流程图");
		}
		byte[] dpmnpng = vds.getBlobAsByteArray(0,"dpmnpng");
		
		DataObject result = new DataObject();
		result.put("imageStream", dpmnpng);
		return result;
	}
	

	/**
	 * @description:跳转至一次性事项查询页面后的显示业务
	 * @param para
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject fwdOTIQuery(DataObject para) throws AppException, BusinessException {
		DataStore yeards = new DataStore();
	    // currentmonth takes the yyyyMM string from its fifth character on, so month three gives
	    // "03".
	    int currentyear = DateUtil.getCurrentYear();
	    String currentmonth = DateUtil.getCurrentDateToString("yyyyMM").substring(4);
		// Builds one row per year, from the current year down to 2017. Row i stores currentyear-i
		// under a column named by i itself. With a current year Y of 2017+2 there are three rows:
		// row 0 column "0" holds Y, row 1 column "1" holds Y-1, and row 2 column "2" holds Y-2.
		for (int i = 0; i <= currentyear-2017; i++) {
		    yeards.put(i,i+"",currentyear-i+"");
		}
		// The count comes from getPlaningOTICount with the same para, so this page and that method
		// share one definition of a planning item.
		int count = getPlaningOTICount(para).getInt("count");
		DataObject vdo = new DataObject();
		vdo.put("yeards", yeards);
		vdo.put("currentyear", currentyear+"");
		vdo.put("currentmonth", currentmonth);
		vdo.put("count", count);
		return vdo;
	}
	

	/**
	 * @description:获取策划中的一次性事项数量
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject getPlaningOTICount(DataObject para) throws AppException, BusinessException {
		// Counts the rows of the same query that getPlaningOTI runs, so the two must change
		// together for the count to match the list.
		String userid = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select distinct a.oti_pdid, ");
		sqlBF.append("                a.oti_pdalias oti_pdlabel, ");
		sqlBF.append("                a.oti_pd_create_sj, ");
		sqlBF.append("                b.piid ");
		sqlBF.append("  from bpzone.oti_d_view                  a, ");
		sqlBF.append("       bpzone.ws_oti_d                    b, ");
		sqlBF.append("       bpzone.pi_view_with_define_info d ");
		sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
		// A definition counts as planning when all of these hold: it has no item instance yet
		// (oti_piid null or empty), it is linked through ws_oti_d to an instance in
		// pi_view_with_define_info whose pdid is assign_oti, and the signed-in user created it.
		// distinct collapses duplicate join rows.
		sqlBF.append("   and (a.oti_piid is null or a.oti_piid = '') ");
		sqlBF.append("   and b.piid = d.piid ");
		sqlBF.append("   and d.pdid = 'assign_oti' ");
		sqlBF.append("   and a.oti_pd_createuser = ? ");
		sqlBF.append(" order by oti_pd_create_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, userid);
		DataStore vds = sql.executeQuery();
		int count = vds.rowCount();
		DataObject vdo = new DataObject();
		vdo.put("count", count);
		return vdo;
	}
	
	/**
	 * @description:获取策划中的一次性事项
	 * @param para泛型 
	 * @return 策划中的事项集合
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject getPlaningOTI(DataObject para) throws AppException, BusinessException {
		// Runs the same selection as getPlaningOTICount and returns it as the list under
		// planingoti.
		String userid = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select distinct a.oti_pdid, ");
		sqlBF.append("                a.oti_pdalias oti_pdlabel, ");
		sqlBF.append("                a.oti_pd_create_sj, ");
		sqlBF.append("                b.piid ");
		sqlBF.append("  from bpzone.oti_d_view                  a, ");
		sqlBF.append("       bpzone.ws_oti_d                    b, ");
		sqlBF.append("       bpzone.pi_view_with_define_info d ");
		sqlBF.append(" where a.oti_pdid = b.oti_pdid ");
		sqlBF.append("   and (a.oti_piid is null or a.oti_piid = '') ");
		sqlBF.append("   and b.piid = d.piid ");
		sqlBF.append("   and d.pdid = 'assign_oti' ");
		sqlBF.append("   and a.oti_pd_createuser = ? ");
		sqlBF.append(" order by oti_pd_create_sj desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, userid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("planingoti", vds);
		return vdo;
	}
	
	
	/**
	 * @description:关注的一次性事项查询
	 * @param para
	 * @return 查询关注人结果集
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject queryWatchedOti(DataObject para) throws AppException, BusinessException {
		String querytype = para.getString("querytype");
		String oti_pdlabel = para.getString("oti_pdlabel");
		String userid = para.getString("userid");
		String querytimeyear = para.getString("querytimeyear");
		String querytimemonth = para.getString("querytimemonth");
		String currentUser = getUser().getUserid();
		// A month given without a year is taken as a month of the current year.
		if((querytimeyear==null || querytimeyear.equals("")) && (querytimemonth!=null && !querytimemonth.equals(""))){
			int currentyear = DateUtil.getCurrentYear();
			querytimeyear = currentyear+"";
		}
		// These are the neighbouring years used as year bounds. Both stay empty when no year is
		// given, and a non-numeric year fails in parseInt.
		String queryLastYear = (querytimeyear==null || querytimeyear.equals("")) ? "" : (Integer.parseInt(querytimeyear)-1)+"";
		String queryNextYear = (querytimeyear==null || querytimeyear.equals("")) ? "" : (Integer.parseInt(querytimeyear)+1)+"";
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_pdid,c.oti_pdlabel,b.last_||b.first_ oti_pd_createuser,a.oti_pd_create_sj,a.oti_piid,a.oti_pi_create_sj,a.oti_pi_end_sj  ");
		sqlBF.append("   from bpzone.oti_i_watcher_view a,"+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b,bpzone.oti_d_view c ");
		sqlBF.append("  where a.oti_pd_createuser = b.id_  ");
		sqlBF.append("    and a.oti_pdid = c.oti_pdid  ");
		if(querytimeyear!=null && !querytimeyear.equals("") && (querytimemonth==null || querytimemonth.equals(""))){
			// The year filter keeps instances that overlap year Y. That means created or ended
			// between (Y-1)-12-31 and (Y+1)-01-01, or created by (Y-1)-12-31 and then either ended
			// from (Y+1)-01-01 or still open. The bounds are inlined literals, not placeholders,
			// so they do not shift paramIndex.
			sqlBF.append("    and ((a.oti_pi_create_sj between '"+queryLastYear+"-12-31' and '"+queryNextYear+"-01-01') ");
			sqlBF.append("     or (a.oti_pi_end_sj between '"+queryLastYear+"-12-31' and '"+queryNextYear+"-01-01') ");
			sqlBF.append("     or (a.oti_pi_create_sj <= '"+queryLastYear+"-12-31' and a.oti_pi_end_sj >= '"+queryNextYear+"-01-01') ");
			sqlBF.append("     or (a.oti_pi_create_sj <= '"+queryLastYear+"-12-31' and a.oti_pi_end_sj is null)) ");
		}
		if(querytimeyear!=null && !querytimeyear.equals("") && (querytimemonth!=null && !querytimemonth.equals(""))){
			String endtime;
			String queryLastMouth;
			String s;
			String lastMouthYear = querytimeyear;
			String nextMouthYear = querytimeyear;
			// The month bounds work like the year bounds, one month either side. The lower bound
			// is the last day of the previous month, and the upper bound is the first day of the
			// next month.
			int lastMouth = Integer.parseInt(querytimemonth) - 1;
			int nextMouth = Integer.parseInt(querytimemonth) + 1;
			// 上月或下月跨年时调整所在年份
			if(lastMouth<1){
				// Month "01" gives a lower month of 12 in Y-1 and an upper month of "02" in Y.
				// Month "12" gives "11" in Y and "01" in Y+1.
				lastMouth = 12;
				lastMouthYear = (Integer.parseInt(querytimeyear)-1)+"";
			}
			if(nextMouth>12){
				nextMouth = 1;
				nextMouthYear = (Integer.parseInt(querytimeyear)+1)+"";
			}
			// Pads single-digit months to two characters: 9 becomes "09", and 10 stays "10".
			if(lastMouth>=10){
				queryLastMouth = lastMouth+"";
			}
			else{
				queryLastMouth = "0"+lastMouth;
			}
			if(nextMouth>=10){
				s = nextMouth+"";
			}
			else{
				s = "0"+nextMouth;
			}
			// DateUtil.getLastDayOfMonth receives a yyyyMM string built from the adjusted year and
			// the padded month, and its result forms the day part of the lower bound.
			endtime = DateUtil.getLastDayOfMonth(lastMouthYear+queryLastMouth);
			
			sqlBF.append("    and ((a.oti_pi_create_sj between '"+lastMouthYear+"-"+queryLastMouth+"-"+endtime+"' and '"+nextMouthYear+"-"+s+"-01') ");
			sqlBF.append("     or (a.oti_pi_end_sj between '"+lastMouthYear+"-"+queryLastMouth+"-"+endtime+"' and '"+nextMouthYear+"-"+s+"-01') ");
			sqlBF.append("     or (a.oti_pi_create_sj <= '"+lastMouthYear+"-"+queryLastMouth+"-"+endtime+"' and a.oti_pi_end_sj >= '"+nextMouthYear+"-"+s+"-01') ");
			sqlBF.append("     or (a.oti_pi_create_sj <= '"+lastMouthYear+"-"+queryLastMouth+"-"+endtime+"' and a.oti_pi_end_sj is null)) ");
		}
		// querytype "2" keeps finished instances and "3" keeps unfinished ones. Any other value
		// adds no status filter.
		if(querytype.equals("2")){
			sqlBF.append("    and a.oti_pi_end_sj is not null     ");
		}
		if(querytype.equals("3")){
			sqlBF.append("    and a.oti_pi_end_sj is null     ");
		}
		// The optional filters append their placeholders in the same order the binding below fills
		// them.
		if(userid!=null && !userid.equals("")){
			sqlBF.append("    and a.oti_pd_createuser = ?    ");
		}
		if(oti_pdlabel!=null && !oti_pdlabel.equals("")){
			sqlBF.append("    and a.oti_pdlabel like ?    ");
		}
		sqlBF.append("    and a.userid = ?     ");
		sqlBF.append("   order by oti_pi_create_sj desc     ");
		sql.setSql(sqlBF.toString());
		// paramIndex walks the placeholders in the order they were appended. With both filters the
		// creator is 1, the label 2 and the current user 3. With neither, the current user is 1.
		int paramIndex = 1;
		if(userid!=null && !userid.equals("")){
			sql.setString(paramIndex++, userid);
		}
		if(oti_pdlabel!=null && !oti_pdlabel.equals("")){
			sql.setString(paramIndex++, "%"+oti_pdlabel+"%");
		}
		sql.setString(paramIndex, currentUser);
		DataStore vds = sql.executeQuery();
		// Fills a status text zt and a rank ztflag for each row: "0" for finished, "1" for
		// unfinished with no current task in ti_view, and "2" when current tasks exist. The inner
		// queries reuse the sql helper, which is free again because vds has already been read.
		for (int i = 0; i < vds.rowCount(); i++) {
			String zt = "";
			String ztflag = "0";
			String oti_pi_end_sj = vds.getString(i,"oti_pi_end_sj");
			if(oti_pi_end_sj!=null && !oti_pi_end_sj.equals("")){
				zt = "事项办理完成";
				vds.put(i, "zt", zt);
				vds.put(i, "ztflag", ztflag);
			}
			else{
				String oti_piid = vds.getString(i,"oti_piid");
				sqlBF.setLength(0);
				sqlBF.append("select b.tpid,b.tdlabel,a.assignee_ ");
				sqlBF.append("  from bpzone.ti_view a, bpzone.task_point b  ");
				sqlBF.append(" where a.tpid = b.tpid  ");
				sqlBF.append("   and a.piid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, oti_piid);
				DataStore labelds = sql.executeQuery();
				if (labelds==null || labelds.rowCount()==0) {
					zt = "事项正在办理";
					ztflag = "1";
					vds.put(i, "zt", zt);
					vds.put(i, "ztflag", ztflag);
				} 
				else{
					DataStore usernameds;
					String tdlabel;
					String assignee_user_id;
					String tpid;
					String username;
					ztflag = "2";
					// For each current task, an assignee gives "任务[label]正在由[name]办理". Without an
					// assignee, the candidate users from oti_d_task_users decide the text: none,
					// one name, or the first name followed by 等人. Row 0 starts zt, and later tasks
					// are appended after a comma.
					for (int j = 0; j < labelds.rowCount(); j++) {
						tdlabel = labelds.getString(j, "tdlabel");
						assignee_user_id = labelds.getString(j, "assignee_");
						if(j==0){
							if(assignee_user_id!=null && !assignee_user_id.equals("")){
								sqlBF.setLength(0);
								sqlBF.append("select a.last_ || a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, assignee_user_id);
								usernameds = sql.executeQuery();
								username = usernameds.getString(0,"username");
								zt = "任务["+tdlabel+"]正在由["+username+"]办理";
							}
							else{
								tpid = labelds.getString(j, "tpid");
								sqlBF.setLength(0);
								sqlBF.append("select b.last_ || b.first_ username ");
								sqlBF.append("  from bpzone.oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
								sqlBF.append(" where a.userid = b.id_ ");
								sqlBF.append("   and a.tpid = ? ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, tpid);
								usernameds = sql.executeQuery();
								if(usernameds==null || usernameds.rowCount()==0){
									zt = "任务["+tdlabel+"]正在等待签领";
								}
								else{
									username = usernameds.getString(0,"username");
									if(usernameds.rowCount()==1){
										zt = "任务["+tdlabel+"]正在等待["+username+"]签领";
									}
									else{
										zt = "任务["+tdlabel+"]正在等待["+username+"]等人签领";
									}
									
								}
							}
						}
						else{
							if(assignee_user_id!=null && !assignee_user_id.equals("")){
								sqlBF.setLength(0);
								sqlBF.append("select a.last_ || a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, assignee_user_id);
								usernameds = sql.executeQuery();
								username = usernameds.getString(0,"username");
								zt = zt+",任务["+tdlabel+"]正在由["+username+"]办理";
							}
							else{
								tpid = labelds.getString(j, "tpid");
								sqlBF.setLength(0);
								sqlBF.append("select b.last_ || b.first_ username ");
								sqlBF.append("  from bpzone.oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
								sqlBF.append(" where a.userid = b.id_ ");
								sqlBF.append("   and a.tpid = ? ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, tpid);
								usernameds = sql.executeQuery();
								if(usernameds==null || usernameds.rowCount()==0){
									zt = zt+",任务["+tdlabel+"]正在等待签领";
								}
								else{
									username = usernameds.getString(0,"username");
									if(usernameds.rowCount()==1){
										zt = zt+",任务["+tdlabel+"]正在等待["+username+"]签领";
									}
									else{
										zt = zt+",任务["+tdlabel+"]正在等待["+username+"]等人签领";
									}
								}
							}
						}
						
					}
					vds.put(i, "zt", zt);
					vds.put(i, "ztflag", ztflag);
				}
			}
		}
		
		// Sorting ztflag descending puts rows with tasks in progress ("2") first, then unfinished
		// rows with no task ("1"), then finished ones ("0"). Single-character flags sort the same
		// as the numbers.
		vds.multiSort("ztflag:desc");
		
		DataObject vdo = new DataObject();
		vdo.put("watchedotids", vds);
		return vdo;
	}
	

	/**
	 * @description:获取关注人账号信息
	 * @param 泛型 username：登录账号的输入信息
	 * @returnDataObject 泛型
	 * */
	public DataObject getUserInforByWatcher(DataObject para) throws AppException, BusinessException {
		// Lists the creators of items the signed-in user watches, one row per distinct name and id
		// pair, ordered by id.
		String username = para.getString("username");
		DataStore vds = new DataStore();
		StringBuffer sqlBF = new StringBuffer();
		if(username!=null && !username.equals("")){
			sqlBF.setLength(0);
			sqlBF.append(" select distinct a.last_||a.first_ username,b.oti_pd_createuser userid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a,bpzone.oti_i_watcher_view b ");
			sqlBF.append("   where a.id_ = b.oti_pd_createuser ");
			sqlBF.append("     and b.userid = ? ");
			sqlBF.append("     and (a.id_ like ? or a.last_ like ? or a.first_ like ?)  ");
			sqlBF.append("   order by userid ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,getUser().getUserid());
			// Only the search text is uppercased, while the columns are compared as stored. The
			// text may match anywhere in the id, the last name or the first name.
			sql.setString(2, "%"+username.toUpperCase()+"%");
			sql.setString(3, "%"+username.toUpperCase()+"%");
			sql.setString(4, "%"+username.toUpperCase()+"%");
			vds = sql.executeQuery();
		}
		else{
			sqlBF.setLength(0);
			sqlBF.append("select distinct a.last_||a.first_ username,b.oti_pd_createuser userid   ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ,bpzone.oti_i_watcher_view b ");
			sqlBF.append("   where a.id_ = b.oti_pd_createuser ");
			sqlBF.append("     and b.userid = ? ");
			sqlBF.append("   order by userid ");
			sql.setSql(sqlBF.toString());
			sql.setString(1,getUser().getUserid());
			vds = sql.executeQuery();
		}
		DataObject vdo = new DataObject();
		vdo.put("userinfor", vds);
		return vdo;
	}
	
	
	
	/**
	 * @description:在执行节点中设置模板事项id
	 * @param para泛型 key=piid vlaue=业务流水号、key=module_pdid value=模板事项id
	 * @return
	 * @throws Exception
	 */
	public DataObject saveModulePdid(DataObject para) throws Exception {
		String piid = para.getString("piid");
		String module_pdid = para.getString("module_pdid");
		// Stores module_pdid as a process variable on piid through ProcessUtil. getModulePdid
		// reads it back, and deleteOTIinfor resets it to an empty string. The method returns null.
		ProcessUtil.setEVarByEid(piid, "module_pdid", module_pdid);
		return null;
	}
	
	
	/**
	 * @description:在指定过程中删除事项的基本信息、安排信息和要点信息
	 * @param para泛型 key=piid vlaue=业务流水号
	 * @return
	 * @throws Exception
	 */
	public DataObject deleteOTIinfor(DataObject para) throws Exception {
		String piid = para.getString("piid");
		// The process variable is reset first. The ws_oti_d row then stays in place with only
		// oti_bpmn and oti_pdcomments emptied, and the ws_oti_d_tp rows for piid are deleted.
		ProcessUtil.setEVarByEid(piid, "module_pdid", "");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ws_oti_d a ");
		sqlBF.append("   set oti_bpmn   = ?, ");
		sqlBF.append("       oti_pdcomments   = ? ");
		sqlBF.append(" where a.piid = ? ");
		sql.setSql(sqlBF.toString()); 
		sql.setBlob(1, "");
		sql.setString(2, "");
		sql.setString(3,piid);
		sql.executeUpdate();
		
		sqlBF.setLength(0);
		sqlBF.append("delete from bpzone.ws_oti_d_tp a where a.piid = ? ");
		sql.setSql(sqlBF.toString()); 
		sql.setString(1,piid);
		sql.executeUpdate();
		return null;
	}
	
	
	/**
	 * @description:获取指定过程中设置的模板事项id
	 * @param paras key=piid
	 * @return DataObject 泛型
	 * @throws Exception 
	 **/
	public DataObject getModulePdid(DataObject para) throws Exception {
		String piid = para.getString("piid");
		String module_pdid = "";
		String module_pdlabel = "";
		// When the variable is absent, both values stay empty strings. When it is present, the
		// label is looked up in oti_d_view and stays empty if no row matches.
		if(ProcessUtil.containsEVarByEid(piid, "module_pdid")){
			module_pdid = (String)ProcessUtil.getEVarByEid(piid, "module_pdid");
			StringBuffer sqlBF = new StringBuffer();
			DataStore vds = new DataStore();
			sqlBF.setLength(0);
			sqlBF.append("select a.oti_pdlabel from bpzone.oti_d_view a where a.oti_pdid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, module_pdid);
			vds = sql.executeQuery();
			if(vds!=null && vds.rowCount()>0){
				module_pdlabel = vds.getString(0, "oti_pdlabel");
			}
		}
		DataObject vdo = new DataObject();
		vdo.put("module_pdid", module_pdid);
		vdo.put("module_pdlabel", module_pdlabel);
		return vdo;
	}
	
	/**
	 * @description:上传一次性事项附件
	 * @param para泛型 key=file value=上传文件、key=oti_piid value=业务流水号
	 * @return 泛型 msg 上传结果、fileno 文件编号
	 * @throws AppException
	 * @throws BusinessException
	 * @throws IOException
	 */
	public DataObject importOTIAttachment(DataObject para) throws AppException,BusinessException, IOException {
		// para must carry the upload as a CommonsMultipartFile under file. The whole stream is
		// read into a byte array for the blob column.
		CommonsMultipartFile file = (CommonsMultipartFile)para.get("file");
		InputStream stream = file.getInputStream();
		String oti_piid = para.getString("oti_piid");
		// fileno comes from DuidUtil's file_seq generator. It is returned so the page can pass it
		// on to setBelongtp and to the download and delete methods, which all match on it.
		String fileno = DuidUtil.generate("file_seq");
		String userid = getUser().getUserid();
		String filename = file.getOriginalFilename();
		// upload_sj is taken from the database's time, not the application's clock.
		String upload_sj = DateUtil.dateToString(DateUtil.getDBTime(), "yyyy-MM-dd hh24:mm:ss");
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("insert into bpzone.oti_attachment ");
		sqlBF.append("  (fileno,oti_piid,belong_tpid,upload_tpid,filename,attachment,upload_sj,userid) ");
		sqlBF.append("values ");
		// belong_tpid and upload_tpid start as empty strings until setBelongtp fills them in once
		// the task is known.
		sqlBF.append("  (?, ?, '', '', ?, ?, ?, ?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		sql.setString(2, oti_piid);
		sql.setString(3, filename);
		sql.setBlob(4, IoUtil.getBytes(stream));
		sql.setString(5, upload_sj);
		sql.setString(6, userid);
		sql.executeUpdate();
		
		DataObject result = new DataObject();
		result.put("msg", "上传附件成功");
		result.put("fileno", fileno);
		return result;
	}

	
	/**
	 * @description:设置附件所属的任务（任务类型附件）
	 * @param para泛型 key=oti_piid value=业务流水号、key=tid value=任务id、key=attachmenttype value=附件类型（2为任务附件）、key=fileno value=文件编号
	 * @return
	 * @throws Exception
	 */
	public DataObject setBelongtp(DataObject para) throws Exception {
		// Resolves the task point from the current task instance tid, using row 0 of ti_view.
		String oti_piid = para.getString("oti_piid");
		String fileno = para.getString("fileno");
		String tid= para.getString("tid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
		sql.setSql(sqlBF.toString()); 
		sql.setString(1, tid);
		String tpid = sql.executeQuery().getString(0, "tpid");
		String belongtpid = "";
		String attachmenttype = para.getString("attachmenttype");
		// upload_tpid is always set to that task point. belong_tpid gets it only when
		// attachmenttype is "2" and is emptied otherwise, which leaves the file as an item
		// attachment in the listings.
		if(attachmenttype!=null && attachmenttype.equals("2")){
			belongtpid = tpid;
		}
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.oti_attachment a ");
		sqlBF.append("   set belong_tpid = ?, upload_tpid = ? ");
		// The update matches both oti_piid and fileno, so a fileno from another item changes
		// nothing.
		sqlBF.append(" where a.oti_piid = ? ");
		sqlBF.append("   and a.fileno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, belongtpid);
		sql.setString(2, tpid);
		sql.setString(3, oti_piid);
		sql.setString(4, fileno);
		sql.executeUpdate();
		
		return null;
	}
	
	
	/**
	 * @description:下载指定的一次性事项附件
	 * @param para泛型 key=oti_piid value=业务流水号、key=fileno value=文件编号
	 * @return 泛型 
				file 文件字节流
				filename 文件名称
	 * @throws Exception
	 **/
	public DataObject downloadOTIAttachment(DataObject para) throws Exception {
		String fileno = para.getString("fileno");
		// Both fileno and oti_piid are required, and they are matched together. A file is returned
		// only for the item it was uploaded to.
		if(fileno==null || fileno.equals("")){
			throw new AppException("传入的fileno为空");
		}
		String oti_piid = para.getString("oti_piid");
		if(oti_piid==null || oti_piid.equals("")){
			throw new AppException("传入的oti_piid为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		sqlBF.setLength(0);
		sqlBF.append("select a.attachment,a.filename from bpzone.oti_attachment a where a.fileno = ? and a.oti_piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		sql.setString(2, oti_piid);
		vds = sql.executeQuery();
		if(vds.rowCount()==0){
			throw new AppException("未找到该文件");
		}
		// Returns the blob bytes together with the stored original file name.
		byte[] filebyte = vds.getBlobAsByteArray(0, "attachment");
		String filename = vds.getString(0, "filename");
		DataObject vdo = new DataObject();
		vdo.put("file", filebyte);
		vdo.put("filename", filename);
		return vdo;
	}
	
	
	/**
	 * @description:预览指定的一次性事项附件
	 * @param para泛型 key=oti_piid value=业务流水号、key=fileno value=文件编号
	 * @return 泛型 
	 * @throws Exception
	 **/
	public DataObject priviewOTIAttachment(DataObject para) throws Exception {
		return null;
	}
	

	/**
	 * @description: 删除指定的一次性事项附件 
	 * @param para 泛型 key=oti_piid value=业务流水号、key=fileno value=文件编号
	 * @return 泛型 
	 * @throws Exception
	 **/
	public DataObject deleteOTIAttachment(DataObject para) throws Exception {
		// Uses the same id checks as the download. The delete matches both ids, and msg is "true"
		// even when no row was removed.
		String fileno = para.getString("fileno");
		if(fileno==null || fileno.equals("")){
			throw new AppException("传入的fileno为空");
		}
		String oti_piid = para.getString("oti_piid");
		if(oti_piid==null || oti_piid.equals("")){
			throw new AppException("传入的oti_piid为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("delete from bpzone.oti_attachment a where a.fileno = ? and a.oti_piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		sql.setString(2, oti_piid);
		sql.executeUpdate();
		DataObject vdo = new DataObject();
		vdo.put("msg","true");
		return vdo;
	}
	
	
	/**
	 * @description:刷新附件集合 
	 * @param para泛型 key=oti_piid、typeflag(item\task)、tid
	 * @return DataObject 泛型 
	 * 		attachmentds 
	 * @throws Exception
	 **/
	public DataObject refreshOTIAttachment(DataObject para) throws Exception {
		// typeflag "item" lists attachments bound to no task point, and "task" also includes those
		// bound to the task point of tid. Any other value leaves vds as the empty DataStore
		// created above, so attachmentds comes back empty.
		String oti_piid = para.getString("oti_piid");
		String typeflag = para.getString("typeflag");
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();
		if(typeflag!=null && !typeflag.equals("") &&  typeflag.equals("item")){
			// Oracle stores an empty string as NULL, so the item test needs only is null there.
			// The type 1 branch also tests for '' because there an empty string stays distinct
			// from NULL.
			if(DatabaseSessionUtil.getDBType()==0)
			{//oracle数据库
				sqlBF.setLength(0);
				sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
				sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
				sqlBF.append("  and a.belong_tpid is null order by a.upload_sj desc ");
			}
			else if(DatabaseSessionUtil.getDBType()==1){
				sqlBF.setLength(0);
				sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
				sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
				sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '') order by a.upload_sj desc ");
			}
			else
			{
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}
			
			sql.setSql(sqlBF.toString());
			sql.setString(1, oti_piid);
			vds = sql.executeQuery();
		}
		else if(typeflag!=null && !typeflag.equals("") &&  typeflag.equals("task")){
			String tid = para.getString("tid");
			sqlBF.setLength(0);
			sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore tpds = sql.executeQuery();
			// The task point comes from row 0 of ti_view for tid and is bound as the second
			// parameter in either dialect.
			String tpid = tpds.getString(0, "tpid");
			
			if(DatabaseSessionUtil.getDBType()==0)
			{//oracle数据库
				sqlBF.setLength(0);
				sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
				sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
				sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = ?) order by a.upload_sj desc ");
			}
			else if(DatabaseSessionUtil.getDBType()==1){
				sqlBF.setLength(0);
				sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
				sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
				sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) order by a.upload_sj desc ");
			}
			else
			{
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			sql.setString(1, oti_piid);
			sql.setString(2, tpid);
			vds = sql.executeQuery();
		}
		for (int i = 0; i < vds.rowCount(); i++) {
			String userid = vds.getString(i,"userid");
			sqlBF.setLength(0);
			sqlBF.append("select a.last_||a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, userid);
			DataStore namevds = sql.executeQuery();
			// Each row gets the uploader's full name (last_||first_) as username.
			String username = namevds.getString(0,"username");
			vds.put(i, "username", username);
			
			String belong_tpid = vds.getString(i,"belong_tpid");
			String filename = vds.getString(i,"filename");
			String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
			String filetype = file.toLowerCase();
			// Instead of image paths, this method sets a tp key that names a style. The task or
			// item variant follows belong_tpid, with the same extension groups as the HTML
			// builders above.
			if(belong_tpid!=null && !belong_tpid.equals("")){
				if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
					vds.put(i, "tp", "oti_task_word");
				}
				else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					vds.put(i, "tp", "oti_task_excel");
				}
				else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					vds.put(i, "tp", "oti_task_ppt");
				}
				else if(filetype!=null && filetype.equals(".pdf")){
					vds.put(i, "tp", "oti_task_pdf");
				}
				else if(filetype!=null && filetype.equals(".txt")){
					vds.put(i, "tp", "oti_task_txt");
				}
				else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					vds.put(i, "tp", "oti_task_pic");
				}
				else{
					vds.put(i, "tp", "oti_task_unknown");
				}
			}
			else {
				if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
					vds.put(i, "tp", "oti_item_word");
				}
				else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					vds.put(i, "tp", "oti_item_excel");
				}
				else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					vds.put(i, "tp", "oti_item_ppt");
				}
				else if(filetype!=null && filetype.equals(".pdf")){
					vds.put(i, "tp", "oti_item_pdf");
				}
				else if(filetype!=null && filetype.equals(".txt")){
					vds.put(i, "tp", "oti_item_txt");
				}
				else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					vds.put(i, "tp", "oti_item_pic");
				}
				else{
					vds.put(i, "tp", "oti_item_unknown");
				}
			}
		}
		vdo.put("attachmentds", vds);
		return vdo;
	}


	/**
	 * @description:获取指定的一次性事项附件
	 * @param para泛型 key=oti_piid、elementid
	 * @return 泛型 
	 * 		attachmentds 附件
	 * @throws AppException
	 * @throws BusinessException
	 **/
	public DataObject getOTIAttachmentOne(DataObject para) throws AppException,BusinessException {
		// Returns at most the two newest attachments visible at the task point for elementid, each
		// with an icon path, together with the ids the page needs.
		StringBuffer sqlBF = new StringBuffer();
		DataObject vdo = new DataObject();
		String oti_piid = para.getString("oti_piid");
		String elementid = para.getString("elementid");
		
		sqlBF.setLength(0);
		sqlBF.append("select a.tpid ");
		sqlBF.append("  from bpzone.task_point a, bpzone.pi_hi_view b ");
		sqlBF.append(" where a.pdid = b.pdid "); 
		sqlBF.append("   and b.piid = ? "); 
		sqlBF.append("   and a.elementid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		// tpid comes from row 0 of the task_point lookup through pi_hi_view, as in
		// fwdOTITPHisList.
		String tpid = sql.executeQuery().getString(0, "tpid");
		
		if(DatabaseSessionUtil.getDBType()==0)
		{//oracle数据库
			sqlBF.setLength(0);
			sqlBF.append("select * ");
			sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
			sqlBF.append("         order by a.upload_sj desc) ");
			// Oracle assigns rownum before ORDER BY within one query, so the sort sits in a
			// subquery and rownum < 3 then keeps its first two rows.
			sqlBF.append(" where rownum < 3 ");

		}
		else if(DatabaseSessionUtil.getDBType()==1){
			sqlBF.setLength(0);
			sqlBF.append("select * ");
			sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
			// PostgreSQL requires an alias on a subquery in FROM, which is why it reads as a.
			// LIMIT 2 OFFSET 0 keeps the two newest rows.
			sqlBF.append("         order by a.upload_sj desc) as a ");
			sqlBF.append("  LIMIT 2 OFFSET 0 ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, tpid);
		DataStore attachmentds = sql.executeQuery();
		// The icon paths follow the same folder and extension rules as fwdOTITPHisList.
		for (int i = 0; i < attachmentds.rowCount(); i++) {
			String belong_tpid = attachmentds.getString(i,"belong_tpid");
			String filename = attachmentds.getString(i,"filename");
			String file = filename.lastIndexOf(".") >= 0 ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
			String filetype = file.toLowerCase();
			if(belong_tpid!=null && !belong_tpid.equals("")){
				if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/word.png");
				}
				else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/exce.png");
				}
				else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/ppt.png");
				}
				else if(filetype!=null && filetype.equals(".pdf")){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/pdf.png");
				}
				else if(filetype!=null && filetype.equals(".txt")){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/txt.png");
				}
				else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/tp.png");
				}
				else{
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/qt.png");
				}
			}
			else{
				if(filetype!=null && (filetype.equals(".doc") || filetype.equals(".docx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/word.png");
				}
				else if(filetype!=null && (filetype.equals(".xls") || filetype.equals(".xlsx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/exce.png");
				}
				else if(filetype!=null && (filetype.equals(".ppt") || filetype.equals(".pptx"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/ppt.png");
				}
				else if(filetype!=null && filetype.equals(".pdf")){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/pdf.png");
				}
				else if(filetype!=null && filetype.equals(".txt")){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/txt.png");
				}
				else if(filetype!=null && (filetype.equals(".png") || filetype.equals(".bmp") || filetype.equals(".jpg") || filetype.equals(".jpeg"))){
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/tp.png");
				}
				else{
					attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/qt.png");
				}
			}
		}
		vdo.put("attachmentds", attachmentds);
		// The signed-in user id, oti_piid and tpid are returned with the list.
		vdo.put("userid", getUser().getUserid());
		vdo.put("oti_piid", oti_piid);
		vdo.put("tpid", tpid);
		return vdo;
	}
	
	
}
