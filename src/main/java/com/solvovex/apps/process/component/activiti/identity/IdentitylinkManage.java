/*
 * Adds and removes candidate users on Activiti tasks through the engine's TaskService. Both fields
 * are set when an instance is constructed. Adding first asks wfAPI.isActivitiUser whether the user
 * is known to Activiti, while removal skips that check.
 */
package com.solvovex.apps.process.component.activiti.identity;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;

import org.activiti.engine.TaskService;

public class IdentitylinkManage
{
    /**
     * Used only to confirm that a user exists in Activiti before it is made a candidate.
     */
    WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
    /**
     * Engine task service through which candidate links are created and deleted.
     */
    TaskService taskSer=ProcessEngineAPI.createProcessEngine().getTaskService();
    public void addCandidateUserForTid(String tid,String userid)throws AppException
    {
        if(tid==null||"".equals(tid))
        {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：入参tid为空");
        }
        if(userid==null||"".equals(userid))
        {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：入参userid为空");
        }
        // A user unknown to Activiti is refused here instead of being passed to the engine.
        if(wfAPI.isActivitiUser(userid)==false)
        {
            throw new AppException("调用IdentitylinkManage.addCandidateUserForTid时出错：用户["+userid+"]在Activiti中未定义");
        }
        taskSer.addCandidateUser(tid,userid);
    }
    public void removeCandidateUserForTid(String tid,String userid)throws AppException
    {
        if(tid==null||"".equals(tid))
        {
            throw new AppException("调用IdentitylinkManage.removeCandidateUserForTid时出错：入参tid为空");
        }
        if(userid==null||"".equals(userid))
        {
            throw new AppException("调用IdentitylinkManage.removeCandidateUserForTid时出错：入参userid为空");
        }
        // No isActivitiUser check here, so removal is attempted for any non-empty userid.
        taskSer.deleteCandidateUser(tid,userid);
    }
}
