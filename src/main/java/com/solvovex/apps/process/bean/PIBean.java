/*
 * Builds a snapshot of one Activiti process instance from its history record: its start and end
 * times, whether it is still running, and the pdaid of the definition it was started from.
 * Everything is read once in the constructor through the default WorkflowAPI; only getPdlabel does
 * further work, going through PDABean on each call.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;

import java.util.Date;

import org.activiti.engine.history.HistoricProcessInstance;

public class PIBean {
    private String isExist;
    private String isrun;
    private Date pctime;
    private String pdaid;
    private Date petime;
    private String piid;

    public PIBean(String piid) throws AppException {
        this.piid = piid;
        initPIBean();
    }

    private void initPIBean() throws AppException {
        WorkflowAPI workflowAPI = WorkflowAPI.getDefaultWorkflowAPI();
        HistoricProcessInstance hpi = workflowAPI.getHisPI(this.piid);

        if (hpi == null) {
            this.isExist = "0";
        } else {
            this.isExist = "1";
        }

        if (hpi == null) {
            throw new AppException("初始化流程实例出错：Activiti中不存在piid为[" + this.piid + "]的流程实例。");
        }

        this.pctime = hpi.getStartTime();
        this.petime = hpi.getEndTime();
        // An instance with no end time counts as running and gets isrun "1"; a finished one gets
        // "0".
        if (this.petime == null) {
            this.isrun = "1";
        } else {
            this.isrun = "0";
        }

        // The Activiti process-definition id is mapped back to a pdaid through WorkflowAPI, which
        // getPdlabel later uses to find the PDABean.
        String deployid = hpi.getProcessDefinitionId();
        this.pdaid = workflowAPI.getPdidByDeployid(deployid);
    }

    public String getPdaid() {
        return this.pdaid;
    }

    public Date getPctime() {
        return this.pctime;
    }

    public Date getPetime() {
        return this.petime;
    }

    public String getIsrun() {
        return this.isrun;
    }

    public String getIsExist() {
        return this.isExist;
    }

    /**
     * The label is not stored; each call goes through PDABean.createPDABean and can throw if this
     * pdaid has no valid definition.
     */
    public String getPdlabel() throws AppException {
        PDABean pdaBean = PDABean.createPDABean(this.pdaid);
        return pdaBean.getPdlabel();
    }
}
