/*
 * Sets up the bookkeeping rows and variables for a process instance when the engine fires this
 * execution listener. notify opens a transaction and runs dealCalleeSeedListener, which picks a
 * path from the execution's variables. An instance seeded with _process_calleeseed copies the seed
 * and the caller's data in, and links its ei_addition and ei_callback rows to the caller's
 * execution. An instance with neither seed gets a fresh root ei_addition row. Both paths then
 * write pi_addition and pi_hi_addition rows and register POs from the PDA configuration, which
 * read the _process_* variables, so variable copying must come first.
 */
package com.solvovex.apps.process.listener;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.util.Iterator;
import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class DealCalleeSeedListener implements ExecutionListener
{
    private static final long          serialVersionUID = 1L;
    WorkflowAPI                        wfAPI            = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * No exception reaches the engine: listener failures are logged and swallowed in the inner
     * catch, and anything else, including a failure of the logger or of the commit, is only
     * printed by the outer catch.
     */
    @Override
    public void notify(DelegateExecution execution)
    {
        try
        {
            Transaction tm      = TransactionManager.getTransaction();
            int         tmflag  = tm.begin();

            try
            {
                dealCalleeSeedListener(execution);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	// The failure is stored in ei_listener_exception under this execution id; because
            	// the finally block commits, that log row is kept along with any inserts that
            	// succeeded before the exception.
            	ListenerExceptionLog lel = new ListenerExceptionLog();
            	lel.recordEiListenerExceptionLog(execution.getId(), execution.getProcessInstanceId(), "DealCalleeSeedListener", e);
            }
            finally
            {
                // The flag returned by begin() selects the closing call: 1 leads to
                // commitWithoutStart, any other value to commit.
                if (tmflag == 1)
                {
                    tm.commitWithoutStart();
                }
                else
                {
                    tm.commit();
                }
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * The seed variable decides the path; when only _process_cmiseed is present neither branch
     * runs, so no addition rows are written and no POs are registered here.
     */
    private void dealCalleeSeedListener(DelegateExecution execution) throws Exception
    {
        DataObject calleeSeed  = (DataObject) execution.getVariable("_process_calleeseed");

        if (calleeSeed == null)
        {
            //如果calleeSeed为空，再看是否存在cmiseed
            DataObject seedPara = (DataObject) execution.getVariable("_process_cmiseed");

            if (seedPara == null)
            {
                //两种入口的初始数据都不存在，按普通流程初始化附加数据
                setCommonAddition(execution);
            }
        }
        else
        {
            setCATAddition(execution);
        }
    }

    /**
     * For a called instance, _process_callereid in the seed names the caller's execution, whose
     * ei_addition and ei_callback rows are the sources for this execution's copies.
     */
    private void setCATAddition(DelegateExecution execution) throws Exception
    {
        DataObject calleeSeed            = (DataObject) execution.getVariable("_process_calleeseed");
        Sql        sql                    = new Sql();
        StringBuffer sqlBF                    = new StringBuffer();

        String       _process_callereid = calleeSeed.getString("_process_callereid");

        sqlBF.setLength(0);
        // The new row is derived from the caller's row: rootpiid is inherited, and this execution
        // id plus a dot is appended to the caller's ancestoreid, so ancestor '.e1.' with execution
        // id 'e7' becomes '.e1.e7.'. If no caller row matches, nothing is inserted.
        sqlBF.append("INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid, createtime ) ");
        sqlBF.append("SELECT ? eid, t.rootpiid, t.ancestoreid||?||'.' ancestoreid, ? createtime ");
        sqlBF.append("FROM bpzone.ei_addition t  ");
        sqlBF.append("WHERE t.eid=? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, execution.getId());
        sql.setDateTime(3, DateUtil.getDBTime());
        sql.setString(4, _process_callereid);
        sql.executeUpdate();
       
        //把calleeSeed中的各项数据初始化到子流程上来
        Iterator<String> iterator = calleeSeed.keySet().iterator();

        // Every seed entry becomes a process variable of this execution, overwriting any existing
        // value under the same key.
        while (iterator.hasNext())
        {
            String key    = iterator.next();
            Object varlue = calleeSeed.get(key);
            execution.setVariable(key, varlue);
        }

        // pdaid is read from the execution after the seed copy and put into the seed, so
        // genCreatePIPara receives it as part of its input.
        ProcessBPO bpo        = new ProcessBPO();
        // 取流程变量pdaid
        String     pdaid      = (String) execution.getVariable("pdaid");
        // 把pdaid放入calleeSeed
        calleeSeed.put("pdaid", pdaid);

        // 调用业务方法生成创建流程实例的参数
        DataObject variables        = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "genCreatePIPara", calleeSeed,new CurrentUser());
        // These values are applied after the seed values, so on a shared key they take precedence.
        Iterator<String> iteratorPara = variables.keySet().iterator();

        while (iteratorPara.hasNext())
        {
            String key    = iteratorPara.next();
            Object varlue = variables.get(key);
            execution.setVariable(key, varlue);
        }

        //将主流程存在的桌面调整js拷贝到子流程来
        String callerpiid = variables.getString("_process_callerpiid");

        // The check is made on the caller's instance id; when it holds, both the script and its
        // jsp are copied, and _process_desktopadjustjs_piid records which instance they came from.
        if (ProcessUtil.containsEVarByEid(callerpiid, "_process_desktopadjustjs"))
        {
            String _process_desktopadjustjsp = (String) ProcessUtil.getRunTEEVarByPiid(callerpiid, "_process_desktopadjustjsp");
            String _process_desktopadjustjs  = (String) ProcessUtil.getRunTEEVarByPiid(callerpiid, "_process_desktopadjustjs");
            execution.setVariable("_process_desktopadjustjs_piid", callerpiid);
            execution.setVariable("_process_desktopadjustjsp", _process_desktopadjustjsp);
            execution.setVariable("_process_desktopadjustjs", _process_desktopadjustjs);
        }

        // These run only after the variable copies above, since they read _process_pdid,
        // _process_pdaid, _process_standard_pdid, _process_appid, biz and bljgid from the
        // execution.
        initPiAddition(execution);
        initPiHiAddition(execution);
        initPO(execution);

        sqlBF.setLength(0);
        // Copies the caller's ei_callback values under this execution id; the same Sql object is
        // reused with a new statement and new parameters.
        sqlBF.append("insert into bpzone.ei_callback (eid,desktopadjustjsp,desktopadjustjs) ");
        sqlBF.append("SELECT ?,t.desktopadjustjsp,t.desktopadjustjs ");
        sqlBF.append("from bpzone.ei_callback t ");
        sqlBF.append("where t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, _process_callereid);
        sql.executeUpdate();
    }

    /**
     * With no seed, the execution is its own root: rootpiid is the execution id, and ancestoreid
     * is that id between dots, e.g. '.e7.'.
     */
    private void setCommonAddition(DelegateExecution execution) throws AppException
    {
        //先把root级别的ei_addition插上
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" INSERT INTO bpzone.ei_addition (eid, rootpiid, ancestoreid, createtime ) ");
        sqlBF.append(" VALUES(?, ?, ?, ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, execution.getId());
        sql.setString(2, execution.getId());
        sql.setString(3, "."+execution.getId()+".");
        sql.setDateTime(4, DateUtil.getDBTime());
        sql.executeUpdate();

        initPiAddition(execution);
        initPiHiAddition(execution);
        initPO(execution);
    }

    /**
     * Writes one pi_addition row for the process instance with alarmtype fixed to '0'; each value
     * comes from a process variable read at call time.
     */
    private void initPiAddition(DelegateExecution execution) throws AppException
    {
        Sql session = new Sql();
        StringBuffer lBuffer = new StringBuffer();
        lBuffer.setLength(0);
        lBuffer.append("INSERT INTO bpzone.pi_addition(piid, pdid, pdaid, standardpdid, pistartappid, createtime, alarmtype) ");
        lBuffer.append("VALUES(?, ?, ?, ?, ?, ?, '0') ");
        session.setSql(lBuffer.toString());
        session.setString(1, execution.getProcessInstanceId());
        session.setString(2, (String) execution.getVariable("_process_pdid"));
        session.setString(3, (String) execution.getVariable("_process_pdaid"));
        session.setString(4, (String) execution.getVariable("_process_standard_pdid"));
        session.setString(5, (String) execution.getVariable("_process_appid"));
        session.setDateTime(6, DateUtil.getDBTime());
        session.executeUpdate();
    }

    /**
     * Like initPiAddition but for pi_hi_addition: there is no createtime, zfbz is fixed to '0',
     * and the biz and bljgid variables are added.
     */
    private void initPiHiAddition(DelegateExecution execution) throws AppException
    {
        Sql session = new Sql();
        StringBuffer lBuffer = new StringBuffer();
        lBuffer.setLength(0);
        lBuffer.append("INSERT INTO bpzone.pi_hi_addition(piid, pdid, pdaid, standardpdid, pistartappid, alarmtype, zfbz,pi_init_biz,pi_init_bljgid) ");
        lBuffer.append("VALUES(?, ?, ?, ?, ?, '0', '0',?,?) ");
        session.setSql(lBuffer.toString());
        session.setString(1, execution.getProcessInstanceId());
        session.setString(2, (String) execution.getVariable("_process_pdid"));
        session.setString(3, (String) execution.getVariable("_process_pdaid"));
        session.setString(4, (String) execution.getVariable("_process_standard_pdid"));
        session.setString(5, (String) execution.getVariable("_process_appid"));
        session.setString(6, (String) execution.getVariable("biz"));
        session.setString(7, (String) execution.getVariable("bljgid"));
        session.executeUpdate();
    }

    /**
     * An AppException from the PDA lookup or PO registration is printed and swallowed, so it
     * neither aborts the listener nor reaches its exception log.
     */
    private void initPO(DelegateExecution execution)
    {
        try
        {
            String pdaid = (String) execution.getVariable("_process_pdaid");
            PDABean pdaBean = PDABean.createPDABean(pdaid);
            String mainPOSchema = pdaBean.getPoid();
            // The main PO is set only for a non-empty poid; each entry of the additional list is
            // resolved and added in list order.
            if(mainPOSchema!=null && !"".equals(mainPOSchema))
            {
            	String mainPoid = replaceVarnameInConfig(mainPOSchema,execution);
            	ProcessUtil.setMainPO(execution.getProcessInstanceId(), mainPoid);
            }
            List<DataObject> psolist = pdaBean.getAdditionalPOList();
            if(psolist!=null)
            {
            	for(int i=0;i<psolist.size();i++)
            	{
            		String psoSchema = psolist.get(i).getString("poid");
            		String psoid = replaceVarnameInConfig(psoSchema,execution);
            		ProcessUtil.addPSO(execution.getProcessInstanceId(), psoid);
            	}
            }
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
    }
    
	// 将配置中的${变量名}替换为流程变量的值
	private String replaceVarnameInConfig(String reStr,DelegateExecution execution) throws AppException
	{
		// Placeholders are resolved left to right by recursing on the text after each closing
		// brace: 'PO_${biz}_${bljgid}' with biz 'A1' and bljgid 'B2' becomes 'PO_A1_B2'. A '${'
		// with no later '}' leaves the rest of the string unchanged.
		int locate_begin = reStr.indexOf("${");
		if(locate_begin>=0)
		{	
			int locate_end = reStr.indexOf("}",locate_begin);
			if(locate_end>=0)
			{
				String varname = reStr.substring(locate_begin+2,locate_end);
				String varvalue = (String)execution.getVariable(varname);
				reStr = reStr.substring(0,locate_begin)+varvalue+replaceVarnameInConfig(reStr.substring(locate_end+1), execution);
			}
		}
		return reStr;
	}

}
