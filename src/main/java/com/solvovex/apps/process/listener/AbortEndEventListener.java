/*
 * Runs when a process ends through its abort end event, all in one framework transaction. It marks
 * the process instance as voided in bpzone.pi_hi_addition. When the execution holds a local
 * _process_calleeseed, it treats the process as a callee: it copies its variables, except
 * FlowPath, into a calleefruit object and hands that object to the calling execution found through
 * act_ru_execution. If CX news sending is on, it also cancels CX messages already logged for the
 * instance. Failures are logged and not rethrown, and the transaction is committed either way.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.component.cxsendnews.CXSendNewsTool;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * 终止处理流程的EndEvent的监听器:主要功能是生成calleeFruit,生成supereid
 */
public class AbortEndEventListener implements ExecutionListener {
    private static final long serialVersionUID = 1L;

    public void notify(DelegateExecution execution) throws Exception {
        try {
            Transaction tm = TransactionManager.getTransaction();
        // The value begin returns decides which commit call runs in the finally block, so the flag
        // and both commit branches must stay paired.
        int tmflag=tm.begin();

        try {
            String piid = execution.getProcessInstanceId();
            abortEndEventListenerMain(piid);
            //1.0生成calleeFruit
            DataObject calleeSeed = (DataObject)execution.getVariableLocal("_process_calleeseed");
            // Only a local variable is checked, so a seed set on an enclosing scope does not make
            // this execution a callee.
            if(calleeSeed==null){
                //为空表示并非是子流程
            }else{
                //1.1生成calleeFruit
                Map<String, Object> varMap = execution.getVariables();
                Iterator<String> iterator = varMap.keySet().iterator();
                DataObject calleefruit = new DataObject();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // FlowPath is left out of the fruit; every other visible variable is copied as
                    // is.
                    if ("FlowPath".equals(key)) {
                        continue;
                    }
                    Object value = varMap.get(key);
                    calleefruit.put(key, value);
                }
                // calleepiid lets the receiving side tell which callee instance produced the
                // fruit.
                String calleepiid = execution.getProcessInstanceId();
                //设置calleeFruit的价值属性：calleepiid
                calleefruit.put("calleepiid", calleepiid);
                // set calleeFruit变量
                execution.setVariable("_process_calleefruit", calleefruit);

                //1.2生成父流程的eid
                Sql sql = new Sql();
                sql.setSql("select t.super_exec_ supereid  "
                        + "from "+ ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  "
                        + "where t.id_=? ");
                String eid=execution.getId();
                sql.setString(1,eid);
                DataStore vds = sql.executeQuery();
                // Zero rows means the execution id is not in the runtime table, which sends the
                // whole handler into the logging catch below.
                if (vds == null || vds.rowCount() == 0) throw new AppException("生成calleeFruit时出错：不存在eid为[" + eid + "]的execution。");
                String supereid=vds.getString(0,"supereid");
                // A null or empty super_exec_ means no execution called this process, so no fruit
                // is handed upward.
                if(supereid!=null&&!supereid.equals("")){
                    sql.setSql("select t.parent_id_ supereid, t.act_id_ actid  "
                            + "from "+ ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  "
                            + "where t.id_=? ");
                    sql.setString(1, supereid);
                    DataStore vdsExecution = sql.executeQuery();
                    String actid=vdsExecution.getString(0,"actid");
                    // If the super execution sits on an activity whose id contains "callactivi" in
                    // any case, the fruit goes to that execution's parent instead. For example,
                    // actid "CallActivity_3" makes supereid the parent_id_ of the super execution.
                    if(actid.toLowerCase().indexOf("callactivi")>=0){
                        supereid=vdsExecution.getString(0,"supereid");
                    }
                    //1.2.1 记录supereid
                    execution.setVariable("_process_supereid",supereid);
                    //1.2.2把calleefruit设置到父流程上去
                    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
                    wfAPI.setEVarByEid(supereid, "_process_calleefruit", calleefruit);
                }

            }
            //作废已发送的CX消息
            if(ProcessConstants.CX_SEND_NEWS){
                // Runs after the voiding update, in the same transaction.
                abortCXNews(execution);
            }

        }catch (Exception e) {
            e.printStackTrace();
            ListenerExceptionLog lel = new ListenerExceptionLog();
            // The process instance id is passed for both id arguments of the log record.
            lel.recordEiListenerExceptionLog(execution.getProcessInstanceId(), execution.getProcessInstanceId(), "AbortEndEventListener", e);
        }
        finally {
            // Runs even when the body failed, so whatever steps already ran, such as the voiding
            // update, are committed.
            if(tmflag==1){
                tm.commitWithoutStart();
            }else{
                  tm.commit();
            }
        }

        }catch(Exception e)
        {
            // Catches failures from getting, starting or committing the transaction; these are
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * 标记业务流程已经作废
     * @param piid  流程piid
     * @throws AppException
     */
    private void abortEndEventListenerMain(String piid) throws AppException{
        // A null or empty piid fails before any SQL runs.
        if (piid == null || "".equals(piid)) {
            throw new AppException("标记作废业务时出现异常：入参piid为空。");
        }
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" update bpzone.pi_hi_addition   ");
        sqlBF.append(" set zfbz='1'  ");
        sqlBF.append(" where piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        int update_count=sql.executeUpdate();
        // Zero updated rows means there is no pi_hi_addition row for the instance, and the
        // exception sends notify into its logging branch.
        if(update_count==0){
            throw new AppException("标记作废业务时出现异常：未在[bpzone.pi_addition]中找到piid为[" + piid + "]的流程记录信息。");
        }
    }

    /**
     * 作废已发送的CX消息
     * @param execution
     * @throws AppException
     */
    private void abortCXNews(DelegateExecution execution) throws AppException{
        CXSendNewsTool ctool = new CXSendNewsTool();

        String piid = execution.getProcessInstanceId();
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();

        sqlBF.setLength(0);
        sqlBF.append("select 1 ");
        sqlBF.append("  from bpzone.cx_send_news_log a ");
        sqlBF.append(" where a.piid = ? ");
        sqlBF.append("   and a.cancel_flag = '0' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        vds = sql.executeQuery();
        // Only runs when at least one logged message for the instance still has cancel_flag '0'.
        if (vds.rowCount() != 0) {
            /* 1.作废消息*/
            ctool.setNewsAbort(piid);
            String eid=execution.getId();
            String projid=ctool.genProjid(eid);
            // The unid is projid followed by the next sequence value, e.g. projid "P1" and
            // sequence value 42 give "P142".
            String unid=projid+ DBUtil.getSequence("BPZONE.SEQ_CX_SEND_NEWS");

            String news_type=(String)ProcessUtil.getEVarByEid(eid,"_process_news_type");
            // news_type 1 to 5 selects the Xzxk abort call and 6 to 10 the Xzjf one. Any other
            // value sends neither, although setNewsAbort has already run.
            if(news_type.equals("1")
                    ||news_type.equals("2")
                    ||news_type.equals("3")
                    ||news_type.equals("4")
                    ||news_type.equals("5")){
                ctool.TZSetXzxkAbort(unid, projid);
            }else if(
                    news_type.equals("6")
                            ||news_type.equals("7")
                            ||news_type.equals("8")
                            ||news_type.equals("9")
                            ||news_type.equals("10")){
                ctool.TZSetXzjfAbort(unid, projid);
            }
        }
    }
}
