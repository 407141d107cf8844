/*
 * Scheduled work object that hands BTs to a shared pool of 20 threads. Each run selects, per poid,
 * the smallest unterminated btid of this application when that BT is waiting or executing, plus
 * the smallest waiting or executing btid among BTs without a poid. A DealBTThread is submitted for
 * each key not already tracked in the static map, so each PO, and the no-poid group as a whole,
 * has at most one task at a time. Finished futures are then collected and removed, which lets
 * their key be submitted again on a later run.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DealBTThreadManager extends PWO {
    //<poid或空串(无poid),future>
    private static HashMap<String,Future<String>> threadHandler = new HashMap<>();
    //线程池大小20
    private static ExecutorService exec = Executors.newFixedThreadPool(20);

    @Override
    public PlanedWorkReport execute(String xml) throws Exception {
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select r.poid,r.btid ");
        sb.append(" from (select a.poid,a.btid ");
        // Inner query takes each poid's smallest unterminated btid; the join then keeps the poid
        // only when that earliest BT is waiting or executing.
        sb.append(" 	  from ( select t.poid, NVL(MIN(T.BTID), -1) btid ");
        sb.append("        		 from bpzone.btlist t ");
        sb.append("       		 where t.isterminate=? ");
        sb.append("              	   and t.poid is not null ");
        sb.append("              	    AND t.bkoappid='" + BusinessNames.APPID + "' ");
        sb.append("       		 group by t.poid   ");
        sb.append("            )a,bpzone.btlist b ");
        sb.append("		  where a.btid=b.btid and (b.btflag=? or b.btflag=?)  ");
        sb.append(" 	union ");
        // Aggregate without group by, so this branch always gives exactly one row, with -1 when
        // nothing qualifies; it filters on btflag rather than isterminate.
        sb.append("		 select '' poid, NVL(MIN(c.BTID), -1) btid ");
        sb.append(" 	 from bpzone.btlist c ");
        sb.append("      where  (c.poid is null or c.poid='') and (c.btflag=? or c.btflag=?) ");
        sb.append("              AND c.bkoappid='" + BusinessNames.APPID + "'   ");
        sb.append(" ) r ");
        sb.append(" order by r.btid asc ");
        sql.setSql(sb.toString());
        sql.setString(1, BTConstants.BT_ISTERMINATE_NO);
        sql.setString(2, BTConstants.BTFLAG_WAITING);
        sql.setString(3, BTConstants.BTFLAG_DOING);
        sql.setString(4, BTConstants.BTFLAG_WAITING);
        sql.setString(5, BTConstants.BTFLAG_DOING);
        //执行sql
        DataStore vdsBT = sql.executeQuery();
        if (vdsBT != null && vdsBT.rowCount() != 0) {
            // The check runs before each submit, so with 20 keys tracked one more is still added,
            // giving at most 21; tasks beyond the 20 pool threads wait in the pool's queue.
            for(int i=0;i<vdsBT.rowCount()&&threadHandler.size()<=20;i++){
                String poid = vdsBT.getString(i,"poid");
                int minbtid = vdsBT.getInt(i,"btid");
                // Skips the placeholder -1 row produced by nvl.
                if(minbtid!=-1){
                    Date currentDate = new Date();
                    long timestamp = currentDate.getTime();
                    if(poid != null && !"".equals(poid)){
                        if(!threadHandler.containsKey(poid)){
                            String key = poid;
                            threadHandler.put(key,exec.submit(new DealBTThread(minbtid,poid)));
                        }
                    }else{
                        // All BTs without a poid share the empty key, so a new one is not submitted
                        // while an earlier one is still waiting or running.
                        String key = "";
                        if(!threadHandler.containsKey(key)){
                            threadHandler.put(key,exec.submit(new DealBTThread(minbtid,poid)));
                        }
                    }
                }
            }
            if(!threadHandler.isEmpty()){
                ArrayList<String> removedList = new ArrayList<>();
                for(String key:threadHandler.keySet()){
                    Future<String> future = threadHandler.get(key);
                    // get is called only on finished futures, so it does not block; a task that
                    // threw is removed and its failure is rethrown as AppException, leaving other
                    // finished futures for a later run.
                    if(future.isDone()){
                        try{
                            String s = future.get();
                        }catch (InterruptedException e){
                            threadHandler.remove(key);
                            throw new AppException("处理后台任务出错："+e.getMessage(),e);
                        }catch (ExecutionException e){
                            threadHandler.remove(key);
                            throw new AppException("处理后台任务出错："+e.getMessage(),e);
                        }
                        // Keys are collected first and removed after iteration, because removing
                        // from the map during the keySet loop would break the iteration.
                        removedList.add(key);
                    }
                }
                for(String key:removedList){
                    threadHandler.remove(key);
                }
            }
        } else {
            // When the query returns no rows, finished futures are not collected in this run.
            return setReport(0, false);
        }
        return setReport(0, false);
    }
}
