/*
 * Runs as a pooled task that executes BTs for one PO in btid order, or a single BT that has no PO.
 * With a poid it repeatedly selects the smallest unterminated btid of this application, moves a
 * waiting BT to executing in its own committed transaction, and calls ExecuteClass.executeBKO on
 * it. The loop ends when no unterminated BT remains or the smallest one holds any flag other than
 * waiting or executing. The task is registered with ActiveThread for its whole run and returns the
 * poid it was given.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.net.InetAddress;
import java.util.concurrent.Callable;

public class DealBTThread implements Callable<String> {
    /**
     * One Sql object is reused for every query and update in call; each step sets new SQL and
     * parameters before executing.
     */
    Sql sql = new Sql();
    private int minbtid;
    private String poid;

    public DealBTThread(int minbtid,String poid){
        this.minbtid = minbtid;
        this.poid = poid;
    }

    @Override
    public String call() throws Exception {
        String threadLabel;
        if(poid!=null&&!"".equals(poid)){
            threadLabel="处理poid为"+poid+"的BT";
        }else{
            threadLabel="处理poid为空,btid为"+minbtid+"的BT";
        }
        String userName="Anonymous";
        // If the local host lookup fails, the exception leaves call before the thread is
        // registered with the monitor.
        InetAddress iAddress=InetAddress.getLocalHost();
        String userIP=iAddress.getHostAddress();
        // This registers the thread with the system monitor. closingThread is called when the task
        // ends, normally or by an exception.
        ActiveThread.openThread(threadLabel,userName,userIP);
        try {
            ExecuteClass exeClass = new ExecuteClass();
            if (poid != null && !"".equals(poid)) {
                // The loop moves on only when executeBKO leaves the BT terminated or with another
                // flag; a BT still unterminated and executing is picked again on the next pass.
                while (true) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(" select nvl(min(t.btid),-1) btid ");
                    sb.append(" from bpzone.btlist t ");
                    sb.append(" where t.poid=? and t.isterminate=?  ");
                    sb.append("       AND t.bkoappid='" + BusinessNames.APPID + "' ");
                    sql.setSql(sb.toString());
                    sql.setString(1, poid);
                    sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
                    //执行sql
                    DataStore vdsBtid = sql.executeQuery();
                    if (vdsBtid == null || vdsBtid.rowCount() == 0) {
                        break;
                    }
                    int btid = vdsBtid.getInt(0, "btid");
                    // nvl turns "no matching row" into -1, so the aggregate query always returns
                    // one row and -1 means the PO has nothing left.
                    if (btid == -1){
                        break;
                    } else {
                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(" select t.btflag ");
                        sb1.append(" from bpzone.btlist t ");
                        sb1.append(" where t.btid=? ");
                        sql.setSql(sb1.toString());
                        sql.setInt(1,btid);
                        DataStore vdsBTFlag = sql.executeQuery();
                        if (vdsBTFlag==null||vdsBTFlag.rowCount()==0){
                            // An empty flag lookup re-runs the minimum query instead of ending the
                            // loop.
                            continue;
                        }else {
                            String btflag =vdsBTFlag.getString(0,"btflag");
                            String vbtflag = btflag;
                            // Waiting is changed to executing and committed before the work
                            // starts, so any later read of the row sees it as taken.
                            if (BTConstants.BTFLAG_WAITING.equals(btflag)) {
                                vbtflag = BTConstants.BTFLAG_DOING;
                                Transaction tm = TransactionManager.getTransaction();
                                tm.begin();
                                StringBuffer sb2 = new StringBuffer();
                                sb2.append(" update bpzone.btlist t ");
                                sb2.append(" set t.btflag=?  ");
                                sb2.append(" where t.btid=? ");
                                sql.setSql(sb2.toString());
                                sql.setString(1, BTConstants.BTFLAG_DOING);
                                sql.setInt(2, btid);
                                sql.executeUpdate();
                                tm.commitWithoutStart();
                            }
                            if (BTConstants.BTFLAG_DOING.equals(vbtflag)) {
                                exeClass.executeBKO(btid);
                            } else {
                                // A still-unterminated BT with flag 2 to 6 stops this PO's
                                // processing, so later BTs of the PO are not run past it.
                                break;
                            }
                        }
                    }
                }
            } else {
                // Without a poid, only the btid chosen by the manager is run, with no flag check
                // or update here.
                int btid = minbtid;
                exeClass.executeBKO(btid);
            }
        }catch (Exception e){
            e.printStackTrace();
            ActiveThread.closingThread(true);
            throw e;
        }
        ActiveThread.closingThread(true);
        return poid;
    }

}
