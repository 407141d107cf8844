/*
 * Sets up each execution created for a CMI from the _process_cmiseed variable. Every seed entry
 * becomes a local variable. Then bpzone.ei_addition and bpzone.ei_callback each get a row for the
 * new execution, copied from the parent execution named by _process_cmi_parenteid. All of this
 * runs inside one framework transaction that is committed even after a logged failure.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * CMIListener
 * 功能：记录CMI信息
 */
public class CMIListener implements ExecutionListener {

    private static final long serialVersionUID = 1L;

    public void notify(DelegateExecution execution) {
        try{
            Transaction tm = TransactionManager.getTransaction();
        // The flag returned by begin picks commitWithoutStart or commit in the finally block.
        int tmflag=tm.begin();

        try{cmiListenerMain(execution);}catch (Exception e) {
            e.printStackTrace();        	
            ListenerExceptionLog lel = new ListenerExceptionLog();
            // Failures are logged against the execution id and swallowed, so the engine carries
            // on.
            lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(), "CMIListener", e);	 
        }finally{
            if(tmflag==1){
                tm.commitWithoutStart();
            }else{
                  tm.commit();
            }
        }
    }catch(Exception e)
    {
        e.printStackTrace();
    }}

    public void cmiListenerMain(DelegateExecution execution) throws AppException{
        DataObject seedPara=(DataObject) execution.getVariable("_process_cmiseed");
        if(seedPara==null){
            throw new AppException("初始化CMI出错：未放入变量[_process_cmiseed]");
        }
        Iterator<?> seedKeys=seedPara.keySet().iterator();
        while(seedKeys.hasNext()){
            String varKey=(String)seedKeys.next();
            Object varValue=seedPara.get(varKey);
            // Local variables stay on this execution rather than being written to an enclosing
            // scope.
            execution.setVariableLocal(varKey, varValue);
        }
        //往ei_addition表中记录流程关联信息
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid,createtime ) ");
        // The new row keeps the parent's rootpiid and extends the ancestor chain, e.g. parent
        // ancestoreid "a." and eid "e5" give "a.e5.".
        sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ancestoreid, ? createtime ");
        sqlBF.append("FROM bpzone.ei_addition t  ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, execution.getId());
        sql.setDateTime(3,DateUtil.getDBTime());
        sql.setString(4,seedPara.getString("_process_cmi_parenteid"));
        // If the parent has no ei_addition row, the insert adds nothing and no error is raised,
        // because the update count is not checked.
        sql.executeUpdate();
        //往ei_callback表中记录调整界面的信息 
        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");
        sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
        sqlBF.append("from bpzone.ei_callback t ");
        sqlBF.append("where t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2,seedPara.getString("_process_cmi_parenteid"));
        // Copies the parent's desktopadjustjsp and desktopadjustjs values to the new execution;
        // zero rows is again not treated as an error.
        sql.executeUpdate();
    }
}
