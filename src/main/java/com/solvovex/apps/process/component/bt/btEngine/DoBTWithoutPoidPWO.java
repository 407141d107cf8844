/*
 * Scheduled work object that runs BTs with no PO, in btid order, for this application. Each
 * waiting or executing BT is handled on its own: it is locked in bpzone.btlocker, its flag is
 * re-checked, and it is run on an ExecuteBTClass thread while this thread waits for a notify, then
 * the transaction is committed. BTs that cannot be locked, or whose flag has changed, are skipped,
 * and the loop ends early once the work interval is exceeded.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DoBTWithoutPoidPWO extends PWO {
    @Override
    public PlanedWorkReport execute(String xml) throws Exception {

        Sql sql = new Sql();

        StringBuffer sqlBF = new StringBuffer();
        /**
         * --------------------取出该应用下poid为空且待执行或执行中的BT------
         */
        sqlBF.append("select a.btid,a.piid from bpzone.btlist a " );
        // Selection uses btflag rather than isterminate; both a null and an empty poid count as
        // having no PO.
        sqlBF.append("where (a.poid is null or a.poid='') and a.btflag in (?,?) and a.bkoappid = ? order by a.btid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, BTConstants.BTFLAG_DOING);
        sql.setString(2, BTConstants.BTFLAG_WAITING);
        sql.setString(3, BusinessNames.APPID);
        /**
         * ------------------执行sql---------------------
         */
        DataStore btds = sql.executeQuery();
        /**
         * ------------------如果是0条那么返回---------------------
         */
        if (btds == null || btds.rowCount() == 0) {
            return setReport(0, false);
        }

        /**
         * ------------------循环做BT，做完一个做下一个---------------------
         */
        Transaction tm = TransactionManager.getTransaction();
        tm.begin();
        int totalCount = 0;
        for (int i = 0; i < btds.rowCount(); i++) {
            int btid = btds.getInt(i, "btid");
            String piid = btds.getString(i, "piid");

            /**
             * ------------------锁定btid---------------------
             */
            if (!lock(btid)) {
                // BTs without a PO have no required order, so a BT locked elsewhere is skipped
                // instead of stopping the loop.
                continue;
            }

			/* ------------------检查btflag，看是否要真正做bt---------------------- */
            sqlBF.setLength(0);
            sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setInt(1, btid);
            DataStore btflagds = sql.executeQuery();
            if (btflagds == null || btflagds.rowCount() == 0) {
                tm.commit();
                continue;
            } else {
                String btflag = btflagds.getString(0, "btflag");
                // The empty branch means waiting or executing BTs fall through to the execution
                // below.
                if (btflag.equals(BTConstants.BTFLAG_WAITING) || btflag.equals(BTConstants.BTFLAG_DOING)) {
                } else {
                    tm.commit();
                    continue;
                }
            }

            /* --- 真正干BT活 --- */
            Object threadFlag = new Object();
            ExecuteBTClass execute = new ExecuteBTClass(btid, threadFlag);
            Thread thread = new Thread(execute);
            synchronized (threadFlag) {
                thread.start();
                // Waits until the BT thread notifies threadFlag, so these BTs also run one at a
                // time.
                threadFlag.wait();
            }

            totalCount++;
            tm.commit();

			/* ------------------判断：如果这个time的时间已经到了，结束这个PWO----------------- */
            if (isIntervalEEXceed()) {
                break;
            }
        }

        return setReport(totalCount, false);

    }

    /**
     * Same nowait lock as the other BT runners: false if the row is held elsewhere or the btlocker
     * row is missing.
     */
    private boolean lock(int btid) {
        // 返回是否获得锁
        boolean locked = true;
        Sql sql = new Sql();
        try {
            sql.setSql(" select * from bpzone.btlocker where btid = ? for update nowait " );
            sql.setInt(1,btid);
            DataStore result = sql.executeQuery();
            if (result != null && result.rowCount() != 0) {
                return locked;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
