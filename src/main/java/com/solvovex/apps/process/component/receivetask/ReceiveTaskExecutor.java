/*
 * Moves a waiting Activiti receive task forward for one execution id. executeReceivetask reads the
 * execution's activity and process instance, loads that task point's class name, method name,
 * application id and allowed pathkeys, and calls the watchdog through invokeReceivetaskClass. An
 * empty pathkey marks the execution as still waiting. A listed pathkey sets variables through
 * validBoundaryVar and signals the execution. Each exit closes the framework transaction with the
 * same begin-flag rule; failures are rolled back, recorded by logException, committed and
 * rethrown, and ProcessUtil.doAT runs only after a successful signal and commit.
 */
package com.solvovex.apps.process.component.receivetask;

import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;

/**
 * Each instance obtains its process engine from ProcessEngineAPI as it is constructed and keeps
 * the runtime service, which every variable and signal call in this class goes through.
 */
public class ReceiveTaskExecutor
{
    // =====================================================================
    public static String RECEIVETASK_CODE_RWBCL   = "1"; //任务已处理
    /**
     * Returned when the watchdog gave an empty pathkey, so the execution stays parked and no
     * signal is sent.
     */
    public static String RECEIVETASK_CODE_DDZXJG  = "2"; //等待执行结果
    /**
     * Returned only on the path that signalled the execution, committed and ran the automatic
     * tasks.
     */
    public static String RECEIVETASK_CODE_ZXCG    = "3"; //执行成功
    // =====================================================================
    
    private ProcessEngine processEngine = ProcessEngineAPI.createProcessEngine();
    /**
     * Field initializers run in declaration order, so processEngine is already set when this line
     * reads it.
     */
    private RuntimeService runService = processEngine.getRuntimeService();
    
    // =====================================================================
    public MSGBean executeReceivetask(String eid) throws Exception
    {
        // The statements below, the watchdog call and the engine calls are all meant to finish
        // under this one transaction.
        Transaction tm = TransactionManager.getTransaction();  
        // The value from begin picks the closing call at every exit: 1 leads to
        // commitWithoutStart, anything else to commit, and each return path repeats this choice.
        int tmflag = tm.begin();

        // --------------------------------------------------------------
        StringBuffer sqlBF = new StringBuffer();
        // One Sql object is reused for every statement; each use resets the text with setSql and
        // binds its parameters again.
        Sql sql = new Sql();
        // --------------------------------------------------------------
        
        String piid;
        // These are declared outside the try block because the success message after it reads
        // them; the catch always rethrows, so they are assigned whenever that code runs.
        String receivetask_class;
        String receivetask_method;
        DataObject resultDo;
        
        try     
        {        
            // A null or empty eid is rejected by throwing inside the try, so it goes through the
            // same rollback, logging and rethrow as any other failure.
            if(eid==null||"".equals(eid))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：入参eid为空。");
            
            // ----------------------------------------------------------
            // 获取piid、act_id_            
            // ----------------------------------------------------------
            
            sqlBF.setLength(0);
            // The execution row supplies the activity id, used to find the task point, and the
            // process instance id, which is passed to the watchdog and receives the pathkey
            // variable.
            sqlBF.append(" select a.act_id_ , a.proc_inst_id_ piid  ");
            sqlBF.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ");
            sqlBF.append(" where a.id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            DataStore tmpds = sql.executeQuery();
            
            if(tmpds==null||tmpds.rowCount()==0)
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：不存在eid为["+eid+"]的信息。");
            piid = tmpds.getString(0, "piid");
            
            // ----------------------------------------------------------
            // 查询任务点信息            
            // ----------------------------------------------------------
            
            sqlBF.setLength(0);
            // Only task points with task_type '1' whose task_def_key_ matches the current activity
            // id count here.
            sqlBF.append(" select b.pdaid,b.tpid,b.tdid, b.watchdog_method   ");
            sqlBF.append(" from  bpzone.task_point b ");
            sqlBF.append(" where b.task_def_key_=? ");
            sqlBF.append("      and b.task_type='1' ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tmpds.getString(0, "act_id_"));
            tmpds = sql.executeQuery();
            
            // Finding no such task point is reported as already handled: the transaction is
            // committed and code 1 is returned without calling any watchdog.
            if(tmpds==null||tmpds.rowCount()==0)
            {               
                if(tmflag==1)
                    tm.commitWithoutStart();    
                else        
                    tm.commit();
                
                MSGBean mbean = new MSGBean();
                mbean.setCode(RECEIVETASK_CODE_RWBCL);
                mbean.setMsg_text("流程分支["+eid+"]上的ReceiveTask已经被处理。");
                return mbean;                        
            }    
                
            // ----------------------------------------------------------
            // 验证wso_fullname、watchdog_method
            // ----------------------------------------------------------
            
            String tpid = tmpds.getString(0, "tpid");
            
            // wso_fullname            
            sqlBF.setLength(0);
            // Joins the task point to its process definition to get the watchdog class name and
            // the application that owns it.
            sqlBF.append("select h.wso_fullname, h.wso_appid   ");
            sqlBF.append("from bpzone.task_point a, ");
            sqlBF.append("     bpzone.process_define_in_activiti h ");
            sqlBF.append("where a.pdaid=h.pdaid  ");
            sqlBF.append("      and a.tpid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tpid);
            DataStore wsods =  sql.executeQuery();
            if(wsods==null||wsods.rowCount()==0)
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：不存在tpid["+tpid+"]。");
            
            // Only the first row is read, and all three settings must be non-empty before anything
            // is invoked.
            receivetask_class = wsods.getString(0, "wso_fullname");
            if(receivetask_class==null||"".equals(receivetask_class))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的wso_fullname为空。");
            
            // watchdog_method
            receivetask_method = tmpds.getString(0, "watchdog_method");
            if(receivetask_method==null||"".equals(receivetask_method))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的watchdog_method为空。");
            
            // ResceiveTask的appid
            String receivetask_appid = wsods.getString(0, "wso_appid");
            if(receivetask_appid==null||"".equals(receivetask_appid))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的wso_appid为空。");
            
            // 获取业务路径
            sqlBF.setLength(0);
            // Each pathkey row holds one allowed outcome for this task point, and at least one row
            // is required.
            sqlBF.append("select t.tpid, t.path_value   ");            
            sqlBF.append("from bpzone.pathkey t  ");
            sqlBF.append("where t.tpid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tpid);
            DataStore pathkeyds =  sql.executeQuery();
            if(pathkeyds==null||pathkeyds.rowCount()==0)
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：任务["+tpid+"]上配置的pathkey为空。");

            // Values are collected in row order with duplicates kept; the list is used only for
            // the membership check after the watchdog returns.
            List<String> pathkeyList = new ArrayList<String>();
            for(int m=0;m<pathkeyds.rowCount();m++)
            {
                String tmp = pathkeyds.getString(m, "path_value");
                pathkeyList.add(tmp);
            }
            
            // ----------------------------------------------------------
            // 调用任务点上配置的watchdog方法
            // ----------------------------------------------------------
            
            resultDo = invokeReceivetaskClass(eid, piid, receivetask_class, receivetask_method, receivetask_appid);
            
            // -----------------------------------------------------------
            // 验证方法返回值            
            // -----------------------------------------------------------
            
            if(resultDo==null)
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为空。");
            // The key must be present even when its value is empty, because an empty value means
            // keep waiting while a missing key is an error.
            if(!resultDo.containsKey("pathkey"))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值不合法，返回值中没有关键字pathkey。");
            
            // For example, a watchdog result of {"pathkey":""} takes the waiting branch and
            // returns code 2, while {"pathkey":"A"} goes on only if "A" is one of the configured
            // path values.
            String pathkey = resultDo.getString("pathkey");            
            // 如果返回值中的pathkey为空，代表需要继续等待
            if(pathkey==null||"".equals(pathkey))
            {
                // 回滚后删除错误日志，并标记为等待状态
                tm.rollback();
                // The rollback discards whatever this transaction did so far, including any work
                // the watchdog did under it; then any error log row for the eid is deleted and
                // ei_addition is flagged '1' with the database time before the commit.
                sqlBF.setLength(0);
                sqlBF.append("delete from bpzone.ei_receivetask_error_log t where t.eid=? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, eid);
                sql.executeUpdate();
            
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ei_addition    ");
                sqlBF.append("set receivetask_workflag='1', receivetask_worktime=? ");
                sqlBF.append("where eid=? ");
                sql.setSql(sqlBF.toString());
                sql.setDateTime(1, DateUtil.getDBTime());
                sql.setString(2, eid);
                sql.executeUpdate();
                
                if(tmflag==1)
                    tm.commitWithoutStart();    
                else        
                    tm.commit();
                
                MSGBean mbean = new MSGBean();
                mbean.setCode(RECEIVETASK_CODE_DDZXJG);
                mbean.setMsg_text("任务分支["+eid+"]上的等待任务等待执行结果。");
                mbean.setMsg_detail("任务分支["+eid+"]上的等待任务调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为："+resultDo.toJSON()+"，返回结果中pathkey为空，需要继续等待执行结果。");
                return mbean;                        
            }   
            
            // 如果pathkey不在定义的业务路径中，抛出异常
            if(!pathkeyList.contains(pathkey))
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错：调用方法["+receivetask_class+"."+receivetask_method+"]的返回值中的pathkey未在BPFactory中定义，返回值为："+resultDo.toJSON()+"，BPFactory中定义的值为："+pathkeyList.toString()+"。");

            // ----------------------------------------------------------
            // 1.将边界事件变量设置为执行分支的局部变量；
            // 2.设定流程引擎变量值           
            // ----------------------------------------------------------
            validBoundaryVar(eid);
            // Boundary variables are set as locals on the execution first, then pathkey is set on
            // the process instance, and both happen before the signal so the next flow can read
            // them.
            runService.setVariable(piid, "pathkey", pathkey);
            
            // ----------------------------------------------------------
            // 唤醒流程
            // ----------------------------------------------------------
            
            runService.signal(eid);
            
            // ----------------------------------------------------------
            // 提交事务
            // ----------------------------------------------------------
            
            if(tmflag==1)
                tm.commitWithoutStart();    
            else        
                tm.commit();
        }
        catch(Exception e)
        {
            // 异常情况下，回滚事务
            tm.rollback();
            
            // 将异常记录到流程实例扩展表和日志表
            logException(eid, e);
            
            // The commit after logException keeps the error records even though the business work
            // was rolled back; if logException throws, this commit is skipped and that exception
            // replaces e.
            if(tmflag==1)
                tm.commitWithoutStart();    
            else        
                tm.commit();
            
            // The original exception goes back to the caller, so a failed run never reaches the
            // automatic-task step below.
            throw e;
        }               
        
        // ----------------------------------------------------------
        // 处理自动任务
        // ----------------------------------------------------------
        
        ProcessUtil.doAT(piid);

        // ----------------------------------------------------------
        // 成功消息
        // ----------------------------------------------------------
        
        MSGBean mbean = new MSGBean();
        // The detail text includes the watchdog result as JSON, and resultDo is non-null here
        // because a null result was rejected above.
        mbean.setCode(RECEIVETASK_CODE_ZXCG);
        mbean.setMsg_text("任务分支["+eid+"]的等待任务执行完成。");
        mbean.setMsg_detail("任务分支["+eid+"]的等待任务调用方法["+receivetask_class+"."+receivetask_method+"]的返回值为："+resultDo.toJSON()+"，当前任务被提交，流程流转。");
        return mbean;                        
    }
    
    // =====================================================================
    // 获取任务点上WSO的fullname以及watchdog的方法，调用该方法
    // =====================================================================
    private DataObject invokeReceivetaskClass(String eid, String piid, String receivetask_class, String receivetask_method, String receivetask_appid) throws AppException, BusinessException
    {
        // The watchdog always receives the eid and piid; the cross-application branch adds two
        // more keys to the same object.
        DataObject watchdogPara = new DataObject();
        watchdogPara.put("eid", eid);
        watchdogPara.put("piid", piid);
        
        DataObject result;
        
        // 如果WSO所属的应用是本应用，或者是SEFSupportApp
        if(receivetask_appid.equals(BusinessNames.APPID)||receivetask_appid.equals("SEFSupportApp"))
        {
            // The method is looked up with getDeclaredMethod, so it must be declared on that exact
            // class with a single DataObject parameter, and it is called on a new instance made
            // through the no-argument constructor.
            try
            {
                Class<?> wsoClass = Class.forName(receivetask_class);
                Method method = wsoClass.getDeclaredMethod(receivetask_method, new Class[]{DataObject.class});
                result = (DataObject)method.invoke(wsoClass.newInstance(), new Object[]{watchdogPara});
            }
            catch (SecurityException e)
            {
                // Reflection failures are wrapped in AppException with the exception text
                // appended.
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
            catch (IllegalArgumentException e)
            {
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
            catch (ClassNotFoundException e)
            {
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
            catch (NoSuchMethodException e)
            {
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
            catch (IllegalAccessException e)
            {
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
            catch (InvocationTargetException e)
            {
                // The watchdog's own failure is unwrapped: a BusinessException or AppException is
                // rethrown unchanged so callers see the original type, and any other cause is
                // wrapped.
                Throwable t = e.getCause();
                
                if(t instanceof BusinessException)
                    throw (BusinessException)t;
                else if(t instanceof AppException)
                    throw (AppException)t;
                else
                    throw new AppException(t);
            }
            catch (InstantiationException e)
            {
                throw new AppException("调用ReceiveTaskExecutor.executeReceivetask出错："+e);
            }
        }
        // 如果是跨应用
        else
        {
            // For another application the class and method names travel as parameters, and the
            // call goes to a service named from the appid, for example "ABC" gives
            // "ABC_AFSService", with operation doWatchdog.
            watchdogPara.put("wsoFullName", receivetask_class);
            watchdogPara.put("wsoMethodName", receivetask_method);
            
            result = LocalServiceClient.invokeService(receivetask_appid+"_AFSService", "doWatchdog", watchdogPara);
        }
        
        return result;
    }
    
    // =====================================================================
    private void logException(String eid, Exception e) throws AppException
    {
        // --------------------------------------------------------------
        StringBuffer sqlBF = new StringBuffer();
        // Runs inside executeReceivetask's catch after the rollback; the caller commits what it
        // writes.
        Sql sql = new Sql();
        // --------------------------------------------------------------
        
        // 异常信息
        String errText;
        
        // A null exception still produces a log entry, with a fixed message as the text.
        if(e==null)
            errText = "在ReceiveTaskExecutor.executeReceivetask中记录异常信息时出错：传入的异常信息为空";
        else
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // When the exception wraps a cause, the cause's stack trace is stored instead of the
            // wrapper's, so reflection and service wrappers do not hide the real failure.
            Throwable cause = e.getCause();
            if(cause==null)
                e.printStackTrace(pw);
            else
                cause.printStackTrace(pw);
            
            errText = sw.toString();
        }
        
        // 将异常信息记录到流程实例扩展表中
        sqlBF.setLength(0);
        // Flag '2' marks a failed run, while the waiting branch in executeReceivetask writes '1'.
        sqlBF.append("update bpzone.ei_addition    ");
        sqlBF.append("set receivetask_workflag='2', receivetask_worktime=? ");
        sqlBF.append("where eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setDateTime(1, DateUtil.getDBTime());
        sql.setString(2, eid);
        sql.executeUpdate();
        
        // 将异常信息记录到异常信息日志表中
        sqlBF.setLength(0);
        // Update first and insert only when no row matched, so repeated failures for the same eid
        // overwrite the earlier text instead of adding rows.
        sqlBF.append("update bpzone.ei_receivetask_error_log    ");
        sqlBF.append("set receivetask_error_txt=?, receivetask_error_time=?  ");
        sqlBF.append("where eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setClob(1, errText);
        
        sql.setDateTime(2, DateUtil.getDBTime());
        sql.setString(3, eid);
        int count = sql.executeUpdate();
        
        // A count of zero means no log row exists yet for this eid, so one is created with the
        // same text and a new database time.
        if(count==0)
        {
            sqlBF.setLength(0);
            sqlBF.append("insert into bpzone.ei_receivetask_error_log (eid, receivetask_error_txt, receivetask_error_time)  "); 
            sqlBF.append("                                    values  (? ,  ?,          ?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, eid);
            sql.setClob(2, errText);
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.executeUpdate();
        }
    }
    
    //====================================================================================
    private void validBoundaryVar(String eid) throws AppException 
    {
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        
        // -----------------------------------------------------------------------
        // 查询执行分支上的边界变量
        // -----------------------------------------------------------------------

        sb.append(" select t.varname, t.vartype, t.varvalue_text, t.varvalue_clob  ");
        // No rows means no boundary variables for this execution, and the method returns without
        // touching the engine.
        sb.append(" from bpzone.process_boundary_vars t  ");
        sb.append(" where t.eid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, eid);
        DataStore vdsBV = sql.executeQuery();

        if(vdsBV!=null&&vdsBV.rowCount()!=0)
        {
            for(int m=0;m<vdsBV.rowCount();m++)
            {
                // 变量名、变量类型、变量值
                String varName = vdsBV.getString(m, "varname");
                // The type string decides how the stored value is converted, and any type outside
                // the eight listed ones stops the run with an AppException.
                String varType = vdsBV.getString(m, "vartype");
                Object o;
                
                // 如果varType不属于八种变量类型，报错
                if("string".equals(varType))
                {
                    // Text values are read from the short column and fall back to the clob when
                    // that column is null or empty, so longer strings can live in the clob.
                    String nvarValue = vdsBV.getString(m, "varvalue_text"); 
                    
                    if(nvarValue==null||"".equals(nvarValue))
                        nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
                    
                    o = nvarValue;
                }
                else if("int".equals(varType))
                {
                    String nvarValue = vdsBV.getString(m, "varvalue_text");
                    // A null or malformed text value makes the parse throw an unchecked
                    // NumberFormatException, which reaches executeReceivetask's catch like any
                    // other failure; the long, float and double branches behave the same way.
                    o = Integer.parseInt(nvarValue);    
                }
                else if("long".equals(varType))
                {
                    String nvarValue = vdsBV.getString(m, "varvalue_text");
                    o = Long.parseLong(nvarValue);    
                }
                else if("float".equals(varType))
                {
                    String nvarValue = vdsBV.getString(m, "varvalue_text");
                    o = Float.parseFloat(nvarValue);    
                }
                else if("double".equals(varType))
                {
                    String nvarValue = vdsBV.getString(m, "varvalue_text");
                    o = Double.parseDouble(nvarValue);    
                }
                else if("boolean".equals(varType))
                {
                    String nvarValue = vdsBV.getString(m, "varvalue_text");
                    // parseBoolean gives true only for "true" in any letter case, so "yes", "1" or
                    // null all become false.
                    o = Boolean.parseBoolean(nvarValue);    
                }
                else if("datastore".equals(varType))
                {
                    String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
                    // The clob holds XML for a DataObject, and only its "vards" entry is used as
                    // the variable value.
                    DataStore varVds = XMLUtil.xmlStringToDataObject(nvarValue).getDataStore("vards");                
                    o = varVds;
                }
                else if("dataobject".equals(varType))
                {
                    String nvarValue = vdsBV.getClobAsString(m, "varvalue_clob");
                    // The whole parsed object from the clob becomes the variable value.
                    DataObject varVdo = XMLUtil.xmlStringToDataObject(nvarValue);
                    o = varVdo;
                }
                else
                    throw new AppException("任务流转时出错：变量["+varName+"]的类型不合法。");
                // Each value is set as a local variable on this execution rather than on the
                // process instance, so it stays scoped to this branch.
                runService.setVariableLocal(eid, varName, o);
            }
        }      
    }
}
