/*
 * Looks up the mwsdataurl column of the process definition behind a process instance. It joins the
 * instance view to process_define on pdid, filters by piid and returns the value in a DataObject.
 */
package com.solvovex.apps.process.wing.mprocessdetail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class MProcessDetailBPO extends BPO {

	public DataObject getMWsDataUrl(DataObject para) throws AppException {
		String piid = para.getString("piid");
		if(piid == null || piid.equals("")){
			throw new AppException("传入的piid为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select b.mwsdataurl ");
		sqlBF.append("  from bpzone.pi_hi_view_with_define_info a, bpzone.process_define b ");
		sqlBF.append(" where a.pdid = b.pdid ");
		sqlBF.append("   and a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		// Only the first result row is read. sql is the statement object inherited from BPO.
		String mwsdataurl = sql.executeQuery().getString(0, "mwsdataurl");
		DataObject vdo = new DataObject();
		vdo.put("mwsdataurl", mwsdataurl);
		return vdo;
	}

}
