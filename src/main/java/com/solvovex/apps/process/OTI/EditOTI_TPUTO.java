/*
 * Serves task-node configuration and diagram status for a process instance identified by piid. It
 * reads and validates node labels, descriptions, deadlines and assigned users from the bpzone
 * ws_oti_d tables, searches the user table, and checks deadline and warning dates.
 * analysisBPMNElementColor takes the diagram JSON and collects the node ids that are currently
 * running (ti_view joined to task_point) and those already finished (history or archive). It then
 * writes an icon path into each activity: running beats finished, and finished beats untouched.
 * Every query reuses the inherited sql object, so each step sets its SQL and parameters right
 * before executing and reads its result before the next setSql.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.component.bizscene.BizsceneBPO;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.UTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method takes a DataObject of request parameters and returns a DataObject of results
 * built from one or more queries on the shared sql statement.
 */
public class EditOTI_TPUTO extends UTO {

    /**
     * Builds the edit view for one task node from the node row keyed by piid and elementid plus
     * the users assigned to it. When no node row exists, tpdo stays empty, so the label falls back
     * to the elementName parameter, the description to empty, gjts to 0 and yyzb to false.
     */
    public DataObject getSingleOTI_TP(DataObject para) throws AppException, BusinessException {
        String piid = para.getString("piid");
        String elementid = para.getString("elementid");//任务节点elementid
        String elementname = para.getString("elementName");//任务节点名称

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.oti_tp_label elementname,a.task_description, a.cqsj,a.gjts,a.yyzb  ");
        sqlBF.append("    from bpzone.ws_oti_d_tp a ");
        sqlBF.append("     where a.piid = ?  ");
        sqlBF.append("       and a.oti_tp_elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, elementid);
        DataStore tpvds = sql.executeQuery();
        DataObject tpdo = new DataObject();
        if(tpvds != null && tpvds.rowCount() != 0) {
            // Only the first row is used; the piid and elementid pair is expected to pick out a
            // single node.
            tpdo = tpvds.get(0);
        }
        sqlBF.setLength(0);
        // Joins the user table to this node's assignment rows; username is last_ concatenated with
        // first_ through ||.
        sqlBF.append(" select a.last_||a.first_ username,b.userid  ");
        sqlBF.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a,bpzone.ws_oti_d_task_users b ");
        sqlBF.append("     where a.id_ = b.userid  ");
        sqlBF.append("       and b.piid = ?  ");
        sqlBF.append("       and b.oti_tp_elementid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, elementid);
        DataStore uservds = sql.executeQuery();
        DataObject vdo = new DataObject();
        vdo.put("tpinfor", tpvds);
        vdo.put("elementid", elementid);
        //任务节点名称
        vdo.put("elementname", tpdo.getString("elementname",elementname));
        //任务描述
        vdo.put("task_description", tpdo.getString("task_description",""));
        //超期时间
        if(tpdo.containsKey("cqsj")) {
            // Copied only when the node row carries the key, so with no node row the result has no
            // cqsj entry at all.
            vdo.put("cqsj", tpdo.getString("cqsj"));
        }
        //告警天数
        vdo.put("gjts", tpdo.getInt("gjts",0));
        // yyzb is turned into a boolean: only the string "0", which is also the default when
        // absent, maps to false, and any other value such as "1" maps to true.
        String yyzb = tpdo.getString("yyzb","0");
        boolean yyzbboolean = true;
        if(yyzb.equals("0")) {
            yyzbboolean = false;
        }
        vdo.put("yyzb", yyzbboolean);
        vdo.put("userinfor", uservds);
        return vdo;
    }

    /**
     * Searches users by keyword. A non-empty userid is upper-cased and wrapped in %, so "ab"
     * becomes "%AB%" and is matched against id_, last_ or first_. An empty or missing keyword
     * returns every user. Both branches sort by userid.
     */
    public DataObject getUserInfor(DataObject para) throws AppException, BusinessException {
        String userid = para.getString("userid");
        DataStore vds = new DataStore();
        StringBuffer sqlBF = new StringBuffer();
        //关键字查询

        if(userid!= null && !userid.equals("")) {
            sqlBF.setLength(0);
            sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
            sqlBF.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a ");
            sqlBF.append("     where a.id_ like ? or a.last_ like ? or a.first_ like ?  ");
            sqlBF.append("   order by userid	 ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, "%"+userid.toUpperCase()+"%");
            sql.setString(2,  "%" + userid.toUpperCase() + "%");
            sql.setString(3,  "%" + userid.toUpperCase() + "%");
            vds = sql.executeQuery();
        }else {//所有按userid排序
            sqlBF.setLength(0);
            sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
            sqlBF.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a ");
            sqlBF.append("   order by userid	 ");
            sql.setSql(sqlBF.toString());
            vds = sql.executeQuery();
        }

        DataObject vdo = new DataObject();
        vdo.put("userinfor", vds);
        return vdo;
    }

    /**
     * Validates the whole node configuration of a piid. It throws a BusinessException on the first
     * node with an empty label, then on the first assignment row with an empty userid. It returns
     * null when both checks pass, so callers only learn of success through the absence of an
     * exception.
     */
    public DataObject checkOTITPInfor(DataObject para) throws AppException, BusinessException {
        String piid = para.getString("piid");
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.oti_tp_label,a.task_description, a.cqsj,a.gjts  ");
        sqlBF.append("    from bpzone.ws_oti_d_tp a ");
        sqlBF.append("     where a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore tpvds = sql.executeQuery();
        for(int i = 0 ; i < tpvds.rowCount() ; i ++ ){
            String oti_tp_label = tpvds.getString(i,"oti_tp_label");
            if(oti_tp_label == null || oti_tp_label.equals("")){
                throw new BusinessException("存在名称为空的任务，请点击流程图中空白任务配置节点名称。");
            }
        }
        sqlBF.setLength(0);
        // Joins assignments to nodes of the same piid so that the error message can name the
        // node's label.
        sqlBF.append(" select a.userid,b.oti_tp_label  ");
        sqlBF.append("    from bpzone.ws_oti_d_task_users a, bpzone.ws_oti_d_tp b ");
        sqlBF.append("     where a.piid = ?  ");
        sqlBF.append("       and a.oti_tp_elementid = b.oti_tp_elementid  ");
        sqlBF.append("       and b.piid = a.piid  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore uservds = sql.executeQuery();
        for(int j = 0 ; j < uservds.rowCount() ; j ++){
            String userid = uservds.getString(j,"userid");
            if(userid == null || userid.equals("")){
                String oti_tp_label = uservds.getString(j,"oti_tp_label");
                throw new BusinessException("【"+oti_tp_label+"】没有配置责任人，请点击该任务配置责任人。");
            }
        }

        return null;
    }
    //分析BPMN各个组件的颜色
    public DataObject analysisBPMNElementColor(DataObject para) throws Exception{
        // Requires process_data (the diagram JSON) and piid. bpmntype "1" colours nodes by
        // elementid and also marks start events. bpmntype "2" colours by tpid, with elementid
        // history as well. Any other or empty bpmntype returns the JSON unchanged.
        String process_data_str = para.getString("process_data","");
        String piid = para.getString("piid","");
        if(process_data_str == null || "".equals(process_data_str)) {
            throw new BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]为空。");
        }
        if(piid == null || piid.equals("")) {
            bizException("分析bpmn出错，传入的业务流水号为空。");
        }
        String bpmntype = para.getString("bpmntype", "");
        if(bpmntype != null && !"".equals(bpmntype)) {  //bpmntype为空时，不处理，不抛错。
            if("1".equals(bpmntype)) {  //普通的oti流程
                process_data_str = dealBPMNForOTI(piid,process_data_str);
            } else if("2".equals(bpmntype)) {  //业务场景配置的流程
                process_data_str = dealBPMNForBizscene(piid,process_data_str);
            }
        }

        DataObject result = new DataObject();
        result.put("process_data_str", process_data_str);
        return result;
    }

    /**
     * Matches running nodes by elementid and finished nodes through getHiUTList. setUTIconPath and
     * setStartEventBodyColor both change the parsed activities array in place, so the serialized
     * object carries both sets of changes.
     */
    private String dealBPMNForOTI(String piid, String process_data_str) throws com.solvovex.framework.exception.BusinessException, AppException {
        try {
            JSONObject process_jobj = new JSONObject(process_data_str);
            DataStore componentds = getCurrentComponent(piid).getDataStore("componentds");
            List<String> ru_ele_list = new ArrayList<String>();  //根据run表得到的节点数据。
            if(componentds != null && componentds.rowCount() != 0) {
                for(int i = 0 ; i < componentds.rowCount() ; i ++) {
                    String elementid = componentds.getString(i,"elementid");
                    ru_ele_list.add(elementid);
                }
            }
            List<String> hi_ele_list = getHiUTList(piid);  //根据hi表得到的节点数据。
            setUTIconPath(process_jobj.getJSONArray("activities"), ru_ele_list, hi_ele_list, null);  //设置UT组件节点的颜色
            setStartEventBodyColor(process_jobj.getJSONArray("activities"));  //设置开始节点颜色
            return process_jobj.toString();
        } catch (JSONException e) {
            // A parse error or a missing key becomes a BusinessException that quotes the raw
            // input.
            throw new com.solvovex.framework.exception.BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]不是合法的JSON。[process_data]的值为：" + process_data_str);
        }
    }
    /**
     * Matches running nodes by tpid. An activityId counts as finished if it appears in either the
     * tpid history or the elementid history. Start events are not recoloured on this path.
     */
    private String dealBPMNForBizscene(String piid, String process_data_str) throws com.solvovex.framework.exception.BusinessException, AppException {
        try {
            JSONObject process_jobj = new JSONObject(process_data_str);
            DataStore componentds = getCurrentComponent(piid).getDataStore("componentds");
            List<String> ru_ele_list = new ArrayList<String>();  //根据run表得到的节点数据。
            if(componentds != null && componentds.rowCount() != 0) {
                for(int i = 0 ; i < componentds.rowCount() ; i ++) {
                    String tpid = componentds.getString(i,"tpid");
                    ru_ele_list.add(tpid);
                }
            }
            List<String> hi_ele_list = getHiTPList(piid);//根据hi表得到的节点数据。tpid
            List<String> hi_ele_list_byelementid = getHiUTList(piid);//根据hi表得到的节点数据。elementid
            setUTIconPath(process_jobj.getJSONArray("activities"), ru_ele_list, hi_ele_list,hi_ele_list_byelementid);  //设置UT组件节点的颜色
            return process_jobj.toString();
        } catch (JSONException e) {
            throw new com.solvovex.framework.exception.BusinessException("分析BPMN各个组件的颜色时出错：入参[process_data]不是合法的JSON。[process_data]的值为：" + process_data_str);
        }
    }

    /**
     * Returns the elementid and tpid of each task point that has a ti_view row for this piid,
     * wrapped under componentds; both callers treat these as the currently running nodes.
     */
    private DataObject getCurrentComponent(String piid) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select b.elementid, b.tpid  ");
        sqlBF.append("     from bpzone.ti_view a, bpzone.task_point b  ");
        sqlBF.append("    where a.tpid = b.tpid  ");
        sqlBF.append("      and a.piid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore componentds = sql.executeQuery();

        DataObject result = new DataObject();
        result.put("componentds", componentds);
        return result;
    }

    /**
     * Collects the distinct elementids of finished tasks. For an archived instance it looks up
     * each archived task's task_def_key_ in task_point, one query per task, keeping the first
     * match. Otherwise it joins the history task table to task_point. Duplicates, such as a node
     * finished twice, are dropped, and the order of first appearance is kept.
     */
    private List<String> getHiUTList(String piid) throws AppException {
        List<String> hi_ele_list = new ArrayList<String>();
        StringBuffer sqlBF = new StringBuffer();
        DataStore eleds = new DataStore();
        ProcessTool ptool = new ProcessTool();
        if(ptool.isPIArchive(piid)){//已经归档的piid
            DataStore tisds = new BizsceneBPO().getArchiveTIDS(piid);
            for(int i = 0 ; i < tisds.rowCount() ; i ++) {
                sqlBF.setLength(0);
                sqlBF.append("select a.elementid from bpzone.task_point a where a.task_def_key_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tisds.getString(i,"task_def_key_"));
                DataStore vds = sql.executeQuery();
                if(vds != null && vds.rowCount() != 0) {
                    DataObject vdo = new DataObject();
                    vdo.put("elementid",vds.getString(0,"elementid"));
                    eleds.addRow(vdo);
                }
            }
        }else {//未归档的piid
            sqlBF.setLength(0);
            sqlBF.append("select b.elementid    ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst a , ");
            sqlBF.append("     bpzone.task_point b  ");
            sqlBF.append("where a.task_def_key_=b.task_def_key_ ");
            // Tasks without an end_time_ are still open and are left to the running set instead.
            sqlBF.append("      and a.end_time_ is not null ");
            sqlBF.append("      and a.proc_inst_id_=?  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            eleds = sql.executeQuery();
        }
        if(eleds != null && eleds.rowCount() != 0) {
            for(int i = 0 ; i < eleds.rowCount() ; i ++) {
                String elementid = eleds.getString(i,"elementid");
                if(!hi_ele_list.contains(elementid)) {
                    hi_ele_list.add(elementid);
                }
            }
        }

        return hi_ele_list;
    }

    /**
     * Works like getHiUTList on the same archive or history sources, but yields distinct tpids
     * instead of elementids.
     */
    private List<String> getHiTPList(String piid) throws AppException {
        List<String> hi_ele_list = new ArrayList<String>();
        StringBuffer sqlBF = new StringBuffer();
        DataStore tpds = new DataStore();
        ProcessTool ptool = new ProcessTool();
        if(ptool.isPIArchive(piid)){//已经归档的piid
            DataStore tisds = new BizsceneBPO().getArchiveTIDS(piid);
            for(int i = 0 ; i < tisds.rowCount() ; i ++) {
                sqlBF.setLength(0);
                sqlBF.append("select a.tpid from bpzone.task_point a where a.task_def_key_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tisds.getString(i,"task_def_key_"));
                DataStore vds = sql.executeQuery();
                if(vds != null && vds.rowCount() != 0) {
                    DataObject vdo = new DataObject();
                    vdo.put("tpid",vds.getString(0,"tpid"));
                    tpds.addRow(vdo);
                }
            }
        }else {//未归档的piid
            sqlBF.setLength(0);
            sqlBF.append("select b.tpid    ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst a , ");
            sqlBF.append("     bpzone.task_point b  ");
            sqlBF.append("where a.task_def_key_=b.task_def_key_ ");
            sqlBF.append("      and a.end_time_ is not null ");
            sqlBF.append("      and a.proc_inst_id_=?  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            tpds = sql.executeQuery();
        }
        if(tpds != null && tpds.rowCount() != 0) {
            for(int i = 0 ; i < tpds.rowCount() ; i ++) {
                String tpid = tpds.getString(i,"tpid");
                if(!hi_ele_list.contains(tpid)) {
                    hi_ele_list.add(tpid);
                }
            }
        }

        return hi_ele_list;
    }

    /**
     * Sets ut_icon_path on every activity by priority: the running list wins, then either finished
     * list, and otherwise the not-done icon. For example, an activityId found in both ru_ele_list
     * and hi_ele_list gets the RU icon. A null or empty list simply never matches, which is why
     * dealBPMNForOTI can pass null as the second history list.
     */
    private void setUTIconPath(JSONArray jarr, List<String> ru_ele_list, List<String> hi_ele_list,List<String> hi_ele_list_byelementid) throws AppException, BusinessException {
        for(int i = 0; i < jarr.length() ; i ++) {
            try {
                JSONObject jobj = (JSONObject)jarr.get(i);

                // getString throws JSONException when activityId is missing, and that aborts the
                // whole pass with a BusinessException.
                String activity_id = jobj.getString("activityId");
                if(ru_ele_list != null && ru_ele_list.size() > 0 && ru_ele_list.contains(activity_id)) {
                    jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_RU);
                } else if((hi_ele_list != null && hi_ele_list.size() > 0 && hi_ele_list.contains(activity_id)) ||
                        (hi_ele_list_byelementid != null && hi_ele_list_byelementid.size() > 0 && hi_ele_list_byelementid.contains(activity_id))) {  //this if is for hi_ele_list and hi_ele_list_byelementid
                    jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_HI);
                } else {
                    jobj.put("ut_icon_path", DWProcessDiagramConfig.UT_ICON_PATH_NODONE);
                }
            } catch (JSONException e) {
                throw new com.solvovex.framework.exception.BusinessException("分析BPMN各个组件的颜色时出错：BPMN数据不是合法的JSON格式。BPMN值为：" + jarr.toString());
            }
        }
    }

    /**
     * properties is itself a JSON string, so it is parsed a second time to read its type. Only
     * activities of type startEvent get start_event_body_color; all others are left untouched. An
     * activity lacking properties or type throws and stops the loop.
     */
    private void setStartEventBodyColor(JSONArray jarr) throws AppException, BusinessException {
        for(int i = 0; i < jarr.length() ; i ++) {
            try {
                JSONObject jobj = (JSONObject)jarr.get(i);

                String properties = jobj.getString("properties");
                if(properties != null && !"".equals(properties)) {
                    String activity_type = new JSONObject(properties).getString("type");
                    if(activity_type != null && "startEvent".equals(activity_type)) {
                        jobj.put("start_event_body_color", DWProcessDiagramConfig.START_EVENT_BODY_COLOR_SELECTED);
                    }
                }
            } catch (JSONException e) {
                throw new com.solvovex.framework.exception.BusinessException("分析BPMN各个组件的颜色时出错：BPMN数据不是合法的JSON格式。BPMN值为：" + jarr.toString());
            }
        }
    }

    /**
     * Returns the direct children named elementName of the process element, followed by those
     * found one level down inside each subProcess child; subProcesses nested deeper are not
     * searched.
     */
    public static List<Element> getAllElement(Element processEle, String elementName) {
        List<Element> eles = processEle.elements(elementName);
        List<Element> subprocessEles = processEle.elements("subProcess");
        List<Element> subEles = new ArrayList<Element>();
        for(int i =0 ; i < subprocessEles.size() ; i ++) {
            Element subprocessEle = subprocessEles.get(i);
            subEles.addAll(subprocessEle.elements(elementName));
        }
        List<Element> listFinal = new ArrayList<Element>();
        listFinal.addAll(eles);
        listFinal.addAll(subEles);
        return listFinal;
    }

    //校验告警日期和时间是否有效
    public DataObject checkTime(DataObject para) throws AppException, BusinessException {
        // Returns msg "true" when cqsj is absent or the instance's pdid is modify_oti. Otherwise
        // it compares dates as yyyyMMdd integers, so only the day matters. Example: a deadline on
        // the 10th of a month with gjts 3 gives a warning date of the 7th. Checked on the 8th, the
        // warning-date message is returned.
        Date cqsj = para.getDate("cqsj");
        DataObject vdo = new DataObject();
        if(cqsj == null){
            vdo.put("msg","true");
        }else{
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("select a.pdid from bpzone.pi_view_with_define_info a where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, para.getString("piid"));
            // Takes pdid from the first row of the instance's definition view.
            if(sql.executeQuery().getString(0, "pdid").equals("modify_oti")) {
                vdo.put("msg","true");
            } else {
                int cqsjint = Integer.parseInt(DateUtil.dateToString(cqsj,"yyyyMMdd"));
                int sysdate = Integer.parseInt(DateUtil.dateToString(DateUtil.getCurrentDate(),"yyyyMMdd"));
                int gjts = para.getInt("gjts");
                String msg = "true";
                // The warning check below can overwrite msg, so when both dates are in the past
                // the warning-date message is the one returned.
                if(cqsj!= null && cqsjint < sysdate) {
                    msg = "超期日期不能早于当前日期，请重新填写！";
                }
                if(gjts!=0){
                    //告警日期 = 超期日期往前推gjts天
                    Calendar gjcal = Calendar.getInstance();
                    gjcal.setTime(cqsj);
                    // Calendar rolls across month and year boundaries, so 3 days before the 2nd
                    // lands in the previous month.
                    gjcal.add(Calendar.DAY_OF_MONTH, -gjts);
                    int gjsjint = Integer.parseInt(DateUtil.dateToString(gjcal.getTime(),"yyyyMMdd"));
                    if(gjsjint < sysdate){
                        msg ="告警日期不能早于当前日期，请重新填写！";
                    }
                }
                vdo.put("msg",msg);
            }
        }
        return vdo;
    }
}
