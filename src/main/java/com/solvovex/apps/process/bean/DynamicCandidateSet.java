/*
 * Collects candidate user ids and role ids, adding each one only after WorkflowAPI confirms it
 * exists in Activiti. An unknown id throws AppException and leaves the lists unchanged. Duplicate
 * ids are not filtered.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;

import java.util.ArrayList;
import java.util.List;

public class DynamicCandidateSet {

    /**
     * The default WorkflowAPI is obtained once, when each set is constructed.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
    private List<String> candidateUserList = new ArrayList<>();
    private List<String> candidateRoleList = new ArrayList<>();

    public void addCandidateUser(String userid) throws AppException {
        if (!wfAPI.isActivitiUser(userid)) {
            throw new AppException("添加动态有权处理人时出错：userid为[" + userid +
                    "]的用户在Activiti中不存在，请在ODS中配置，并进行同步。");
        }
        candidateUserList.add(userid);
    }

    public void addCandidateRole(String roleid) throws AppException {
        if (!wfAPI.isActivitiGroup(roleid)) {
            throw new AppException("添加动态有权处理人时出错：roleid为[" + roleid +
                    "]的角色在Activiti中不存在，请在ODS中配置，并进行同步。");
        }
        candidateRoleList.add(roleid);
    }

    public List<String> getCandidateUserList() {
        return candidateUserList;
    }

    public List<String> getCandidateRoleList() {
        return candidateRoleList;
    }
}
