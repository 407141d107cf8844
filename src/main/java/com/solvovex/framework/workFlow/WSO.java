/*
 * Base class for workflow service objects that run a named method of the concrete subclass inside
 * a database transaction. Each doSTMMethod overload opens a call-trace node, stores the user, gets
 * a Transaction, calls begin(), invokes the target by reflection, and commits when begin returned
 * 1. On any exception it rolls back when begin returned 1, then closes the trace node in finally.
 * Reflection failures become AppException, while BusinessException and AppException thrown by the
 * target pass through unchanged.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class WSO extends AbstractTrancationObject {
    /**
     * Creates an instance through the accessible no-argument constructor. On
     * InstantiationException or IllegalAccessException it prints the trace and returns null, so
     * callers must check for null; exceptions thrown by the constructor itself are not caught
     * here.
     */
    protected <T extends ACO> T newACO(Class<T> clazz){
    T clazzObj=null;
    try {
            clazzObj= clazz.newInstance();
    } catch (InstantiationException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    }
    return clazzObj;
}protected <T extends SACO> T newSACO(Class<T> clazz){
      T clazzObj=null;
      try {
              clazzObj= clazz.newInstance();
      } catch (InstantiationException e) {
          e.printStackTrace();
      } catch (IllegalAccessException e) {
          e.printStackTrace();
      }
      return clazzObj;
  }
    /**
     * getDeclaredMethod ignores inherited methods, so the target must be declared directly on the
     * runtime class, take exactly one DataObject and return a PRBean. A "dbName" entry in para
     * selects the transaction; without it, null is passed.
     */
    public PRBean doSTMMethod(String pMethodName, DataObject para, CurrentUser user)       throws Exception {
        PRBean prbean;
        CallStackTracer.startNode(this.getClass().getName(), pMethodName);
        setUser(user);
        String dbName = null;
        if (para.containsKey("dbName"))
            dbName = para.getString("dbName");

        Transaction tm = TransactionManager.getTransaction(dbName);
        int tmFlag = 0;    //0 - 表示不需要手动开启事务；1 - 表示需要手动开启事务。
        try {
            try {
                // The value from begin decides ownership: only a 1 makes this call commit or roll
                // back. If begin itself throws, tmFlag is still 0 and nothing is rolled back.
                tmFlag = tm.begin();

                Method method = this.getClass().getDeclaredMethod(pMethodName,new Class[]{DataObject.class});
                // A return value that is not a PRBean raises ClassCastException, which the outer
                // catch still handles with a rollback.
                prbean = (PRBean) method.invoke(this,new Object[]{para});

                if (tmFlag == 1)
                    tm.commitWithoutStart();
            } catch (SecurityException e) {
                throw new AppException(e);
            } catch (NoSuchMethodException e) {
                throw new AppException(e);
            } catch (IllegalArgumentException e) {
                throw new AppException(e);
            } catch (IllegalAccessException e) {
                throw new AppException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the target's own exception so callers see the business or application
                // error rather than the reflection wrapper; any other cause is wrapped in
                // AppException.
                Throwable t = e.getCause();
                if (t instanceof BusinessException) {
                    throw (BusinessException) t;
                }
                if (t instanceof AppException) {
                    throw (AppException) t;
                }
                throw new AppException(t);
            }
        } catch (Exception e) {
            // Every failure lands here, including a failed commit or a reflection error mapped
            // above. A rollback failure replaces the original exception with a new AppException
            // that carries only the rollback message.
            if (tmFlag == 1) {
                try {
                    tm.rollbackWithoutStart();
                } catch (AppException ae) {
                    throw new AppException("事务回滚出错！" + ae.getMessage());
                }
            }
            // Rethrows the same object, so a BusinessException from the target reaches the caller
            // as a BusinessException.
            throw e;
        } finally {
            CallStackTracer.endNode();
        }
        return prbean;
    }

    /**
     * Same transaction and exception handling as the DataObject overload, but the target takes
     * three Strings (tid, eid, piid) and must return a DataObject.
     */
    public DataObject doSTMMethod(String pMethodName, String tid, String eid, String piid, CurrentUser user) throws java.lang.Exception {
        DataObject dataobj;
        CallStackTracer.startNode(this.getClass().getName(), pMethodName);
        setUser(user);
        String dbName = null;

        // dbName is never assigned in this overload, so getTransaction always receives null.
        Transaction tm = TransactionManager.getTransaction(dbName);
        try {
            int tmFlag = 0;    //0 - 表示不需要手动开启事务；1 - 表示需要手动开启事务。
            try {
                try {
                    tmFlag = tm.begin();

                    Method method = this.getClass().getDeclaredMethod(pMethodName,
                            new Class[]{String.class, String.class, String.class});
                    dataobj = (DataObject) method.invoke(this,
                            new Object[]{tid, eid, piid});

                    if (tmFlag == 1)
                        tm.commitWithoutStart();
                } catch (SecurityException e) {
                    throw new AppException(e);
                } catch (NoSuchMethodException e) {
                    throw new AppException(e);
                } catch (IllegalArgumentException e) {
                    throw new AppException(e);
                } catch (IllegalAccessException e) {
                    throw new AppException(e);
                } catch (InvocationTargetException e) {
                    Throwable t = e.getCause();
                    if (t instanceof BusinessException) {
                        throw (BusinessException) t;
                    }
                    if (t instanceof AppException) {
                        throw (AppException) t;
                    }
                    throw new AppException(t);
                }
            } catch (Exception e) {
                if (tmFlag == 1) {
                    try {
                        tm.rollbackWithoutStart();
                    } catch (AppException ae) {
                        throw new AppException("事务回滚出错！" + ae.getMessage());
                    }
                }
                throw e;
            }
        } finally {
            CallStackTracer.endNode();
        }
        return dataobj;
    }

    /**
     * Only "0" or "1" pass. For example, null, "" or "2" throw AppException before any PRBean is
     * built.
     */
    public PRBean setReport(String workFlag, String reportText) throws AppException {
        if (!("0".equals(workFlag) || "1".equals(workFlag))) {
            throw new AppException("PRBean对象的workFlag值只能为0或1。");
        }
        PRBean prBean = new PRBean();
        prBean.setWorkFlag(workFlag);
        prBean.setReportText(reportText);
        return prBean;
    }
    /**
     * Returns false for every input; the method is not final, so a subclass can supply its own
     * check.
     */
    public boolean canNewProcess(String bljgid,String biz,String pdid)
    {

        return false;
    }
    /**
     * Returns the empty string for any piid unless a subclass overrides it.
     */
    public String getPolabel(String piid)
    {

        return "" ;

    }

    /*
    * 该方法抛出业务异常，异常消息为msg
    * */
    public void bizException(String msg) throws BusinessException {
        throw new BusinessException(msg);
    }
    /*
    * 该方法抛出业务异常，异常消息为msg，业务异常类型stateFlag
    * */
    public void bizException(int stateFlag, String msg) throws BusinessException{
        throw new BusinessException(stateFlag,msg);
    }

    public abstract DataObject getProcessVarFromWS(DataObject para) throws Exception;

    public abstract DataObject getWSData(DataObject para) throws Exception;

}
