/*
 * Serves the mobile entry points for working on a task and for starting a new process. For a task,
 * getDoMTaskEntranceInfo returns the form app id and title, and handleDoMTaskRequest picks which
 * page to open from the assignee and the task point's mutc_url. prepareDoMTask then claims the
 * task and builds the business URL and button arrays. For a new process,
 * getDoMNewProcessEntranceInfo maps the key to a custom pdid and reads its app id and label, and
 * handleDoMNewProcessRequest hands off to ProcessBPO.doNewProcess. Queries run through the
 * inherited sql object, which each method resets with setSql.
 */
package com.solvovex.apps.process.wing;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.List;

import org.json.JSONArray;

/**
 * <p>
 * Title: MProcessBPO
 * </p>
 * <p>
 * Description:移动端相关业务处理的类
 * </p>
 *  */
public class MProcessBPO extends BPO {
    /**
     * Per-instance workflow API handle, used by prepareDoMTask to claim the task.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * 获取doMTask应用切入点所需的参数信息
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject getDoMTaskEntranceInfo(DataObject para)
            throws AppException, BusinessException {
        // tid is read with getBlob here, while handleDoMTaskRequest and prepareDoMTask read it
        // with getString.
        String tid = para.getBlob("tid");            
        if (tid == null || tid.equals("")) {
            bizException("获取应用切入点MTask参数时出现异常：入参tid为空。");
        }   
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Only the first row is read: pistartappid becomes appid and utpdistitle becomes title in
        // the result.
        sqlBF.append("select t.pistartappid, t.utpdistitle   "); // 与这条task相关的表单id
        sqlBF.append("from bpzone.ti_addition t  "); // 用户任务及其相关信息
        sqlBF.append("where t.tid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds = sql.executeQuery();
        // Having no ti_addition row for the tid is reported as the task already being processed.
        if (vds == null || vds.rowCount() == 0) {
            bizException("获取应用切入点MTask参数时出现异常：tid[" + tid + "]已经被处理。");
        }               
        DataObject result = new DataObject();
        result.put("appid", vds.getString(0, "pistartappid"));
        result.put("title", vds.getString(0, "utpdistitle"));           
        return result;            
    }
    
    /**
     * 处理doMTask页面请求,根据tid找到相关denfine,返回相应页面地址.
     * 如果[未允许手机端操作,已被他人签收],则不允许处理. 
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject handleDoMTaskRequest(DataObject para)
            throws AppException, BusinessException {
        String tid = para.getString("tid");
        String userid = this.getUser().getUserid();           
        if (tid == null || tid.equals("")) {
            bizException("处理doMTask请求时出现异常：入参tid为空。");
        }           
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.name_, a.description_, a.assignee_, c.mutc_url, description_ ");
        sqlBF.append("from bpzone.ti_view a, ");
        sqlBF.append("     bpzone.task_point c ");
        sqlBF.append("where a.tpid=c.tpid ");
        sqlBF.append("      and a.tid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds = sql.executeQuery();
        DataObject result = new DataObject();
        if (vds == null || vds.rowCount() == 0) {
            result.put("title", "任务已经被处理");
            result.put("url", "mprocess.do?method=fwTiNotExistJSP");
            result.put("todoabstractmodel", "");            
        } else {
            String assignee_ = vds.getString(0, "assignee_");
            // A null assignee_, or one equal to the current user, passes on to the mobile check.
            // For example, assignee_ 'u2' with current user 'u1' yields the claim-invalid page.
            if ((assignee_!=null)&&(!assignee_.equals(userid))){
                result.put("title", "任务签领已失效");
                result.put("url", "mprocess.do?method=fwClaimInvalidJSP"); 
                result.put("todoabstractmodel", vds.getString(0, "description_"));                            
            } else {
                String mutc_url = vds.getString(0, "mutc_url");
                if (mutc_url == null || "".equals(mutc_url)) {
                    result.put("title", "任务不允许在手机端办理");
                    result.put("url", "mprocess.do?method=fwNotSupportMobileJSP");  
                    result.put("todoabstractmodel", vds.getString(0, "description_"));                                  
                } else {
                    result.put("title", vds.getString(0, "name_"));   
                    result.put("todoabstractmodel", vds.getString(0, "description_"));
                    result.put("url", "mprocess.do?method=fwMUTP&tid=" + tid);               
                }                   
            }
        }           
        return result;          
    }

    /**
     * 准备处理task的数据.其中包括:
     * 1.签收task,并记录dp的第一次签收信息.
     * 2.根据该task关联到的tp的mutc_url,拼接业务页面地址.
     * 3.生成按钮信息及其他细节数据.
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject prepareDoMTask(DataObject para) throws AppException,
            BusinessException {
        // Defaults to an empty string, so a missing tid is caught by the check below as empty.
        String tid = para.getString("tid", "");           
        if (tid==null || "".equals(tid)) {
            throw new AppException("准备处理任务数据时出错：入参tid为空。");
        }  
        //签收任务
        wfAPI.claimTask(tid, getUser().getUserid());      
        // 对于dp,只要进入任务,就对task进行第一次反签收的信息记录
        RecordDPLog dplog = new RecordDPLog();
        dplog.recordDPFirstClaimInfo(tid, getUser().getUserid());                                   
        // 找到url,TpId,PiId
        TIBean ti = new TIBean(tid);
        String piid = ti.getPiid();
        String eid = ti.getEid();
        String tpid = ti.getTpid();
        String pdaid = ti.getPdaid();
        // The task point id selects the definition that supplies the mobile URL, the three button
        // lists, the dpdeal flag and close-button visibility.
        TDBean td = TDBean.createTDBean(tpid); 
        String mutc_url = td.getMUTCURL();
        DataObject result = new DataObject();
        // A URL ending in .jsp gets its parameters after '?'; any other URL gets them after '&'.
        // For example, 'a.jsp' becomes 'a.jsp?piid=P&tid=T&eid=E', and 'x.do?method=m' becomes
        // 'x.do?method=m&piid=P&tid=T&eid=E'.
        if(mutc_url.endsWith(".jsp")){
        	result.put("businessUrl", mutc_url + "?piid=" + piid + "&tid=" + tid + "&eid=" + eid);
        }else{
        	result.put("businessUrl", mutc_url + "&piid=" + piid + "&tid=" + tid + "&eid=" + eid);
        }
        List<DataObject> btnsList = td.getmButtons();
        List<DataObject> btnsPicList = td.getmButtonsPic();
        List<DataObject> hiddenBtns = td.getmHiddenButtons();
        JSONArray btnsArr = new JSONArray();
        JSONArray btnsPicArr = new JSONArray();
        JSONArray hiddenBtnsArr = new JSONArray();
        ProcessTool ptool = new ProcessTool();
        // ProcessTool converts each list one for one, in list order, into a JSONArray of button
        // descriptions; an empty list gives an empty array.
        for(int i=0;i<btnsList.size();i++){
        	btnsArr.put(ptool.genProcessButtonByDataObject(btnsList.get(i)));
        }
        for(int i=0;i<btnsPicList.size();i++){
        	btnsPicArr.put(ptool.genProcessButtonByDataObject(btnsPicList.get(i)));
        }
        for(int i=0;i<hiddenBtns.size();i++){
        	hiddenBtnsArr.put(ptool.genProcessButtonByDataObject(hiddenBtns.get(i)));
        }
        
        // Keys read by the mutp page: the ids, dpdeal taken from isAutodpclaim, close_btn_visible
        // and the three button arrays.
        result.put("piid", piid);
        result.put("tid", tid);
        result.put("eid", eid);
        result.put("dpdeal", td.isAutodpclaim());
        result.put("pdaid", pdaid);
        result.put("tpid",tpid);
        result.put("close_btn_visible", td.getCloseBtnVisible());
        result.put("btnsArr", btnsArr);
        result.put("btnsPicArr", btnsPicArr);
        result.put("hiddenBtnsArr", hiddenBtnsArr);

        return result;
    }
    
    /**
     * 获取发起新流程所需的参数信息
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject getDoMNewProcessEntranceInfo(DataObject para)
            throws AppException, BusinessException {
        // Both pdid and bljgid are required, and both are read with getBlob.
        String pdid = para.getBlob("pdid");            
        if (pdid == null || pdid.equals("")) {
            bizException("获取应用切入点MNewProcess参数时出现异常：入参pdid为空。");
        }
        String bljgid = para.getBlob("bljgid");
        if (bljgid == null || bljgid.equals("")) {
            bizException("获取应用切入点MNewProcess参数时出现异常：入参bljgid为空。");
        }
        // 把这个流程键值转换成用户的可能拥有的流程定义
        ProcessBPO pbpo = new ProcessBPO();
        // The pdid key is replaced by the definition that applies for bljgid, and only that custom
        // pdid is used in the query and in the error message.
        String custom_pdid = pbpo.getCustomPdid(bljgid, pdid);            
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Joins the definition to its activiti record on pdaid and reads the first row: wso_appid
        // becomes appid and pdlabel becomes title.
        sqlBF.append("select a.pdlabel, b.wso_appid  ");
        sqlBF.append("from bpzone.process_define a , ");
        sqlBF.append("     bpzone.process_define_in_activiti b  ");
        sqlBF.append("where a.pdaid=b.pdaid  ");
        sqlBF.append("      and a.pdid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, custom_pdid);
        DataStore vds = sql.executeQuery();
        if (vds == null || vds.rowCount() == 0) {
            bizException("获取应用切入点MNewProcess参数时出现异常：不存在流程【" + custom_pdid
                    + "】的定义信息。");
        }               
        DataObject result = new DataObject();
        result.put("appid", vds.getString(0, "wso_appid"));
        result.put("title", vds.getString(0, "pdlabel"));           
        return result;            
    }
    
    /**
     * 处理doMNewProcess页面请求,进行新流程发起操作.
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject handleDoMNewProcessRequest(DataObject para)
            throws Exception {
        ProcessBPO pbpo = new ProcessBPO();
        // Runs doNewProcess in ProcessBPO with the same para and user. The controller reads
        // newprocess_code and newprocess_info from the returned object.
        DataObject result = pbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "doNewProcess", para, this.getUser());
        return result;
    }    
            
}
