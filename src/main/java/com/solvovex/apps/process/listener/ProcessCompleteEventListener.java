/*
 * Cleans up when a process instance completes, inside one framework transaction. It logs the
 * completion through RecordDPLog and deletes the instance's rows from ei_addition (matched by
 * rootpiid, so child executions go too), pi_addition and pi_pso. It then copies the instance-level
 * biz and bljgid runtime variables into pi_hi_addition. An AppException is logged through
 * ListenerExceptionLog and swallowed, and the transaction is still committed.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;

public class ProcessCompleteEventListener implements ActivitiEventListener {

    private static final long serialVersionUID = 1L;

    /**
     * Returning false tells the Activiti dispatcher not to fail the engine operation when this
     * listener throws.
     */
    @Override
    public boolean isFailOnException() {
        return false;
    }

    @Override
    public void onEvent(ActivitiEvent event) {
        try {
            Transaction tm = TransactionManager.getTransaction();
            int tmflag = tm.begin();
            try {
                processCompleteEventListener(event);
            } catch (AppException e) {
                e.printStackTrace();
                ListenerExceptionLog lel = new ListenerExceptionLog();
                lel.recordEiListenerExceptionLog(event.getExecutionId(), event.getProcessInstanceId(), "ProcessCompleteEventListener", e);
            } finally {
                if (tmflag == 1) {
                    tm.commitWithoutStart();
                } else {
                    tm.commit();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The deletes run first and are not undone when a variable is missing: the early returns below
     * only skip the history update.
     */
    private void processCompleteEventListener(ActivitiEvent event) throws AppException {
        String piid = event.getProcessInstanceId();

        /*---- 记录责任人日志 ----*/
        RecordDPLog dplog = new RecordDPLog();
        dplog.listenerWhenProcessCompleted(piid);

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("DELETE FROM bpzone.ei_addition t  ");// 删除执行实例扩展表
        sqlBF.append("WHERE t.rootpiid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("DELETE FROM bpzone.pi_addition t  ");// 删除流程实例扩展表
        sqlBF.append("WHERE t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("DELETE FROM bpzone.pi_pso t  ");
        sqlBF.append("WHERE t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        /*---- 设置流程实例执行历史的pi_end_biz、pi_end_bljgid ----*/
        sqlBF.setLength(0);
        // Matching execution_id_ to piid reads the variable stored on the process instance itself,
        // not one local to a child execution.
        sqlBF.append("select t.text_ biz ");
        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t ");
        sqlBF.append(" where t.execution_id_ = ? ");
        sqlBF.append("   and t.name_ = 'biz' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        DataStore vds = sql.executeQuery();
        // With no biz variable, or later no bljgid variable, pi_hi_addition is left unchanged.
        if (vds == null || vds.rowCount() <= 0) {
            return;
        }
        String biz = vds.getString(0, "biz");
        sqlBF.setLength(0);
        sqlBF.append("select t.text_ bljgid ");
        sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t ");
        sqlBF.append(" where t.execution_id_ = ? ");
        sqlBF.append("   and t.name_ = 'bljgid' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        vds = sql.executeQuery();
        if (vds == null || vds.rowCount() <= 0) {
            return;
        }
        String bljgid = vds.getString(0, "bljgid");
        sqlBF.setLength(0);
        // Both values come from text_, so only text values are copied. No row is touched if
        // pi_hi_addition has no row for the piid.
        sqlBF.append("update bpzone.pi_hi_addition   ");
        sqlBF.append("set pi_end_biz=? , pi_end_bljgid=?  ");
        sqlBF.append("WHERE piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, biz);
        sql.setString(2, bljgid);
        sql.setString(3, piid);
        sql.executeUpdate();
    }

}
