/*
 * Publishes OTI process diagrams: BPMN XML is parsed with dom4j, reshaped, and written both into
 * the Activiti repository and into the bpzone business tables. deployOTIToBPZone runs the main
 * publish: it reads the submitted item from ws_oti_d, clears earlier rows with deletePDAInfor,
 * flattens the diagram with convertBPMN, writes task points and buttons with insertTP, renders
 * per-task images through a temporary deployment, and inserts the process_define_in_activiti row.
 * deployBVBPMN or replaceOldBPMNInActiviti later push the XML produced by OTIActivitiBPMN into
 * Activiti and record the resulting definition id. isPICanRunInBPMN, isBPMNRoadActive and
 * isBPMNComponentActive check whether a running instance can follow an edited diagram, with the
 * last two calling each other down a tree of components. checkSeparateElement and
 * deleteSeparateElement find and strip elements that cannot be reached from the start event.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OTIBPMNUtil
{
    /**
     * Every XML parse in this class goes through here. The reader has external general entities,
     * external parameter entities and external DTD loading switched off before it reads anything.
     * A parser that rejects one of these features raises SAXException, which is wrapped so callers
     * only ever handle DocumentException.
     */
    private static Document parseXml(String text) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            throw new DocumentException(e);
        }
        // The text is handed over as characters through a StringReader, so the parser does no byte
        // decoding and ignores any encoding named in the XML declaration.
        return reader.read(new InputSource(new StringReader(text)));
    }
    
    /**
     * 部署oti流程图
     *
     * @param pdid  otipdid
     * @param piid  otipiid
     * @param bpmn  流程图
     * @throws BusinessException
     * @throws AppException
     */
    public static void deployBPMN(String pdid, String piid, String bpmn)
                    throws BusinessException, AppException
    {
        // Deploys an edited diagram as a development copy. The process id is rewritten to pdid +
        // ".dev", and any earlier definition with that key is removed from the Activiti tables
        // together with its instances. The new XML is then deployed, and the id of the new
        // definition is stored in ws_oti_d (by piid) and in oti_d (by pdid). sqlBF and sql are
        // reused for each statement, so each query resets the buffer before it is built.
        StringBuffer sqlBF = new StringBuffer();
        
        Sql sql = new Sql();
        
        Document document;
        try
        {
            document = parseXml(bpmn);
        }
        catch (DocumentException e)
        {
            // A parse failure becomes a BusinessException whose message carries the whole
            // submitted XML.
            throw new BusinessException("传入的对应bpmn图【" + bpmn
                            + "】不合法");
        }
        Element root = document.getRootElement();
        
        // element("process") takes the first process child. A diagram with no process element, or
        // whose process has no id or name attribute, fails with a NullPointerException a few lines
        // below.
        Element processEle = root.element("process");

        Attribute pdidattribute = processEle.attribute("id");

        // Renaming the id makes the deployed definition key pdid + ".dev", so "P01" deploys as key
        // "P01.dev". Every lookup and delete in this method uses that same key.
        pdidattribute.setValue(pdid + ".dev");
        
        // 取出流程名
        Attribute pdlabelattribute = processEle.attribute("name");
        String pdlabel = pdlabelattribute.getValue();
        // 通过流程id获得部署id
        sql.setSql("select id_ from " + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_re_procdef where key_ = ? ");
        sql.setString(1, pdid + ".dev");
        // A non-empty result means a definition with this key already exists. Its data is removed
        // before the new one is deployed on the same key.
        DataStore vds = sql.executeQuery();
        // ====================查询是否已经部署，如果已经部署，删除原部署数据
        if (vds != null && vds.rowCount() > 0)
        {
            // ====================删除旧部署定义
            // ====================查询piid
            sqlBF.setLength(0);
            // Finds child instances: cp rows whose super_process_instance_id_ is an instance (fp)
            // of any version of this key.
            sqlBF.append("select cp.proc_inst_id_ piid");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_hi_procinst cp, "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_hi_procinst fp ");
            sqlBF.append(" where fp.proc_def_id_ like ? ");
            sqlBF.append("   and fp.proc_inst_id_ = cp.super_process_instance_id_ ");
            sql.setSql(sqlBF.toString());
            // Activiti definition ids have the form key:version:suffix, so the pattern "P01.dev:%"
            // matches every version of key "P01.dev".
            sql.setString(1, pdid + ".dev:%");
            DataStore tmpds = sql.executeQuery();
            if (tmpds != null && tmpds.rowCount() > 0)
            {
                // Child instances are deleted before their parents, which are found by the next
                // query.
                for (int i = 0; i < tmpds.rowCount(); i++)
                {
                    deletePibySql(tmpds.getString(i, "piid"));
                }
            }
            // ====================逐piid删除数据
            
            sqlBF.setLength(0);
            // Collects every instance recorded in act_hi_procinst against a definition row with
            // this key, and passes each one to deletePibySql.
            sqlBF.append("select hp.proc_inst_id_  ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_hi_procinst hp, "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_re_procdef rp  ");
            sqlBF.append(" where hp.proc_def_id_ = rp.id_  ");
            sqlBF.append("   and rp.key_ = ? ");
            
            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid + ".dev");
            DataStore piidds = sql.executeQuery();
            
            if (piidds != null && piidds.rowCount() > 0)
            {
                for (int j = 0; j < piidds.rowCount(); j++)
                {
                    String proc_inst_id_ = piidds.getString(j, "proc_inst_id_");
                    deletePibySql(proc_inst_id_);
                }
                
            }
            
            // 删除原部署定义
            try
            {
                // The bytearray and deployment deletes find their deployment_id_ through
                // act_re_procdef, so the act_re_procdef rows must go last. Deleting them first
                // would leave both subqueries matching nothing and orphan the resources and
                // deployments.
                sqlBF.setLength(0);
                sqlBF.append("delete from "
                                + ProcessConstants.ACTIVITI_DB_NAME
                                + ".act_ge_bytearray t  ");
                sqlBF.append(" WHERE t.deployment_id_ in (select a.deployment_id_  ");
                
                sqlBF.append("                              from "
                                + ProcessConstants.ACTIVITI_DB_NAME
                                + ".act_re_procdef a  ");
                sqlBF.append("                             where a.key_ = ?) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid + ".dev");
                sql.executeUpdate();
                
                sqlBF.setLength(0);
                sqlBF.append("delete from "
                                + ProcessConstants.ACTIVITI_DB_NAME
                                + ".act_re_deployment t  ");
                sqlBF.append(" WHERE t.id_ in (select a.deployment_id_  ");
                sqlBF.append("                   from "
                                + ProcessConstants.ACTIVITI_DB_NAME
                                + ".act_re_procdef a  ");
                sqlBF.append("                  where a.key_ = ?)  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid + ".dev");
                sql.executeUpdate();
                
                sqlBF.setLength(0);
                sqlBF.append("delete from "
                                + ProcessConstants.ACTIVITI_DB_NAME
                                + ".act_re_procdef a where a.key_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid + ".dev");
                sql.executeUpdate();
            }
            catch (Exception e)
            {
                // A failure in these deletes is printed and rethrown, so no new deployment is
                // made on top of the old definition.
                e.printStackTrace();
                throw new AppException("删除原部署定义失败。");
            }
        }
        
        // The new XML goes through Activiti's RepositoryService, so the engine assigns the
        // definition id and version itself. The resource name ends in ".bpmn", which is a suffix
        // Activiti parses as a process definition, and the deployment is named "oti_" plus the
        // process name.
        ProcessEngine engine = ProcessEngineAPI.createProcessEngine();
        
        // 从工作流引擎取得发布流程相关的Service服务
        RepositoryService rs = engine.getRepositoryService();
        
        // 流程定义的部署
        rs.createDeployment().name("oti_" + pdlabel)
                        .addString("oti_" + pdlabel + ".bpmn", document.asXML()).deploy();
        
        // bpmn的部署版本
        sqlBF.setLength(0);
        // The scalar subquery selects id_ by key. Because the earlier definitions with this key
        // were deleted above, only the definition just deployed matches.
        sqlBF.append("update bpzone.ws_oti_d a ");
        sqlBF.append("   set oti_bpmn_deploy_version = ");
        sqlBF.append("       (select id_ bpmn_deploy_version " + " from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_re_procdef where key_ = ?) ");
        sqlBF.append(" where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid + ".dev");
        sql.setString(2, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        // The same definition id is written to oti_d, matched on the item definition id rather
        // than on piid.
        sqlBF.append("update bpzone.oti_d a ");
        sqlBF.append("   set oti_bpmn_deploy_version = ");
        sqlBF.append("       (select id_ bpmn_deploy_version " + " from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_re_procdef where key_ = ?) ");
        sqlBF.append(" where a.oti_pdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid + ".dev");
        sql.setString(2, pdid);
        sql.executeUpdate();
        
    }
    
    /**
     * 删除piid
     *
     * @param piid
     * @throws AppException
     */
    private static void deletePibySql(String piid) throws AppException
    {
        // Removes one process instance from Activiti's runtime and history tables and from the
        // bpzone side tables tied to it. Each statement runs on its own, and a piid with no data
        // simply deletes nothing. Order matters wherever a WHERE clause reads another table: task
        // identity links and ti_addition are found through act_ru_task before the tasks are
        // deleted. History identity links are found through act_hi_taskinst before that table is
        // cleared.
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        
        // 1.删除act_ru_identitylink
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_identitylink t where t.task_id_ in ");
        // Removes the identity links attached to the instance's tasks first, then those attached
        // to the instance itself.
        sqlBF.append(" \t\t(SELECT rt.id_ FROM "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_task rt where rt.proc_inst_id_ = ?)");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_identitylink t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        sqlBF.setLength(0);
        // ti_addition rows are matched through act_ru_task, so this delete must come before the
        // act_ru_task delete below.
        sqlBF.append(" delete from bpzone.ti_addition ta where ta.tid in (select t.id_ from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_task t where t.proc_inst_id_ = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        // 2.删act_ru_task
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_task t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 3.删act_ru_variable
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_variable t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 4.删act_ru_execution
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_execution t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 5.删ei_addition
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ei_addition ei WHERE ei.eid in ( SELECT t.id_ from  "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_execution t where t.proc_inst_id_ = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // Also removes executions whose parent_id_ is the instance id itself.
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_ru_execution t where t.parent_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 6.删act_hi_actinst
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_actinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 7.删pi_addition
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.pi_addition  t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 8.act_hi_identitylink
        
        sqlBF.setLength(0);
        // History identity links are located through act_hi_taskinst, which is emptied for this
        // instance a few statements later.
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_identitylink t where t.task_id_ in ");
        sqlBF.append(" \t\t\t(SELECT ti.id_ FROM "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_taskinst ti where ti.proc_inst_id_ = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_identitylink t where t.proc_inst_id_ = ?");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 9.act_hi_taskinst
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_taskinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 10.act_hi_varinst
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_varinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        // 11.act_hi_procinst
        sqlBF.setLength(0);
        sqlBF.append(" delete from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_hi_procinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_dp_list t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_hi_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_hi_pso t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_pso t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        // ei_callback, ei_dp_user and ei_receivetask_error_log are matched through
        // ei_addition.rootpiid. They therefore run before ei_addition is deleted by rootpiid
        // below.
        sqlBF.append("delete from bpzone.ei_callback t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_dp_user t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_listener_exception t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_receivetask_error_log t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_addition t where t.rootpiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ti_listener_exception t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        // The watchdog error log is matched through ti_addition.piid, so it precedes the
        // ti_addition delete that follows.
        sqlBF.append("delete from bpzone.ti_tpwatchdog_error_log t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ti_addition ti ");
        sqlBF.append("         where ti.tid = t.tid ");
        sqlBF.append("           and ti.piid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ti_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        // btlocker rows are found through btlist, so they are deleted before the btlist rows for
        // this piid.
        sqlBF.append("delete from bpzone.btlocker t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.btlist bt ");
        sqlBF.append("         where bt.btid = t.btid ");
        sqlBF.append("           and bt.piid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.btlist t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();
        
    }
    
    /**
     * Returns a DataObject with "elementid" and "msg" describing the first structural problem
     * found: no start event, no end event, or a first start event with anything other than one
     * outgoing sequence flow. When those checks pass, the result comes entirely from
     * OTIRoadBPMNCheck.getComponentRoad on the original string. Only the first startEvent is
     * examined, and a parse failure throws AppException.
     */
    public static DataObject checkBPMNLegal(String bpmnStr)
                    throws AppException, BusinessException
    {
        DataObject result = new DataObject();
        Document document;
        try
        {
            document = parseXml(bpmnStr);
        }
        catch (DocumentException e)
        {
            throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> EndEventEles = processEle.elements("endEvent");
        List<Element> lineEle = processEle.elements("sequenceFlow");
        if (startEventEles == null || startEventEles.size() == 0)
        { // 如果没有开始任务。
            result.put("elementid", "");
            result.put("msg", "缺少开始任务 。");
        }
        else if (EndEventEles == null || EndEventEles.size() == 0)
        {
            result.put("elementid", "");
            result.put("msg", "缺少结束任务。");
        }
        else
        {
            Element startEle = startEventEles.get(0);
            String id = startEle.attributeValue("id");
            // Counts flows whose sourceRef equals the start id. For example, two flows leaving
            // start "S" give lineNum 2, so msg is set with elementid "S". A flow without a
            // sourceRef attribute yields null and makes equals throw.
            int lineNum = 0;
            for (int i = 0; i < lineEle.size(); i++)
            {
                String sourceRef = lineEle.get(i).attributeValue("sourceRef");
                if (sourceRef.equals(id))
                {
                    lineNum++;
                }
            }
            if (lineNum != 1)
            {
                result.put("elementid", id);
                result.put("msg", "开始任务后只能有一条出路。");
            }
            else
            {
                OTIRoadBPMNCheck otiRoadCheck = new OTIRoadBPMNCheck();
                // The result object is replaced, not merged, so only the road check's keys are
                // returned on this path.
                result = otiRoadCheck.getComponentRoad(bpmnStr);
            }
        }
        
        return result;
    }
    
    /**
     * 判断是否能进行流程流向的修改
     *
     * @param piid
     * @param bpmn_xml
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    public static DataObject isPICanRunInBPMN(String piid, String bpmn_xml,
                    DataStore parallelGatewaytDs, DataStore tpds)
                    throws AppException, BusinessException,
                    UnsupportedEncodingException
    {
        
        // Decides whether a running instance can move onto an edited diagram, returning "msg" when
        // it cannot. It looks up the ws_oti_d row for piid and throws if there is none. An empty
        // oti_piid, or checks that all pass, leave no "msg" key. When updateBPMNElementid rewrote
        // ids, "bpmn_xml" and "tpeditds" carry the rewritten diagram and task list back to the
        // caller.
        StringBuffer sqlBF = new StringBuffer();
        DataObject result = new DataObject();
        DataStore vds = new DataStore();
        Sql sql = new Sql();
        // 判断该piid对应的流程是不是被该工单开启的。
        sqlBF.setLength(0);
        sqlBF.append("select * from bpzone.ws_oti_d t where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore wsotivds = sql.executeQuery();
        // Only row 0 of the work-order row is read.
        if (wsotivds.rowCount() == 0)
        {
            throw new AppException("该事项在工单表bpzone.ws_oti_d中的信息不存在。");
        }
        String oti_piid = wsotivds.getString(0, "oti_piid");
        final String oti_pdid = wsotivds.getString(0, "oti_pdid");
        // With no oti_piid no instance was started, so the result returns empty and the caller
        // sees no "msg".
        if (oti_piid == null || oti_piid.equals(""))
        {// 说明该piid没有流程实例id
        }
        else
        {
            // 判断该piid对应的流程的流程实例是否存在
            sqlBF.setLength(0);
            sqlBF.append("select act_id_ from "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_ru_execution t where t.proc_inst_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            DataStore pivds = sql.executeQuery();
            // act_ru_execution holds rows only while an instance is running. No rows therefore
            // means the instance has ended and cannot be re-routed.
            if (pivds.rowCount() == 0)
            {
                result.put("msg", "该事项已经运行结束，无法进行修改。");
            }
            else
            {
            	//首先对提交上来的bpmn图重复的任务节点进行拉平。
            	DataObject bpmndo = updateBPMNElementid(bpmn_xml, oti_pdid, tpds);
            	// All checks below use the rewritten XML, not the submitted one. The rewritten XML
            	// and task list are handed back only when bpmnedit is true, so otherwise the
            	// caller keeps its own copy.
            	String string = bpmndo.getString("bpmn_xml");
            	boolean bpmnedit = bpmndo.getBoolean("bpmnedit");
            	DataStore tpeditds = bpmndo.getDataStore("tpeditds");
            	if(bpmnedit){//流程图XML内容有改变。
            		result.put("bpmn_xml",string);
            		result.put("tpeditds", tpeditds);
            	}
                Document document;
                try
                {
                    // A parse failure here throws AppException, even though updateBPMNElementid
                    // already parsed and re-serialised the same content.
                    document = parseXml(string);
                }
                catch (DocumentException e)
                {
                    throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
                }
                Element root = document.getRootElement();
                Element processEle = root.element("process");
            	List<Element> usertasksEles = processEle.elements("userTask");
                List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
                Element startEvent = processEle.element("startEvent");
                String startid = startEvent.attributeValue("id");
                // 循环判断该实例中运行的节点在修改后的bpmn中是否存在。
                for (int i = 0; i < pivds.rowCount(); i++)
                {
                    String act_id = pivds.getString(i, "act_id_");
                    // Activity ids containing "ParallelGateway" are treated as gateways and
                    // matched by id against the new diagram. Any other act_id_ is taken as a
                    // task_point tpid and matched by task title.
                    if (act_id.indexOf("ParallelGateway") != -1)
                    {
                        // 并行路由但是"等待"状态事项中并行路由不允许删除
                        boolean exists = false;
                        for (int k = 0; k < parallelGatewayEles.size(); k++)
                        {
                            Element ele = parallelGatewayEles.get(k);
                            if (ele.attributeValue("id").equals(act_id))
                            {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists)
                        {
                            result.put("msg", "事项中处于等待状态的并行路由不允许删除。");
                            // The first missing gateway returns at once, before any road check
                            // runs.
                            return result;
                        }
                    }
                    else
                    {
                    	sqlBF.setLength(0);
                        // The task counts as present if any userTask in the new diagram has the
                        // same name as the stored utptitle. Renaming a running task therefore
                        // blocks the change, while changing its element id does not. Only row 0 of
                        // tpvds is used.
                        sqlBF.append("select t.utptitle,t.elementid from bpzone.task_point t where t.tpid=? ");
                        sql.setSql(sqlBF.toString());
                        sql.setString(1, act_id);
                        DataStore tpvds = sql.executeQuery();
                        boolean exists = false;
                        Element bpmnDiagram = root.element("BPMNDiagram");
                        Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
                        List<Element> bpmnShapes = bpmnPlane.elements("BPMNShape");
                    	for (int k = 0; k < usertasksEles.size(); k++)
                        {
                            Element ele = usertasksEles.get(k);
                            String label = tpvds.getString(0, "utptitle");
                            String elementid = tpvds.getString(0, "elementid");
                            if (ele.attributeValue("name").equals(label))
                            {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists)
                        {
                            result.put("elementid", "");
                            result.put("msg", "事项中处于运行状态的任务【"
                                            + tpvds.getString(0, "utptitle") + "】不允许删除");
                            return result;
                        }
                    }
                }
                
                // 判断bpmn图是否符合规定
                OTIRoadBPMNCheck otiRoadCheck = new OTIRoadBPMNCheck();
                // The tree is built from the rewritten XML. Its rows carry id, pId, type and name,
                // which isBPMNRoadActive and isBPMNComponentActive read.
                DataStore BPMNTree = otiRoadCheck.analyseBPMNToTree(string);
                // 判断是否只有一条路由在运行
                DataObject bpmnactivedo = isBPMNRoadActive(BPMNTree,
                                startid, oti_piid, parallelGatewaytDs);
                // A message from the road check replaces the result. The rewritten XML and task
                // list are re-added so the caller still receives them alongside the message.
                if (bpmnactivedo.containsKey("msg"))
                {// 提示信息。
                	if(bpmnedit){
                		bpmnactivedo.put("bpmn_xml",string);
                		bpmnactivedo.put("tpeditds", tpeditds);
                	}
                    result = bpmnactivedo;
                }
                else
                {
                    // 判断active字段是否是"true"
                    if (!bpmnactivedo.getString("active").equals("true"))
                    {
                        // "false" means no branch under the start node still holds a running node,
                        // which is reported like a finished instance. "true" leaves the result
                        // without a message.
                        result.put("msg", "该事项已经运行结束，无法进行修改。");
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * @param BPMNTree
     * @param startid
     * @param oti_piid
     * @param parallelGatewaytDs
     * @return
     * @throws AppException
     */
    public static DataObject isBPMNRoadActive(DataStore BPMNTree,
                    String startid, String oti_piid, DataStore parallelGatewaytDs)
                    throws AppException
    {
        // Examines each direct child of startid in the tree (rows with pId equal to it) through
        // isBPMNComponentActive and counts the children that report active "true". Zero active
        // children gives active "false", one gives "true", and two or more give a "msg" naming the
        // active nodes. The first child that returns a "msg" is passed straight up. This method
        // and isBPMNComponentActive call each other, descending one gateway level per pair of
        // calls.
        int activeComponentCount = 0;
        DataObject result = new DataObject();
        // 将不同路由的上运行的UT名称写入，用来提示用户。
        StringBuffer utinfor = new StringBuffer();
        // 查询该流程中root节点的所有儿子节点
        DataStore rootchildnode = BPMNTree.findAll("pId == " + startid);
        for (int i = 0; i < rootchildnode.rowCount(); i++)
        {
            String childid = rootchildnode.getString(i, "id");
            DataObject componentactive = isBPMNComponentActive(BPMNTree,
                            childid, oti_piid, parallelGatewaytDs);
            
            if (componentactive.containsKey("msg"))
            {// 提示信息。
                result = componentactive;
                return result;
            }
            if (componentactive.getString("active").equals("true"))
            {
                activeComponentCount++;
                // elementid is set both for an active user task and for a gateway whose branches
                // are all still open, and its tree name is appended in either case. For two active
                // children named A and B, the message reads "运行中的任务【A】【B】不能串行。".
                if (componentactive.containsKey("elementid"))
                {// 是UT节点
                    String elementid = componentactive.getString("elementid");
                    // 根据id，得到ut名称
                    int activeid = BPMNTree.find("id == " + elementid);
                    utinfor.append("【" + BPMNTree.getString(activeid, "name")
                                    + "】");
                }
            }
        }
        if (activeComponentCount == 0)
        {// 该piid没有原来piid的运行节点上。
            result.put("active", "false");
        }
        else if (activeComponentCount == 1)
        {// 该piid有且只有一条路线仍然保留在原piid上
            result.put("active", "true");
        }
        else
        {// 该piid有两个流程组件下存在UT节点。
            // More than one active branch under the same node is rejected, and the collected names
            // show the user which tasks clash.
            result.put("msg", "运行中的任务" + utinfor.toString()
                            + "不能串行。");
        }
        return result;
    }
    
    /**
     * @param BPMNTree
     * @param startid
     * @param oti_piid
     * @param parallelGatewaytDs
     * @return
     * @throws AppException
     */
    public static DataObject isBPMNComponentActive(DataStore BPMNTree,
                    String startid, String oti_piid, DataStore parallelGatewaytDs)
                    throws AppException
    {
        // Classifies one tree node. A userTask is active when the instance has an execution on the
        // task point whose elementid matches. Any other type is handled as a parallel gateway.
        // Each of its child roads is checked through isBPMNRoadActive and the active ones are
        // counted. One is added if the instance has an execution at the matching gathering
        // gateway. That total decides the outcome, and any mixed state is compared against the old
        // diagram.
        Sql sql = new Sql();
        DataObject result = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        int startrow = BPMNTree.find(" id == " + startid);
        String type = BPMNTree.getString(startrow, "type");
        if (!type.equals("userTask"))
        {// 如果开始节点是并行路由,首先判断并行路由子路由上的情况，然后判断并行路由结束节点在原piid上，最后遍历查询所有的子路由。
            // Counts the gateway's branches that still hold a waiting node.
            int activeComponentCount = 0;
            // 得到children路线
            DataStore childroad = BPMNTree.findAll("pId == " + startid);
            for (int i = 0; i < childroad.rowCount(); i++)
            {
                String childid = childroad.getString(i, "id");
                DataObject componentactive = isBPMNRoadActive(BPMNTree,
                                childid, oti_piid, parallelGatewaytDs);
                
                if (componentactive.containsKey("msg"))
                {// 提示信息。
                    result = componentactive;
                    return result;
                }
                
                if (componentactive.getString("active").equals("true"))
                {// 该子路由仍然存在等待中的节点，判断并行路由节点等待状态个数加1。
                    activeComponentCount++;
                }
            }
            // 判断并行路由的结束节点
            int rowB = parallelGatewaytDs.find("branchinggateid == "
                            + startid);
            String gathergateid = parallelGatewaytDs.getString(rowB,
                            "gathergateid");
            // 并行路由原传进来的piid是否存在结束节点
            sqlBF.setLength(0);
            sqlBF.append("select 1 from "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_ru_execution a  where a.act_id_=? and a.proc_inst_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, gathergateid);
            sql.setString(2, oti_piid);
            DataStore pgvds = sql.executeQuery();
            // 如果并行路由结束点为1，那么最终的等待个数+1。
            int inActiveRoadCount = pgvds.rowCount();
            // 判断主线上是否存在等待的UT节点（并行路由起节点）
            sqlBF.setLength(0);
            sqlBF.append("select 1 from "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_ru_execution a  where a.act_id_=? and a.proc_inst_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, startid);
            sql.setString(2, oti_piid);
            DataStore ajragvds = sql.executeQuery();
            // Example with three branches: nothing active and no execution at the gather gives 0,
            // so the gateway is finished ("false"). Two active branches plus an execution at the
            // gather gives 3, which equals the branch count, so it is still open ("true" with
            // elementid). Any other total falls through to the comparison with the old diagram,
            // and every path after that returns a "msg".
            int count = activeComponentCount + inActiveRoadCount;
            if (count == 0)
            {// 并行路由的所有路由都结束运行，并行路由结束节点在原piid。整个并行路由已经完成做完。
                result.put("active", "false");
                // 结束该函数。
                return result;
            }
            else if (count == childroad.rowCount())
            {// 并行路线的结束节点和所有子路线都在原piid上，说明并行路由没有做完。
                result.put("active", "true");
                result.put("elementid", startid);
                return result;
            }
            // 取出老流程xml，比较子路ｕｔ的个数是否新老xml相同
            sqlBF.setLength(0);
            // The old diagram is the bpmn_orig blob of the published definition, joined through
            // ws_oti_d on oti_piid and decoded as UTF-8. Only row 0 is used.
            sqlBF.append("select b.bpmn_orig from bpzone.ws_oti_d a,bpzone.process_define_in_activiti b where a.oti_piid=? and a.oti_pdid = b.pdid ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            DataStore oldpdvds = sql.executeQuery();
            Document document;
            try
            {
                String oldbpmn = new String(oldpdvds.getBlobAsByteArray(0, "bpmn_orig"),"utf-8");
                document = parseXml(oldbpmn);
            }
            catch (DocumentException e)
            {
                throw new AppException("解析旧流程图失败，请检查流程图是否符合规范。");
            } catch (UnsupportedEncodingException e) {
        		throw new AppException("解析旧流程图失败，请检查流程图是否符合规范。");
			}
            Element root = document.getRootElement();
            Element processEle = root.element("process");
            List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
            int oldpgcount = 0;
            // Counts the flows leaving this gateway id in the old diagram, which gives the old
            // branch count.
            for (int i = 0; i < sequenceFlowEles.size(); i++)
            {
            	Element ele = sequenceFlowEles.get(i);
                if (ele.attributeValue("sourceRef").equals(startid))
                   oldpgcount++;
            }
            // For example, three old branches against two new child roads means a branch was
            // removed. The reverse case, checked next, means one was added.
            if (oldpgcount > childroad.rowCount())
            {// 说明将并行路由分支删除。
                result.put("elementid", startid);
                result.put("msg", "不能删除并行路由分支。");
                return result;
            }
            if (oldpgcount < childroad.rowCount())
            {// 说明增加并行路由分支。
                result.put("elementid", startid);
                result.put("msg", "不能增加并行路由分支。");
                return result;
            }
            // Branch counts are equal here. A total below the branch count means tasks were added
            // or removed on the branches. Anything above it means a running task was moved into
            // the gateway.
            if (count < childroad.rowCount())
            {// 说明并行路由没有做完，但是在子路由上增加或者减少了ut节点。
                result.put("elementid", startid);
                result.put("msg", "并行路由后不能添加或减少运行状态的任务。");
                return result;
            }
            else
            {// 说明并行路由没有做完，将原piid中存在运行状态的ut节点移动到了并行路由的子路由上。
                result.put("elementid", startid);
                result.put("msg", "不允许将运行中的任务移到并行路由中。");
                return result;
            }
        }
        else
        {
            // act_id_ on a running execution stores the task_point tpid, so the match to the
            // diagram element id goes through task_point.elementid.
            sqlBF.setLength(0);
            sqlBF.append("select 1 from "
                            + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_ru_execution a ,bpzone.task_point b where a.act_id_=b.tpid and a.proc_inst_id_=? and b.elementid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            sql.setString(2, startid);
            DataStore vds = sql.executeQuery();
            if (vds == null || vds.rowCount() == 0)
            {// 如果这个piid下不存在这个节点，表示这个节点没有处于等待状态。
                result.put("active", "false");
            }
            else
            {// 如果这个piid下存在这个节点，表示这个节点处于等待状态。
                result.put("active", "true");
                result.put("elementid", startid);
            }
        }
        return result;
    }
    
    /**
     * For each submitted task in tpds, looks for an existing task_point of this pdid with the same
     * title. If its stored elementid differs from the submitted one, the submitted task is renamed
     * to the stored id, so a task keeps its id across edits. A rename rewrites the userTask id,
     * every sequenceFlow sourceRef and targetRef that points at it, and the first matching
     * BPMNShape's bpmnElement and id. BPMNEdge elements are not touched. The DataObject holds the
     * new XML, the bpmnedit flag and the updated tpds.
     */
    public static DataObject updateBPMNElementid(String bpmn_xml,String oti_pdid,DataStore tpds) throws AppException{
    	DataObject result = new DataObject();
    	boolean bpmnedit = false;
    	Document document;
		try {
			document = parseXml(bpmn_xml);
		} catch (DocumentException e1) {
			throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
		}
		Element root = document.getRootElement();
		Element processEle = root.element("process");
		List<Element> usertasksEles = processEle.elements("userTask");
		List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
		Element startEvent = processEle.element("startEvent");
		Element bpmnDiagram = root.element("BPMNDiagram");
        Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
        List<Element> bpmnShapes = bpmnPlane.elements("BPMNShape");
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
    	// Each tpds row holds a DataObject under "tp" with "elementid" and "elementname". An empty
    	// name is looked up as "".
    	for(int i = 0; i <tpds.size(); i++){
    		DataObject tp = (DataObject)tpds.getObject(i, "tp");
    		String oti_tp_elementid = tp.getString("elementid");
            String oti_tp_label = tp.getString("elementname","");
            DataStore vds = new DataStore();
            sqlBF.setLength(0);
            sqlBF.append("select t.elementid from bpzone.task_point t where t.pdid=? and t.utptitle=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,oti_pdid);
            sql.setString(2,oti_tp_label);
            vds = sql.executeQuery();
            // Only the first task_point row with this title is used.
            if(vds.rowCount()!=0){
            	String elementid = vds.getString(0, "elementid");
            	if(!oti_tp_elementid.equals(elementid)){//存在elementid不一样的任务名称相同的节点,以已有任务节点的elementid为准,替换掉bpmn图中的id
            		//首先查询目前的ut节点elementid是否已经存在了，重复了。
            		for(int j = 0; j <tpds.size(); j++){
            			DataObject tpcheck = (DataObject)tpds.getObject(j, "tp");
                		String oti_tp_elementid_check = tpcheck.getString("elementid","");
                		
                		if(oti_tp_elementid_check.equals(elementid)){//存在该ut节点
                			// If another submitted task already uses the stored id, that task is
                			// moved aside first by prefixing the loop index. For example, with i =
                			// 2 and stored id "UT_A", the other task becomes "2UT_A" and its shape
                			// id becomes "2UT_A_di". This frees "UT_A" for the current task.
                			tpcheck.put("elementid", i+elementid);
                			tpds.put(j, "tp", tpcheck);
                			for(int k = 0 ; k < usertasksEles.size(); k++){
                				Element ele = usertasksEles.get(k);
                				if(ele.attributeValue("id").equals(elementid)){
                					bpmnedit=true;
                					ele.setAttributeValue("id", i+elementid);
                                    List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
                                    for (int u = 0; u < sequenceFlowEles.size(); u++)
                                    {
                                        Element sequenceFlow = sequenceFlowEles.get(u);
                                        if (sequenceFlow.attributeValue("sourceRef").equals(elementid))
                                        {
                                            sequenceFlow.setAttributeValue("sourceRef",i+elementid);
                                        }
                                        if (sequenceFlow.attributeValue("targetRef").equals(elementid))
                                        {
                                            sequenceFlow.setAttributeValue("targetRef",i+elementid);
                                        }
                                    }
                                    for (int u = 0; u < bpmnShapes.size(); u++)
                                    {
                                    	Element bpmnShape = bpmnShapes.get(u);
                                    	if (bpmnShape.attributeValue("bpmnElement").equals(elementid))
                                    	{
                                    		bpmnShape.setAttributeValue("bpmnElement",i+elementid);
                                    		bpmnShape.setAttributeValue("id",i+elementid+"_di");
                                    		break;
                                    	}
                                    }
                					break;
                				}
                			}
                			// Only the first clashing row is moved aside.
                			break;
                		}
            		}
            		// tpds is updated even when no userTask carries the old id. bpmnedit is only
            		// set true when the XML itself is changed.
            		tp.put("elementid", elementid);
            		tpds.put(i, "tp", tp);
                    for(int k = 0 ; k < usertasksEles.size(); k++){
        				Element ele = usertasksEles.get(k);
        				if(ele.attributeValue("id").equals(oti_tp_elementid)){
        					bpmnedit=true;
        					ele.setAttributeValue("id", elementid);
                            List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
                            for (int u = 0; u < sequenceFlowEles.size(); u++)
                            {
                                Element sequenceFlow = sequenceFlowEles.get(u);
                                if (sequenceFlow.attributeValue("sourceRef").equals(oti_tp_elementid))
                                {
                                    sequenceFlow.setAttributeValue("sourceRef",elementid);
                                }
                                if (sequenceFlow.attributeValue("targetRef").equals(oti_tp_elementid))
                                {
                                    sequenceFlow.setAttributeValue("targetRef",elementid);
                                }
                            }
                            for (int u = 0; u < bpmnShapes.size(); u++)
                            {
                            	Element bpmnShape = bpmnShapes.get(u);
                            	if (bpmnShape.attributeValue("bpmnElement").equals(oti_tp_elementid))
                            	{
                            		bpmnShape.setAttributeValue("bpmnElement",elementid);
                            		bpmnShape.setAttributeValue("id",elementid+"_di");
                            		break;
                            	}
                            }
        				}
                	}
            		
            	}
            }
    	}
    	// The document is serialised even when nothing changed, so bpmn_xml is always present.
    	String bpmnNewStr = document.asXML();
    	result.put("bpmn_xml", bpmnNewStr);
    	result.put("bpmnedit", bpmnedit);
    	result.put("tpeditds", tpds);
    	return result;
    }
    
    
    
    // =============================
    
    /**
     * 将业务部门提交上来的流程图信息转为oti系统内流程数据和调用activiti工作流模块数据，并发布
     *
     * @param piid
     * @throws Exception
     */
    public static void deployOTIToBPZone(String piid) throws Exception
    {
        
        // Runs the full publish of a submitted item, keyed throughout by pdaid = oti_pdid + ".1"
        // and by tpid "ut.<pdid>.1.<elementid>.<elementid>". After the process_define upsert,
        // deletePDAInfor clears every earlier row for that pdaid. This must happen before
        // insertTP, processProcessVar and the final plain INSERT run, or they would add a second
        // set of rows. It then writes the task points, time limits, users, positions and
        // variables. Next it builds the stored and display diagrams, renders images, refreshes
        // oti_d and inserts the process_define_in_activiti row. The first failing step throws.
        StringBuffer sqlBF = new StringBuffer();
        
        Sql sql = new Sql();
        
        // 获取流程图XML流
        sql.setSql("select a.oti_pdid,a.oti_pdlabel,a.oti_pdalias,a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
        sql.setString(1, piid);
        DataStore otipdinWS = sql.executeQuery();
        
        if (otipdinWS == null || otipdinWS.rowCount() == 0)
        {
            throw new AppException("未查询到业务【" + piid + "】的信息。");
        }
        
        String oti_pdid = otipdinWS.getString(0, "oti_pdid");
        String oti_pdlabel = otipdinWS.getString(0, "oti_pdlabel");
        String oti_pdalias = otipdinWS.getString(0, "oti_pdalias");
        // The diagram blob is decoded as UTF-8 before the field checks below.
        final String oti_bpmn = new String(
        		otipdinWS.getBlobAsByteArray(0, "oti_bpmn"),"utf-8");
        
        if (oti_pdid == null || oti_pdid.equals(""))
        {
            throw new AppException("事项定义编号为空。");
        }
        if (oti_pdlabel == null || oti_pdlabel.equals(""))
        {
            throw new AppException("事项名称为空。");
        }
        if (oti_pdalias == null || oti_pdalias.equals(""))
        {
            throw new AppException("事项标识名称为空。");
        }
        
        // bpzone.process_define

        sqlBF.setLength(0);
        sqlBF.append("SELECT 1 FROM bpzone.process_define t WHERE t.pdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        DataStore pdidds = sql.executeQuery();
        
        if (pdidds == null || pdidds.rowCount() == 0)
        {
            // 表内不存在该数据，插入
            sqlBF.setLength(0);
            // A new definition gets pdaid pdid + ".1", the same suffix every later statement uses.
            sqlBF.append("insert into bpzone.process_define (pdid,pdaid,xtkqlczxms,yhpzkqlcms,pdlabel,pdalias) values (?,?,?,?,?,?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid);
            sql.setString(2, oti_pdid + ".1");
            sql.setString(3, "1");
            sql.setString(4, "1");
            sql.setString(5, oti_pdlabel);
            sql.setString(6, oti_pdalias);
            sql.executeUpdate();
        }
        else
        {
            // 表内存在该数据,更新
            
            sqlBF.setLength(0);
            // An existing definition only has its label and alias refreshed.
            sqlBF.append("update bpzone.process_define set pdlabel = ?,pdalias = ? where pdid = ?  ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdlabel);
            sql.setString(2, oti_pdalias);
            sql.setString(3, oti_pdid);
            sql.executeUpdate();
        }
        
        // 删除所有其他子流程数据
        deletePDAInfor(oti_pdid + ".1");

        // 1.去参的bpmn
        DataStore bpmnds = convertBPMN(oti_bpmn);
        // 2.bpzone.task_point
        insertTP(oti_pdid, oti_pdlabel, bpmnds);
        
        // 3.bpzone.oti_d_tp
        sql.setSql("select a.oti_tp_elementid,a.cqsj,a.gjts,a.task_description,a.yyzb from bpzone.ws_oti_d_tp a where a.piid = ? ");
        // Per-task time limits come from ws_oti_d_tp for this piid.
        sql.setString(1, piid);
        DataStore otitpds = sql.executeQuery();
        
        // The insert is prepared once and each row is queued with addBatch. They are all sent by
        // executeBatch after the loop.
        sql.setSql("insert into bpzone.oti_d_tp(tpid, gjsj, cqsj, task_description, yyzb) "
                        + "values(?,?,?,?,?) ");
        
        for (int i = 0; i < otitpds.size(); i++)
        {
            String otitpEleid = otitpds.getString(i, "oti_tp_elementid");
            String task_description = otitpds.getString(i,
                            "task_description");
            String cqsj = otitpds.getString(i, "cqsj");
            // An empty cqsj is turned into null before it reaches DateUtil.stringToDate.
            if (cqsj == null || cqsj.equals(""))
            {
                cqsj = null;
            }
            Date cqsjdate = DateUtil.stringToDate(cqsj);
            
            int gjts = otitpds.getInt(i, "gjts");
            // gjsj is cqsj minus gjts days. gjts 3 gives a date three days before cqsj, and gjts 0
            // gives the same day.
            Date gjsjDate = DateUtil.addDay(cqsjdate, (0 - gjts));
            String gjsjString = DateUtil.FormatDate(gjsjDate, "yyyy-MM-dd");
            String cqsjString = DateUtil.FormatDate(cqsjdate, "yyyy-MM-dd");
            String yyzb = otitpds.getString(i, "yyzb");
            
            // tpid follows the same pattern as insertTP. For pdid "P01" and element "UT1", it is
            // "ut.P01.1.UT1.UT1".
            sql.setString(1, "ut." + oti_pdid + ".1." + otitpEleid + "."
                            + otitpEleid);
            sql.setString(2, gjsjString);
            sql.setString(3, cqsjString);
            sql.setString(4, task_description);
            sql.setString(5, yyzb);
            sql.addBatch();
        }
        
        sql.executeBatch();
        
        // 4.bpzone.oti_d_task_users
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.oti_d_task_users(tpid, userid) ");
        // The same tpid is built inside SQL with "||", so oti_d_task_users keys line up with
        // task_point rows.
        sqlBF.append("  select 'ut.' || ? || '.1.' || a.oti_tp_elementid || '.' || ");
        sqlBF.append("         a.oti_tp_elementid, ");
        sqlBF.append("         a.userid ");
        sqlBF.append("    from bpzone.ws_oti_d_task_users a ");
        sqlBF.append("   where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        sql.setString(2, piid);
        sql.executeUpdate();
        
        // 5.bpzone.dutyposition_task
        // 根据配置PDID删除该流程岗位权限配置所有信息
        sql.setSql("delete from bpzone.dutyposition_task a where a.pdid = ? ");
        // dutyposition_task is keyed by pdid rather than pdaid, so deletePDAInfor does not clear
        // it. It is emptied here before being refilled.
        sql.setString(1, oti_pdid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.dutyposition_task(dptdid, dptdlabel, pdid, status) ");
        // dptdid is the task element id, the same value insertTP writes to task_point.dptdid. The
        // image loop below depends on that match.
        sqlBF.append("select a.oti_tp_elementid,a.oti_tp_label,? pdid,'' from bpzone.ws_oti_d_tp a where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid);
        sql.setString(2, piid);
        sql.executeUpdate();
        
        // bpzone.process_var
        // 添加流程内置变量 biz【业务所属机构】
        processProcessVar(oti_pdid);
        
        // bpmn_orig and the display diagram are both derived from the original oti_bpmn, and each
        // parses its own copy. bpmn_orig adds FlowPath flow conditions, while the display version
        // only adds Tdid documentation.
        String bpmn_orig = createBPMN_ORIG(oti_bpmn,piid);
        
        // DPMN
        String dpmn_orig = dpmnAddCondition(oti_bpmn);
        
        // DPMN图片
        DataObject dpmnDO = shotDpmnImage(oti_pdid, dpmn_orig);
        
        // 更新任务节点的dpmnpng
        sql.setSql("select a.tpid,a.dptdid from bpzone.task_point a where a.pdaid = ? ");
        // Task points of this pdaid are matched to images by dptdid, which equals the userTask id
        // that shotDPTDiagram uses as key. Only non-empty images are written.
        sql.setString(1, oti_pdid + ".1");
        DataStore tpds = sql.executeQuery();
        
        if (tpds != null && tpds.rowCount() > 0)
        {
            for (int j = 0; j < tpds.rowCount(); j++)
            {
                String tpid = tpds.getString(j, "tpid");
                String dptdid = tpds.getString(j, "dptdid");
                if (dptdid != null)
                {
                    byte[] image = (byte[]) dpmnDO.get(dptdid);
                    if (image.length > 0)
                    {
                        sql.setSql("update bpzone.task_point set dpmnpng = ? where tpid = ? ");
                        sql.setBlob(1, image);
                        sql.setString(2, tpid);
                        sql.executeUpdate();
                    }
                }
            }
        }
        
        // bpzone.process_define_in_activiti
        // 1.删除该事项OTID的数据
        String firstUt = getFirstUT(bpmnds);

        sql.setSql("delete from bpzone.oti_d a where a.oti_pdid = ? ");
        // oti_d is replaced by copying the ws_oti_d row. This includes oti_bpmn_deploy_version,
        // which deployBPMN fills.
        sql.setString(1, oti_pdid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.oti_d ");
        sqlBF.append("(oti_pdid, oti_pdcomments, oti_pd_createuser, oti_pd_create_sj, oti_piid, oti_bpmn_deploy_version) ");
        sqlBF.append("select a.oti_pdid,a.oti_pdcomments,a.oti_pd_createuser,a.oti_pd_create_sj,a.oti_piid,a.oti_bpmn_deploy_version  ");
        sqlBF.append("from bpzone.ws_oti_d a where a.piid = ? ");
        
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        
        sql.executeUpdate();
        
        // 2.插入PROCESS_DEFINE_IN_ACTIVITI。统一使用pdaid=pdid+".1"。
        sqlBF.setLength(0);
        // Parameter positions follow the column list. The last two columns, status and
        // sutieversion, are literals, so 29 placeholders are set below.
        sqlBF.append(" insert into bpzone.process_define_in_activiti (pdaid,pdid,pdlabel,publish_time,wsdid, wsdlabel,wso_fullname,wso_appid,bv,mv,sv,yztdlc,deployed_bpmn_activiti_ver,deployedflag,firstdptdid,poid,potypeid, filterbiz,qsyth,ptms,ywbljglx,ddlb,bpmn_orig ,dpmnxml,dpmnpng,versiontype,pdalias,pequrl,peqlabel ,status,sutieversion)");
        sqlBF.append(" values (   ?  , ?  , ?  ,  ?  ,  ?  ,  ?  ,  ?  ,  ?   , ?  , ?  , ?  , ?  , ?  , ?  ,  ?  ,\t?  ,\t?  , ?  , ?  ,?  ,\t?  , ?  , ?  ,?  , ?  , ?  , ?  ,?  , ?  ,'0' , 2  )");
        // 对sql传值
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdid + ".1");
        sql.setString(2, oti_pdid);
        sql.setString(3, oti_pdlabel);
        sql.setDateTime(4, DateUtil.getDBTime());
        sql.setString(5, "OTI");
        sql.setString(6, "一次性事项");
        sql.setString(7, "com.solvovex.apps.process.OTI.OTIWSO");
        sql.setString(8, BusinessNames.APPID);
        sql.setString(9, "1");
        sql.setString(10, "0");
        sql.setString(11, "0");
        sql.setString(12, "1");
        sql.setString(13, "");
        sql.setString(14, "0");// 待部署后进行更改
        // firstdptdid is the target of the single flow leaving the start event. getFirstUT throws
        // when there is not exactly one start event with exactly one outgoing flow.
        sql.setString(15, firstUt);
        sql.setString(16, "OTI");
        // The "${oti_pdid}" text is stored literally; nothing in this method expands it.
        sql.setString(17, "OTI:pdid=${oti_pdid}");
        sql.setString(18, "");
        sql.setString(19, "");
        sql.setString(20, "");
        sql.setString(21, "");
        sql.setString(22, "");
        sql.setBlob(23, bpmn_orig.getBytes("utf-8"));
        sql.setBlob(24, dpmn_orig.getBytes("utf-8"));
        
        sql.setBlob(25, (byte[]) dpmnDO.getObject("dpmnpng"));
        
        sql.setString(26, "released");
        sql.setString(27, oti_pdalias);
        sql.setString(28, "");
        sql.setString(29, "");
        
        sql.executeUpdate();
        
    }
    
    /**
     * 调用Activiti发布流程
     *
     * @param pdaid
     * @param pdlabel
     * @throws AppException
     * @throws BusinessException
     */
    public static void deployBVBPMN(String pdaid, String pdlabel)
                    throws AppException, BusinessException
    {
        // 将原经过流程组件、分叉网关分析后事项xml转成可以被Activiti工作引擎发布的XML字符串。
        Sql sql = new Sql();
        // ====================查询是否已经部署，如果已经部署，删除原部署数据
        // 首先查询对应的原流程是否已经部署，如果有重部署流程覆盖
        
        RepositoryService repositorySer = ProcessEngineAPI
                        .createProcessEngine().getRepositoryService();
        // Every deployment that holds a definition with key pdaid is deleted first, one call per
        // definition version. The single-argument deleteDeployment does not cascade, so Activiti
        // raises an error if instances of these definitions still exist. The XML generated by
        // OTIActivitiBPMN is then deployed. The new definition id and deployedflag "1" are written
        // back to process_define_in_activiti.
        List<ProcessDefinition> pds = repositorySer
                        .createProcessDefinitionQuery().processDefinitionKey(
                                        pdaid).list();
        if (pds != null && pds.size() > 0)
        {
            
            for (int i = 0; i < pds.size(); i++)
            {
                repositorySer.deleteDeployment(pds.get(i).getDeploymentId());
            }
        }
        
        // =====================部署==============================
        OTIActivitiBPMN activitBpmnConvert = new OTIActivitiBPMN();
        String activitiBPMN = activitBpmnConvert
                        .generateActivitiBPMNForPdaid(pdaid);
        // A second engine handle is used for the deploy and closed right after it.
        ProcessEngine processEngine = ProcessEngineAPI
                        .createProcessEngine();
        RepositoryService repositoryService = processEngine
                        .getRepositoryService();
        
        Deployment deployment = repositoryService.createDeployment()
                        // 设置流程的名称，这里以活动名称设置流程名称
                        .name(pdlabel).
                        // 以字符串方式添加资源定义
                        addString(pdlabel + ".bpmn", activitiBPMN).deploy();
        String deploy_id = deployment.getId();
        // 释放资源
        processEngine.close();
        
        // 将部署后的流程定义id回填到bpzone.process_define_in_activiti中。
        sql.setSql(" select ID_ from "
                        + ProcessConstants.ACTIVITI_DB_NAME
                        + ".act_re_procdef where deployment_id_ = ? ");
        sql.setString(1, deploy_id);
        // The resource name ends in ".bpmn", so Activiti creates a definition row for this
        // deployment. Row 0 of the lookup gives its id.
        String ID_ = sql.executeQuery().getString(0, "ID_");
        sql.setSql(" update bpzone.process_define_in_activiti      set deployedflag = ?, deployed_bpmn_activiti_ver = ?    where pdaid = ? ");
        sql.setString(1, "1");
        sql.setString(2, ID_);
        sql.setString(3, pdaid);
        sql.executeUpdate();
    }
    
    /**
     *
     * dpmn快照生成
     *
     * @param pdid
     * @param dpmnStr
     * @return
     * @throws Exception
     */
    private static DataObject shotDpmnImage(String pdid, String dpmnStr)
                    throws Exception
    {
        // Deploys the display diagram under a temporary key, renders the whole-definition image
        // and starts an instance. It then takes one image per userTask through shotDPTDiagram and
        // finally undeploys the key. The result maps each userTask id to its image bytes, plus
        // "dpmnpng" to the whole-definition image.
        String user = "test";
        String time = DateUtil.getCurrentDateToString("yyyyMMddhhmmss");
        // The key is a fixed prefix, the user string and a timestamp to the second, so calls
        // within the same second build the same key.
        String deployId = "g_e_t_d_p_t_p_i_c_t_u_r_e" + user + time;
        // 流程部署
        deployDPMN(deployId, dpmnStr);
        // dpmn流程图生成
        WorkflowAPI wfAPI = new WorkflowAPI();
        InputStream imageStream = (InputStream) wfAPI
                        .viewProcessDiagramByPdid(deployId).get("imageStream");
        
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1.
        while (true)
        {
            int len = imageStream.read();
            if (len == -1)
                break;
            swapStream.write(len);
        }
        imageStream.close();
        // An instance is needed because the per-task images are taken of a running instance whose
        // current activity is moved from task to task.
        byte[] lens = swapStream.toByteArray();
        // 创建实例
        String piid = createPI(deployId);
        
        // 获得DPMNVector
        DataObject result = shotDPTDiagram(pdid, piid, dpmnStr);
        // 删除流程发布中的流程图
        ProcessEngineAPI peapi = new ProcessEngineAPI();
        // The temporary definition is undeployed only after all images are captured.
        peapi.unDeployProcess(deployId);
        // 放入指定任务节点快照
        result.put("dpmnpng", lens);
        
        return result;
    }
    
    /**
     * 创建piid
     *
     * @param pdid
     * @return
     * @throws Exception
     */
    private static String createPI(String pdid) throws Exception
    {
        // Starts an instance of the definition whose key is passed in, with no variables, and
        // returns the new instance id. shotDpmnImage passes the temporary deployment key here.
        WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
        return wfAPI.createPI(pdid, new DataObject());
    }
    
    /**
     *
     * @param piid
     * @param bpmnStr
     * @throws Exception
     */
    private static DataObject shotDPTDiagram(String pdid, String piid,
                    String bpmnStr) throws Exception
    {
        // For each userTask in the diagram, moves the instance onto that task and renders the
        // instance diagram. The bytes are stored under the task id, giving one image per userTask.
        // The loop leaves the executions on the last task it processed.
        StringBuffer sqlBF = new StringBuffer();
        Document document = parseXml(bpmnStr);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> utList = processEle.elements("userTask");
        WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
        DataObject vdo = new DataObject();
        for (Element ut : utList)
        {
            String elementid = ut.attributeValue("id");
            sqlBF.setLength(0);
            // The update sets act_id_ on every execution of the instance, not on a single one.
            sqlBF.append(" update  "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution ");
            sqlBF.append("    set act_id_ = ? ");
            sqlBF.append("  where proc_inst_id_ = ? ");
            
            // The render reads act_ru_execution through the engine's own connection, so the
            // moved act_id_ is committed on an auto-commit connection of its own; the publish's
            // transaction stays open, for its caller to commit or roll back whole.
            try (Connection con = DatabaseSessionUtil.getDataSource(null).getConnection();
                 PreparedStatement ps = con.prepareStatement(sqlBF.toString()))
            {
                ps.setString(1, elementid);
                ps.setString(2, piid);
                ps.executeUpdate();
            }
            DataObject result = wfAPI.viewProcessDiagram(piid);
            InputStream imageStream = (InputStream) result.get("imageStream");
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            while (true)
            {
                int len = imageStream.read();
                if (len == -1)
                    break;
                swapStream.write(len);
            }
            imageStream.close();
            byte[] dpimage = swapStream.toByteArray();
            vdo.put(elementid, dpimage);
        }
        return vdo;
    }
    
    /**
     * 处理流程内置变量
     *
     * @param pdid
     * @throws AppException
     * @throws BusinessException
     */
    private static void processProcessVar(String pdid) throws AppException,
                    BusinessException
    {
        // Adds the two built-in variables "biz" and "bljgid" for pdaid pdid + ".1". Each call
        // inserts fresh rows, and deployOTIToBPZone clears process_var for that pdaid through
        // deletePDAInfor beforehand.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        
        // 处理内部变量“biz”--业务所属机构
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.process_var (PDAID, VAR_NAME, VAR_TYPE, VAR_CHNAME, COMMENTS, WSDIDLIST, OBJECTKEY, ISNOTNULL) ");
        sqlBF.append("values (?, 'biz', 'string', '业务所属机构', '业务所属机构,build-in variable', 'OTI', '', '1') ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid + ".1");
        sql.executeUpdate();
        // 处理内部变量“bljgid”--办理机构编号
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.process_var (PDAID, VAR_NAME, VAR_TYPE, VAR_CHNAME, COMMENTS, WSDIDLIST, OBJECTKEY, ISNOTNULL) ");
        sqlBF.append("values (?, 'bljgid', 'string', '办理机构编号', '办理机构编号,build-in variable', 'OTI', '', '1') ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid + ".1");
        sql.executeUpdate();
    }
    
    /**
     *
     * @param bpmnds
     * @return
     * @throws AppException
     */
    private static String getFirstUT(DataStore bpmnds) throws AppException
    { // 获得开始节点后的第一个任务
        // Requires exactly one start row and exactly one flow row leaving it, and returns that
        // flow's target. For a start "S" with the single flow S→UT1, the result is "UT1".
        DataStore startds = bpmnds.findAll("type == start");
        if (startds == null || startds.rowCount() == 0)
        {
            throw new AppException("流程图中没有开始节点，请检查。");
        }
        if (startds.rowCount() > 1)
        {
            throw new AppException("流程图中有多个开始节点，请检查。");
        }
        String startid = startds.getString(0, "elementid");
        DataStore flowds = bpmnds.findAll("sourceref == " + startid);
        if (flowds == null || flowds.rowCount() == 0)
        {
            throw new AppException("流程图中开始节点没有出路，请检查。");
        }
        if (flowds.rowCount() > 1)
        {
            throw new AppException("流程图中开始节点有多条出路，请检查。");
        }
        // The target is returned without checking its element type.
        return flowds.getString(0, "targetref");
    }
    
    //向bpmn图中加入指定格式的documentation节点
    private static String createBPMN_ORIG(String oti_bpmn,String piid)
                    throws Exception
    {
        // Builds the stored bpmn_orig diagram. It strips incoming and outgoing children from
        // start, end, parallel gateway and user task elements. Every userTask gets a documentation
        // child holding a small XML text with Tdid "otiUT" and Alias set to the task id. Each
        // sequence flow whose source is a task listed in ws_oti_d_tp for this piid gets a FlowPath
        // condition on its own id.
        Sql sql = new Sql();
        Document document = parseXml(oti_bpmn);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> lineEles = processEle.elements("sequenceFlow");
        List<Element> userTaskEles = processEle.elements("userTask");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> endEventEles = processEle.elements("endEvent");
        for (int i = 0; i < startEventEles.size(); i++)
        {
        	Element startEvent = startEventEles.get(i);
        	// dom4j's elements(name) returns a list, possibly empty, so bpmnDeleteCondition is
        	// called for every element here. It removes nothing when there are no such children.
        	if(startEvent.elements("incoming")!=null||startEvent.elements("outgoing")!=null){
        		bpmnDeleteCondition(startEvent);
        	}
        }
		for (int i = 0; i < endEventEles.size(); i++)
		{
			Element endEvent = endEventEles.get(i);
			if (endEvent.elements("incoming") != null
					|| endEvent.elements("outgoing") != null)
			{
				bpmnDeleteCondition(endEvent);
			}
		}
        for (int i = 0; i < parallelGatewayEles.size(); i++)
        {// 并行路由进出路由等
        	Element parallelGateway = parallelGatewayEles.get(i);
        	if(parallelGateway.elements("incoming")!=null||parallelGateway.elements("outgoing")!=null){
        		bpmnDeleteCondition(parallelGateway);
        	}
        }
        
        for (int i = 0; i < userTaskEles.size(); i++){
        	Element usertasks = userTaskEles.get(i);
        	// 删除bpmn里的进出路由节点
        	if(usertasks.elements("incoming")!=null||usertasks.elements("outgoing")!=null){
        		bpmnDeleteCondition(usertasks);
        	}
        	String elementid = usertasks.attributeValue("id");
        	// The documentation text is plain element text, so dom4j escapes its angle brackets
        	// when the document is serialised.
        	Element utdocument = usertasks.addElement("documentation");
             StringBuffer bpmnbf = new StringBuffer();
             bpmnbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
             bpmnbf.append("<root>\n");
             bpmnbf.append("<Tdid>otiUT</Tdid>\n");
             bpmnbf.append("<Alias>" + elementid + "</Alias>\n");
             bpmnbf.append("</root>");
             String uttdid = bpmnbf.toString();
             utdocument.setText(uttdid);
        }
        for (int j = 0; j < lineEles.size(); j++)
        {
            Element sequenceFlow = lineEles.get(j);
        	String sqelementid = sequenceFlow.attributeValue("id");
            String sourceRef = sequenceFlow.attributeValue("sourceRef");
            // One query per flow checks whether its source is a task of this work order. Flows
            // leaving the start event or a gateway therefore get no condition.
            sql.setSql("select 1 from bpzone.ws_oti_d_tp a where a.piid = ? and a.oti_tp_elementid = ? ");
            sql.setString(1, piid);
            sql.setString(2, sourceRef);
            DataStore sourceUt = sql.executeQuery();
            if (sourceUt != null && sourceUt.rowCount() > 0)
            {// 说明该进路由是因为该UT节点出去的。
            	Element sqcondition = sequenceFlow.addElement("conditionExpression");
                sqcondition.addAttribute("xsi:type", "tFormalExpression");
                // For a flow "Flow_1" leaving a task, the condition is ${FlowPath =='Flow_1'}. The
                // outgoing path is thus chosen by the flow id held in FlowPath.
                sqcondition.addCDATA("${FlowPath =='" + sqelementid + "'}");
            }
        }
        return document.asXML();
    }
    
    /**
     *
     * @param oti_pdid
     * @param oti_pdlabel
     * @param bpmnds
     * @throws AppException
     */
    private static void insertTP(String oti_pdid, String oti_pdlabel,
                    DataStore bpmnds) throws AppException
    {
        // For each "ut" row of bpmnds, inserts a task_point row and a save button. It then adds
        // either one "next" button or one button per outgoing flow. It throws at the first task
        // with no outgoing flow, or with several flows where one has no name, after earlier tasks'
        // rows were already inserted.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        
        for (int j = 0; j < bpmnds.rowCount(); j++)
        {
            
            final DataObject bpmndo = bpmnds.get(j);
            if (bpmndo.getString("type", "").equals("ut"))
            {
                String elementid = bpmndo.getString("elementid");
                String label = bpmndo.getString("label");
                
                // bpzone.task_point
                sqlBF.setLength(0);
                sqlBF.append(" insert into bpzone.task_point(tpid,pdaid,tdlabel,task_type, ");
                sqlBF.append("                                   task_appid,task_operation,is_todo_drive,todoabstractmodel,tdid,utptitle,atofullname,adid,zcyqclr,autodpclaim,exclusivedp,dptdid,DPMNPNG,tpwatchdogclass,tpwatchdogmethod,tpwatchdogappid,tpwatchdog_priority,utpclosejs,utpclosejsp,task_def_key_, pdid,dpexclusivedflag,close_btn_visible, elementid,nodename,utp_width,utp_height ) ");
                sqlBF.append("                            values(  ? ,  ?       ,   ?   ,   ?     ,                                         ?    ,       ?      ,      ?      ,      ?          ,  ? ,    ?,     ?,\t\t\t?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?, ?,?,?,?)");
                
                sql.setSql(sqlBF.toString());
                // tpid and task_def_key_ share the pattern "ut.<pdid>.1.<id>.<id>", for example
                // "ut.P01.1.UT1.UT1".
                sql.setString(1, "ut." + oti_pdid + ".1." + elementid + "."
                                + elementid);
                sql.setString(2, oti_pdid + ".1");
                sql.setString(3, label);
                sql.setString(4, "0");
                sql.setString(5, BusinessNames.APPID);
                sql.setString(6, "oti.do?method=fwdOTIProcessUTC");
                sql.setString(7, "1");
                sql.setString(8, label + "(" + oti_pdlabel + ")");
                sql.setString(9, "otiUT");
                sql.setString(10, label);
                sql.setString(11, "");
                sql.setString(12, "");
                sql.setString(13, "0");
                sql.setString(14, "1");
                sql.setString(15, "");
                sql.setString(16, elementid);
                // The image column starts empty. deployOTIToBPZone later fills it from the
                // per-task snapshots.
                sql.setBlob(17, "");
                sql.setString(18, "");
                sql.setString(19, "");
                sql.setString(20, "");
                sql.setString(21, "");
                sql.setString(22, "");
                sql.setString(23, "");
                sql.setString(24, "ut." + oti_pdid + ".1." + elementid + "."
                                + elementid);
                sql.setString(25, oti_pdid);
                sql.setString(26, "0");
                sql.setString(27, "1");
                sql.setString(28, elementid);
                sql.setString(29, elementid);
                sql.setInt(30, 1100);
                sql.setInt(31, 690);
                sql.executeUpdate();
                
                // 存入task_btn表
                DataStore tp_flowds = bpmnds.findAll("sourceRef == "
                                + elementid);
                
                // Outgoing flows are the bpmnds rows whose sourceRef equals this task id.
                // convertBPMN adds those rows only for flows leaving a start or task row.
                if (tp_flowds == null || tp_flowds.rowCount() == 0)
                {
                    throw new AppException("【" + label
                                    + "】后没有配置路径，请为该任务设置出路。");
                }
                sqlBF.setLength(0);
                sqlBF.append("insert into bpzone.task_btn ");
                sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible, iconid, iconname, iconpath, hovericonid, hovericonname, hovericonpath) ");
                sqlBF.append("values ");
                sqlBF.append("(?,'btn_doSave','暂存','goNext','0','0','0','1','wf_bc','保存','normal/bc.png','1001002','保存（悬停）','normal/bc_hover.png') ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, "ut." + oti_pdid + ".1." + elementid + "."
                                + elementid);
                sql.executeUpdate();
                
                if (tp_flowds.rowCount() == 1)
                {
                    
                    // btn_name holds the flow id, the same id that createBPMN_ORIG puts in that
                    // flow's FlowPath condition.
                    String flowEleid = tp_flowds.getString(0, "elementid");
                    
                    sqlBF.setLength(0);
                    sqlBF.append("insert into bpzone.task_btn ");
                    sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible, iconid, iconname, iconpath, hovericonid, hovericonname, hovericonpath) ");
                    sqlBF.append("values ");
                    sqlBF.append("(?,?,'下一步','goNext','1','1','1','1','wf_xyb','下一步','normal/xyb.png','1001024','下一步（悬停）','normal/xyb_hover.png') ");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1, "ut." + oti_pdid + ".1." + elementid + "."
                                    + elementid);
                    sql.setString(2, flowEleid);
                    sql.executeUpdate();
                }
                if (tp_flowds.rowCount() > 1)
                {
                    
                    // With several flows, each one gets a button whose label is the flow name. An
                    // unnamed flow would give a blank button, so it is rejected.
                    for (int i = 0; i < tp_flowds.rowCount(); i++)
                    {
                        
                        String flowEleid = tp_flowds.getString(i, "elementid");
                        String flowLabel = tp_flowds.getString(i, "label");
                        if (flowLabel == null || flowLabel.equals(""))
                        {
                            throw new AppException("节点【" + label
                                            + "】后有多条线，存在没有配置名称的线。");
                        }
                        sqlBF.setLength(0);
                        sqlBF.append("insert into bpzone.task_btn ");
                        sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible) ");
                        sqlBF.append("values ");
                        sqlBF.append("(?,?,?,'goNext','1','1','1','1') ");
                        sql.setSql(sqlBF.toString());
                        sql.setString(1, "ut." + oti_pdid + ".1." + elementid
                                        + "." + elementid);
                        sql.setString(2, flowEleid);
                        sql.setString(3, flowLabel);
                        sql.executeUpdate();
                    }
                }
            }
        }
    }
    
    /**
     * bpmn去参，并组装成datastore.datastore
     *
     * @param bpmnStr
     * @return
     * @throws AppException
     */
    public static DataStore convertBPMN(String bpmnStr) throws AppException
    {
        // Flattens a diagram into DataStore rows: one per startEvent (type "start"), one per
        // userTask ("ut"), then one per sequenceFlow whose source is already a row. Each row has
        // elementid, label, type, sourceRef and targetRef. For start S, task UT1 and flows F1
        // S→UT1 and F2 UT1→End, the rows are S/start, UT1/ut, F1/start_flow and F2/tp_flow. The
        // end event and gateways get no row of their own.
        Document document;
        try
        {
            document = parseXml(bpmnStr);
        }
        catch (DocumentException e)
        {
            throw new AppException("流程图解析失败。");
        }
        DataStore bpmnds = new DataStore();
        
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        
        List<Element> startEventEles = processEle.elements("startEvent"); // 开始节点
        List<Element> lineEles = processEle.elements("sequenceFlow"); // 线
        List<Element> userTaskEles = processEle.elements("userTask"); // UT节点
        
        for (int m = 0; m < startEventEles.size(); m++)
        {
            DataObject temp = new DataObject();
            Element startEle = startEventEles.get(m);
            String id = startEle.attributeValue("id");
            String label = startEle.attributeValue("name");
            temp.put("elementid", id);
            temp.put("label", label);
            temp.put("type", "start");
            temp.put("sourceRef", "");
            temp.put("targetRef", "");
            bpmnds.addRow(temp);
        }
        
        for (int m = 0; m < userTaskEles.size(); m++)
        {
            DataObject temp = new DataObject();
            Element usertaskEle = userTaskEles.get(m);
            
            String id = usertaskEle.attributeValue("id");
            String usertdlabel = usertaskEle.attributeValue("name");
            
            temp.put("elementid", id);
            temp.put("label", usertdlabel);
            temp.put("type", "ut");
            temp.put("sourceRef", "");
            temp.put("targetRef", "");
            
            bpmnds.addRow(temp);
        }
        
        for (int m = 0; m < lineEles.size(); m++)
        {
            DataObject temp = new DataObject();
            Element flowEle = lineEles.get(m);
            
            String id = flowEle.attributeValue("id");
            String label = flowEle.attributeValue("name");
            String sourceRef = flowEle.attributeValue("sourceRef");
            String targetRef = flowEle.attributeValue("targetRef");
            
            // The flow's source must already be a row. Flows leaving gateways or other element
            // types get find result -1 and are skipped.
            int row = bpmnds.find("elementid == " + sourceRef);
            
            if (row > -1)
            {
                
                String type = bpmnds.getString(row, "type");
                // The flow type is derived from the source row's type. Any other source type
                // reaches continue and adds no row.
                if (type.equals("ut"))
                    temp.put("type", "tp_flow");
                else if (type.equals("rt"))
                    temp.put("type", "rt_flow");
                else if (type.equals("exclusiveGateway"))
                    temp.put("type", "gateway_flow");
                else if (type.equals("start"))
                    temp.put("type", "start_flow");
                else
                    continue;
                
                temp.put("elementid", id);
                temp.put("label", label);
                temp.put("sourceRef", sourceRef);
                temp.put("targetRef", targetRef);
                
                bpmnds.addRow(temp);
            }
        }
        
        return bpmnds;
        
    }
    
    /**
     *
     * dpmn部署
     *
     * @param deployid
     *            流程ID
     * @param bpmnStr
     */
    private static void deployDPMN(String deployid, String bpmnStr)
    {
        // Sets the process id to deployid so the definition key becomes that id, then deploys
        // under a fixed deployment name. If parsing fails, the stack trace is printed and document
        // stays null, so the next statement throws NullPointerException.
        Document document = null;
        try
        {
            document = parseXml(bpmnStr);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
        // Only the first process element's id is changed.
        Attribute attribute = document.getRootElement().element("process")
                        .attribute("id");
        attribute.setValue(deployid);
        String text = document.asXML();
        ProcessEngine processEngine = ProcessEngineAPI.createProcessEngine();
        RepositoryService repositoryService = processEngine
                        .getRepositoryService();
        repositoryService.createDeployment()
                        .name("getdptpictureeeeeeeeeee").addString(
                                        "getdptpictureeeeeeeeeee.bpmn", text).deploy();
    }
    
    /**
     *
     * 生成dpmn
     *
     * @param dpmnStr
     * @return
     * @throws Exception
     */
    private static String dpmnAddCondition(String dpmnStr) throws Exception
    {
        // Builds the display diagram. Each userTask loses its incoming and outgoing children and
        // gains a documentation child whose Tdid is the task's own id. Unlike createBPMN_ORIG, no
        // flow conditions are added and other element types keep their incoming and outgoing
        // children.
        Document document = parseXml(dpmnStr);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> usertasksEles = processEle.elements("userTask");
        for (int i = 0; i < usertasksEles.size(); i++)
        {
            Element usertasks = usertasksEles.get(i);
            // 删除bpmn里的进出路由节点
            if(usertasks.elements("incoming")!=null||usertasks.elements("outgoing")!=null){
            	bpmnDeleteCondition(usertasks);
            }
            String elementid = usertasks.attributeValue("id");
            Element utdocument = usertasks.addElement("documentation");
            StringBuffer bpmnbf = new StringBuffer();
            bpmnbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bpmnbf.append("<root>\n");
            // Tdid holds the element id here, whereas bpmn_orig uses the fixed "otiUT" with the id
            // in Alias.
            bpmnbf.append("<Tdid>" + elementid + "</Tdid>\n");
            bpmnbf.append("</root>");
            String uttdid = bpmnbf.toString();
            utdocument.setText(uttdid);
        }
        return document.asXML();
    }
    
    /**
     * 删除元素下的incoming、outgoing子节点
     * @param processEle
     * @throws Exception
     */
    public static void bpmnDeleteCondition(Element processEle) throws Exception{
    	// Removes every incoming and outgoing child directly under the given element. Links
    	// between nodes are still expressed by sequenceFlow sourceRef and targetRef, which stay
    	// untouched.
    	List<Element> incomingEles = processEle.elements("incoming");
    	List<Element> outgoingEles = processEle.elements("outgoing");
    	for (int i = 0; i < incomingEles.size(); i++)
           {
               Element incoming = incomingEles.get(i);
               processEle.remove(incoming);
           }
    	for (int i = 0; i < outgoingEles.size(); i++)
        {
            Element outgoing = outgoingEles.get(i);
            processEle.remove(outgoing);
        }
    }
    
    /**
     *
     * 删除原流程发布相关数据
     *
     * @param pdaid
     *            子流程编码
     * @throws AppException
     */
    private static void deletePDAInfor(String pdaid) throws AppException
    {
        
        // Deletes everything stored for one pdaid across the bpzone tables, ending with its
        // process_define_in_activiti row. The first five deletes find their rows through
        // task_point.tpid. task_point is therefore deleted after them, because reversing the order
        // would leave those subqueries matching nothing.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.pathkey p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.oti_d_task_users p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.oti_d_tp p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.task_btn b ");
        sqlBF.append("  where b.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.task_fjsx b ");
        sqlBF.append("  where b.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        // From here on, rows are matched directly on pdaid and the order among them does not
        // matter.
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.task_point t ");
        sqlBF.append("  where t.pdaid  = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.process_var v");
        sqlBF.append("  where v.pdaid  = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.ws_table w");
        sqlBF.append("  where w.pdaid  = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.process_vapinfor pv ");
        sqlBF.append(" where pv.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.process_businesstype pbt ");
        sqlBF.append(" where pbt.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.loadws lw ");
        sqlBF.append(" where lw.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.callactiviti_task cat ");
        sqlBF.append(" where cat.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.ADDITIONALPO ");
        sqlBF.append("  where pdaid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
        
        // bpzone.process_define_in_activiti
        sqlBF.setLength(0);
        // The published definition row goes last, after all rows tied to it by pdaid.
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.process_define_in_activiti ");
        sqlBF.append("  where pdaid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        sql.executeUpdate();
    }
    
    /**
     * 换流程图
     */
    public static String replaceOldBPMNInActiviti(String pdaid)
                    throws AppException, BusinessException
    {
        // Instead of making a new deployment, overwrites the bpmn resource bytes of every existing
        // deployment with key pdaid with freshly generated XML. It then marks
        // process_define_in_activiti as deployed with the newest definition id. It throws
        // BusinessException if no definition exists or a deployment has no matching resource, and
        // returns pdaid unchanged.
        OTIActivitiBPMN activitBpmnConvert = new OTIActivitiBPMN();
        Sql sql = new Sql();
        String activitiBPMN = activitBpmnConvert
                        .generateActivitiBPMNForPdaid(pdaid);
        // 换流程图
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.id_, t.deployment_id_  ");
        sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef t ");
        sqlBF.append(" WHERE t.key_ = ?  ");
        // Ordering by version descending puts the newest definition in row 0, which is the id
        // recorded at the end.
        sqlBF.append(" order by t.version_ desc  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0)
        {
            throw new BusinessException("流程" + pdaid
                            + "对应的activiti信息act_re_procdef不存在");
        }
        for (int i = 0; i < tmpds.rowCount(); i++)
        {
            String deployment_id_ = tmpds.getString(i, "deployment_id_");
            
            sqlBF.setLength(0);
            sqlBF.append("SELECT 1  ");
            sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray  ");
            sqlBF.append(" where name_ like '%bpmn'  ");
            // "for update" locks the matched bytearray rows until the transaction ends, so
            // concurrent replacements of the same deployment wait for each other.
            sqlBF.append("   and deployment_id_ = ? for update ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, deployment_id_);
            DataStore existds = sql.executeQuery();
            if (existds == null || existds.rowCount() == 0)
            {
                throw new BusinessException("流程" + pdaid
                                + "对应的activiti信息act_ge_bytearray不存在");
            }
            
            sqlBF.setLength(0);
            sqlBF.append("update "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray  ");
            sqlBF.append("   set bytes_ = ?  ");
            // name_ like '%bpmn' matches any resource name ending in "bpmn", such as the
            // "<label>.bpmn" resource written by deployBVBPMN.
            sqlBF.append(" WHERE name_ like '%bpmn'  ");
            sqlBF.append("   and deployment_id_ = ? ");
            sql.setSql(sqlBF.toString());
            
            try {
				sql.setBlob(1, activitiBPMN.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new BusinessException("activitiBPMN无法转化成UTF-8编码");
			}
            sql.setString(2, deployment_id_);
            sql.executeUpdate();
        }
        sql.setSql(" update bpzone.process_define_in_activiti      set deployedflag = ?, deployed_bpmn_activiti_ver = ?    where pdaid = ? ");
        sql.setString(1, "1");
        // Row 0 is the highest version because of the descending sort above.
        sql.setString(2, tmpds.getString(0, "id_"));
        sql.setString(3, pdaid);
        sql.executeUpdate();
        return pdaid;
    }
    
    /**
     * 生成componentDs
     *
     * @param bpmn
     * @throws AppException
     */
    public static DataStore makeComponentDs(String bpmn) throws AppException
    {
        
        // Parses the diagram and turns its elements into one row each through addGroup. Top-level
        // rows get parentcmiid "null". A parse failure throws AppException.
        DataStore componentDs = new DataStore();
        Document document;
        try
        {
            document = parseXml(bpmn);
        }
        catch (DocumentException e)
        {
            throw new AppException("流程图解析失败，请检查。");
        }
        Element processEle = document.getRootElement().element("process");
        
        // The string "null" marks elements of the top-level process.
        addGroup(componentDs, processEle, "null");
        
        return componentDs;
    }
    
    /**
     * 分组
     *
     * @param componentDs
     * @param processEle
     * @param subprocessid
     * @throws AppException
     */
    private static void addGroup(DataStore componentDs, Element processEle,
                    String subprocessid) throws AppException
    {
        // 获取开始事项,循环用户任务，
        List<Element> lineEle = processEle.elements("sequenceFlow");
        // Node rows are added first (start type 0, userTask type 1, parallelGateway type 3,
        // endEvent type 8), then sequence flows as type 6. Every row starts with nextanalysised
        // "0" and rid "null", the unreached state that checkSeparateElement looks for.
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> userTaskEles = processEle.elements("userTask");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element> endEventEles = processEle.elements("endEvent");
        AddCommonEle(componentDs, startEventEles, 0, subprocessid);
        AddTaskDefineEle(componentDs, userTaskEles, 1, subprocessid);
        AddCommonEle(componentDs, parallelGatewayEles, 3, subprocessid);
        AddCommonEle(componentDs, endEventEles, 8, subprocessid);
        addLineEle(componentDs, lineEle, subprocessid);
        
    }
    
    /**
     * Each flow becomes a type 6 row whose fromid and toid copy sourceRef and targetRef.
     * checkSeparateElement follows these to walk the graph.
     */
    private static void addLineEle(DataStore componentDs,
                    List<Element> lineEle, String subprocessid)
                    throws AppException
    {
        for (int i = 0; i < lineEle.size(); i++ )
        {
            Element subprocessEle = lineEle.get(i);
            String id = subprocessEle.attributeValue("id");
            String name = subprocessEle.attributeValue("name");
            String sourceRef = subprocessEle.attributeValue("sourceRef");
            String targetRef = subprocessEle.attributeValue("targetRef");
            DataObject temp = new DataObject();
            temp.put("id", id);
            temp.put("type", 6);
            temp.put("name", name);
            temp.put("fromid", sourceRef);
            temp.put("toid", targetRef);
            temp.put("nextanalysised", "0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
    }
    
    /**
     * Each element becomes a row with its id, name and the given type. fromid and toid are empty
     * because only line rows link nodes.
     */
    private static void AddCommonEle(DataStore componentDs,
                    List<Element> UTEle, int type, String subprocessid)
                    throws AppException
    {
        for (int i = 0; i < UTEle.size(); i++ )
        {
            Element userTaskEle = UTEle.get(i);
            String id = userTaskEle.attributeValue("id");
            String name = userTaskEle.attributeValue("name");
            DataObject temp = new DataObject();
            temp.put("id", id);
            temp.put("type", type);
            temp.put("name", name);
            temp.put("fromid", "");
            temp.put("toid", "");
            temp.put("nextanalysised", "0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
        
    }
    
    /**
     * Builds the same row shape as AddCommonEle, for user tasks.
     */
    private static void AddTaskDefineEle(DataStore componentDs,
                    List<Element> UTEle, int type, String subprocessid)
                    throws AppException
    {
        for (int i = 0; i < UTEle.size(); i++ )
        {
            Element taskDefineEle = UTEle.get(i);
            String taskDefineId = taskDefineEle.attributeValue("id");
            String name = taskDefineEle.attributeValue("name");
            DataObject temp = new DataObject();
            temp.put("id", taskDefineId);
            temp.put("type", type);
            temp.put("name", name);
            temp.put("fromid", "");
            temp.put("toid", "");
            temp.put("nextanalysised", "0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
        
    }
    
    /**
     * Walks the component rows from the top-level start event to find elements that cannot be
     * reached. rid marks a row as reached, and nextanalysised marks it as processed. Each pass
     * takes one reached, unprocessed row and passes a rid to its outgoing lines, or, for a line,
     * to its target. A row is processed at most once, so the loop ends after at most one pass per
     * row. It returns the rows still unreached, or null when every row was reached.
     */
    public static DataStore checkSeparateElement(String bpmn)
                    throws AppException, BusinessException
    {
        DataStore componentDs = makeComponentDs(bpmn);
        // 找到开始节点。
        DataStore startvds = componentDs
                        .findAll(" type == 0 and parentcmiid == null");
        String startid = startvds.getString(0, "id");
        int startrow = componentDs.find("id == " + startid);
        // Only the first top-level start row is seeded, with its own id as rid.
        componentDs.put(startrow, "rid", startid);
        // 用LinkedList来做栈。
        LinkedList<String> list = new LinkedList<String>();
        while (true)
        {
            // 判断是否有并未处理的节点。
            int row = componentDs
                            .find(" rid != null and nextanalysised == 0");
            // find returns -1 when no reached, unprocessed row is left.
            if (row == -1)
            {// 如果没有，跳出循环。
                break;
            }
            // 将该节点设置为"已校验"
            componentDs.put(row, "nextanalysised", "1");
            // The row is marked processed before its neighbours are handled, so a cycle in the
            // flows cannot bring it back into the loop.
            String id = componentDs.getString(row, "id");
            int type = componentDs.getInt(row, "type");
            String rid = componentDs.getString(row, "rid");
            DataStore tempOther = null;
            DataStore tempPG = null;
            // 根据节点类型，将子元素的rid设为此元素的rid，如果是网关需要入栈，并将子元素的rid设为此线的id。
            switch (type)
            {
                case 30:// 并行路由网关
                    // 如果是并行路由,将并行路由入栈,子节点的rid记为此线id。
                    tempPG = componentDs.findAll("fromid == " + id
                                    + " and type == 6");
                    // Rows typed 30 push their id once per outgoing line, and each line gets its
                    // own id as rid. A matching pop happens when a line reaches a row typed 31.
                    for (int i = 0; i < tempPG.rowCount(); i++ )
                    {
                        list.push(id);
                        String lineid = tempPG.getString(i, "id");
                        int rowid = componentDs.find("id == " + lineid);
                        componentDs.put(rowid, "rid", lineid);
                    }
                    break;
                case 6:// 如果是线
                    String lienToId = componentDs.getString(row, "toid");
                    int toidrow = componentDs.find(" id == " + lienToId);
                    // For a line, the target row's type decides how the rid is passed on.
                    int totype = componentDs.getInt(toidrow, "type");
                    // 判断目标节点是不是并行路由的结束节点，如果是退栈，跟开始节点rid一致
                    if (totype == 31)
                    {
                        // 出栈
                        String lienInRoadStartId = list.pop();
                        int preComponentRow = componentDs.find(" id == "
                                        + lienInRoadStartId);
                        String preComponentRid = componentDs.getString(
                                        preComponentRow, "rid");
                        componentDs.put(toidrow, "rid", preComponentRid);
                    }
                    else
                    {
                        // Any other target simply inherits the line's rid. A target that is
                        // reached again just gets its rid overwritten and is not processed twice.
                        componentDs.put(toidrow, "rid", rid);
                    }
                    break;
                default:// 其他类型任务节点。
                    // 将该元素的子元素全部分配该元素的路径id;
                    tempOther = componentDs.findAll("fromid == " + id
                                    + " and type == 6");
                    // For node rows, every outgoing line inherits the node's rid.
                    for (int i = 0; i < tempOther.rowCount(); i++ )
                    {
                        String tempid = tempOther.getString(i, "id");
                        int rowid = componentDs.find("id == " + tempid);
                        componentDs.put(rowid, "rid", rid);
                    }
                    break;
            }
            
        }
        // 判断componentDs中是否还有rid为空的节点。
        int cannotReachRow = componentDs.find(" rid == null");
        // Example: a task whose only incoming flow starts at an element no path reaches keeps rid
        // "null". It is returned together with its flows.
        if (cannotReachRow != -1)
        {// 找出rid为空的潜在脱节点
            return componentDs.findAll(" rid == null");
        }
        return null;
    }
    
    /**
     * Removes the given component rows from the diagram: each element is taken out of the process
     * and its drawing out of the BPMNPlane. Returns the new XML. If parsing fails, the stack trace
     * is printed and document stays null, so the next statement throws NullPointerException.
     */
    public static String deleteSeparateElement(String bpmn, DataStore separateElements)
                    throws AppException, BusinessException
    {
        Document document = null;
        try
        {
            document = parseXml(bpmn);
            
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
        // All element, shape and edge lists are collected once, before any removal.
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> usertasksEles = processEle.elements("userTask");
        List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element> endEventEles = processEle.elements("endEvent");
        Element bpmnDiagram = root.element("BPMNDiagram");
        Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
        List<Element> bpmnShapes = bpmnPlane.elements("BPMNShape");
        List<Element> bpmnEdges = bpmnPlane.elements("BPMNEdge");
        for (int i = 0; i < separateElements.rowCount(); i++ )
        {
            String elementid = separateElements.getString(i, "id");
            int type = separateElements.getInt(i, "type");
            
            // Each row's type code chooses which element list and which drawing list to search.
            switch (type)
            {
            // 0:开始节点。1：用户任务节点。3：并行路由网关节点。6:线。8:结束节点
                case 0:
                    // Start events are left in place.
                    break;
                case 1:
                    removeElement(elementid, usertasksEles, processEle);
                    removeShape(elementid, bpmnShapes, bpmnPlane);
                    break;
                case 3:
                    removeElement(elementid, parallelGatewayEles, processEle);
                    removeShape(elementid, bpmnShapes, bpmnPlane);
                    break;
                case 6:
                    removeElement(elementid, sequenceFlowEles, processEle);
                    removeShape(elementid, bpmnEdges, bpmnPlane);
                    break;
				case 8:
					removeElement(elementid, endEventEles, processEle);
					removeShape(elementid, bpmnShapes, bpmnPlane);
					break;
            }
        }
        return document.asXML();
    }
    
    /**
     * 删除元素节点
     *
     * @param elementid
     * @param eles
     * @param root
     * @throws AppException
     * @throws BusinessException
     */
    public static void removeElement(String elementid,
                    List<Element> eles, Element root) throws AppException,
                    BusinessException
    {
        // Removes from root each listed element whose id equals elementid. An element without an
        // id attribute yields null from attributeValue, and the equals call then throws.
        for (int j = 0; j < eles.size(); j++ )
        {
            Element ele = eles.get(j);
            if (ele.attributeValue("id").equals(elementid))
            {
                root.remove(ele);
            }
        }
    }
    
    /**
     * Works like removeElement but matches on the bpmnElement attribute. It serves both BPMNShape
     * and BPMNEdge lists, since both point at their model element that way.
     */
    public static void removeShape(String elementid, List<Element> eles, Element root) throws AppException, BusinessException
    {
    	 for (int j = 0; j < eles.size(); j++ )
         {
    		 Element ele = eles.get(j);
    		 if (ele.attributeValue("bpmnElement").equals(elementid))
             {
    			 root.remove(ele);
             }
         }
    }
}
