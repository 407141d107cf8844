package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.RepositoryService;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 
 * 功能描述:根据PDAID从BPZone中获取流程图，再按OTI的要求进行Listener等配置的改造并校验<br/>
 *
 */
public class OTIActivitiBPMN
{
    /**
     * Working diagram shared by every step. Most steps mutate it in place, but the id-replacement
     * steps swap in a newly parsed Document. A step must therefore read this field each time
     * rather than hold an element from an earlier step.
     */
    private Document document;

    /**
     * Throws AppException when BPZone has no diagram row for pdaid, and BusinessException on
     * decode, parse or rule errors. On success it returns the rewritten XML, whose process id
     * equals pdaid.
     */
    public String generateActivitiBPMNForPdaid(String pdaid) throws AppException, BusinessException
    {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.bpmn_orig  ");
        sqlBF.append("  from bpzone.process_define_in_activiti t  ");
        sqlBF.append(" WHERE t.pdaid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        DataStore bpmnds = sql.executeQuery();
        if (bpmnds == null || bpmnds.rowCount() == 0)
        {
            throw new AppException("BPZone中不存在PDAID为[" + pdaid + "]的BPMN图信息");
        }

        // Only the first returned row is read. The blob bytes are decoded as UTF-8 text before XML
        // parsing.
        byte[] bpmnBlob = bpmnds.getBlobAsByteArray(0, "bpmn_orig");
        String bpmn_orig = "";
        try
        {
            bpmn_orig = new String(bpmnBlob, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new BusinessException("generateActivitiBPMNForPdaid根据【" + pdaid + "】取流程图时出现错误");
        }

        // Cleared before parsing, so a failed parse leaves the field null rather than holding a
        // diagram from an earlier call.
        document = null;
        try
        {
            document = DocumentHelper.parseText(bpmn_orig);
        }
        catch (DocumentException e)
        {
            // Any dom4j parse failure becomes a BusinessException naming the pdaid, and the rest
            // of the chain never runs.
            throw new BusinessException("【" + pdaid + "】对应bpmn图不合法");
        }

        // 验证文件可识别性
        validateOrigBPMN();

        // 开始事件的配置要求
        makeStartMatchRequire();

        // 结束事件的配置要求
        makeEndMatchRequire();

        // 异常结束事件的配置要求
        replaceAbortEndMatchRequire();

        // 并行的配置要求
        makeParallelGatewayMatchRequire();

        // CMI的配置要求
        makeCMIMatchRequire();

        // CAT的配置要求
        makeCATMatchRequire(pdaid);

        // UserTask的配置要求
        makeUserTaskMatchRequire(pdaid);

        // ReceiveTask的配置要求
        makeReceiveTaskMatchRequire();

        // UserTask在bpzone的准备
        replaceUserTaskDefKey(pdaid);

        // ReceiveTask在bpzone的准备
        replaceReceiveTaskDefKey(pdaid);

        // 用BPZone中的待办事项模板替换UserTask的documentation
        replaceToDoAbstractModel(pdaid);

        // id改为pdaid
        Attribute attribute = this.document.getRootElement().element("process").attribute("id");
        // Uses the first process element under the root. Its id becomes pdaid, and
        // validateActivitiBPMN later suffixes that id with .validate for its trial deployment.
        attribute.setValue(pdaid);
        document.asXML();

        // 进行最终的发布校验，验证无误后即可成功生成
        validateActivitiBPMN();
        // Serialized after validation succeeds. Validation worked on a separate copy, so this text
        // keeps the plain pdaid as process id.
        return document.asXML();
    }

    /**
     * Covers every startEvent at top level or one subProcess deep. Old executionListener entries
     * are dropped and DealCalleeSeedListener is added on start. makeCMIMatchRequire runs later and
     * clears executionListeners again on the startEvent directly inside each subProcess, so those
     * starts end up with only CMIListener.
     */
    private void makeStartMatchRequire()
    {
        List<Element> startList = getAllElement("startEvent");
        for (int i = 0; i < startList.size(); i++)
        {
            Element startEventEle = startList.get(i);
            // 清除原有配置冗余
            clearElementExtensionElements("executionListener", startEventEle);
            // 添加新的事件
            addElementListener(startEventEle, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.DealCalleeSeedListener");
        }
    }

    /**
     * Each endEvent found gets GenerateCalleeFruitListener on its start event.
     * replaceAbortEndMatchRequire runs after this step, so the endEvents it creates never receive
     * this listener.
     */
    private void makeEndMatchRequire()
    {
        List<Element> endList = getAllElement("endEvent");
        for (int i = 0; i < endList.size(); i++)
        {
            Element endEventEle = endList.get(i);
            // 清除原有配置冗余
            clearElementExtensionElements("executionListener", endEventEle);
            // 添加新的事件
            addElementListener(endEventEle, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.GenerateCalleeFruitListener");
        }
    }

    /**
     * Turns each intermediateThrowEvent into an endEvent that keeps the same id, so sequence flows
     * that reference it by id still resolve. Only the id is carried over; the old element's other
     * attributes and children are dropped.
     */
    private void replaceAbortEndMatchRequire()
    {
        Element processEle = this.document.getRootElement().element("process");

        List<Element> AbortEndList = getAllElement("intermediateThrowEvent");
        for (int i = 0; i < AbortEndList.size(); i++)
        {
            Element AbortEndEventEle = AbortEndList.get(i);
            String id = AbortEndEventEle.attributeValue("id");
            Element parentEle = AbortEndEventEle.getParent();
            // The new endEvent is appended as the last child of the same parent, so it ends up
            // inside the same subProcess when the old event was there.
            parentEle.remove(AbortEndEventEle);
            Element endEventEle = parentEle.addElement("endEvent");
            endEventEle.addAttribute("id", id);
            // 清除原有配置冗余
            clearElementExtensionElements("executionListener", endEventEle);
            // 添加新的事件
            addElementListener(endEventEle, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.AbortEndEventListener");
        }
    }

    /**
     * Each parallelGateway gets ParallelListener on the end event, replacing any executionListener
     * entries it already had.
     */
    private void makeParallelGatewayMatchRequire()
    {
        List<Element> parallelGatewayList = getAllElement("parallelGateway");
        for (int i = 0; i < parallelGatewayList.size(); i++)
        {
            Element parallelGatewayEle = parallelGatewayList.get(i);
            // 清除原有配置Task的一些冗余
            clearElementExtensionElements("executionListener", parallelGatewayEle);
            // 添加新的Listener
            addElementListener(parallelGatewayEle, "end", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.ParallelListener");
        }
    }

    /**
     * Checks every callActivity before rewriting it. Any async attribute at all is rejected,
     * whatever its value. The documentation text must be XML with non-empty catid and calleepdid
     * children.
     */
    private void makeCATMatchRequire(String pdaid) throws BusinessException, AppException
    {
        List<Element> callActivity = getAllElement("callActivity");
        for (int i = 0; i < callActivity.size(); i++)
        {
            Element callActivityEle = callActivity.get(i);
            String catLabel = callActivityEle.attributeValue("name");
            // 验证Asynchronous是否取消
            if (callActivityEle.attribute("async") != null)
            {
                throw new BusinessException(
                        "流程图中名为" + catLabel + "的CAT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选。");
            }
            // 验证doc
            Element docuEle = callActivityEle.element("documentation");
            // Missing documentation and empty text are both treated as unconfigured.
            String description = docuEle == null ? null : docuEle.getText();
            if (description == null || description.equals(""))
            {
                throw new BusinessException("CAT节点【" + catLabel + "】没有配置documentation");
            }
            // This local variable shadows the field and holds only the parsed documentation, so
            // this.document is not touched.
            Document document = null;
            try
            {
                document = DocumentHelper.parseText(description);
            }
            catch (DocumentException e)
            {
                throw new BusinessException("流程图中名为" + catLabel + "的CAT上配置的XMl有错误，无法正确解析，请检查");
            }
            Element rootelement = document.getRootElement();
            String catid = rootelement.elementText("catid");
            if (catid == null || catid.equals(""))
            {
                throw new BusinessException("CAT节点【" + catLabel + "】的documentation没有配置catid。");
            }
            String calleepdid = rootelement.elementText("calleepdid");
            if (calleepdid == null || calleepdid.equals(""))
            {
                throw new BusinessException("CAT节点【" + catLabel + "】的documentation没有配置calleepdid。");
            }
            // 验证Called element
            String calledElement = callActivityEle.attributeValue("calledElement");
            // The called element must be exactly the expression ${_process_calleepdid}. The child
            // process key is therefore resolved from a process variable at run time, not fixed in
            // the diagram.
            if (calledElement == null || !calledElement.equals("${_process_calleepdid}"))
            {
                throw new BusinessException("CAT节点【" + catLabel + "】没有配置Called element属性");
            }
            // 修改Listener
            Element extEle = callActivityEle.element("extensionElements");
            if (!(extEle == null))
            {
                // Removes all content of extensionElements, including earlier in/out mappings, so
                // that a re-run does not duplicate them. The clear call that follows then has
                // nothing to remove.
                extEle.clearContent();
            }
            // 清除原有配置CAT的一些冗余
            clearElementExtensionElements("executionListener", callActivityEle);
            addElementListener(callActivityEle, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.CATListener");
            addElementListener(callActivityEle, "end", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.CATListener");
            // Re-read because clearElementExtensionElements creates extensionElements when it was
            // absent, which would leave the earlier extEle reference null.
            extEle = callActivityEle.element("extensionElements");
            // 增加IN参数
            Element inPut = extEle.addElement("activiti:in");
            // The seed variable passes into the child unchanged, and _process_calleepdid becomes
            // the child's pdaid variable.
            inPut.addAttribute("source", "_process_calleeseed");
            inPut.addAttribute("target", "_process_calleeseed");

            inPut = extEle.addElement("activiti:in");
            inPut.addAttribute("source", "_process_calleepdid");
            inPut.addAttribute("target", "pdaid");
            // 增加OUT参数
            Element outPut = extEle.addElement("activiti:out");
            // The child's _process_calleefruit is copied back to the caller under the same name
            // when the call activity completes.
            outPut.addAttribute("source", "_process_calleefruit");
            outPut.addAttribute("target", "_process_calleefruit");
        }
    }

    /**
     * Treats each subProcess directly under process as a CMI. It rejects async="true" and requires
     * multiInstanceLoopCharacteristics. It then forces three settings: parallel execution,
     * collection _process_cmiseedset and element variable _process_cmiseed.
     */
    @SuppressWarnings("unchecked")
    private void makeCMIMatchRequire() throws BusinessException
    {
        Element processEle = this.document.getRootElement().element("process");
        List<Element> subprocessEles = processEle.elements("subProcess");
        // 一.循环所有cmi
        for (int i = 0; i < subprocessEles.size(); i++)
        {
            Element subprocessEle = subprocessEles.get(i);
            // 验证Asynchronous是否取消
            String async = subprocessEle.attributeValue("async");
            if (async != null && async.equals("true"))
            {
                throw new BusinessException("流程图CMI框上的异步执行已勾选，请取消BPMN图上CMI的Asynchronous勾选");
            }
            // 验证三个属性是否有误,不符合则替换
            Element multiInstanceEl = subprocessEle.element("multiInstanceLoopCharacteristics");
            if (multiInstanceEl == null)
            {
                throw new BusinessException("流程图CMI框上需要选择Sequential 为false");
            }
            Attribute isSequential = multiInstanceEl.attribute("isSequential");
            // The empty branch keeps a correct value untouched. For example, isSequential="true"
            // is removed and isSequential="false" is added in its place.
            if (!(isSequential == null) && isSequential.getValue().equals("false"))
            {}
            else
            {
                if (isSequential != null)
                {
                    multiInstanceEl.remove(isSequential);
                }
                multiInstanceEl.addAttribute("isSequential", "false");
            }

            Attribute collection = multiInstanceEl.attribute("collection");
            if (!(collection == null) && collection.getValue().equals("_process_cmiseedset"))
            {}
            else
            {
                if (collection != null)
                {
                    multiInstanceEl.remove(collection);
                }
                // The replacement is written with the activiti: prefix, unlike the attribute name
                // read above.
                multiInstanceEl.addAttribute("activiti:collection", "_process_cmiseedset");
            }

            Attribute elementVariable = multiInstanceEl.attribute("elementVariable");
            if (!(elementVariable == null) && elementVariable.getValue().equals("_process_cmiseed"))
            {}
            else
            {
                multiInstanceEl.remove(elementVariable);
                multiInstanceEl.addAttribute("activiti:elementVariable", "_process_cmiseed");
            }

            // 验证Listener
            Element start = subprocessEle.element("startEvent");
            if (start == null)
            {
                throw new BusinessException("流程图中CMI框中需要有StartEvent。");
            }
            // 清除原有配置cmi的一些冗余
            clearElementExtensionElements("executionListener", start);
            // 添加新的Listener
            addElementListener(start, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.CMIListener");

        }
    }

    /**
     * async="true" is rejected; any other async value passes. Only taskListener children are
     * cleared, so existing executionListeners stay. OTI_TaskCandidateListener is added on the
     * create event.
     */
    private void makeUserTaskMatchRequire(String pdaid) throws AppException, BusinessException
    {
        List<Element> userTaskList = getAllElement("userTask");
        for (int i = 0; i < userTaskList.size(); i++)
        {
            Element usertaskEle = userTaskList.get(i);
            String name = usertaskEle.attribute("name").getValue();
            // 验证Asynchronous是否取消
            String async = usertaskEle.attributeValue("async");
            if (async != null && async.equals("true"))
            {
                throw new BusinessException(
                        "流程图中名为[" + name + "]的UT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选");
            }
            // 清除原有配置UserTask冗余监听，添加新的监听
            clearElementExtensionElements("taskListener", usertaskEle);
            addElementListener(usertaskEle, "create", "activiti:taskListener",
                    "com.solvovex.apps.process.listener.OTI_TaskCandidateListener");
        }
    }

    /**
     * Here any async attribute is rejected regardless of value, unlike the user-task check.
     * SuspendTask is attached as the start executionListener.
     */
    @SuppressWarnings("unchecked")
    private void makeReceiveTaskMatchRequire() throws BusinessException
    {
        List<Element> RTList = getAllElement("receiveTask");
        for (int n = 0; n < RTList.size(); n++)
        {
            Element receivetaskEle = RTList.get(n);
            String receivelabel = receivetaskEle.attributeValue("name");
            // 验证Asynchronous是否取消
            if (receivetaskEle.attribute("async") != null)
            {
                throw new BusinessException(
                        "流程图中名为[" + receivelabel + "]的RT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选");
            }
            // 清除原有配置RT的一些冗余
            clearElementExtensionElements("executionListener", receivetaskEle);
            // 添加新的路由事件
            addElementListener(receivetaskEle, "start", "activiti:executionListener",
                    "com.solvovex.apps.process.listener.SuspendTask");
        }

    }

    /**
     * Renames each userTask id to a BPZone task point id, after checking the task's documentation
     * against bpzone.task_point.
     */
    private void replaceUserTaskDefKey(String pdaid) throws BusinessException, AppException
    {
        // A text snapshot is taken before the loop. Elements are still read from this.document,
        // while each id replacement accumulates in bpmnStr.
        String bpmnStr = this.document.asXML();
        List<Element> userTaskList = getAllElement("userTask");
        for (int i = 0; i < userTaskList.size(); i++)
        {
            Element usertaskEle = userTaskList.get(i);
            String eleId = usertaskEle.attribute("id").getValue();
            String eleName = usertaskEle.attribute("name").getValue();

            Element docEle = usertaskEle.element("documentation");
            if (docEle == null)
            {
                throw new BusinessException(
                        "BPMN图上UT:id[" + eleId + "]name[" + eleName + "]没有配置documentation");
            }
            String text = docEle.getText();
            Document document = null;
            try
            {
                document = DocumentHelper.parseText(text);
            }
            catch (DocumentException e)
            {
                throw new BusinessException(
                        "BPMN图上UT:id[" + eleId + "]name[" + eleName + "]上配置的documentation不符合XML规范");
            }
            Element rootelement = document.getRootElement();
            // The child names Tdid and Alias are case-sensitive and differ from the lowercase
            // names used by CAT documentation. A missing Alias is treated as empty.
            String tdid = rootelement.elementText("Tdid");
            String alias = rootelement.elementText("Alias");
            if (tdid == null)
            {
                throw new BusinessException(
                        "BPMN图上userTask【" + eleId + "】名称：【" + eleName + "】需要配置TDID");
            }
            if (alias == null)
            {
                alias = "";
            }

            String functionName = "";
            if (alias.equals(""))
            {
                functionName = tdid;
            }
            else
            {
                functionName = alias;
            }
            // Alias wins over Tdid when it is non-empty. For pdaid P1, id ut1 and Tdid T9 this
            // gives ut.P1.ut1.T9; with Alias approve it gives ut.P1.ut1.approve.
            String tpid = "ut." + pdaid + "." + eleId + "." + functionName;

            StringBuffer sqlBF = new StringBuffer();
            Sql sql = new Sql();
            // 验证与BPZone是否一致
            sqlBF.setLength(0);
            sqlBF.append(" SELECT t.tdid FROM bpzone.task_point t WHERE t.tpid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tpid);
            DataStore tmpds = sql.executeQuery();
            if (tmpds == null || tmpds.rowCount() == 0)
            {
                throw new BusinessException("BPZone中缺少BPMN图上的userTask节点id[" + eleId + "],名称：["
                        + eleName + "]");
            }
            // The task point must exist, and its stored tdid must equal the Tdid in the
            // documentation, even when Alias formed the tpid.
            String tdid_bpzone = tmpds.getString(0, "tdid");
            if (!tdid_bpzone.equals(tdid))
            {
                throw new BusinessException("BPMN图上userTask:ID节点id[" + eleId + "]配置的tdid："
                        + tdid + "与BPZone上记录的tdid:" + tdid_bpzone + "不相符");
            }
            // Replaces every double-quoted occurrence of the old id in the whole XML. That covers
            // the node's own id and any sourceRef, targetRef or other attribute holding that id.
            // String.replaceAll reads the quoted id as a regular expression.
            bpmnStr = bpmnStr.replaceAll("\"" + eleId + "\"", "\"" + tpid + "\"");
        }

        // The accumulated text is re-parsed so that later steps see the new ids.
        this.document = null;
        try
        {
            this.document = DocumentHelper.parseText(bpmnStr);
        }
        catch (DocumentException e)
        {
            throw new BusinessException("替换UserTask的id后bpmn图不合法");
        }
    }

    /**
     * Follows the same validation and renaming scheme as replaceUserTaskDefKey for receiveTasks.
     * The documentation element is read without a null check.
     */
    private void replaceReceiveTaskDefKey(String pdaid) throws BusinessException, AppException
    {
        String bpmnStr = this.document.asXML();
        List<Element> RTList = getAllElement("receiveTask");
        for (int i = 0; i < RTList.size(); i++)
        {
            Element receiveTaskEle = RTList.get(i);
            String eleId = receiveTaskEle.attribute("id").getValue();
            String eleName = receiveTaskEle.attribute("name").getValue();

            Element docEle = receiveTaskEle.element("documentation");
            String text = docEle.getText();
            Document document = null;
            try
            {
                document = DocumentHelper.parseText(text);
            }
            catch (DocumentException e)
            {
                throw new BusinessException(
                        "BPMN图上RT:id[" + eleId + "]name[" + eleName + "]上配置的documentation不符合XML规范");
            }
            Element rootelement = document.getRootElement();
            String tdid = rootelement.elementText("Tdid");
            String alias = rootelement.elementText("Alias");
            if (tdid == null)
            {
                throw new BusinessException(
                        "BPMN图上receiveTask:ID【" + eleId + "】名称：【" + eleName + "】需要配置TDID");
            }
            if (alias == null)
            {
                alias = "";
            }
            String functionName = "";
            if (alias.equals(""))
            {
                functionName = tdid;
            }
            else
            {
                functionName = alias;
            }
            // Example: pdaid P1, id rt1 and Tdid T9 with no Alias give rt.P1.rt1.T9.
            String tpid = "rt." + pdaid + "." + eleId + "." + functionName;

            StringBuffer sqlBF = new StringBuffer();
            Sql sql = new Sql();

            // 验证与BPZone是否一致
            sqlBF.setLength(0);
            sqlBF.append(" SELECT t.tdid FROM bpzone.task_point t WHERE t.tpid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tpid);
            DataStore tmpds = sql.executeQuery();
            if (tmpds == null || tmpds.rowCount() == 0)
            {
                throw new BusinessException("BPZone中缺少BPMN图上的receiveTask:ID节点id[" + eleId + "],名称：["
                        + eleName + "]");
            }
            String tdid_bpzone = tmpds.getString(0, "tdid");
            if (!tdid_bpzone.equals(tdid))
            {
                throw new BusinessException("BPMN图上receiveTask:ID节点id[" + eleId + "]配置的tdid："
                        + tdid + "与BPZone上记录的tdid:" + tdid_bpzone + "不相符");
            }

            // Every quoted occurrence of the receive task id is rewritten to the tpid, just as for
            // user tasks.
            bpmnStr = bpmnStr.replaceAll("\"" + eleId + "\"", "\"" + tpid + "\"");
        }

        this.document = null;
        try
        {
            // Re-parsed so that later steps see the rt.-prefixed ids.
            this.document = DocumentHelper.parseText(bpmnStr);
        }
        catch (DocumentException e)
        {
            throw new BusinessException("替换ReceiveTask的id后bpmn图不合法");
        }

    }

    private void replaceToDoAbstractModel(String pdaid) throws BusinessException, AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        sqlBF.append(" select tpid,todoabstractmodel,tdlabel,tdid ");
        sqlBF.append("   from bpzone.task_point ");
        sqlBF.append("  where pdaid = ? and task_type = '0' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        DataStore todovds = sql.executeQuery();

        List<Element> UTList = getAllElement("userTask");
        for (int i = 0; i < UTList.size(); i++)
        {
            Element usertaskEle = UTList.get(i);
            String eleId = usertaskEle.attributeValue("id");
            String eleName = usertaskEle.attributeValue("name");

            Element docEle = usertaskEle.element("documentation");
            // The id can be used directly as tpid only because replaceUserTaskDefKey has already
            // rewritten each userTask id to its tpid.
            String tpid = eleId;
            int rownumber = todovds.find("tpid == " + tpid);
            if (rownumber < 0)
            {
                throw new BusinessException(
                        "BPZone中缺少BPMN图上的usertTask节点id：[" + eleId + "],名称：[" + eleName + "]的节点信息");
            }
            String todoStr = todovds.getString(rownumber, "todoabstractmodel");
            if (todoStr == null || "".equals(todoStr))
            {
                throw new BusinessException(
                        "BPMN图中userTask的" + eleId + "的待办事项不能为空");
            }
            docEle.setText(todoStr);
            // Removing the matched row means leftover rows are exactly the task points with no
            // userTask. It also means a second userTask with the same id finds no row and fails.
            todovds.remove(rownumber);
        }

        // Reports every leftover row by its tdlabel in a single error.
        if (todovds != null && todovds.rowCount() > 0)
        {
            String errorText = "";
            for (int i = 0; i < todovds.rowCount(); i++)
            {
                String tdlabel = todovds.getString(i, "tdlabel");

                errorText = errorText + "," + tdlabel;
            }
            // Drops the leading comma. For example, rows labelled A and B build ",A,B" and report
            // "A,B".
            errorText = errorText.substring(1);
            throw new BusinessException("BPZone中task_point含有不在BPMN图中的节点：" + errorText);
        }
    }

    /**
     * Appends one listener element with the given event and class. It expects extensionElements to
     * exist already, which is why each caller runs clearElementExtensionElements first.
     */
    private void addElementListener(Element ele, String event, String listenerType, String listener)
    {
        Element extension = ele.element("extensionElements");
        Element listenerAdd = extension.addElement(listenerType);
        listenerAdd.addAttribute("event", event);
        listenerAdd.addAttribute("class", listener);
    }

    /**
     * Removes only the children named listenerName and keeps other extension content. When
     * extensionElements is missing, an empty one is created instead.
     */
    private void clearElementExtensionElements(String listenerName, Element ele)
    {
        Element extension = ele.element("extensionElements");
        if (extension == null)
        {
            ele.addElement("extensionElements");
        }
        else
        {
            // The matching children are collected into a list first and then removed one by one.
            List<Element> listeners = extension.elements(listenerName);
            for (int n = 0; n < listeners.size(); n++)
            {
                extension.remove(listeners.get(n));
            }
        }
    }

    /**
     * Returns the direct children of process with the given name, followed by matches directly
     * inside each top-level subProcess. Deeper levels are not searched; validateOrigBPMN ensures
     * there are none.
     */
    @SuppressWarnings("unchecked")
    private List<Element> getAllElement(String elementName)
    {
        Element processEle = this.document.getRootElement().element("process");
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

    /**
     * Runs first and rejects any subProcess nested inside a subProcess. That guarantees the
     * one-level search in getAllElement reaches every node.
     */
    @SuppressWarnings("unchecked")
    private void validateOrigBPMN() throws BusinessException
    {
        List<Element> subprocessEles = this.document.getRootElement().element("process")
                .elements("subProcess");
        for (int i = 0; i < subprocessEles.size(); i++)
        {
            List<Element> temp = subprocessEles.get(i).elements("subProcess");
            if (temp != null && temp.size() > 0)
            {
                throw new BusinessException("BPMN图中不允许在CMI中嵌套CMI");
            }
        }
    }

    /**
     * Makes the engine itself check the diagram by deploying a renamed copy, then deletes that
     * deployment's database rows.
     */
    private void validateActivitiBPMN() throws BusinessException, AppException
    {
        Document documentForValidate = null;
        try
        {
            // A re-parsed copy is used, so that renaming the process id does not change
            // this.document.
            documentForValidate = DocumentHelper.parseText(this.document.asXML());
        }
        catch (DocumentException e)
        {
            throw new BusinessException("增加Listener后要发布ActivitiBPMN不合法");
        }

        Attribute attribute = documentForValidate.getRootElement().element("process").attribute("id");
        // For pdaid P1 the trial key and deployment name become P1.validate, and the resource is
        // named P1.validate.bpmn.
        String pdaidValidate = attribute.getValue() + ".validate";
        attribute.setValue(pdaidValidate);

        // Deploying forces the Activiti engine to parse the definition. Any engine exception is
        // reported with its message.
        RepositoryService repositorySer = ProcessEngineAPI.createProcessEngine()
                .getRepositoryService();
        try
        {
            repositorySer.createDeployment().name(pdaidValidate)
                    .addString(pdaidValidate + ".bpmn", documentForValidate.asXML()).deploy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new BusinessException(
                    "产生的ActivitiBPMN图校验不合法，异常为：" + e.getMessage() + "。详见控制台。");
        }

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        // 删除执行脚本
        sqlBF.setLength(0);
        // The resource and deployment rows are found through act_re_procdef by key, so the procdef
        // row must be deleted last. Deleting it earlier would leave the other two rows unmatched
        // by these subqueries.
        sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ge_bytearray t  ");
        sqlBF.append(" WHERE t.deployment_id_ in (select a.deployment_id_  ");
        sqlBF.append("                              from "
                + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef a  ");
        sqlBF.append("                             where a.key_ = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaidValidate);
        sql.executeUpdate();
        // 删除部署日志
        sqlBF.setLength(0);
        sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_re_deployment t  ");
        sqlBF.append(" WHERE t.id_ in (select a.deployment_id_  ");
        sqlBF.append("                   from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_re_procdef a  ");
        sqlBF.append("                  where a.key_ = ?)  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaidValidate);
        sql.executeUpdate();
        // 删除流程定义
        sqlBF.setLength(0);
        // Deleting this last removes the remaining trace of the .validate key.
        sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_re_procdef a where a.key_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaidValidate);
        sql.executeUpdate();
    }
}
