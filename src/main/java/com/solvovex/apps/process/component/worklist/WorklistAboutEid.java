/*
 * Lists the running workflow tasks that one user may act on within the execution tree around a
 * given execution id, and returns each task as a row of display fields. Both public methods first
 * read the execution's root process instance id and ancestor path from ei_addition. They then
 * build an Oracle or PostgreSQL query, chosen by DatabaseSessionUtil.getDBType(), that picks tasks
 * in related executions which the user can claim or already holds. The second method also keeps
 * only tasks whose definition key has a mutc_url in task_point. Each matching task id is expanded
 * by convertTidToTaskObj through TIBean, TDBean and PIBean.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

/*
 * 获取当前用户与EID密切相关的信息
 */
public class WorklistAboutEid {
    /**
     * One statement holder is reused for every query of this instance, so each query calls setSql
     * before its setString calls, and the lookup and the task query run one after the other on the
     * same object.
     */
    private Sql sql=new Sql();
    /**
     * The user whose worklist is built, fixed at construction and bound into placeholders 4
     * through 8 of the task query.
     */
    private String userid;
    
    public WorklistAboutEid(String userid) {
        this.userid=userid;
    }

    /**
     * Returns null, not an empty DataStore, when the execution id has no ei_addition row or no
     * task matches, so callers must check for null. Otherwise each row holds the fields built by
     * convertTidToTaskObj, in the order the database returned the task ids.
     */
    public DataStore getWorklistAboutEid(String eid) throws AppException {
        DataStore worklistDS=null;
        StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS=sql.executeQuery();
        // Only the first row of the lookup is read; if the lookup yields nothing, the method goes
        // straight to returning null.
        if(eiRootDS!=null&&eiRootDS.rowCount()!=0){
            String rootpiid=eiRootDS.getString(0, "rootpiid");
            String ancestoreid=eiRootDS.getString(0, "ancestoreid");
            sqlBF.setLength(0);
            // 0: oracle, 1: postgre
            if(DatabaseSessionUtil.getDBType()==0){
                sqlBF.append("select a.id_ tid ");
                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                sqlBF.append("                      and   ");
                // Keeps executions related to the given one through the dotted ancestor path: the
                // first test matches descendants and the second matches ancestors. For example,
                // with eid E5, an execution whose ancestoreid is .E1.E5.E9. passes the first test;
                // if the given ancestoreid is .E1.E2., execution E2 passes the second.
                sqlBF.append("                      (b.ancestoreid like '%.'||?||'.%' or ? like  '%.'||b.eid||'.%') ");
                sqlBF.append("                      ) ");
                // nvl maps an unassigned task to the user id so that it compares equal, which
                // means a task passes if it has no assignee or is assigned to this user.
                sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
                // Drops tasks whose exclusiveuser is this user; a null exclusiveuser becomes '-'
                // and so does not exclude the task unless the user id is '-'.
                sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
                // The user must also be linked to the task, either directly as a candidate or
                // through membership of a group linked to it.
                sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
            }else if(DatabaseSessionUtil.getDBType()==1){
                sqlBF.append("select a.id_ tid ");
                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                sqlBF.append("                      and   ");
                sqlBF.append("                      (b.ancestoreid like '%.'||?||'.%' or ? like  '%.'||b.eid||'.%') ");
                sqlBF.append("                      ) ");
                sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
                sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
                sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
            }else{
                throw new AppException("支持的数据库类型有："
                        +"oracle、postgre，当前数据库类型为【"
                        + DatabaseSessionUtil.getDBType()+"】，不支持。");
            } 
            sql.setSql(sqlBF.toString());
            // Bind order follows the placeholders in the text: root process id, eid for the
            // descendant pattern, ancestor path, then the user id five times for the assignee
            // default, the assignee comparison, the exclusive user, the candidate user and the
            // group member.
            sql.setString(1, rootpiid);
            sql.setString(2, eid);
            sql.setString(3, ancestoreid);
            sql.setString(4, userid);
            sql.setString(5, userid);
            sql.setString(6, userid);
            sql.setString(7, userid);
            sql.setString(8, userid);
            
            DataStore tmpds=sql.executeQuery();
            if(tmpds!=null&&tmpds.rowCount()!=0){
                worklistDS=new DataStore();
                // Each task id is expanded by convertTidToTaskObj, which loads three beans per
                // task, so the cost grows with the number of tasks found.
                for(int i=0;i<tmpds.rowCount();i++){
                    String tid=tmpds.getString(i, "tid");
                    worklistDS.addRow(convertTidToTaskObj(tid));
                }
            }
            
        }       
        return worklistDS;       
    }
    
    // 同上，仅包含在 task_point 中配置了 mutc_url 的任务
    public DataStore getMWorklistAboutEid(String eid) throws AppException {
        DataStore worklistDS=null;
        StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore eiRootDS=sql.executeQuery();
        if(eiRootDS!=null&&eiRootDS.rowCount()!=0){
            String rootpiid=eiRootDS.getString(0, "rootpiid");
            String ancestoreid=eiRootDS.getString(0, "ancestoreid");
            sqlBF.setLength(0);
            if(DatabaseSessionUtil.getDBType()==0){
                sqlBF.append("select a.id_ tid ");
                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                sqlBF.append("                      and   ");
                sqlBF.append("                      (b.ancestoreid like '%.'||?||'.%' or ? like  '%.'||b.eid||'.%') ");
                sqlBF.append("                      ) ");
                sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
                sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
                sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
                // This extra EXISTS has no placeholders, so the same eight bindings below still
                // line up with the query.
                sqlBF.append("   \t and exists (select * ");
                sqlBF.append("          \t\t\t\tfrom bpzone.task_point t ");
                sqlBF.append("         \t\t\t\twhere a.task_def_key_ = t.task_def_key_ ");
                sqlBF.append("           \t\t\t\tand t.mutc_url is not null) ");

            }else if(DatabaseSessionUtil.getDBType()==1){
                sqlBF.append("select a.id_ tid ");
                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,   ");
                sqlBF.append("     bpzone.ti_addition tia   ");
                sqlBF.append("where a.id_=tia.tid   ");
                sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                sqlBF.append("               where  b.eid=a.execution_id_ ");
                sqlBF.append("                      and b.rootpiid=?    ");
                sqlBF.append("                      and   ");
                sqlBF.append("                      (b.ancestoreid like '%.'||?||'.%' or ? like  '%.'||b.eid||'.%') ");
                sqlBF.append("                      ) ");
                sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
                sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
                sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C   ");
                sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                sqlBF.append("\t\t                                    FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D     ");
                sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
                sqlBF.append("   \t and exists (select * ");
                sqlBF.append("          \t\t\t\tfrom bpzone.task_point t ");
                sqlBF.append("         \t\t\t\twhere a.task_def_key_ = t.task_def_key_ ");
                sqlBF.append("           \t\t\t\tand t.mutc_url is not null) ");
            }else{
                throw new AppException("支持的数据库类型有："
                        +"oracle、postgre，当前数据库类型为【"
                        + DatabaseSessionUtil.getDBType()+"】，不支持。");
            }
            sql.setSql(sqlBF.toString());
            sql.setString(1, rootpiid);
            sql.setString(2, eid);
            sql.setString(3, ancestoreid);
            sql.setString(4, userid);
            sql.setString(5, userid);
            sql.setString(6, userid);
            sql.setString(7, userid);
            sql.setString(8, userid);

            DataStore tmpds=sql.executeQuery();
            if(tmpds!=null&&tmpds.rowCount()!=0){
                worklistDS=new DataStore();
                for(int i=0;i<tmpds.rowCount();i++){
                    String tid=tmpds.getString(i, "tid");
                    worklistDS.addRow(convertTidToTaskObj(tid));
                }
            }

        }
        return worklistDS;
    }


    /**
     * Gathers the display fields for one task. TIBean, loaded by task id, gives the process
     * instance id, the execution id, the to-do abstract and the task point id. TDBean, built from
     * the task point, gives the window title and dptdlabel. PIBean, built from the process
     * instance, gives pdlabel.
     */
    private DataObject convertTidToTaskObj(String tid) throws AppException{
        TIBean tiBean=new TIBean(tid);
        String piid=tiBean.getPiid();
        String eid=tiBean.getEid();
        String todoAbstractModel=tiBean.getToDoAbstractModel();
        String tpid=tiBean.getTpid();
        TDBean tdBean=TDBean.createTDBean(tpid);
        String windowTitle=tdBean.getWindowTitle();
        String dptdlabel=tdBean.getDptdlabel();        
        PIBean piBean=new PIBean(piid);
        String pdlabel=piBean.getPdlabel();
        
        // The keys are lower-case names, and tid is stored as passed in rather than read back from
        // the bean.
        DataObject taskObj=new DataObject();
        taskObj.put("tid", tid);
        taskObj.put("eid", eid);
        taskObj.put("piid", piid);
        taskObj.put("todoabstractmodel", todoAbstractModel);
        taskObj.put("windowtitle", windowTitle);
        taskObj.put("pdlabel", pdlabel);
        taskObj.put("dptdlabel", dptdlabel);     
        
        return taskObj;
    }
}
