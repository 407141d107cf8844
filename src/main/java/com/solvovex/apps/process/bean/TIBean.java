/*
 * Builds a read-only snapshot of one task instance by tid, which the constructor loads at once
 * through initTIBean. It first joins ti_addition, the Activiti runtime task table and task_point;
 * if that finds nothing, it reads the Activiti history task table joined to task_point by
 * task_def_key_. Both queries alias their columns to the same names, so one block of assignments
 * reads either result. isActive tells the sources apart: "1" for a running task, "0" for a history
 * task.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.Date;

/**
 *      任务实例信息bean，其中封装了任务实例的所有信息，并且应保证其中的字段值不能被修改。
 *
 */
public class TIBean {

    private String tid;                         // Activiti中任务实例主键
    private String isActive;                    // 是否是正在执行的任务
    private String eid;                         // Activiti中执行实例id
    private String piid;                        // Activiti中流程实例id
    private String tpid;                        // Oracle中任务定义/结点主键
    private String tdid;                        // 任务定义id
    private String tname;                       // 任务定义名称
    private String task_def_key;                // Activiti中任务key
    private String toDoAbstractModel;       // 摘要模型
    private String pdaid;                       // 流程定义id
    private String assignee;                    // 办理人的AOID
    private Date tctime;                        // 任务实例创建时间
    private String isassignee;                  // 任务是否已签收
    private String isHaveComment;               // 待签收任务是否有用户自定义信息(暂不使用)
    private boolean tpwatchdog_exeception_flag; // 执行自定义校验时是否报错

    /**
     * 构造方法
     *
     * @param tid 任务实例id
     *
     * @throws AppException 构造出错时抛出。
     */
    public TIBean(String tid) throws AppException {
        this.tid = tid;
        // All fields except tid are set only here, so a bean that throws during loading is never
        // returned.
        initTIBean();
    }

    private void initTIBean() throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The literal '1' marks the runtime source; the watchdog flag is 'true' only when
        // tpwatchdog_workflag is '2'.
        sqlBF.append("select a.tid, a.eid, a.piid, a.tpid,h.tdid, '1' isactive, h.tdlabel tname, h.pdaid,  ");
        sqlBF.append("       e.task_def_key_, e.description_ todoabstractmodel, e.assignee_, e.create_time_,  ");
        sqlBF.append("       (case  when a.tpwatchdog_workflag='2' then 'true' else  'false' end ) as tpwatchdog_exception_flag, ");
        // A null or empty assignee gives '0', and any other value gives '1'.
        sqlBF.append("       (case  when  e.assignee_ is null  or e.assignee_='' then '0' else '1' end) as isassignee   ");
        sqlBF.append("from bpzone.ti_addition a,  ");
        // The Activiti schema name is taken from ProcessConstants and joined into the SQL text
        // rather than bound as a parameter.
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task e,  ");
        sqlBF.append("     bpzone.task_point h  ");
        sqlBF.append("where a.tid=e.id_  ");
        sqlBF.append("      and a.tpid=h.tpid  ");
        sqlBF.append("      and a.tid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            sqlBF.setLength(0);
            sqlBF.append("select e.id_ tid, e.execution_id_ eid, e.proc_inst_id_ piid, 'false' tpwatchdog_exception_flag, ");
            // Here tpid comes from task_point through task_def_key_ alone, the watchdog flag is
            // fixed to 'false' and start_time_ stands in for create_time_; when several rows
            // match, only the first is read.
            sqlBF.append("       a.tpid, a.tdid, '0' isactive, a.tdlabel tname, a.pdaid, a.task_def_key_,  ");
            sqlBF.append("       e.description_  todoabstractmodel, e.assignee_, e.start_time_ create_time_,  ");
            sqlBF.append("       (case  when e.assignee_ is  null  or e.assignee_='' then '0' else '1' end ) as isassignee   ");
            sqlBF.append("from bpzone.task_point a,  ");
            sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst e  ");
            sqlBF.append("where a.task_def_key_=e.task_def_key_  ");
            sqlBF.append("      and e.id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            tmpds = sql.executeQuery();
            // Throws only when both the runtime and the history lookups return no row.
            if (tmpds == null || tmpds.rowCount() == 0) {
                throw new AppException("初始化任务实例出错：Activiti中不存在tid为[" + tid + "]的任务实例。");
            }
        }
        this.eid = tmpds.getString(0, "eid");
        this.piid = tmpds.getString(0, "piid");
        this.tdid = tmpds.getString(0, "tdid");
        this.tpid = tmpds.getString(0, "tpid");
        this.task_def_key = tmpds.getString(0, "task_def_key_");
        this.tname = tmpds.getString(0, "tname");
        this.pdaid = tmpds.getString(0, "pdaid");
        this.tctime = tmpds.getDate(0, "create_time_");
        this.toDoAbstractModel = tmpds.getString(0, "todoabstractmodel");
        this.assignee = tmpds.getString(0, "assignee_");
        this.isassignee = tmpds.getString(0, "isassignee");
        this.isActive = tmpds.getString(0, "isactive");
        // Boolean.valueOf gives true only for "true", ignoring case, and false for any other
        // string or null.
        this.tpwatchdog_exeception_flag = Boolean.valueOf(tmpds.getString(0, "tpwatchdog_exception_flag"));
        // Always "0", whichever query supplied the row.
        this.isHaveComment = "0";
    }

    public String getEid() {
        return eid;
    }

    public String getPiid() {
        return piid;
    }

    public String getTaskDefKey() {
        return task_def_key;
    }

    public String getTdid() {
        return tdid;
    }

    public String getToDoAbstractModel() {
        return toDoAbstractModel;
    }

    public String getPdaid() {
        return pdaid;
    }

    public String getIsassignee() {
        return isassignee;
    }

    public String getAssignee() {
        return assignee;
    }

    public Date getTctime() {
        return tctime;
    }

    public String getIsHaveComment() {
        return isHaveComment;
    }

    public String getTpid() {
        return tpid;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getTname() {
        return tname;
    }

    public boolean getTpwatchdogExeceptionFlag() {
        return tpwatchdog_exeception_flag;
    }
}
