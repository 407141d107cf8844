/*
 * Scheduled work object that runs BTs that belong to a PO, one PO after another. It lists the
 * distinct poids with unterminated BTs for this application, then runs each PO's unterminated BTs
 * in btid order, one at a time. For each BT it locks the btlocker row, re-checks the flag, runs
 * ExecuteBTClass on its own thread while waiting for a notify, and commits. It moves to the next
 * BT of the PO only when the previous one ended with flag 2. The report carries the number of BTs
 * run and stops early once the work interval is exceeded.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DoBTWithPoidPWO extends PWO {

    @Override
    public PlanedWorkReport execute(String xml) throws Exception {

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        /* --------------------取出该版本下Poid不为空的所有未终止的BTpoid--------------------- */
        sqlBF.setLength(0);
        // 数据库类型：0为oracle，1为postgre
        if (DatabaseSessionUtil.getDBType() == 0) {
            // Oracle stores an empty string as null, so "is not null" already excludes empty poids
            // there.
            sqlBF.append("select distinct a.poid ");
            sqlBF.append("  from bpzone.btlist a ");
            sqlBF.append(" where a.poid is not null ");
            sqlBF.append("   and a.isterminate = '0' ");
            sqlBF.append("   and a.bkoappid = ? ");
        } else if (DatabaseSessionUtil.getDBType() == 1) {
            sqlBF.append("select distinct a.poid ");
            sqlBF.append("  from bpzone.btlist a ");
            sqlBF.append(" where a.poid is not null ");
            // PostgreSQL keeps '' distinct from null, so empty poids must be excluded explicitly.
            sqlBF.append("   and a.poid <> '' ");
            sqlBF.append("   and a.isterminate = '0' ");
            sqlBF.append("   and a.bkoappid = ? ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, BusinessNames.APPID);
        DataStore poidds = sql.executeQuery();
        if (poidds == null || poidds.rowCount() == 0) {
            return setReport(0, false);
        }
        int totalCount = 0;
        for (int i = 0; i < poidds.rowCount(); i++) {
            String poid = poidds.getString(i, "poid");
            totalCount += doBTAboutPoid(poid);
            // The time limit is checked only between POs; the per-PO loop checks it after each
            // successful BT.
            if (isIntervalEEXceed()) {
                break;
            }
        }
        return setReport(totalCount, false);
    }

    /**
     * Returns how many BTs of this PO were started; a BT that runs but does not end with flag 2 is
     * still counted.
     */
    private int doBTAboutPoid(String poid) throws AppException, InterruptedException, WorkException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        /* --------------------取出该POID下的所有未终止的BT--------------------- */
        sqlBF.setLength(0);
        // Unlike the poid list, this query does not filter by bkoappid.
        sqlBF.append("select a.btid,a.piid ");
        sqlBF.append("  from bpzone.btlist a ");
        sqlBF.append(" where a.poid = ? ");
        sqlBF.append("   and a.isterminate = '0' ");
        sqlBF.append(" order by a.btid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, poid);
        DataStore btds = sql.executeQuery();
        if (btds == null || btds.rowCount() == 0) {
            return 0;
        }
        /* ------------------循环做BT，做完一个做下一个---------------------- */
        Transaction tm = TransactionManager.getTransaction();
        tm.begin();
        int totalCount = 0;
        for (int i = 0; i < btds.rowCount(); i++) {
            String piid = btds.getString(i, "piid");
            int btid = btds.getInt(i, "btid");
            /* ------------------锁定btid---------------------- */
            if (!lock(btid)) {
                // 锁定不上，此个Po的bt不再寻找
                return totalCount;
            }
			/* ------------------检查btflag，看是否要真正做bt---------------------- */
            sqlBF.setLength(0);
            sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setInt(1, btid);
            DataStore btflagdsBeforeDo = sql.executeQuery();
            if (btflagdsBeforeDo == null || btflagdsBeforeDo.rowCount() == 0) {
                tm.commit();
                return totalCount;
            }
            String btflag = btflagdsBeforeDo.getString(0, "btflag");
            // Any flag other than waiting or executing ends the PO's loop, because later BTs must
            // wait for this one.
            if (btflag.equals(BTConstants.BTFLAG_WAITING) || btflag.equals(BTConstants.BTFLAG_DOING)) {
				/* ------------------真正做bt，走做BKO流程---------------------- */
                // 等这个线程结束后再将下个BT发出
                Object threadFlag = new Object();
                ExecuteBTClass execute = new ExecuteBTClass(btid, threadFlag);
                Thread thread = new Thread(execute);
                synchronized (threadFlag) {
                    thread.start();
                    // Blocks this scheduler thread until the BT thread notifies threadFlag, so BTs
                    // of one PO never run at the same time.
                    threadFlag.wait();
                }
                tm.commit();
                totalCount++;
            } else {
                tm.commit();
                return totalCount;
            }
			/* ------------------判断：Bt是否做成功，做成功则继续做下一个bt---------------------- */
            sqlBF.setLength(0);
            // The flag is read again after the run to decide whether the next BT may start.
            sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setInt(1, btid);
            DataStore btflagdsAfterDo = sql.executeQuery();
            if (btflagdsAfterDo == null || btflagdsAfterDo.rowCount() == 0) {
                return totalCount;
            } else {
                String btflagAfterDo = btflagdsAfterDo.getString(0, "btflag");
                // Example: a BT ending with flag 4 returns here, so the PO's remaining BTs stay
                // pending until a later run sees its flag reset to waiting or executing.
                if (btflagAfterDo.equals(BTConstants.BTFLAG_ALLDONE) && !isIntervalEEXceed()) {
                    // 满足条件，则继续做下一个BT
                } else {
                    return totalCount;// 此PO的下一个BT再也不寻找
                }
            }
        }
        return totalCount;
    }

    /**
     * Returns false both when another session holds the row and when the btlocker row is missing;
     * the lock lasts until the transaction commits.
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
