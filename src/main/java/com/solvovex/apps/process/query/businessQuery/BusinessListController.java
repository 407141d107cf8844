/*
 * Serves workflow business-instance lists to the browser. Each query method passes the request's
 * parameter object to a BusinessListBPO method by name through doMethod. The result is then
 * handled in one of two ways. A short list is capped, turned into a JSON array by dsToJArr and
 * written straight to the response. A full list gets its status and alarm codes replaced with
 * display labels and is forwarded to a JSP. fwBLQueryCondition does not query: it turns recognised
 * request parameters into rows of name, value and expression text for a condition page.
 */
package com.solvovex.apps.process.query.businessQuery;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class BusinessListController extends BizDispatchControler
{
    /**
     * 取已办事项
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView queryBusinesslist(HttpServletRequest request,
                                          HttpServletResponse response, DataObject para)
                                   throws Exception
	{
		BPO ibpo = newBPO(BusinessListBPO.class);
		// 处理流程变量
		Iterator varKeys = para.keySet().iterator();
		DataStore vards = new DataStore();
		while (varKeys.hasNext())
		{
			String varKey = (String) varKeys.next();
			// Only keys with the 13-character "_process_var_" prefix count; since startsWith
			// holds, indexOf is 0, so "_process_var_city" yields varname "city".
			if (varKey.startsWith("_process_var_"))
			{
				DataObject varObj = new DataObject();
				varObj.put("varvalue", para.get(varKey));
				varObj.put("varname", varKey.substring(varKey
						.indexOf("_process_var_") + 13));
				vards.addRow(varObj);
			}
		}
		// Puts the collected variables back into para so the BPO query receives them; this
		// replaces any "vards" value the request already carried.
		para.put("vards", vards);

		// 取已办事项
		DataStore pilistDs = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"queryBusinesslist", para, getUser(request))
				.getDataStore("pilist");

		// This empty store is always replaced by one of the branches below.
		DataStore returnVds = new DataStore();

		// 返回50笔业务
		if (pilistDs.rowCount() > 50)
		{
			// Keeps the 50 rows starting at row 0 for the short list; fwbusinessListRes serves the
			// uncapped list.
			returnVds = pilistDs.subDataStore(0, 50);
		}
		else
		{
			returnVds = pilistDs;
		}

		// With no rows the client receives an empty body, not "[]".
		String returnStr = "";
		// ds转为json字符串
		if (returnVds != null && returnVds.rowCount() > 0)
		{
			// 把vds转成json格式字符串，传给前台
			JSONArray jarr = dsToJArr(returnVds);

			returnStr = jarr.toString();
		}

		ActionUtil.writeMessageToResponse(response, returnStr);

		// Returning null tells Spring MVC the response was written here and no view should be
		// rendered.
		return null;
	}

    /**
     *
     * 功能描述：更多按钮点击后，查询所有当前业务
     *
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwbusinessListRes(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception
            {

		// Builds "vards" and runs the same BPO query as queryBusinesslist, but keeps every row and
		// renders a page instead of JSON.
		BPO ibpo = newBPO(BusinessListBPO.class);
		// 处理流程变量
		Iterator varKeys = para.keySet().iterator();
		DataStore vards = new DataStore();
		while (varKeys.hasNext()) {
			String varKey = (String) varKeys.next();
			if (varKey.startsWith("_process_var_")) {
				DataObject varObj = new DataObject();
				varObj.put("varvalue", para.get(varKey));
				varObj.put("varname", varKey.substring(varKey
						.indexOf("_process_var_") + 13));
				vards.addRow(varObj);
			}
		}
		para.put("vards", vards);

		// 取已办事项
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"queryBusinesslist", para, getUser(request));

		// 得到所有的已办业务
		DataStore pilist = result.getDataStore("pilist");
		// Codes are replaced in place with labels; a pistatus or alarmtype outside "1"-"3" or
		// "0"-"2" is left as the raw code.
		for (int i = 0; i < pilist.rowCount(); i++) {
			String pistatus = pilist.getString(i, "pistatus");
			if (pistatus.equals("1")) {
				pilist.put(i, "pistatus", "在办");
			} else if (pistatus.equals("2")) {
				pilist.put(i, "pistatus", "办结");
			} else if (pistatus.equals("3")) {
				pilist.put(i, "pistatus", "终止");
			}
			String alarmtype = pilist.getString(i, "alarmtype");
			if (alarmtype.equals("0")) {
				pilist.put(i, "alarmtype", "正常");
			} else if (alarmtype.equals("1")) {
				pilist.put(i, "alarmtype", "告警");
			} else if (alarmtype.equals("2")) {
				pilist.put(i, "alarmtype", "超期");
			}
		}

		// 跳转到 更多的已办业务页面
		String returnPage = "/jsp/workflow/pageMoreBusiness.jsp";
		// Forwards the whole BPO result, from which pilist was read, to the same JSP that
		// fwbusinessListResFinished uses.
		return forward(GlobalNames.DEFAULT_BIZ, returnPage, result);

	}

    /**
     * Converts each row into a JSON object with six keys, keeping status and alarm codes raw,
     * unlike the forwarding methods. Times are formatted as "yyyy-MM-dd HH:mm:ss"; the formatter
     * is created per call.
     */
    private JSONArray dsToJArr(DataStore vds) throws AppException,
			JSONException {
		/*
		 * 返回值：（和jsp里的一致） piid varchar -流程实例ID pdlabel varchar -流程定义标签
		 * pistatus varchar -流程实例状态（1:活起（在办） 2:活起（办结）3：异常结束）petime datetime -结束时间
		 * pctime datetime -开始时间
		 * alarmtype varchar 告警状态（0：正常 1：即将超期 2:已超期）
		 * 
		 */
		JSONArray jarr = new JSONArray();
		// 自定义转换后时间的格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < vds.rowCount(); i++) {
			JSONObject jobj = new JSONObject();
			String piid = vds.getString(i, "piid");
			String pdlabel = vds.getString(i, "pdlabel");
			String pistatus = vds.getString(i, "pistatus");
			Date petime = vds.getDate(i, "petime");
			Date pctime = vds.getDate(i, "pctime");
			String alarmtype = vds.getString(i, "alarmtype");

			jobj.put("piid", piid);
			jobj.put("pdlabel", pdlabel);
			jobj.put("pistatus", pistatus);

			// 这里给petime判断一下空。如果办结了就有。如果是在办那就没有
			if (pistatus.equals("2")) {
				// Only status "2" rows get a formatted end time; for example, a status "1" row
				// gets petime "".
				jobj.put("petime", df.format(petime));
			} else {
				jobj.put("petime", "");
			}
			// pctime is formatted for every row, whatever its status.
			jobj.put("pctime", df.format(pctime));
			jobj.put("alarmtype", alarmtype);

			jarr.put(jobj);
		}
		return jarr;

	}
    
	/**
	 * 个人办理过的已结束任务查询
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryBusinesslistFinished(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO ibpo = newBPO(BusinessListBPO.class);
		// 查询工作流执行历史
			DataStore pilistDs=ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getFinishedTaskAboutHandler", para, getUser(request)).getDataStore("ftaskVds");
			// The three descending sorts run before truncation, so the 20 rows kept below come
			// from the sorted order.
			pilistDs.sortdesc("pistatus").sortdesc("alarmtype").sortdesc("pctime");

			DataStore returnVds = new DataStore();

			// 返回20笔业务
			if (pilistDs.rowCount() > 20) {
				// Caps the short finished list at 20 rows, unlike the 50 of queryBusinesslist.
				returnVds = pilistDs.subDataStore(0, 20);
			} else {
				returnVds = pilistDs;
			}

			String returnStr = "";
			// ds转为json字符串
			if (returnVds != null && returnVds.rowCount() > 0) {
				// 把vds转成json格式字符串，传给前台
				JSONArray jarr = dsToJArr(returnVds);

				returnStr = jarr.toString();
			}

			ActionUtil.writeMessageToResponse(response, returnStr);

			return null;

	}

	/**
	 * 个人办理过的全部已结任务
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwbusinessListResFinished(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {

		// Uses the same BPO method and sort as queryBusinesslistFinished, so the page lists rows
		// in the order the short list showed.
		BPO ibpo = newBPO(BusinessListBPO.class);
		DataStore pilist=ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getFinishedTaskAboutHandler", para, getUser(request)).getDataStore("ftaskVds");
			pilist.sortdesc("pistatus").sortdesc("alarmtype").sortdesc("pctime");
		
		// 得到所有的已办业务
		for (int i = 0; i < pilist.rowCount(); i++) {
			String pistatus = pilist.getString(i, "pistatus");
			if (pistatus.equals("1")) {
				pilist.put(i, "pistatus", "在办");
			} else if (pistatus.equals("2")) {
				pilist.put(i, "pistatus", "办结");
			} else if (pistatus.equals("3")) {
				pilist.put(i, "pistatus", "终止");
			}
			String alarmtype = pilist.getString(i, "alarmtype");
			if (alarmtype.equals("0")) {
				pilist.put(i, "alarmtype", "正常");
			} else if (alarmtype.equals("1")) {
				pilist.put(i, "alarmtype", "告警");
			} else if (alarmtype.equals("2")) {
				pilist.put(i, "alarmtype", "超期");
			}
		}

		// 跳转到 更多的已办业务页面
		String returnPage = "/jsp/workflow/pageMoreBusiness.jsp";
		// Unlike fwbusinessListRes, only the relabelled pilist is forwarded, under the key
		// "pilist".
		return forward(GlobalNames.DEFAULT_BIZ, returnPage, "pilist", pilist);

	}
	
	/**
	 * 
	* 功能描述：展示查询条件
	*
	* @param request
	* @param response
	* @param para
	* @return
	* @throws Exception
	 */
	 public ModelAndView fwBLQueryCondition(HttpServletRequest request,HttpServletResponse response,DataObject para )throws Exception
	 {
		 // Any key matching no branch leaves varObj empty, and the size check below drops it.
		 DataStore vds =new DataStore();
		 for(Iterator iterator = para.keySet().iterator();iterator.hasNext();)
		 {
			 String varName = (String)iterator.next();
			 DataObject varObj = new DataObject();
			 Object varValue = para.get(varName);
			 if("_business_pdid".equals(varName)){
				 // substring(10) strips the 10-character "_business_" prefix, so "_business_pdid"
				 // is shown as "pdid".
				 varObj.put("varname", varName.substring(10));
				 varObj.put("varvalue", varValue);
				 varObj.put("expression", "setPdid(\""+varValue+"\")");
			 }
			 else if(varName.startsWith("_process_")){
				 // The object id is shown as "poid", and its expression pairs it with
				 // "_process_potypeid", which defaults to "" when absent.
				 if("_process_objectid".equals(varName)){
					 varObj.put("varname", "poid");
					 varObj.put("varvalue", varValue);
					 String potypeid =para.getString("_process_potypeid", "");
					 varObj.put("expression", "setPoid(\""+potypeid+"\",\""+varValue+"\")");
				 }
				 else
				 {
					 // Strips the 9-character "_process_" prefix. "_process_potypeid" also lands
					 // here as its own row, and "_process_var_city" becomes "var_city".
					 varObj.put("varname", varName.substring(9));
					 varObj.put("varvalue", varValue);
					 varObj.put("expression", "addPV(\""+varName.substring(9)+"\",\""+varValue+"\")");
				 }
			 }
			 else if("_business_starttimeMax".equals(varName)){
				 varObj.put("varname", varName.substring(10));
				 varObj.put("varvalue", varValue);
				 varObj.put("expression", "setStarttimeMax(\""+varValue+"\")");
			 }
			 else if("_business_starttimeMin".equals(varName)){
				 varObj.put("varname", varName.substring(10));
				 varObj.put("varvalue", varValue);
				 varObj.put("expression", "setStarttimeMin(\""+varValue+"\")");
			 }
			 else if("_business_endtimeMin".equals(varName)){
				 varObj.put("varname", varName.substring(10));
				 varObj.put("varvalue", varValue);
				 varObj.put("expression", "setEndtimeMin(\""+varValue+"\")");
			 }
			 else if("_business_endtimeMax".equals(varName)){
				 varObj.put("varname", varName.substring(10));
				 varObj.put("varvalue", varValue);
				 varObj.put("expression", "setEndtimeMax(\""+varValue+"\")");
			 }
			 else if(varName.startsWith("_business_include")){
				 // Only these three include flags produce rows; any other "_business_include" key
				 // is dropped.
				 if("_business_includeRunning".equals(varName)){
					 varObj.put("varname", varName.substring(10));
					 varObj.put("varvalue", varValue);
					 varObj.put("expression", "includeRunning(\""+varValue+"\")");
				 }
				 else if("_business_includeFinished".equals(varName)){
					 varObj.put("varname", varName.substring(10));
					 varObj.put("varvalue", varValue);
					 varObj.put("expression", "includeFinished(\""+varValue+"\")");
				 }
				 else if("_business_includeAborted".equals(varName)){
					 varObj.put("varname", varName.substring(10));
					 varObj.put("varvalue", varValue);
					 varObj.put("expression", "includeAborted(\""+varValue+"\")");
				 }
			 }
			 if (varObj.size()!=0){
				 vds.addRow(varObj);
			 }
		 }		
		 return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/viewBLQueryCondition.jsp", "vds", vds);
	 }
	
	 /**
	  * Passes para unchanged to the BPO method and hands its result to fillData.
	  */
	 public ModelAndView queryDPByUserid(HttpServletRequest request,HttpServletResponse response,DataObject para )throws Exception
	 {
		  BPO ibpo = newBPO(BusinessListBPO.class);
		  DataObject result=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryDPByUserid", para,getUser(request));
		  return fillData(request,response, result);
	 }
}
