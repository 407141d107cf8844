/*
 * Serves a workflow task's screens: its work summary, its list of responsible users and its
 * attachments, using tables in the bpzone schema and the workflow engine's runtime tables. Every
 * method reads its inputs from the incoming DataObject and runs its statements one after another
 * on the inherited sql object, so each statement's parameters must be bound after its setSql and
 * before the next setSql. Changes to the responsible-user table are mirrored into the engine's
 * candidate users through ProcessUtil, and rwts hands a claimed task to another user through the
 * shared WorkflowAPI. Attachment methods choose Oracle or PostgreSQL SQL by database type and tag
 * each row by file extension.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class OTIProcessUTO extends UTO{
	/**
	 * Taken once per instance from WorkflowAPI's default accessor; only rwts uses it, to check a
	 * user and to move the task claim.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * Gathers what the task page needs for task instance tid: the task point's label and
	 * configured fields, any saved summary row for tid and piid, and the task point's elementid.
	 * Each query reuses the shared sql object, and elementid is read from row 0 of the third query
	 * only.
	 */
	public DataObject fwdOTIProcessUTC(DataObject para) throws AppException, BusinessException
	{
		String tid = para.getString("tid");
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select b.tdlabel oti_tp_label, c.task_description, c.cqsj, c.gjsj, c.yyzb ");
		sqlBF.append("    from bpzone.ti_view a, bpzone.task_point b, bpzone.oti_d_tp c  ");
		sqlBF.append("     where a.tpid = b.tpid  ");
		sqlBF.append("       and a.tpid = c.tpid  ");
		sqlBF.append("       and a.tid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore vds = sql.executeQuery();
		sqlBF.setLength(0);
		// Reads the same table that saveTiInfor writes, so the page can show a summary saved
		// earlier.
		sqlBF.append(" select *  from  bpzone.ws_oti_i_ti where tid = ? and piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, piid);
		DataStore tids = sql.executeQuery();
		sqlBF.setLength(0);
		sqlBF.append("select b.elementid ");
		sqlBF.append("  from bpzone.ti_view a, bpzone.task_point b ");
		sqlBF.append(" where a.tpid = b.tpid ");
		sqlBF.append("   and a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore vds2 = sql.executeQuery();
		String elementid = vds2.getString(0, "elementid");
		DataObject vdo = new DataObject();
		vdo.put("otitpinfor", vds);
		vdo.put("tids", tids);
		vdo.put("elementid", elementid);
		return vdo;
	}
	/**
	 * Stores a task's work summary. A null or empty summary writes nothing and returns a prompt
	 * text in msg instead of throwing. A non-empty summary replaces the row for tid and oti_piid
	 * and returns msg "true". The oti_piid input goes into the piid column that fwdOTIProcessUTC
	 * filters on.
	 */
	public DataObject saveTiInfor(DataObject para)throws AppException, BusinessException{
		String tid = para.getString("tid");
		String oti_piid = para.getString("oti_piid");
		String work_summary = para.getString("work_summary");
		DataObject vdo = new DataObject();
		if(work_summary!= null && !work_summary.equals(""))
		{
            String handlerid = getUser().getUserid();
            String handlername = getUser().getUsername();
            // The handling time comes from the database clock rather than the application server,
            // formatted as a string before it is stored.
            String handle_sj =  DateUtil.FormatDate(DateUtil.getDBTime(),"yyyy-MM-dd hh:mm:ss");
            StringBuffer sqlBF = new StringBuffer();
            String handler = null;
            // The handler column gets the user id, falling back to the user name when the id is
            // null or empty.
            if(handlerid!= null && !handlerid.equals(""))
            {
            	handler = handlerid;
            }else
            {
            	handler = handlername;
            }
            // Deleting before inserting makes a repeated save for the same tid and piid overwrite
            // the summary instead of adding a second row.
            sqlBF.append(" delete from  bpzone.ws_oti_i_ti where tid = ? and piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            sql.setString(2, oti_piid);
            sql.executeUpdate();
            sqlBF.setLength(0);
            sqlBF.append(" insert into bpzone.ws_oti_i_ti (tid,work_summary,handler,handle_sj,piid) ");
            sqlBF.append("    values (?,?,?,?,?)  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            sql.setString(2, work_summary);
            sql.setString(3, handler);
            sql.setString(4, handle_sj);
            sql.setString(5, oti_piid);
            sql.executeUpdate();
            vdo.put("msg", "true");
		}else
		{
			vdo.put("msg", "任务办理纪要不能为空，请重新填写");
		}
		return vdo;
	}
	/**
	 * Lists the responsible users configured for the task point behind runtime task tid, with
	 * display names built from the engine's user table as last name followed by first name. It
	 * throws AppException when no user is configured.
	 */
	public DataObject getOTITaskUser(DataObject para)throws AppException, BusinessException{
		String tid = para.getString("tid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.userid taskuserid, c.last_ || c.first_ taskusername, a.tpid ");
		sqlBF.append("  from bpzone.oti_d_task_users a, ");
		sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task    b, ");
		sqlBF.append("       "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user    c ");
		// The task point id is matched against the engine task's definition key, which links the
		// configuration table to the live task.
		sqlBF.append(" where a.tpid = b.task_def_key_ ");
		sqlBF.append("   and a.userid = c.id_ ");
		sqlBF.append("   and b.id_ = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,tid);
		DataStore vds = sql.executeQuery();
		if(vds.rowCount()==0){
			throw new AppException("事项没有配置责任人");
		}
		// All rows are joined to the one runtime task selected by id, so they share a tpid and the
		// first row's value stands for all of them.
		String tpid = vds.getString(0, "tpid");
		DataObject vdo = new DataObject();
		vdo.put("taskuserlist", vds);
		vdo.put("tpid", tpid);
		vdo.put("tid", tid);
		return vdo;
	}
	/**
	 * Removes one responsible user from a task point and from the task's candidate users. It
	 * returns resultcode "0" on success and "1" when users try to remove themselves. Missing
	 * inputs and a user who is not configured raise AppException instead.
	 */
	public DataObject deleteOTITaskUser(DataObject para)throws AppException, BusinessException{
		String tpid = para.getString("tpid");
		String Msg = "删除成功";
		String code="0";
		if(tpid==null||tpid.equals("")){
			throw new AppException("传入的tpid为空");
		}
		String userid = para.getString("userid");
		if(userid==null||userid.equals("")){
			throw new AppException("传入的userid为空");
		}
		// This check runs before tid is validated, so a self-removal attempt gets the "1" result
		// even when tid is missing.
		if(userid.equals(getUser().getUserid())){
			Msg = "责任人不允许删除自己";
			code = "1";
			DataObject result = new DataObject();
			result.put("resultcode", code);
			result.put("resulttxt", Msg);
			return result;
		}
		String tid = para.getString("tid");
		if(tid==null||tid.equals("")){
			throw new AppException("传入的tid为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.oti_d_task_users a ");
		sqlBF.append(" where a.tpid = ? ");
		sqlBF.append("   and a.userid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		sql.setString(2, userid);
		// Confirms the pair exists so that removing an absent user fails with a message instead of
		// silently deleting nothing.
		DataStore vds = sql.executeQuery();
		if(vds==null || vds.rowCount()==0){
			throw new AppException("不存在该责任人，无法删除");
		}
		sqlBF.setLength(0);
		sqlBF.append("delete from bpzone.oti_d_task_users a where a.tpid = ? and a.userid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		sql.setString(2, userid);
		sql.executeUpdate();
		// The engine's candidate list is updated only after the table row is gone, keeping both in
		// step for later pushes.
		ProcessUtil.removeCandidateUserForTid(tid, userid);
		DataObject result = new DataObject();
		result.put("resultcode", code);
		result.put("resulttxt", Msg);
		return result;
	}
	/**
	 * Adds a responsible user to a task point and registers them as a candidate on task tid. It
	 * returns null on success and throws AppException on any missing input or a duplicate.
	 */
	public DataObject addOTITaskUser(DataObject para)throws AppException, BusinessException{
		String tpid = para.getString("tpid");
		if(tpid==null||tpid.equals("")){
			throw new AppException("传入的tpid为空");
		}
		String userid = para.getString("userid");
		if(userid==null||userid.equals("")){
			throw new AppException("传入的userid为空");
		}
		String tid = para.getString("tid");
		if(tid==null||tid.equals("")){
			throw new AppException("传入的tid为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select 1 ");
		sqlBF.append("  from bpzone.oti_d_task_users a ");
		sqlBF.append(" where a.tpid = ? ");
		sqlBF.append("   and a.userid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		sql.setString(2, userid);
		DataStore vds = sql.executeQuery();
		// Rejects an existing tpid and userid pair so that the table never gets the same user
		// twice through this method.
		if(vds.rowCount()>0){
			throw new AppException("该责任人已存在，不需要重复添加");
		}
		sqlBF.setLength(0);
		sqlBF.append("insert into bpzone.oti_d_task_users (tpid, userid) values (?,?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tpid);
		sql.setString(2, userid);
		sql.executeUpdate();
		// Mirrors the new row into the engine, so the user can see and claim the running task as
		// well as future ones.
		ProcessUtil.addCandidateUserForTid(tid, userid);
		return null;
	}
	/**
	 * Pushes task tid to taskuserid when the current user holds the claim. Both inputs are
	 * required, and the target must pass wfAPI.isActivitiUser. The claim is then checked against
	 * the runtime task table before the task is reassigned. On success it records the first claim
	 * and returns null.
	 */
	public DataObject rwts(DataObject para) throws AppException,BusinessException { 
		String tid = para.getString("tid");
		String taskuserid = para.getString("taskuserid");
		if(tid==null || "".equals(tid)){
			throw new AppException("调用OTIProcessUTO.rwts出错：入参tid为空。");
		}
		if(taskuserid==null || "".equals(taskuserid)){
			throw new AppException("调用OTIProcessUTO.rwts出错：入参taskuserid为空。");
		}
		if(wfAPI.isActivitiUser(taskuserid)==false){
			bizException("调用OTIProcessUTO.rwts出错：ryid为["+taskuserid+"]的用户已失效，请刷新页面重新选择任务的推送人。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.assignee_ ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
		sqlBF.append("where t.id_=? ");
		sql.setSql(sqlBF.toString());		
		sql.setString(1,tid);
		DataStore ti_ds = sql.executeQuery();
		// No runtime row means the task has already been completed, so the push fails with that
		// message.
		if(ti_ds==null || ti_ds.rowCount()==0){
			throw new BusinessException("任务推送失败：任务["+tid+"]已经被处理。");	
		}
		String assignee_ = ti_ds.getString(0,"assignee_");
		// An empty assignee means nobody holds the claim anymore, so the current user cannot push
		// it.
		if(assignee_==null || "".equals(assignee_)){
			throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，不能推送任务。");
		}
		if(assignee_.equals(getUser().getUserid())){
			// The current claim is cleared first so that claiming for the new user starts from an
			// unassigned task.
			wfAPI.unclaimTask(tid);
			wfAPI.claimTask(tid,taskuserid); 
			RecordDPLog dplog = new RecordDPLog();
			// The first-claim log records the pushing user's id, not the target's.
			dplog.recordDPFirstClaimInfo(tid,getUser().getUserid());
		}else{
			// Another user holds the claim. Their name is looked up only to make the error message
			// readable.
			sqlBF.setLength(0);
			sqlBF.append("select t.last_||t.first_ username  ");
			sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
			sqlBF.append("where t.id_=? ");
			sql.setSql(sqlBF.toString());		
			sql.setString(1,assignee_);
			DataStore user_ds = sql.executeQuery();
			String userinfo = null;
			// For example, assignee "u01" with a name row gives "Name(u01)". Without a row, the
			// bare id "u01" is used.
			if(user_ds!=null && user_ds.rowCount()>0){
				userinfo=user_ds.getString(0,"username")+"("+assignee_+")";
			}else{
				userinfo=assignee_;
			}
			throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，用户["+userinfo+"]已签领此任务。");
		}
		return null; 
	}
	/**
	 * Returns up to four of the newest attachments of process oti_piid visible at the task point
	 * of tid, together with the total count of such attachments. An attachment is visible when its
	 * belong_tpid is empty or equals that task point. Each returned row gains a "tp" image path
	 * chosen by extension and by whether it belongs to a task point.
	 */
	public DataObject getOTIAttachment(DataObject para) throws AppException, BusinessException
	{
		StringBuffer sqlBF = new StringBuffer();
		DataObject vdo = new DataObject();
		String oti_piid = para.getString("oti_piid");
		String tid = para.getString("tid");
		sqlBF.setLength(0);
		sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tpds = sql.executeQuery();
		// Resolves the task point of the task instance, used as the second filter parameter in
		// both queries below.
		String tpid = tpds.getString(0, "tpid");
		// database type 0: oracle, 1: postgre
		if(DatabaseSessionUtil.getDBType()==0){
			sqlBF.setLength(0);
			sqlBF.append("  select count(a.fileno) count ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
		}else if(DatabaseSessionUtil.getDBType()==1){
			sqlBF.setLength(0);
			sqlBF.append("  select count(a.fileno) count ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, tpid);
		DataStore countds = sql.executeQuery();
		// The count covers every visible attachment, while the list below is capped, so the page
		// can tell whether more exist than are shown.
		int count = countds.getInt(0, "count");
		if(DatabaseSessionUtil.getDBType()==0){
			sqlBF.setLength(0);
			sqlBF.append("select * ");
			sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = ?) ");
			sqlBF.append("         order by a.upload_sj desc) ");
			// rownum < 5 keeps rows 1 to 4 of the sorted subquery, matching the PostgreSQL LIMIT
			// 4.
			sqlBF.append(" where rownum < 5 ");	
		}else if(DatabaseSessionUtil.getDBType()==1){
			sqlBF.setLength(0);
			sqlBF.append("select * ");
			sqlBF.append("  from (select a.fileno,a.belong_tpid, a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append("          from bpzone.oti_attachment a ");
			sqlBF.append("         where a.oti_piid = ? and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) ");
			sqlBF.append("         order by a.upload_sj desc) as a ");
			sqlBF.append("  LIMIT 4 OFFSET 0 ");			
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, tpid);
		DataStore attachmentds = sql.executeQuery();
		for(int i = 0 ; i< attachmentds.rowCount() ; i++){
			String belong_tpid = attachmentds.getString(i, "belong_tpid");
			String filename = attachmentds.getString(i, "filename");
			// The extension is taken from the last dot. For example, "Report.V2.DOCX" yields
			// ".docx" after lowercasing and gets the word icon, while a name with no dot yields ""
			// and gets the qt icon.
			int dot = filename.lastIndexOf(".");
			String file = dot >= 0 ? filename.substring(dot,filename.length()) : "";
			String filetype = file.toLowerCase();
			// Rows with a belong_tpid take icons from the task folder, and rows without one take
			// them from the item folder.
			if(belong_tpid!=null&&!belong_tpid.equals("")){
				if(filetype!=null&&(filetype.equals(".doc")||filetype.equals(".docx")))
			{
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/word.png");
			}else if(filetype!=null&&(filetype.equals(".xls")||filetype.equals(".xlsx"))){
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/exce.png");
			}else if(filetype!=null&&(filetype.equals(".ppt")||filetype.equals(".pptx"))){
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/ppt.png");
			}else if(filetype!=null&&filetype.equals(".pdf")){
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/pdf.png");
			}else if(filetype!=null&&filetype.equals(".txt")){
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/txt.png");
			}else if(filetype!=null&&(filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/tp.png");
			}else {
				attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/task/qt.png");
			}
			}else{
				if(filetype!=null&&(filetype.equals(".doc")||filetype.equals(".docx")))
					{
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/word.png");
					}else if(filetype!=null&&(filetype.equals(".xls")||filetype.equals(".xlsx"))){
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/exce.png");
					}else if(filetype!=null&&(filetype.equals(".ppt")||filetype.equals(".pptx"))){
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/ppt.png");
					}else if(filetype!=null&&filetype.equals(".pdf")){
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/pdf.png");
					}else if(filetype!=null&&filetype.equals(".txt")){
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/txt.png");
					}else if(filetype!=null&&(filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/tp.png");
					}else {
						attachmentds.put(i, "tp", "./jsp/workflow/OTI/images/item/qt.png");
					}
			}
		}
		vdo.put("attachmentds", attachmentds);
		vdo.put("count", count);
		return vdo;
	}
	/**
	 * Returns every visible attachment of process oti_piid, newest first, with the uploader's name
	 * and a "tp" style key per row, plus oti_piid and the current user id.
	 */
	public DataObject viewAllOTIAttachment(DataObject para) throws AppException, BusinessException
	{
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();
		String oti_piid = para.getString("oti_piid");
		String tpid = "";
		// The task point comes from tid when that key is present, otherwise from tpid. It stays ""
		// when neither key is given.
		if(para.containsKey("tid")){
			String tid = para.getString("tid");
			sqlBF.setLength(0);
			sqlBF.append("select a.tpid from bpzone.ti_view a where a.tid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore tpds = sql.executeQuery();
		    tpid = tpds.getString(0, "tpid");
		}else if(para.containsKey("tpid")){
			tpid = para.getString("tpid");
		}
		// database type 0: oracle, 1: postgre
		if(DatabaseSessionUtil.getDBType()==0){
			sqlBF.setLength(0);
			sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
			sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = ?) order by a.upload_sj desc ");
		}else if(DatabaseSessionUtil.getDBType()==1){
			sqlBF.setLength(0);
			sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
			sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ?  ");
			sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '' or a.belong_tpid = ?) order by a.upload_sj desc ");
		}else{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2,tpid);
		vds = sql.executeQuery();
		// Each row triggers its own name query against the engine's user table, so the number of
		// queries grows with the number of attachments.
		for(int i = 0 ;i<vds.rowCount();i++){
			String userid = vds.getString(i, "userid");
			sqlBF.setLength(0);
			sqlBF.append("select a.last_||a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, userid);
			DataStore namevds = sql.executeQuery();
			String username = namevds.getString(0, "username");
			vds.put(i, "username", username);
			String belong_tpid = vds.getString(i, "belong_tpid");
			String filename = vds.getString(i, "filename");
			int dot = filename.lastIndexOf(".");
			String file = dot >= 0 ? filename.substring(dot,filename.length()) : "";
			String filetype = file.toLowerCase();
			// Same extension rules as getOTIAttachment, but "tp" holds a style key such as
			// oti_task_word or oti_item_pdf instead of an image path.
			if(belong_tpid!=null&&!belong_tpid.equals("")){
				if(filetype!=null&&(filetype.equals(".doc")||filetype.equals(".docx")))
			{
				vds.put(i, "tp", "oti_task_word");
			}else if(filetype!=null&&(filetype.equals(".xls")||filetype.equals(".xlsx"))){
				vds.put(i, "tp", "oti_task_excel");
			}else if(filetype!=null&&(filetype.equals(".ppt")||filetype.equals(".pptx"))){
				vds.put(i, "tp", "oti_task_ppt");
			}else if(filetype!=null&&filetype.equals(".pdf")){
				vds.put(i, "tp", "oti_task_pdf");
			}else if(filetype!=null&&filetype.equals(".txt")){
				vds.put(i, "tp", "oti_task_txt");
			}else if(filetype!=null&&(filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){
				vds.put(i, "tp", "oti_task_pic");
			}else {
				vds.put(i, "tp", "oti_task_unknown");
			}
			}else{
				if(filetype!=null&&(filetype.equals(".doc")||filetype.equals(".docx")))
					{
				vds.put(i, "tp", "oti_item_word");
					}else if(filetype!=null&&(filetype.equals(".xls")||filetype.equals(".xlsx"))){
						vds.put(i, "tp", "oti_item_excel");
					}else if(filetype!=null&&(filetype.equals(".ppt")||filetype.equals(".pptx"))){
						vds.put(i, "tp", "oti_item_ppt");
					}else if(filetype!=null&&filetype.equals(".pdf")){
						vds.put(i, "tp", "oti_item_pdf");
					}else if(filetype!=null&&filetype.equals(".txt")){
						vds.put(i, "tp", "oti_item_txt");
					}else if(filetype!=null&&(filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){
						vds.put(i, "tp", "oti_item_pic");
					}else {
						vds.put(i, "tp", "oti_item_unknown");
					}
			}
		}
		vdo.put("attachmentds", vds);
		vdo.put("oti_piid", oti_piid);
		// The current user id is returned with the list so the page can compare it with each row's
		// userid.
		vdo.put("currentuser", getUser().getUserid());
		return vdo;
	}
}
