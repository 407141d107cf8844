/*
 * Backs task pushing, which hands a task to another person. queryCandidateUserByTid lists the
 * task's candidate users, both direct and through group membership, filtered by a search fragment
 * and leaving out the current user. rwts checks that the chosen user is still valid and that the
 * task is still claimed by the caller, then moves the claim to that user through the shared wfAPI
 * and records a DP log entry. The controller calls the query first to build the choice list and
 * rwts afterwards with the selected ryid.
 */
package com.solvovex.apps.process.component.taskdealer.rwts;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class RwtsBPO extends BPO {
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    public DataObject queryCandidateUserByTid(DataObject para) throws AppException{
        String tid = para.getString("tid");
        // ryid is an optional search fragment here, defaulting to "".
        String ryid = para.getString("ryid", "");
        if (tid==null||"".equals(tid)) {
            throw new AppException("调用RwtsBPO.queryCandidateUserByTid出错：入参tid为空。");
        }
        // An empty fragment becomes "%", which matches every non-null id or name. "ab" becomes
        // "%ab%", which matches ids or last names containing "ab".
        if (ryid == null || "".equals(ryid)) {
            ryid = "%";
        } else {
            ryid = "%" + ryid + "%";
        }
        String userid=getUser().getUserid();
        StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        // UNION merges direct candidate links with users reached through candidate groups, and
        // drops duplicates when a user qualifies both ways. Both halves leave out the caller's own
        // id.
        sqlBF.append("select a.user_id_ ryid, b.last_ ryname ");
        sqlBF.append("from "+ ProcessConstants.ACTIVITI_DB_NAME +".act_ru_identitylink a, ");
        sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
        sqlBF.append("WHERE a.user_id_=b.id_ ");
        sqlBF.append("      AND a.task_id_=? ");
        sqlBF.append("      AND a.type_='candidate' ");
        sqlBF.append("      AND ( a.user_id_ LIKE ?  ");
        sqlBF.append("            OR b.last_ LIKE ? ) ");
        sqlBF.append("      AND a.user_id_ <> ? ");
        sqlBF.append("UNION  ");
        sqlBF.append("SELECT e.id_ ryid, e.last_ ryname  ");
        sqlBF.append("FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink c, ");
        sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership d, ");
        sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user e ");
        sqlBF.append("WHERE c.group_id_=d.group_id_ ");
        sqlBF.append("      AND d.user_id_=e.id_ ");
        sqlBF.append("      AND c.task_id_=? ");
        sqlBF.append("      AND c.type_= 'candidate'  ");
        sqlBF.append("      AND ( e.id_ LIKE ?  ");
        sqlBF.append("            OR e.last_ LIKE ?)  ");
        sqlBF.append("      AND e.id_ <> ? ");
        sql.setSql(sqlBF.toString());
        // The bindings follow the two halves in order: 1–4 are tid, fragment, fragment and userid
        // for the direct branch, and 5–8 repeat them for the group branch.
        sql.setString(1,tid);
        sql.setString(2,ryid);
        sql.setString(3,ryid);
        sql.setString(4,userid);
        sql.setString(5,tid);
        sql.setString(6,ryid);
        sql.setString(7,ryid);
        sql.setString(8,userid);
        DataStore ryDS=sql.executeQuery();
        DataObject result=new DataObject();
        result.put("ryds",ryDS);
        return result;
    }

    public DataObject rwts(DataObject para)throws AppException, BusinessException{
        String tid=para.getString("tid");
        String ryid=para.getString("ryid");
        if (tid==null||"".equals(tid)) {
            throw new AppException("调用RwtsBPO.rwts出错：入参tid为空。");
        }
        if (ryid == null || "".equals(ryid)) {
            throw new AppException("调用RwtsBPO.rwts出错：入参ryid为空。");
        }
        // Checks the target against wfAPI.isActivitiUser, because the candidate list shown to the
        // user may be stale.
        if(!wfAPI.isActivitiUser(ryid)){
            bizException("调用RwtsBPO.rwts出错：ryid为["+ryid+"]的用户已失效，请刷新页面重新选择任务的推送人。");
        }
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_ ");
        sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t  ");
        sqlBF.append("where t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tid);
        DataStore ti_ds=sql.executeQuery();
        // No row in act_ru_task means the task is no longer in the runtime table, which the
        // message reports as already handled.
        if (ti_ds==null||ti_ds.rowCount()==0){
            throw new BusinessException("任务推送失败：任务["+tid+"]已经被处理。");
        }
        String assignee_=ti_ds.getString(0,"assignee_");
        // An empty assignee means the caller's earlier claim has been released.
        if (assignee_==null||"".equals(assignee_)){
            throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，不能推送任务。");
        }

        // The claim is handed over only when the caller still holds it. The task is unclaimed
        // before being claimed for ryid, and the log entry is recorded under the caller's id.
        if (assignee_.equals(getUser().getUserid())){
            wfAPI.unclaimTask(tid);
            wfAPI.claimTask(tid,ryid);
            //记录DPLOG
            RecordDPLog dplog=new RecordDPLog();
            dplog.recordDPFirstClaimInfo(tid,getUser().getUserid());
        }else{
            // Otherwise the current holder's display name is looked up for the error message.
            // last_ and first_ are concatenated, giving for example "张三(u01)", or just "u01" when
            // no user row exists.
            sqlBF.setLength(0);
            sqlBF.append("select t.last_||t.first_ username  ");
            sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t  ");
            sqlBF.append("where t.id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,assignee_);
            DataStore user_ds=sql.executeQuery();
            String userinfo;
            if (user_ds!=null&&user_ds.rowCount()>0){
                userinfo=user_ds.getString(0,"username")+"("+assignee_+")";
            }else{
                userinfo=assignee_;
            }
            throw new BusinessException("任务推送失败：您对任务["+tid+"]的签领已失效，用户["+userinfo+"]已签领此任务。");
        }
        // Success returns null, and the controller ignores the result.
        return null;
    }



}
