/*
 * Completes a workflow task on a user's behalf. The static completeTask delegates to a lazily
 * created shared instance, which commits the open transaction and checks its inputs. It then loads
 * the task's identifiers through TIBean, force-claims the task for the user and records the
 * first-claim log. Next it submits the user task through SubmitUTBPO, commits again and runs
 * automatic tasks for the task's eid via ProcessUtil. The WorkflowAPI handle is a static field
 * shared by every call.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

/**
<p>Title:TaskUtil </p>
<p>Description: 提供一些关于task处理的方法</p>
 */
public class TaskUtil {
    /**
     * One default workflow API for the class; in the code shown it is used only to force-claim the
     * task.
     */
    static WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
    private static TaskUtil taskutil = null;
    
    /**
     * Creates the instance on first call and returns the same one afterwards; the instance keeps
     * no per-call state.
     */
    public static TaskUtil getTaskUtil(){
        if (taskutil==null){
            taskutil = new TaskUtil();
        }
        return taskutil;
    }    
    /**
     * 完成一条task. 其中主要包括：
     * 1.强制签收task并记录dp的第一次签收信息
     * 2.提交这个task所对应的usertask,使任务流转,并执行自动任务
     */
    public static void completeTask(String tid,String flowpath,CurrentUser cuser)throws Exception{
        getTaskUtil().completeTaskInternal(tid, flowpath,cuser);
    }    
    private void completeTaskInternal(String tid,String flowpath,CurrentUser cuser)throws Exception{
        //提交当前事物,有可能提交的task是启动后的第一条task   
        Transaction tm = TransactionManager.getTransaction();
        // Commits what the caller has done so far before any check, so a task created just before,
        // such as the first task after a process starts, is visible to the lookups below. This
        // commit happens even if one of the checks then throws.
        tm.commit();         
        if (tid==null||"".equals(tid)){
            throw new AppException("调用接口TaskUtil.completeTask时出错：入参tid为空。");
        }    
        if (flowpath==null||"".equals(flowpath)){
            throw new AppException("调用接口TaskUtil.completeTask时出错：入参flowpath为空。");
        }
        
        if (cuser==null){
            throw new AppException("调用接口TaskUtil.completeTask时出错：入参CurrentUser为空。");
        }
        if (cuser.getUserid()==null||"".equals(cuser.getUserid())){
            throw new AppException("调用接口TaskUtil.completeTask时出错：入参CurrentUser中userid为空。");
        }    
        // TIBean looks the task up by tid; its eid, piid, tpid and pdaid go into para together
        // with tid and flowpath for the submitUT call.
        TIBean tiBean = new TIBean(tid);
        DataObject para = new DataObject();
        para.put("tid", tid);
        para.put("eid", tiBean.getEid());
        para.put("piid", tiBean.getPiid());
        para.put("flowpath", flowpath);
        para.put("tpid", tiBean.getTpid());
        para.put("pdaid", tiBean.getPdaid());   
        if (cuser!=null&&cuser.getUserid()!=null&&!"".equals(cuser.getUserid())){
            // The checks above guarantee a non-null, non-empty user id, so this branch is the one
            // that runs.
            wfAPI.forceClaimTask(tid, cuser.getUserid());  
        } else {
            wfAPI.forceClaimTask(tid,"anonymous");
        }
        // For the same reason the first-claim info is always recorded here, after the claim and
        // before the submit.
        if (cuser!=null&&cuser.getUserid()!=null&&!"".equals(cuser.getUserid())){
            //重新记录一个dp的第一次反签收信息
            RecordDPLog dplog = new RecordDPLog();
            dplog.recordDPFirstClaimInfo(tid, cuser.getUserid());
        }
        //提交usertask
        SubmitUTBPO sbpo = new SubmitUTBPO();
        sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", para, cuser);
        //提交事物
        tm.commit();
        //执行自动任务
        ProcessUtil.doAT(tiBean.getEid(),cuser);
    }        
}
