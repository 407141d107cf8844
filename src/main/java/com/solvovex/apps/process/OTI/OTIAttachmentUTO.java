/*
 * Loads the attachment list for a work item by first mapping its piid to an oti_piid through
 * bpzone.ws_oti_d, then selecting attachments of that oti_piid without a belong_tpid, newest
 * upload first. Each returned row is then given the uploader's display name and a "tp" category
 * derived from the file extension. The attachment query text depends on
 * DatabaseSessionUtil.getDBType(): types 0 and 1 are supported and any other type throws. The
 * result carries the annotated rows, the oti_piid and the current user id.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.UTO;

public class OTIAttachmentUTO extends UTO{
	/**
	 * 打开页面，取出已上传资料的信息
	 * @param para
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public DataObject getOTIAttachment(DataObject para) throws AppException,BusinessException{
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		DataObject vdo = new DataObject();
		String piid = para.getString("piid");
		
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore otipiidds = sql.executeQuery();
		// A missing row and an empty oti_piid raise the same error; only the first row's oti_piid
		// is used.
		if(otipiidds == null || otipiidds.rowCount() == 0){
			throw new AppException("未找到事项信息");
		}
		String oti_piid = otipiidds.getString(0, "oti_piid");
		if(oti_piid == null || oti_piid.equals("")){
			throw new AppException("未找到事项信息");
		}
		if(DatabaseSessionUtil.getDBType()==0)
		{
			 sqlBF.setLength(0);
		     sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
		     sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ? ");
		     sqlBF.append("  and a.belong_tpid is null order by a.upload_sj desc ");
		}
		else if(DatabaseSessionUtil.getDBType()==1)
		{
			 // Type 1 also counts an empty-string belong_tpid as unassigned, whereas type 0 tests
			 // only for null.
			 sqlBF.setLength(0);
		     sqlBF.append("select a.fileno,a.belong_tpid,a.upload_tpid,a.filename,a.upload_sj,a.userid ");
		     sqlBF.append(" from bpzone.oti_attachment a where a.oti_piid = ? ");
		     sqlBF.append("  and (a.belong_tpid is null or a.belong_tpid = '') order by a.upload_sj desc ");
		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		vds = sql.executeQuery();
		// The attachment rows are already held in vds, so reusing the shared sql object for the
		// per-row name lookups does not disturb this loop; the loop runs one extra query per
		// attachment.
		for(int i = 0 ; i < vds.rowCount() ; i++){
			String userid = vds.getString(i, "userid");
			sqlBF.setLength(0);
			// The display name is last_ and first_ joined with no separator, so last_ "A" and
			// first_ "B" give "AB".
			sqlBF.append("select a.last_||a.first_ username from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a where a.id_ = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, userid);
			DataStore namevds = sql.executeQuery();
			String username = namevds.getString(0, "username");
			vds.put(i, "username", username);
			String belong_tpid = vds.getString(i, "belong_tpid");
			String filename = vds.getString(i, "filename");
			// The extension keeps its dot, so "plan.DOCX" gives ".DOCX" and then ".docx"; a name
			// with no dot gives "", which falls through to the unknown category.
			String file = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."),filename.length());
			String filetype = file.toLowerCase();
			// A set belong_tpid selects the oti_task_ prefix, otherwise oti_item_; both branches
			// map the same extension groups by exact match, so ".gif" or ".jpe" end up as unknown.
			if(belong_tpid != null && !belong_tpid.equals("")){
				if(filetype != null && (filetype.equals(".doc")||filetype.equals(".docx"))){//word
					vds.put(i, "tp", "oti_task_word");
				}else if(filetype != null && (filetype.equals(".xls")||filetype.equals(".xlsx"))){//excel
					vds.put(i, "tp", "oti_task_excel");
				}else if(filetype != null && (filetype.equals(".ppt")||filetype.equals(".pptx"))){//ppt
					vds.put(i, "tp", "oti_task_ppt");
				}else if(filetype != null && filetype.equals(".pdf")){//pdf
					vds.put(i, "tp", "oti_task_pdf");
				}else if(filetype != null && filetype.equals(".txt")){//txt
					vds.put(i, "tp", "oti_task_txt");
				}else if(filetype != null && (filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){//pic
					vds.put(i, "tp", "oti_task_pic");
				}else{
					vds.put(i, "tp", "oti_task_unknown");
				}
			}else{
				if(filetype != null && (filetype.equals(".doc")||filetype.equals(".docx"))){//word
					vds.put(i, "tp", "oti_item_word");
				}else if(filetype != null && (filetype.equals(".xls")||filetype.equals(".xlsx"))){//excel
					vds.put(i, "tp", "oti_item_excel");
				}else if(filetype != null && (filetype.equals(".ppt")||filetype.equals(".pptx"))){//ppt
					vds.put(i, "tp", "oti_item_ppt");
				}else if(filetype != null && filetype.equals(".pdf")){//pdf
					vds.put(i, "tp", "oti_item_pdf");
				}else if(filetype != null && filetype.equals(".txt")){//txt
					vds.put(i, "tp", "oti_item_txt");
				}else if(filetype != null && (filetype.equals(".png")||filetype.equals(".bmp")||filetype.equals(".jpg")||filetype.equals(".jpeg"))){//pic
					vds.put(i, "tp", "oti_item_pic");
				}else{
					vds.put(i, "tp", "oti_item_unknown");
				}
			}
		}
		vdo.put("attachmentds", vds);
		vdo.put("oti_piid", oti_piid);
		// The current user's id is returned alongside the rows so the page can compare it with
		// each row's userid.
		vdo.put("currentuser", getUser().getUserid());
		return vdo;
	}
}
