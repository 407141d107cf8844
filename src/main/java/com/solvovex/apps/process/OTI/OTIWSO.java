/*
 * Backs the workflow steps that create, copy, start, modify and redeploy a one-off process item,
 * keeping a per-work-order draft in the bpzone.ws_oti_d tables keyed by the work order's piid.
 * initWS or initModifyWS builds the draft row first, and copyModuleOTI then fills it from a
 * template. deployOTIToBPZoneSTM and newOTIProcessSTM publish and start the definition,
 * checkotiend picks the next path, and checkAnddeployOTIToBPZoneSTM updates a running instance.
 * Every method shares the inherited sql helper, so each statement sets its SQL and then its
 * parameters before executing. BPMN copied from an existing definition goes through
 * covertOrigBPMNToRawBPMN, which strips listeners, documentation and conditions before the XML is
 * stored.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.taglib.lanePrompt.LanePromptUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.util.duid.DuidUtil;
import com.solvovex.framework.workFlow.WSO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OTIWSO extends WSO
{
    /**
     * Creates a fresh draft row for the work order with a newly generated "oti_" definition id,
     * and uses the entered alias as both alias and label.
     */
    public PRBean initWS(DataObject para) throws Exception
    {
        String piid = para.getString("piid");
        String oti_pdid = "oti_" + DuidUtil.generate("oti_seq");
        String oti_pdalias = (String)ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        String module_pdid = (String)ProcessUtil.getEVarByEid(piid, "module_pdid");
        // The alias is the only required input, so an empty or null value stops the step before
        // anything is written.
        if(oti_pdalias == null || oti_pdalias.equals(""))
        {
            throw new AppException("传入的事项名称为空，请重新填写！");
        }
        // A template id set on the instance marks the order as a copy through the copyflag
        // variable, which copyModuleOTI later uses to fill the draft.
        if(module_pdid != null && !module_pdid.equals(""))
        {
            ProcessUtil.setEVarByEid(piid, "copyflag", "true");
        }
        
        String userid = this.getUser().getUserid();
        // The creation time is stored as text in the pattern given here and taken from the
        // database clock rather than the JVM clock.
        String createdate = DateUtil.FormatDate(DateUtil.getDBTime(), "yyyy-MM-dd hh:mm");
        StringBuffer sqlBF = new StringBuffer();
        
        // Deleting any earlier row for this piid first lets the step be re-run without leaving two
        // drafts for one work order.
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d a ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" insert into bpzone.ws_oti_d(piid,oti_pdid,oti_pdalias,oti_pd_createuser,oti_pd_create_sj,oti_pdlabel) ");
        sqlBF
                .append("     values( ?,?,?,?,?,? ) ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.setString(2, oti_pdid);
        this.sql.setString(3, oti_pdalias);
        this.sql.setString(4, userid);
        this.sql.setString(5, createdate);
        this.sql.setString(6, oti_pdalias);
        this.sql.executeUpdate();
        
        return setReport(PRBean.ALLDONE, "初始化工单成功");
    }
    
    /**
     * Fills the draft from a template definition: the stripped template BPMN and its comments go
     * onto the ws_oti_d row, and each template task point becomes a ws_oti_d_tp row.
     */
    public PRBean copyModuleOTI(DataObject para) throws AppException, BusinessException,
            UnsupportedEncodingException
    {
        String piid = para.getString("piid");
        String module_pdid = (String)ProcessUtil.getEVarByEid(piid, "module_pdid");
        
        StringBuffer sqlBF = new StringBuffer();
        // Task-point rows for this piid are always cleared, so with no template the order ends up
        // with an empty task list and the method still reports success.
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ws_oti_d_tp a where a.piid = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.executeUpdate();
        
        if(module_pdid != null && !module_pdid.equals(""))
        {
            sqlBF.setLength(0);
            sqlBF.append(" select a.bpmn_orig,b.oti_pdcomments  ");
            sqlBF.append("   from bpzone.process_define_in_activiti a, bpzone.oti_d b ");
            sqlBF.append("   where a.pdid = b.oti_pdid ");
            sqlBF.append("     and a.pdid = ? ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, module_pdid);
            DataStore modulepdds = this.sql.executeQuery();
            // Only the first row of the join is read, so the template must have both a process
            // definition row and an oti_d row under the same id.
            byte bpmn_orig[] = modulepdds.getBlobAsByteArray(0, "bpmn_orig");
            String oti_pdcomments = modulepdds.getString(0, "oti_pdcomments");
            if (bpmn_orig == null)
            {
                throw new AppException("模板事项流程图为空");
            }
            // The stored blob is decoded as UTF-8, and the stripped result is encoded back as
            // UTF-8 when it is written.
            String bpmn_orig_STR = new String(bpmn_orig, "utf-8");
            
            String rowBpmn = covertOrigBPMNToRawBPMN(bpmn_orig_STR);
            // This is an update, not an insert, so it relies on initWS having already created the
            // ws_oti_d row for this piid. Without that row it changes nothing.
            sqlBF.setLength(0);
            sqlBF.append("update bpzone.ws_oti_d a ");
            sqlBF.append("   set oti_bpmn   = ?, ");
            sqlBF.append("       oti_pdcomments   = ? ");
            sqlBF.append(" where a.piid = ? ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setBlob(1, rowBpmn.getBytes("utf-8"));
            this.sql.setString(2, oti_pdcomments);
            this.sql.setString(3, piid);
            this.sql.executeUpdate();
            
            // DISTINCT collapses duplicate join rows, because a task point could otherwise appear
            // once for each matching oti_d_tp row.
            sqlBF.setLength(0);
            sqlBF.append(" select distinct b.elementid,b.tpid,b.tdlabel,  ");
            sqlBF.append("     c.task_description  ");
            
            sqlBF.append("   from bpzone.process_define_in_activiti a, ");
            sqlBF.append("        bpzone.task_point b, bpzone.oti_d_tp c ");
            sqlBF.append("   where a.pdaid = b.pdaid and b.tpid = c.tpid  ");
            sqlBF.append("     and a.pdid = ? ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, module_pdid);
            DataStore oldtpds = this.sql.executeQuery();
            for (int i = 0; i < oldtpds.rowCount(); i++)
            {
                String oti_tp_elementid = oldtpds.getString(i, "elementid");
                String oti_tp_label = oldtpds.getString(i, "tdlabel");
                String task_description = oldtpds.getString(i, "task_description");
                
                // Every copied task point is marked isused "1". The template's deadlines and users
                // are not copied here, unlike in initModifyWS.
                sqlBF.setLength(0);
                sqlBF
                        .append(" insert into bpzone.ws_oti_d_tp (piid,oti_tp_elementid,task_description,oti_tp_label,isused) ");
                sqlBF.append("     values (?,?,?,?,?)  ");
                this.sql.setSql(sqlBF.toString());
                this.sql.setString(1, piid);
                this.sql.setString(2, oti_tp_elementid);
                this.sql.setString(3, task_description);
                this.sql.setString(4, oti_tp_label);
                this.sql.setString(5, "1");
                this.sql.executeUpdate();
            }
        }
        
        return setReport(PRBean.ALLDONE, "成功");
    }
    
    @Override
    public DataObject getProcessVarFromWS(DataObject para) throws Exception
    {
        return null;
    }
    
    /**
     * Rebuilds the draft for an existing definition so it can be edited. It clears all three draft
     * tables for this piid and then reloads the header, task points and task users from the
     * published tables.
     */
    public PRBean initModifyWS(DataObject para) throws Exception
    {
        String piid = para.getString("piid");
        String oti_pdid = (String)ProcessUtil.getEVarByEid(piid, "oti_pdid");
        StringBuffer sqlBF = new StringBuffer();
        
        // The three deletes run before any read, so a failure later in the method leaves the draft
        // empty unless the surrounding transaction rolls back.
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d a ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d_tp a ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ws_oti_d_task_users a ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF
                .append(" select a.pdlabel,a.pdalias,a.bpmn_orig,b.oti_pd_createuser,b.oti_pd_create_sj,b.oti_pdcomments,b.oti_bpmn_deploy_version,b.oti_piid  ");
        sqlBF.append("   from bpzone.process_define_in_activiti a, bpzone.oti_d b ");
        sqlBF.append("   where a.pdid = b.oti_pdid ");
        sqlBF.append("     and a.pdid = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, oti_pdid);
        DataStore oldpdds = this.sql.executeQuery();
        String oti_pdlabel = oldpdds.getString(0, "pdlabel");
        // The label is checked before the BPMN, and each check throws AppException to stop the
        // step if the value is missing.
        if (oti_pdlabel == null || oti_pdlabel.equals(""))
        {
            throw new AppException("原流程名称为空");
        }
        // The label and alias are written back as instance variables, so later steps such as the
        // deploy and start methods can read them by piid.
        ProcessUtil.setEVarByEid(piid, "oti_pdlabel", oti_pdlabel);
        
        String oti_pdcomment = oldpdds.getString(0, "oti_pdcomments");
        byte bpmn_orig[] = oldpdds.getBlobAsByteArray(0, "bpmn_orig");
        if (bpmn_orig == null)
        {
            throw new AppException("原流程图为空");
        }
        String bpmn_orig_STR = new String(bpmn_orig, "utf-8");
        
        String rowBpmn = covertOrigBPMNToRawBPMN(bpmn_orig_STR);
        String oti_bpmn_deploy_version = oldpdds.getString(0, "oti_bpmn_deploy_version");
        String oti_piid = oldpdds.getString(0, "oti_piid");
        String oti_pd_createuser = oldpdds.getString(0, "oti_pd_createuser");
        String oti_pd_create_sj = oldpdds.getString(0, "oti_pd_create_sj");
        String oti_pdalias = oldpdds.getString(0, "pdalias");
        
        ProcessUtil.setEVarByEid(piid, "oti_pdalias", oti_pdalias);
        
        // The published deploy version, running instance id and original creator and time are
        // carried into the draft unchanged. This lets newOTIProcessSTM see a non-empty oti_piid
        // and skip starting a second instance.
        sqlBF.setLength(0);
        sqlBF
                .append(" insert into bpzone.ws_oti_d (piid,oti_pdlabel,oti_pdcomments,oti_bpmn,oti_pdid,oti_bpmn_deploy_version,oti_piid,oti_pd_createuser,oti_pd_create_sj,oti_pdalias) ");
        sqlBF.append("     values (?,?,?,?,?,?,?,?,?,?)  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        this.sql.setString(2, oti_pdlabel);
        this.sql.setString(3, oti_pdcomment);
        this.sql.setBlob(4, rowBpmn.getBytes("utf-8"));
        this.sql.setString(5, oti_pdid);
        this.sql.setString(6, oti_bpmn_deploy_version);
        this.sql.setString(7, oti_piid);
        this.sql.setString(8, oti_pd_createuser);
        this.sql.setString(9, oti_pd_create_sj);
        this.sql.setString(10, oti_pdalias);
        this.sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" select distinct b.elementid,b.tpid,b.tdlabel,c.gjsj,c.cqsj,  ");
        sqlBF.append("     c.task_description,c.yyzb  ");
        sqlBF.append("   from bpzone.process_define_in_activiti a, ");
        sqlBF.append("        bpzone.task_point b, bpzone.oti_d_tp c ");
        sqlBF.append("   where a.pdaid = b.pdaid and b.tpid = c.tpid  ");
        sqlBF.append("     and a.pdid = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, oti_pdid);
        DataStore oldtpds = this.sql.executeQuery();
        for (int i = 0; i < oldtpds.rowCount(); i++)
        {
            String oti_tp_elementid = oldtpds.getString(i, "elementid");
            String oti_tp_label = oldtpds.getString(i, "tdlabel");
            String task_description = oldtpds.getString(i, "task_description");
            // Both dates are parsed with the yyyy-MM-dd pattern. gjts holds the day difference
            // that DateUtil computes between them, and stays 0 if either is null.
            Date gjsj = oldtpds.getStringDate(i, "gjsj", "yyyy-MM-dd");
            Date cqsj = oldtpds.getStringDate(i, "cqsj", "yyyy-MM-dd");
            // The raw cqsj string is stored instead of the parsed date, so the draft keeps the
            // same text that was read.
            String cqsjstr = oldtpds.getString(i, "cqsj");
            
            int gjts = 0;
            if(gjsj != null && cqsj != null) {
                gjts = DateUtil.getDayDifferenceBetweenTwoDate(gjsj, cqsj);
            }
            
            String tpid = oldtpds.getString(i, "tpid");
            String yyzb = oldtpds.getString(i, "yyzb");
            
            sqlBF.setLength(0);
            sqlBF
                    .append(" insert into bpzone.ws_oti_d_tp (piid,oti_tp_elementid,task_description,cqsj,gjts,oti_tp_label,isused,yyzb) ");
            sqlBF.append("     values (?,?,?,?,?,?,?,?)  ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, piid);
            this.sql.setString(2, oti_tp_elementid);
            this.sql.setString(3, task_description);
            this.sql.setString(4, cqsjstr);
            this.sql.setInt(5, gjts);
            this.sql.setString(6, oti_tp_label);
            this.sql.setString(7, "1");
            this.sql.setString(8, yyzb);
            this.sql.executeUpdate();
            
            // The task's users are copied with a single insert-select keyed by the old tpid and
            // re-keyed by the draft's element id. A task point with no users inserts nothing.
            sqlBF.setLength(0);
            sqlBF
                    .append(" insert into bpzone.ws_oti_d_task_users (piid,oti_tp_elementid,userid) ");
            sqlBF.append("     select ?,?,a.userid from bpzone.oti_d_task_users a where a.tpid = ?  ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, piid);
            this.sql.setString(2, oti_tp_elementid);
            this.sql.setString(3, tpid);
            this.sql.executeUpdate();
        }
        
        return setReport(PRBean.ALLDONE, "初始化工单成功");
    }
    
    /**
     * Chooses the outgoing path from whether the launched instance has finished. It returns
     * pathkey "goNext" when pi_hi_view shows an end time, and an empty string otherwise.
     */
    public DataObject checkotiend(DataObject para) throws Exception
    {
        DataObject wsData = para;
        String piid = wsData.getString("piid");
        String pathkey = "";
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.oti_piid from bpzone.ws_oti_d a  ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        String oti_piid = this.sql.executeQuery().getString(0, "oti_piid");
        // A draft with no recorded instance id means the item was never started, so this throws
        // AppException instead of returning a path.
        if (oti_piid == null || oti_piid.equals(""))
        {
            throw new AppException("一次性事项开启失败！");
        }
        sqlBF.setLength(0);
        sqlBF.append(" select a.endtime from bpzone.pi_hi_view a  ");
        sqlBF.append("     where a.piid = ?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, oti_piid);
        Date endtime = this.sql.executeQuery().getDate(0, "endtime");
        
        if (endtime != null)
        {
            pathkey = "goNext";
        }
        DataObject vdo = new DataObject();
        vdo.put("pathkey", pathkey);
        return vdo;
        
    }
    
    /**
     * Collects the direct children with the given name, then the same-named children of each
     * direct subProcess child, in that order. Only one level of subProcess is searched, so
     * elements inside a subProcess nested in another subProcess are not returned.
     */
    public static List<Element> getAllElement(Element processEle, String elementName)
    {
        List<Element> eles = processEle.elements(elementName);
        List<Element> subprocessEles = processEle.elements("subProcess");
        
        List<Element> subEles = new ArrayList<Element>();
        for (int i = 0; i < subprocessEles.size(); i++)
        {
            Element subprocessEle = subprocessEles.get(i);
            subEles.addAll(subprocessEle.elements(elementName));
        }
        List<Element> listFinal = new ArrayList<Element>();
        listFinal.addAll(eles);
        listFinal.addAll(subEles);
        
        return listFinal;
    }
    
    @Override
    public DataObject getWSData(DataObject para) throws Exception
    {
        return null;
    }
    
    /**
     * Publishes the draft definition. It reads the id and label from ws_oti_d, deploys the draft,
     * then deploys again under the id with ".1" appended.
     */
    public PRBean deployOTIToBPZoneSTM(DataObject para) throws Exception
    {
        String piid = para.getString("piid");
        String oti_pdalias = (String)ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在发布事项【" + oti_pdalias + "】");
        
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select oti_pdid,oti_pdlabel ");
        sqlBF.append("  from bpzone.ws_oti_d ");
        sqlBF.append(" where piid = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        vds = this.sql.executeQuery();
        // No draft row for this piid is treated as an error, because every later step depends on
        // that row.
        if (vds.rowCount() == 0)
        {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }
        String oti_pdid = vds.getString(0, "oti_pdid");
        String oti_pdlabel = vds.getString(0, "oti_pdlabel");
        if (oti_pdid == null || oti_pdid.equals(""))
        {
            throw new AppException("流程定义ID不存在。");
        }
        
        try
        {
            OTIBPMNUtil.deployOTIToBPZone(piid);
            OTIBPMNUtil.deployBVBPMN(oti_pdid + ".1", oti_pdlabel);
        }
        catch (Exception e)
        {
            Transaction transaction = TransactionManager.getTransaction();
            transaction.rollback();
            return setReport(PRBean.NOTHINGDONE, e.getMessage());
        }
        
        LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】发布成功");
        return setReport(PRBean.ALLDONE, "将OTI流程发布到BPZone中成功。");
    }
    
    /**
     * Starts the published definition once. If the draft already holds an instance id it does
     * nothing more and still returns ALLDONE, so repeat calls are harmless.
     */
    public PRBean newOTIProcessSTM(DataObject para) throws Exception
    {
        String piid = para.getString("piid");
        String oti_pdalias = (String)ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在开启事项【" + oti_pdalias + "】");
        sql.setSql("select a.oti_pdid,a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
        this.sql.setString(1, piid);
        DataStore otids = this.sql.executeQuery();
        if (otids == null || otids.rowCount() == 0)
        {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }
        String oti_pdid = otids.getString(0, "oti_pdid");
        String oti_piid = otids.getString(0, "oti_piid");
        PRBean bean;
        if (oti_piid == null || oti_piid.equals(""))
        {
            // The new instance is started under the ORGROOT value in both of the first two
            // arguments, with an empty variable object.
            oti_piid = ProcessUtil.newProcessIndependently("ORGROOT", "ORGROOT", oti_pdid,
                    new DataObject());
            // The new instance id is written to both the draft and the published oti_d row.
            // checkotiend and checkAnddeployOTIToBPZoneSTM later read it from those rows.
            sql.setSql("update bpzone.ws_oti_d set oti_piid = ? where piid = ? ");
            this.sql.setString(1, oti_piid);
            this.sql.setString(2, piid);
            this.sql.executeUpdate();
            
            sql.setSql("update bpzone.oti_d set oti_piid = ? where oti_pdid = ? ");
            this.sql.setString(1, oti_piid);
            this.sql.setString(2, oti_pdid);
            this.sql.executeUpdate();
            
            sql.setSql("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
            this.sql.setString(1, piid);
            // The stripped BPMN stored in the draft is deployed for the definition. A null blob
            // here would make the String constructor throw.
            byte oti_bpmnByte[] = this.sql.executeQuery().getBlobAsByteArray(0, "oti_bpmn");
            String oti_bpmn = new String(oti_bpmnByte, "utf-8");
            
            OTIBPMNUtil.deployBPMN(oti_pdid, piid, oti_bpmn);
            
            String userid = this.getUser().getUserid();
            
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            // The current user is registered as a watcher of the new instance, with send_msg "0".
            sqlBF.append("insert into bpzone.oti_i_watcher ");
            sqlBF.append("  (oti_piid, userid, send_msg) ");
            sqlBF.append("values ");
            sqlBF.append("  (?, ?, ?) ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, oti_piid);
            this.sql.setString(2, userid);
            this.sql.setString(3, "0");
            this.sql.executeUpdate();
            
            LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】开启成功");
            bean = setReport(PRBean.ALLDONE, "开启OTI_PI成功");
        }
        else
        {
            bean = setReport(PRBean.ALLDONE, "流程开启成功");
        }
        return bean;
    }
    
    /**
     * 删除OTI流程定义中startEvent、userTask、sequenceFlow（含子流程中的）上的
     * extensionElements，以及userTask的documentation和sequenceFlow的conditionExpression
     * 
     * @param bpmnOrig
     * @return
     */
    private String covertOrigBPMNToRawBPMN(String bpmnOrig) throws BusinessException
    {
        Document document;
        try
        {
            document = DocumentHelper.parseText(bpmnOrig);
        }
        catch (Exception e)
        {
            throw new BusinessException("传入流程图无法转化为Document对象");
        }
        
        // The search starts at the first "process" child of the root, so elements outside that
        // process are left as they are.
        Element processEle = document.getRootElement().element("process");
        // -------------------------删除startEvent的<extensionElements>
        List<Element> startList = OTIWSO.getAllElement(processEle, "startEvent");
        for (int j = 0; j < startList.size(); j++)
        {
            Element startEventEle = startList.get(j);
            Element extEle = startEventEle.element("extensionElements");
            if (extEle != null)
            {
                startEventEle.remove(extEle);
            }
        }
        // -------------------------删除userTask的<documentation>、<extensionElemenets>
        List<Element> utList = OTIWSO.getAllElement(processEle, "userTask");
        for (int j = 0; j < utList.size(); j++)
        {
            Element userTaskEle = utList.get(j);
            Element extEle = userTaskEle.element("extensionElements");
            if (extEle != null)
            {
                userTaskEle.remove(extEle);
            }
            Element docEle = userTaskEle.element("documentation");
            if (docEle != null)
            {
                userTaskEle.remove(docEle);
            }
        }
        // -------------------------删除sequenceFlow的<bpmn:extensionElements>、<bpmn:conditionExpression>
        List<Element> flowList = OTIWSO.getAllElement(processEle, "sequenceFlow");
        for (int j = 0; j < flowList.size(); j++)
        {
            Element flowEle = flowList.get(j);
            Element extEle = flowEle.element("extensionElements");
            if (extEle != null)
            {
                flowEle.remove(extEle);
            }
            Element conEle = flowEle.element("conditionExpression");
            if (conEle != null)
            {
                flowEle.remove(conEle);
            }
        }
        
        return document.asXML();
    }
    
    /**
     * 修改已开启的一次性事项，重新发布流程并同步运行中任务的候选人和描述信息
     * 
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    public PRBean checkAnddeployOTIToBPZoneSTM(DataObject para) throws AppException,
            BusinessException, UnsupportedEncodingException
    {
        String piid = para.getString("piid");
        String oti_pdalias = (String)ProcessUtil.getEVarByEid(piid, "oti_pdalias");
        LanePromptUtil.promptToTrace("正在修改事项【" + oti_pdalias + "】");
        
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select oti_pdid,oti_pdlabel ");
        sqlBF.append("  from bpzone.ws_oti_d ");
        sqlBF.append(" where piid = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, piid);
        vds = this.sql.executeQuery();
        if (vds.rowCount() == 0)
        {
            throw new AppException("未获取到业务流水号为【" + piid + "】的信息。");
        }
        String oti_pdid = vds.getString(0, "oti_pdid");
        if (oti_pdid == null || oti_pdid.equals(""))
        {
            throw new AppException("流程定义ID不存在。");
        }
        
        // 查找当前运行中的流程实例
        this.sql
                .setSql("select a.oti_piid from bpzone.oti_d a,bpzone.pi_view b where a.oti_pdid = ? and a.oti_piid = b.piid ");
        this.sql.setString(1, oti_pdid);
        DataStore oti_pids = this.sql.executeQuery();
        PRBean bean;
        if (oti_pids == null || oti_pids.rowCount() == 0)
        {
            bean = setReport(PRBean.NOTHINGDONE, "修改的流程未开启或者已经结束，请检查。");
        }
        else
        {
            String oti_piid = oti_pids.getString(0, "oti_piid");
            try
            {
                OTIBPMNUtil.deployOTIToBPZone(piid);
                OTIBPMNUtil.replaceOldBPMNInActiviti(oti_pdid + ".1");
            }
            catch (Exception e)
            {
                Transaction transaction = TransactionManager.getTransaction();
                transaction.rollback();
                return setReport(PRBean.NOTHINGDONE, e.getMessage());
            }
            
            // 获取当前等待中的任务，并添加候选人
            sqlBF.setLength(0);
            sqlBF.append("select distinct a.tid, b.userid ");
            sqlBF.append("  from bpzone.ti_view a, bpzone.oti_d_task_users b ");
            sqlBF.append(" where a.rootpiid = ? ");
            sqlBF.append("   and a.tpid = b.tpid ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, oti_piid);
            vds = this.sql.executeQuery();
            
            for (int i = 0; i < vds.rowCount(); i++)
            {
                String tid = vds.getString(i, "tid");
                String userid = vds.getString(i, "userid");
                ProcessUtil.addCandidateUserForTid(tid, userid);
            }
            
            // 重新部署流程
            this.sql.setSql("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
            this.sql.setString(1, piid);
            byte oti_bpmnByte[] = this.sql.executeQuery().getBlobAsByteArray(0, "oti_bpmn");
            String oti_bpmn = new String(oti_bpmnByte, "utf-8");
            OTIBPMNUtil.deployBPMN(oti_pdid, piid, oti_bpmn);
            
            // -----------更新运行中任务的描述信息
            sqlBF.setLength(0);
            sqlBF.append("update "+ ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task c ");
            sqlBF.append("   set description_ = ");
            sqlBF.append("       (select b.todoabstractmodel ");
            sqlBF.append("          from bpzone.ti_addition a, bpzone.task_point b ");
            sqlBF.append("         where a.tpid = b.tpid ");
            sqlBF.append("           and a.tid = c.id_) ");
            sqlBF.append(" where c.proc_inst_id_ = ? ");
            
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, oti_piid);
            this.sql.executeUpdate();
            
            // -----------更新运行中任务在历史表中的描述信息
            sqlBF.setLength(0);
            sqlBF.append("update "+ ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst d ");
            sqlBF.append("   set description_ = ");
            sqlBF.append("       (select b.todoabstractmodel ");
            sqlBF.append("          from bpzone.ti_addition   a, ");
            sqlBF.append("               bpzone.task_point    b ");
            sqlBF.append("         where a.tpid = b.tpid ");
            sqlBF.append("           and a.tid = d.id_) ");
            sqlBF.append(" where d.id_ in (select e.id_ from "+ ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task e where e.proc_inst_id_ = d.proc_inst_id_) ");
            sqlBF.append("   and d.proc_inst_id_ = ? ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, oti_piid);
            this.sql.executeUpdate();
            LanePromptUtil.promptToTrace("事项【" + oti_pdalias + "】修改成功");
            bean = setReport(PRBean.ALLDONE, "将OTI流程发布到BPZone中成功。");
        }
        
        return bean;
    }
    
}
