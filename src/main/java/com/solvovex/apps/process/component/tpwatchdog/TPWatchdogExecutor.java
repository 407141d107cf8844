/*
 * Runs the timeout-handling step for one workflow task, identified by tid, and reports the outcome
 * as an MSGBean carrying one of the three codes declared below. executeWatchdog looks the task up
 * in bpzone.ti_addition and reads the watchdog class, method, appid and allowed pathkeys
 * configured for its tpid. It then calls that class through invokeTPWatchdogClass, either locally
 * by reflection or through a local service client. The returned pathkey picks the next step: an
 * empty one records a waiting state, and a configured one submits the task as an anonymous user
 * and then runs automatic steps. Any exception rolls back, is recorded by logException in the same
 * transaction, is committed, and is then rethrown.
 */
package com.solvovex.apps.process.component.tpwatchdog;

import com.solvovex.apps.process.bean.MSGBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TPWatchdogExecutor  {

	/**
	 * These strings are returned as MSGBean codes by executeWatchdog, one for each way it can
	 * return normally.
	 */
	public static String TPWATCHDOG_CODE_RWBCL = "1"; //任务已被处理。按任务号查询不到任务信息
	public static String TPWATCHDOG_CODE_DDZXJG = "2"; //等待执行结果。调用WatchdogClass的WatchdogMethod，其返回值中包含pathkey，但pathkey为空
	public static String TPWATCHDOG_CODE_ZXCG = "3"; //执行成功。任务执行成功

	/**
	 * 执行任务的超时处理（TPWatchdog）逻辑
	 * @param tid :待执行的任务号
	 * @return :返回执行结果。如果任务已经被处理，返回的是TPWATCHDOG_CODE_RWBCL；如果成功调用超时方法，并返回稍后执行的信息，返回的是TPWATCHDOG_CODE_DDZXJG；如果执行完成任务，返回的是TPWATCHDOG_CODE_ZXCG。
	 * @throws Exception :如果传入参数出错、环节参数设置出错、调用方法出错等，会抛异常
	 */
	public MSGBean executeWatchdog(String tid) throws Exception  {
		// The transaction is opened before the try so that every exit path, including the catch
		// block, can finish it, and the value from begin() chooses between commitWithoutStart and
		// commit at each exit.
		Transaction tm = TransactionManager.getTransaction();
		int tmflag = tm.begin();
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		String tpwatchdog_class;
		String tpwatchdog_method;
		String piid;
		DataObject resultDo;
        try {

    		// The check sits inside the try, so an empty tid also goes through the catch block's
    		// rollback and logging before the exception reaches the caller.
    		if(tid==null || "".equals(tid)) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u5165\u53c2tid\u4e3a\u7a7a\u3002");
    		
    		//查询需要执行超时处理逻辑的任务信息，包括任务编号tid、eid、piid、环节标识tpid
        	sqlBF.setLength(0);
        	sqlBF.append("select t.tid, t.eid, t.piid, t.tpid   ");
        	sqlBF.append("from bpzone.ti_addition t  ");
        	sqlBF.append("where t.tid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, tid);
            // Only row 0 of the result is read below; a tid is looked up by equality, so any
            // further rows are ignored.
            DataStore tmpds = sql.executeQuery();
            //如果在bpzone.ti_addition中查询不到，说明任务已经被处理，返回任务已处理消息
            if(tmpds==null || tmpds.rowCount() == 0) {
            	MSGBean mbean = new MSGBean();
            	mbean.setCode(TPWATCHDOG_CODE_RWBCL);
                mbean.setMsg_text("\u4efb\u52a1\u53f7\u4e3a["+tid+"]\u7684\u4efb\u52a1\u5df2\u7ecf\u88ab\u5904\u7406\u3002");
                if(tmflag == 1)tm.commitWithoutStart();
                else tm.commit();
                return mbean;
            }

            //取出tpid环节上配置的tpwatchdog属性信息
            String tpid = tmpds.getString(0, "tpid");
            // All four watchdog settings come from the tpid's TDBean, and the checks below reject
            // any empty one before anything is invoked, so a misconfigured step fails without
            // touching the target class.
            TDBean tdBean = TDBean.createTDBean(tpid);
            tpwatchdog_class =  tdBean.getTpWatchdogClass();
            tpwatchdog_method =  tdBean.getTpWatchdogMethod();
            String tpwatchdog_appid = tdBean.getTpWatchdogAppid();
            List<String> tpwatchdog_pathkey_list = tdBean.getTpWatchdogPathkey();
            if(tpwatchdog_class==null || "".equals(tpwatchdog_class)) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u4efb\u52a1["+tpid+"]\u4e0a\u914d\u7f6e\u7684TPWatchdogClass\u4e3a\u7a7a\u3002");
            if(tpwatchdog_method==null || "".equals(tpwatchdog_method)) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u4efb\u52a1["+tpid+"]\u4e0a\u914d\u7f6e\u7684TPWatchdogMethod\u4e3a\u7a7a\u3002");
            if(tpwatchdog_appid==null || "".equals(tpwatchdog_appid)) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u4efb\u52a1["+tpid+"]\u4e0a\u914d\u7f6e\u7684TPWatchdogAppid\u4e3a\u7a7a\u3002");
            if(tpwatchdog_pathkey_list == null || tpwatchdog_pathkey_list.size()==0) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u4efb\u52a1["+tpid+"]\u4e0a\u914d\u7f6e\u7684TPWatchdogPathkey\u4e3a\u7a7a\u3002");

            //调用执行超时处理任务的类和方法
            piid = tmpds.getString(0, "piid");
            
            
            // The eid and piid from the task row are passed through so the called method can
            // identify the task's context, not only its tid.
            resultDo = invokeTPWatchdogClass(tid, tmpds.getString(0, "eid"), piid, tpwatchdog_class, tpwatchdog_method, tpwatchdog_appid);
            // A result must exist and must contain the key pathkey even when its value is empty; a
            // missing key is an error, while an empty value means "wait".
            if(resultDo==null ) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u8c03\u7528\u65b9\u6cd5["+tpwatchdog_class+"."+tpwatchdog_method+"]\u7684\u8fd4\u56de\u503c\u4e3a\u7a7a\u3002");
            if(!resultDo.containsKey("pathkey")) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u8c03\u7528\u65b9\u6cd5["+tpwatchdog_class+"."+tpwatchdog_method+"]\u7684\u8fd4\u56de\u503c\u4e0d\u5408\u6cd5\uff0c\u8fd4\u56de\u503c\u4e2d\u6ca1\u6709\u5173\u952e\u5b57pathkey\u3002");

            //处理超时处理方法执行任务的返回值。pathkey为空说明没有执行完，则该方法应该被再次执行；如果不为空，则以这个为pathkey继续提交任务
            String pathkey = resultDo.getString("pathkey");
            // An empty or null pathkey selects the waiting path; for example a result of
            // {"pathkey":""} returns code "2" and leaves the task unsubmitted so the method can be
            // called again later.
            if(pathkey==null || "".equals(pathkey)) { //不能提交任务，需要再次调用excuteWatchdog方法
            	//进入TPWatchdog等待状态
            	tm.rollback();
            	sqlBF.setLength(0);
                // The run did not fail, so any error text stored for this tid by an earlier failed
                // attempt is removed.
                sqlBF.append("delete from bpzone.ti_tpwatchdog_error_log t where t.tid=? "); //删除错误信息表中对应的错误信息
                sql.setSql(sqlBF.toString());
                sql.setString(1, tid);
                sql.executeUpdate();
            	sqlBF.setLength(0);
                sqlBF.append("update bpzone.ti_addition    "); //更新进入TPWatchdog等待执行结果前线程执行时间和状态
                sqlBF.append("set tpwatchdog_workflag='1', tpwatchdog_worktime=? ");
                sqlBF.append("where tid=? ");
                sql.setSql(sqlBF.toString());
				// The timestamp comes from DateUtil.getDBTime, the same source logException uses
				// when it stamps a failure.
				sql.setDateTime(1, DateUtil.getDBTime());
				sql.setString(2, tid);
				sql.executeUpdate();
            	if(tmflag == 1)tm.commitWithoutStart();
            	else tm.commit();
                MSGBean mbean = new MSGBean();
                mbean.setCode(TPWATCHDOG_CODE_DDZXJG);
                mbean.setMsg_text("\u4efb\u52a1\u53f7\u4e3a["+tid+"]\u7684\u4efb\u52a1\u7b49\u5f85\u6267\u884c\u7ed3\u679c\u3002");
                mbean.setMsg_detail("\u4efb\u52a1\u53f7\u4e3a["+tid+"]\u7684\u4efb\u52a1\u8c03\u7528\u65b9\u6cd5["+tpwatchdog_class+"."+tpwatchdog_method+"]\u7684\u8fd4\u56de\u503c\u4e3a\uff1a"  
                                     +resultDo.toJSON()
                                     +"\uff0c\u8fd4\u56de\u7ed3\u679c\u4e2dpathkey\u4e3a\u7a7a\uff0c\u9700\u8981\u7ee7\u7eed\u7b49\u5f85\u6267\u884c\u7ed3\u679c\u3002");
                return mbean;
            }
            //进入提交任务处理流程，如果pathkey非法，需要报错；
            else { //提交任务
            	//判断pathkey是否合法
            	if(!tpwatchdog_pathkey_list.contains(pathkey)) throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a\u8c03\u7528\u65b9\u6cd5["+tpwatchdog_class+"."+tpwatchdog_method+"]\u7684\u8fd4\u56de\u503c\u4e2d\u7684pathkey\u672a\u5728BPFactory\u4e2d\u5b9a\u4e49\uff0c\u8fd4\u56de\u503c\u4e3a\uff1a"  
                                                                                 +resultDo.toJSON()
                                                                                 +"\uff0cBPFactory\u4e2d\u5b9a\u4e49\u7684\u503c\u4e3a\uff1a"
                                                                                 +tpwatchdog_pathkey_list.toString()
                                                                                 +"\u3002");
            	//将任务强制抢占给anonymous用户
            	wfAPI.forceClaimTask(tid, "anonymous");
            	//在anonymous用户的身份下，调用default业务区的submitUTWhenTPWathdogDone方法，以anonymous用户向下提交任务
            	SubmitUTBPO sbpo = new SubmitUTBPO();
            	// Only tid and pathkey are passed on; submitUTWhenTPWathdogDone in the DEFAULT_BIZ
            	// area receives them through doMethod under the user built below.
            	DataObject sumitUTPara = new DataObject();
            	sumitUTPara.put("tid", tid);
            	sumitUTPara.put("pathkey", pathkey);
            	// The user is built here instead of being taken from a caller, so the submit does
            	// not depend on who triggered the watchdog.
            	CurrentUser cuser = new CurrentUser();
            	cuser.setUserid("Anonymous");
            	cuser.setUsername("TPWathdog\u6267\u884c");
            	sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUTWhenTPWathdogDone", sumitUTPara, cuser);
            }
            //提交任务结束
            
            if(tmflag == 1)tm.commitWithoutStart();
        	else tm.commit();
        	
        }catch(Exception e) {
        	// The rollback drops the partial work of the failed attempt, and the commit that
        	// follows logException persists only the error flag and error text before the
        	// exception is rethrown.
        	tm.rollback();
        	logException(tid, e);
        	if(tmflag == 1)tm.commitWithoutStart();
        	else tm.commit();
        	
        	//将异常继续抛出
        	throw e;
        }

		//任务提交完成后，执行流程的自动环节
        ProcessUtil.doAT(piid);
		
        //返回成功消息
        MSGBean mbean = new MSGBean();
        // This point is reached only after the submit path committed and ProcessUtil.doAT
        // finished; doAT runs outside the try, so its failures are not written by logException.
        mbean.setCode(TPWATCHDOG_CODE_ZXCG);
        mbean.setMsg_text("\u4efb\u52a1\u53f7\u4e3a["+tid+"]\u7684\u4efb\u52a1\u6267\u884c\u5b8c\u6210\u3002");
        // The detail embeds the called method's full result as JSON so the chosen pathkey can be
        // seen in the message.
        mbean.setMsg_detail("\u4efb\u52a1\u53f7\u4e3a["+tid+"]\u7684\u4efb\u52a1\u8c03\u7528\u65b9\u6cd5["+tpwatchdog_class+"."+tpwatchdog_method+"]\u7684\u8fd4\u56de\u503c\u4e3a\uff1a"  
                             +resultDo.toJSON()
                             +"\uff0c\u5f53\u524d\u4efb\u52a1\u88ab\u63d0\u4ea4\uff0c\u6d41\u7a0b\u6d41\u8f6c\u3002");
        return mbean;
    }  
    
    /**
     * 调用环节上配置的超时处理类和方法：本应用内的类直接反射调用，其他应用的类通过服务调用
     * @param tid 任务号
     * @param eid eid
     * @param piid piid
     * @param tpwatchdog_class 调用类
     * @param tpwatchdog_method 调用类的方法
     * @param tpwatchdog_appid 调用类的appid
     * @return 调用结果集
     * @throws AppException 异常
     * @throws BusinessException 异常
     */
    private DataObject invokeTPWatchdogClass(String tid, String eid, String piid, String tpwatchdog_class, String tpwatchdog_method, String tpwatchdog_appid) throws AppException, BusinessException {
        // The same three keys are sent on both call paths; the remote path adds the class and
        // method names to this object.
        DataObject watchdogPara = new DataObject();
        watchdogPara.put("tid", tid);
        watchdogPara.put("eid", eid);
        watchdogPara.put("piid", piid);

        // Classes of this application, or of an appid equal to "SEFSupportApp", are called
        // in-process; any other appid is routed through a service.
        if (tpwatchdog_appid.equals(BusinessNames.APPID) || tpwatchdog_appid.equals("SEFSupportApp")) {
            try {
                // The class needs a no-argument constructor, since a new instance is created on
                // each call, and the method must be declared in that class itself with a single
                // DataObject parameter, because getDeclaredMethod does not search superclasses.
                Class<?> wsoClass = Class.forName(tpwatchdog_class);
                Method method = wsoClass.getDeclaredMethod(tpwatchdog_method, DataObject.class);
                // The returned object is cast to DataObject, so the configured method must return
                // that type or null.
                return (DataObject) method.invoke(wsoClass.newInstance(), new Object[]{watchdogPara});
            } catch (SecurityException e) {
                // Each reflection failure is wrapped in an AppException whose message carries the
                // original exception's text.
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            } catch (IllegalArgumentException e) {
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            } catch (ClassNotFoundException e) {
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            } catch (NoSuchMethodException e) {
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            } catch (IllegalAccessException e) {
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            } catch (InvocationTargetException e) {
                // The exception thrown by the configured method is unwrapped so its own
                // BusinessException or AppException reaches the caller unchanged, and any other
                // cause is wrapped in an AppException.
                Throwable t = e.getCause();
                if (t instanceof BusinessException) {
                    throw (BusinessException) t;
                } else if (t instanceof AppException) {
                    throw (AppException) t;
                } else {
                    throw new AppException(t);
                }
            } catch (InstantiationException e){
                throw new AppException("\u8c03\u7528TPWatchdogExecutor.executeWatchdog\u51fa\u9519\uff1a" + e);
            }
        } else {
            // The target class and method names travel as parameters, and the service name is the
            // appid plus a suffix; for appid "X" the call goes to service "X_AFSService",
            // operation "doWatchdog".
            watchdogPara.put("wsoFullName", tpwatchdog_class);
            watchdogPara.put("wsoMethodName", tpwatchdog_method);
            return LocalServiceClient.invokeService(tpwatchdog_appid + "_AFSService", "doWatchdog", watchdogPara);
        }
    }
    
    /**
     * Records a failed run for tid: it marks the ti_addition row with workflag '2' and the current
     * database time, then stores the stack trace in ti_tpwatchdog_error_log; it runs inside the
     * caller's transaction and commits nothing itself.
     */
    private void logException(String tid, Exception e) throws AppException {
    	//如果执行出错， tpwatchdog_workflag属性改为2
		StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        
    	// A null exception still produces a row, with fixed text in place of a stack trace.
    	String errText = null;
    	if (e==null) errText="\u5728PWatchdogExecutor.executeWatchdog\u4e2d\u8bb0\u5f55\u5f02\u5e38\u4fe1\u606f\u65f6\u51fa\u9519\uff1a\u4f20\u5165\u7684\u5f02\u5e38\u4fe1\u606f\u4e3a\u7a7a";
		else{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// When the exception has a cause, only the cause's stack trace is stored, not the
			// wrapper's.
			Throwable e1 = e.getCause();
			if(e1==null) e.printStackTrace(pw);
			else e1.printStackTrace(pw);
			errText = sw.toString();
		}
		
	    //向数据库ti_addition表对应的记录中设置错误标记
		sqlBF.setLength(0);
        sqlBF.append("update bpzone.ti_addition t   ");
		sqlBF.append("set tpwatchdog_workflag='2', tpwatchdog_worktime=? ");
		sqlBF.append("where tid=? ");

		sql.setSql(sqlBF.toString());
		sql.setDateTime(1, DateUtil.getDBTime());
		sql.setString(2, tid);

		sql.executeUpdate();
		
		//向数据库ti_tpwatchdog_error_log表对应的记录中写入异常信息
		//先更新已有的错误信息，没有则插入一条（防止该表中该任务的错误信息堆积起来）
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ti_tpwatchdog_error_log   ");
		sqlBF.append("set tpwathcdog_error_txt=?, tpwathcdog_error_time=?  ");
		sqlBF.append("where tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setClob(1, errText);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setString(3, tid);
		// executeUpdate returns the number of rows changed, so zero means there is no row for this
		// tid yet and the insert below creates it.
		int count = sql.executeUpdate();
		if(count==0){
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.ti_tpwatchdog_error_log (tid, tpwathcdog_error_txt, tpwathcdog_error_time)  ");
			sqlBF.append("                                    values (? ,  ?,         ?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			sql.setClob(2, errText);
			sql.setDateTime(3, DateUtil.getDBTime());
			sql.executeUpdate();
		}
    }

}
