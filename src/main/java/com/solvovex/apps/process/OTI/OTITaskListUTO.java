/*
 * Looks up one-time item data for task-list screens: it maps a workflow piid to its oti_piid,
 * gathers the handled tasks and the definition of one task point, and renders an item's whole
 * handling history as an HTML fragment. Each public method reads its keys from the incoming
 * DataObject and runs parameterized queries through the inherited sql object, resetting its text
 * before each query. Results go back in a new DataObject. Handled-task rows come from joining
 * bpzone.ws_oti_i_ti to the Activiti history table by task id. Database text is passed through
 * escapeHtml before it is put into HTML.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

public class OTITaskListUTO extends UTO
{

	/**
	 * 根据工作流水号(piid)，查到对应的一次性事项流水号(oti_piid)<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <ul>
	 * <li>oti_piid</li>
	 * </ul>
	 */
	public DataObject fwdOTITaskList(DataObject para)throws AppException, BusinessException
	{
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_piid from bpzone.ws_oti_d a  ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore ds = sql.executeQuery();
		
		// Only the first matching row is read; if several ws_oti_d rows share the piid, the rest
		// are ignored.
		String oti_piid = ds.getString(0, "oti_piid");
		
		DataObject vdo = new DataObject();
		vdo.put("oti_piid", oti_piid);
		
		return vdo;
	}
	
	/**
	 * Runs three queries for the task point named by elementid. It gets the handled task instances
	 * of oti_piid at that element and the task point's definition under oti_pdid. It also gets the
	 * names of the point's configured users, which are merged into the definition row.
	 */
	public DataObject fwdOTISingleTP(DataObject para)throws AppException, BusinessException
	{
		String oti_piid = para.getString("oti_piid");
		String oti_pdid = para.getString("oti_pdid");
		String elementid = para.getString("elementid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select b.name_, a.handler,a.handle_sj, a.work_summary  ");
		sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b, bpzone.task_point c  ");
		sqlBF.append("     where a.tid = b.id_  ");
		// Joining on task_def_key_ keeps only tasks whose definition key is configured at the
		// requested elementid.
		sqlBF.append("       and b.task_def_key_ = c.task_def_key_  ");
		sqlBF.append("       and b.proc_inst_id_ = ?  ");
		sqlBF.append("       and c.elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, elementid);
		DataStore singleTpList = sql.executeQuery();
		
		sqlBF.setLength(0);
		sqlBF.append(" select a.tpid,a.tdlabel oti_tp_label,b.cqsj,b.gjsj,b.task_description ");
		sqlBF.append("   from bpzone.task_point a,bpzone.oti_d_tp b  ");
		sqlBF.append("  where a.tpid = b.tpid  ");
		sqlBF.append("    and a.pdid = ?  ");
		sqlBF.append("    and a.elementid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_pdid);
		sql.setString(2, elementid);
		DataStore ds1 = sql.executeQuery();
		// The first definition row's tpid selects which configured users the next query reads.
		String tpid = ds1.getString(0, "tpid");
		
		sqlBF.setLength(0);
		// The name is last_ followed directly by first_, with no separator.
		sqlBF.append("  select b.last_ || b.first_ username ");
		sqlBF.append("    from bpzone.oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b  ");
		sqlBF.append("   where a.userid = b.id_  ");
		sqlBF.append("     and a.tpid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		DataStore ds2 = sql.executeQuery();
		
		// Builds a comma-separated list: rows A, B, C give "A,B,C"; with no rows the value stays
		// "".
		String username = "";
		for(int i = 0; i < ds2.rowCount(); i++)
		{
			if(i == 0)
			{
				username = ds2.getString(i, "username");
			}
			else
			{
				username = username + "," + ds2.getString(i, "username");
			}
		}
		
		// Stored in row 0 of the definition result, so the assignee names travel with the
		// definition under tpinfor.
		ds1.put(0, "username", username);
		
		DataObject vdo = new DataObject();
		vdo.put("sjngletplist", singleTpList);
		vdo.put("tpinfor", ds1);
		
		return vdo;
	}
	
	/**
	 * Renders every handled task of the item, newest first by handle_sj, as one HTML string with
	 * name, time, handler and work summary.
	 */
	public DataObject fwdTaskListForOTI(DataObject para)throws AppException, BusinessException
	{
		String oti_piid = para.getString("oti_piid");
		StringBuffer otialltask = new StringBuffer();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select b.name_, a.handler, a.handle_sj, a.work_summary  ");
		sqlBF.append("      from bpzone.ws_oti_i_ti a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst b  ");
		sqlBF.append("     where a.tid = b.id_  ");
		sqlBF.append("       and b.proc_inst_id_ = ?  ");
		sqlBF.append("       order by a.handle_sj desc  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		DataStore vds = sql.executeQuery();
		
		DataObject vdo = new DataObject();
		
		// A null or empty result still stores the key, with an empty string, so callers always
		// find otialltask.
		if(vds == null || vds.rowCount() <= 0)
		{
			vdo.put("otialltask", otialltask.toString());
		}
		else
		{
			for(int i = 0; i< vds.rowCount(); i++)
			{
				String name = vds.getString(i, "name_");
				String handler = vds.getString(i, "handler");
				String handlername;
				sqlBF.setLength(0);
				// One extra lookup per task row turns the handler id into that user's last_ value.
				sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, handler);
				DataStore handlerds = sql.executeQuery();
				if(handlerds == null || handlerds.rowCount() == 0)
				{
					// With no matching user row, the raw handler id is shown instead.
					handlername = handler;
				}
				else
				{
					handlername = handlerds.getString(0, "last_");
				}
				
				String handle_sj = vds.getString(i, "handle_sj");
				String work_summary = vds.getString(i, "work_summary");
				otialltask.append("<font size=4 color=#4682B4>&nbsp&nbsp&nbsp&nbsp" + escapeHtml(name) + "</font><br/>");
				otialltask.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + escapeHtml(handle_sj) + "  由【" + escapeHtml(handlername) + "】办理<br/>");
				// pre-wrap keeps the line breaks and spacing the handler typed in the summary.
				otialltask.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp任务办理纪要：<div style=padding-left:70px;padding-right:40px;padding-bottom:0px;white-space:pre-wrap>" + escapeHtml(work_summary) + "</div>");
				// The empty 20px div separates consecutive tasks.
				otialltask.append("<div style='height:20px;'></div>");
			}
			vdo.put("otialltask", otialltask.toString());
		}
		return vdo;
	}
	
	/**
	 * A null input stays null, so concatenation prints "null". The & is replaced first so entities
	 * added by later replacements are not escaped twice; "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
		{
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
