/*
 * Web handlers that run the BTListBPO query through the dispatch framework and deliver the result
 * in three ways: as a JSON array written straight to the response, as a forward to a results page,
 * or as a table of the current filter conditions. queryBtlist caps the list at 50 rows and turns
 * each status text into a display label through dsToJArr. fwBTlistCondition runs no query; it only
 * turns the condition keys in para into rows that name the BTList call setting each one.
 */
package com.solvovex.apps.process.query.btlist;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * BTListController 对后台任务列表的查询进行处理。<br>
 * 后台任务列表的查询由com.solvovex.apps.process.query.btlist.BTListBPO提供，它根据BKO标识（appid）、
 * 业务数据实例以及后台任务的状态等条件去查询后台任务列表。
 * 
 */
public class BTListController extends BizDispatchControler {

	/**
	 * @param request
	 * @param response
	 * @param para
	 *            根据对应的BKO标识、业务数据类型、业务数据实例、后台任务的状态等条件进行查询。
	 * @return ModelAndView 视图
	 * @throws Exception
	 */
	public ModelAndView queryBtlist(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO ibpo = newBPO(BTListBPO.class);
		// The BPO method is named by string, so it must match BTListBPO.queryBTList; the result
		// DataObject holds the list under btlist.
		DataStore btlistds = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para, getUser(request))
				.getDataStore("btlist");
		DataStore returnVds=new DataStore();
		// Only results with more than 50 rows are cut to subDataStore(0, 50); exactly 50 rows pass
		// through unchanged.
		if(btlistds.rowCount()>50){
			returnVds=btlistds.subDataStore(0, 50);//最多返回前50行
		}else{
			returnVds=btlistds;
		}
		
		String returnStr ="";
		// An empty result writes an empty string, not an empty JSON array, so clients must handle
		// both.
		if(returnVds != null && returnVds.rowCount() > 0){
			JSONArray jarr = dsToJArr(returnVds);
			returnStr = jarr.toString();
		}
		ActionUtil.writeMessageToResponse(response, returnStr);
		// Returning null tells Spring MVC that the response is already written, so no view is
		// rendered.
		return null;
	}

	/**
	 * Copies the seven display columns of each row, in row order, into a JSON object and maps
	 * btflag to a label.
	 */
	private JSONArray dsToJArr(DataStore vds) throws AppException, JSONException {
		JSONArray jarr = new JSONArray();
		JSONObject jobj;
		for (int i = 0; i < vds.rowCount(); i++) {
			jobj = new JSONObject();
			String piid = vds.getString(i, "piid");// 流程实例ID
			String eid = vds.getString(i, "eid");
			String pdlabel = vds.getString(i, "pdlabel");//流程定义的标签名
			String btlabel = vds.getString(i, "btlabel");// 后台任务标签
			String createtime = vds.getString(i, "createtime");// 后台任务创建时间
			String executetime= vds.getString(i, "executetime");//后台任务执行开始时间
			String btflag = vds.getString(i, "btflag");// 后台任务状态

			// btflag here is the text produced by the SQL CASE in BTListBPO, matched against the
			// BTConstants text values; text that matches none of them falls through to the error
			// label.
			if (btflag.equals(BTConstants.BTFLAG_WAITING_TEXT)) {
				btflag = "未开始执行";
			} else if (btflag.equals(BTConstants.BTFLAG_DOING_TEXT)) {
				btflag = "正在执行";
			} else if (btflag.equals(BTConstants.BTFLAG_ALLDONE_TEXT)) {
				btflag = "执行完成";
			} else if (btflag.equals(BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE_TEXT)) {
				btflag = "执行失败";
			} else if (btflag.equals(BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION_TEXT)) {
				btflag = "执行失败_出现异常";
			} else if (btflag.equals(BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED_TEXT)) {
				btflag = "执行失败_被其它BT取消执行";
			} else if (btflag.equals(BTConstants.BTFLAG_ABORTED_TEXT)) {
				btflag = "任务已经被放弃";
			} else {
				btflag = "后台任务状态错误，请于开发人员联系！";
			}
			jobj.put("piid", piid);
			jobj.put("eid", eid);
			jobj.put("pdlabel", pdlabel);
			jobj.put("btlabel", btlabel);
			jobj.put("btflag", btflag);
			jobj.put("createtime", createtime);
			jobj.put("executetime", executetime);
			jarr.put(jobj);
		}

		return jarr;
	}

	/**
	 * 跳转到后台任务查询结果页面
	 * @param request
	 * @param response
	 * @param para
	 * @return ModelAndView 视图
	 * @throws Exception
	 */
	public ModelAndView fwbtListRes(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO ibpo = newBPO(BTListBPO.class);
		// The whole result DataObject, with its btlist entry, is handed to the page; unlike
		// queryBtlist, there is no 50-row cap.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList", para,
				getUser(request));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/pageMoreBTlist.jsp", result);

	}

	/**
	 * 展现当前后台任务查询列表的筛选条件。
	 * @param request
	 * @param response
	 * @param para 这里指的是查询BTList中后台任务列表时的筛选条件。
	 * @return ModelAndView 视图
	 * @throws Exception
	 */
	public ModelAndView fwBTlistCondition(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		DataStore vds = new DataStore();
		// Keys are read in para's own iteration order, so rows appear in that order; keys such as
		// _bt_potypeid that match no branch leave varObj empty and are dropped by the size check
		// below.
		for (Iterator<?> iterator = para.keySet().iterator(); iterator.hasNext();) {
			String varName = (String) iterator.next();
			DataObject varObj = new DataObject();
			Object varValue = para.get(varName);
			if ("_bt_objectid".equals(varName)) {
				// substring(10) drops the first ten characters, so _bt_objectid gives id; the same
				// cut on _bt_createtimemin and _bt_createtimemax below gives timemin and timemax.
				varObj.put("varname", varName.substring(10));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setPdid(\"" + varValue + "\")");
			} else if ("_bt_appid".equals(varName)) {
				varObj.put("varname", "Appid");
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setAppid(\"" + varValue + "\")");
			} else if (varName.startsWith("_flag_")) {

				if ("_flag_includewatting".equals(varName)) {
					varObj.put("varname", "includeWAITING");
					varObj.put("varvalue", varValue);
					// The expression quotes the value, so a false flag shows as
					// includeWAITING("false").
					varObj.put("expression", "includeWAITING(\"" + varValue + "\")");
				} else if ("_flag_includedoing".equals(varName)) {
					varObj.put("varname", "includeDOING");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeDOING(\"" + varValue + "\")");
				} else if ("_flag_includealldone".equals(varName)) {
					varObj.put("varname", "includeAlldone");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeAlldone(\"" + varValue + "\")");
				} else if ("_flag_includefailed_by_bkoreport_nothingdone".equals(varName)) {
					varObj.put("varname", "includeFAILED_BY_BKOREPORT_NOTHINGDONE");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_BKOREPORT_NOTHINGDONE(\"" + varValue + "\")");
				} else if ("_flag_includefailed_by_bkoexception".equals(varName)) {
					varObj.put("varname", "includeFAILED_BY_BKOEXCEPTION");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_BKOEXCEPTION(\"" + varValue + "\")");
				} else if ("_flag_includefailed_by_cancel_required".equals(varName)) {
					varObj.put("varname", "includeFAILED_BY_CANCEL_REQUIRED");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeFAILED_BY_CANCEL_REQUIRED(\"" + varValue + "\")");
				} else if ("_flag_includeaborted".equals(varName)) {
					varObj.put("varname", "includeABORTED");
					varObj.put("varvalue", varValue);
					varObj.put("expression", "includeABORTED(\"" + varValue + "\")");
				}
			} else if ("_bt_createtimemin".equals(varName)) {
				varObj.put("varname", varName.substring(10));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setCreatetimeMin(\"" + varValue + "\")");
			} else if ("_bt_createtimemax".equals(varName)) {
				varObj.put("varname", varName.substring(10));
				varObj.put("varvalue", varValue);
				varObj.put("expression", "setCreatetimeMax(\"" + varValue + "\")");
			}
			if (varObj.size() != 0) {
				vds.addRow(varObj);
			}
		}

		// The rows reach the page under the name vds.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewBLQueryCondition.jsp", "vds", vds);
	}

}
