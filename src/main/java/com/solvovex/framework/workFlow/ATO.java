/*
 * Base class for automatic task objects. doATMethod reads a task's atoworkflag from bpzone.ti_view
 * and, unless it is "1", does the following: it marks the task as running in bpzone.ti_addition,
 * calls the subclass's autoExcuteMethod and writes back the returned workFlag and report. When a
 * step throws, it writes status "2" with an error text instead. Subclasses build their result with
 * setReport and can create other business objects with the new* helpers.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <br>Class Name   : ATO
 * <br>Description  : ATO父类，所有的ATO必须继承此类，在数据库的缺省连接中操作数据。
 */
public abstract class ATO
{
	/** 继承ATO方法可直接使用Sql对象。 */
	public Sql sql = new Sql();
	
	
    /**
     * ATO的执行入口
     * @param tid 待办任务ID
     * @param cuser 用户信息
     * @throws AppException 
     */
	public final void doATMethod(String tid,CurrentUser cuser) throws AppException
    {	
		// A null or empty tid is rejected before any database access.
		if(tid == null || "".equals(tid))
		{
			throw new AppException("执行doATMethod时出错：入参tid为空。");
		}
		Transaction tm = TransactionManager.getTransaction();
		int tmFlag = 0;
		try
		{
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			sqlBF.append("select t.atoworkflag from bpzone.ti_view t where t.tid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore tmpds = sql.executeQuery();
			// When there is no row for the tid, nothing runs and nothing is written.
			if(tmpds!=null && tmpds.rowCount()!=0)
			{
				String atoworkflag = tmpds.getString(0, "atoworkflag");
				// Any value other than "1", including null, lets the task run; "0", "2" and "4"
				// all lead to execution.
				if (atoworkflag == null||!"1".equals(atoworkflag))
				{
					// The in-progress status "4" is committed on its own before the work starts,
					// so it stays written even if the later steps roll back.
					tmFlag = tm.begin();
					updateATOExeStatus("4","任务正在执行，请耐心等待...", tid);
					tm.commit();
					PRBean prBean = autoExcuteMethod(tid,cuser);
					String workFlag = prBean.getWorkFlag();
					String reportText = prBean.getReportText();
					updateATOExeStatus(workFlag,reportText, tid);
					// The value begin() returned decides how the final commit is done: 1 uses
					// commitWithoutStart, and any other value uses commit.
					if(tmFlag==1)
		    			tm.commitWithoutStart();
		    		else
		    			tm.commit();
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			// Rolls back whatever the failing step left uncommitted. The code then records status
			// "2" with the error text and commits that separately.
			tm.rollback();
			String errorMsg;
			// A BusinessException contributes only its message. Any other exception contributes
			// the full stack trace of its cause, or of itself when it has no cause.
			if(e instanceof BusinessException)
			{
				errorMsg = e.getMessage();
			}else
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				Throwable e1 = e.getCause();
				if (e1 == null)
					e.printStackTrace(pw);
				else
					e1.printStackTrace(pw);
				errorMsg =  sw.toString();
			}
			updateATOExeStatus("2",errorMsg, tid);
			if(tmFlag==1)
    			tm.commitWithoutStart();
    		else
    			tm.commit();
		}
    }
	
	/**
	 * BPO方法，返回BPO对象
	 * @param clazz 业务类的class
	 * @return BPO业务对象
	 */
	protected <T extends BPO> T newBPO(Class<T> clazz) 
	{
		// Unlike the other helpers, a failed instantiation here throws IllegalStateException
		// instead of returning null.
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return clazzObj;
	}
	
	/**
	 * ACO方法，返回ACO对象
	 * @param clazz 业务类的class
	 * @return ACO业务对象
	 */
	protected <T extends ACO> T newACO(Class<T> clazz) 
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
	
	/**
	 * BKO方法，返回BKO对象
	 * @param clazz 业务类的class
	 * @return BKO业务对象
	 */
	protected <T extends BKO> T newBKO(Class<T> clazz) 
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
	
	/**
	 * WSO方法，返回WSO对象
	 * @param clazz 业务类的class
	 * @return WSO业务对象
	 */
	protected <T extends WSO> T newWSO(Class<T> clazz) 
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
	
	/**
	 * SACO方法，返回SACO对象Clazz
	 * @return T
	 */
	protected <T extends SACO> T newSACO(Class<T> clazz) 
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}
        
	/**
	 * PRBean方法：设置返回报告
	 * @param workFlag 入参 执行标志，只能为0或1
	 * @param reportText 入参 返回报告
	 * @return prBean 执行标志以及相应报告
	 */		
	public PRBean setReport(String workFlag,String reportText) throws AppException
	{
		// Only "0" or "1" is accepted, so a report built here never carries the "2" or "4" values
		// that doATMethod writes itself.
		if (!"0".equals(workFlag) && !"1".equals(workFlag))
		{
			throw new AppException("PRBean对象的workFlag值只能为0或1。");
		}
		PRBean prBean = new PRBean();
		prBean.setWorkFlag(workFlag);
		prBean.setReportText(reportText);
		return prBean;
	}
		
	/**
     * ATO抽象方法，由doATMethod调用
     * @param tid 待办任务ID
     * @param cuser 用户信息
     * @return ATO执行结果
     * @throws AppException 
     * @throws BusinessException 
     */
	protected abstract PRBean autoExcuteMethod(String tid,CurrentUser cuser) throws AppException,BusinessException;
	
	private int updateATOExeStatus(String workFlag,String reportText,String tid) throws AppException
	{
		String s = null;
		// Texts longer than 1000 characters are cut to their first 990. For example, a
		// 1500-character report is stored as 990 characters, while one of exactly 1000 is stored
		// unchanged. reportText must not be null, because length() is called on it.
		if (reportText.length() > 1000)
		{
			s = reportText.substring(0, 990);
		}else
		{
			s = reportText;
		}
		sql.setSql(" update bpzone.ti_addition set atoworkflag = ?, atoexetime = ? , atoreport = ? where tid = ? ");
		sql.setString(1, workFlag);
		sql.setDateTime(2, DateUtil.getDBTime());
		sql.setString(3, s);
		sql.setString(4, tid);
		return sql.executeUpdate();
	}
	
}
