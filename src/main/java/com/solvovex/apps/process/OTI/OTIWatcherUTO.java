/*
 * Serves the watcher-selection screens for one-time items. getOTIPiid resolves an item id and
 * lists its watchers other than the logged-in user, and getOTIWatcher searches Activiti users as
 * candidate watchers. Both run their queries through the inherited sql object and return results
 * in a new DataObject. Display names are last_ joined directly to first_.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

public class OTIWatcherUTO extends UTO
{
	/**
	 * 返回一次性事项Id及除当前用户外的关注人信息<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid和oti_piid两者之一</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <ul>
	 * <li>oti_piid 一次性事项Id</li>
	 * <li>watcherlist 关注人信息表</li>
	 * </ul>
	 */
	public DataObject getOTIPiid(DataObject para)throws AppException, BusinessException
	{
		String oti_piid;
		
		StringBuffer sqlBF = new StringBuffer();
		
		// When both keys are present, piid wins and oti_piid is ignored. A piid with no ws_oti_d
		// row throws AppException, and so does a request carrying neither key.
		if(para.containsKey("piid"))
		{//有piid,根据piid查询oti_piid
			String piid = para.getString("piid");
			sqlBF.setLength(0);
			sqlBF.append("select a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			DataStore vds = sql.executeQuery();
			if(vds == null || vds.rowCount() == 0)
			{//不存在此piid,抛出异常
				throw new AppException("一次性事项未成功开启");
			}
			else
			{//存在此piid
				oti_piid = vds.getString(0, "oti_piid");
			}
		}
		else
		{//没有piid,那么一定有oti_piid
			if(para.containsKey("oti_piid"))
			{
				oti_piid = para.getString("oti_piid");
			}
			else
			{
				throw new AppException("无法获取到业务流水号");
			}
		}
		
		sqlBF.setLength(0);
		sqlBF.append("select a.userid watcherid,b.last_||b.first_ watchername ");
		// The inner join with the Activiti user table drops watcher rows whose userid has no user
		// record.
		sqlBF.append("  from bpzone.oti_i_watcher_view a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
		sqlBF.append(" where a.userid = b.id_ ");
		sqlBF.append("   and a.oti_piid = ? ");
		// The logged-in user, taken from getUser(), is left out of the returned list.
		sqlBF.append("   and a.userid <> ? ");
		sqlBF.append("  order by watcherid ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_piid);
		sql.setString(2, getUser().getUserid());
		DataStore watchervds = sql.executeQuery();
		
		DataObject vdo = new DataObject();
		vdo.put("oti_piid", oti_piid);
		vdo.put("watcherlist", watchervds);
		
		return vdo;
	}
	
	/**
	 * 返回用户的用户名和用户ID<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>username</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <ul>
	 * <li>userinfor 用户信息表</li>
	 * </ul>
	 */
	public DataObject getOTIWatcher(DataObject para)throws AppException, BusinessException
	{
		String username = para.getString("username");
		DataStore vds = new DataStore();
		StringBuffer sqlBF = new StringBuffer();
		// A null or empty search term returns every Activiti user, ordered by id.
		if(username == null || username.equals(""))
		{
			sqlBF.setLength(0);
			sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ");
			sqlBF.append("   order by userid\t ");
			sql.setSql(sqlBF.toString());
			vds = sql.executeQuery();
		}
		else
		{
			sqlBF.setLength(0);
			sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user a ");
			sqlBF.append("     where a.id_ like ? or a.last_ like ? or a.first_ like ?  ");
			sqlBF.append("   order by userid\t ");
			sql.setSql(sqlBF.toString());
			// The term is upper-cased and wrapped in wildcards, so "li" becomes "%LI%". It is
			// matched against the id, last_ and first_.
			sql.setString(1, "%"+username.toUpperCase()+"%");
			sql.setString(2, "%"+username.toUpperCase()+"%");
			sql.setString(3, "%"+username.toUpperCase()+"%");
			vds = sql.executeQuery();
		}
		
		DataObject vdo = new DataObject();
		vdo.put("userinfor", vds);
		
		return vdo;
	}
}
