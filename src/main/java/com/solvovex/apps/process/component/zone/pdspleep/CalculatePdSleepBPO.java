/*
 * Runs a status sweep over the bpzone process tables, and only when the apptype parameter is
 * RunZone. calculatePdSleep first calls setStatusForDBID and then runs a fixed chain of updates.
 * Null or blank statuses become '0', and process versions move from '0' to '1' to '2'. Process
 * definitions then follow their versions, post-tasks are marked valid or invalid, and role rows of
 * invalid post-tasks are deleted. Each update reads statuses written by the earlier ones, so their
 * order matters. The returned pdSettedNum counts the definitions moved from '1' to '2' in this
 * run.
 */
package com.solvovex.apps.process.component.zone.pdspleep;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

/**
 * The sql field comes from BPO, and calculatePdSleep is reached through doMethod from
 * CalculatePdSleepPWO.
 */
public class CalculatePdSleepBPO extends BPO 
{
	
	public DataObject calculatePdSleep(DataObject para) throws AppException{
		DataObject result = new DataObject();
		
		StringBuffer sb = new StringBuffer();
		//判断应用运行的平台Apptype：TestZone或RunZone
		sb.append(" SELECT t.config_value apptype ");
		sb.append(" FROM bpzone.syspara t ");
		sb.append(" WHERE t.config_name='apptype' ");
		sql.setSql(sb.toString());
		// apptype must exist and be exactly TestZone or RunZone; anything else throws
		// AppException.
		DataStore vdsAPPType = sql.executeQuery();
		if(vdsAPPType==null||vdsAPPType.rowCount()==0)
			throw new AppException("BPZone中未配置系统参数：bpzone.syspara.apptype。");
		String apptype = vdsAPPType.getString(0, "apptype");
		if(!"TestZone".equals(apptype)&&!"RunZone".equals(apptype)){
			throw new AppException("BPZone中配置的系统参数[bpzone.syspara.apptype]不合法：只能配置为TestZone或RunZone，现在配置为["+apptype+"]。");
		}
		// In TestZone nothing is changed and the count reported is 0.
		if("TestZone".equals(apptype)){
			result.put("pdSettedNum", 0);
			return result;
		}
		
		
		//根据dbid，将不属于本库的流程定义版本置为状态1
		setStatusForDBID();
		
		StringBuffer sqlBF = new StringBuffer();
		//业务数据中process_define_in_activiti中，将null或''的status改成0
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.process_define_in_activiti  ");
		sqlBF.append("set status='0' where status is null or status='' ");
		sql.setSql(sqlBF.toString());
		// Needed because status='0' never matches null, so the later comparisons would otherwise
		// miss these rows.
		sql.executeUpdate();		
		//业务数据中process_define中，将null或''的status改成0
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.process_define  ");
		sqlBF.append("set status='0' where status is null  or status='' ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();
		//业务数据中dutyposition_task中，将null或''的status改成0
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.dutyposition_task  ");
		sqlBF.append("set status='0' where status is null  or status='' ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		//status为'0'而在process_define中没有对应pdaid的流程版本，置为状态1
		sqlBF.setLength(0);
		// A version still '0' whose pdaid no longer exists in process_define moves to '1'.
		sqlBF.append("update bpzone.process_define_in_activiti a ");
		sqlBF.append("Set status = '1' "); 
		sqlBF.append("Where status = '0'   ");
		sqlBF.append("   And not exists ( select 1 from bpzone.process_define b ");
		sqlBF.append("                    where a.pdaid = b.pdaid ) "); 
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		//activiti中没有对应运行时流程的状态1流程版本，置为废弃态
		sqlBF.setLength(0);
		// A '1' version becomes '2' once no Activiti execution references its
		// deployed_bpmn_activiti_ver. A version with a running instance stays '1'.
		sqlBF.append("update bpzone.process_define_in_activiti  ");		
		sqlBF.append("Set status = '2' ");    
		sqlBF.append("Where status = '1'  And not exists ( ");
		sqlBF.append("     select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b ");
		sqlBF.append("     where deployed_bpmn_activiti_ver = b.proc_def_id_ ) ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		//有状态0版本的流程定义，置为状态0
		sqlBF.setLength(0);
		// A definition is revived to '0' when some version with the same pdaid is '0'.
		sqlBF.append("update bpzone.process_define b ");
		sqlBF.append("Set status='0' "); 
		sqlBF.append("Where status<>'0' And exists ");
		sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
		sqlBF.append("        where a.pdaid=b.pdaid and a.status='0') ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		//没有状态0版本的流程定义，置为状态1
		sqlBF.setLength(0);
		// Moves from '0' to '1' when no version with the same pdid is '0'.
		sqlBF.append("update bpzone.process_define b ");
		sqlBF.append("Set status='1' ");
		sqlBF.append("Where status='0' And not exists ");
		sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
		sqlBF.append("        where a.pdid=b.pdid and a.status='0') ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		//没有状态0或1版本的流程定义，置为废弃态
		sqlBF.setLength(0);
		// Moves from '1' to '2' when no version is '0' or '1'. Its row count becomes pdSettedNum.
		// A definition whose versions are all '2' passes both this statement and the one above in
		// one run and is counted once.
		sqlBF.append("update bpzone.process_define b ");
		sqlBF.append("Set status='2' ");
		sqlBF.append("Where status='1' And not exists ");
		sqlBF.append("      ( select 1 from bpzone.process_define_in_activiti a ");
		sqlBF.append("        where a.pdid=b.pdid and a.status in ('0','1')) ");
		sql.setSql(sqlBF.toString());
		int pdSettedNum = sql.executeUpdate();
		
		
		//岗位中的环节pdid,dptdid在数据字典-环节中找不到的，置为无效
		sqlBF.setLength(0);
		// A post-task becomes '2' when no task point with its dptdid belongs to a '0' or '1'
		// version of its pdid.
		sqlBF.append("update bpzone.dutyposition_task c ");
		sqlBF.append("Set status = '2' ");
		sqlBF.append("Where status <> '2' And not exists  ");
		sqlBF.append("      ( select 1 from Bpzone.Task_Point a, ");
		sqlBF.append("                      bpzone.process_define_in_activiti b ");
		sqlBF.append("        where a.dptdid = c.dptdid and a.pdaid = b.pdaid and c.pdid = b.pdid  and b.status in ('0','1')) ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();
		//岗位中的环节pdid,dptdid在数据字典-环节中找到的，置为有效
		sqlBF.setLength(0);
		// This is the complement of the update above: a post-task that again has such a task point
		// returns to '0'.
		sqlBF.append("update bpzone.dutyposition_task g ");
		sqlBF.append("Set status = '0' ");
		sqlBF.append("Where status <> '0' And  EXISTS ");
		sqlBF.append("     ( select 1 from Bpzone.Task_Point a, ");
		sqlBF.append("                     bpzone.process_define_in_activiti b ");
		sqlBF.append("       where a.dptdid = g.dptdid and a.pdaid = b.pdaid and g.pdid = b.pdid  and b.status  in ('0','1')) ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();
		
		
		//删除无效的 dutyposition_task_role记录
		sqlBF.setLength(0);
		// Runs after post-task statuses are final, so role rows of post-tasks set to '2' in this
		// run are removed too.
		sqlBF.append("DELETE FROM bpzone.dutyposition_task_role a ");
		sqlBF.append("WHERE EXISTS (select * from bpzone.dutyposition_task b ");
		sqlBF.append("               WHERE b.pdid=a.pdid  ");
        sqlBF.append("                     AND b.dptdid=a.dptdid  ");
        sqlBF.append("                     AND b.status='2') ");
		sql.setSql(sqlBF.toString());
		sql.executeUpdate();	
		
		
		
		result.put("pdSettedNum", pdSettedNum);
		return result;
	}
	
	/**
	 * Reads dbid from odssu.sys_para. A missing or empty value, or a failing query, skips both
	 * updates. The two SQL branches differ only in nvl versus coalesce, chosen by DB type 0 or 1;
	 * any other type throws AppException.
	 */
	private void setStatusForDBID() throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        String dbid;
        try
        {
            sqlBF.setLength(0);
            sqlBF.append("select a.csz from odssu.sys_para a where a.csm = 'dbid' ");
            sql.setSql(sqlBF.toString());
            DataStore dbidds = sql.executeQuery();
            if(dbidds==null||dbidds.rowCount()==0){
                return;
            }
            dbid = dbidds.getString(0,"csz");
            if(dbid==null||"".equals(dbid)){
                return;
            }
        }
        catch(AppException e)
        {
            return;
        }

        //标准流程中不属于当前dbid的，置为状态1
        sqlBF.setLength(0);
        // Versions of definitions with standardflag '1' move to '1' when pd_dbid has no row for
        // their pdid with this dbid.
        if(DatabaseSessionUtil.getDBType()==0){
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where nvl(status,'0')='0' ");
            sqlBF.append("      and exists ( select 1 from bpzone.process_define a ");
            sqlBF.append("                   where h.pdid=a.pdid ");
            sqlBF.append("                         and a.standardflag='1')   ");
            sqlBF.append("      and not EXISTS ( select 1 from bpzone.pd_dbid v ");
            sqlBF.append("                       where  h.pdid=v.pdid and dbid=?) ");
        }else if(DatabaseSessionUtil.getDBType()==1) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where coalesce(status,'0')='0' ");
            sqlBF.append("      and exists ( select 1 from bpzone.process_define a ");
            sqlBF.append("                   where h.pdid=a.pdid ");
            sqlBF.append("                         and a.standardflag='1')   ");
            sqlBF.append("      and not EXISTS ( select 1 from bpzone.pd_dbid v ");
            sqlBF.append("                       where  h.pdid=v.pdid and dbid=?) ");
        }else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                    DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1,dbid);
        sql.executeUpdate();

        //定制流程中本库未定制的，置为状态1
        sqlBF.setLength(0);
        // Versions of definitions with standardflag '2' move to '1' when no pd_customed row for
        // their pdid has an orgno present in custome_footstone. dbid is not used.
        if(DatabaseSessionUtil.getDBType()==0){
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where nvl(status,'0')='0' ");
            sqlBF.append("      and exists  ");
            sqlBF.append("      ( select 1 from bpzone.process_define a ");
            sqlBF.append("        where h.pdid=a.pdid  and a.standardflag='2')   ");
            sqlBF.append("      and not exists        ");
            sqlBF.append("      ( select 1 from bpzone.pd_customed b, ");
            sqlBF.append("                      odssu.custome_footstone c ");
            sqlBF.append("        where  b.customed_pdid=h.pdid and b.orgno=c.orgno) ");
        }else if(DatabaseSessionUtil.getDBType()==1) {
            sqlBF.append("update bpzone.process_define_in_activiti h ");
            sqlBF.append("set status='1' ");
            sqlBF.append("where coalesce(status,'0')='0' ");
            sqlBF.append("      and exists  ");
            sqlBF.append("      ( select 1 from bpzone.process_define a ");
            sqlBF.append("        where h.pdid=a.pdid  and a.standardflag='2')   ");
            sqlBF.append("      and not exists        ");
            sqlBF.append("      ( select 1 from bpzone.pd_customed b, ");
            sqlBF.append("                      odssu.custome_footstone c ");
            sqlBF.append("        where  b.customed_pdid=h.pdid and b.orgno=c.orgno) ");
        }else{
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                    DatabaseSessionUtil.getDBType()+"】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        // This statement has no parameter, so none is bound.
        sql.executeUpdate();
    }

}
