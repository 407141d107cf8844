/*
 * Keeps the role's rows in bpzone.dutyposition_task_role in step with a given data set, then adds
 * matching candidate groups to running Activiti tasks. setDPRole checks its inputs and calls
 * setDPRoleInBPZone, which compares the stored rows for the role with dpds on pdid, dptdid,
 * roleeffectmode and toccode, deleting stored rows that dpds lacks and inserting dpds rows not yet
 * stored. It then calls setDPRoleInActiviti, which passes each dpds row to setTidCandateGroup to
 * find running tasks of that post-task and give them a group. Every method shares the one Sql
 * field, so concurrent calls on one instance would overwrite each other's statement.
 */
package com.solvovex.apps.process.component.zone.dp;

import com.solvovex.apps.process.bean.DPBean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import org.activiti.engine.TaskService;

/**
 * 管理岗位中的 <标准活动名称,岗位-角色对应关系> 数据集
 */
public class DPRoleManage {
	/**
	 * Shared statement holder. Each query below replaces its SQL and parameters, so a result must
	 * be read before the next setSql.
	 */
	Sql sql = new Sql();
	/**
	 * Used only to change the candidate groups of tasks already running in Activiti.
	 */
	TaskService taskSer = ProcessEngineAPI.createProcessEngine()
			.getTaskService();

	/**
	 * Business rows are rewritten before Activiti is touched. A null or empty dpds deletes every
	 * stored row for the role and changes no task. Rows dropped from dpds lose their table entry
	 * but keep any candidate group already on a task, because the Activiti step only adds groups.
	 */
	public void setDPRole(String roleid, String rolelabel, DataStore dpds)
			throws AppException {
		if (roleid == null || "".equals(roleid))
			throw new AppException(
					"调用DPRoleManage.setDPRole时出错：入参roleid不能为空。");
		if (rolelabel == null || "".equals(rolelabel))
			throw new AppException(
					"调用DPRoleManage.setDPRole时出错：入参rolelabel不能为空。");
		//设置dptd-roleid对应关系
		setDPRoleInBPZone(roleid, rolelabel, dpds);
		//设置每个岗位节点的candidategroup
		setDPRoleInActiviti(roleid, dpds);
	}

	/**
	 * 设置业务数据中，过程定义-岗位-环节-岗位角色生效方式（起草、审批）-角色id 的对应关系
	 * @param roleid
	 * @param rolelabel
	 * @param dpds 岗位数据集：字段滴pdid,dptdid,roleeffectmode,toccode
	 */
	public void setDPRoleInBPZone(String roleid, String rolelabel,
			DataStore dpds) throws AppException {
		//删除岗位所拥有的所有角色
		if (dpds == null || dpds.rowCount() == 0) {
			// An empty input means the role holds no post-task, so all of its rows are removed.
			clearDPRoleInZone(roleid);
			return;
		}
		StringBuffer sb = new StringBuffer();
		//读出岗位所拥有的角色
		sb.setLength(0);
		sb.append("select t.pdid, t.dptdid, t.roleeffectmode , t.toccode ");
		sb.append("from bpzone.dutyposition_task_role t  ");
		sb.append("WHERE t.roleid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, roleid);
		// These are the rows stored for this role before the change. They are compared with dpds
		// on the four key columns.
		DataStore zoneds = sql.executeQuery();
		//在岗位-角色数据集中找不到，就删除
		sb.setLength(0);
		sb.append(" delete ");
		sb.append(" from bpzone.dutyposition_task_role t  ");
		sb.append(" where t.pdid=? ");
		sb.append("       and t.dptdid=? ");
		sb.append("       and t.roleid=? ");
		sb.append("       and t.roleeffectmode=? ");
		sb.append("       and t.toccode=? ");
		sql.setSql(sb.toString());
		for (int i = 0; i < zoneds.rowCount(); i++) {
			String pdid = zoneds.getString(i, "pdid");
			String dptdid = zoneds.getString(i, "dptdid");
			String roleeffectmode = zoneds.getString(i, "roleeffectmode");
			String toccode = zoneds.getString(i, "toccode");
			// A stored row survives only when dpds has a row equal on all four columns. For
			// example, stored (P1, D1, 1, X) is queued for deletion when dpds only holds (P1, D1,
			// 2, X).
			int locate = dpds.find("pdid == " + pdid + " and dptdid == "
					+ dptdid + " and roleeffectmode == " + roleeffectmode
					+ " and toccode == " + toccode);
			if (locate < 0) {
				sql.setString(1, pdid);
				sql.setString(2, dptdid);
				sql.setString(3, roleid);
				sql.setString(4, roleeffectmode);
				sql.setString(5, toccode);
				sql.addBatch();
			}
		}
		// The deletes run here, before the statement is replaced by the insert.
		sql.executeBatch();
		//添加岗位拥有的此角色      
		sb.setLength(0);
		sb.append(" insert into bpzone.dutyposition_task_role ");
		sb.append(" (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) ");
		sb.append(" values (?,?,?,?,?,?) ");
		sql.setSql(sb.toString());
		for (int m = 0; m < dpds.rowCount(); m++) {
			String pdid = dpds.getString(m, "pdid");
			String dptdid = dpds.getString(m, "dptdid");
			String roleeffectmode = dpds.getString(m, "roleeffectmode");
			String toccode = dpds.getString(m, "toccode");
			// With no stored rows, every dpds row is inserted without a lookup. Otherwise only
			// tuples missing from zoneds are inserted. zoneds is not updated inside the loop, so a
			// tuple repeated in dpds is inserted once per repetition.
			if (zoneds == null || zoneds.rowCount() == 0) {
				// An exception from these calls ends the loop before executeBatch, so no insert of
				// this call runs, while the deletes above have already executed.
				PDBean.createPDBean(pdid);
				DPBean.createDPBean(pdid, dptdid);
				sql.setString(1, pdid);
				sql.setString(2, dptdid);
				sql.setString(3, roleid);
				sql.setString(4, roleeffectmode);
				sql.setString(5, rolelabel);
				sql.setString(6, toccode);
				sql.addBatch();
			} else {
				int locate = zoneds.find("pdid == " + pdid + " and dptdid == "
						+ dptdid + " and roleeffectmode == " + roleeffectmode
						+ " and toccode == " + toccode);
				if (locate < 0) {
					PDBean.createPDBean(pdid);
					DPBean.createDPBean(pdid, dptdid);
					sql.setString(1, pdid);
					sql.setString(2, dptdid);
					sql.setString(3, roleid);
					sql.setString(4, roleeffectmode);
					sql.setString(5, rolelabel);
					sql.setString(6, toccode);
					sql.addBatch();
				}
			}
		}
		sql.executeBatch();
	}

	/**
	 * Removes every row for the role, whatever its pdid or dptdid.
	 */
	private void clearDPRoleInZone(String roleid) throws AppException {
		//删除岗位拥有的此角色
		StringBuffer sb = new StringBuffer();
		sb.append(" delete ");
		sb.append(" from bpzone.dutyposition_task_role t  ");
		sb.append(" where t.roleid=? ");
		sql.setSql(sb.toString());
		sql.setString(1, roleid);
		sql.executeUpdate();
	}

	/**
	 * 设置activiti中，准备发布、已经部署应用的 流程实例、节点的候选组 <br>
	 * @param roleid
	 * @param dpds
	 */
	public void setDPRoleInActiviti(String roleid, DataStore dpds)
			throws AppException {
		// With no rows nothing is changed, and existing candidate groups stay as they are.
		if (dpds == null || dpds.rowCount() == 0)
			return;
		//设置新增加的task-taskid的candidateGroup
		for (int t = 0; t < dpds.rowCount(); t++) {
			String pdid = dpds.getString(t, "pdid");
			String dptdid = dpds.getString(t, "dptdid");
			String roleeffectmode = dpds.getString(t, "roleeffectmode");
			String toccode = dpds.getString(t, "toccode");
			setTidCandateGroup(roleid, pdid, dptdid, roleeffectmode, toccode);
		}
	}

	/**
	 * For one post-task, finds its task points in the process versions of pdid, then every running
	 * task of those points. When the post-task has a tocdmbh other than "-", the instance variable
	 * "_process_" + lowercased tocdmbh must equal toccode. The group id is roleid + roleeffectmode
	 * + the instance's bljgid; for example, role "R1", mode "1" and bljgid "B9" give "R11B9".
	 */
	private void setTidCandateGroup(String roleid, String pdid, String dptdid,
			String roleeffectmode, String toccode) throws AppException {
		StringBuffer sqlBF = new StringBuffer();
		//找出活动节点的所有定义id
		sqlBF.setLength(0);
		sqlBF.append("select a.tpid, a.task_def_key_, c.tocdmbh ");
		sqlBF.append("from bpzone.task_point a, ");
		sqlBF.append("     bpzone.process_define_in_activiti b,  ");
		sqlBF.append("     bpzone.dutyposition_task c  ");
		sqlBF.append("WHERE a.pdaid=b.pdaid ");
		sqlBF.append("      AND a.pdid = c.pdid ");
		sqlBF.append("      AND a.dptdid = c.dptdid ");
		sqlBF.append("      AND b.pdid=? ");
		sqlBF.append("      AND a.dptdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdid);
		sql.setString(2, dptdid);
		// Each row gives a task definition key and the post-task's tocdmbh. Version status is not
		// filtered, so keys of every deployed version of pdid are included.
		DataStore tpds = sql.executeQuery();
		if (tpds == null || tpds.rowCount() == 0)
			return;
		for (int i = 0; i < tpds.rowCount(); i++) {
			String tpid_new = tpds.getString(i, "task_def_key_");
			String tocdmbh = tpds.getString(i, "tocdmbh");
			//轮训活动节点
			sqlBF.setLength(0);
			sqlBF.append("select t.id_ tid, t.proc_inst_id_ piid ");
			sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
					+ ".act_ru_task t  ");
			sqlBF.append("WHERE t.task_def_key_=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tpid_new);
			// Running tasks with this key, across every process instance.
			DataStore tidds = sql.executeQuery();
			if (tidds == null || tidds.rowCount() == 0)
				continue;
			for (int m = 0; m < tidds.rowCount(); m++) {
				String tid = tidds.getString(m, "tid");
				String piid = tidds.getString(m, "piid");
				//取当前流程实例的上下文变量 _process_+tocdmbh 的值
				if (tocdmbh != null && !"-".equals(tocdmbh)) {
					// The post-task needs a toccode, but this row has none, so the task gets no
					// group.
					if (toccode == null || "-".equals(toccode))
						continue;
					sqlBF.setLength(0);
					sqlBF.append("select t.text_  var_toccode ");
					sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
							+ ".act_ru_variable t  ");
					sqlBF.append("WHERE t.proc_inst_id_=?  ");
					sqlBF.append("      AND t.name_='_process_'||? ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, piid);
					// The name is lowercased before the SQL concatenation, so tocdmbh "ABC" looks
					// up "_process_abc". A missing variable or a different value skips the task.
					sql.setString(2, tocdmbh.toLowerCase());
					DataStore vards = sql.executeQuery();
					if (vards == null || vards.rowCount() == 0)
						continue;
					String var_toccode = vards.getString(0, "var_toccode");
					if (var_toccode == null
							|| !(toccode.equals(var_toccode)))
						continue;
				}
				//取当前流程实例的唯一变量bljgid的值
				sqlBF.setLength(0);
				sqlBF.append("select t.text_  bljgid ");
				sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".act_ru_variable t  ");
				sqlBF.append("WHERE t.proc_inst_id_=?  ");
				sqlBF.append("      AND t.name_='bljgid' ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				DataStore vards = sql.executeQuery();
				if (vards == null || vards.rowCount() == 0)
					continue;
				String bljgid = vards.getString(0, "bljgid");
				// Instances without a non-empty bljgid get no group.
				if (bljgid == null || "".equals(bljgid))
					continue;

				//制作 拥有当前节点此角色 的所有用户组
				String roleid_activiti = roleid + roleeffectmode + bljgid;

				//给节点task添加候选组 
				taskSer.deleteCandidateGroup(tid, roleid_activiti);
				// The matching delete above means rerunning leaves a single link for this group
				// rather than adding another.
				taskSer.addCandidateGroup(tid, roleid_activiti);
			}
		}
	}
}
