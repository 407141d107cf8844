/*
 * Reads the yztdlc setting of a process definition and finds the process instances linked to the
 * same business object, identified by a poid that ProcessBPO derives from the pdaid and request
 * data. checkPOForNewProcess resolves a custom pdid to its active pdaid, writes it into the
 * caller's parameters, and then calls the first two queries. getActivePIAboutBOAndPD expands each
 * instance into one row per active task, giving times, assignee name, handler and a claim mark for
 * the current user.
 */
package com.solvovex.apps.process.component.yztdlc;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YztdlcBPO extends BPO {
	/**
	 * Shared by every method of this instance; only getActivePIAboutBOAndPD uses it for task
	 * lists, users and authority checks.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	/**
	 * Description:获取流程的yztdlc配置
	 */
	public DataObject getPdidConfigInfo(DataObject para) throws AppException {
		// para must contain "pdaid"; the setting is returned as read from the PDABean, null
		// included.
		String pdaid = para.getString("pdaid");
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String yztdlc = pdaBean.getYztdlc();
		DataObject result = new DataObject();
		result.put("yztdlc", yztdlc);
		return result;
	}

	/**
	 * Description:获取对应流程、业务对象下的实例ID
	 */
	public DataObject getActivePiidAboutBOAndPD(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		ProcessBPO proBPO = new ProcessBPO();
		// The poid comes from ProcessBPO using the pdaid and the rest of para, so para must carry
		// whatever business-object fields that lookup reads.
		String poid = proBPO.getPoid(pdaid, para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.piid   ");
		sqlBF.append("from bpzone.pi_view t  ");
		// Matches on the PDABean's standard pdid plus poid and, unlike getActivePIAboutBOAndPD,
		// selects without distinct.
		sqlBF.append("where t.standardpdid=? and t.poid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaBean.getStandardPdid());
		sql.setString(2, poid);
		DataStore pilist = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("vds", pilist);
		return result;
	}

	/**
	 * Description:根据pdaid和业务对象，查询该流程的实例及其活动任务
	 */

	public DataObject getActivePIAboutBOAndPD(DataObject para) throws AppException {
		String pdaid = para.getString("pdaid");
		ProcessBPO proBPO = new ProcessBPO();
		String poid = proBPO.getPoid(pdaid, para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select distinct t.piid   ");
		sqlBF.append("from bpzone.pi_view t  ");
		sqlBF.append("where t.standardpdid=? and t.poid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaBean.getStandardPdid());
		sql.setString(2, poid);
		DataStore pilist = sql.executeQuery();
		String pdlabel = pdaBean.getPdlabel();
		DataObject result = new DataObject();
		DataStore vds = new DataStore();
		// With no instances the result still holds the label and an empty DataStore, so callers
		// never get a null "vds".
		if (pilist == null || pilist.size() == 0) {
			result.put("pdlabel", pdlabel);
			result.put("vds", vds);
			return result;
		} else {
			String canclaim = "";
			String assigneename = "";
			String userid = "";
			userid = getUser().getUserid();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = 0; i < pilist.size(); i++) {

				String piid = pilist.getString(i, "piid");
				List<String> activeTilist = wfAPI.getActiveTidListByPiid(piid);

				String pctime = sdf.format(new PIBean(piid).getPctime());

				// A null task list yields one row with a fixed status and no tid. An empty list
				// yields no rows for that instance, since the inner loop never runs.
				if (activeTilist == null) {
					String taskstatus = "运行(等待业务消息)";
					DataObject vdo = new DataObject();
					vdo.put("taskstatus", taskstatus);
					vdo.put("piid", piid);
					vdo.put("pctime", pctime);
					vds.addRow(vdo);
					continue;
				}

				for (int j = 0; j < activeTilist.size(); j++) {
					// 每个任务单独计算，不沿用上一条任务的值
					canclaim = "";
					assigneename = "";
					String tid = activeTilist.get(j);
					TIBean tiBean = new TIBean(tid);
					Date tctimeDate = tiBean.getTctime();
					String tctime = sdf.format(tctimeDate);
					String assignee = tiBean.getAssignee();
					if (assignee != null && !"".equals(assignee)) {
						assigneename = wfAPI.getActivitiUser(assignee).getUsername();

					}
					// An unassigned task is marked claimable only when the workflow API reports
					// that the current user has authority over it.
					if ((assignee == null || "".equals(assignee)) && wfAPI.isHaveAuthDoTask(userid, tid)) {
						canclaim = "√";
					}

					String handler = wfAPI.getHandlerAboutPI(piid);
					userid = getUser().getUserid();
					// A task already assigned to the current user is also marked, so "√" means
					// either claimable or already the user's own.
					if (assignee != null && userid.equals(assignee)) {
						canclaim = "√";
					}
					if (assignee != null && userid.equals(assignee)) {
						canclaim = "√";
					}

					String taskstatus = "运行";
					String toDoAbstractModel = tiBean.getToDoAbstractModel();
					DataObject vdo = new DataObject();
					vdo.put("taskstatus", taskstatus);
					vdo.put("tid", tid);
					vdo.put("piid", piid);
					vdo.put("tctime", tctime);
					vdo.put("assigneename", assigneename);
					vdo.put("toDoAbstractModel", toDoAbstractModel);

					vdo.put("pctime", pctime);
					vdo.put("handler", handler); // 取得流程实例的处理人信息
					vdo.put("canclaim", canclaim);
					vds.addRow(vdo);

				}

			}
			result.put("pdlabel", pdlabel);
			result.put("vds", vds);
		}

		return result;
	}

	public DataObject checkPOForNewProcess(String biz, String bljgid, String pdid, DataObject para)
			throws AppException {

		ProcessBPO proBPO = new ProcessBPO();
		String customPdid = proBPO.getCustomPdid(bljgid, pdid);
		PDBean pdBean = PDBean.createPDBean(customPdid);
		String pdaid = pdBean.getActivePdaid();
		// This writes into the caller's para, and both calls below read the pdaid from it.
		para.put("pdaid", pdaid);
		String yztdlc = getPdidConfigInfo(para).getString("yztdlc");
		DataStore pids = getActivePiidAboutBOAndPD(para).getDataStore("vds");

		DataObject result = new DataObject();
		result.put("yztdlc", yztdlc);
		result.put("pids", pids);

		return result;
	}
	
}
