/*
 * Gives a debug view of workflow definition tables: each public method runs one parameterized
 * query for the rows tied to a given id, then a second query against Oracle's user_tab_columns
 * view for that table's column types and names in column order. Both results are returned under
 * the keys tableinfo and tablestructure. The three fixed-table methods reach their rows by joining
 * task_point on dptdid. The two generic methods splice a caller-supplied table name into the SQL,
 * but only after checkTableName has accepted it. Every query goes through the inherited sql
 * object, which is set, bound and executed in that order before the next query reuses it.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Locale;

public class TableBPO extends BPO
{
	/**
	 * 岗位环节表
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwdutyposition_task(DataObject para) throws AppException
	{
		String pdaid = para.getString("pdaid");// activit定义id

		// 获取表信息
		StringBuffer str = new StringBuffer();
		// distinct is needed because several task_point rows of the same definition can share one
		// dptdid, and the join would otherwise repeat the same dutyposition_task row once per
		// matching point.
		str.append(" SELECT distinct dpt.*");
		str.append("   FROM bpzone.dutyposition_task dpt,bpzone.task_point tp");
		str.append(" where tp.pdaid = ? and dpt.dptdid = tp.dptdid");

		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore tableInfo = sql.executeQuery();
		// 获取表结构
		sql.setSql("  select data_type, Column_name from user_tab_columns  where table_name=?    order by COLUMN_ID  ");
		// The table name is bound as a value in upper case, the form in which unquoted Oracle
		// names appear in the dictionary view; a lower-case name would return no columns.
		sql.setString(1, "DUTYPOSITION_TASK");
		DataStore tableStructure = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);
		return result;
	}

	public DataObject fwdproletype(DataObject para) throws AppException
	{
		String pdaid = para.getString("pdaid");// activit定义id

		// 获取表信息
		StringBuffer str = new StringBuffer();
		str.append(" SELECT distinct dpt.*");
		str.append("   FROM bpzone.dproletype dpt,bpzone.task_point tp");
		// dproletype is matched on its own dptdid column in the same way, so a role-type row
		// appears once however many points of the definition refer to it.
		str.append(" where tp.pdaid = ? and dpt.dptdid = tp.dptdid");

		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore tableInfo = sql.executeQuery();
		// 获取表结构
		sql.setSql("  select data_type, Column_name from user_tab_columns  where table_name=?    order by COLUMN_ID  ");
		sql.setString(1, "DPROLETYPE");
		DataStore tableStructure = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);
		return result;
	}

	/**
	 * 岗位环节角色表
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwdutyposition_task_role(DataObject para) throws AppException
	{
		String pdaid = para.getString("pdaid");// activit定义id

		StringBuffer str = new StringBuffer();
		str.append(" select distinct dptr.* ");
		str.append("   from  bpzone.DUTYPOSITION_TASK_ROLE dptr,bpzone.task_point tp");
		str.append(" where tp.pdaid = ? and dptr.dptdid = tp.dptdid ");

		sql.setSql(str.toString());
		sql.setString(1, pdaid);
		DataStore tableInfo = sql.executeQuery();
		// 获取表结构
		sql.setSql("  select data_type, Column_name from user_tab_columns  where table_name=?   order by COLUMN_ID   ");
		sql.setString(1, "DUTYPOSITION_TASK_ROLE");
		DataStore tableStructure = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);
		return result;
	}

	/**
	 * 根据pdaid获取指定表的数据及表结构
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwMultiLineResultJSP(DataObject para) throws AppException
	{
		String pdaid = para.getString("pdaid");// activit定义id
		String table = para.getString("table");// 表名
		// The check must run before the name is concatenated below. A name such as task_point or
		// TASK_BTN passes, while one with a space, dot, quote or semicolon throws AppException and
		// no query runs.
		checkTableName(table);

		// 获取表信息
		StringBuffer sqlBuffer = new StringBuffer();
		// Only the table name is spliced in; the id still goes through a bind variable. The chosen
		// table must have a pdaid column or the query fails.
		sqlBuffer.append("select * from bpzone." + table + " ");
		sqlBuffer.append("where pdaid = ?");

		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		DataStore tableInfo = sql.executeQuery();
		// 获取表结构
		sql.setSql(" select data_type, Column_name from user_tab_columns  where table_name=?  order by COLUMN_ID ");
		// The name is bound in upper case, so the structure lookup matches the form stored
		// in user_tab_columns.
		sql.setString(1, table.toUpperCase(Locale.ROOT));
		DataStore tableStructure = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);
		return result;
	}

	/**
	 * 根据pdid获取
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject fwSingleLineResultForPdidJSP(DataObject para) throws AppException
	{
		String pdid = para.getString("pdid");
		String table = para.getString("table");// 表名
		checkTableName(table);

		// 获取表信息
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select * from bpzone." + table + " ");
		// Same flow as fwMultiLineResultJSP but filtered on pdid, so the chosen table must carry a
		// pdid column.
		sqlBuffer.append("where pdid = ?");

		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdid);
		DataStore tableInfo = sql.executeQuery();
		// 获取表结构
		sql.setSql(" select data_type, Column_name from user_tab_columns  where table_name=?  order by COLUMN_ID ");
		// Locale.ROOT keeps the conversion independent of the server locale, so a letter such as i
		// always maps to I.
		sql.setString(1, table.toUpperCase(Locale.ROOT));
		DataStore tableStructure = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("tableinfo", tableInfo);
		result.put("tablestructure", tableStructure);
		return result;
	}

	// 表名拼接进SQL，只允许标识符字符
	private void checkTableName(String table) throws AppException
	{
		// The + needs at least one character, so null and the empty string are both rejected. The
		// character class rules out whitespace and punctuation that could extend the statement.
		if (table == null || !table.matches("[A-Za-z0-9_$#]+"))
		{
			throw new AppException("表名不合法：" + table);
		}
	}

}
