/*
 * Converts between the framework's DataStore and DataObject containers, JSON arrays and plain
 * maps, and runs small lookups against the process tables. Parameter lists travel as JSON arrays
 * of name, value and type objects: dsToJSON builds them from rows, doToJSON builds them from a
 * DataObject, and jsonToMap turns them back into a name-to-value map. The lookup methods share one
 * Sql field and reset its statement and parameters before each executeQuery. Those that touch
 * engine tables qualify them with ProcessConstants.ACTIVITI_DB_NAME, so that setting must hold the
 * right schema before they run. Most lookups reject a null or empty key with an AppException.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.bean.DPBean;
import com.solvovex.apps.process.bean.ProcessButton;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hsqldb.types.Binary;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessTool {

	/**
	 * Every query method below reuses this one statement object. Each sets the SQL text and all
	 * its parameters before executing, so the order setSql, setString, executeQuery must be kept.
	 */
	Sql sql = new Sql();

	/**
	 * Builds one JSON object per row from its name, value and optional type columns; a null or
	 * empty store yields an empty array. The type decides which getter reads the value. Any type
	 * not listed throws a BusinessException naming the parameter, so one row typed "float" stops
	 * the whole conversion. A row with no type column gets its value as a string and no type key.
	 */
	public JSONArray dsToJSON(DataStore vds) throws AppException, JSONException, BusinessException {
		JSONArray jarr = new JSONArray();
		if (vds != null && vds.rowCount() > 0) {
			for (int i = 0; i < vds.rowCount(); i++) {
				JSONObject jobj = new JSONObject();
				String name = vds.getString(i, "name");
				if (vds.containsItem(i, "type")) {
					String type = vds.getString(i, "type");
					jobj.put("type", type);
					if ("string".equals(type)) {
						String value = vds.getString(i, "value");
						jobj.put("value", value);
					} else if ("integer".equals(type) || "short".equals(type)) {
						int value = vds.getInt(i, "value");
						jobj.put("value", value);
					} else if ("long".equals(type)) {
						// A number is taken as is and a null or blank value becomes 0. Any other
						// text is trimmed and parsed through BigDecimal, so " 12.9 " becomes 12
						// with the fraction dropped.
						Object raw = vds.getObject(i, "value");
						String text = raw == null ? "" : String.valueOf(raw).trim();
						long value = raw instanceof Number ? ((Number) raw).longValue() : ("".equals(text) ? 0L : new BigDecimal(text).longValue());
						jobj.put("value", value);
					} else if ("double".equals(type)) {
						double value = vds.getDouble(i, "value");
						jobj.put("value", value);
					} else if ("boolean".equals(type)) {
						boolean value = vds.getBoolean(i, "value");
						jobj.put("value", value);
					} else if ("date".equals(type)) {
						Date value = vds.getDate(i, "value");
						jobj.put("value", value);
					} else if ("binary".equals(type)) {
						Binary value = (Binary) vds.getObject(i, "value");
						jobj.put("value", value);
					} else
						throw new BusinessException("参数【" + name + "】的类型不正确，请检查！");
				} else {
					String value = vds.getString(i, "value");
					jobj.put("value", value);
				}
				jobj.put("name", name);
				jarr.put(jobj);
			}
		}
		return jarr;
	}

	/**
	 * Writes every key of the DataObject as a name and value pair, turning a null value into an
	 * empty string. A type key is added only for Integer, Double, Short, Boolean, Long and Byte
	 * values. Strings, dates and any other object go out with no type.
	 */
	public JSONArray doToJSON(DataObject vdo) throws AppException, JSONException, BusinessException {
		JSONArray jarr = new JSONArray();
		Set<?> keySet = vdo.keySet();
		Iterator<?> keyiterator = keySet.iterator();
		while (keyiterator.hasNext()) {
			String name = (String) keyiterator.next();
			Object value = vdo.get(name);
			if (value == null)
				value = "";
			JSONObject jobj = new JSONObject();
			jobj.put("name", name);
			jobj.put("value", value);
			if (value instanceof Integer)
				jobj.put("type", "integer");
			else if (value instanceof Double)
				jobj.put("type", "double");
			else if (value instanceof Short)
				jobj.put("type", "short");
			else if (value instanceof Boolean)
				jobj.put("type", "boolean");
			else if (value instanceof Long)
				jobj.put("type", "long");
			else if (value instanceof Byte)
				jobj.put("type", "binary");
			else if (value instanceof Date) {
			}
			jarr.put(jobj);
		}
		return jarr;
	}

	// JSON字符转义，避免JSON报错
	public String JsonEncode(String jsonString) throws AppException {
		// A null input becomes an empty string. Each listed control character and quote is swapped
		// for an entity-like token. The backslash step runs last, and no earlier token contains a
		// backslash, so it leaves them alone: a"b\ becomes a&quot;b&slash;.
		if (jsonString == null) {
			jsonString = "";
		}
		jsonString = jsonString.replaceAll("\r", "&#xD;");
		jsonString = jsonString.replaceAll("\n", "&#xA;");
		jsonString = jsonString.replaceAll("\t", "&#x9;");
		jsonString = jsonString.replaceAll("'", "&apos;");
		jsonString = jsonString.replaceAll("\"", "&quot;");
		jsonString = jsonString.replaceAll("\b", "&back;");
		jsonString = jsonString.replaceAll("\f", "&page;");
		jsonString = jsonString.replaceAll("\\\\", "&slash;");
		return jsonString;
	}

	// 字节数组转为base64字符串
	public String ioToBase64(byte[] bytes) throws AppException {
		return SecUtil.base64Encode(bytes);
	}

	// JSONArray入参转为Map
	public Map<String, Object> jsonToMap(JSONArray jsonarray) throws JSONException {
		Map<String, Object> varMap = new HashMap<String, Object>();
		// 组织入参
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			// A later element with the same name overwrites an earlier one. An element lacking a
			// name or value key makes org.json throw JSONException.
			varMap.put(jsonobject.getString("name"), jsonobject.get("value"));
		}

		return varMap;
	}

	// DataObject入参转为Map
	public Map<String, Object> doToMap(DataObject para) throws AppException {
		Map<String, Object> varMap = new HashMap<String, Object>();
		Iterator<?> iterator = para.keySet().iterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			Object value = para.get(name);
			varMap.put(name, value);

		}

		return varMap;
	}

	// List<String>转String
	public String ListToString(List<String> list) {
		// Appends each element followed by a comma, then cuts at the last comma, so ["a","b"]
		// gives "a,b". A null or empty list gives an empty string.
		String result = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				result += list.get(i) + ",";
			}
			int locate = result.lastIndexOf(",");
			result = result.substring(0, locate);
		}
		return result;

	}

	// 获取匿名user
	public CurrentUser getAnonymousUser() {
		CurrentUser cuser = new CurrentUser();
		// This is the same id string as ProcessConstants.ANONYMOUS_ID, so checks against that
		// constant match this user.
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		return cuser;
	}

	// 取得流程节点引用的角色列表
	public List<String> getRoleList(String bljgid, String pdid, String dptdid) throws AppException {
		// Reads the role rows of node dptdid in template pdid through DPBean and builds one engine
		// role key per row; no rows gives an empty list.
		DPBean dpBean = DPBean.createDPBean(pdid, dptdid);
		DataStore vdsRole = dpBean.getVdsRole();

		List<String> roleList = new ArrayList<String>();

		if (vdsRole != null && vdsRole.rowCount() > 0) {
			for (int m = 0; m < vdsRole.rowCount(); m++) {
				String roleid = vdsRole.getString(m, "roleid");
				String roleeffectmode = vdsRole.getString(m, "roleeffectmode");

				/* 角色标识由角色id、有效模式和办理机构拼接而成 */

				String role_in_activiti = roleid + roleeffectmode + bljgid;
				// For example, role R1 with effect mode @ and institution ORG9 gives R1@ORG9. The
				// mode is a marker such as those in ProcessConstants.ROLEEFFECTMODEARRAY.
				roleList.add(role_in_activiti);
			}
		}

		return roleList;
	}

	// 将配置内容中的${变量名}替换为对应的变量值
	public String replaceVarnameInConfig(String reStr, DataObject para) throws AppException {
		// Replaces the first ${name} with para's value for that name, then recurses on the text
		// after the closing brace, so "a${x}b${y}" with x=1 and y=2 becomes "a1b2". A ${ with no
		// later } ends the scan, and the rest is returned unchanged.
		int locate_begin = reStr.indexOf("${");
		if (locate_begin >= 0) {
			int locate_end = reStr.indexOf("}", locate_begin);
			if (locate_end >= 0) {
				String varname = reStr.substring(locate_begin + 2, locate_end);
				String varvalue = para.getString(varname);

				reStr = reStr.substring(0, locate_begin) + varvalue + this.replaceVarnameInConfig(reStr.substring(locate_end + 1), para);
			}
		}

		return reStr;
	}

	// 通过eid找主业务poid
	public String getMainPoidByEid(String eid) throws AppException {
		// Joins pi_addition to the engine execution table on the process instance id. Returns the
		// first matching row's poid, or null when no row matches.
		if (eid == null || "".equals(eid)) {
			throw new AppException("调用ProcessTool.getMainPoidByEid时出错：入参eid为空。");
		}

		StringBuffer sqlBF = new StringBuffer();

		sqlBF.setLength(0);
		sqlBF.append("select a.poid   ");
		sqlBF.append("from bpzone.pi_addition a,  ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution b  ");
		sqlBF.append("where a.piid=b.proc_inst_id_  ");
		sqlBF.append("      and b.id_=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);

		DataStore tmpds = sql.executeQuery();

		if (tmpds != null && tmpds.rowCount() > 0) {
			return tmpds.getString(0, "poid");
		} else {
			return null;
		}

	}

	// 从DataObject装载ProcessButton
	public ProcessButton genProcessButtonByDataObject(DataObject btndo) throws AppException {
		// label and name are read with no default, while every other attribute falls back to an
		// empty string when absent.
		ProcessButton ptn = new ProcessButton();

		ptn.setLabel(btndo.getString("label"));
		ptn.setName(btndo.getString("name"));
		ptn.setBPMethod(btndo.getString("bpmethod", ""));
		ptn.setCheckPreSubmit(btndo.getString("checkPreSubmit", ""));
		ptn.setToSubmit(btndo.getString("tosubmit", ""));
		ptn.setCloseWindow(btndo.getString("closewindow", ""));
		ptn.setIconid(btndo.getString("iconid", ""));
		ptn.setM_Iconid(btndo.getString("m_iconid", ""));
		ptn.setIsvisible(btndo.getString("isvisible", ""));
		ptn.setDesktopadjustjsp(btndo.getString("desktopadjustjsp", ""));
		ptn.setDesktopadjustjs(btndo.getString("desktopadjustjs", ""));

		return ptn;
	}

	// 校验toc表中的编码是否有效
	public boolean checkTOCCodeVaild(String tocdmbh, String toccode) throws AppException {
		// True when at least one syscode row matches the code, the value and the current
		// BusinessNames.DBID; a null or empty result gives false.
		boolean result = true;
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();

		sqlBF.setLength(0);
		sqlBF.append("select 1  ");
		sqlBF.append("from bpzone.syscode t  ");
		sqlBF.append("where t.code=?  ");
		sqlBF.append("      and t.value=?  ");
		sqlBF.append("      and t.dbid=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, tocdmbh);
		sql.setString(2, toccode);
		sql.setString(3, BusinessNames.DBID);

		vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			result = false;
		}

		return result;
	}

	// 校验流程模板是否登记为可在TZ中运行
	public boolean isRunnableInTZ(String pdid) throws AppException {
		// True when pdid has at least one row in pdid_runnable_in_tz. A blank pdid throws before
		// any query runs.
		boolean result = true;

		if (pdid == null || "".equals(pdid)) {
			throw new AppException("调用ProcessTool.isRunnableInTZ时出错：入参pdid为空。");
		}

		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();

		sqlBF.setLength(0);
		sqlBF.append("select 1  ");
		sqlBF.append("from sep.pdid_runnable_in_tz t  ");
		sqlBF.append("where t.pdid=?  ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, pdid);

		vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			result = false;
		}

		return result;
	}

	// 判断两个任务节点所属的dptdid是否不同
	public boolean isChangeDP(String ptid, String ctid) throws AppException {
		// Looks up ptid in the history task table and ctid in the runtime task table, maps each
		// through task_point to its dptdid, and reports whether the two differ. If either lookup
		// finds no row, it throws.
		boolean result = false;
		if (ptid == null || "".equals(ptid)) {
			throw new AppException("调用ProcessTool.isChangeDP时出错：入参ptid为空。");
		}
		if (ctid == null || "".equals(ctid)) {
			throw new AppException("调用ProcessTool.isChangeDP时出错：入参ctid为空。");
		}

		StringBuffer sqlBF = new StringBuffer();
		DataStore vds;

		sqlBF.setLength(0);
		sqlBF.append("select b.dptdid  ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst a , ");
		sqlBF.append("     bpzone.task_point b ");
		sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
		sqlBF.append("      and a.id_=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, ptid);

		vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			throw new AppException("调用ProcessTool.isChangeDP时出错：tid" + ptid + "对应的任务节点不存在定义信息。");
		}
		String pdptdid = vds.getString(0, "dptdid");

		sqlBF.setLength(0);
		sqlBF.append("select b.dptdid  ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a , ");
		sqlBF.append("     bpzone.task_point b ");
		sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
		sqlBF.append("      and a.id_=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, ctid);

		vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			throw new AppException("调用ProcessTool.isChangeDP时出错：tid" + ctid + "对应的任务节点不存在定义信息。");
		}
		String cdptdid = vds.getString(0, "dptdid");

		// A null dptdid on either side counts as a change: "D1" and "D1" give false, but "D1" and
		// null give true.
		if (pdptdid == null || cdptdid == null || !pdptdid.equals(cdptdid)) {
			result = true;
		}

		return result;
	}

	// 判断piid对应流程是否已归档
	public boolean isPIArchive(String piid) throws AppException {
		// Only archive_flag "1" counts as archived, and null or any other value gives false. A
		// piid with no pi_hi_addition row throws rather than returning false.
		boolean result = true;
		if (piid == null || "".equals(piid)) {
			throw new AppException("调用ProcessTool.isPIArchive时出错：入参piid为空。");
		}

		StringBuffer sqlBF = new StringBuffer();
		DataStore vds;

		sqlBF.setLength(0);
		sqlBF.append("select t.archive_flag   ");
		sqlBF.append("from bpzone.pi_hi_addition t   ");
		sqlBF.append("where t.piid=? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);

		vds = sql.executeQuery();

		if (vds == null || vds.rowCount() == 0) {
			throw new AppException("调用ProcessTool.isPIArchive时出错：不存在piid为[" + piid + "]的流程实例。");
		}

		String archive_flag = vds.getString(0, "archive_flag");

		if (archive_flag == null || !"1".equals(archive_flag)) {
			result = false;
		}
		return result;
	}

	// 根据assigneeid取经办人name(postgres、oracle)，姓名为空时返回assigneeid
	public String getAssigneeName(String assigneeid) throws AppException {
		DataStore assigneevds = null;
		// Returns an empty string for a null or empty id, or for an id with no act_id_user row.
		// Returns the id itself when the joined last and first name is null or empty, and
		// otherwise that name.
		if (assigneeid != null && !"".equals(assigneeid)) {
			assigneevds = new DataStore();
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			// Database type 0 joins the names with a plain ||, while type 1 wraps each in COALESCE
			// so a missing part becomes empty. Any other type throws before a query runs.
			if (DatabaseSessionUtil.getDBType() == 0) {
				sqlBF.append("select a.last_||a.first_ assigneesname ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a  ");
				sqlBF.append("where a.id_=? ");
			} else if (DatabaseSessionUtil.getDBType() == 1) {
				sqlBF.append("select COALESCE(a.last_,'') || COALESCE(a.first_,'') assigneesname ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a  ");
				sqlBF.append("where a.id_=? ");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
			}

			sql.setSql(sqlBF.toString());
			sql.setString(1, assigneeid);
			assigneevds = sql.executeQuery();
			if (assigneevds != null && assigneevds.rowCount() > 0) {
				String assigneename = assigneevds.getString(0, "assigneesname");
				if (assigneename == null || "".equals(assigneename)) {
					assigneename = assigneeid;
				}
				assigneeid = assigneename;
			} else {
				assigneeid = "";
			}
		} else {
			assigneeid = "";
		}

		return assigneeid;
	}

}
