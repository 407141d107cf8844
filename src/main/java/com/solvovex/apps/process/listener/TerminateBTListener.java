/*
 * Marks the btlist record named by the process variable _process_btid as terminated, inside a
 * framework transaction. An AppException is written to the exception log and committed with the
 * transaction. Any other exception is only printed, so notify never throws to the engine.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

/**
 * 将btlist中对应记录置为终止状态的监听器
 */
public class TerminateBTListener implements ExecutionListener {
  private static final long serialVersionUID = 1L;

  public void notify(DelegateExecution execution){
	  try{
		  Transaction tm=TransactionManager.getTransaction();
		  int tmflag=tm.begin();
		  try{
			  terminateBTListener(execution);
		  }catch (AppException e) {
			  e.printStackTrace();
			  ListenerExceptionLog lel = new ListenerExceptionLog();
			  lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(), "TerminateBTListener", e);
		  }finally{
			if(tmflag==1)
				tm.commitWithoutStart();
			else
				tm.commit();
		  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  } 

  /**
  * 将btid对应的记录置为终止状态
  * @param execution
  * @throws AppException 
  */
 private void terminateBTListener(DelegateExecution execution) throws AppException {
  // Auto-unboxing requires an Integer: a null value or another type throws, which the outer catch
  // prints and swallows, skipping the exception log.
  int _process_btid = (Integer) execution.getVariable("_process_btid");
  Sql sql = new Sql();
  StringBuffer sb = new StringBuffer();
  sb.append(" update bpzone.btlist  ");
  sb.append(" set isterminate=? ");
  sb.append(" where btid=? ");
  sql.setSql(sb.toString());
  sql.setString(1, BTConstants.BT_ISTERMINATE_YES);//1为终止状态
  sql.setInt(2, _process_btid);
  sql.executeUpdate();
 }

}
