/*
 * Web handlers for worklist (to-do) screens that pass the request parameters and current user to a
 * workflow business object through doMethod, then either write a JSON or text body and return null
 * or forward the result to a JSP. Worklist rows from the "worklistds" store are turned into JSON
 * arrays by dsToJArr. The "_process_"-prefixed parameters, "_config_adid" and "scope" are packed
 * by parseVarToJSONObj into the "query_condition" request attribute for the pages.
 * fwWFQueryCondition turns the same prefixed parameters into rows of expression strings.
 * exportWorklistByUser streams an Excel workbook straight into the response body.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.ExcelTool;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every public handler takes request, response and para, and creates a fresh BPO on each call, so
 * the class keeps no fields and no state between requests.
 */
public class WLEngineController extends BizDispatchControler
{
    /**
     * 查询点击指标页面需要显示的几条
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView queryWorklist(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // The flag is later compared with "true" exactly, so any other value, including a missing
        // one (defaulting to "false") or "TRUE", leaves tlsj out of every JSON row.
        String showtlsj = para.getString("showtlsj", "false");
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataStore worklistDs = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklist", para, getUser(request)).getDataStore(
            "worklistds");
        String returnStr = "";
        // A null store or one with zero rows leaves returnStr empty, so the client receives an
        // empty body rather than "[]".
        if (worklistDs != null && worklistDs.rowCount() > 0)
        {
            JSONArray jarr = dsToJArr(worklistDs, showtlsj);
            returnStr = jarr.toString();
        }
        // Returning null after writing the body tells Spring MVC that the response is already
        // handled and no view should be rendered.
        ActionUtil.writeMessageToResponse(response, returnStr);
        return null;
    }
    
    /**
     * 分页显示待办事项列表
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwDispAllWorklistRes(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        String showtlsj = para.getString("showtlsj", "false");
        BPO ibpo = newBPO(WLEngineBPO.class);
        // The condition JSON is built from para before the business call and is only stored as the
        // query_condition attribute for the page.
        JSONObject jobj = parseVarToJSONObj(para);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklist", para, getUser(request));
        request.setAttribute("query_condition", jobj.toString());
        // The default "3" matches the one parseVarToJSONObj puts into query_condition, so the
        // attribute and the JSON agree when scope is absent.
        request.setAttribute("scope", para.getString("scope", "3"));  //将作用域传入查询页面
        // With showtlsj equal to "true" the page variant with the tlsj column is used; every other
        // value falls back to pageMoreWorkList.jsp.
        return showtlsj.equals("true") ? forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/pageMoreWorkListWithtlsj.jsp", result)
            : forward(GlobalNames.DEFAULT_BIZ,
                "/jsp/workflow/pageMoreWorkList.jsp", result);
    }
    
    /**
     * 分页显示ADC的待办
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwWorklistForAggDisp(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO ibpo = newBPO(WLEngineBPO.class);
        JSONObject jobj = parseVarToJSONObj(para);
        // Unlike fwDispAllWorklistRes, this calls queryWorklistForAd and always uses one page,
        // whatever showtlsj holds.
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklistForAd", para, getUser(request));
        request.setAttribute("query_condition", jobj.toString());
        return forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/viewWorklistForAgg.jsp", result);
    }
    
    /**
     * 查询ADC待办
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwWorklistForAggDeal(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        para.getString("showtlsj", "false");
        BPO ibpo = newBPO(WLEngineBPO.class);
        JSONObject jobj = parseVarToJSONObj(para);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklistForAd", para, getUser(request));
        DataStore worklistDs = result.getDataStore("worklistds");
        // "false" is passed literally, so these rows never carry tlsj; the attribute holds the
        // JSONArray object itself, not its string form.
        JSONArray worklistArr = dsToJArr(worklistDs, "false");
        request.setAttribute("worklistStr", worklistArr);
        
        BPO mbpo = newBPO(AggregationBPO.class);
        DataObject adcObj = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "getAdcInfo", para, getUser(request));
        // The casts require getAdcInfo to put JSONArray values under "btnsarr" and "btnspicarr"; a
        // value of another type raises ClassCastException here.
        JSONArray btnsArr = (JSONArray) adcObj.get("btnsarr");
        JSONArray btnsPicArr = (JSONArray) adcObj.get("btnspicarr");
        String adcurl = adcObj.getString("adcurl");
        request.setAttribute("btnsArr", btnsArr);
        request.setAttribute("btnsPicArr", btnsPicArr);
        request.setAttribute("adcurl", adcurl);
        request.setAttribute("query_condition", jobj.toString());
        return forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/dealWorklistForAgg.jsp", result);
    }
    
    /**
     * 跳转道ADC待办的独立窗口界面
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwWorklistForAggfree(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryInfoForAggfree", para, getUser(request));
        // An absent "_process_objectid" gives poid as an empty string, which is what the page
        // receives.
        String poid = para.getString("_process_objectid", "");
        // The URL is read from the "afcurl" key of the result and exposed under the same attribute
        // name.
        request.setAttribute("afcurl", result.getString("afcurl"));
        request.setAttribute("poid", poid);
        // This forward passes no result object; the page gets only the afcurl and poid attributes
        // set above.
        return forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/pageAggFree.jsp");
    }
    
    /**
     * 完成ADC待办任务
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView completeAggTask(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO mbpo = newBPO(AggregationBPO.class);
        mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "completeAggTask", para,
            getUser(request));
        // The body always reports executeResult "true" once doMethod returns; if doMethod throws,
        // the exception propagates and this body is never written.
        JSONObject jobj = new JSONObject();
        jobj.put("executeResult", "true");
        jobj.put("executeDetail", "");
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 刷新待办ADC界面，待办列表
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView queryWorklistForADC(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        para.getString("showtlsj", "false");
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataStore worklistDs = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklistForAd", para, getUser(request)).getDataStore(
            "worklistds");
        // No row check is made here, so an empty store is sent as "[]", unlike queryWorklist,
        // which sends an empty body.
        JSONArray worklistArr = dsToJArr(worklistDs, "false");
        ActionUtil.writeMessageToResponse(response, worklistArr.toString());
        return null;
    }
    
    /**
     * 分页查询AD的待办数据
     */
    public ModelAndView queryWorklistForAD(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "queryWorklistForAd", para, getUser(request));
        // The query result is handed to the inherited fillData, which builds the response.
        return fillData(request, response, result);
    }
    
    /**
     * 查找外部查询的查询条件
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView fwWFQueryCondition(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // Each recognised parameter becomes one row with varname, varvalue and expression, and the
        // rows follow the iteration order of para's keys.
        DataStore vds = new DataStore(); //条件表达式设计
        Iterator<?> iterator = para.keySet().iterator();
        while (iterator.hasNext())
        {
            String varName = (String) iterator.next();
            DataObject varObj = new DataObject();
            Object varValue = para.get(varName);
            //流程参数
            if (varName.startsWith("_process_")
                && !"_process_appid".equals(varName)
                && !"_process_tdid".equals(varName))
            {
                if ("_process_potypeid".equals(varName))
                {
                    // The type id and object id merge into one "poid" row; for example potypeid
                    // "A" and objectid "7" give varvalue "A,7" and expression setPoid("A","7").
                    String potypeid = para.getString("_process_potypeid");
                    varObj.put("varname", "poid");
                    String objectid = para.getString("_process_objectid");
                    varObj.put("varvalue", potypeid + "," + objectid);
                    varObj.put("expression", "setPoid(\"" + potypeid + "\","
                        + "\"" + objectid + "\")");
                }
                else if ("_process_objectid".equals(varName))
                {
                    // The object id already appears inside the poid row, so it is skipped;
                    // continue also bypasses the addRow step.
                    continue;
                }
                else
                {
                    // substring(9) strips the nine-character "_process_" prefix; for example
                    // "_process_amount" with value 100 gives varname "amount" and expression
                    // addPV("amount","100").
                    varObj.put("varname", varName.substring(9));
                    varObj.put("varvalue", varValue);
                    varObj
                        .put("expression", "addPV(\"" + varName.substring(9)
                            + "\",\"" + varValue + "\")");
                }
                
            }
            else if ("_process_appid".equals(varName))
            {
                // "_process_appid" becomes varname "appid" with expression setAppid("<value>").
                varObj.put("varname", varName.substring(9));
                varObj.put("varvalue", varValue);
                varObj.put("expression", "setAppid(\"" + varValue + "\")");
            }
            else if ("_process_tdid".equals(varName))
            {
                // "_process_tdid" becomes varname "tdid", but its expression calls setPdid.
                varObj.put("varname", varName.substring(9));
                varObj.put("varvalue", varValue);
                varObj.put("expression", "setPdid(\"" + varValue + "\")");
            }
            // Only branches that filled varObj add a row, so parameters outside the "_process_"
            // family never reach the page.
            if (varObj.size() != 0)
            {
                vds.addRow(varObj);
            }
        }
        return forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/viewWFQueryCondition.jsp", "vds", vds);
    }
    
    /*
     * 将待办列表转换为josnarr
     */
    private JSONArray dsToJArr(DataStore vds, String showtlsj)
        throws AppException, JSONException
    {
        JSONArray jarr = new JSONArray();
        // Each store row becomes one JSON object in the same order; the "witype" column is sent
        // under the key "dealtype".
        for (int i = 0; i < vds.rowCount(); i++)
        {
            JSONObject jobj = new JSONObject();
            jobj.put("groupid", vds.getString(i, "groupid"));
            jobj.put("dealtype", vds.getString(i, "witype"));
            jobj.put("tid", vds.getString(i, "tid"));
            jobj.put("label", vds.getString(i, "label"));
            jobj.put("alarmtype", vds.getString(i, "alarmtype"));
            jobj.put("adid", vds.getString(i, "adid"));
            // tctime is formatted to minute precision, for example "2020-01-31 09:05".
            jobj.put("tctime", vds.getDateToString(i, "tctime",
                "yyyy-MM-dd HH:mm"));
            if (showtlsj.equals("true") == true)
            {
                // tlsj is read through the row object with a default of "", so a row without the
                // value still gets an empty tlsj entry.
                String tlsj = vds.get(i).getString("tlsj", "");
                jobj.put("tlsj", tlsj);
            }
            jobj.put("title", vds.getString(i, "title"));
            jobj.put("piid", vds.getString(i, "piid"));
            jarr.put(jobj);
        }
        return jarr;
        
    }
    
    /*
     * 解析传来的参数为json
     */
    private JSONObject parseVarToJSONObj(DataObject para)
        throws AppException, JSONException
    {
        // Each fixed key defaults to "", so a value that is absent or empty is left out by the
        // checks below.
        String appid = para.getString("_process_appid", "");
        String pdid = para.getString("_process_tdid", "");
        String adid = para.getString("_config_adid", "");
        String potypeid = para.getString("_process_potypeid", "");
        String poid = para.getString("_process_objectid", "");
        JSONObject jobj = new JSONObject();
        if (appid != null && !"".equals(appid))
            jobj.put("_process_appid", appid);
        if (pdid != null && !"".equals(pdid))
            jobj.put("_process_tdid", pdid);
        if (adid != null && !"".equals(adid))
            jobj.put("_config_adid", adid);
        if (potypeid != null && !"".equals(potypeid))
            jobj.put("_process_potypeid", potypeid);
        if (poid != null && !"".equals(poid))
            jobj.put("_process_objectid", poid);
        // scope is always present in the JSON, defaulting to "3".
        jobj.put("scope", para.getString("scope", "3"));
        // This loop puts every "_process_" key with its raw value, overwriting the string put
        // above and adding other process keys, so such a key with an empty value still appears;
        // the emptiness check therefore only decides whether "_config_adid" appears.
        Iterator<?> iterator = para.keySet().iterator();
        while (iterator.hasNext())
        {
            String varName = (String) iterator.next();
            if (varName.startsWith("_process_"))
            {
                Object varValue = para.get(varName);
                jobj.put(varName, varValue);
            }
        }
        return jobj;
    }
    
    /**
     * 获取聚合的标题和地址
     */
    public final ModelAndView getAdInforByAdid(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // The business object's "url" value is returned to the client under the key "adurl"
        // alongside the title.
        BPO ibpo = newBPO(AggregationBPO.class);
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "getAdInforByAdid", para, getUser(request));
        String title = vdo.getString("title");
        String url = vdo.getString("url");
        JSONObject jobj = new JSONObject();
        jobj.put("title", title);
        jobj.put("adurl", url);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 获取聚合的标题和待办摘要
     */
    public ModelAndView getAggInfoByAdid(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // The title and jjfs values come from WLEngineBPO's getAggInfoByAdid and are sent as a
        // two-key JSON object.
        BPO mbpo = newBPO(WLEngineBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "getAggInfoByAdid", para, getUser(request));
        String title = result.getString("title");
        String jjfs = result.getString("jjfs");
        JSONObject jobj = new JSONObject();
        jobj.put("title", title);
        jobj.put("jjfs", jjfs);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 导出用户的所有待办，给文件操作用
     */
    public final ModelAndView exportWorklistByUser(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO mbpo = newBPO(WLEngineBPO.class);
        // calling BPO method
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "exportWorklistByUser", para, getUser(request));
        DataStore wlds = result.getDataStore("wlds");
        // define output stream
        response.reset();
        response.setContentType("application/x-download");
        String username = getUser(request).getUsername();
        // The name is built from the username; names longer than 150 characters are re-coded from
        // GBK bytes read as ISO-8859-1, and shorter ones are URL-encoded as UTF-8, where a space
        // becomes "+".
        String fileName = username + "的所有待办事项导出.xls";
        // should support chinese language
        if (fileName.length() > 150)
            fileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
        else
            fileName = URLEncoder.encode(fileName, "UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename="
            + fileName);
        // From this point the workbook writes directly into the response body, so a later
        // exception leaves a partial download.
        OutputStream out = response.getOutputStream();
        
        // create workbook
        WritableWorkbook wwb = ExcelTool.createWorkbook(out);
        
        // 表头列定义
        DataStore tableinfo = new DataStore();
        
        // Each tableinfo row describes one sheet column: name is the key read from wlds,
        // columnName is the header text, and the row order is the column order; only wltimecount
        // is typed "number".
        DataObject wltimecount_obj = new DataObject();
        wltimecount_obj.put("name", "wltimecount");
        wltimecount_obj.put("columnName", "待办事项创建天数");
        wltimecount_obj.put("type", "number");
        // mask holds the four-letter string "null", not a Java null.
        wltimecount_obj.put("mask", "null");
        wltimecount_obj.put("length", "2");
        tableinfo.addRow(wltimecount_obj);
        
        DataObject piid_obj = new DataObject();
        piid_obj.put("name", "piid");
        piid_obj.put("columnName", "业务流水号");
        piid_obj.put("type", "string");
        piid_obj.put("mask", "null");
        piid_obj.put("length", "2");
        tableinfo.addRow(piid_obj);
        
        DataObject pdlabel_obj = new DataObject();
        pdlabel_obj.put("name", "pdlabel");
        pdlabel_obj.put("columnName", "业务名称");
        pdlabel_obj.put("type", "string");
        pdlabel_obj.put("mask", "null");
        pdlabel_obj.put("length", "2");
        tableinfo.addRow(pdlabel_obj);
        
        DataObject bljgid_obj = new DataObject();
        bljgid_obj.put("name", "bljgid");
        bljgid_obj.put("columnName", "办理机构编号");
        bljgid_obj.put("type", "string");
        bljgid_obj.put("mask", "null");
        bljgid_obj.put("length", "2");
        tableinfo.addRow(bljgid_obj);
        
        DataObject tdlabel_obj = new DataObject();
        tdlabel_obj.put("name", "tdlabel");
        tdlabel_obj.put("columnName", "任务名称");
        tdlabel_obj.put("type", "string");
        tdlabel_obj.put("mask", "null");
        tdlabel_obj.put("length", "2");
        tableinfo.addRow(tdlabel_obj);
        
        DataObject description_obj = new DataObject();
        // The trailing underscore is part of the key and must match the column name in wlds, or
        // that column is left without data.
        description_obj.put("name", "description_");
        description_obj.put("columnName", "待办事项");
        description_obj.put("type", "string");
        description_obj.put("mask", "null");
        description_obj.put("length", "2");
        tableinfo.addRow(description_obj);
        
        DataObject task_create_time_obj = new DataObject();
        task_create_time_obj.put("name", "task_create_time");
        task_create_time_obj.put("columnName", "待办事项创建时间");
        // The creation time is exported as a string column, so no date mask is applied.
        task_create_time_obj.put("type", "string");
        task_create_time_obj.put("mask", "null");
        task_create_time_obj.put("length", "2");
        tableinfo.addRow(task_create_time_obj);
        
        DataObject pdid_obj = new DataObject();
        pdid_obj.put("name", "pdid");
        pdid_obj.put("columnName", "业务编号");
        pdid_obj.put("type", "string");
        pdid_obj.put("mask", "null");
        pdid_obj.put("length", "2");
        tableinfo.addRow(pdid_obj);
        
        DataObject pdaid_obj = new DataObject();
        pdaid_obj.put("name", "pdaid");
        pdaid_obj.put("columnName", "流程版本编号");
        pdaid_obj.put("type", "string");
        pdaid_obj.put("mask", "null");
        pdaid_obj.put("length", "2");
        tableinfo.addRow(pdaid_obj);
        
        DataObject tpid_obj = new DataObject();
        tpid_obj.put("name", "tpid");
        tpid_obj.put("columnName", "任务编号");
        tpid_obj.put("type", "string");
        tpid_obj.put("mask", "null");
        tpid_obj.put("length", "2");
        tableinfo.addRow(tpid_obj);
        
        DataObject task_appid_obj = new DataObject();
        task_appid_obj.put("name", "task_appid");
        task_appid_obj.put("columnName", "所属系统");
        task_appid_obj.put("type", "string");
        task_appid_obj.put("mask", "null");
        task_appid_obj.put("length", "2");
        tableinfo.addRow(task_appid_obj);
        
        // The sheet is named after the user, like the file name.
        WritableSheet ws = ExcelTool.createSheet(wwb, username + "的所有待办事项", 1);
        // The headers always go to row 0, and data starts at row 1 only when wlds has rows, so an
        // empty export still contains the header row.
        ExcelTool.writeTitleToSheet(ws, 0, tableinfo);
        if (wlds != null && wlds.rowCount() > 0)
        {
            ExcelTool.writeDataStoreToSheet(ws, 1, tableinfo, wlds);
        }
        
        // The workbook is written and closed before the stream is closed, because it writes into
        // out; reversing the order would lose the file contents.
        ExcelTool.writeWbootAndClose(wwb);
        ExcelTool.closeOutputStream(out);
        return null;
    }
    
    /**
     * 判断是否存在与聚合相关的待办事项
     */
    public ModelAndView existsWorklistAboutAgg(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        BPO mbpo = newBPO(WLEngineBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "existsWorklistAboutAgg", para, getUser(request));
        // The flag string from the business object is written to the client exactly as returned.
        String existsWorklist = result.getString("existsWorklist");
        
        ActionUtil.writeMessageToResponse(response, existsWorklist);
        return null;
    }
    
    /**
     * 按某个用户、某个应用查询在各个流程实例上的任务
     */
    public ModelAndView fwGetAllPIByUserInApp(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // "appid" is overwritten with BusinessNames.APPID, so a value sent by the client never
        // reaches the query.
        para.put("appid", BusinessNames.APPID);
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "getAllPIByUserInApp", para, getUser(request));
        return forward(GlobalNames.DEFAULT_BIZ,
            "/jsp/workflow/pageShowAllPI.jsp", result);
    }
    
    /**
     * 按某个用户、某个应用查询任务
     */
    public ModelAndView queryPi(
        HttpServletRequest request,
        HttpServletResponse response,
        DataObject para) throws Exception
    {
        // As in fwGetAllPIByUserInApp, the application id is forced to BusinessNames.APPID before
        // querying.
        para.put("appid", BusinessNames.APPID);
        BPO ibpo = newBPO(WLEngineBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryPi",
            para, getUser(request));
        return fillData(request, response, result);
    }
}
