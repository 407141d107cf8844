/*
 * Wraps an Activiti process engine behind ProcessEngineInterface, combining the engine's Runtime,
 * Repository, History, Task and Identity services with direct SQL on the Activiti tables and on
 * bpzone tables. The static createProcessEngine builds one shared engine from dwworkflow.cfg.xml
 * and registers the task-completion and process-completion listeners. Each instance takes its
 * service fields from that engine when it is constructed, and getDefaultprocessEngineAPI hands out
 * a shared instance. Read methods pick their source by state: running data comes from the runtime
 * tables, finished data from Activiti history, and data that bpzone.pi_hi_addition marks as
 * archived from ArchiveEngineAPI. Starting an instance and completing a task first pass
 * RunZoneInfo.checkAppProcessDeployStamp.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.archive.ArchiveEngineAPI;
import com.solvovex.apps.process.bean.ActivitiGroupDefine;
import com.solvovex.apps.process.bean.ActivitiUserDefine;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.listener.ActivityCompleteEventListener;
import com.solvovex.apps.process.listener.ProcessCompleteEventListener;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.cache.CacheUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static engine, but each construction fetches the five services again
 * through createProcessEngine, which returns the existing engine after the first build.
 */
public class ProcessEngineAPI implements ProcessEngineInterface {
    /**
     * Shared instance handed out by getDefaultprocessEngineAPI; it stays null until that method is
     * first called, and other code can still construct its own instances with new.
     */
    private static ProcessEngineAPI processEngineapi = null;
    /**
     * The one engine all instances use; createProcessEngine fills it on first call and returns the
     * same object afterwards, so configuration and listener registration happen when it is first
     * built.
     */
    private static ProcessEngine processEngine = null;
    /**
     * Helper used here for doToMap, jsonToMap and ListToString conversions between framework
     * objects, JSON and engine maps or display strings.
     */
    ProcessTool proutil = new ProcessTool();
    /**
     * Each service field calls createProcessEngine during construction, so building the first
     * ProcessEngineAPI also builds the engine; viewProcessDiagramRun and viewProcessDiagramByPdid
     * rely on this when they read the static processEngine field directly.
     */
    private RuntimeService runtimeSer = createProcessEngine().getRuntimeService();
    private RepositoryService repositorySer = createProcessEngine().getRepositoryService();
    private HistoryService historySer = createProcessEngine().getHistoryService();
    private TaskService taskSer = createProcessEngine().getTaskService();
    private IdentityService identitySer = createProcessEngine().getIdentityService();

    /**
     * Public access to the shared engine; it goes through createProcessEngine, so it works even
     * before any ProcessEngineAPI instance exists.
     */
    public static ProcessEngine getProcessEngine() {
        return createProcessEngine();
    }

    /**
     * Clears, for every row in bpzone.dataversion, the cache map named by dateType, a dot and that
     * row's dataversion. With dateType "tdbean" and versions 1 and 2, the maps "tdbean.1" and
     * "tdbean.2" are emptied. An empty version table clears nothing.
     */
    public static void clearAllDataVersion(String dateType) throws Exception {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" SELECT t.dataversion FROM bpzone.dataversion t ");
        sql.setSql(sqlBF.toString());
        DataStore versionDs = sql.executeQuery();

        for (int i = 0; i < versionDs.rowCount(); i++) {
            String version = versionDs.getString(i, "dataversion");
            CacheUtil.getCacheMap(dateType + "." + version).clear();
        }
    }


    /**
     * Builds the engine only while processEngine is null. It validates the apptype row in
     * bpzone.syspara, clears bean caches in TestZone, loads dwworkflow.cfg.xml from the classpath
     * or from the dwconf folder, checks the JDBC URL and the optional credential encryption,
     * builds the engine, and then registers the two completion listeners.
     */
    public static ProcessEngine createProcessEngine() {
        if (processEngine == null) {
            try {
                Sql sql = new Sql();
                sql.setSql(" select config_value from bpzone.syspara where config_name = 'apptype' ");
                DataStore zoneTypeds = sql.executeQuery();
                // Exactly one non-empty apptype row equal to TestZone or RunZone is expected. No
                // row, several rows, an empty value or any other value raises AppException.
                if (zoneTypeds == null || zoneTypeds.rowCount() == 0) {
                    throw new AppException("BPZone.syspara中未配置apptype。");
                }
                if (zoneTypeds.rowCount() > 1) {
                    throw new AppException("BPZone.syspara中未配置了多个apptype。");
                }
                String zoneType = zoneTypeds.getString(0, "config_value");
                if (zoneType == null || zoneType.equals("")) {
                    throw new AppException("BPZone.syspara中配置的apptype为空。");
                }
                if (!zoneType.equals("TestZone") && !zoneType.equals("RunZone")) {
                    throw new AppException("BPZone.syspara中配置的apptype不合法，应为【TestZone】或【RunZone】。");
                }
                // In TestZone the adbean, dpbean, pdabean, pdbean and tdbean caches are cleared
                // for every data version, so all five cache kinds start empty whenever the engine
                // is built in that zone.
                if (zoneType.equals("TestZone")) {
                    clearAllDataVersion("adbean");
                    clearAllDataVersion("dpbean");
                    clearAllDataVersion("pdabean");
                    clearAllDataVersion("pdbean");
                    clearAllDataVersion("tdbean");
                }
            } catch (AppException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ProcessEngineConfiguration pec = null;
            // When CONFIGINWAR is "true" (case ignored), the configuration is read as a classpath
            // resource; otherwise it is read from a file under dwconf whose path is built from
            // GlobalNames.WEB_APP.
            if ("true".equalsIgnoreCase(GlobalNames.CONFIGINWAR)) {
                pec = ProcessEngineConfiguration
                        .createProcessEngineConfigurationFromResource("dwworkflow.cfg.xml");
                String dbJdbcUrl = DatabaseSessionUtil.getJdbcUrl();
                String sewJdbcUrl = pec.getJdbcUrl();
                // The engine must use the same database as the application. A case-insensitive URL
                // mismatch throws RuntimeException, unless either URL is null or, in this branch
                // only, DeployPluginNames.isDeployAsFe() is true.
                if (dbJdbcUrl != null && sewJdbcUrl != null &&
                        (!dbJdbcUrl.equalsIgnoreCase(sewJdbcUrl)) && ! DeployPluginNames.isDeployAsFe() ) {
                    throw new RuntimeException(
                            "应用数据库地址【" + dbJdbcUrl + "】与Activiti数据库地址【" + sewJdbcUrl + "】不一致，请检查数据库配置");
                }
                // With SEW_USERNAME_PWD_ENCRYPTED set, the configured username and password are
                // replaced by their SecUtil.decryptMode results before buildProcessEngine opens
                // connections with them.
                if (GlobalNames.SEW_USERNAME_PWD_ENCRYPTED) {
                    String encryptedUserName = pec.getJdbcUsername();
                    String encryptedPassword = pec.getJdbcPassword();
                    String userNamePlainText = SecUtil.decryptMode(encryptedUserName);
                    String passwordPlainText = SecUtil.decryptMode(encryptedPassword);
                    pec.setJdbcUsername(userNamePlainText);
                    pec.setJdbcPassword(passwordPlainText);
                }
                processEngine = pec.buildProcessEngine();
            } else {
                // The path is "dwconf" + WEB_APP + WEBPATHSEPARATOR + "/dwworkflow.cfg.xml", a
                // relative File resolved against the working directory. Try-with-resources closes
                // the stream once the configuration has been parsed and the engine built.
                File file = new File("dwconf" + GlobalNames.WEB_APP + PathUtil.WEBPATHSEPARATOR + "/dwworkflow.cfg.xml");

                try (FileInputStream in = new FileInputStream(file)) {
                    pec = ProcessEngineConfiguration.createProcessEngineConfigurationFromInputStream(in);
                    String dbJdbcUrl = DatabaseSessionUtil.getJdbcUrl();
                    String sewJdbcUrl = pec.getJdbcUrl();
                    // Same URL consistency rule as in the classpath branch, but without the
                    // isDeployAsFe exemption.
                    if (dbJdbcUrl != null && sewJdbcUrl != null &&
                            (!dbJdbcUrl.equalsIgnoreCase(sewJdbcUrl))) {
                        throw new RuntimeException(
                                "应用数据库地址【" + dbJdbcUrl + "】与Activiti数据库地址【" + sewJdbcUrl + "】不一致，请检查数据库配置");
                    }
                    if (GlobalNames.SEW_USERNAME_PWD_ENCRYPTED) {
                        String encryptedUserName = pec.getJdbcUsername();
                        String encryptedPassword = pec.getJdbcPassword();
                        String userNamePlainText = SecUtil.decryptMode(encryptedUserName);
                        String passwordPlainText = SecUtil.decryptMode(encryptedPassword);
                        pec.setJdbcUsername(userNamePlainText);
                        pec.setJdbcPassword(passwordPlainText);
                    }
                    processEngine = pec.buildProcessEngine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 设置事件监听器
            // 任务结束
            ActivityCompleteEventListener eventListener = new ActivityCompleteEventListener();
            // Listeners are attached to the runtime service for TASK_COMPLETED and
            // PROCESS_COMPLETED. Because this block runs only when the engine is first built, each
            // listener is registered once on the shared engine.
            processEngine.getRuntimeService().addEventListener(eventListener,
                    ActivitiEventType.TASK_COMPLETED);

            // 流程结束
            ProcessCompleteEventListener processCompleteListener = new ProcessCompleteEventListener();
            processEngine.getRuntimeService()
                    .addEventListener(processCompleteListener, ActivitiEventType.PROCESS_COMPLETED);

        }
        return processEngine;

    }

    // 获取处理对象
    public static ProcessEngineAPI getDefaultprocessEngineAPI() {
        // Lazily creates the shared instance; constructing it triggers createProcessEngine through
        // the field initializers.
        if (processEngineapi == null)
            processEngineapi = new ProcessEngineAPI();
        return processEngineapi;
    }

    /**
     * 开启流程实例
     * <p>
     * 参数约束：
     * 参数1：流程定义ID，不能为空；
     * 参数2：流程变量。
     *
     * @param processDefinitionKey 流程定义ID
     * @param variables            流程变量
     * @return 流程实例ID
     * @throws AppException 如果调用时入参非法
     */
    @Override
    public String createPI(String processDefinitionKey, DataObject variables) throws AppException {

        // The deployment stamp check runs before the engine is touched. Its BusinessException is
        // printed and rethrown as AppException with the same message, so callers see a single
        // exception type.
        try {
            RunZoneInfo.checkAppProcessDeployStamp();
        } catch (BusinessException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        // doToMap turns the DataObject into the engine's variable map. startProcessInstanceByKey
        // then starts the latest deployed version of the definition with that key, with these as
        // instance variables.
        Map<String, Object> processVariables = proutil.doToMap(variables);
        ProcessInstance pi = runtimeSer.startProcessInstanceByKey(processDefinitionKey,
                processVariables);
        // A null instance is reported as AppException naming the key. The returned id is the
        // process instance id used as piid throughout this class.
        if (pi == null)
            throw new AppException("Activiti中开启流程[" + processDefinitionKey + "]失败。");
        return pi.getProcessInstanceId();
    }

    /**
     * 结束任务
     * <p>
     * 参数约束：
     * <p>
     * 参数1：任务ID，不能为空。
     * 参数2：变量列表，逐个设置到任务所在分支上。
     *
     * @param tid
     * @param variables
     * @throws JSONException
     * @throws AppException
     */
    @Override
    public void completeTask(String tid, JSONArray variables) throws JSONException, AppException {
        try {
            // Same deployment stamp gate as createPI.
            RunZoneInfo.checkAppProcessDeployStamp();
        } catch (BusinessException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        // The JSON array becomes a map through jsonToMap. Each entry is written as a local
        // variable on the task's execution before completion, so the values are already stored
        // when taskSer.complete fires the TASK_COMPLETED listener.
        Map<String, Object> taskVariables = proutil.jsonToMap(variables);
        Iterator<String> iterator = taskVariables.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = taskVariables.get(key);
            // getEidByTid queries act_ru_task once per variable. An unknown tid raises
            // AppException here, but with an empty array the loop never runs and only
            // taskSer.complete sees the id.
            String eid = getEidByTid(tid);
            setEVarByEid(eid, key, value);
        }
        taskSer.complete(tid);
    }

    /**
     * 结束任务
     * <p>
     * 参数约束： 参数1：任务ID。不能为null。    <br>
     * 参数2：分支ID，不能为空  <br>
     * 参数3：变量值，设置为分支的局部变量   <br>
     * 任务不存在时不做处理。  <br>
     *
     * @param tid       任务ID
     * @param eid       分支ID
     * @param variables 变量值
     * @throws AppException
     */
    @Override
    public void completeTask(String tid, String eid, Map<String, Object> variables)

            throws AppException {
        try {
            // Same deployment stamp gate as createPI.
            RunZoneInfo.checkAppProcessDeployStamp();
        } catch (BusinessException e) {
            e.printStackTrace();
            throw new AppException(e.getMessage());
        }
        // Checks that the task still exists in the runtime; when it does not, the method returns
        // without writing variables or completing anything.
        List<Task> tasklist = taskSer.createTaskQuery().taskId(tid).list();

        if (tasklist != null && tasklist.size() != 0) {
            // Variables are set local to the given eid, which is not compared with the task's own
            // execution, and the task is then completed.
            runtimeSer.setVariablesLocal(eid, variables);
            taskSer.complete(tid);
        }
    }


    /**
     * 认领任务
     * <p>
     * 参数约束：
     * <p>
     * 参数1：认领的任务ID，不能为null。
     * 参数2：认领人ID，不能为null。
     * <p>
     * 说明：
     * 会先检查任务中是否已设置处理人，如果已经设置，则处理人是否为认领人。等于不操作。
     * 如果不等，则报出错误，因为这说明参数1的任务已经被其他人领取。
     * 如果处理人无，则直接认领。
     *
     * @param tid           认领的任务ID
     * @param candidateuser 认领人ID
     * @throws AppException
     */
    @Override
    public void claimTask(String tid, String candidateuser) throws AppException, BusinessException {
        // Reads the assignee and description straight from act_ru_task. A missing row means the
        // task has already left the runtime table, and this is reported as BusinessException.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_, t.description_  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore ti_ds = sql.executeQuery();
        if (ti_ds == null || ti_ds.rowCount() == 0) {
            throw new BusinessException("任务[" + tid + "]已被处理。");
        }
        String assignee_ = ti_ds.getString(0, "assignee_");
        // There are three outcomes. An unassigned task is claimed for candidateuser. A task
        // already held by candidateuser is left as it is. A task held by someone else raises
        // BusinessException naming the holder.
        if (assignee_ == null || "".equals(assignee_)) {
            taskSer.claim(tid, candidateuser);
        } else {
            // 已被其他人认领时，查出认领人姓名后报错
            if (!assignee_.equals(candidateuser)) {
                sqlBF.setLength(0);
                // The display name is last_ followed by first_. DB type 0 concatenates directly,
                // and type 1 wraps each part in COALESCE so a null part does not null the whole
                // name. The error message lists these types as Oracle and PostgreSQL; any other
                // type throws AppException.
                if (DatabaseSessionUtil.getDBType() == 0) {
                    sqlBF.append("select t.last_||t.first_ username  ");
                    sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_id_user t  ");
                    sqlBF.append("where t.id_=? ");
                } else if (DatabaseSessionUtil.getDBType() == 1) {
                    sqlBF.append(
                            "select COALESCE(t.last_,'') || COALESCE(t.first_,'') username  ");
                    sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_id_user t  ");
                    sqlBF.append("where t.id_=? ");
                } else {
                    throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                            + DatabaseSessionUtil.getDBType() + "】，不支持。");
                }
                sql.setSql(sqlBF.toString());
                sql.setString(1, assignee_);
                DataStore user_ds = sql.executeQuery();
                String userinfo;
                // Without a matching act_id_user row only the id is shown. With last_ "L", first_
                // "F" and assignee "u1", the text reads "LF(u1)".
                if (user_ds == null || user_ds.rowCount() <= 0)
                    userinfo = assignee_;
                else
                    userinfo = user_ds.getString(0, "username") + "(" + assignee_ + ")";
                throw new BusinessException("任务号为[" + tid + "]的任务[" + ti_ds.getString(0, "description_")
                        + "]已被用户[" + userinfo + "]签领。");
            }
        }
    }


    // 强制认领
    @Override
    public void forceClaimTask(String tid, String candidateuser)
            throws AppException, BusinessException {
        // Like claimTask but takes the task over. A missing runtime row still raises
        // BusinessException, and a task already held by candidateuser is left unchanged.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore ti_ds = sql.executeQuery();
        if (ti_ds == null || ti_ds.rowCount() == 0) {
            throw new BusinessException("任务[" + tid + "]已被处理。");
        }
        String assignee_ = ti_ds.getString(0, "assignee_");
        if (assignee_ == null || "".equals(assignee_)) {
            taskSer.claim(tid, candidateuser);
        } else {
            // 已被其他人认领时，先取消认领再重新认领
            if (!assignee_.equals(candidateuser)) {
                // Unclaim comes first because TaskService.claim rejects a task that already has a
                // different assignee.
                taskSer.unclaim(tid);

                taskSer.claim(tid, candidateuser);
            }
        }
    }

    /**
     * 取消任务认领
     * <p>
     * 参数约束：
     * <p>
     * 约束1：任务ID，不能为null。
     *
     * @param tid
     */
    @Override
    public void unclaimTask(String tid) {
        taskSer.unclaim(tid);

    }


    /**
     * 设置任务执行人ID
     * <p>
     * 参数约束：
     * <p>
     * 参数1：任务ID，不能为null。
     * 参数2：需要设置的人员ID，不能为null。
     *
     * @param tid
     * @param assigneeid
     */
    @Override
    public void setAssignee(String tid, String assigneeid) {
        taskSer.setAssignee(tid, assigneeid);
    }


    /**
     * 删除流程部署
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程定义ID，不能为null。
     */
    @Override
    public void unDeployProcess(String pdid) {
        // pdid is matched as a definition key, so every deployed version with that key is found.
        // Each deployment is deleted with cascade true, which in Activiti also removes that
        // deployment's process instances and history.
        List<ProcessDefinition> pds = repositorySer.createProcessDefinitionQuery()
                .processDefinitionKey(pdid).list();
        for (int n = 0; n < pds.size(); n++) {
            ProcessDefinition pd = pds.get(n);
            String deployId = pd.getDeploymentId();
            repositorySer.deleteDeployment(deployId, true);
        }
    }


    /**
     * 设置任务备注
     * <p>
     * 设置参数：
     * <p>
     * 参数1：任务ID，不能为null。
     * 参数2：流程实例ID，不能为null。
     * 参数3：评论内容。
     * <p>
     * 说明：
     * 每个任务只保留一条评论，后来的评论将会替代先前的评论。
     *
     * @param tid
     * @param piid
     * @param comment
     */
    @Override
    public void setTaskComment(String tid, String piid, String comment) {
        // Keeps one comment per task by deleting the first comment the service returns for tid,
        // then adding the new one under tid and piid.
        List<Comment> commentList = taskSer.getTaskComments(tid);
        if (commentList != null && commentList.size() > 0) {
            taskSer.deleteComment(commentList.get(0).getId());
        }
        taskSer.addComment(tid, piid, comment);

    }

    /**
     * 检索流程变量（全局）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程实例ID，不能为null。
     * 约束2：变量名称，不能为null。
     * <p>
     * 说明：
     * 1.根据流程实例的状态，选择是从运行区查询变量还是从历史区查询变量。
     * 2.外部调用者无需根据流程执行进度决策使用何种查询方式。
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 变量值
     * @throws AppException 当参数校验不通过或流程实例状态不明确时抛出
     */
    @Override
    public Object getTEEVarByPiid(String piid, String varName) throws AppException {
        // Both arguments must be non-empty. An instance with any row in act_ru_execution is
        // treated as running and read through the runtime service; otherwise the history path
        // decides between Activiti history and the archive.
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessEngineAPI.getTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.getTEEVarByPiid出错：入参varName不能为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_execution t  ");
        sqlBF.append("where t.proc_inst_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0)
            return getRunTEEVarByPiid(piid, varName);
        else
            return getHisTEEVarByPiid(piid, varName);
    }

    /**
     * 检索流程实例变量（全局）。
     * ①参数要求：piid不能为空；  <br>
     * ②此方法只适用于流程实例在运行中。  <br>
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 变量值
     * @throws AppException
     */
    @Override
    public Object getRunTEEVarByPiid(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessEngineAPI.getRunTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.getRunTEEVarByPiid出错：入参varName不能为空。");
        // Delegates to RuntimeService.getVariable with piid as the execution id. The process
        // instance is its own root execution, so this reads instance-level variables and returns
        // null for an unknown name.
        return runtimeSer.getVariable(piid, varName);
    }


    /**
     * 检索流程实例变量（全局）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程实例ID，不能为空。
     * 约束2：变量名称，不能为空。
     * <p>
     * 说明：
     * 1.该接口方法适用于根据流程实例ID，检索该流程实例的历史流程变量，包括已归档的流程变量。
     * 2.流程实例状态不明确时可用
     * “ProcessEngineAPI.getTEEVarByPiid()”方法调用。
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 变量值
     * @throws AppException 当参数校验不通过或归档库中找不到对应数据时
     */
    @Override
    public Object getHisTEEVarByPiid(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessEngineAPI.getHisTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.getHisTEEVarByPiid出错：入参varName不能为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds = new DataStore();

        sqlBF.setLength(0);
        // bpzone.pi_hi_addition must hold a row for piid. An archive_flag of "0" means the data is
        // still in Activiti history; any other value sends the lookup to the archive.
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds == null || archive_flag_vds.rowCount() <= 0) {
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例[" + piid + "]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        if (archive_flag.equals("0")) {// 未归档
            // Loads every historic variable of the instance and returns the value of the first one
            // whose name equals varName. It returns null when none matches or the instance has no
            // variables.
            List<HistoricVariableInstance> hivarlist = historySer.createHistoricVariableInstanceQuery()
                    .processInstanceId(piid).list();
            if (hivarlist == null || hivarlist.size() == 0)
                return null;
            else {
                for (Iterator<HistoricVariableInstance> iterator = hivarlist.iterator(); iterator
                        .hasNext(); ) {
                    HistoricVariableInstance hivar = iterator.next();
                    String hivarname = hivar.getVariableName();
                    if (hivarname.equals(varName))
                        return hivar.getValue();
                }
            }
        } else {// 已归档
            // Archived data comes back as a DataObject whose activiti_act_hi_varinst DataStore
            // holds the variable rows. A missing DataObject or a missing key raises AppException.
            DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI()
                    .queryPIByPiid(piid);
            if (archivedata == null || archivedata.equals(""))
                throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
            if (!archivedata.containsKey("activiti_act_hi_varinst"))
                throw new AppException(
                        "流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
            DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
            // find returns -1 when no row matches. The value returned is the text_ column as a
            // String, so archived variables come back as text, not as the typed object the
            // unarchived branch returns.
            int iscontains = his_pi_var.find("name_ == " + varName);
            if (iscontains == -1)
                return null;
            else{
                return his_pi_var.getString(iscontains, "text_");
            }
        }

        return null;
    }

    /**
     * 判断变量存在（全局）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程实例ID，不能为空。
     * 约束2：变量名称，不能为空。
     * <p>
     * 说明：
     * 1.该接口方法适用于根据流程实例ID，判断该流程实例的流程变量是否存在。
     * 2.外部调用者无需根据流程执行进度决策使用何种查询方式。
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 是否存在流程变量
     * @throws AppException 当参数校验不通过或流程实例状态不明确时抛出
     */
    @Override
    public boolean containsTEEVarByPiid(String piid, String varName) throws AppException {
        // Same non-empty argument rules and the same running-versus-history dispatch on
        // act_ru_execution as getTEEVarByPiid.
        if (piid == null || "".equals(piid))
            throw new AppException(
                    "调用ProcessEngineAPI.containsTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.containsTEEVarByPiid出错：入参varName不能为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_execution t  ");
        sqlBF.append("where t.proc_inst_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds != null && tmpds.rowCount() > 0)
            return containsRunTEEVarByPiid(piid, varName);
        else
            return containsHisTEEVarByPiid(piid, varName);
    }


    /**
     * 判断变量存在（全局）。
     * ①参数要求：piid不能为空；  <br>
     * ②此方法只适用于流程实例在运行中。  <br>
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 是否存在流程变量
     * @throws AppException
     */
    @Override
    public boolean containsRunTEEVarByPiid(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException(
                    "调用ProcessEngineAPI.containsRunTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.containsRunTEEVarByPiid出错：入参varName不能为空。");

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // A variable counts as present when act_ru_variable has any row with this proc_inst_id_
        // and name_. Rows stored locally on child executions or tasks of the instance carry the
        // same proc_inst_id_ and therefore also match.
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_variable t  ");
        sqlBF.append("where t.proc_inst_id_=?  ");
        sqlBF.append("      and t.name_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, varName);
        DataStore tmpds = sql.executeQuery();
        return tmpds != null && tmpds.rowCount() > 0;
    }


    /**
     * 判断变量存在（全局）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程实例ID，不能为空。
     * 约束2：变量名称，不能为空。
     * <p>
     * 说明：
     * 1.该接口方法适用于根据流程实例ID，判断该流程实例的历史流程变量是否存在。
     * 2.流程实例状态不明确时可用
     * “ProcessEngineAPI.containsTEEVarByPiid()”方法调用。
     *
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 是否存在流程变量
     * @throws AppException 当参数校验不通过或归档库中找不到对应数据时抛出
     */
    @Override
    public boolean containsHisTEEVarByPiid(String piid, String varName) throws AppException {
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessEngineAPI.containsHisTEEVarByPiid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.containsHisTEEVarByPiid出错：入参varName不能为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds = new DataStore();

        sqlBF.setLength(0);
        // Same archive_flag lookup as getHisTEEVarByPiid. A value of "0" queries act_hi_varinst by
        // instance and name; any other value searches the archived variable rows. A missing
        // pi_hi_addition row throws AppException.
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds == null || archive_flag_vds.rowCount() <= 0) {
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例[" + piid + "]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        if (archive_flag.equals("0")) {// 未归档
            sqlBF.setLength(0);
            sqlBF.append("select 1  ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                    + ".act_hi_varinst t  ");
            sqlBF.append("where t.proc_inst_id_=?  ");
            sqlBF.append("      and t.name_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.setString(2, varName);

            tmpds = sql.executeQuery();
            return tmpds != null && tmpds.rowCount() > 0;
        } else {// 已归档
            DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI()
                    .queryPIByPiid(piid);
            if (archivedata == null || archivedata.equals(""))
                throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
            if (!archivedata.containsKey("activiti_act_hi_varinst"))
                throw new AppException(
                        "流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
            // A matching archived row falls through to the final return true; only a failed find
            // returns false.
            DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
            int iscontains = his_pi_var.find("name_ == " + varName);
            if (iscontains == -1)
                return false;
        }

        return true;
    }


    /**
     * 修改变量（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：分支ID，不能为null。
     * 约束2：变量名，不能为null。
     * 约束3：变量值。
     * <p>
     * 说明：
     * 1.根据分支ID修改或设置局部变量。  <br>
     * 2.方法适用于流程执行中，根据分支ID，修改或设置分支的局部变量。
     *
     * @param eid      分支ID
     * @param varName  变量名称
     * @param varValue 变量值
     * @throws AppException 当参数校验不通过或分支ID无法在引擎中检索到
     */
    @Override
    public void setEVarByEid(String eid, String varName, Object varValue) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用ProcessEngineAPI.setEVarByEid出错：入参eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.setEVarByEid出错：入参varName不能为空。");
        // Checks that the execution exists first, so a bad eid surfaces as AppException. The value
        // is then stored local to that execution, replacing any earlier local value of the same
        // name.
        List<Execution> executionList = runtimeSer.createExecutionQuery().executionId(eid).list();
        if (executionList == null || executionList.size() == 0)
            throw new AppException(
                    "调用ProcessEngineAPI.setEVarByEid出错：Activiti中不存在execution[" + eid + "]。");
        runtimeSer.setVariableLocal(eid, varName, varValue);
    }

    /**
     * 检索流程变量（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：分支ID，不能为null。
     * 约束2：变量名，不能为null。
     * <p>
     * 说明：
     * 1.根据分支ID检索某个变量的值。
     *
     * @param eid     分支ID
     * @param varName 变量名称
     * @return 变量值
     * @throws AppException 当参数校验不通过或分支ID无法在引擎中检索到
     */
    @Override
    public Object getEVarByEid(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用ProcessEngineAPI.getEVarByEid出错：入参eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.getEVarByEid出错：入参varName不能为空。");
        // Same existence check as setEVarByEid. getVariable returns null for an unknown name and,
        // as in Activiti, also resolves names set on enclosing executions, while containsEVarByEid
        // matches only rows stored on this execution.
        List<Execution> executionList = runtimeSer.createExecutionQuery().executionId(eid).list();
        if (executionList == null || executionList.size() == 0)
            throw new AppException(
                    "调用ProcessEngineAPI.getEVarByEid出错：Activiti中不存在execution[" + eid + "]。");
        return runtimeSer.getVariable(eid, varName);
    }

    /**
     * 判断变量存在（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：分支ID，不能为null。
     * 约束2：变量名，不能为null。
     * <p>
     * 说明：
     * 1.根据分支ID检索某个变量是否存在（局部变量）。
     *
     * @param eid     分支ID
     * @param varName 变量名称
     * @return 是否存在流程变量
     * @throws AppException 当参数校验不通过时
     */
    @Override
    public boolean containsEVarByEid(String eid, String varName) throws AppException {
        if (eid == null || "".equals(eid))
            throw new AppException("调用ProcessEngineAPI.containsEVarByEid出错：入参eid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.containsEVarByEid出错：入参varName不能为空。");
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_variable t  ");
        // A variable is present when act_ru_variable has a row with this execution_id_ and name_.
        // An unknown eid simply yields false, not an error.
        sqlBF.append("where t.execution_id_=?  ");
        sqlBF.append("      and t.name_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        sql.setString(2, varName);
        DataStore tmpds = sql.executeQuery();
        return tmpds != null && tmpds.rowCount() > 0;
    }


    /**
     * 检索流程变量（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：任务ID，不能为空。
     * 约束2：变量名称，不能为空。
     * <p>
     * 说明：
     * 1.根据任务ID，检索流程变量
     *
     * @param tid     任务ID
     * @param varName 变量名
     * @return 变量值
     * @throws AppException 当参数校验不通过或任务ID无法对应到execution
     */
    @Override
    public Object getEVarByTid(String tid, String varName) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用ProcessEngineAPI.getEVarByTid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException("调用ProcessEngineAPI.getEVarByTid出错：入参varName不能为空。");
        // Resolves the task to its execution through act_ru_task, so the task must still be
        // running. The read then goes through getEVarByEid with its execution check.
        String eid = getEidByTid(tid);
        return getEVarByEid(eid, varName);
    }


    /**
     * 判断流程变量（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：任务ID，不能为空。
     * 约束2：变量名称，不能为空。
     * <p>
     * 说明：
     * 1.根据任务ID，判断流程变量存在。
     *
     * @param tid     任务ID
     * @param varName 变量名
     * @return 是否存在流程变量
     * @throws AppException 当参数校验不通过或任务ID无法对应到execution
     */
    @Override
    public boolean containsEVarByTid(String tid, String varName) throws AppException {
        if (tid == null || "".equals(tid))
            throw new AppException("调用ProcessEngineAPI.containsEVarByTid出错：入参piid不能为空。");
        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.containsEVarByTid出错：入参varName不能为空。");
        // Same task-to-execution lookup as getEVarByTid, followed by the row check in
        // containsEVarByEid.
        String eid = getEidByTid(tid);
        return containsEVarByEid(eid, varName);
    }

    /**
     * 根据任务ID在act_ru_task中找对应的execution_id_
     * <p>
     * 参数要求：给出的任务ID必须在执行中，并且能在act_ru_task中找到。
     *
     * @param tid 任务ID
     * @return 任务ID对应分支ID
     * @throws AppException tid无法在activiti内部找到对应的执行分支
     */
    private String getEidByTid(String tid) throws AppException {
        // Reads execution_id_ for the task straight from act_ru_task. It is used by completeTask,
        // getEVarByTid and containsEVarByTid, and throws AppException when the task is no longer
        // running.
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.execution_id_   ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME
                + ".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0)
            throw new AppException(
                    "调用ProcessEngineAPI.getEidByTid出错：Activiti中不存在task[" + tid + "]。");
        return tmpds.getString(0, "execution_id_");
    }


    /**
     * 更新流程变量（全局）。
     * <p>
     * 参数约束：
     * <p>
     * 参数1：流程实例ID，不能为空。
     * 参数2：变量列表
     * <p>
     * 说明：
     * 1.如果变量已存在，则被更新为新值；如果不存在，则被加入。
     *
     * @param piid   流程实例ID
     * @param varMap 变量列表
     */
    @Override
    public void setProcessVars(String piid, Map<String, Object> varMap) {
        // RuntimeService.setVariables with piid as the execution id writes instance-level
        // variables, adding new names and overwriting existing ones.
        runtimeSer.setVariables(piid, varMap);
    }


    /**
     * 获取流程实例中流程变量列表。
     * <p>
     * 参数约束：
     * <p>
     * 约束1：流程实例ID，不能为空。
     * <p>
     * 说明：
     * 1.运行中的流程取运行时变量，否则取历史变量或归档变量；没有变量时返回null。
     *
     * @param piid 流程实例ID
     * @return 流程变量列表{实体变量名：实体变量值}
     */
    @Override
    public DataObject getProcessVars(String piid) throws AppException {
        // A running instance is loaded with includeProcessVariables, and all its variables are
        // copied into the result. An instance with no variables gives an empty DataObject, not
        // null.
        List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery()
                .processInstanceId(piid).includeProcessVariables().list();
        DataObject result = new DataObject();
        if (pilist != null && pilist.size() > 0) {
            ProcessInstance pi = pilist.get(0);
            Map<String, Object> processvariables = pi.getProcessVariables();
            Iterator<String> itvariables = processvariables.keySet().iterator();
            while (itvariables.hasNext()) {
                String pName = itvariables.next();
                Object pValue = processvariables.get(pName);
                result.put(pName, pValue);
            }
        } else {
            // For an instance not in the runtime query, pi_hi_addition decides the source. An
            // archive_flag of "0" reads Activiti history with typed values; other values read
            // archived rows where both name_ and text_ are strings. A missing pi_hi_addition row
            // throws AppException.
            Sql sql = new Sql();
            StringBuffer sqlBF = new StringBuffer();
            DataStore tmpds = new DataStore();

            sqlBF.setLength(0);
            sqlBF.append(
                    "select archive_flag from bpzone.pi_hi_addition  where piid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore archive_flag_vds = sql.executeQuery();
            if (archive_flag_vds == null || archive_flag_vds.rowCount() <= 0) {
                throw new AppException("bpzone.pi_hi_addition中不存在流程实例["
                        + piid + "]的相关信息。");
            }
            String archive_flag = archive_flag_vds.getString(0, "archive_flag");
            if (archive_flag.equals("0")) {// 未归档
                List<HistoricVariableInstance> hivarlist = historySer
                        .createHistoricVariableInstanceQuery().processInstanceId(piid).list();
                // Unlike the running branch, an instance without historic variables returns null
                // here.
                if (hivarlist == null || hivarlist.size() == 0)
                    return null;
                else {
                    for (Iterator<HistoricVariableInstance> iterator = hivarlist
                            .iterator(); iterator.hasNext(); ) {
                        HistoricVariableInstance hivar = iterator
                                .next();
                        String hivarname = hivar.getVariableName();
                        Object hivarvalue = hivar.getValue();
                        result.put(hivarname, hivarvalue);
                    }
                }
            } else {// 已归档
                DataObject archivedata = ArchiveEngineAPI
                        .getDefaultArchiveEngineAPI().queryPIByPiid(piid);
                if (archivedata == null || archivedata.equals(""))
                    throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
                if (!archivedata.containsKey("activiti_act_hi_varinst"))
                    throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                DataStore act_hi_var_ds = archivedata
                        .getDataStore("activiti_act_hi_varinst");
                // An archived variable table that is present but empty also returns null;
                // otherwise every row is copied, and a later row with the same name overwrites an
                // earlier one in the DataObject.
                if (act_hi_var_ds == null || act_hi_var_ds.rowCount() <= 0) {
                    return null;
                } else {
                    for (int i = 0; i < act_hi_var_ds.rowCount(); i++) {
                        String hivarname = act_hi_var_ds.getString(i, "name_");
                        String hivarvalue = act_hi_var_ds.getString(i, "text_");
                        result.put(hivarname, hivarvalue);
                    }

                }
            }

        }
        return result;
    }


    // 删除变量
    @Override
    public void removeTEEVarByPiid(String piid, String varName) {
        // Removes the variable through RuntimeService.removeVariable with piid as the execution
        // id, so the instance must still be running.
        runtimeSer.removeVariable(piid, varName);
    }


    /**
     * 添加流程变量（局部）。
     * <p>
     * 参数约束：
     * <p>
     * 参数1：分支ID，不能为空。
     * 参数2：变量列表，不能为空。
     * <p>
     * 说明：
     * 1.如果变量已存在，则会被更新；如果不存在，则被加入。
     *
     * @param eid    分支ID
     * @param varMap 变量列表
     */
    @Override
    public void putVarsToEi(String eid, Map<String, Object> varMap) {
        // Writes every entry of varMap as a local variable of execution eid, overwriting existing
        // names.
        runtimeSer.setVariablesLocal(eid, varMap);
    }


    /**
     * 查看流程图
     * <p>
     * 流程运行中时标出当前活动节点，否则按流程定义生成流程图。
     */
    @Override
    public DataObject viewProcessDiagram(String piid) throws AppException {
        DataObject result = new DataObject();
        // Tries the running-instance diagram first. Any AppException from it, such as a piid
        // absent from the runtime query, switches to the definition diagram without highlights; an
        // AppException from the history path propagates to the caller.
        try {
            result = viewProcessDiagramRun(piid);
        } catch (AppException e) {
            result = viewProcessDiagramHistory(piid);
        }
        return result;
    }

    // 流程运行时，返回程序图的图形方法。
    private DataObject viewProcessDiagramRun(String piid) throws AppException {
        // Highlights the instance's active activities on a PNG generated from the BPMN model of
        // the definition the instance runs on. The image is returned as an InputStream under
        // imageStream, together with piid, and the caller reads it from there.
        List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery()
                .processInstanceId(piid).list();
        if (pilist == null || pilist.size() == 0)
            throw new AppException("Activiti中不存在流程[" + piid + "]。");
        ProcessInstance pi = pilist.get(0);
        BpmnModel bpmnModel = repositorySer.getBpmnModel(pi.getProcessDefinitionId());
        List<String> activeActivityIds = runtimeSer.getActiveActivityIds(piid);
        InputStream imageStream = processEngine.getProcessEngineConfiguration()
                .getProcessDiagramGenerator().generateDiagram(bpmnModel, "png", activeActivityIds);
        DataObject result = new DataObject();
        result.put("piid", piid);
        result.put("imageStream", imageStream);
        return result;
    }


    // 流程结束后根据流程实例获取流程定义，然后返回流程图
    private DataObject viewProcessDiagramHistory(String piid) throws AppException {
        // Maps the instance to its definition key through history and repository, renders that
        // key's diagram, and adds piid to the result.
        String pdid = getPdidByPiid(piid);
        DataObject result = viewProcessDiagramByPdid(pdid);
        result.put("piid", piid);
        return result;
    }

    /**
     * pdid is matched as a definition key, and the first definition the query lists is drawn
     * without highlights. AppException is thrown when nothing with that key is deployed. The
     * result holds pdid and an InputStream under imageStream.
     */
    @Override
    public DataObject viewProcessDiagramByPdid(String pdid) throws AppException {


        List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery()
                .processDefinitionKey(pdid).list();
        if (pdlist == null || pdlist.size() == 0)
            throw new AppException("Activiti中没有部署流程[" + pdid + "]。");
        ProcessDefinition prodefine = pdlist.get(0);
        BpmnModel bpmnModel = repositorySer.getBpmnModel(prodefine.getId());
        InputStream imageStream = processEngine.getProcessEngineConfiguration()
                .getProcessDiagramGenerator().generatePngDiagram(bpmnModel);
        DataObject result = new DataObject();
        result.put("pdid", pdid);
        result.put("imageStream", imageStream);
        return result;
    }

    // 先找分配给该用户的活动任务，找不到再按候选人、候选组查找，排除排他处理人
    @Override
    public String getActiveTidByEid(String eid, String userid) throws AppException {
        // The first choice is an active task on eid already assigned to userid. Only when there is
        // none does the SQL below search candidate links; it returns the first row or null.
        List<Task> tasklist = taskSer.createTaskQuery().taskAssignee(userid)
                .executionId(eid).active().list();
        if (tasklist != null && tasklist.size() > 0)
            return tasklist.get(0).getId();
        else {
            Sql sql = new Sql();
            // Joins identity links, tasks and variables for tasks on execution eid that are
            // assigned to userid, or unassigned with userid as the candidate user or a member of a
            // candidate group. The task must also carry a _task_exclusiveuser variable whose text
            // differs from userid or equals the dash literal, so tasks without that variable never
            // match.
            sql.setSql(
                    "select distinct r.id_ task_id_  " + "from " + ProcessConstants.ACTIVITI_DB_NAME
                            + ".act_ru_identitylink t,       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task         r,"
                            + "       " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable     m " + "where t.task_id_ = r.id_ "
                            + "  and r.execution_id_ = ?   "
                            + "  and (r.assignee_ = ? or       ((r.assignee_ is null or r.assignee_='' ) and ( t.group_id_ in (" +
                            " select a.group_id_ " +
                            "                                                 from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership a " +
                            "                                                 where a.user_id_ = ?) " +
                            "                                or (t.user_id_=? ))))  " +
                            " and m.task_id_ = r.id_  " +
                            "  and m.name_ = ?   " +

                            "  and (m.text_ <> ? or m.text_ = '—')");
            // Placeholders in order are eid, assignee, membership user, candidate user, variable
            // name and excluded user; parameters 2 to 4 and 6 all take userid.
            sql.setString(1, eid);
            sql.setString(2, userid);
            sql.setString(3, userid);
            sql.setString(4, userid);
            sql.setString(5, "_task_exclusiveuser");
            sql.setString(6, userid);
            DataStore candidateVds = sql.executeQuery();
            if (candidateVds != null && candidateVds.rowCount() > 0)
                return candidateVds.getString(0, "task_id_");
            else
                return null;
        }
    }


    // 先找分支上的活动任务，找不到再直接查运行中任务表
    @Override
    public String getActiveTidByEid(String eid) throws AppException {
        // Tries the task service for an active task on eid, then falls back to any act_ru_task row
        // for eid, which is not filtered by suspension state. Returns the first id found or null.
        List<Task> tasklist = taskSer.createTaskQuery().executionId(eid).active().list();
        if (tasklist != null && tasklist.size() > 0)
            return tasklist.get(0).getId();
        else {
            Sql sql = new Sql();
            sql.setSql(
                    "select r.id_ task_id_  " + "from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task r "
                            + " where  r.execution_id_=? ");
            sql.setString(1, eid);
            DataStore candidateVds = sql.executeQuery();
            if (candidateVds != null && candidateVds.rowCount() > 0)
                return candidateVds.getString(0, "task_id_");
            else
                return null;
        }
    }


    /**
     * 获取用户在流程实例中可执行的任务ID列表
     */
    @Override
    public List<String> getActiveTidListByPiid(String piid, String userid) throws AppException {

        // Collects ids in two passes: first the tasks in piid already assigned to userid from the
        // task service, then the candidate search below. The returned list is not null, though it
        // can be empty.
        List<Task> tasklist_assignee = taskSer.createTaskQuery().taskAssignee(userid).processInstanceId(piid).active().list();

        List<String> tidlist = new ArrayList<String>();
        for (int i = 0; i < tasklist_assignee.size(); i++) {
            String tid = tasklist_assignee.get(i).getId();
            tidlist.add(tid);
        }

        Sql sql = new Sql();
        // Uses the same assignee, candidate-user, candidate-group and _task_exclusiveuser rules as
        // getActiveTidByEid, but scoped by proc_inst_id_. Placeholders 3 and 4 come in the
        // opposite order to that method, which makes no difference because both take userid.
        sql.setSql("select distinct r.id_ task_id_  " + "from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink t, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task r, "
                + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable m " + "where t.task_id_=r.id_ " +
                "and r.proc_inst_id_=? " +
                "       and" +
                "(r.assignee_=? or ( (r.assignee_ is null or r.assignee_ ='' ) " +
                "                             " +
                "and(t.user_id_=? or t.group_id_ in (" +
                " select a.group_id_ " +
                "                                              from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership a " +
                "                                          where a.user_id_=?)) ))  " +
                "and m.task_id_=r.id_" +
                " and m.name_=? " +
                " and (m.text_ <> ? or m.text_ = '-') ");
        sql.setString(1, piid);
        sql.setString(2, userid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, "_task_exclusiveuser");
        sql.setString(6, userid);
        DataStore candidateVds = sql.executeQuery();
        if (candidateVds != null && candidateVds.rowCount() > 0) {
            for (int k = 0; k < candidateVds.rowCount(); k++) {
                tidlist.add(candidateVds.getString(k, "task_id_"));
            }
        }
        return tidlist;
    }


    /**
     * 获取流程实例中活动的任务ID列表，没有时返回null
     */
    @Override
    public List<String> getActiveTidListByPiid(String piid) {
        // Returns null, not an empty list, when the instance has no active task;
        // getActivePIAboutBO checks for that null.
        List<Task> tasklist = taskSer.createTaskQuery().processInstanceId(piid).active().list();
        if (tasklist == null || tasklist.size() == 0)
            return null;
        else {
            List<String> tidlist = new ArrayList<String>();
            for (int i = 0; i < tasklist.size(); i++) {
                String tid = tasklist.get(i).getId();
                tidlist.add(tid);
            }
            return tidlist;
        }
    }

    /**
     * 查找任务
     * 获取任务详细信息
     */
    @Override
    public Task getTask(String tid) {
        // Returns the running task with this id, or null when the runtime has none; getHisTask
        // below also finds completed tasks.
        List<Task> tasklist = taskSer.createTaskQuery().taskId(tid).list();
        if (tasklist == null || tasklist.size() == 0)
            return null;
        else
            return tasklist.get(0);
    }

    /**
     * 检索历史任务
     */
    @Override
    public HistoricTaskInstance getHisTask(String tid) {
        List<HistoricTaskInstance> tasklist = historySer.createHistoricTaskInstanceQuery().taskId(tid).list();
        if (tasklist == null || tasklist.size() == 0)
            return null;
        else
            return tasklist.get(0);
    }


    /**
     * 获取指定任务之前的上一个非自动（描述或任务定义中不含AUT）任务ID，没有时返回null
     */
    private String getLasttid(String tid, String piid) throws AppException {
        // Walks the instance's tasks in creation order and returns the one before tid, stepping
        // back over tasks whose description or definition key the AUT test flags. With order t1,
        // t2, t3 and tid t3, it picks t2. If t2 is flagged, the call repeats from t2 and returns
        // t1; for t1 it returns null.
        List<String> tidlist = gettidListOrderByCreatetime(piid);
        if (tidlist == null || tidlist.size() == 0)
            throw new AppException(
                    "Activiti中流程实例[" + piid + "]不存在任务。");
        // A tid missing from the list gives indexOf -1, so the index becomes -2 and the method
        // returns null as if there were no predecessor.
        int tidLocate = tidlist.indexOf(tid) - 1;
        if (tidLocate < 0) {
            return null;
        } else {
            String tid1 = tidlist.get(tidLocate);
            List<HistoricTaskInstance> tasklist = historySer
                    .createHistoricTaskInstanceQuery().taskId(tid1).list();
            if (tasklist == null || tasklist.size() == 0)
                throw new AppException("Activiti中不存在任务[" + tid1 + "]。");
            HistoricTaskInstance task = tasklist.get(0);
            String description = task.getDescription();
            String tpid = task.getTaskDefinitionKey();
            if (description.indexOf("AUT") > 0 || tpid.indexOf("AUT") > 0) {
                return getLasttid(tid1, piid);
            }
            return tid1;
        }
    }

    /**
     * 获取制单人意见
     * <p>
     * 取指定任务的上一个非自动任务的评论；没有上一个任务时返回null。
     * <p>
     * 参数1：任务ID，不能为空
     * 参数2：流程实例ID，不能为空
     */
    @Override
    public String getTaskComment(String tid, String piid) throws AppException {
        // Returns the comment of the previous non-AUT task, or null when tid has no predecessor.
        // getCommentBytid yields an empty string when that task has no comment.
        String lasttid = getLasttid(tid, piid);
        if (lasttid == null || "".equals(lasttid))
            return null;
        return getCommentBytid(lasttid);

    }

    /**
     * Returns the first comment's full message, or an empty string; the task service's order
     * decides which comment is first.
     */
    private String getCommentBytid(String tid) {
        List<Comment> commentsList = taskSer.getTaskComments(tid);
        String comment = "";
        if (commentsList != null && commentsList.size() > 0) {
            comment = commentsList.get(0).getFullMessage();
        }

        return comment;
    }

    private List<String> gettidListOrderByCreatetime(String piid) throws AppException {
        // Historic tasks in ascending creation time, completed ones included. An instance without
        // tasks raises AppException, which getLasttid passes on.
        List<HistoricTaskInstance> tasklist = historySer.createHistoricTaskInstanceQuery().processInstanceId(piid).orderByTaskCreateTime().asc().list();
        if (tasklist == null || tasklist.size() == 0)
            throw new AppException(
                    "Activiti中流程实例[" + piid + "]不存在任务。");
        List<String> tidlist = new ArrayList<String>();
        for (int i = 0; i < tasklist.size(); i++) {
            String tid = tasklist.get(i).getId();
            tidlist.add(tid);
        }
        return tidlist;
    }

    /**
     * 获取待办任务列表
     * <p>
     * 根据指定的处理人和流程变量查找待办任务
     * <p>
     * 参数约束：
     * <p>
     * 参数1：流程处理人，不能为空
     * 参数2：限定条件定义，可以为空，格式参考JSONArray {"name":"XXX","value":"XXX"}
     * name是key，value是值
     * <p>
     * 说明：
     * 1.用于获取指定处理人指定限定条件下的待办任务列表。
     * 2.参数2为空（null或""）时不加限定条件。
     * 3.参数2的格式是JSONArray的字符串，如："[{"name":"XXX","value":"XXX"}]"
     *
     * @throws JSONException
     * @throws com.solvovex.framework.exception.AppException
     */
    @Override
    public DataStore getTodoListByAssigneeAndVariable(String assignee, String variables)
            throws JSONException, AppException {
        // Tasks assigned to assignee, optionally narrowed by process variables. Each
        // {"name","value"} object in the JSON array adds an equality filter on a process variable,
        // compared as a String. Results are newest first and are converted by taskListToDs.
        TaskQuery taskQuery = taskSer.createTaskQuery().taskAssignee(assignee);
        //传入限定条件
        if (!"".equals(variables) && variables != null) {
            // A string that is not a JSON array makes JSONArray throw JSONException, and an
            // element without name or value makes getString throw.
            JSONArray jsonarray = new JSONArray(variables);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String name = jsonobject.getString("name");
                String value = jsonobject.getString("value");
                taskQuery.processVariableValueEquals(name, value);
            }
        }
        List<Task> tasklist = taskQuery.orderByTaskCreateTime().desc().list();

        return taskListToDs(tasklist);
    }

    /**
     * 用于获取指定候选人员指定限定条件下的待办任务列表
     */
    @Override
    public DataStore getTodoListByCandidateUserAndVariable(String candidateUser, String variables)
            throws JSONException, AppException {
        // Same filtering and ordering as getTodoListByAssigneeAndVariable, but it selects tasks
        // for which candidateUser is a candidate instead of the assignee.
        TaskQuery taskQuery = taskSer.createTaskQuery().taskCandidateUser(candidateUser);

        if (!"".equals(variables) && variables != null) {
            JSONArray jsonarray = new JSONArray(variables);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String name = jsonobject.getString("name");
                String value = jsonobject.getString("value");

                taskQuery.processVariableValueEquals(name, value);
            }
        }
        List<Task> tasklist = taskQuery.orderByTaskCreateTime().desc().list();
        return taskListToDs(tasklist);
    }

    /**
     * 根据业务条件查询经办流程（有待办）
     * <p>
     * 参数约束：
     * <p>
     * 参数1：限定条件定义，可以为空，格式参考JSONArray {"name":"XXX","value":"XXX"}
     * name是key，value是值
     * <p>
     * 说明：
     * 1.用于获取指定限定条件下有待办的流程列表
     * 2.参数为空（null或""）时不加限定条件
     * 3.参数的格式是JSONArray的字符串，如："[{"name":"XXX","value":"XXX"}]"
     */
    @Override
    public DataStore getActivePIAboutBO(String variables) throws AppException, JSONException {
        // 根据业务实体，查询流程实例

        HistoricProcessInstanceQuery piQuery = historySer.createHistoricProcessInstanceQuery();
        // 传入限定条件
        if (!"".equals(variables) && variables != null) {
            JSONArray jsonarray = new JSONArray(variables);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String name = jsonobject.getString("name");
                String value = jsonobject.getString("value");
                piQuery.variableValueEquals(name, value);
            }
        }

        // Queries historic instances, finished ones included, filtered by equal variable values
        // and ordered newest first. Only instances that still have an active task become rows,
        // each with piid, definition key, start time, and the first active task's id and name.
        List<HistoricProcessInstance> pilist = piQuery.orderByProcessInstanceStartTime().desc().list();
        DataStore pivds = new DataStore();
        if (pilist != null && pilist.size() != 0) {
            for (int i = 0; i < pilist.size(); i++) {
                HistoricProcessInstance pi = pilist.get(i);
                String piid = pi.getId();
                Date pctime = pi.getStartTime();
                String deployid = pi.getProcessDefinitionId();
                // getPdidByDeployid receives the process definition id here and returns the
                // definition key stored as pdid.
                String pdid = getPdidByDeployid(deployid);
                // 任务
                List<String> tidlist = getActiveTidListByPiid(piid);
                if (tidlist != null && tidlist.size() != 0) {
                    String tid = tidlist.get(0);
                    Task task = getTask(tid);
                    String tname = task.getName();
                    DataObject taskObj = new DataObject();
                    taskObj.put("piid", piid);
                    taskObj.put("pdid", pdid);
                    taskObj.put("pctime", pctime);
                    taskObj.put("tid", tid);
                    taskObj.put("tname", tname);
                    pivds.addRow(taskObj);
                }

            }
        }
        return pivds;
    }


    /**
     * 获取基于业务对应的运行中流程实例ID
     * <p>
     * 参数约束：
     * <p>
     * 参数1：流程定义ID，不能为空
     * 参数2：业务变量，不能为null，每个变量都作为等值限定条件
     */
    @Override
    public DataStore getActivePiidAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException {

        // Selects running instances of definition key pdid whose variables equal every entry of
        // varMap; an empty map leaves only the key filter. Each instance becomes one row with
        // column piid, and no match gives an empty DataStore.
        ProcessInstanceQuery piQuery = runtimeSer.createProcessInstanceQuery().processDefinitionKey(pdid);
        for (Iterator iterator = varMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Object value = varMap.get(key);
            piQuery.variableValueEquals(key, value);
        }
        List<ProcessInstance> pilist = piQuery.list();
        DataStore piidvds = new DataStore();
        if (pilist != null && pilist.size() > 0) {
            for (int i = 0; i < pilist.size(); i++) {
                String piid = pilist.get(i).getId();
                piidvds.put(i, "piid", piid);
            }
        }
        return piidvds;
    }


    /**
     * 获取基于业务对应的运行中流程实例对象
     * <p>
     * 参数约束：
     * <p>
     * 参数1：流程定义ID，不能为空
     * 参数2：业务变量，不能为null，每个变量都作为等值限定条件
     */
    @Override
    public List<ProcessInstance> getActivePIAboutBOAndPD(String pdid, Map<String, Object> varMap) throws AppException {

        // Same query as getActivePiidAboutBOAndPD, returning the ProcessInstance objects instead
        // of their ids.
        ProcessInstanceQuery piQuery = runtimeSer.createProcessInstanceQuery().processDefinitionKey(pdid);
        for (Iterator iterator = varMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Object value = varMap.get(key);
            piQuery.variableValueEquals(key, value);
        }
        return piQuery.list();
    }


    /**
     * 获取流程ID对应执行人姓名列表信息（有待办, 返回值中用逗号隔开）
     * <p>
     * 说明：
     * 1.用于获取流程ID对应的（当前步骤）执行人
     *
     * @throws com.solvovex.framework.exception.AppException
     */
    @Override
    public String getHandlerAboutPI(String piid) throws AppException {
        // Joins the handler names of all active tasks of piid. Each task's names are joined by
        // ListToString and followed by a comma, and the final comma is then cut off. With
        // ListToString results "X" and "Y", the text grows to "X,Y," and "X,Y" is returned. No
        // active task returns the empty string.
        List<Task> taskList = taskSer.createTaskQuery().processInstanceId(piid).active().list();


        String pi_handler = "";
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            String tid = task.getId();
            String task_handler = proutil.ListToString(getTaskHandlerNameListBytid(tid));
            pi_handler += task_handler + ",";
        }
        if (pi_handler != null && !"".equals(pi_handler) || pi_handler.indexOf(",") > 0) {
            int commaLocate = pi_handler.lastIndexOf(",");
            pi_handler = pi_handler.substring(0, commaLocate);
        }
        return pi_handler;
    }

    /**
     * Maps the task's historic identity links to display names through getTaskHandlerNameByLink
     * and skips empty names. A link to an unknown or nameless user raises AppException through
     * getActivitiUser.
     */
    private List<String> getTaskHandlerNameListBytid(String tid) throws AppException {
        List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
        List<String> handlerList = new ArrayList<String>();
        if (identityList != null && identityList.size() != 0) {
            for (int m = 0; m < identityList.size(); m++) {
                HistoricIdentityLink identityEntity = identityList.get(m);
                String identityName = getTaskHandlerNameByLink(identityEntity);
                if (identityName != null && !"".equals(identityName)) {
                    handlerList.add(identityName);
                }
            }
        }
        return handlerList;
    }

    /**
     * 检索任务相关的所有处理人ID、名称和类型
     * <p>
     * 说明  <br>
     * 1.用户、组的名称不能为空，如果为空，则为异常  <br>
     * 2.候选类型的handlerid可能是候选组ID，也可能是候选用户ID。
     * 3.排他处理人不列入结果。
     */
    @Override
    public DataStore getTaskHandlerBytid(String tid, String piid) throws AppException {
        // pi_hi_addition decides the source: an archive_flag of "1" reads archived identity links
        // and variables; any other value reads Activiti history. Each row has handlerid,
        // handlername and handlertype. Participant links are left out, assignee rows equal to the
        // task's _task_exclusiveuser are skipped, and candidate links use the group when group_id_
        // is set and the user otherwise.
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds == null || archive_flag_vds.rowCount() <= 0) {
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例[" + piid + "]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        DataStore vds = new DataStore();
        if (archive_flag.equals("1")) {// 已归档
            DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI()
                    .queryPIByPiid(piid);
            if (archivedata == null || archivedata.equals(""))
                throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
            if (!archivedata.containsKey("activiti_act_hi_identitylink"))
                throw new AppException(
                        "流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的人员参与表信息。");
            DataStore his_identity_ds = archivedata.getDataStore("activiti_act_hi_identitylink");
            // An archive without identity rows returns an empty result; the archived variable
            // table is required only once identity rows exist.
            if (his_identity_ds != null && his_identity_ds.rowCount() > 0) {
                if (!archivedata.containsKey("activiti_act_hi_varinst"))
                    throw new AppException(
                            "流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
                DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
                String exclusiveuser = null;
                if (his_pi_var != null && his_pi_var.rowCount() > 0) {
                    // The exclusive user is the text_ of this task's _task_exclusiveuser row among
                    // the archived variables, or null when there is no such row.
                    DataStore var_tids = his_pi_var.findAll("task_id_ == " + tid);
                    int rowid = var_tids.find("name_ == '_task_exclusiveuser'");
                    if (rowid > -1) {
                        exclusiveuser = var_tids.getString(rowid, "text_");
                    }
                }
                DataStore ti_identity_ds = his_identity_ds.findAll("task_id_ == " + tid);
                if (ti_identity_ds != null && ti_identity_ds.rowCount() != 0) {
                    for (int m = 0; m < ti_identity_ds.rowCount(); m++) {
                        String type = ti_identity_ds.getString(m, "type_");
                        if ("participant".equals(type)) {
                            // 忽略参与人

                        } else if ("assignee".equals(type)) {
                            // 一个人
                            String handlerid = ti_identity_ds.getString(m, "user_id_");
                            String handlername = getActivitiUser(handlerid).getUsername();
                            // Assignee rows naming the exclusive user are dropped; candidate rows
                            // are not tested against it.
                            if (exclusiveuser != null && handlerid.equals(exclusiveuser))
                                continue;
                            String handlertype = "assignee";
                            DataObject vdo = new DataObject();
                            vdo.put("handlerid", handlerid);
                            vdo.put("handlername", handlername);
                            vdo.put("handlertype", handlertype);
                            vds.addRow(vdo);
                        } else if ("candidate".equals(type)) {
                            String handlerid = ti_identity_ds.getString(m, "group_id_");
                            // A group is preferred. An unknown group still produces a row, with an
                            // empty name from getActivitiGroup.
                            if (handlerid != null && !handlerid.equals("")) {
                                // 有组则优先考虑
                                String handlername = getActivitiGroup(handlerid).getGroupname();
                                String handlertype = "candidate";
                                DataObject vdo = new DataObject();
                                vdo.put("handlerid", handlerid);
                                vdo.put("handlername", handlername);
                                vdo.put("handlertype", handlertype);
                                vds.addRow(vdo);
                            } else {
                                // 没组的时候再考虑个人
                                handlerid = ti_identity_ds.getString(m, "user_id_");
                                String handlername = getActivitiUser(handlerid).getUsername();
                                String handlertype = "candidate";
                                DataObject vdo = new DataObject();
                                vdo.put("handlerid", handlerid);
                                vdo.put("handlername", handlername);
                                vdo.put("handlertype", handlertype);
                                vds.addRow(vdo);
                            }
                        } else {
                            // Any link type other than participant, assignee or candidate aborts
                            // the whole lookup with AppException.
                            throw new AppException("Activiti中不存在类型为[" + type + "]的对象。");
                        }
                    }
                }

            }
        } else {// 未归档
            // Unarchived path, with the same row rules as the archived branch but reading links
            // and variables through HistoryService.
            List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
            if (identityList != null && identityList.size() != 0) {
                for (int m = 0; m < identityList.size(); m++) {
                    HistoricIdentityLink identityEntity = identityList.get(m);
                    String type = identityEntity.getType();
                    // For each link, the historic task is reloaded with its local variables to
                    // read _task_exclusiveuser; the task must exist in history for get(0) to
                    // return it.
                    HistoricTaskInstance task = historySer.createHistoricTaskInstanceQuery().taskId(tid).includeTaskLocalVariables().list().get(0);
                    String exclusiveuser = (String) task.getTaskLocalVariables().get("_task_exclusiveuser");
                    if ("participant".equals(type)) {
                        // 忽略参与人

                    } else if ("assignee".equals(type)) {
                        // 一个人
                        String handlerid = identityEntity.getUserId();
                        String handlername = getActivitiUser(handlerid).getUsername();
                        if (exclusiveuser != null && handlerid.equals(exclusiveuser))
                            continue;
                        String handlertype = "assignee";
                        DataObject vdo = new DataObject();
                        vdo.put("handlerid", handlerid);
                        vdo.put("handlername", handlername);
                        vdo.put("handlertype", handlertype);
                        vds.addRow(vdo);
                    } else if ("candidate".equals(type)) {
                        String handlerid = identityEntity.getGroupId();
                        if (handlerid != null && !handlerid.equals("")) {
                            // 有组则优先考虑
                            String handlername = getActivitiGroup(handlerid).getGroupname();
                            String handlertype = "candidate";
                            DataObject vdo = new DataObject();
                            vdo.put("handlerid", handlerid);
                            vdo.put("handlername", handlername);
                            vdo.put("handlertype", handlertype);
                            vds.addRow(vdo);
                        } else {
                            // 没组的时候再考虑个人
                            handlerid = identityEntity.getUserId();
                            String handlername = getActivitiUser(handlerid).getUsername();
                            String handlertype = "candidate";
                            DataObject vdo = new DataObject();
                            vdo.put("handlerid", handlerid);
                            vdo.put("handlername", handlername);
                            vdo.put("handlertype", handlertype);
                            vds.addRow(vdo);
                        }
                    } else {
                        throw new AppException("Activiti中不存在类型为[" + type + "]的对象。");
                    }
                }
            }
        }


        return vds;
    }
    /**
     * 为开发人员调试方便用的，出错信息放在handlername中返回
     */

    @Override
    public DataStore getTaskHandlerBytidForDebug(String tid) throws AppException {


        // Debug variant that reports problems as text in handlername instead of throwing. It stops
        // at the first unknown or nameless user or group, or an unknown link type, and returns the
        // rows gathered so far plus one row describing the problem. A task without links yields a
        // single explanatory row.
        List<HistoricIdentityLink> identityList = historySer.getHistoricIdentityLinksForTask(tid);
        String handlerid = "";
        String handlername = "";
        DataStore vds = new DataStore();
        if (identityList != null && identityList.size() != 0) {
            for (int m = 0; m < identityList.size(); m++) {
                DataObject vdo = new DataObject();
                HistoricIdentityLink identityEntity = identityList.get(m);
                String type = identityEntity.getType();
                // Participant links are listed here, unlike in getTaskHandlerBytid, and candidate
                // links are read only as groups.
                if ("participant".equals(type) || "assignee".equals(type)) {
                    // 一个人
                    handlerid = identityEntity.getUserId();

                    List<User> userlist = identitySer.createUserQuery().userId(handlerid).list();
                    if (userlist == null || userlist.size() == 0) {
                        handlername = "Activiti中不存在用户[" + handlerid + "]";
                        vdo.put("handlername", handlername);
                        vdo.put("handlerid", handlerid);
                        vds.addRow(vdo);
                        return vds;
                    }
                    User user = userlist.get(0);
                    String lastname = user.getLastName();
                    String firstname = user.getFirstName();
                    String username = "";
                    // The name rule matches getActivitiUser: the last name if non-empty, otherwise
                    // the first name; the two are not combined.
                    if (lastname != null && !"".equals(lastname))
                        username = lastname;
                    else if (firstname != null && !"".equals(firstname))
                        username += firstname;
                    if (username == null || "".equals(username)) {
                        handlername = "Activiti中用户[" + handlerid + "]没有名称";
                        vdo.put("handlername", handlername);
                        vdo.put("handlerid", handlerid);
                        vds.addRow(vdo);
                        return vds;
                    }
                    handlername = username;
                } else if ("candidate".equals(type)) {
                    handlerid = identityEntity.getGroupId();
                    List<Group> grouplist = identitySer.createGroupQuery().groupId(handlerid).list();

                    if (grouplist == null || grouplist.size() == 0) {
                        handlername = "Activiti中不存在组[" + handlerid + "]";
                        vdo.put("handlername", handlername);
                        vdo.put("handlerid", handlerid);
                        vds.addRow(vdo);
                        return vds;
                    }
                    Group group = grouplist.get(0);
                    String groupname = group.getName();
                    if (groupname == null || "".equals(groupname)) {
                        handlername = "Activiti中组[" + handlerid + "]没有名称";
                        vdo.put("handlername", handlername);
                        vdo.put("handlerid", handlerid);
                        vds.addRow(vdo);
                        return vds;
                    }
                    handlername = groupname;
                } else {
                    handlername = "Activiti中不存在类型为[" + type + "]的对象";
                    vdo.put("handlername", handlername);
                    vdo.put("handlerid", handlerid);
                    vds.addRow(vdo);
                    return vds;
                }
                vdo.put("handlerid", handlerid);
                vdo.put("handlername", handlername);
                vds.addRow(vdo);
            }
        } else {
            DataObject vdo = new DataObject();
            handlername = "Activiti中任务[" + tid + "]没有分配处理人";
            vdo.put("handlername", handlername);
            vdo.put("handlerid", handlerid);
            vds.addRow(vdo);

        }

        return vds;

    }


    /**
     * 从任务关系对象中获取任务处理人名称
     */
    private String getTaskHandlerNameByLink(HistoricIdentityLink identityEntity)
            throws AppException {
        // Resolves one link to a name. Participant and assignee links resolve the user name;
        // candidate links prefer the group and fall back to the user; any other type throws
        // AppException.
        String assigneename = null;
        String type = identityEntity.getType();
        if ("participant".equals(type) || "assignee".equals(type)) {
            // 一个人
            String assigneeid = identityEntity.getUserId();
            assigneename = getActivitiUser(assigneeid).getUsername();

        } else if ("candidate".equals(type)) {
            String groupid = identityEntity.getGroupId();
            if (groupid != null && !groupid.equals("")) {
                // 有组则优先考虑
                assigneename = getActivitiGroup(groupid).getGroupname();
            } else {
                // 没组的时候再考虑个人
                String handlerid = identityEntity.getUserId();
                String handlername = getActivitiUser(handlerid).getUsername();
                assigneename = handlername;
            }
        } else {
            throw new AppException("Activiti中不存在类型为[" + type + "]的对象。");
        }
        return assigneename;
    }


    /**
     * 检索历史流程实例
     */
    @Override
    public HistoricProcessInstance getHisPI(String piid) {
        // Returns the historic instance by id, finished or running, or null when history has none.
        List<HistoricProcessInstance> hpilist = historySer.createHistoricProcessInstanceQuery()
                .processInstanceId(piid).list();
        if (hpilist == null || hpilist.size() == 0)
            return null;
        else
            return hpilist.get(0);
    }


    /**
     * 获取对应的流程实例
     */
    @Override
    public ProcessInstance getPI(String piid) {
        // Returns the running instance, or null; finished instances are found only through
        // getHisPI.
        List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery().processInstanceId(
                piid).list();
        if (pilist == null || pilist.size() == 0)
            return null;
        else
            return pilist.get(0);
    }


    /**
     * 获取流程实例ID对应流程实例（结果）列表
     */
    @Override
    public List<ProcessInstance> getPIList(Set<String> piidList) {
        // Returns running instances among the given ids; ids of finished or unknown instances are
        // simply absent from the list.
        List<ProcessInstance> pilist = runtimeSer.createProcessInstanceQuery().processInstanceIds(
                piidList).list();
        return pilist;
    }

    /**
     * 获取流程实例ID对应历史流程实例（结果）列表
     */
    @Override
    public List<HistoricProcessInstance> getHisPIList(Set<String> piidList) {
        // Historic counterpart of getPIList, covering both finished and running instances among
        // the ids.
        List<HistoricProcessInstance> hipilist = historySer.createHistoricProcessInstanceQuery()
                .processInstanceIds(piidList).list();
        return hipilist;
    }


    /**
     * 通过流程实例号，检索流程实例的任务情况
     * 主要用于流程查看对象
     * <p>
     * 汇编信息：
     * 任务ID+任务名称+开始时间+结束时间+是否运行+处理人+意见+描述
     * <p>
     * 顺序：任务创建时间顺序（升序）
     *
     * @param piid 流程实例ID
     * @throws AppException 获取处理人信息出错时
     */
    @Override
    public DataStore getAllTasksByPI(String piid) throws AppException {
        // Builds one row per historic task in creation order, with tid, name, times, run state,
        // assignee id and name, first comment and description.
        List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery()
                .processInstanceId(piid).orderByTaskCreateTime().asc().list();
        DataStore tasklist = new DataStore();
        for (int i = 0; i < taskList.size(); i++) {
            HistoricTaskInstance task = taskList.get(i);
            String tid = task.getId();
            String tname = task.getName();
            String handlerid = task.getAssignee();
            String description = task.getDescription();
            String isrun = "1";
            String tstatus = "处理中";
            Date tctime_date = task.getStartTime();
            Date tetime_date = task.getEndTime();
            // Times use the pattern yyyy-MM-dd  HH:mm, with two spaces between date and time. A
            // task with an end time is marked isrun "0" and 处理完成; otherwise it stays "1" and 处理中
            // with an empty tetime.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            String tctime = sdf.format(tctime_date);
            String tetime = "";
            if (tetime_date != null) {
                tetime = sdf.format(tetime_date);
                isrun = "0";
                tstatus = "处理完成";
            }
            String handler = "";
            // "".endsWith(handlerid) is true only for an empty id. Without an assignee the
            // identity-link names are joined; otherwise the id is shown as a user name, else as a
            // group name, else as an error text placed in the row instead of an exception.
            if (handlerid == null || "".endsWith(handlerid))
                handler = proutil.ListToString(getTaskHandlerNameListBytid(tid));
            else if (isActivitiUser(handlerid))
                handler = getActivitiUser(handlerid).getUsername();
            else if (isActivitiGroup(handlerid))
                handler = getActivitiGroup(handlerid).getGroupname();
            else
                handler = "Activiti中不存在用户或角色[" + handlerid + "]。";

            String comment = "";
            // The comment is the first one the task service returns for the task, or an empty
            // string.
            List<Comment> commentsList = taskSer.getTaskComments(tid);
            if (commentsList != null && commentsList.size() > 0) {
                comment = commentsList.get(0).getFullMessage();
            }

            // addRow followed by put at index i keeps row i aligned with task i.
            tasklist.addRow();
            tasklist.put(i, "tid", tid);
            tasklist.put(i, "tname", tname);
            tasklist.put(i, "tctime", tctime);
            tasklist.put(i, "tetime", tetime);
            tasklist.put(i, "isrun", isrun);
            tasklist.put(i, "tstatus", tstatus);
            tasklist.put(i, "assigneeid", handlerid);
            tasklist.put(i, "assigneename", handler);
            tasklist.put(i, "comment", comment);
            tasklist.put(i, "description", description);
        }
        return tasklist;
    }


    /**
     * 根据流程实例ID，在部署库中检索对应流程ID
     */
    private String getPdidByPiid(String piid) throws AppException {
        // The historic instance gives the process definition id, which the repository maps to its
        // definition; either lookup failing raises AppException. Returns the definition key, which
        // this class stores as pdid.
        List<HistoricProcessInstance> hpilist = historySer.createHistoricProcessInstanceQuery()
                .processInstanceId(piid).list();
        if (hpilist == null || hpilist.size() == 0)
            throw new AppException("Activiti中不存在流程实例[" + piid + "]。");

        HistoricProcessInstance hpi = hpilist.get(0);
        String processDefinitionId = hpi.getProcessDefinitionId();
        List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery()
                .processDefinitionId(processDefinitionId).list();
        if (pdlist == null || pdlist.size() == 0)
            throw new AppException("Activiti中不存在流程定义[" + processDefinitionId + "]。");

        ProcessDefinition pd = pdlist.get(0);
        return pd.getKey();
    }

    /**
     * The argument is matched as a process definition id, and callers here pass
     * getProcessDefinitionId() values. The definition key is returned, or AppException is thrown
     * when no definition matches.
     */
    @Override
    public String getPdidByDeployid(String deployid) throws AppException {
        List<ProcessDefinition> pdlist = repositorySer.createProcessDefinitionQuery()
                .processDefinitionId(deployid).list();

        if (pdlist == null || pdlist.size() == 0)
            throw new AppException("Activiti中不存在流程定义[" + deployid + "]。");

        ProcessDefinition pd = pdlist.get(0);
        return pd.getKey();
    }


    /**
     * The user's display name is the last name when non-empty, else the first name. AppException
     * is raised when the user is unknown or both names are empty, so handler-name lookups that
     * reach such a user fail.
     */
    @Override
    public ActivitiUserDefine getActivitiUser(String userid) throws AppException {
        List<User> userlist = identitySer.createUserQuery().userId(userid).list();
        if (userlist == null || userlist.size() == 0)
            throw new AppException("Activiti中不存在用户[" + userid + "]。");
        User user = userlist.get(0);
        String lastname = user.getLastName();
        String firstname = user.getFirstName();
        String username = "";
        if (lastname != null && !"".equals(lastname))
            username = lastname;
        else if (firstname != null && !"".equals(firstname))
            username += firstname;
        if (username == null || "".equals(username))
            throw new AppException("Activiti中用户[" + userid + "]没有名称。");
        ActivitiUserDefine activitiUser = new ActivitiUserDefine();
        activitiUser.setUserid(userid);
        activitiUser.setUsername(username);
        return activitiUser;
    }

    /**
     * 获取用户所属的权限组列表
     * <p>
     * 参数约束：
     * 参数1：获取权限组的用户ID，不能为空。
     * <p>
     * 说明：
     * 1.用于获取用户下所有的权限组信息。
     * 2.用户不属于任何组或组没有名称时抛出异常。
     */
    @Override
    public List<ActivitiGroupDefine> getActivitiGroupListByUser(String userid)
            throws AppException {
        // Lists all groups userid belongs to. A user in no group, or any group without a name,
        // raises AppException instead of returning a partial list.
        List<Group> activitiGroupList = identitySer.createGroupQuery().groupMember(userid).list();
        if (activitiGroupList == null || activitiGroupList.size() == 0)
            throw new AppException("Activiti中用户[" + userid + "]不属于任何组。");
        List<ActivitiGroupDefine> grouplist = new ArrayList<ActivitiGroupDefine>();
        for (int i = 0; i < activitiGroupList.size(); i++) {
            String groupName = activitiGroupList.get(i).getName();
            String groupid = activitiGroupList.get(i).getId();
            if (groupName == null || "".equals(groupName))
                throw new AppException("本用户在Activiti中组[" + groupid + "]没有名称。");
            ActivitiGroupDefine activitiGroup = new ActivitiGroupDefine();
            activitiGroup.setGroupid(groupid);
            activitiGroup.setGroupname(groupName);
            grouplist.add(activitiGroup);
        }
        return grouplist;
    }

    // 根据组ID找组，组不存在时组名为空串
    @Override
    public ActivitiGroupDefine getActivitiGroup(String groupid) throws AppException {
        // An unknown group is returned with an empty name, not an error; a known group with an
        // empty name throws.
        String groupname = "";
        List<Group> grouplist = identitySer.createGroupQuery().groupId(groupid).list();
        if (grouplist != null && grouplist.size() != 0) {
            Group group = grouplist.get(0);
            groupname = group.getName();
            if (groupname == null || "".equals(groupname))
                throw new AppException("Activiti中组[" + groupid + "]没有名称。");
        }
        ActivitiGroupDefine activitiGroup = new ActivitiGroupDefine();
        activitiGroup.setGroupid(groupid);
        activitiGroup.setGroupname(groupname);
        return activitiGroup;
    }

    /**
     * 判断Activiti中用户是否存在
     */
    @Override
    public boolean isActivitiUser(String id) {
        // True when the identity service knows a user with this id.
        List<User> userlist = identitySer.createUserQuery().userId(id).list();
        if (userlist == null || userlist.size() == 0)
            return false;
        else
            return true;
    }

    /**
     * 判断Activiti中组是否存在
     */
    @Override
    public boolean isActivitiGroup(String id) {
        // True when the identity service knows a group with this id.
        List<Group> grouplist = identitySer.createGroupQuery().groupId(id).list();
        if (grouplist == null || grouplist.size() == 0)
            return false;
        else
            return true;

    }


    /**
     * 判断用户在某个组内，组不存在时返回false
     */
    @Override
    public boolean isInNamedActivitiGroup(String userid, String groupid) {
        // Checks that the group exists, then queries it again filtered by membership; returns
        // false when either query is empty.
        boolean z = false;
        if (isActivitiGroup(groupid)) {
            List<Group> grouplist = identitySer.createGroupQuery().groupId(groupid).groupMember(userid)
                    .list();
            if (grouplist != null && grouplist.size() != 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * 判断是否有权限处理某个任务
     * 参数要求：
     * ①tid不能为空，且必须在执行中
     * ②userid不能为空
     */
    @Override
    public boolean isHaveAuthDoTask(String userid, String tid)
            throws AppException {
        //获取任务信息
        TIBean tibean = new TIBean(tid);
        // Reads the task's tpid, piid and eid through TIBean, then gathers handlers with
        // getTaskHandlerBytid; no handler rows means no one may do the task.
        String tpid = tibean.getTpid();
        String piid = tibean.getPiid();
        DataStore vds = getTaskHandlerBytid(tid, piid);
        if (vds == null || vds.rowCount() == 0)
            return false;
        else {
            // 任务定义指定了排他处理人时，该用户若为排他处理人则不能处理此任务
            TDBean tdBean = TDBean.createTDBean(tpid);
            String exclusivedp = tdBean.getExclusivedp();
            if (exclusivedp != null && !exclusivedp.equals("")) {
                Sql sql = new Sql();
                StringBuffer sqlBF = new StringBuffer();
                sqlBF.setLength(0);
                sqlBF.append("select t.userid   ");
                sqlBF.append("from bpzone.ei_dp_user t  ");
                sqlBF.append("where t.eid=?   ");
                sqlBF.append("and t.dptdid=? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tibean.getEid());
                sql.setString(2, exclusivedp);
                DataStore tmpds = sql.executeQuery();
                if (tmpds != null && tmpds.rowCount() > 0) {
                    String exclusiveUserid = tmpds.getString(0, "userid");
                    if (exclusiveUserid != null && exclusiveUserid.equals(userid))
                        return false;
                }
            }

            // Grants access on the first row where userid is the assignee or participant, is a
            // member of the candidate group, or is itself the candidate id; otherwise returns
            // false.
            for (int i = 0; i < vds.rowCount(); i++) {
                String handlertype = vds.getString(i, "handlertype");
                String handlerid = vds.getString(i, "handlerid");
                // 直接就是主办人的
                if (("participant".equals(handlertype) || "assignee".equals(handlertype))
                        && (handlerid != null && userid.equals(handlerid)))
                    return true;
                // 属于候选组
                if ("candidate".equals(handlertype) && isInNamedActivitiGroup(userid, handlerid))
                    return true;
                // 本人就是候选人
                if ("candidate".equals(handlertype) && userid.equals(handlerid))
                    return true;
            }
            return false;
        }

    }

    /**
     * 检索流程为用户相关，且该流程没有结束的流程实例ID列表。
     */
    @Override
    public DataStore getActivePIAboutHandler(String handler) throws AppException {
        // piidList remembers ids already added so instances started by handler are not repeated.
        // Rows carry piid and the definition key.
        List<String> piidList = new ArrayList<String>();//piid重复验证
        DataStore piidresult = new DataStore();
        // 流程提交人
        List<HistoricProcessInstance> piList = historySer.createHistoricProcessInstanceQuery().startedBy(handler).unfinished().list();
        for (int i = 0; i < piList.size(); i++) {
            HistoricProcessInstance pi = piList
                    .get(i);
            String piid = pi.getId();
            String pdid = getPdidByPiid(piid);
            if (!piidList.contains(piid) && piid != null && !"".equals(piid)) {
                piidList.add(piid);
                DataObject piObj = new DataObject();
                piObj.put("piid", piid);
                piObj.put("pdid", pdid);
                piidresult.addRow(piObj);
            }
        }
        // 流程经办人
        List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery()
                .taskAssignee(handler).unfinished().list();
        // Second pass: unfinished historic tasks assigned to handler. An instance is added only
        // when it is not among the started ones and its historic record has no end time.
        for (int i = 0; i < taskList.size(); i++) {
            HistoricTaskInstance task = taskList.get(i);
            String piid = task.getProcessInstanceId();
            // 经办中删除已经结束的流程实例
            HistoricProcessInstance hpi = getHisPI(piid);
            Date petime = hpi.getEndTime();
            String isrun = "0";
            if (petime == null)
                isrun = "1";
            // The definition key comes from the instance's process definition id through
            // getPdidByDeployid.
            String pdid = getPdidByDeployid(hpi.getProcessDefinitionId());

            if (!piidList.contains(piid)
                    && piid != null
                    && !"".equals(piid)
                    && !"0".equals(isrun)) {
                DataObject piObj = new DataObject();
                piObj.put("piid", piid);
                piObj.put("pdid", pdid);
                piidresult.addRow(piObj);
            }
        }
        return piidresult;
    }


    /**
     * 检索用户经办的任务列表
     *
     * @param handler 经办人
     * @return 任务列表
     */
    @Override
    public DataStore getFinishedTaskAboutHandler(String handler) throws AppException {
        // Lists every historic task ever assigned to handler, running or completed, with dptdid
        // set to an empty string in each row.
        List<HistoricTaskInstance> taskList = historySer.createHistoricTaskInstanceQuery()
                .taskAssignee(handler).list();

        DataStore taskVds = new DataStore();
        for (int i = 0; i < taskList.size(); i++) {
            HistoricTaskInstance task = taskList.get(i);
            String piid = task.getProcessInstanceId();
            String tid = task.getId();
            String description = task.getDescription();

            DataObject taskObj = new DataObject();
            taskObj.put("piid", piid);
            taskObj.put("tid", tid);
            taskObj.put("description", description);
            taskObj.put("dptdid", "");
            taskVds.addRow(taskObj);
        }
        return taskVds;
    }

    /**
     * Converts tasks to rows of tid, description, piid, definition key and instance start time. A
     * task whose instance is missing from history raises AppException.
     */
    private DataStore taskListToDs(List<Task> tasklist) throws AppException {
        DataStore todoListVds = new DataStore();
        for (int i = 0; i < tasklist.size(); i++) {
            Task task = tasklist.get(i);
            String tid = task.getId();
            String description = task.getDescription();
            String piid = task.getProcessInstanceId();
            HistoricProcessInstance hpi = historySer.createHistoricProcessInstanceQuery()
                    .processInstanceId(piid).singleResult();
            if (hpi == null)
                throw new AppException("Activiti中不存在流程实例[" + piid + "]。");
            Date pctime = hpi.getStartTime();

            todoListVds.addRow();
            todoListVds.put(i, "tid", tid);
            todoListVds.put(i, "description", description);
            todoListVds.put(i, "piid", piid);
            todoListVds.put(i, "pdid", getPdidByPiid(piid));
            todoListVds.put(i, "pctime", pctime);
        }
        return todoListVds;

    }

    /**
     * 判断某个流程实例是否可以唯一定位execution
     * 参数要求：piid不能为null
     *
     * @param piid
     * @return 是否只有一个execution
     */
    @Override
    public boolean uniqueExecutionInPI(String piid) {
        // True only when exactly one execution exists for piid; zero or several give false. For
        // example, an instance on a single path has one execution and gives true, while an
        // instance waiting in parallel branches has more than one and gives false.
        boolean z = true;
        List<Execution> executionList = runtimeSer.createExecutionQuery().processInstanceId(piid)
                .list();
        if (executionList == null || executionList.size() == 0)
            z = false;
        else if (executionList.size() <= 1) {
            if (executionList.size() != 1)
                z = false;
        } else
            z = false;

        return z;
    }

    /**
     * 检索历史流程变量（局部）
     *
     * @param eid     执行ID
     * @param piid    流程实例ID
     * @param varName 变量名称
     * @return 变量值
     */
    @Override
    public Object getHisEVarByEid(String eid, String piid, String varName) throws AppException {
        // All three arguments must be non-empty. An archive_flag of "0" looks up the
        // act_hi_varinst row for this execution and name and throws when there is none; other
        // values search the archived rows and return text_ or null.
        if (eid == null || "".equals(eid))
            throw new AppException("调用ProcessEngineAPI.getHisEVarByEid出错：入参eid不能为空。");
        if (piid == null || "".equals(piid))
            throw new AppException("调用ProcessEngineAPI.getHisEVarByEid出错：入参piid不能为空。");

        if (varName == null || "".equals(varName))
            throw new AppException(
                    "调用ProcessEngineAPI.getHisEVarByEid出错：入参varName不能为空。");

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select archive_flag from bpzone.pi_hi_addition  where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore archive_flag_vds = sql.executeQuery();
        if (archive_flag_vds == null || archive_flag_vds.rowCount() <= 0) {
            throw new AppException("bpzone.pi_hi_addition中不存在流程实例[" + piid + "]的相关信息。");
        }
        String archive_flag = archive_flag_vds.getString(0, "archive_flag");
        if (archive_flag.equals("0")) {// 未归档
            sqlBF.setLength(0);
            sqlBF.append("select a.id_ ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME
                    + ".act_hi_varinst a ");
            sqlBF.append(" where a.execution_id_ = ? ");
            sqlBF.append("   and a.name_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            sql.setString(2, varName);
            DataStore vds = sql.executeQuery();
            if (vds.rowCount() == 0)
                throw new AppException("在分支" + eid + "中不存在流程变量" + varName);

            String id_ = vds.getString(0, "id_");

            // The SQL only finds the row id. Reading by id through HistoryService returns the
            // value as its original type, which the raw table columns do not give directly.
            List<HistoricVariableInstance> hivarlist2 = historySer
                    .createHistoricVariableInstanceQuery().id(id_).list();
            if (hivarlist2 == null || hivarlist2.size() == 0)
                return null;
            else {
                HistoricVariableInstance hivar = hivarlist2.get(0);
                return hivar.getValue();
            }
        } else {// 已归档
            DataObject archivedata = ArchiveEngineAPI.getDefaultArchiveEngineAPI()
                    .queryPIByPiid(piid);
            if (archivedata == null || archivedata.equals(""))
                throw new AppException("流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程信息。");
            if (!archivedata.containsKey("activiti_act_hi_varinst"))
                throw new AppException(
                        "流程[" + piid + "]的相关信息已经归档，但归档库中没有该流程的流程变量信息。");
            DataStore his_pi_var = archivedata.getDataStore("activiti_act_hi_varinst");
            // The archived match needs both name_ and execution_id_, and the first matching row's
            // text_ is returned as a String.
            int iscontains = his_pi_var.find("name_ == " + varName + " and execution_id_ == " + eid);
            if (iscontains == -1)
                return null;
            else{
                return his_pi_var.getString(iscontains, "text_");
            }
        }
    }


}
