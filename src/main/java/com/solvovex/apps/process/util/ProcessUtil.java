/*
 * Gives callers one place for workflow operations. Every public static method fetches the shared
 * instance from getProcessUtil and forwards to a private Internal method. That method checks its
 * ids and then uses the static WorkflowAPI, a business object such as ProcessBPO, WSPrint or
 * DPRoleManage, or plain SQL against bpzone and Activiti tables. The variable setters
 * setTEEVarByPiid, setEVarByEid, setEVarByTid, setFollowedProcess and setTOCCode all end in
 * setBoundaryVarsToDB, which upserts rows of bpzone.process_boundary_vars. Reads, by contrast, go
 * through WorkflowAPI. doAT and newProcessIndependently repeatedly run the pending auto tasks of a
 * root instance, and a task is submitted when its atoworkflag reads 1.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.CMISeedSet;
import com.solvovex.apps.process.bean.DPBean;
import com.solvovex.apps.process.bean.DynamicCandidateSet;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.activiti.identity.ActivitiIdentityManage;
import com.solvovex.apps.process.component.activiti.identity.IdentitylinkManage;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.component.wsPrint.WSPrint;
import com.solvovex.apps.process.component.yztdlc.YztdlcBPO;
import com.solvovex.apps.process.component.zone.dp.DPRoleManage;
import com.solvovex.apps.process.detail.ProcessDetailBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.query.btlist.BTList;
import com.solvovex.apps.process.query.businessQuery.BusinessList;
import com.solvovex.apps.process.query.wlEngine.ClaimedWorklist;
import com.solvovex.apps.process.query.wlEngine.UnClaimedWorklist;
import com.solvovex.apps.process.query.wlEngine.Worklist;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.taglib.lanePrompt.LanePromptUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BPO;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程引擎工具类，对外提供流程相关的静态接口。
 */
public class ProcessUtil {
    /**
     * Built once when the class loads and shared by every instance. Variable reads, contains
     * checks, task claiming, diagram rendering and the candidate and seed writes all pass through
     * this one object.
     */
    static WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * 此工具类的唯一实例，作用等同于单例服务。
     */
    private static ProcessUtil proutil = null;

    /**
     * The class has no instance fields, so an instance made here acts exactly like the shared one
     * from getProcessUtil.
     */
    public ProcessUtil() {
    }

    /**
     * 获得工具类实例，由此实例调用此类中的方法。
     * @return
     */
    public static ProcessUtil getProcessUtil() {
        // The first call creates the instance and stores it in proutil. Later calls return that
        // same object, and every static wrapper in this class uses it to reach its private
        // Internal method.
        if (proutil == null)
            proutil = new ProcessUtil();
        return proutil;
    }

    /**
     * 创建工作清单对象。
     * @return
     */
    public static Worklist createWorklist() {
        // Each call returns a new list object, because the Internal method only runs a no-argument
        // constructor and caches nothing.
        return getProcessUtil().createWorklistInternal();
    }

    /**
     * 创建已认领工作清单对象。
     * @return
     */
    public static ClaimedWorklist createClaimedWorklist() {
        // Like createWorklist, a new ClaimedWorklist is built on every call and none is kept.
        return getProcessUtil().createClaimedWorklistInternal();
    }

    /**
     * 创建未认领工作清单对象。
     * @return
     */
    public static UnClaimedWorklist createUnClaimedWorklist() {
        // A new UnClaimedWorklist is built on every call; callers own the result.
        return getProcessUtil().createUnClaimedWorklistInternal();
    }

    /**
     * 创建办件清单对象。
     * @return
     */
    public static BusinessList createBusinessList() {
        // Each call yields a separate BusinessList, so state set on one list does not reach the
        // next one.
        return getProcessUtil().createBusinessListInternal();
    }

    /**
     * 创建BTList对象。
     * @return
     */
    public static BTList createBTList() {
        // Returns a newly constructed BTList; no state is shared between calls.
        return getProcessUtil().createBTListInternal();
    }

    /**
     * 旧版本的设置PO的方法。
     * 现已不建议使用，尽量使用新的setMainPO方法和addPSO方法替代此方法。
     * @param piid
     * @param potypeid
     * @param poid
     * @throws AppException
     */
    @Deprecated
    public static void setPO(String piid, String potypeid, String poid) throws AppException {
        // The Internal method compares potypeid with the potypeid of the instance's PDABean. On a
        // match it sets the MPO, which records the poid as a PSO as well. Any other type only adds
        // a PSO.
        getProcessUtil().setPOInternal(piid, potypeid, poid);
    }

    /**
     * 单独设置MPO的接口
     * @param piid
     * @param poid
     * @throws AppException
     */
    public static void setMainPO(String piid, String poid) throws AppException {
        // Besides updating pi_addition.poid, the Internal method also calls addPSOInternal with
        // the same poid, so the main PO ends up in the PSO tables as well.
        getProcessUtil().setMainPOInternal(piid, poid);
    }

    /**
     * 单独设置PSO的接口
     * @param piid
     * @param poid
     * @throws AppException
     */
    public static void addPSO(String piid, String poid) throws AppException {
        // Repeating a piid/poid pair is harmless: the Internal method queries pi_pso first and
        // skips both inserts when the pair is already present.
        getProcessUtil().addPSOInternal(piid, poid);
    }

    /**
     * 获取流程定义变量的值。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getTEEVarByPiid(String piid, String varName) throws AppException {
        // The plain, running and history variants differ only in which WorkflowAPI method they
        // call; each first rejects a null or empty piid or varName.
        return getProcessUtil().getTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 获取运行中的流程定义变量的值。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getRunTEEVarByPiid(String piid, String varName) throws AppException {
        // Rejects an empty piid or varName, then reads through WorkflowAPI.getRunTEEVarByPiid.
        return getProcessUtil().getRunTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 获取历史流程定义变量的值。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getHisTEEVarByPiid(String piid, String varName) throws AppException {
        // Rejects an empty piid or varName, then reads through WorkflowAPI.getHisTEEVarByPiid.
        return getProcessUtil().getHisTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 设置流程定义变量的值，varName不能以_开头。
     * @param piid
     * @param varName
     * @param varValue
     * @throws AppException
     */
    public static void setTEEVarByPiid(String piid, String varName, Object varValue) throws AppException {
        // The write does not go through WorkflowAPI. The Internal method passes piid as the eid
        // key of setBoundaryVarsToDB, so the value lands in process_boundary_vars under the piid.
        getProcessUtil().setTEEVarByPiidInternal(piid, varName, varValue);
    }

    /**
     * 判断流程定义变量是否存在。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static boolean containsTEEVarByPiid(String piid, String varName) throws AppException {
        // Only validates its arguments; the answer comes from WorkflowAPI.containsTEEVarByPiid.
        return getProcessUtil().containsTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 判断运行中的流程定义变量是否存在。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static boolean containsRunTEEVarByPiid(String piid, String varName) throws AppException {
        // Validates piid and varName, then asks WorkflowAPI.containsRunTEEVarByPiid.
        return getProcessUtil().containsRunTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 判断历史流程定义变量是否存在。
     * @param piid
     * @param varName
     * @return
     * @throws AppException
     */
    public static boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException {
        // Validates piid and varName, then asks WorkflowAPI.containsHisTEEVarByPiid.
        return getProcessUtil().containsHisTEEVarByPiidInternal(piid, varName);
    }

    /**
     * 获得Execution边界变量的值。
     * @param eid
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getEVarByEid(String eid, String varName) throws AppException {
        // Reads through WorkflowAPI after checking that neither eid nor varName is empty.
        return getProcessUtil().getEVarByEidInternal(eid, varName);
    }

    /**
     * 设置Execution边界变量的值。
     * @param eid
     * @param varName 不能以_开头，此前缀的变量为流程内置变量，不允许用户赋值。
     * @param varValue
     * @throws AppException
     */
    public static void setEVarByEid(String eid, String varName, Object varValue) throws AppException {
        // After the empty and underscore checks the value is upserted into process_boundary_vars
        // by setBoundaryVarsToDB, keyed by eid and varName.
        getProcessUtil().setEVarByEidInternal(eid, varName, varValue);
    }

    /**
     * 判断边界变量是否存在。
     * @param eid
     * @param varName
     * @return
     * @throws AppException
     */
    public static boolean containsEVarByEid(String eid, String varName) throws AppException {
        // Validates eid and varName, then delegates to WorkflowAPI.containsEVarByEid.
        return getProcessUtil().containsEVarByEidInternal(eid, varName);
    }

    /**
     * 获得Task所在Execution边界变量的值。
     * @param tid
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getEVarByTid(String tid, String varName) throws AppException {
        // The tid is handed to WorkflowAPI as is; this class does no tid-to-eid lookup for reads.
        return getProcessUtil().getEVarByTidInternal(tid, varName);
    }

    /**
     * 设置Task对应所在Execution边界变量的值。
     * @param tid
     * @param varName 不能以_开头，此前缀的变量为流程内置变量，不允许用户赋值。
     * @param varValue
     * @throws AppException
     */
    public static void setEVarByTid(String tid, String varName, Object varValue) throws AppException {
        // Unlike the read, the write resolves the tid's eid through a TIBean and stores the
        // variable under that eid in process_boundary_vars.
        getProcessUtil().setEVarByTidInternal(tid, varName, varValue);
    }

    /**
     * 判断边界变量是否存在。
     * @param tid
     * @param varName
     * @return
     * @throws AppException
     */
    public static boolean containsEVarByTid(String tid, String varName) throws AppException {
        // Validation only; WorkflowAPI.containsEVarByTid decides whether the variable exists.
        return getProcessUtil().containsEVarByTidInternal(tid, varName);
    }

    /**
     * 读取流程实例上所有流程变量
     * @param piid
     * @return
     */
    public static DataObject getProcessVars(String piid) throws AppException {
        // The Internal method hands piid straight to WorkflowAPI.getProcessVars and does no empty
        // check of its own.
        return getProcessUtil().getProcessVarsInternal(piid);
    }

    /**
     * 获取附加属性值。
     * @param tid
     * @param attributeName
     * @return
     * @throws AppException
     */
    public static String getAdditiveAttributeValue(String tid, String attributeName) throws AppException {
        // Goes from tid to the task's tpid, then to that task definition's fjsx map, and looks
        // attributeName up in that map.
        return getProcessUtil().getAdditiveAttributeValueInternal(tid, attributeName);
    }

    /**
     * 通过业务调用的方式创建流程实例。
     * para中会写入pdaid、biz、bljgid后用于创建流程实例。
     * @param pbiz
     * @param bljgid
     * @param pdid
     * @param para
     * @return
     *		成功时返回piid，失败时抛异常。
     * @throws Exception
     */
    public static String createPIByService(String pbiz, String bljgid, String pdid, DataObject para) throws Exception {
        // Writes pdaid, biz and bljgid into the caller's para before calling createPI, so the
        // caller's object holds those entries afterwards.
        return getProcessUtil().createPIByServiceInternal(pbiz, bljgid, pdid, para);
    }

    /**
     * 执行eid所在根流程实例中的自动任务(AT)。
     * @param eid
     * @return
     * 	执行自动任务过程中经过的最顶层的execution id。
     * @throws AppException
     */
    public static String doAT(String eid) throws AppException {
        // Runs under a freshly constructed CurrentUser; use the two-argument overload to run the
        // auto tasks as a given user.
        return getProcessUtil().doATInternal(eid);
    }

    /**
     * Passes cuser on to doSingleAT, which claims each finished task for cuser's userid, or for
     * anonymous when that userid is null or empty.
     */
    public static String doAT(String eid, CurrentUser cuser) throws Exception {
        return getProcessUtil().doATInternal(eid, cuser);
    }

    /**
     * 获得piid的WDH。
     * @param piid
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    @Deprecated
    public static String getWDH(String piid) throws AppException, BusinessException, UnsupportedEncodingException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Built by a new WSPrint on each call; nothing is cached between calls.
        return getProcessUtil().getWDHInternal(piid);
    }

    /**
     * 获得piid的WIH。
     * @param piid
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    @Deprecated
    public static String getWIH(String piid) throws AppException, BusinessException, UnsupportedEncodingException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Like getWDH, a new WSPrint builds the result.
        return getProcessUtil().getWIHInternal(piid);
    }

    /**
     * 在指定piid中根据dygsid对应的模板生成html页面。
     * @param piid:流程实例piid
     * @param dygsid:指生成哪个模板的页面
     * @return
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    public static String getWSHtmlByTemplet(String piid, String dygsid) throws AppException, BusinessException, UnsupportedEncodingException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // WSPrint.getWSHtmlByTemplet renders the page for this piid using the template chosen by
        // dygsid.
        return getProcessUtil().getWSHtmlByTempletInternal(piid, dygsid);
    }

    /**
     * 判断userid中的用户可否根据pdid发起流程（返回boolean）。
     * @param userid
     * @param biz
     * @param bljgid
     * @param pdid
     * @return
     * @throws Exception
     */
    public static boolean canNewProcess(String userid, String biz, String bljgid, String pdid) throws Exception {
        // The check runs as ProcessBPO.checkDoProcessAuth under a CurrentUser whose userid is the
        // one given, and the boolean is read from the checkResult key.
        return getProcessUtil().canNewProcessInternal(userid, biz, bljgid, pdid);
    }

    /**
     * 判断userid中的用户可否处理tid的任务。
     * @param tid
     * @param userid
     * @return 1、enable：是否允许；2、alert：提示信息。
     * @throws AppException
     */
    public static DataObject canDoTask(String tid, String userid) throws AppException {
        // Works only from the task's TIBean, so a tid with no task data fails inside the TIBean
        // constructor, before any rule is checked.
        return getProcessUtil().canDoTaskInternal(tid, userid);
    }

    /**
     * 为流程实例设置跟随流程，跟随流程为pdid。
     * @param piid
     * @param pdid
     * @param para
     * @throws AppException
     */
    public static void setFollowedProcess(String piid, String pdid, DataObject para) throws AppException {
        // Stores para, with pdid added, as a dataobject variable named
        // _process_followedprocess_para under the piid key.
        getProcessUtil().setFollowedProcessInternal(piid, pdid, para);
    }

    /**
     * 清理流程实例上的跟随流程标记。
     * @param piid
     */
    public static void clearFollowedProcess(String piid) {
        // Removes the variable through WorkflowAPI.removeTEEVarByPiid. No empty check is made and
        // no checked exception is declared.
        getProcessUtil().clearFollowedProcessInternal(piid);
    }

    /**
     * 为一个task设置动态候选集
     * @param tid
     * @param candidate
     * @throws AppException
     */
    public static void setDynamicCandidateSetByTid(String tid, DynamicCandidateSet candidate) throws AppException {
        // Both candidate lists are written through WorkflowAPI on the execution that owns the
        // task.
        getProcessUtil().setDynamicCandidateSetByTidInternal(tid, candidate);
    }

    /**
     * 为一个execution设置动态候选集
     * @param eid
     * @param candidate
     * @throws AppException
     */
    public static void setDynamicCandidateSetByEid(String eid, DynamicCandidateSet candidate) throws AppException {
        // Same as the tid form, but the eid is given directly, so no TIBean lookup is needed.
        getProcessUtil().setDynamicCandidateSetByEidInternal(eid, candidate);
    }

    /**
     * 根据tid所在execution设置CMI的种子集
     * @param tid
     * @param seedSet
     * @throws AppException
     */
    public static void setCMISeedSetByTid(String tid, CMISeedSet seedSet) throws AppException {
        // Tags every seed row with the task's eid, then stores the DataStore as
        // _process_cmiseedset on that execution.
        getProcessUtil().setCMISeedSetByTidInternal(tid, seedSet);
    }

    /**
     * 为指定execution设置CMI的种子集
     * @param eid
     * @param seedSet
     * @throws AppException
     */
    public static void setCMISeedSetByEid(String eid, CMISeedSet seedSet) throws AppException {
        // Tags every seed row with eid before storing the set on that execution.
        getProcessUtil().setCMISeedSetByEidInternal(eid, seedSet);
    }

    /**
     * 设置流程在Execution上需要传递给子流程的种子集
     * @param eid
     * @param calleeseed
     * @throws AppException
     */
    public static void setCalleeSeedByEid(String eid, DataObject calleeseed) throws AppException {
        // The Internal method enforces that calleeseed holds biz and bljgid, forbids
        // _process_pdaid, and adds the caller's piid and eid before storing it.
        getProcessUtil().setCalleeSeedByEidInternal(eid, calleeseed);
    }

    /**
     * 当前流程调用子流程后，通过此方法获取子流程的果子
     * @param eid CallerProcess的Execution
     * @throws AppException
     */
    public static DataObject getCalleeFruitByEid(String eid) throws AppException {
        // Throws instead of returning null when the execution has no _process_calleefruit
        // variable.
        return getProcessUtil().getCalleeFruitByEidInternal(eid);
    }

    /**
     * 根据piid获取一个PIBean实例。
     * @param piid
     * @return
     * @throws AppException
     */
    public static PIBean getPIBean(String piid) throws AppException {
        // A new PIBean is constructed for piid on each call.
        return getProcessUtil().getPIBeanInternal(piid);
    }

    /**
     * 根据pdaid获取一个PDABean实例。
     * @param pdaid
     * @return
     * @throws AppException
     */
    public static PDABean getPDABean(String pdaid) throws AppException {
        // Built through the PDABean.createPDABean factory rather than a constructor.
        return getProcessUtil().getPDABeanInternal(pdaid);
    }

    /**
     * 根据tid获取一个TIBean实例。
     * @param tid
     * @return
     * @throws AppException
     */
    public static TIBean getTIBean(String tid) throws AppException {
        // A new TIBean is constructed for tid on each call.
        return getProcessUtil().getTIBeanInternal(tid);
    }

    /**
     * 根据tpid获取一个TDBean实例。
     * @param tpid
     * @return
     * @throws AppException
     */
    public static TDBean getTDBean(String tpid) throws AppException {
        // Built through the TDBean.createTDBean factory.
        return getProcessUtil().getTDBeanInternal(tpid);
    }

    /**
     * 获取流程实例图流。
     * @param piid
     * @return
     * @throws AppException
     */
    public static InputStream getProcessDiagram(String piid) throws AppException {
        // The stream comes from the imageStream entry of WorkflowAPI.viewProcessDiagram.
        return getProcessUtil().getProcessDiagramInternal(piid);
    }

    /**
     * 获取流程定义图流。
     * @param pdid
     * @return
     * @throws AppException
     */
    public static InputStream getProcessDiagramByPdid(String pdid) throws AppException {
        // Renders the pdid's active pdaid, not one fixed version of the definition.
        return getProcessUtil().getProcessDiagramByPdidInternal(pdid);
    }

    /**
     * 获取当前task所属dp的岗位角色信息
     * @param tid
     * @return
     * @throws AppException
     */
    public static DataStore getDptRole(String tid) throws AppException {
        // The role DataStore belongs to the DPBean reached via the task's pdaid and the dptdid on
        // its task definition.
        return getProcessUtil().getDptRoleInternal(tid);
    }

    /**
     * 查询以tappiid为调用流程实例的TBP实例ID；未找到时返回空串，tappiid已结束时抛异常。
     * @param tappiid
     * @return
     * @throws AppException
     */
    public static String getTBPPiid(String tappiid) throws AppException {
        // Only act_hi_procinst is queried, so a TBP instance that has already finished is still
        // found.
        return getProcessUtil().getTBPPiidInternal(tappiid);
    }

    /**
     * 独立创建一个新的流程实例，并执行其自动任务。
     * @param biz
     * @param bljgid
     * @param pdid
     * @param para
     * @return 新流程实例的piid
     */
    public static String newProcessIndependently(String biz, String bljgid, String pdid, DataObject para) throws Exception {
        // Differs from createPIByService in two ways: it calls createPIImpl directly instead of
        // doMethod, and it runs auto tasks afterwards as ProcessTool's anonymous user.
        return getProcessUtil().newProcessIndependentlyInternal(biz, bljgid, pdid, para);
    }

    /**
     * 检查发起新流程时的PO。
     * @param biz
     * @param bljgid
     * @param pdid
     * @param para
     * @return
     * @throws AppException
     */
    public static DataObject checkPOForNewProcess(String biz, String bljgid, String pdid, DataObject para) throws AppException {
        // YztdlcBPO does the whole check; this class adds no validation.
        return getProcessUtil().checkPOForNewProcessInternal(biz, bljgid, pdid, para);
    }

    /**
     * 根据piid生成UBID，格式为dbid-piid。
     * @param piid
     * @return
     * @throws AppException
     */
    public static String getUBID(String piid) throws AppException {
        // An empty or null piid yields an empty string without reading BusinessNames.DBID.
        return getProcessUtil().getUBIDInternal(piid);
    }

    /**
     * 设置流程定义中的某个TOC code。
     * @param eid
     * @param tocdmbh
     * @param toccode
     * @throws AppException
     */
    public static void setTOCCode(String eid, String tocdmbh, String toccode) throws AppException {
        // tocdmbh must start with uppercase TOC, and ProcessTool must accept toccode under it,
        // before the value is stored.
        getProcessUtil().setTOCCodeInternal(eid, tocdmbh, toccode);
    }

    /**
     * 设置task的utpdistitle。
     * @param tid
     * @param utpdistitle
     * @throws AppException
     */
    public static void setUTPDisTitle(String tid, String utpdistitle) throws AppException {
        // Writes straight to bpzone.ti_addition; a tid with no row there changes nothing, and no
        // error is raised.
        getProcessUtil().setUTPDisTitleInternal(tid, utpdistitle);
    }

    /**
     * 根据piid获取dpd的图流。
     * @param piid
     * @return
     * @throws AppException
     * @throws BusinessException 
     */
    public static byte[] getDPMNPNGByPiid(String piid) throws AppException, BusinessException {
        // Bytes come from the imageStream entry of ProcessDetailBPO.viewDptDiagram.
        return getProcessUtil().getDPMNPNGByPiidInternal(piid);
    }

    /**
     * 根据pdid获取dpd的图流。
     * @param pdid
     * @return
     * @throws AppException 
     * @throws BusinessException 
     */
    public static byte[] getDPMNPNGByPdid(String pdid) throws AppException, BusinessException {
        // Uses the active pdaid of a PDBean built by createNewPDBean.
        return getProcessUtil().getDPMNPNGByPdidInternal(pdid);
    }

    /** 
     * <p>Title: forceClaimTask </p> 
     * <p>Description: 强行认领任务</p> 
     * @param tid
     * @param userid
     * @throws AppException 
     * @throws BusinessException 
     */
    public static void forceClaimTask(String tid, String userid) throws AppException, BusinessException {
        // Rejects an empty tid or userid, then claims through WorkflowAPI.forceClaimTask.
        getProcessUtil().forceClaimTaskInternal(tid, userid);
    }


    /**
     * 获取Execution上的边界变量biz或bljgid，并转换为BigDecimal。
     * @param eid
     * @param varName
     * @return
     * @throws AppException
     */
    public static BigDecimal getEVarByEidAsBigDecimal(String eid, String varName) throws AppException, BusinessException {
        // Only biz and bljgid are accepted. The stored value is cast to String and parsed as a
        // decimal.
        return getProcessUtil().getEVarByEidAsBigDecimalInternal(eid, varName);
    }

    /**
     * 获取Execution上的边界变量biz或bljgid，作为String返回。
     * @param eid
     * @param varName
     * @return
     * @throws AppException
     */
    public static String getEVarByEidAsString(String eid, String varName) throws AppException, BusinessException {
        // Only biz and bljgid are accepted; any other name throws before WorkflowAPI is read.
        return getProcessUtil().getEVarByEidAsStringInternal(eid, varName);
    }


    /** 
     * <p>Title: checkActivitiUserExist </p> 
     * <p>Description:检查Activiti人员是否存在 </p> 
     * @param userid
     * @throws AppException 
     */
    public static boolean checkActivitiUserExist(String userid) throws AppException {
        // Each identity wrapper builds a new ActivitiIdentityManage and does no input checks of
        // its own.
        return getProcessUtil().checkActivitiUserExistInternal(userid);
    }

    /** 
     * <p>Title: addActivitiUser </p> 
     * <p>Description: 添加Activiti人员</p> 
     * @param userid
     * @param username
     * @throws AppException 
     */
    public static void addActivitiUser(String userid, String username) throws AppException {
        // Delegates to ActivitiIdentityManage.addActivitiUser; duplicate handling is left to that
        // class.
        getProcessUtil().addActivitiUserInternal(userid, username);
    }

    /** 
     * <p>Title: modifyActivitiUser </p> 
     * <p>Description: 修改Activiti人员</p> 
     * @param userid
     * @param username
     * @throws AppException 
     */
    public static void modifyActivitiUser(String userid, String username) throws AppException {
        getProcessUtil().modifyActivitiUserInternal(userid, username);
    }

    /** 
     * <p>Title: deleteActivitiUser </p> 
     * <p>Description: 删除Activiti人员</p> 
     * @param userid
     * @throws AppException 
     */
    public static void deleteActivitiUser(String userid) throws AppException {
        // No empty check on userid at this level.
        getProcessUtil().deleteActivitiUserInternal(userid);
    }

    /** 
     * <p>Title: checkActivitiGroupExist </p> 
     * <p>Description:检查Activiti角色是否存在 </p> 
     * @param roleid
     * @throws AppException 
     */
    public static boolean checkActivitiGroupExist(String roleid) throws AppException {
        // Returns ActivitiIdentityManage's answer unchanged.
        return getProcessUtil().checkActivitiGroupExistInternal(roleid);
    }

    /** 
     * <p>Title: addActivitiGroup</p> 
     * <p>Description: 添加Activiti角色</p> 
     * @param roleid
     * @param rolename
     * @throws AppException 
     */
    public static void addActivitiGroup(String roleid, String rolename) throws AppException {
        // Delegates to ActivitiIdentityManage.addActivitiGroup.
        getProcessUtil().addActivitiGroupInternal(roleid, rolename);
    }

    /** 
     * <p>Title: modifyActivitiGroup</p> 
     * <p>Description: 修改Activiti角色</p> 
     * @param roleid
     * @param rolename
     * @throws AppException 
     */
    public static void modifyActivitiGroup(String roleid, String rolename) throws AppException {
        getProcessUtil().modifyActivitiGroupInternal(roleid, rolename);
    }

    /** 
     * <p>Title: deleteActivitiGroup</p> 
     * <p>Description: 删除Activiti角色</p> 
     * @param roleid
     * @throws AppException 
     */
    public static void deleteActivitiGroup(String roleid) throws AppException {
        // No empty check on roleid at this level.
        getProcessUtil().deleteActivitiGroupInternal(roleid);
    }

    /** 
     * <p>Title: addActivitiMembership</p> 
     * <p>Description: 添加Activiti人员角色关系</p> 
     * @param userid
     * @param roleid
     * @throws AppException 
     */
    public static void addActivitiMembership(String userid, String roleid) throws AppException {
        // Links userid to roleid through ActivitiIdentityManage.
        getProcessUtil().addActivitiMembershipInternal(userid, roleid);
    }

    /** 
     * <p>Title: deleteActivitiMembership</p> 
     * <p>Description: 删除Activiti人员角色关系</p> 
     * @param userid
     * @param roleid
     * @throws AppException 
     */
    public static void deleteActivitiMembership(String userid, String roleid) throws AppException {
        // Unlinks userid from roleid through ActivitiIdentityManage.
        getProcessUtil().deleteActivitiMembershipInternal(userid, roleid);
    }

    /** 
     * <p>Title: getNewProcessRolelist</p> 
     * <p>Description: 获取某个流程的第一个节点的岗位</p> 
     * @param pdid
     * @param bljgid
     * @return
     * @throws AppException 
     */
    public static List<String> getNewProcessRolelist(String pdid, String bljgid) throws AppException {
        // Returns null, not an empty list, when the first node has no roles.
        return getProcessUtil().getNewProcessRolelistInternal(pdid, bljgid);
    }


    /**
     * <p>Title: setDPRole</p> 
     * <p>Description: 设置岗位角色</p> 
     * @param roleid
     * @param rolelabel
     * @param dpds
     * @throws AppException 
     */
    public static void setDPRole(String roleid, String rolelabel, DataStore dpds) throws AppException {
        // Requires roleid and rolelabel; dpds is passed on unchecked.
        getProcessUtil().setDPRoleInternal(roleid, rolelabel, dpds);
    }

    /**
     * <p>Title: setDPRoleToBPZone</p> 
     * <p>Description: 设置岗位角色到bpzone</p> 
     * @param roleid
     * @param rolelabel
     * @param dpds
     * @throws AppException 
     */
    public static void setDPRoleToBPZone(String roleid, String rolelabel, DataStore dpds) throws AppException {
        // Same checks as setDPRole, but writes only through DPRoleManage.setDPRoleInBPZone.
        getProcessUtil().setDPRoleToBPZoneInternal(roleid, rolelabel, dpds);
    }

    /**
     * <p>Title: setDPRoleToActiviti</p> 
     * <p>Description: 设置岗位角色到activiti</p> 
     * @param roleid
     * @param dpds
     * @throws AppException 
     */
    public static void setDPRoleToActiviti(String roleid, DataStore dpds) throws AppException {
        // Needs no rolelabel; only roleid is checked.
        getProcessUtil().setDPRoleToActivitiInternal(roleid, dpds);
    }

    /**
     * <p>Title: getActiveTidList</p> 
     * <p>Description: 根据piid获取当前活动的task的tid列表</p> 
     * @param piid
     * @throws AppException 
     */
    public static List<String> getActiveTidList(String piid) throws AppException {
        // Delegates to WorkflowAPI.getActiveTidListByPiid with no empty check.
        return getProcessUtil().getActiveTidListInternal(piid);
    }


    /**
     * <p>Title: setTodoTaskMessage</p> 
     * <p>Description: 根据tid更新task实例的待办事项信息</p> 
     * @param tid
     * @param todoTaskMessage
     * @throws AppException 
     */
    public static void setTodoTaskMessage(String tid, String todoTaskMessage) throws AppException {
        // Overwrites description_ of the act_ru_task row; a tid that is not running updates
        // nothing.
        getProcessUtil().setTodoTaskMessageInternal(tid, todoTaskMessage);
    }


    /**
     * 为指定tid的task实例添加候选用户userid
     * @param tid			指定的tid
     * @param userid	候选用户id
     * @throws AppException
     */
    public static void addCandidateUserForTid(String tid,String userid) throws AppException{
        // IdentitylinkManage performs the change; this class adds no checks.
        getProcessUtil().addCandidateUserForTidInternal(tid, userid);
    }

    /**
     * 为指定tid的task实例移除候选用户userid
     * @param tid			指定的tid
     * @param userid	候选用户id
     * @throws AppException
     */
    public static void removeCandidateUserForTid(String tid,String userid) throws AppException{
        // Delegates to IdentitylinkManage.removeCandidateUserForTid.
        getProcessUtil().removeCandidateUserForTidInternal(tid, userid);
    }

    /**
     * <p>Title: clearBoundaryVarsByEid</p> 
     * <p>Description: 清理指定EI下的Execution边界变量</p> 
     * @param eid
     * @throws AppException 
     */
    public static void clearBoundaryVarsByEid (String eid) throws AppException, BusinessException{
        // The execution must still be in act_ru_execution; otherwise a BusinessException is thrown
        // and nothing is deleted.
        getProcessUtil().clearBoundaryVarsByEidInternal(eid);
    }


    /**
     * 获得流程实例历史Execution边界变量的值。
     * @param eid 
     * @param piid 
     * @param varName
     * @return
     * @throws AppException
     */
    public static Object getHisEVarByEid(String eid,String piid, String varName) throws AppException {
        // All three arguments must be non-empty; the value comes from WorkflowAPI.getHisEVarByEid.
        return getProcessUtil().getHisEVarByEidInternal(eid, piid, varName);
    }

    /**
     * Each create method returns a new object; none of them keeps a reference.
     */
    private Worklist createWorklistInternal() {
        return new Worklist();
    }

    private ClaimedWorklist createClaimedWorklistInternal() {
        return new ClaimedWorklist();
    }

    private UnClaimedWorklist createUnClaimedWorklistInternal() {
        return new UnClaimedWorklist();
    }

    private BusinessList createBusinessListInternal() {
        return new BusinessList();
    }

    private BTList createBTListInternal() {
        return new BTList();
    }

    /**
     * 设置PO：potypeid与流程定义的PO类型一致时设置为MPO，否则添加为PSO。
     * @param piid	流程实例ID
     * @param potypeid PO的类型ID。
     * @param poid PO的ID。
     * @throws AppException
     */
    private void setPOInternal(String piid, String potypeid, String poid) throws AppException {
        // Arguments are checked in order, so when several are empty the first empty one, piid, is
        // the one reported.
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessUtil.setPO时出错：入参piid为空。");
        if (potypeid == null || "".equals(potypeid))
            throw new AppException("调用ProcessUtil.setPO时出错：入参potypeid为空。");
        if (poid == null || "".equals(poid))
            throw new AppException("调用ProcessUtil.setPO时出错：入参poid为空。");
        ProcessBPO pro = new ProcessBPO();
        // Finds the instance's pdaid, loads its PDABean and reads the potypeid configured for that
        // definition.
        String pdaid = pro.getPdaidByPiid(piid);
        PDABean pdabean = PDABean.createPDABean(pdaid);
        String poTypeId = pdabean.getPotypeid();
        // Plain case-sensitive String.equals. For example, "A" against a configured "a" takes the
        // PSO branch.
        if (potypeid.equals(poTypeId)) {
            setMainPOInternal(piid, poid);
        }
        else {
            addPSOInternal(piid, poid);
        }
    }

    /**
     * 直接设置MPO
     * @param piid
     * @param poid
     * @throws AppException
     */
    private void setMainPOInternal(String piid, String poid) throws AppException {
        // Both ids must be non-empty before any SQL runs.
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessUtil.setMainPO时出错：入参piid为空。");
        if (poid == null || "".equals(poid))
            throw new AppException("调用ProcessUtil.setMainPO时出错：入参poid为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Only updates pi_addition. If no row exists for piid, nothing changes and nothing is
        // inserted, but the PSO step below still runs.
        sqlBF.append("update bpzone.pi_addition   ");
        sqlBF.append("set poid=?  ");
        sqlBF.append("where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, poid);
        sql.setString(2, piid);
        sql.executeUpdate();
        // Keeps the main PO also listed among the instance's PSOs.
        addPSOInternal(piid, poid);
    }

    /**
     * 直接设置PSO
     * @param piid
     * @param poid
     * @throws AppException
     */
    private void addPSOInternal(String piid, String poid) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessUtil.addPSO时出错：入参piid为空。");
        if (poid == null || "".equals(poid))
            throw new AppException("调用ProcessUtil.addPSO时出错：入参poid为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Existence check, so a repeated call does not insert duplicate rows.
        sqlBF.append("select * from bpzone.pi_pso t  ");
        sqlBF.append("where t.piid=? and t.psoid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, poid);
        DataStore tmpds = sql.executeQuery();
        // A null result counts the same as zero rows, and both lead to the inserts.
        if (tmpds == null || tmpds.rowCount() == 0) {
            sqlBF.setLength(0);
            // The running table pi_pso and the history table pi_hi_pso are written one after the
            // other with the same pair, so the two tables stay in step. The one Sql object is
            // reused by resetting its text and parameters.
            sqlBF.append("insert into bpzone.pi_pso(piid,psoid)  ");
            sqlBF.append("values(?,?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.setString(2, poid);
            sql.executeUpdate();
            sqlBF.setLength(0);
            sqlBF.append("insert into bpzone.pi_hi_pso(piid,psoid)  ");
            sqlBF.append("values(?,?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.setString(2, poid);
            sql.executeUpdate();
        }
    }

    /**
     * Every getter and contains Internal method uses this pattern: reject a null or empty id,
     * reject a null or empty varName, then call the matching WorkflowAPI method.
     */
    private Object getTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.getTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getTEEVarByPiid出错：varName不能为空。");
        return wfAPI.getTEEVarByPiid(piid, varName);
    }

    private Object getRunTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.getRunTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getRunTEEVarByPiid出错：varName不能为空。");
        return wfAPI.getRunTEEVarByPiid(piid, varName);
    }

    private Object getHisTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.getHisTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getHisTEEVarByPiid出错：varName不能为空。");
        return wfAPI.getHisTEEVarByPiid(piid, varName);
    }

    private void setTEEVarByPiidInternal(String piid, String varName, Object varValue) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.setTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.setTEEVarByPiid出错：varName不能为空。");
        // The underscore prefix marks built-in _process_ variables. The Internal methods in this
        // class that write such names call setBoundaryVarsToDB directly and so skip this check.
        if (varName.startsWith("_"))
            throw new AppException("调用接口ProcessUtil.setTEEVarByPiid出错：varName不能以_开始。");
        // piid is used as the eid key, so TEE and execution variables share one table.
        setBoundaryVarsToDB(piid, varName, varValue);
    }

    private boolean containsTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.containsTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.containsTEEVarByPiid出错：varName不能为空。");
        return wfAPI.containsTEEVarByPiid(piid, varName);
    }

    private boolean containsRunTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.containsRunTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.containsRunTEEVarByPiid出错：varName不能为空。");
        return wfAPI.containsRunTEEVarByPiid(piid, varName);
    }

    private boolean containsHisTEEVarByPiidInternal(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.containsHisTEEVarByPiid出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.containsHisTEEVarByPiid出错：varName不能为空。");
        return wfAPI.containsHisTEEVarByPiid(piid, varName);
    }

    /**
     * Reads through the engine only after both arguments pass the empty checks.
     */
    private Object getEVarByEidInternal(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.getEVarByEid出错：eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getEVarByEid出错：varName不能为空。");
        return wfAPI.getEVarByEid(eid, varName);
    }

    private void setEVarByEidInternal(String eid, String varName, Object varValue) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.setEVarByEid出错：eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.setEVarByEid出错：varName不能为空。");
        // Same reserved-prefix rule as setTEEVarByPiid.
        if (varName.startsWith("_"))
            throw new AppException("调用接口ProcessUtil.setEVarByEid出错：varName不能以_开始。");
        setBoundaryVarsToDB(eid, varName, varValue);
    }

    private boolean containsEVarByEidInternal(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.containsEVarByEid出错：eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.containsEVarByEid出错：varName不能为空。");
        return wfAPI.containsEVarByEid(eid, varName);
    }

    private Object getEVarByTidInternal(String tid, String varName) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用接口ProcessUtil.getEVarByTid出错：tid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getEVarByTid出错：varName不能为空。");
        return wfAPI.getEVarByTid(tid, varName);
    }

    private void setEVarByTidInternal(String tid, String varName, Object varValue) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用接口ProcessUtil.setEVarByTid出错：tid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.setEVarByTid出错：varName不能为空。");
        if (varName.startsWith("_"))
            throw new AppException("调用接口ProcessUtil.setEVarByTid出错：varName不能以_开始。");
        // Constructing a TIBean loads the task, so its eid is known before the write.
        TIBean tiBean = new TIBean(tid);
        String eid = tiBean.getEid();
        setBoundaryVarsToDB(eid, varName, varValue);
    }

    private boolean containsEVarByTidInternal(String tid, String varName) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用接口ProcessUtil.containsEVarByTid出错：tid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.containsEVarByTid出错：varName不能为空。");
        // Unlike the setter, the tid goes to WorkflowAPI as is.
        return wfAPI.containsEVarByTid(tid, varName);
    }

    /**
     * Upserts one row keyed by (eid, varName). The value's Java class sets vartype, and the value
     * goes into varvalue_text or varvalue_clob while the other column is blanked. eid may hold a
     * piid when the caller writes a TEE variable. Names are not checked here.
     */
    private void setBoundaryVarsToDB(String eid, String varName, Object varValue) throws AppException {
        // Start value; every branch below either sets a type or throws.
        String varType = "string";
        // instanceof is false for null, so a null varValue falls through to the else branch and
        // throws AppException.
        if ((varValue instanceof String)) {
            varType = "string";

            // CR and LF are removed before storing. For example "a\r\nb" is stored as "ab", and
            // the 60-character test below measures the stripped text.
            String varValue1 = ((String)varValue).replaceAll("\r", "");
            varValue = varValue1.replaceAll("\n", "");
        }
        else if ((varValue instanceof Integer)) {
            // Only the boxed Integer, Long, Float, Double, Boolean, DataStore and DataObject
            // classes are accepted; Short, Byte or BigDecimal reach the else branch and throw.
            varType = "int";
        }
        else if ((varValue instanceof Long)) {
            varType = "long";
        }
        else if ((varValue instanceof Float)) {
            varType = "float";
        }
        else if ((varValue instanceof Double)) {
            varType = "double";
        }
        else if ((varValue instanceof Boolean)) {
            varType = "boolean";
        }
        else if ((varValue instanceof DataStore)) {
            varType = "datastore";
        }
        else if ((varValue instanceof DataObject)) {
            varType = "dataobject";
        }
        else {
            throw new AppException("设置变量时出错：变量值的类型不合法，合法类型为：String、int、long、float、double、boolean。");
        }
        // biz and bljgid are always typed as string, whatever the value's class. An Integer 42 for
        // biz is stored as vartype string with text "42", since 2 characters is not over 60.
        if ((varName.equals("biz")) || (varName.equals("bljgid"))) {
            varType = "string";
        }
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        // 结构化数据及超过60个字符的字符串存入clob字段，其余存入text字段
        if (("datastore".equals(varType)) || ("dataobject".equals(varType)) || (("string".equals(varType)) && (varValue.toString().length() > 60))) {
            // The boundary is strict. A 60-character string goes to varvalue_text, a 61-character
            // one to varvalue_clob.
            String nvarValue = "";
            // XMLUtil serializes a DataObject, so a DataStore is first wrapped under the key vards
            // and the wrapper becomes XML.
            if ("datastore".equals(varType)) {
                DataObject varValueObj = new DataObject();
                varValueObj.put("vards", varValue);
                nvarValue = XMLUtil.DataObjectToXmlString(varValueObj);
            } else if ("dataobject".equals(varType)) {
                // A DataObject is turned into XML directly, with no wrapper.
                nvarValue = XMLUtil.DataObjectToXmlString((DataObject)varValue);
            } else {
                // Long strings go to the clob unchanged, after the CR/LF stripping above.
                nvarValue = varValue.toString();
            }
            sb.setLength(0);
            sb.append(" update bpzone.process_boundary_vars  ");
            sb.append(" set vartype=?, varvalue_text=?, varvalue_clob=? ");
            sb.append(" where eid=? and varname=? ");
            sql.setSql(sb.toString());
            sql.setString(1, varType);
            // The text column is set to empty so that a value that moves from short to long leaves
            // no stale text behind.
            sql.setString(2, "");
            sql.setClob(3, nvarValue);
            sql.setString(4, eid);
            sql.setString(5, varName);
            // Update first, then insert only when no row matched. This gives one row per eid and
            // varName, without the caller knowing whether the variable existed.
            int mod_count = sql.executeUpdate();
            if (mod_count == 0) {
                sb.setLength(0);
                sb.append(" insert into bpzone.process_boundary_vars ");
                sb.append(" (eid, varname, vartype, varvalue_text, varvalue_clob) ");
                sb.append(" values ");
                sb.append(" (?,?,?,?,?) ");
                sql.setSql(sb.toString());
                sql.setString(1, eid);
                sql.setString(2, varName);
                sql.setString(3, varType);
                sql.setString(4, "");
                sql.setClob(5, nvarValue);
                sql.executeUpdate();
            }
        } else {
            // Scalars are stored with toString. For example Double 1.5 becomes "1.5" and Boolean
            // true becomes "true", next to vartype double or boolean.
            String nvarValue = varValue.toString();
            sb.setLength(0);
            sb.append(" update bpzone.process_boundary_vars  ");
            sb.append(" set vartype=?, varvalue_text=?, varvalue_clob=? ");
            sb.append(" where eid=? and varname=? ");
            sql.setSql(sb.toString());
            sql.setString(1, varType);
            sql.setString(2, nvarValue);
            // The clob is emptied so a value that moves from long to short leaves no stale clob.
            sql.setClob(3, "");
            sql.setString(4, eid);
            sql.setString(5, varName);
            int mod_count = sql.executeUpdate();
            // Insert path for a first write. It sets the same columns as the update, so both paths
            // store an identical row.
            if (mod_count == 0) {
                sb.setLength(0);
                sb.append(" insert into bpzone.process_boundary_vars ");
                sb.append(" (eid, varname, vartype, varvalue_text, varvalue_clob) ");
                sb.append(" values ");
                sb.append(" (?,?,?,?,?) ");
                sql.setSql(sb.toString());
                sql.setString(1, eid);
                sql.setString(2, varName);
                sql.setString(3, varType);
                sql.setString(4, nvarValue);
                sql.setClob(5, "");
                sql.executeUpdate();
            }
        }
    }

    /**
     * No empty check; piid goes straight to WorkflowAPI.getProcessVars.
     */
    private DataObject getProcessVarsInternal(String piid) throws AppException {
        return wfAPI.getProcessVars(piid);
    }


    private String getAdditiveAttributeValueInternal(String tid, String attributeName) throws AppException {
        TIBean tiBean = new TIBean(tid);
        // Goes from the task instance to its tpid, then from the task definition to its fjsx map.
        String tpid = tiBean.getTpid();
        TDBean tdBean = TDBean.createTDBean(tpid);
        return tdBean.getFjsxMap().get(attributeName);
    }

    private String createPIByServiceInternal(String pbiz, String bljgid, String pdid, DataObject para) throws Exception {
        ProcessBPO proBPO = new ProcessBPO();
        // pdaid depends on both bljgid and pdid, so the same pdid can resolve to a different pdaid
        // for another bljgid.
        String pdaid = proBPO.getPdaidByPdid(bljgid,pdid);
        para.put("pdaid", pdaid);
        para.put("biz", pbiz);
        para.put("bljgid", bljgid);

        // Runs createPI through doMethod with GlobalNames.DEFAULT_BIZ and a new CurrentUser, then
        // reads the new piid from the piid key of the result.
        String piid = proBPO.doMethod(
                GlobalNames.DEFAULT_BIZ,
                "createPI",
                para,
                new CurrentUser()).getString("piid");
        return piid;
    }

    private String doATInternal(String eid) throws AppException {
        // Supplies a fresh CurrentUser, so doSingleAT claims tasks under that object's userid, or
        // under anonymous when it is empty.
        return doATInternal(eid, new CurrentUser());
    }

    /**
     * Runs, in rounds, every pending auto task of the root instance that eid belongs to, not only
     * tasks under eid itself. It returns the eid of the highest ancestor of eid on the ancestor
     * path whose execution ran an auto task. If eid is empty or has no ei_addition row, eid itself
     * is returned.
     */
    private String doATInternal(String eid, CurrentUser cuser) throws AppException {
        // Starting value of the result; returned unchanged for a null or empty eid.
        String atPassedHighestAncestorEid = eid;

        // eid的合法性判断
        if (eid == null || "".equals(eid))
            return atPassedHighestAncestorEid;

        atPassedHighestAncestorEid = eid;
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // One ei_addition row supplies rootpiid, which scopes the task query, and ancestoreid, the
        // path used to rank executions.
        sqlBF.append("select t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            return atPassedHighestAncestorEid;
        }
        String rootpiid = tmpds.getString(0, "rootpiid");
        // The path is searched for "." + eid + ".", so every eid in it must be bounded by dots, as
        // in ".e1.e2.e3.".
        String ancestoreidPath = tmpds.getString(0, "ancestoreid");

        // 最多执行10轮，每轮执行根流程实例下所有待执行的自动任务
        int loopcount = 0;
        // At most 10 rounds. Each round queries again, because running an auto task can create new
        // pending ones. A task whose atoworkflag is still empty after its ATO runs matches again,
        // so it can run once per round.
        while (++loopcount <= 10) {
            sqlBF.setLength(0);
            // Pending means the task has an atofullname and an atoworkflag that is null or empty.
            // Branch 1 also excludes an empty atofullname; any other database type throws.
            if (DatabaseSessionUtil.getDBType() == 0) {
                sqlBF.append("select b.piid, b.eid, b.tid, a.tpid, a.pdaid, a.atofullname , b.description_ ");
                sqlBF.append("			FROM bpzone.ti_view b,  ");
                sqlBF.append("            bpzone.task_point a ");
                sqlBF.append("			WHERE a.tpid=b.tpid  ");
                sqlBF.append("			      AND b.rootpiid=? ");
                sqlBF.append("                AND ( b.atoworkflag IS NULL or b.atoworkflag='' )  ");
                sqlBF.append("			      and a.atofullname is not null ");
            } else if (DatabaseSessionUtil.getDBType() == 1) {
                sqlBF.append("select b.piid, b.eid, b.tid, a.tpid, a.pdaid, a.atofullname , b.description_ ");
                sqlBF.append("			FROM bpzone.ti_view b,  ");
                sqlBF.append("            bpzone.task_point a ");
                sqlBF.append("			WHERE a.tpid=b.tpid  ");
                sqlBF.append("			      AND b.rootpiid=? ");
                sqlBF.append("                AND ( b.atoworkflag IS NULL or b.atoworkflag='' )  ");
                sqlBF.append("			      and a.atofullname is not null ");
                sqlBF.append("			      and a.atofullname <> '' ");
            } else {
                // Any database type other than 0 or 1 stops the loop with this exception.
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, rootpiid);

            tmpds = sql.executeQuery();
            // Stops early once the root instance has no pending auto task left.
            if ((tmpds == null) || (tmpds.rowCount() == 0)) {
                break;
            }
            for (int i = 0; i < tmpds.rowCount(); i++) {
                // Moves the result up when this row's eid sits earlier on the path. For
                // ".e1.e2.e3." with current result e3 (index 6) and row eid e2 (index 3), e2
                // becomes the result. An eid that is not on the path is ignored, and a result not
                // on the path finds -1, so nothing can move it.
                if ((ancestoreidPath.indexOf("." + tmpds.getString(i, "eid") + ".") >= 0) && 
                        (ancestoreidPath.indexOf("." + tmpds.getString(i, "eid") + ".") < ancestoreidPath.indexOf("." + atPassedHighestAncestorEid + "."))) {
                    atPassedHighestAncestorEid = tmpds.getString(i, "eid");
                }
                // Writes a trace line before each execution, so the trace names the tid even when
                // that task then fails.
                LanePromptUtil.promptToTrace("执行自动任务" + tmpds.getString(i, "tid"));
                // Runs the tasks one by one in query order; an AppException from any task ends the
                // whole run.
                doSingleAT(tmpds.getString(i, "tid"), tmpds.getString(i, "eid"), tmpds
                        .getString(i, "piid"), tmpds.getString(i, "tpid"), tmpds
                        .getString(i, "pdaid"), tmpds
                        .getString(i, "atofullname"), cuser);
            }
        }
        // Returned even when the 10-round limit stopped the loop while tasks were still pending.
        return atPassedHighestAncestorEid;
    }

    private String getWDHInternal(String piid) throws AppException, BusinessException{
        WSPrint wsPrint = new WSPrint();
        // A new WSPrint builds the WDH for piid.
        return wsPrint.getWDH(piid);

    }

    private String getWIHInternal(String piid) throws AppException, BusinessException{
        WSPrint wsPrint = new WSPrint();
        // A new WSPrint builds the WIH for piid.
        return wsPrint.getWIH(piid);
    }

    private String getWSHtmlByTempletInternal(String piid, String dygsid) throws AppException, BusinessException{
        WSPrint wsPrint = new WSPrint();
        // WSPrint renders the template chosen by dygsid for this piid.
        return wsPrint.getWSHtmlByTemplet(piid, dygsid);
    }

    private boolean canNewProcessInternal(String userid, String biz, String bljgid, String pdid) throws Exception {
        ProcessBPO processBPO = new ProcessBPO();
        // The permission check runs under a CurrentUser that carries only this userid, and the
        // same id is also passed as useridForNewProcess.
        CurrentUser cuser = new CurrentUser();
        cuser.setUserid(userid);
        DataObject para = new DataObject();
        para.put("useridForNewProcess",userid);
        para.put("biz",biz);
        para.put("bljgid",bljgid);
        para.put("pdid",pdid);
        return processBPO.doMethod(
                GlobalNames.DEFAULT_BIZ,
                "checkDoProcessAuth",
                para,
                cuser).getBoolean("checkResult");
    }

    /**
     * Returns a DataObject with a Boolean enable and a text alert. A task whose isActive is "0" is
     * refused. A task with isassignee "1" is refused unless its assignee equals userid. Everything
     * else, including a null isActive, is allowed.
     */
    private DataObject canDoTaskInternal(String tid, String userid) throws AppException {
        TIBean tiBean = new TIBean(tid);
        String isActive = tiBean.getIsActive();
        DataObject vdo = new DataObject();
        // Only the exact string "0" counts as already handled.
        if (isActive != null && "0".equals(isActive)) {
            boolean enable = false;
            String alert = "任务已经被处理，请刷新待办事项。";
            vdo.put("enable", Boolean.valueOf(enable));
            vdo.put("alert", alert);
        } else {
            String isassignee = tiBean.getIsassignee();
            String assignee = tiBean.getAssignee();
            // For example, isassignee "1", assignee "u1" and userid "u2" gives enable false and an
            // alert naming u1. With isassignee not equal to "1", any user is allowed.
            if ("1".equals(isassignee) && (!assignee.equals(userid))) {
                boolean enable = false;
                String alert = "任务已经交给[" + assignee + "]处理，请刷新待办事项。";
                vdo.put("enable", Boolean.valueOf(enable));
                vdo.put("alert", alert);
            } else {
                boolean enable = true;
                vdo.put("enable", Boolean.valueOf(enable));
                vdo.put("alert", "可以处理当前task");
            }
        }
        return vdo;
    }

    private void setFollowedProcessInternal(String piid, String pdid, DataObject para) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用setFollowedProcess出错：piid不能为空。");
        if (pdid == null || "".equals(pdid))
            throw new AppException("调用setFollowedProcess出错：pdid不能为空。");
        if (para == null)
            throw new AppException("调用setFollowedProcess出错：para不能为空。");
        // para is changed in place by adding pdid, and that same object is what gets serialized
        // and stored.
        para.put("pdid", pdid);
        // Calls setBoundaryVarsToDB directly, so the reserved underscore name passes. para is a
        // DataObject, so it is stored as XML in the clob.
        setBoundaryVarsToDB(piid, "_process_followedprocess_para", para);
    }

    private void clearFollowedProcessInternal(String piid) {
        // Removes through WorkflowAPI, while setFollowedProcess writes to process_boundary_vars
        // directly.
        wfAPI.removeTEEVarByPiid(piid, "_process_followedprocess_para");
    }

    /**
     * 为一个task设置动态候选集
     * @param tid
     * @param candidate
     * @throws AppException
     */
    private void setDynamicCandidateSetByTidInternal(String tid, DynamicCandidateSet candidate) throws AppException {
        // Reads both lists from the candidate object before touching the engine.
        List<String> candidateUserList = candidate.getCandidateUserList();
        List<String> candidateRoleList = candidate.getCandidateRoleList();

        TIBean tiBean = new TIBean(tid);
        // The lists go on the task's execution, not on the task itself.
        String eid = tiBean.getEid();
        wfAPI.setEVarByEid(eid,"_process_candidateuserlist",candidateUserList);
        wfAPI.setEVarByEid(eid,"_process_candidaterolelist",candidateRoleList);
    }

    /**
     * 为一个execution设置动态候选集
     * @param eid
     * @param candidate
     * @throws AppException
     */
    private void setDynamicCandidateSetByEidInternal(String eid, DynamicCandidateSet candidate) throws AppException {
        List<String> candidateUserList = candidate.getCandidateUserList();
        List<String> candidateRoleList = candidate.getCandidateRoleList();

        // Same two variable names as the tid form, written on eid directly.
        wfAPI.setEVarByEid(eid,"_process_candidateuserlist",candidateUserList);
        wfAPI.setEVarByEid(eid,"_process_candidaterolelist",candidateRoleList);
    }

    /**
     * 根据tid所在execution设置批量种子集合
     * @param tid
     * @param seedSet
     * @throws AppException
     */
    private void setCMISeedSetByTidInternal(String tid,CMISeedSet seedSet) throws AppException {
        // The DataStore returned by seedSet is tagged and stored as it is, so the caller's seed
        // rows gain the _process_cmi_parenteid column.
        DataStore seedVds = seedSet.getSeedVds();

        TIBean tiBean = new TIBean(tid);
        String eid = tiBean.getEid();

        // 为每行种子记录父execution id
        if (seedVds!=null && seedVds.rowCount()>0) {
            for (int i=0;i<seedVds.rowCount();i++) {
                seedVds.put(i, "_process_cmi_parenteid", eid);
            }
        }

        // Stored through WorkflowAPI, not process_boundary_vars, under the reserved name
        // _process_cmiseedset.
        wfAPI.setEVarByEid(eid,"_process_cmiseedset",seedVds);
    }

    /**
     * 为指定execution设置批量种子集合
     * @param eid
     * @param seedSet
     * @throws AppException
     */
    private void setCMISeedSetByEidInternal(String eid,CMISeedSet seedSet) throws AppException {
        // Same tagging and storing as the tid form, with eid given directly.
        DataStore seedVds = seedSet.getSeedVds();

        // 为每行种子记录父execution id
        if (seedVds!=null && seedVds.rowCount()>0) {
            for (int i=0;i<seedVds.rowCount();i++) {
                seedVds.put(i, "_process_cmi_parenteid", eid);
            }
        }

        wfAPI.setEVarByEid(eid,"_process_cmiseedset",seedVds);
    }

    /**
     * <p>函数名 : setCalleeSeedByEid </p>
     * <p>功能描述 : 通过execution向子流程传参。 </p>
     * @param eid
     * @param calleeseed 里边数据必须包括biz、bljgid。
     * @throws AppException
     */
    private void setCalleeSeedByEidInternal(String eid, DataObject calleeseed) throws AppException{
        // Checks run in order: non-empty eid, non-null seed, biz and bljgid present,
        // _process_pdaid absent.
        if (eid==null || "".equals(eid))
            throw new AppException("调用setCalleeSeedByEid出错：eid不能为空。");
        if (calleeseed==null)
            throw new AppException("调用setCalleeSeedByEid出错：eid不能为空。");
        if (!calleeseed.containsKey("biz"))
            throw new AppException("调用setCalleeSeedByEid出错：calleeseed中必须包含key[biz]。");
        if (!calleeseed.containsKey("bljgid"))
            throw new AppException("调用setCalleeSeedByEid出错：calleeseed中必须包含key[bljgid]。");
        // _process_pdaid may not be supplied by the caller, so a seed carrying that key is
        // rejected.
        if (calleeseed.containsKey("_process_pdaid"))
            throw new AppException("调用setCalleeSeedByEid出错：calleeseed中不能包含key[_process_pdaid]。");

        Sql sql = new Sql();
        // Only act_ru_execution is searched, so an eid that has already ended, or never existed,
        // throws below.
        sql.setSql("select t.proc_inst_id_ piid "
                + " from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t "
                + " where t.id_=? ");
        sql.setString(1, eid);
        DataStore vds = sql.executeQuery();
        if (vds == null || vds.rowCount()==0)
            throw new AppException("根据eid在act_ru_execution没有获取到piid，eid：【"+eid+"】");
        String piid = vds.getString(0, "piid");
        // Adds the caller's piid and eid to the seed, which changes the caller's DataObject before
        // it is stored.
        calleeseed.put("_process_callerpiid",piid);
        calleeseed.put("_process_callereid",eid);
        wfAPI.setEVarByEid(eid,"_process_calleeseed",calleeseed);
    }

    /**
     * <p>函数名 : getCalleeFruitByEid </p>
     * <p>功能描述 : 通过execution从子流程获取到的果子。</p>
     * @param eid
     * @throws AppException
     */
    public DataObject getCalleeFruitByEidInternal(String eid) throws AppException{
        // Public, unlike the other Internal methods, but it has the same checks as its static
        // wrapper.
        if (eid==null || "".equals(eid))
            throw new AppException("调用getCalleeFruitByEid出错：eid不能为空。");
        // Checks first, so a missing fruit raises a clear AppException instead of a null return.
        if (!containsEVarByEidInternal(eid, "_process_calleefruit"))
            throw new AppException("调用getCalleeFruitByEid出错：CallerProcess的Execution["+eid+"]中不存在流程变量_process_calleefruit。");
        return (DataObject)wfAPI.getEVarByEid(eid, "_process_calleefruit");
    }

    private PIBean getPIBeanInternal(String piid) throws AppException {
        return new PIBean(piid);
    }
    private PDABean getPDABeanInternal(String pdaid) throws AppException {
        return PDABean.createPDABean(pdaid);
    }
    private TIBean getTIBeanInternal(String tid) throws AppException {
        return new TIBean(tid);
    }
    private TDBean getTDBeanInternal(String tpid) throws AppException {
        return TDBean.createTDBean(tpid);
    }

    private InputStream getProcessDiagramInternal(String piid) throws AppException {
        // Takes the imageStream entry of the engine's result and casts it to InputStream.
        return (InputStream)wfAPI.viewProcessDiagram(piid).get("imageStream");
    }

    private InputStream getProcessDiagramByPdidInternal(String pdid) throws AppException {
        PDBean pdbean = PDBean.createPDBean(pdid);
        // Chooses the active pdaid of the pdid, so the image follows whichever version is active
        // at call time.
        String activePdaid = pdbean.getActivePdaid();
        return (InputStream)wfAPI.viewProcessDiagramByPdid(activePdaid).get("imageStream");
    }

    private DataStore getDptRoleInternal(String tid) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用ProcessUtil.getDptRole出错：tid不能为空。");
        TIBean tiBean = new TIBean(tid);
        String pdaid = tiBean.getPdaid();
        // pdid is the part of pdaid before the first dot, as in "pd01.3" giving "pd01". A pdaid
        // without a dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int locate = pdaid.indexOf(".");
        String pdid = pdaid.substring(0,locate);
        String tpid = tiBean.getTpid();
        TDBean tdBean = TDBean.createTDBean(tpid);
        // The dptdid comes from the task definition and is paired with pdid to load the DPBean.
        String dptdid = tdBean.getDptdid();
        DPBean dpBean = DPBean.createDPBean(pdid, dptdid);
        return dpBean.getVdsRole();
    }

    private String getTBPPiidInternal(String tappiid) throws AppException {
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select t.proc_inst_id_ tbppiid ");
        sb.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t ");
        // Finds instances whose super instance is tappiid. Only the first row's id is returned.
        sb.append(" where t.super_process_instance_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, tappiid);
        DataStore vdsCalleePI = sql.executeQuery();

        // If no callee exists yet, the result depends on the caller. A caller that has ended with
        // no callee means creating the callee failed, so an exception is thrown. Otherwise the
        // callee may simply not exist yet, and "" is returned.
        if (vdsCalleePI == null || vdsCalleePI.rowCount() == 0) {
            StringBuffer sb1 = new StringBuffer();
            sb1.append(" select * ");
            sb1.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t  ");
            sb1.append(" where t.proc_inst_id_=? ");
            sb1.append("       and t.end_time_ is not null ");

            sql.setSql(sb1.toString());
            sql.setString(1, tappiid);
            DataStore vdsCallerPI = sql.executeQuery();

            if (vdsCallerPI != null && vdsCallerPI.rowCount()>0) {
                throw new AppException("调用ProcessUtil.getTBPPiid出错：创建TAP的交易失败，TAP中止。");
            } else {
                return "";
            }
        } else {
            return vdsCalleePI.getString(0, "tbppiid");
        }
    }

    private String newProcessIndependentlyInternal(String biz, String bljgid, String pdid, DataObject para) throws Exception {
        ProcessBPO proBPO = new ProcessBPO();
        DataObject inpara = new DataObject();
        inpara.put("biz", biz);
        inpara.put("bljgid", bljgid);
        inpara.put("pdid", pdid);
        // The caller's para is nested under the key inpara instead of being merged with biz,
        // bljgid and pdid.
        inpara.put("inpara", para);
        String piid = proBPO.createPIImpl(inpara).getString("piid");

        ProcessTool protool = new ProcessTool();
        // The new piid is passed where an eid is expected, so doATInternal's ei_addition lookup
        // uses the piid. The returned highest eid is discarded.
        doATInternal(piid, protool.getAnonymousUser());

        return piid;
    }

    private DataObject checkPOForNewProcessInternal(String biz, String bljgid, String pdid, DataObject para) throws AppException{
        YztdlcBPO yztdlcBPO = new YztdlcBPO();
        // The whole check, including its result, is delegated to YztdlcBPO.
        return yztdlcBPO.checkPOForNewProcess(biz, bljgid, pdid, para);
    }

    private String getUBIDInternal(String piid) throws AppException{
        String ubid = "";
        if (piid != null && !"".equals(piid)) {
            String dbid = BusinessNames.DBID;
            if (dbid == null || "".equals(dbid)) {
                throw new AppException("调用接口ProcessUtil.getUBID时出错：dbid为空。");
            }
            // For example, a dbid of "db1" and piid "1001" give "db1-1001".
            ubid = dbid + "-" + piid;
        }
        return ubid;
    }

    /**
     * <p>Description : 校验TOC code后写入execution边界变量_process_tocdmbh（小写）。</p>
     * @param eid
     * @param tocdmbh
     * @param toccode
     * @throws AppException
     */
    private void setTOCCodeInternal(String eid, String tocdmbh, String toccode) throws AppException{
        if (eid==null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.setTOCCode时出错：入参eid为空。");
        if (tocdmbh==null || "".equals(tocdmbh))
            throw new AppException("调用接口ProcessUtil.setTOCCode时出错：入参tocdmbh为空。");
        // Case-sensitive prefix test: "TOC01" passes, "toc01" is rejected.
        if (!tocdmbh.startsWith("TOC"))
            throw new AppException("调用接口ProcessUtil.setTOCCode时出错：入参tocdmbh必须以TOC开头。");
        if (toccode==null || "".equals(toccode))
            throw new AppException("调用接口ProcessUtil.setTOCCode时出错：入参toccode为空。");
        ProcessTool ptool = new ProcessTool();
        if (!ptool.checkTOCCodeVaild(tocdmbh, toccode))
            throw new AppException("调用接口ProcessUtil.TOCCode时出错：["+toccode+"]在TOCDMBH["+tocdmbh+"]下不是合法的code,请检查。");
        // The name is lowercased as a whole, so "TOC01" is stored as "_process_toc01".
        // setBoundaryVarsToDB is called directly, so the underscore prefix is allowed here.
        String var_name = "_process_"+tocdmbh;
        setBoundaryVarsToDB(eid, var_name.toLowerCase(), toccode);
    }

    private void setUTPDisTitleInternal(String tid, String utpdistitle) throws AppException{
        if (tid == null || "".equals(tid))
            throw new AppException("调用ProcessUtil.setUTPDisTitle出错：入参tid不能为空。");
        if (utpdistitle == null || "".equals(utpdistitle))
            throw new AppException("调用ProcessUtil.setUTPDisTitle出错：入参utpdistitle不能为空。");
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        sqlBF.setLength(0);
        // Updates only ti_addition; the return count is ignored, so an unknown tid is silently
        // skipped.
        sqlBF.append("update bpzone.ti_addition set utpdistitle = ? where tid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, utpdistitle);
        sql.setString(2, tid);
        sql.executeUpdate();
    }

    /**
     * Each identity method here builds a new ActivitiIdentityManage and forwards its arguments
     * unchanged.
     */
    private boolean checkActivitiUserExistInternal(String userid) throws AppException {
        ActivitiIdentityManage amanage = new ActivitiIdentityManage();
        return amanage.checkActivitiUserExist(userid);
    }

    private void addActivitiUserInternal(String userid, String username) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.addActivitiUser(userid,username);
    }

    private void modifyActivitiUserInternal(String userid, String username) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.modifyActivitiUser(userid,username);
    }

    private void deleteActivitiUserInternal(String userid) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.deleteActivitiUser(userid);
    }

    private boolean checkActivitiGroupExistInternal(String roleid) throws AppException {
        ActivitiIdentityManage amanage = new ActivitiIdentityManage();
        return amanage.checkActivitiGroupExist(roleid);
    }

    private void addActivitiGroupInternal(String roleid, String rolename) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.addActivitiGroup(roleid,rolename);
    }

    private void modifyActivitiGroupInternal(String roleid, String rolename) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.modifyActivitiGroup(roleid,rolename);
    }

    private void deleteActivitiGroupInternal(String roleid) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.deleteActivitiGroup(roleid);
    }

    private void addActivitiMembershipInternal(String userid, String roleid) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.addActivitiMembership(userid,roleid);
    }

    private void deleteActivitiMembershipInternal(String userid, String roleid) throws AppException {
        ActivitiIdentityManage amanage=new ActivitiIdentityManage();
        amanage.deleteActivitiMembership(userid,roleid);
    }

    private List<String> getNewProcessRolelistInternal(String pdid, String bljgid) throws AppException {
        if (pdid == null || "".equals(pdid))
            throw new AppException("调用ProcessUtil.getNewProcessRolelist出错：pdid不能为空。");
        if (bljgid == null || "".equals(bljgid))
            throw new AppException("调用ProcessUtil.getNewProcessRolelist出错：bljgid不能为空。");
        ProcessBPO pbpo = new ProcessBPO();
        // The pdid is replaced by the custom pdid for bljgid, so each bljgid can resolve to its
        // own definition.
        String pdidCustom = pbpo.getCustomPdid(bljgid,pdid);
        PDBean pdBean = PDBean.createPDBean(pdidCustom);
        String activePdaid = pdBean.getActivePdaid();
        PDABean pdaBean = PDABean.createPDABean(activePdaid);
        // The roles come from the dptdid of the first node of the active pdaid.
        String dptdid  = pdaBean.getFirstdptdid();//获取首个dptdid
        DPBean dpBean = DPBean.createDPBean(pdidCustom, dptdid);
        DataStore vdsRole = dpBean.getVdsRole();
        List<String> rolelist;
        // A null or empty role set gives null. Otherwise the roleid values are listed in row
        // order.
        if (vdsRole == null || vdsRole.rowCount()==0) {
            rolelist = null;
        } else {
            rolelist = new ArrayList<String>();
            for (int i=0;i<vdsRole.rowCount();i++) {
                rolelist.add(vdsRole.getString(i, "roleid"));
            }
        }
        return rolelist;
    }

    private void setDPRoleInternal(String roleid, String rolelabel, DataStore dpds) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("设置岗位角色时出错：入参roleid不能为空。");
        if (rolelabel == null || "".equals(rolelabel))
            throw new AppException("设置岗位角色时出错：入参rolelabel不能为空。");
        DPRoleManage dpm = new DPRoleManage();
        // DPRoleManage.setDPRole does the writing; only roleid and rolelabel are checked here.
        dpm.setDPRole(roleid, rolelabel, dpds);
    }

    private void setDPRoleToBPZoneInternal(String roleid, String rolelabel, DataStore dpds) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("向BPZone中设置岗位角色时出错：入参roleid不能为空。");
        if (rolelabel == null || "".equals(rolelabel))
            throw new AppException("向BPZone中设置岗位角色时出错：入参rolelabel不能为空。");
        DPRoleManage dpm = new DPRoleManage();
        // Writes only through DPRoleManage.setDPRoleInBPZone.
        dpm.setDPRoleInBPZone(roleid, rolelabel, dpds);
    }

    private void setDPRoleToActivitiInternal(String roleid, DataStore dpds) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("向Activiti中设置岗位角色时出错：入参roleid不能为空。");
        DPRoleManage dpm = new DPRoleManage();
        // Writes only through DPRoleManage.setDPRoleInActiviti and needs no rolelabel.
        dpm.setDPRoleInActiviti(roleid, dpds);
    }

    private List<String> getActiveTidListInternal(String piid) throws AppException {
        // No validation; piid goes straight to the engine.
        return wfAPI.getActiveTidListByPiid(piid);
    }

    private void setTodoTaskMessageInternal(String tid, String todoTaskMessage) throws AppException {
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        // Writes the Activiti runtime task table directly, bypassing WorkflowAPI. The update count
        // is not checked.
        sb.append(" UPDATE "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task  ");
        sb.append(" SET description_=? ");
        sb.append(" WHERE id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1, todoTaskMessage);
        sql.setString(2, tid);
        sql.executeUpdate();
    }

    /**
     * Runs one auto task. It loads the class named atoClassName, requires that class to implement
     * ATO, and calls doATMethod. It then reads the task's atoworkflag again, and when that reads
     * "1" it force-claims the task and submits it along btn_goNext through SubmitUTBPO.
     */
    private void doSingleAT(String tid, String eid, String piid,
                          String tpid, String pdaid, String atoClassName, CurrentUser cuser) throws AppException {
        try
        {
            Class<ATO> atoType = ATO.class;
            // The class named in task_point.atofullname must be loadable on this class loader, or
            // ClassNotFoundException is wrapped below.
            Class<?> atoClass = Class.forName(atoClassName);
            // A class that is not an ATO throws here, and the catch-all below then wraps that
            // AppException inside another AppException.
            if (!atoType.isAssignableFrom(atoClass))
                throw new AppException("执行AT时出现异常：【" + atoClassName + "】不是ATO。");
            // Class.newInstance needs an accessible no-argument constructor.
            ATO iato = (ATO)atoClass.newInstance();
            iato.doATMethod(tid, cuser);

            Sql sql = new Sql();
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            // Reads the flag after the ATO has run. A null flag becomes 'e', which is not "1", so
            // the task is left unsubmitted.
            if (DatabaseSessionUtil.getDBType() == 0) {
                sqlBF.append("select nvl(t.atoworkflag, 'e') atoworkflag   ");
                sqlBF.append("from bpzone.ti_view t ");
                sqlBF.append("WHERE t.tid=? ");
            } else  if (DatabaseSessionUtil.getDBType() == 1) {
                sqlBF.append("select COALESCE(t.atoworkflag, 'e') atoworkflag   ");
                sqlBF.append("from bpzone.ti_view t ");
                sqlBF.append("WHERE t.tid=? ");
            } else{
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            DataStore tmpds = sql.executeQuery();
            // If the task row is gone, for example because the ATO already ended it, the method
            // returns without submitting.
            if (tmpds == null || tmpds.rowCount() == 0) {
                return;
            }
            // 自动任务执行完成后提交该任务
            if ("1".equals(tmpds.getString(0,"atoworkflag"))) {
                // The submit parameters name the task's tid, eid, piid, tpid and pdaid, and send
                // the flow to btn_goNext with an empty processVar.
                DataObject paraComplete = new DataObject();
                paraComplete.put("tid", tid);
                paraComplete.put("FlowPath", "btn_goNext");
                paraComplete.put("processVar", "");
                paraComplete.put("eid", eid);
                paraComplete.put("piid", piid);
                paraComplete.put("tpid", tpid);
                paraComplete.put("pdaid", pdaid);
                // The task is claimed before the submit. With no usable userid on cuser it is
                // claimed for "anonymous".
                if (cuser == null || cuser.getUserid() == null
                        || "".equals(cuser.getUserid())) {
                    wfAPI.forceClaimTask(tid, "anonymous");
                } else
                    wfAPI.forceClaimTask(tid, cuser.getUserid());
                // A new SubmitUTBPO submits the task through doMethod with
                // GlobalNames.DEFAULT_BIZ.
                BPO pBPO = new SubmitUTBPO();
                pBPO.doMethod(
                        GlobalNames.DEFAULT_BIZ,
                        "submitUT",
                        paraComplete,
                        cuser);
            }
        } catch (ClassNotFoundException e) {
            // Each failure surfaces to the caller as an AppException that wraps the original
            // exception as its argument.
            throw new AppException(e);
        } catch (InstantiationException e) {
            throw new AppException(e);
        } catch (IllegalAccessException e) {
            throw new AppException(e);
        }
        catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * 为指定tid的task实例添加候选用户userid
     * @param tid			指定的tid
     * @param userid	候选用户id
     * @throws AppException
     */
    private void addCandidateUserForTidInternal(String tid,String userid) throws AppException{
        // A new IdentitylinkManage adds the candidate; tid and userid are not checked here.
        IdentitylinkManage imanage = new IdentitylinkManage();
        imanage.addCandidateUserForTid(tid, userid);
    }

    /**
     * 为指定tid的task实例移除候选用户userid
     * @param tid			指定的tid
     * @param userid	候选用户id
     * @throws AppException
     */
    private void removeCandidateUserForTidInternal(String tid,String userid) throws AppException{
        // A new IdentitylinkManage removes the candidate; no checks at this level.
        IdentitylinkManage imanage = new IdentitylinkManage();
        imanage.removeCandidateUserForTid(tid, userid);
    }

    private void clearBoundaryVarsByEidInternal (String eid) throws AppException, BusinessException{
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        DataStore vds = new DataStore();
        if (eid == null || eid.equals("")) {
            throw new AppException("调用接口ProcessUtil.clearBoundaryVarsByEid出错：eid不能为空。");
        }

        sqlBF.setLength(0);
        // Existence check: only a running execution may have its boundary variables cleared.
        sqlBF.append("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a where a.id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        vds = sql.executeQuery();

        // This assumes executeQuery returns a DataStore, even for zero rows.
        if (vds.rowCount() == 0) {
            throw new BusinessException("调用接口ProcessUtil.clearBoundaryVarsByEid出错：EI("+eid+")不存在或已经结束，不能清理边界变量。");
        }

        sqlBF.setLength(0);
        // Deletes every process_boundary_vars row for this eid. Rows written by setTEEVarByPiid
        // are removed only when eid equals that piid.
        sqlBF.append("delete from bpzone.process_boundary_vars a ");
        sqlBF.append("where a.eid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        sql.executeUpdate();
    }

    private Object getHisEVarByEidInternal(String eid, String piid,
                                           String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.getHisEVarByEidInternal出错：eid不能为空。");
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.getHisEVarByEidInternal出错：piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getHisEVarByEidInternal出错：varName不能为空。");
        // Both eid and piid are passed on to the engine's history lookup.
        return wfAPI.getHisEVarByEid(eid, piid, varName);
    }

    private byte[] getDPMNPNGByPiidInternal(String piid) throws AppException, BusinessException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用接口ProcessUtil.getDPMNByPiid出错：piid不能为空。");
        ProcessDetailBPO processDetail = new ProcessDetailBPO();
        DataObject para = new DataObject();
        para.put("piid", piid);
        // Builds the para that ProcessDetailBPO.viewDptDiagram expects and casts its imageStream
        // entry to a byte array.
        return (byte[]) processDetail.viewDptDiagram(para).get("imageStream");
    }

    private byte[] getDPMNPNGByPdidInternal(String pdid) throws AppException, BusinessException {
        if (pdid == null || "".equals(pdid))
            throw new AppException("调用接口ProcessUtil.getDPMNByPdid出错：pdid不能为空。");
        ProcessDetailBPO processDetail = new ProcessDetailBPO();
        // Uses PDBean.createNewPDBean and its active pdaid; getProcessDiagramByPdid uses
        // createPDBean instead.
        PDBean pdbean = PDBean.createNewPDBean(pdid);
        String pdaid = pdbean.getActivePdaid();
        return (byte[]) processDetail.getDPMNPngInPDIA(pdaid).get("imageStream");
    }

    private void forceClaimTaskInternal(String tid, String userid) throws AppException, BusinessException{
        if (tid == null || "".equals(tid))
            throw new AppException("调用接口ProcessUtil.forceClaimTask出错：tid不能为空。");
        if (userid == null || "".equals(userid))
            throw new AppException("调用接口ProcessUtil.forceClaimTask出错：userid不能为空。");
        // Claims without checking whether the task is already assigned.
        wfAPI.forceClaimTask(tid, userid);
    }
    private String getEVarByEidAsStringInternal(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsString出错：eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsString出错：varName不能为空。");
        if (!varName.equals("biz") && !varName.equals("bljgid"))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsString出错：此方法仅用于获取变量'biz'或'bljgid'");
        // The stored value is cast straight to String.
        return (String) wfAPI.getEVarByEid(eid, varName);
    }

    private BigDecimal getEVarByEidAsBigDecimalInternal(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsBigDecimal出错：eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsBigDecimal出错：varName不能为空。");
        if (!varName.equals("biz") && !varName.equals("bljgid"))
            throw new AppException("调用接口ProcessUtil.getEVarByEidAsBigDecimal出错：此方法仅用于获取变量'biz'或'bljgid'");
        // The String value is parsed with the BigDecimal constructor. For example "330100" becomes
        // 330100, while a value that is not a decimal numeral throws NumberFormatException.
        return new BigDecimal((String) wfAPI.getEVarByEid(eid, varName));
    }

}
