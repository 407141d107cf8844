/*
 * Sets up each new task inside one framework transaction. It finds the task point from the task
 * definition key and adds candidate groups and users from role lookups, a fixed per-task-point
 * user table and, optionally, process-variable lists. It writes a ti_addition row with the
 * resolved title, alarm type and root instance id, and stores watchdog settings as task-local
 * variables. It then logs the creation through RecordDPLog and, if auto-claim is configured,
 * assigns the user already recorded for the dptdid. notify owns the transaction,
 * createUTListenerMain runs the steps in order, and the private helpers each run one query.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;

public class OTI_TaskCandidateListener implements TaskListener {
    private static final long   serialVersionUID = -2446193473755809578L;
    WorkflowAPI                 wfAPI            = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * Any exception from createUTListenerMain rolls back the writes made before the failure, is
     * logged through ListenerExceptionLog and is rethrown, so the engine does not create the task.
     * The finally block commits the log row.
     */
    public void notify(DelegateTask delegateTask) {
        try {
            Transaction tm = TransactionManager.getTransaction();
            int tmflag = tm.begin();
            try {
                createUTListenerMain(delegateTask);
            } catch (Exception e) {
                e.printStackTrace();
                tm.rollback();
                ListenerExceptionLog lel = new ListenerExceptionLog();
                lel.recordTiListenerExceptionLog(delegateTask.getId(), delegateTask.getExecutionId(), delegateTask.getProcessInstanceId(),
                                "TaskCandidateGroupListener", e);
                throw new ActivitiException(e.getMessage(), e);
            } finally {
                // The commit call is chosen by the value begin() returned.
                if (tmflag == 1) {
                    tm.commitWithoutStart();
                } else {
                    tm.commit();
                }
            }

        } catch (AppException e2) {
            e2.printStackTrace();
            throw new ActivitiException(e2.getMessage(), e2);
        }
    }

    /**
     * Runs the steps in a fixed order: candidates first, then the ti_addition row, then watchdog
     * variables, logging and auto-claim. Any AppException, or a runtime error such as a pdaid
     * without a dot, ends the method, and notify rolls back what was already written.
     */
    private void createUTListenerMain(DelegateTask delegateTask) throws AppException, BusinessException {
        String exclusive_user = "";
        String pdaid = (String) delegateTask.getVariable("_process_pdaid");
        String tdDefineKey = delegateTask.getTaskDefinitionKey();
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        // Only the first matching task_point row is used. With no row the task cannot be
        // configured, so creation fails with an AppException.
        sqlBF.setLength(0);
        sqlBF.append("select t.tpid   ");
        sqlBF.append("from bpzone.task_point t   ");
        sqlBF.append("where t.task_def_key_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tdDefineKey);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("创建任务时出错：不存在task_def_key_为[" + tdDefineKey + "]的定义信息。");
        }
        String tpid = tmpds.getString(0, "tpid");
        // tdBean supplies every per-task-point setting read below: exclusivedp, dptdid, title,
        // adid, watchdog, auto-claim and the isZcyztdlc flag.
        TDBean tdBean = TDBean.createTDBean(tpid);

        String eid = delegateTask.getExecutionId();
        String bljgid = (String) delegateTask.getVariable("bljgid");
        // bljgid is required because it drives both the candidate role lookup and the auto-claim
        // role check.
        if (bljgid == null || bljgid.equals("")) {
            throw new AppException("流程中变量bljgid的值为空！");
        }
        // The task-local variable is always reset to "". The exclusive user found below goes only
        // into the ti_addition row, not into this variable.
        delegateTask.setVariableLocal("_task_exclusiveuser", "");
        String exclusivedp = tdBean.getExclusivedp();
        ProcessTool protool = new ProcessTool();
        String dptdid = tdBean.getDptdid();
        // pdaid must contain a dot; pdid is the text before the first one, so "leave.3" gives
        // "leave". Without a dot, substring(0, -1) throws.
        int locate = pdaid.indexOf(".");
        String pdid = pdaid.substring(0, locate);
        List<String> rolelist = protool.getRoleList(bljgid, pdid, dptdid);
        for (int i = 0; i < rolelist.size(); i++) {
            String roleid = rolelist.get(i);
            delegateTask.addCandidateGroup(roleid);
        }
        // If no exclusivedp is set, exclusive_user stays "". Otherwise it is the user recorded in
        // ei_dp_user for this execution and that dptdid.
        if (exclusivedp == null || exclusivedp.equals("")) {
        } else {
            exclusive_user = getDPCompleteUser(eid, exclusivedp);
        }

        // Fixed candidate users configured per task point. Null or empty userids are skipped.
        sql.setSql("select a.userid from bpzone.oti_d_task_users a where a.tpid = ?");
        sql.setString(1, tpid);
        DataStore candidateUserDs = sql.executeQuery();
        if (candidateUserDs != null && candidateUserDs.rowCount() > 0) {
            for (int i = 0; i < candidateUserDs.rowCount(); i++) {
                String userid = candidateUserDs.getString(i, "userid");
                if (userid != null && !userid.equals("")) {
                    delegateTask.addCandidateUser(userid);
                }
            }
        }
        List<String> candidateUserList = null;
        List<String> candidateRoleList = null;
        // The two lists are kept in variables because the auto-claim check below reuses them. When
        // the flag is false they stay null, and only the bljgid role check can match.
        if (tdBean.isZcyztdlc()) {
            candidateUserList = (ArrayList<String>) delegateTask.getVariable("_process_candidateuserlist");
            if (candidateUserList != null && candidateUserList.size() > 0) {
                delegateTask.addCandidateUsers(candidateUserList);
            }

            candidateRoleList = (ArrayList<String>) delegateTask.getVariable("_process_candidaterolelist");
            if (candidateRoleList != null && candidateRoleList.size() > 0) {
                delegateTask.addCandidateGroups(candidateRoleList);
            }
        }

        String tid = delegateTask.getId();
        String piid = delegateTask.getProcessInstanceId();

        // The root instance id comes from the execution's ei_addition row. It falls back to the
        // task's own process instance id when there is no row or the value is empty.
        sqlBF.setLength(0);
        sqlBF.append(" select t.rootpiid ");
        sqlBF.append(" from bpzone.ei_addition t ");
        sqlBF.append(" WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore vdsRootPiid = sql.executeQuery();
        String rootpiid = "";
        if (vdsRootPiid != null && vdsRootPiid.rowCount() > 0) {
            rootpiid = vdsRootPiid.getString(0, "rootpiid");
        }
        if (rootpiid == null || "".equals(rootpiid)) {
            rootpiid = piid;
        }
        String utptitle = tdBean.getWindowTitle();// 窗口标题可能是表达式，需要运行时处理！
        // A title such as "Case ${no}" becomes "Case 12" when the variable no is 12.
        String utpdistitle = replaceVarName(delegateTask, utptitle);// 将变量${aaa}的值替换掉！
        sqlBF.setLength(0);
        // tid is written twice, to tid and tid_. getTiAlarmType runs while the parameters are
        // being bound, so its query runs before this insert.
        sqlBF.append("INSERT INTO bpzone.ti_addition (tid, pistartappid, adid, alarmtype, exclusiveuser, eid,  ");
        sqlBF.append(" createtime, rootpiid, piid, tpid,tid_,utpdistitle  ) ");
        sqlBF.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        sql.setString(2, (String) delegateTask.getVariable("_process_appid"));
        sql.setString(3, tdBean.getAdid());
        sql.setString(4, getTiAlarmType(piid));
        sql.setString(5, exclusive_user);
        sql.setString(6, eid);
        sql.setDateTime(7, DateUtil.getDBTime());
        sql.setString(8, rootpiid);
        sql.setString(9, piid);
        sql.setString(10, tpid);
        sql.setString(11, tid);
        sql.setString(12, utpdistitle);
        sql.executeUpdate();

        /*---- 设置任务看门狗处理 ----*/
        boolean isHaveWatchdog = tdBean.getIsHaveWatchdog();
        // The watchdog settings are copied into task-local variables so they travel with the task.
        // _task_tpwatchdog is set on both branches, so it is always present.
        if (isHaveWatchdog) {
            String tpWatchdogClass = tdBean.getTpWatchdogClass();
            String tpWatchdogMethod = tdBean.getTpWatchdogMethod();
            String tpWatchdogAppid = tdBean.getTpWatchdogAppid();
            List<String> tpWatchdogPathkey = tdBean.getTpWatchdogPathkey();
            delegateTask.setVariableLocal("_task_tpwatchdog", true);
            delegateTask.setVariableLocal("_task_tpwatchdog_class", tpWatchdogClass);
            delegateTask.setVariableLocal("_task_tpwatchdog_method", tpWatchdogMethod);
            delegateTask.setVariableLocal("_task_tpwatchdog_appid", tpWatchdogAppid);
            delegateTask.setVariableLocal("_task_tpwatchdog_pathkey", tpWatchdogPathkey);
        } else {
            delegateTask.setVariableLocal("_task_tpwatchdog", false);
        }
        /*---- 记录责任人日志 ----*/
        RecordDPLog dplog = new RecordDPLog();
        dplog.listenerWhenTaskCreated(tid, eid, piid, dptdid, pdid, tdBean.getAtoFullName());

        /*---- 处理自动签收 ----*/
        if (tdBean.isAutodpclaim()) {// 自动签收
            sqlBF.setLength(0);
            sqlBF.append(" select userid ");
            sqlBF.append(" from bpzone.ei_dp_user t ");
            sqlBF.append(" WHERE t.eid=? and t.dptdid=?");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            sql.setString(2, dptdid);
            DataStore vdsdpuser = sql.executeQuery();
            if (vdsdpuser.rowCount() > 0) {
                String userid = vdsdpuser.getString(0, "userid");
                if (isInRoleByBljgid(userid, bljgid, pdid, dptdid) || (candidateUserList != null && candidateUserList.contains(userid))
                                || isInRoleByDynamic(userid, candidateRoleList)) {
                    delegateTask.setAssignee(userid);
                    dplog.recordDPFirstClaimInfo(tid, userid);
                }
            }
        }

    }

    /**
     * Reads the instance's alarm type, with null mapped to '0' in SQL and "0" returned when there
     * is no pi_addition row. DB type 0 uses nvl, type 1 uses COALESCE, and any other type throws.
     */
    private String getTiAlarmType(String piid) throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);

        if (DatabaseSessionUtil.getDBType() == 0) {
            sqlBF.append("select nvl(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_addition t  ");
            sqlBF.append("WHERE t.piid=? ");
        } else if (DatabaseSessionUtil.getDBType() == 1) {
            sqlBF.append("select COALESCE(t.alarmtype, '0') alarmtype ");
            sqlBF.append("from bpzone.pi_addition t  ");
            sqlBF.append("WHERE t.piid=? ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }

        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore alarmDS = sql.executeQuery();
        if (alarmDS == null || alarmDS.rowCount() == 0) {
            return "0";
        }
        return alarmDS.getString(0, "alarmtype");
    }

    /**
     * Returns the userid of the first ei_dp_user row for the execution and dptdid. It returns ""
     * when there is no row or the userid is null, so callers never get null.
     */
    private String getDPCompleteUser(String eid, String dptdid) throws AppException {
        Sql sql = new Sql();
        String userid;
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.userid from bpzone.ei_dp_user t  ");
        sqlBF.append("WHERE t.eid=?  ");
        sqlBF.append("      AND t.dptdid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        sql.setString(2, dptdid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            userid = "";
        } else {
            userid = tmpds.getString(0, "userid");
            if (userid == null) {
                userid = "";
            }
        }
        return userid;

    }

    /**
     * Matches an act_id_membership group whose id is roleid, roleeffectmode and bljgid joined end
     * to end. For example, roleid "R1", mode "A" and bljgid "100" need membership in group
     * "R1A100".
     */
    private boolean isInRoleByBljgid(String userid, String bljgid, String pdid, String dptdid) throws AppException {

        boolean found = false;
        Sql sql = new Sql();
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.setLength(0);
        sqlBuffer.append("select 1   ");
        sqlBuffer.append("from bpzone.dutyposition_task_role a,  ");
        sqlBuffer.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership e ");
        sqlBuffer.append("where a.pdid=? ");
        sqlBuffer.append("      and a.dptdid=? ");
        sqlBuffer.append("      and e.user_id_=? ");
        sqlBuffer.append("      and a.roleid||a.roleeffectmode||?=e.group_id_ ");
        sql.setSql(sqlBuffer.toString());
        sql.setString(1, pdid);
        sql.setString(2, dptdid);
        sql.setString(3, userid);
        sql.setString(4, bljgid);
        DataStore dstemp = null;
        dstemp = sql.executeQuery();
        if (dstemp != null && dstemp.rowCount() > 0) {
            found = true;
        }
        return found;
    }

    /**
     * Runs one membership query per role and returns true at the first match. A null or empty list
     * gives false without querying.
     */
    private boolean isInRoleByDynamic(String userid, List<String> dynamicRoleList) throws AppException {
        boolean found = false;
        if (dynamicRoleList == null || dynamicRoleList.size() == 0) {
            return false;
        }
        Sql sql = new Sql();
        for (int i = 0; i < dynamicRoleList.size(); i++) {
            String roleid = dynamicRoleList.get(i);
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("SELECT 1  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership d  ");
            sqlBF.append("WHERE d.group_id_=? ");
            sqlBF.append("      AND d.user_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, roleid);
            sql.setString(2, userid);
            DataStore ryDS = sql.executeQuery();
            if (ryDS != null && ryDS.rowCount() > 0) {
                found = true;
                return found;
            }
        }
        return found;
    }

    /**
     * 递归替换标题中的${变量名}为流程变量的值，变量不存在时保留原样。
     */
    private String replaceVarName(DelegateTask delegateTask, String utptitle) {
        // Each pass replaces the first "${" and the next "}" after it, then recurses on the rest.
        // A "${" with no closing "}" is left as is. Variable values are converted to String. For
        // example, "Case ${no} of ${name}" with no="12" and name unset gives "Case 12 of ${name}".
        int locate_begin = utptitle.indexOf("${");
        if (locate_begin >= 0) {
            int locate_end = utptitle.indexOf("}", locate_begin);
            if (locate_end >= 0) {
                String varName = utptitle.substring(locate_begin + 2, locate_end);
                Object varValueObj = delegateTask.getVariable(varName);
                String varValue;
                if (varValueObj != null) {
                    varValue = String.valueOf(varValueObj);
                } else {
                    varValue = "${" + varName + "}";
                }
                // Only the text after the closing brace is passed to the recursion, so a
                // substituted value that itself contains "${" is not expanded again.
                utptitle = utptitle.substring(0, locate_begin) + varValue + replaceVarName(delegateTask, utptitle.substring(locate_end + 1));
            }
        }
        return utptitle;
    }
}
