/*
 * Lists the current user's work items at one fixed activity id, joined to their OTI detail rows
 * and process-instance history, with the newest creation time first. Each returned row is then
 * marked in place with an activiflag before the DataStore is returned under "otiaggds".
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class OTIAggBPO extends BPO{
	
	public DataObject fwdOTIAgg(DataObject para) throws AppException, BusinessException{
		String adid = "20170522";
		int activiflag = 2;
		String userid = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.tid, a.piid, b.oti_pdlabel, b.oti_pd_create_sj,c.end_time_ ");
		sqlBF.append("   from bpzone.worklist_view a, bpzone.ws_oti_d b, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst c  ");
		sqlBF.append("  where a.piid = b.piid  ");
		sqlBF.append("    and b.oti_piid = c.proc_inst_id_   ");
		sqlBF.append("    and a.adid = ?  ");
		// The same userid is bound to both placeholders 2 and 3, so a row matches when the user is
		// either the assignee or a candidate.
		sqlBF.append("    and (a.assignee_user_id = ? or a.candidate_user_id = ?)  ");
		sqlBF.append("    order by b.oti_pd_create_sj desc  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, adid);
		sql.setString(2, userid);
		sql.setString(3, userid);
		DataStore vds = sql.executeQuery();
		// Each row gets activiflag 1 when its process instance has no end_time_ recorded, and 2
		// when it has one; the initial value of 2 is overwritten on every row.
		for(int i = 0 ; i < vds.rowCount() ; i++){
			Date endtime = vds.getDate(i, "end_time_");
			if(endtime == null){
				activiflag = 1;
			}else{
				activiflag = 2;
			}
			vds.put(i, "activiflag", activiflag);
		}
		DataObject vdo = new DataObject();
		vdo.put("otiaggds", vds);
		return vdo;
	}
}
