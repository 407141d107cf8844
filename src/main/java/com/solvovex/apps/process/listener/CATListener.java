/*
 * Handles start and end events on a CAT activity. On start it reads calleepdid from the activity's
 * documentation XML, resolves it with bljgid into a pdaid, and stores that as _process_calleepdid
 * on the execution and its parent. On end it finds the execution whose super_exec_ is this one,
 * reads its _process_calleefruit and copies it onto this execution's parent. That is how a
 * callee's result reaches the caller. Both handlers depend on rows in act_ru_execution.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.StringReader;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * CAT的start/end事件监听器
 */
public class CATListener implements JavaDelegate{
    /**
     * Chooses the handler by event name, ignoring case. Any exception, including one for an
     * unknown name, is printed and rethrown, so the process does not continue.
     */
    public void execute(DelegateExecution execute){
        try{
            String event_name= execute.getEventName();
            if("start".equalsIgnoreCase(event_name)){
                executeCATStartListener( execute);
            }else if("end".equalsIgnoreCase(event_name)){
                executeCATEndListener( execute);
            }else{
                throw new AppException("在CAT上定义的event不合法，当前值为["+event_name+"]，合法的值为[start]或[end]");
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * CAT的starrt事件:解析CAT的documentation的节点，获取calleepdid属性，再将pdid转换成pdaid，设置到执行CAT的execution上去 
     * @param execute
     * @throws AppException
     */
    private void executeCATStartListener(DelegateExecution execute) throws AppException{
        // The cast gives access to the activity definition; a DelegateExecution of another type
        // fails here with a ClassCastException.
        ExecutionEntity ee=(ExecutionEntity) execute;
        //解析CAT的documentation节点
        String s=(String) ee.getActivity().getProperties().get("documentation");
        Document document;
        try {
            //禁止加载外部实体
            SAXReader reader = new SAXReader();
            // With external entities and external DTD loading turned off, parsing is limited to
            // the documentation string itself.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = reader.read(new StringReader(s));
        } catch (DocumentException e) {
            throw new AppException("解析CAT配置的Documentation时出错："+e);
        } catch (SAXException e) {
            throw new AppException("解析CAT配置的Documentation时出错："+e);
        }
        // The documentation must be XML whose root has a calleepdid child, e.g.
        // <doc><calleepdid>x</calleepdid></doc> yields "x".
        String calleepdid=document.getRootElement().elementText("calleepdid");
        String bljgid=(String) execute.getVariable("bljgid");
        // The literal text calleepdid means the callee id is taken from the _process_tbppdid
        // variable instead of from the documentation.
        if("calleepdid".equals(calleepdid)){
            calleepdid=(String)execute.getVariable("_process_tbppdid");
        }
        ProcessBPO pBPO= new ProcessBPO();
        String pdaid=pBPO.getPdaidByPdid(bljgid ,calleepdid);
        execute.setVariable("_process_calleepdid",pdaid);
        // Writing to the parent as well makes the resolved pdaid visible from the enclosing
        // execution, not only from this one.
        String eid=execute.getParentId();
        WorkflowAPI wfAPI= WorkflowAPI.getDefaultWorkflowAPI();
        wfAPI.setEVarByEid(eid,"_process_calleepdid",pdaid);
    }

    
    /**
     * CAT的end事件：传递calleefruit到调用该CAT的执行路径上
     * @param execute
     * @throws AppException
     */
    private void executeCATEndListener(DelegateExecution execute) throws AppException{
    //第一步，取出child_eid
        String eid=execute.getId();
        Sql sql=new Sql();
        StringBuffer sqlBF=new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.id_  ");
        sqlBF.append("from "+ ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution t  ");
        sqlBF.append("where t.super_exec_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        // If several executions name this one as their super execution, only the first row is
        // used.
        DataStore vds=sql.executeQuery();
        if(vds==null||vds.rowCount()==0)throw new AppException("传递CAT变量时出错：不存在super_exec_为["+eid+"]的execution。");
        String child_eid=vds.getString(0, "id_");
        

    //第二步，取出child_eid上的calleefruit
        WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
        
        // This is the variable AbortEndEventListener writes when a callee ends; a missing value
        // stops the handler with an exception.
        Object callee_fruit_in_cat_obj=wfAPI.getEVarByEid(child_eid, "_process_calleefruit");
        if(callee_fruit_in_cat_obj==null)throw new AppException("传递CAT变量时出错：在eid为["+child_eid+"]的execution上获取的变量[_process_calleefruit]为空。");

        
    //第三步，取出eid的上层parent_eid
        sqlBF.setLength(0);
        sqlBF.append("select a.parent_id_     ");
        sqlBF.append("from "+ ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_execution a  ");
        sqlBF.append("where a.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, eid);
        DataStore vdstemp=sql.executeQuery();
        if(vdstemp==null||vdstemp.rowCount()==0)throw new AppException("传递CAT变量时出错：不存在eid为["+eid+"]的execution。");
        String parent_eid=vdstemp.getString(0, "parent_id_");
        // A null or empty parent id raises an error instead of writing the fruit to no execution.
        if(parent_eid==null||"".equals(parent_eid))throw new AppException("传递CAT变量时出错：eid为["+eid+"]的execution获取的上层[parent_id_]为空。");
    //第四步，把calleefruit设置到parent_eid
        wfAPI.setEVarByEid(parent_eid, "_process_calleefruit", callee_fruit_in_cat_obj);
    }
    
}
