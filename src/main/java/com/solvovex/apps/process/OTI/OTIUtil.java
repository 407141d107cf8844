/*
 * Static helpers for one-time items that write to the Activiti identity tables and to
 * bpzone.oti_i_watcher. They also read bpzone.oti_d_view to decide whether a user is an item's
 * assigner, meaning its oti_pd_createuser, or whether an item label is already taken. User ids
 * passed in are upper-cased before they are written or compared. The watcher methods rely on
 * isUserOTIAssignerByPiid: deleteOTIWatcher refuses to remove the assigner, and setOTIWatchers
 * lets only the assigner replace the list while keeping the assigner's own row. Only
 * createActivitiUser wraps its statements in an explicit transaction. The label checks return an
 * empty string when the label is free, and a user-facing message otherwise.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class OTIUtil
{
	/**
	 * 在ACTIVITI工作流的配置表中创建userid用户<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>userid</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <p>无</p>
	 */
	public static void createActivitiUser(String userid)throws AppException
	{
		// A null userid throws NullPointerException here, before any database work.
		String upperUserid = userid.toUpperCase();
		Sql sql = new Sql();
		Transaction transaction = TransactionManager.getTransaction();
		//如果ACT_ID_GROUP中没有成员@顶级机构，就需要先创建
		sql.setSql("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group where id_ = 'MEMBER@ORGROOT' ");
		// This check runs before the transaction begins; its result decides whether the group row
		// is created below.
		DataStore vds = sql.executeQuery();

		transaction.begin();
		// Removing any existing membership first lets the insert below run without creating a
		// duplicate, so the call can be repeated for the same user.
		sql.setSql(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership where user_id_ = ? and group_id_ = 'MEMBER@ORGROOT'  ");
		sql.setString(1, upperUserid);
		sql.executeUpdate();
		//如果ACT_ID_GROUP中没有成员@顶级机构，就需要先创建
		if(vds == null || vds.rowCount() == 0)
		{
			// The group is created inside the same transaction and before the membership row that
			// names it.
			sql.setSql(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group(id_,rev_,name_,type_)  values('MEMBER@ORGROOT','2','成员@顶级机构','security-role')  ");
			sql.executeUpdate();			
		}
		sql.setSql(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership(user_id_,group_id_)  values(?,'MEMBER@ORGROOT')  ");
		sql.setString(1, upperUserid);
		sql.executeUpdate();
		transaction.commitWithoutStart();
	}

	/**
	 * 根据用户Id和工作流Id在一次性事项关注人表中添加对应的一次性事项关注人<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid</li>
	 * <li>userid</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <p>无</p>
	 */
	public static void addOTIWatcher(String piid, String userid)throws AppException
	{
		String upperUserid = userid.toUpperCase();
		Sql sql = new Sql();
		//先删除一次性事项关注人表中已有的相应的数据，以防添加后的数据重复
		sql.setSql("delete from bpzone.oti_i_watcher a where a.oti_piid = ? and a.userid = ? ");
		sql.setString(1, piid);
		sql.setString(2, upperUserid);
		sql.executeUpdate();
		
		//再根据相应参数添加对应数据，完成一次性事项关注人信息的添加
		sql.setSql("insert into bpzone.oti_i_watcher(oti_piid, userid) values(?,?) ");
		sql.setString(1, piid);
		sql.setString(2, upperUserid);
		sql.executeUpdate();
	}
	
	/**
	 * 删除一次性事项关注人表中的指定一次性事项关注人<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid</li>
	 * <li>userid</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <p>无</p>
	 */
	public static void deleteOTIWatcher(String piid, String userid)throws AppException, BusinessException
	{
		String upperUserid = userid.toUpperCase();
		Sql sql = new Sql();
		// The assigner check comes first, so an assigner's watcher row is never deleted and the
		// call fails with BusinessException.
		if(isUserOTIAssignerByPiid(piid, upperUserid))
		{
			throw new BusinessException("用户为事项安排人,不允许从事项关注人中删除。");
		}
		else
		{
			sql.setSql("delete from bpzone.oti_i_watcher a where a.oti_piid = ? and a.userid = ? ");
			sql.setString(1, piid);
			sql.setString(2, upperUserid);
			sql.executeUpdate();
		}
	}
	
	/**
	 * 把指定的userds的内容设置成一次性事项的关注人<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid</li>
	 * <li>userds</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <p>无</p>
	 */
	public static void setOTIWatchers(String currentUserid, String piid, DataStore userds)throws AppException, BusinessException
	{
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		// Only the item's assigner may replace the watcher list; any other caller gets
		// BusinessException and nothing is changed.
		if(isUserOTIAssignerByPiid(piid, currentUserid))
		{//当前用户为一次性事项的安排人
			sqlBF.setLength(0);
			// Deletes every watcher row of the item except the one whose userid equals the item's
			// creator in oti_d_view, so the assigner stays a watcher.
			sqlBF.append("delete  from bpzone.oti_i_watcher a ");
			sqlBF.append(" where a.oti_piid = ? ");
			sqlBF.append("   and not exists (select * ");
			sqlBF.append("          from bpzone.oti_d_view b ");
			sqlBF.append("         where b.oti_piid = a.oti_piid ");
			sqlBF.append("           and a.userid = b.oti_pd_createuser) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			sql.executeUpdate();

			sql.setSql("insert into bpzone.oti_i_watcher(oti_piid, userid) values(?,?)");
			for(int i = 0; i< userds.size(); i++)
			{
				String userid = userds.getString(i, "userid");
				// The assigner is skipped because that row survived the delete. Example: watchers
				// {A assigner, B, C} and userds {A, D} leave A, delete B and C, and insert D,
				// giving {A, D}.
				if(isUserOTIAssignerByPiid(piid, userid))continue;
				sql.setString(1, piid);
				sql.setString(2, userid.toUpperCase());
				// All inserts are queued on the one prepared statement and sent together by
				// executeBatch.
				sql.addBatch();
			}
			sql.executeBatch();
		}
		else
		{
			throw new BusinessException("当前用户不是事项的安排人，无权修改事项关注人。");
		}
	}
	
	/**
	 * 判断指定用户是否为事项的安排人<br>
	 * <p>
	 * <p>输入参数：</p>
	 * <ul>
	 * <li>piid</li>
	 * <li>userid</li>
	 * </ul>
	 * <p>输出参数：</p>
	 * <p>|flag|是否为事项安排人|</p>
	 * <ul>
	 * <li>true</li>
	 * <li>false</li>
	 * </ul>
	 */
	public static boolean isUserOTIAssignerByPiid(String piid, String userid)throws AppException
	{
		String upperUserid = userid.toUpperCase();
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select 1 from bpzone.oti_d_view a where a.oti_piid = ? and a.oti_pd_createuser = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.setString(2, upperUserid);
		DataStore vds = sql.executeQuery();
		// Any row for this piid and upper-cased user means true; the row contents are not read.
		if(vds == null || vds.rowCount() == 0)
		{//登录用户不是此一次性事项的安排人
			return false;
		}
		else
		{//登录用户为此一次性事项的安排人
			return true;
		}
	}
	
	/**
	 * Returns "" when no definition other than oti_pdid uses the label. Otherwise it reads the
	 * first match: no creator gives "already arranged", a creator without oti_piid gives "being
	 * arranged by", and both give "arranged by".
	 */
	public static String isOTI_PdlabelExistsExceptPdid(String oti_pdlabel, String oti_pdid)throws AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pd_createuser, a.oti_piid ");
		sqlBF.append("  from bpzone.oti_d_view a ");
		// Excluding oti_pdid lets a definition keep its own label when it is saved again.
		sqlBF.append(" where a.oti_pdlabel = ? and a.oti_pdid <> ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_pdlabel);
		sql.setString(2, oti_pdid);
		DataStore vds = sql.executeQuery();
		String message;
		if(vds == null || vds.rowCount() == 0)
		{
			message = "";
		}
		else
		{
			String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
			if (oti_pd_createuser==null||oti_pd_createuser.equals(""))
			{
				message="事项【"+oti_pdlabel+"】已经被安排，请修改名称后继续安排或放弃安排！";
			}
			else
			{
				String oti_piid = vds.getString(0, "oti_piid");
				sqlBF.setLength(0);
				// The creator id is turned into the user's last_ value for the message; an id with
				// no user row is shown as is.
				sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, oti_pd_createuser);
				DataStore vds_createuser = sql.executeQuery();
				String createuser;
				
				if(vds_createuser == null || vds_createuser.rowCount() == 0)
				{
					createuser = oti_pd_createuser;
				}
				else
				{
					createuser = vds_createuser.getString(0, "last_");
				}
				
				if (oti_piid==null||oti_piid.equals(""))
				{
					message="事项【"+oti_pdlabel+"】正在由【"+createuser+"】安排，请修改名称后继续安排或放弃安排！";
				}else {
					message="事项【"+oti_pdlabel+"】已经由【"+createuser+"】完成安排，请修改名称后继续安排或放弃安排！";
				}
			}
		}
		return message;
	}
	
	/**
	 * Same decision as isOTI_PdlabelExistsExceptPdid, but every definition counts, so any existing
	 * use of the label yields a message.
	 */
	public static String isOTI_PdlabelExists(String oti_pdlabel)throws AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pd_createuser, a.oti_piid ");
		sqlBF.append("  from bpzone.oti_d_view a ");
		sqlBF.append(" where a.oti_pdlabel = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oti_pdlabel);
		DataStore vds = sql.executeQuery();
		String message;
		if(vds == null || vds.rowCount() == 0)
		{
			message = "";
		}
		else
		{
			String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
			if (oti_pd_createuser==null||oti_pd_createuser.equals(""))
			{
				message="事项【"+oti_pdlabel+"】已经被安排，请修改名称后继续安排或放弃安排！";
			}
			else
			{
				String oti_piid = vds.getString(0, "oti_piid");
				sqlBF.setLength(0);
				sqlBF.append("select b.last_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b where b.id_ = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, oti_pd_createuser);
				DataStore vds_createuser = sql.executeQuery();
				String createuser;
				
				if(vds_createuser == null || vds_createuser.rowCount() == 0)
				{
					createuser = oti_pd_createuser;
				}
				else
				{
					createuser = vds_createuser.getString(0, "last_");
				}
				
				if (oti_piid==null||oti_piid.equals(""))
				{
					message="事项【"+oti_pdlabel+"】正在由【"+createuser+"】安排，请修改名称后继续安排或放弃安排！";
				}else {
					message="事项【"+oti_pdlabel+"】已经由【"+createuser+"】完成安排，请修改名称后继续安排或放弃安排！";
				}
			}
		}
		return message;
	}
}
