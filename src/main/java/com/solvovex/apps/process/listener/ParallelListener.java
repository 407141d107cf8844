/*
 * When a new child execution starts, this delegate copies the parent's extension rows to it.
 * Executions without a parent are skipped. The child's ei_addition row takes the parent's rootpiid
 * and ancestoreid with the child id and a dot appended, and the parent's ei_callback row is copied
 * under the child id. The work runs in one framework transaction. An AppException is logged
 * through ListenerExceptionLog and not rethrown, so the engine continues.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

public class ParallelListener implements JavaDelegate {

    @Override
    public void execute(DelegateExecution execution) {
        try {
            Transaction tm = TransactionManager.getTransaction();
            int tmflag = tm.begin();
            try {
                parallelListener(execution);
            } catch (AppException e) {
                e.printStackTrace();
                ListenerExceptionLog lel = new ListenerExceptionLog();
                lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(), "ParallelListener", e);
            } finally {
                // The commit also runs after an AppException, so any rows written before the
                // failure are kept along with the log row.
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

    private void parallelListener(DelegateExecution execution) throws AppException {
        String parentEid = execution.getParentId();
        if (parentEid == null || "".equals(parentEid)) {
            return;
        }
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // INSERT ... SELECT adds nothing when the parent has no ei_addition row. For example,
        // parent ancestoreid "p1." and child id "c7" give "p1.c7.".
        sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid ) ");
        sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ");
        sqlBF.append("FROM bpzone.ei_addition t  ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, execution.getId());
        sql.setString(3, parentEid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");
        sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
        sqlBF.append("from bpzone.ei_callback t ");
        sqlBF.append("where t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, parentEid);
        sql.executeUpdate();
    }

}
