/*
 * Builds the filter for a process-instance (business) list query and runs it through
 * BusinessListBPO. Each setter writes one key into the shared para object and returns this, so
 * calls can be chained in any order before executeQuery. executeQuery calls queryBusinesslist by
 * name through doMethod, passing para and cuser, and returns the "pilist" store from the result.
 */
package com.solvovex.apps.process.query.businessQuery;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class BusinessList {

	private CurrentUser cuser;
	/**
	 * Key names written here must match the keys BusinessListBPO reads; a key that is never set
	 * takes that reader's default.
	 */
	private DataObject para = new DataObject();

	/**
	 * Gets one row per addPV call and is put into para only on the first call, so without addPV
	 * there is no variable filter.
	 */
	private DataStore vards = new DataStore();

	public BusinessList setPdid(String pdid) throws AppException {
		para.put("_business_pdid", pdid);
		return this;
	}

	public BusinessList setPoid(String potypeid, String poid) throws AppException {
		para.put("_process_objectid", poid);
		para.put("_process_potypeid", potypeid);
		return this;
	}

	/**
	 * Each variable adds its own exists clause, so every pair must match. When finished instances
	 * are included, only the names "biz" and "bljgid" are accepted and any other name raises an
	 * exception.
	 */
	public BusinessList addPV(String varName, Object varValue) throws AppException, BusinessException {
		DataObject vardo = new DataObject();
		vardo.put("varname", varName);
		vardo.put("varvalue", varValue);
		vards.addRow(vardo);
		para.put("vards", vards);
		return this;
	}

	public BusinessList setPIEndBiz(String pi_end_biz) throws AppException {
		para.put("_business_pi_end_biz", pi_end_biz);
		return this;
	}

	public BusinessList setPIEndBljgid(String pi_end_bljgid) throws AppException {
		para.put("_business_pi_end_bljgid", pi_end_bljgid);
		return this;
	}

	/**
	 * The date is cut to the day and compared as "before the next day", so the whole max day is
	 * included.
	 */
	public BusinessList setStarttimeMax(Date time) throws AppException {
		para.put("_business_starttimemax", time);
		return this;
	}

	public BusinessList setStarttimeMin(Date time) throws AppException {
		para.put("_business_starttimemin", time);
		return this;
	}

	public BusinessList setEndtimeMin(Date time) throws AppException {
		para.put("_business_endtimemin", time);
		return this;
	}

	public BusinessList setEndtimeMax(Date time) throws AppException {
		para.put("_business_endtimemax", time);
		return this;
	}

	/**
	 * Unset means true. When set to false together with includeFinished(true), only ended
	 * instances are listed.
	 */
	public BusinessList includeRunning(boolean flag) throws AppException {
		para.put("_business_includerunning", flag);
		return this;
	}

	/**
	 * Unset means true, which selects the history view of all instances. With false, only the
	 * running view is queried, and setting an end time then raises an exception.
	 */
	public BusinessList includeFinished(boolean flag) throws AppException {
		para.put("_business_includefinished", flag);
		return this;
	}

	/**
	 * Only read by the all-instances query; false adds zfbz<>'1', while unset or true adds no
	 * filter.
	 */
	public BusinessList includeAborted(boolean flag) throws AppException {
		para.put("_business_includeaborted", flag);
		return this;
	}

	public DataStore executeQuery() throws Exception {
		BPO businessListBPO = new BusinessListBPO();
		DataStore pilist = businessListBPO.doMethod(GlobalNames.DEFAULT_BIZ, "queryBusinesslist", para, cuser)
				.getDataStore("pilist");
		return pilist;
	}

}
