/*
 * Runnable that executes one BT under a database row lock. It opens a transaction, locks the
 * btid's row in bpzone.btlocker without waiting, re-reads the BT's flag, and for a waiting or
 * executing BT starts an ExecuteBTClass thread and blocks until it is notified through a shared
 * monitor object. Committing the transaction afterwards ends the lock, and every path, including
 * exceptions, ends the transaction.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class DealSingleBTThread implements Runnable {

    /**
     * Kept as a field so the catch block can end the transaction that run began.
     */
    Transaction tm = null;
    private int btid;

    public DealSingleBTThread(int btid){
        this.btid = btid;
    }

    @Override
    public void run() {
        try {
            StringBuffer sqlBF = new StringBuffer();
            Sql sql = new Sql();
            tm = TransactionManager.getTransaction();
            tm.begin();
            // If the lock is not obtained, run only ends the transaction.
            if(lock(btid)){
                sqlBF.setLength(0);
                sqlBF.append("select a.btflag from bpzone.btlist a where a. btid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setInt(1,btid);
                DataStore btflagds = sql.executeQuery();
                if(btflagds!=null&&btflagds.rowCount()!=0) {
                    String btflag = btflagds.getString(0,"btflag");
                    // The flag is re-read under the lock, so a BT finished elsewhere since it was
                    // selected is not run again.
                    if (btflag.equals(BTConstants.BTFLAG_WAITING) || btflag.equals(BTConstants.BTFLAG_DOING)) {
                        Object threadFlag = new Object();
                        ExecuteBTClass execute = new ExecuteBTClass(btid, threadFlag);
                        Thread thread = new Thread(execute);
                        synchronized (threadFlag) {
                            thread.start();
                            // wait releases the monitor, so a notify on threadFlag from the
                            // started thread can only land once this thread is already waiting.
                            threadFlag.wait();
                        }
                        tm.commit();
                    }else {
                        tm.commit();
                    }
                }else{
                    tm.commit();
                }
            }else{
                tm.commitWithoutStart();
            }
        }catch (Exception e){
            if(tm!=null){
                try {
                    tm.commitWithoutStart();
                } catch (AppException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * for update nowait fails at once if another session holds the row, which returns false here;
     * a btid with no btlocker row also returns false, and the lock lasts until the caller's
     * transaction ends.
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
