package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.util.regex.Matcher;

public class EditOTI_ZDYXXUTO extends UTO {

	//跳转到自定义业务相关信息页面
	public DataObject fwdTxzdyxx(DataObject para) throws AppException,BusinessException {
		// Returns all ws_oti_d rows for piid under zdyxxinfo for the page to display.
		String piid = para.getString("piid");		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_pdalias,a.oti_pdlabel,a.oti_pdcomments ");
		sqlBF.append("    from bpzone.ws_oti_d a ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("zdyxxinfo", vds);
		
		return vdo;
	}
	//保存事项信息
	public DataObject saveOTIInfor(DataObject para) throws AppException,BusinessException {
		// A missing piid throws, whereas an empty label or a label already used by another item is
		// only returned as msg, and nothing is written.
		String piid = para.getString("piid");
		String tid = para.getString("tid", "");//待办任务的task_id
		String oti_pdlabel = para.getString("oti_pdlabel", "");		
		String oti_pdcomments = para.getString("oti_pdcomments", "");
		DataObject vdo = new DataObject();
		StringBuffer sqlBF = new StringBuffer();
		if(piid == null || piid.equals("")) {
			throw new AppException("事项未创建成功");
		}
		if(oti_pdlabel == null || oti_pdlabel.equals("")){
			vdo.put("msg", "事项名称不能为空，请重新填写！");
		} else {
			sqlBF.setLength(0);
			sqlBF.append("select a.oti_pdid from bpzone.ws_oti_d a where a.piid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			// The item's own oti_pdid is passed so that its current label does not count as a
			// duplicate of itself.
			String oti_pdid = sql.executeQuery().getString(0, "oti_pdid");
			String otiExistsMsg = OTIUtil.isOTI_PdlabelExistsExceptPdid(oti_pdlabel,oti_pdid);//是否事项名称存在
			if(otiExistsMsg != null && !otiExistsMsg.equals("")){
				vdo.put("msg", otiExistsMsg);
			}else {
				//设置变量值
				ProcessUtil.setEVarByEid(piid, "oti_pdlabel", oti_pdlabel);
				// The alias is always set equal to the new label, both in the process variables
				// and in the table update below.
				ProcessUtil.setEVarByEid(piid, "oti_pdalias", oti_pdlabel);
				//更新数据
				sqlBF.setLength(0);
				sqlBF.append(" update bpzone.ws_oti_d ");
				sqlBF.append("    set oti_pdlabel = ?,oti_pdalias = ?, oti_pdcomments = ?  ");
				sqlBF.append("     where piid = ?  ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, oti_pdlabel);
				sql.setString(2, oti_pdlabel);
				sql.setString(3, oti_pdcomments);
				sql.setString(4, piid);
				sql.executeUpdate();
				//更新待办信息，将描述中的旧oti_pdalias替换为新的oti_pdalias
				//没有tid时不更新。
				if(tid != null && !tid.equals("")) { 
					sqlBF.setLength(0);
					sqlBF.append("select b.todoabstractmodel from bpzone.ti_view a,bpzone.task_point b where a.tid = ? and a.tpid = b.tpid ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, tid);
					// Replaces every ${oti_pdalias} placeholder in the task point's template with
					// the new label; quoteReplacement keeps a $ or \ in the label from being read
					// as a group reference.
					String description_ = sql.executeQuery().getString(0, "todoabstractmodel").replaceAll("\\$\\{oti\\_pdalias\\}", Matcher.quoteReplacement(oti_pdlabel));
					sqlBF.setLength(0);
					sqlBF.append("update " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task set description_ = ? where id_ = ? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, description_);
					sql.setString(2, tid);
					sql.executeUpdate();
				}
				vdo.put("msg", "true");
			}
		}		
		return vdo;
	}
}
