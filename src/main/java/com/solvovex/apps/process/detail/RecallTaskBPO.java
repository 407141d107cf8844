/*
 * Checks whether the current user may recall an active workflow task, and performs the recall.
 * Both public methods first resolve the task through ti_addition, task_point and
 * process_define_in_activiti. They then require that the latest finished pi_dp_list entry for that
 * eid belongs to the current user, and ask getRecalledDPFromBPMN for the dptdid that the deployed
 * BPMN's 'recalled' branch leads to. recallTask goes further: it matches that dptdid, runs the
 * business WSO's assertRecall method, force-claims the task and submits it through SubmitUTBPO
 * with FlowPath "recalled". Every query reuses the inherited sql object, resetting its statement
 * and parameters before each execute, so the steps run strictly one after another.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RecallTaskBPO extends BPO {
	/**
	 * Workflow engine access; only recallTask uses it, to force-claim the task.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * Only sets can_recall. It skips the dptdid match and the WSO assertion that recallTask
	 * applies, so a true result does not guarantee that recallTask succeeds.
	 */
	public DataObject calculateContextMenuForActiveTaskGrid(DataObject para) throws AppException{
		StringBuffer sqlBF=new StringBuffer(); 
		DataObject result=new DataObject();
		String  tid= para.getString("tid");
		// A blank tid is an error, while an unknown tid simply yields false.
		if(tid==null||"".equals(tid)) {
			throw new AppException("判断当前任务是否允许召回时出错：入参tid为空。");
		}
		sqlBF.setLength(0);
		sqlBF.append("select t.eid, t.piid, a.tdid, a.tpid, a.pdaid, m.wso_fullname ");
		sqlBF.append("from bpzone.ti_addition t, ");
		sqlBF.append("     bpzone.task_point a, ");
		sqlBF.append("     bpzone.process_define_in_activiti m ");
		sqlBF.append("where t.tpid=a.tpid ");
		sqlBF.append("      and a.pdaid=m.pdaid ");
		sqlBF.append("      and t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tids=sql.executeQuery();
		// With no joined row the task has no task point or WSO registration, so recall is not
		// offered.
		if(tids==null||tids.rowCount()==0) {
			result.put("can_recall", false);
			return result;
		}
		
		sqlBF.setLength(0);
		// Sorting by begintime descending puts the most recently begun finished entry in row 0,
		// and only that row's userid and dptdid are consulted.
		sqlBF.append("select t.dptdid, t.userid  ");
		sqlBF.append("from bpzone.pi_dp_list t  ");
		sqlBF.append("where t.eid=? ");
		sqlBF.append("      and t.endtime is not null ");
		sqlBF.append("      order by t.begintime desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tids.getString(0, "eid"));
		DataStore tmpds=sql.executeQuery();
		if(tmpds==null||tmpds.rowCount()==0) {
			result.put("can_recall", false);
			return result;
		}else {			
			// Only the user who finished that latest entry may recall.
			if(!getUser().getUserid().equals(tmpds.getString(0, "userid"))) {
				result.put("can_recall", false);
				return result;
			}
		}
		
		// Any non-empty dptdid means the BPMN has a recall branch from this task.
		String recalled_dptdid=this.getRecalledDPFromBPMN(tid);
		if(recalled_dptdid!=null&&!"".equals(recalled_dptdid)) {
			result.put("can_recall", true);
			return result;
		}else {
			result.put("can_recall", false);
			return result;
		}
	}
	
	/**
	 * Expected refusals come back as need_refresh plus msg_txt, and sometimes msg_txt_detail,
	 * rather than as exceptions. Exceptions are reserved for a blank tid, configuration errors and
	 * vetoes from the WSO assertion.
	 */
	public DataObject recallTask(DataObject para) throws Exception {
		String tid=para.getString("tid","");
		if(tid==null||"".equals(tid)) {
			throw new AppException("任务召回时出错：入参tid为空。");
		}
		DataObject result=new DataObject();
		StringBuffer sqlBF=new StringBuffer(); 
		sqlBF.setLength(0);
		sqlBF.append("select t.eid, t.piid, a.tdid, a.tpid, a.pdaid, m.wso_fullname ");
		sqlBF.append("from bpzone.ti_addition t, ");
		sqlBF.append("     bpzone.task_point a, ");
		sqlBF.append("     bpzone.process_define_in_activiti m ");
		sqlBF.append("where t.tpid=a.tpid ");
		sqlBF.append("      and a.pdaid=m.pdaid ");
		sqlBF.append("      and t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tids=sql.executeQuery();
		// need_refresh is true here because the task row is gone, so the caller's view is stale.
		if(tids==null||tids.rowCount()==0) {
			result.put("need_refresh", true);
			result.put("msg_txt", "任务["+tid+"]已经被处理，请重新查看。");
			return result;
		}
		
		sqlBF.setLength(0);
		sqlBF.append("select t.dptdid, t.userid  ");
		sqlBF.append("from bpzone.pi_dp_list t  ");
		sqlBF.append("where t.eid=? ");
		sqlBF.append("      and t.endtime is not null ");
		sqlBF.append("      order by t.begintime desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tids.getString(0, "eid"));
		DataStore tmpds=sql.executeQuery(); 
		if(tmpds==null||tmpds.rowCount()==0) {
			result.put("need_refresh", false);
			result.put("msg_txt", "当前业务尚未提交到新的岗位，无法进行召回操作。");
			return result;
		}else {			
			if(!getUser().getUserid().equals(tmpds.getString(0, "userid"))) {
				result.put("need_refresh", false);
				result.put("msg_txt", "您没有权限召回任务。");
				result.put("msg_txt_detail", "有权召回任务的用户是："+tmpds.getString(0, "userid")+"，您当前的登录用户是："+getUser().getUserid()+"，无权召回任务。");
				return result;
			}
		}
		String recalled_dptdid=this.getRecalledDPFromBPMN(tid);
		if(recalled_dptdid==null||"".equals(recalled_dptdid)) {
			result.put("need_refresh", false);
			result.put("msg_txt", "任务["+tid+"]未配置召回任务，无法进行召回操作。");
			return result;
		}else {
			// The recall target must be the post that produced the current task. For example, a
			// branch leading to dptdid "D2" is refused when the latest finished entry was
			// submitted from "D1".
			if(!recalled_dptdid.equals(tmpds.getString(0, "dptdid"))) {
				result.put("need_refresh", false);
				result.put("msg_txt", "任务召回后的岗位与提交岗位不一致，无法进行召回操作。");
				result.put("msg_txt_detail", "当前岗位由岗位["+tmpds.getString(0, "dptdid")+"]提交产生，不能被召回到岗位["+recalled_dptdid+"]。");
				return result;
			}
		}
		
		// The business WSO decides via assertRecall<tdid> whether the recall is allowed
		String wso_fullname=tids.getString(0, "wso_fullname");
		try {
			Class<WSO> wsoBase = WSO.class;
			// wso_fullname comes from process_define_in_activiti, and the class must extend WSO.
			Class<?> wsoClass = Class.forName(wso_fullname);
			if(!wsoBase.isAssignableFrom(wsoClass)) {
				throw new AppException("任务召回时出错：当前业务注册的WSO["+wso_fullname+"]未继承自超类WSO。");
			}
			// The method name is "assertRecall" followed by tdid, so tdid "X" looks up
			// assertRecallX(String). A missing method is reported as an unconfigured recall.
			Method method = wsoClass.getMethod("assertRecall"+tids.getString(0, "tdid"), String.class);
			// newInstance needs an accessible no-argument constructor; the assertion vetoes a
			// recall by throwing.
			method.invoke(wsoClass.newInstance(), tid);
		}catch(SecurityException e) {
			throw new AppException(e);
		}catch(IllegalArgumentException e) {
			throw new AppException(e);
		}catch (ClassNotFoundException e) {
			throw new AppException(e);
		}catch (NoSuchMethodException e) {//反射方法未找到，直接跳出更新
			result.put("need_refresh", false);
			result.put("msg_txt", "任务["+tid+"]未配置召回任务，无法进行召回操作。");
			return result;
		}catch(IllegalAccessException e) {
			throw new AppException(e);
		}catch(InvocationTargetException e) {
			// BusinessException and AppException raised inside the assertion are unwrapped so they
			// reach the caller unchanged, and any other cause is wrapped.
			Throwable t = e.getCause();
			if (t instanceof BusinessException)
				throw (BusinessException) t;
			else if (t instanceof AppException)
				throw (AppException) t;
			else
				throw new AppException(t);
		}

		// The task is force-claimed for the current user and the claim is logged before anything
		// is submitted.
		wfAPI.forceClaimTask(tid, getUser().getUserid());
		RecordDPLog dplog=new RecordDPLog();
		dplog.recordDPFirstClaimInfo(tid, "[被召回]");
		
		DataObject sumitUTPara=new DataObject();
		sumitUTPara.put("tid", tid);
		sumitUTPara.put("eid", tids.getString(0, "eid"));
		sumitUTPara.put("piid", tids.getString(0, "piid"));
		sumitUTPara.put("tpid", tids.getString(0, "tpid"));
		sumitUTPara.put("pdaid", tids.getString(0, "pdaid"));
		// This is the same literal that getRecalledDPFromBPMN looks for in conditionExpression, so
		// the submission follows the recall branch found earlier.
		sumitUTPara.put("FlowPath", "recalled");
		BPO sbpo = newBPO(SubmitUTBPO.class);
		// submitUT runs under its own CurrentUser, whose id and name are the marker string also
		// written to the DP log.
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("[被召回]");
		cuser.setUsername("[被召回]");
		sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", sumitUTPara,cuser);
		
		sqlBF.setLength(0);
		// Appends a suffix to the history task's name_ so the recalled task can be told apart in
		// history.
		sqlBF.append("update "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst   ");
		sqlBF.append("set name_=name_ || '(被召回)' ");
		sqlBF.append("where id_=? ");
		sql.setSql(sqlBF.toString());			
		sql.setString(1, tid);					
		sql.executeUpdate();
		
		// Runs last, for the eid, once the claim, submission and history update are done.
		ProcessUtil.doAT(tids.getString(0, "eid"), getUser());
		result.put("need_refresh", true);
		result.put("msg_txt", "任务召回成功。");
		return result;
	}
	
	/**
	 * Loads the running task's definition key and its deployment's .bpmn resource. It scans
	 * sequence flows leaving that key, top-level ones first and then those directly inside each
	 * subProcess. It returns the task_point dptdid for the targetRef of the first flow whose
	 * conditionExpression mentions 'recalled'. It throws when no running task or BPMN is found, or
	 * when that target is not a matching task_point.
	 */
	private String getRecalledDPFromBPMN(String tid) throws AppException {
		StringBuffer sqlBF=new StringBuffer(); 
		sqlBF.setLength(0);
		sqlBF.append("select a.task_def_key_, m.bytes_   ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef h, ");
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray m ");
		sqlBF.append("where a.proc_def_id_=h.id_ ");
		sqlBF.append("      and h.deployment_id_=m.deployment_id_ ");
		sqlBF.append("      and a.id_=?  ");
		// If several resources match, only row 0 is parsed.
		sqlBF.append("      and m.name_ like '%.bpmn' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore pdds=sql.executeQuery();
		if(pdds==null||pdds.rowCount()==0) {
			throw new AppException("任务召回时出错：未成功获取当前业务的流程定义文件。");
		}
		try {
			// The stored definition bytes are decoded as UTF-8 before parsing.
			String bpmnStr = new String(pdds.getBlobAsByteArray(0, "bytes_"), "utf-8"); 
			// Parse without resolving external entities or DTDs
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document bpmnXml = reader.read(new StringReader(bpmnStr));
			Element root = bpmnXml.getRootElement();
			// Only the first process element under the root is read.
			Element processEle=root.element("process");
			List<Element> flowList=processEle.elements("sequenceFlow");
			for(int i=0;i<flowList.size();i++) {
				Element flowEle=flowList.get(i);
				String sourceRef=flowEle.attributeValue("sourceRef");
				if(sourceRef.equals(pdds.getString(0, "task_def_key_"))) {
					Element conditionEle=flowEle.element("conditionExpression");
					if(conditionEle!=null) {
						String conditionStr=conditionEle.getData().toString();
						// This is a plain substring test, so an expression such as
						// ${FlowPath=='recalled'} matches.
						if(conditionStr.indexOf("'recalled'")>=0) {
							sqlBF.setLength(0);
							sqlBF.append("select t.tpid, dptdid  ");
							sqlBF.append("from bpzone.task_point t  ");
							sqlBF.append("where t.task_def_key_=? ");
							// Only rows with task_type '0' count as a target; finding none raises
							// the error below rather than trying later flows.
							sqlBF.append("      and t.task_type='0' ");
							sql.setSql(sqlBF.toString());
							sql.setString(1, flowEle.attributeValue("targetRef"));
							DataStore tmpds=sql.executeQuery();
							if(tmpds==null||tmpds.rowCount()==0) {
								throw new AppException("任务召回时出错：UT["+sourceRef+"]的召回分支的流向终点不是一个UT，无法进行召回操作。");
							}
							return tmpds.getString(0, "dptdid");
						}
					}
				}
			}
			// Reached only when no top-level flow matched, and only subProcess elements that are
			// direct children of process are scanned.
			List<Element> subProcessList=processEle.elements("subProcess");
			for(int m=0;m<subProcessList.size();m++) {
				Element subProcessEle=subProcessList.get(m);
				List<Element> flowBySubList=subProcessEle.elements("sequenceFlow");
				for(int n=0;n<flowBySubList.size();n++) {
					Element flowEle=flowBySubList.get(n);
					String sourceRef=flowEle.attributeValue("sourceRef");
					if(sourceRef.equals(pdds.getString(0, "task_def_key_"))) {
						Element conditionEle=flowEle.element("conditionExpression");
						if(conditionEle!=null) {
							String conditionStr=conditionEle.getData().toString();
							if(conditionStr.indexOf("'recalled'")>=0) {
								sqlBF.setLength(0);
								sqlBF.append("select t.tpid, dptdid  ");
								sqlBF.append("from bpzone.task_point t  ");
								sqlBF.append("where t.task_def_key_=? ");
								sqlBF.append("      and t.task_type='0' ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, flowEle.attributeValue("targetRef"));
								DataStore tmpds=sql.executeQuery();
								if(tmpds==null||tmpds.rowCount()==0) {
									throw new AppException("任务召回时出错：UT["+sourceRef+"]的召回分支的流向终点不是一个UT，无法进行召回操作。");
								}
								return tmpds.getString(0, "dptdid");
							}
						}
					}
				}
			}
		}catch(DocumentException e) {
			throw new AppException(e);
		}catch(SAXException e) {
			throw new AppException(e);
		}catch(UnsupportedEncodingException e) {
			throw new AppException(e);
		}
		// null means no recall branch was found, and callers treat it the same as an empty string.
		return null;
	}
}
