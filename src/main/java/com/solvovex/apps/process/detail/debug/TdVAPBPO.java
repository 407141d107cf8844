/*
 * Loads the configuration of one workflow task point for debug pages, with every method keyed by
 * the tpid request value. Each method builds its SQL, binds tpid through the inherited sql object
 * and puts the result into a new DataObject under a fixed key such as vds, vds2, vds3 or fjsx.
 * Several queries turn stored '0'/'1' flags into display marks with CASE expressions.
 * viewDptDiagram instead returns the task point's stored diagram as a byte array.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.lowagie.text.DocumentException;

import java.sql.SQLException;

public class TdVAPBPO extends BPO
{

	public DataObject fwUserTask(DataObject para) throws AppException
	{
		StringBuffer str = new StringBuffer();
		String tpid = para.getString("tpid");// 环节id
		DataObject vdo = new DataObject();
		// 1.视图

		// 环节特性
		str.setLength(0);
		// Each CASE has no ELSE, so a flag that is null or anything other than '0' or '1' comes
		// out as null; for example, is_todo_drive '1' shows as 是.
		str.append("  select tp.task_appid, tp.task_operation, tp.tdlabel,tp.tdid,tp.adid, "
				+ "(case when tp.is_todo_drive='0' then '否' when tp.is_todo_drive='1' then '是' end )  is_todo_drive, "
				+ "tp.todoabstractmodel, tp.atofullname,tp.tpwatchdogappid,tp.tpwatchdogclass,tp.tpwatchdog_priority,tp.tpwatchdogmethod,tp.utpclosejs,tp.utpclosejsp,  "
				+ "(case when tp.excceed_end='0' then '否' when tp.excceed_end='1' then '支持' end ) excceed_end,"
				+ "(case when tp.close_btn_visible='0' then '否' when tp.close_btn_visible='1' then '是' end ) close_btn_visible");
		str.append("   from bpzone.task_point tp ");
		str.append(" where tp.tpid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds2 = sql.executeQuery();
		vdo.put("vds2", vds2);

		// 按钮
		str.setLength(0);
		// Here a '1' flag becomes a check mark and a '0' becomes a single space, so the page can
		// show these columns as ticks.
		str.append("  select tp.btn_name, tp.btn_label, tp.bp_method, tp.check_presubmit, ( case when tp.is_tosubmit='0' then ' ' when tp.is_tosubmit='1' then '√' end ) is_tosubmit,"
				+ "( case when tp.is_closewindow='0' then ' ' when tp.is_closewindow='1' then '√' end ) is_closewindow,"
				+ "( case when tp.isvisible='0' then ' ' when tp.isvisible='1' then '√' end ) isvisible, tp.btn_order,tp.iconname ,tp.desktopadjustjsp , tp.desktopadjustjs");
		str.append("   from bpzone.task_btn tp");
		str.append(" where tpid = ?");
		str.append(" order by btn_order");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds3 = sql.executeQuery();
		vdo.put("vds3", vds3);

		return vdo;

	}

	public DataObject getTaskFjsx(DataObject para) throws AppException
	{
		String tpid = para.getString("tpid");
		StringBuffer str = new StringBuffer();
		DataObject vdo = new DataObject();

		// 附加属性
		str.append("  select * ");
		str.append("   from bpzone.task_fjsx tf ");
		str.append(" where tpid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore fjsx = sql.executeQuery();
		vdo.put("fjsx", fjsx);

		return vdo;
	}

	// 接口环节
	public DataObject fwReceiveTask(DataObject para) throws AppException
	{
		String tpid = para.getString("tpid");
		StringBuffer str = new StringBuffer();
		DataObject vdo = new DataObject();

		// 1.视图

		str.append("  select tp.tdid, tp.watchdog_method");
		str.append("   from bpzone.task_point tp");
		str.append(" where tpid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds2 = sql.executeQuery();
		vdo.put("vds2", vds2);

		// 2.Pathkey
		str.setLength(0);
		str.append("  select path_value,comments ");
		str.append("   from bpzone.pathkey ");
		str.append(" where tpid = ?");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds3 = sql.executeQuery();
		vdo.put("vds3", vds3);

		return vdo;
	}

	/**
	 * 环节关联的角色
	 * 
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getTaskRole(DataObject para) throws AppException
	{
		StringBuffer str = new StringBuffer();
		String tpid = para.getString("tpid");
		// 1.角色
		str.append(" select distinct dtr.roleid,st.name ");
		str.append("  from bpzone.dutyposition_task_role dtr, bpzone.syscode st ,bpzone.task_point tp,bpzone.process_define_in_activiti pdia");
		// The join goes from the task point to its duty position roles by dptdid and keeps only
		// roles whose pdid is the definition linked through pdaid. It also looks up the syscode
		// name for roleeffectmode. distinct drops repeats of the same roleid and name pair.
		str.append(" where st.value = dtr.roleeffectmode and dtr.dptdid = tp.dptdid and tp.tpid =? and pdia.pdaid = tp.pdaid and pdia.pdid = dtr.pdid");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("vds", vds);
		return result;
	}

	// 查询岗位环节图
	public DataObject viewDptDiagram(DataObject para) throws AppException, DocumentException, SQLException
	{
		String tpid = para.getString("tpid");
		DataStore resultList = new DataStore();
		sql.setSql(" select DPMNPNG  from bpzone.task_point tp where tp.tpid = ? ");
		sql.setString(1, tpid);
		resultList = sql.executeQuery();

		// Reads the DPMNPNG blob of the first row; the controller writes these bytes out as the
		// PNG image.
		byte[] png_content = resultList.getBlobAsByteArray(0, "DPMNPNG");
		DataObject result = new DataObject();
		result.put("imageStream", png_content);
		return result;
	}

	/**
	 * 环节所属的岗位(环节分发)
	 */
	public DataObject getTaskBelongDp(DataObject para) throws Exception
	{
		String tpid = para.getString("tpid");
		StringBuffer str = new StringBuffer();

		// Marks here are × for '0' and √ for '1', while exclusivedp is passed through unchanged.
		str.append(" select distinct dpt.dptdid,dpt.dptdlabel,  " + "(case when tp.zcyqclr='0' then '×' when tp.zcyqclr='1' then '√' end ) zcyqclr,"
				+ "(case when tp.autodpclaim='0' then '×' when tp.autodpclaim='1' then '√' end ) autodpclaim,"
				+ "tp.exclusivedp ");
		str.append("   from bpzone.dutyposition_task dpt,bpzone.task_point tp ,bpzone.process_define_in_activiti pdia");
		// Uses the same definition check as getTaskRole: a duty position is listed only when its
		// pdid equals the one reached via the task point's pdaid.
		str.append(" where tp.tpid = ? and pdia.pdaid = tp.pdaid and tp.dptdid = dpt.dptdid and dpt.pdid = pdia.pdid");
		sql.setSql(str.toString());
		sql.setString(1, tpid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

}
