/*
 * Packages a called instance's variables for its caller and records which caller-side execution
 * should receive them. notify acts only when _process_calleeseed is a local variable of this
 * execution. It then queries the engine's act_ru_execution table twice, first for this execution's
 * super execution and then for that execution's activity and parent. The result is stored as
 * _process_supereid.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.Iterator;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * Runs for a called process: it gathers the variables visible to this execution into
 * _process_calleefruit and sets that on this execution, where the call activity's out mapping and
 * CATListener's end take it up to the caller.
 */
public class GenerateCalleeFruitListener implements ExecutionListener
{
    private static final long serialVersionUID = 1L;

    @Override
    public void notify(DelegateExecution execution)
    {
        try
        {
            // getVariableLocal checks this execution's own scope only, so a seed held by a parent
            // scope does not trigger the collection.
            DataObject calleeSeed = (DataObject) execution.getVariableLocal("_process_calleeseed");

            if (calleeSeed != null)
            {
                Map<String, Object> varMap    = execution.getVariables();
                Iterator<String>       iterator = varMap.keySet().iterator();
                DataObject         calleefruit = new DataObject();

                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    //FlowPath不放入calleefruit
                    if("FlowPath".equals(key))
                        continue;

                    Object value = varMap.get(key);
                    calleefruit.put(key, value);
                }

                String calleepiid = execution.getProcessInstanceId();
                calleefruit.put("calleepiid", calleepiid);
                // The fruit, including calleepiid, is set before the database lookups, so it is
                // present even when the method returns early for an execution without a super
                // execution.
                execution.setVariable("_process_calleefruit", calleefruit);

                //查询当前execution的父execution
                Sql    sql    = new Sql();
                sql.setSql("select t.super_exec_ supereid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  where t.id_=? ");

                String eid = execution.getId();
                sql.setString(1, eid);

                DataStore vds = sql.executeQuery();

                if (vds == null || vds.rowCount() == 0)
                {
                    throw new AppException("生成calleeFruit时出错：不存在eid为[" + eid + "]的execution。");
                }

                String supereid = vds.getString(0, "supereid");
                // A null or empty super_exec_ means this execution has no super execution, and
                // _process_supereid is left unset.
                if(supereid==null || supereid.equals(""))
                	return;
                
                sql.setSql("select t.parent_id_ supereid, t.act_id_ actid  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  where t.id_=? ");
                sql.setString(1, supereid);
                DataStore vdsExecution = sql.executeQuery();
                String actid = vdsExecution.getString(0, "actid");
                // When the super execution sits on a call-activity node (for example, act id
                // "callActivity1"), its parent execution is recorded instead.
                if(actid.toLowerCase().indexOf("callactivi")>=0)
                	supereid = vdsExecution.getString(0, "supereid"); //callActivity节点时取其父execution
                execution.setVariable("_process_supereid", supereid);
            }
        }
        catch (AppException e)
        {
            // AppException is rethrown unchecked, so a missing execution row fails the engine call
            // instead of being swallowed.
            throw new RuntimeException(e);
        }
    }
}
