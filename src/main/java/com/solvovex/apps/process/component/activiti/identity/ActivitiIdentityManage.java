/*
 * Maintains the Activiti identity tables act_id_user, act_id_group and act_id_membership by
 * running SQL directly against the schema named by ProcessConstants.ACTIVITI_DB_NAME. Each method
 * first rejects a null or empty id or name with AppException. Add, modify and delete then consult
 * checkActivitiUserExist or checkActivitiGroupExist: adds fail when the row already exists,
 * modifies fail when it is missing, and user or group deletes quietly do nothing when it is
 * missing. Deletes remove membership rows before the user or group row, so no membership is left
 * pointing at a removed id.
 */
package com.solvovex.apps.process.component.activiti.identity;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class ActivitiIdentityManage
{
    //返回true表示存在
    public boolean checkActivitiUserExist(String userid) throws AppException
    {
        // Null and "" are both treated as missing input and raise AppException rather than
        // returning false.
        if(userid==null||"".equals(userid))
        {
            throw new AppException("校验Activiti用户时出错：入参userid为空。");
        }
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" select *  ");
        sb.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t ");
        sb.append(" where t.id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1,userid);
        DataStore vdsUser=sql.executeQuery();
        // A user counts as existing when the query returns at least one row; a null result is
        // treated the same as zero rows.
        if(vdsUser==null||vdsUser.rowCount()==0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    public void addActivitiUser(String userid,String username) throws AppException
    {
        if(userid==null||"".equals(userid))
        {
            throw new AppException("新增Activiti用户时出错：入参userid为空。");
        }
        if(username==null||"".equals(username))
        {
            throw new AppException("新增Activiti用户时出错：入参username为空。");
        }
        // A duplicate id is rejected before the insert is built.
        if(this.checkActivitiUserExist(userid))
        {
            throw new AppException("新增Activiti用户时出错：userid为["+userid+"]的用户在Activiti中已存在。");
        }
        //插入数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        // Only ID_ and LAST_ come from the arguments: REV_ starts at 1 and FIRST_, EMAIL_, PWD_
        // and PICTURE_ID_ are empty strings. For example, ("u01","Admin") gives ID_=u01,
        // LAST_=Admin.
        sb.append(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user (ID_, REV_, FIRST_, LAST_, EMAIL_, PWD_, PICTURE_ID_) ");
        sb.append(" values (?, 1, '', ?, '', '', '') ");
        sql.setSql(sb.toString());
        sql.setString(1,userid);
        sql.setString(2,username);
        sql.executeUpdate();
    }
    public void modifyActivitiUser(String userid,String username) throws AppException
    {
        if(userid==null||"".equals(userid))
        {
            throw new AppException("修改Activiti用户时出错：入参userid为空。");
        }
        if(username==null||"".equals(username))
        {
            throw new AppException("修改Activiti用户时出错：入参username为空。");
        }
        // Modifying needs an existing row, unlike delete, which tolerates a missing one.
        if(this.checkActivitiUserExist(userid)==false)
        {
            throw new AppException("修改Activiti用户时出错：userid为["+userid+"]的用户在Activiti中不存在。");
        }
        //更新数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" update "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user  ");
        // Only LAST_, the column addActivitiUser fills with the name, is changed; REV_ is left as
        // it is.
        sb.append(" set LAST_=?  ");
        sb.append(" where id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1,username);
        sql.setString(2,userid);
        sql.executeUpdate();
    }
    public void deleteActivitiUser(String userid) throws AppException
    {
        if(userid==null||"".equals(userid))
        {
            throw new AppException("修改Activiti用户时出错：入参userid为空。");
        }
        //userid不存在于activiti中时直接返回
        if(this.checkActivitiUserExist(userid)==true)
        {
            //先删除用户与岗位关系表中对应记录
            Sql sql=new Sql();
            // The whole block runs only when the user exists, so deleting an unknown userid
            // returns without error.
            StringBuffer sb=new StringBuffer();
            // Membership rows for the user are removed first, so no act_id_membership row keeps
            // referencing the deleted user.
            sb.append(" delete "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership t ");
            sb.append("  where t.user_id_=? ");
            sql.setSql(sb.toString());
            sql.setString(1,userid);
            sql.executeUpdate();
            //再删除用户表中对应的记录
            StringBuffer sb1=new StringBuffer();
            sb1.append(" delete "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user t ");
            sb1.append("  where t.id_=? ");
            // The same Sql object is reused: its statement text is replaced and parameter 1 is
            // bound again before the second update.
            sql.setSql(sb1.toString());
            sql.setString(1,userid);
            sql.executeUpdate();
        }
    }
    //返回true表示存在
    public boolean checkActivitiGroupExist(String roleid) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("校验Activiti角色时出错：入参roleid为空。");
        }
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" select *  ");
        sb.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group t ");
        sb.append(" where t.id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1,roleid);
        DataStore vdsRole=sql.executeQuery();
        if(vdsRole==null||vdsRole.rowCount()==0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    public void addActivitiGroup(String roleid,String rolename) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("新增Activiti角色时出错：入参roleid为空。");
        }
        if(rolename==null||"".equals(rolename))
        {
            throw new AppException("新增Activiti角色时出错：入参rolename为空。");
        }
        // Same rule as for users: an existing roleid is rejected before inserting.
        if(this.checkActivitiGroupExist(roleid)==true)
        {
            throw new AppException("新增Activiti角色时出错：roleid为["+roleid+"]的角色在Activiti中已存在。");
        }
        //插入数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        // NAME_ holds rolename, REV_ starts at 1 and TYPE_ is an empty string.
        sb.append(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group (ID_, REV_, NAME_, TYPE_) ");
        sb.append(" values (?, 1, ?, '') ");
        sql.setSql(sb.toString());
        sql.setString(1,roleid);
        sql.setString(2,rolename);
        sql.executeUpdate();
    }
    public void modifyActivitiGroup(String roleid,String rolename) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("修改Activiti角色时出错：入参roleid为空。");
        }
        if(rolename==null||"".equals(rolename))
        {
            throw new AppException("修改Activiti角色时出错：入参rolename为空。");
        }
        if(this.checkActivitiGroupExist(roleid)==false)
        {
            throw new AppException("修改Activiti角色时出错：roleid为["+roleid+"]的角色在Activiti中不存在。");
        }
        //更新数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" update "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group  ");
        // Only NAME_ changes, mirroring what addActivitiGroup sets from rolename.
        sb.append(" set NAME_=?  ");
        sb.append(" where id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1,rolename);
        sql.setString(2,roleid);
        sql.executeUpdate();
    }
    public void deleteActivitiGroup(String roleid) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("修改Activiti角色时出错：入参roleid为空。");
        }
        //roleid不存在于activiti中时直接返回
        if(this.checkActivitiGroupExist(roleid)==true)
        {
            //先删除用户与岗位关系表中对应记录
            Sql sql=new Sql();
            // Reached only when the group exists; the group's membership rows are removed before
            // the act_id_group row, as in deleteActivitiUser.
            StringBuffer sb=new StringBuffer();
            sb.append(" delete "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership t ");
            sb.append("  where t.group_id_=? ");
            sql.setSql(sb.toString());
            sql.setString(1,roleid);
            sql.executeUpdate();
            //再删除角色表中对应的记录
            StringBuffer sb1=new StringBuffer();
            sb1.append(" delete "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group t ");
            sb1.append("  where t.id_=? ");
            sql.setSql(sb1.toString());
            sql.setString(1,roleid);
            sql.executeUpdate();
        }
    }
    /**
     * Idempotent add: both the group and the user must already exist, and an existing user/group
     * pair is left untouched, so calling it twice with ("u01","r01") still leaves one membership
     * row.
     */
    public void addActivitiMembership(String userid,String roleid) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("新增Activiti中角色与用户关系时出错：入参roleid为空。");
        }
        if(userid==null||"".equals(userid))
        {
            throw new AppException("新增Activiti中角色与用户关系时出错：入参userid为空。");
        }
        // The group is checked before the user, so when both are missing the message names the
        // roleid.
        if(this.checkActivitiGroupExist(roleid)==false)
        {
            throw new AppException("新增Activiti中角色与用户关系时出错：roleid为["+roleid+"]的角色在Activiti中不存在。");
        }
        if(this.checkActivitiUserExist(userid)==false)
        {
            throw new AppException("新增Activiti中角色与用户关系时出错：userid为["+userid+"]的用户在Activiti中不存在。");
        }
        //插入数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" select * ");
        sb.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership t ");
        sb.append(" where t.group_id_=? ");
        sb.append("       and t.user_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1,roleid);
        sql.setString(2,userid);
        DataStore vdsMembership=sql.executeQuery();
        // The insert runs only when the select returns no rows or null; otherwise the pair already
        // exists and nothing is written.
        if(vdsMembership==null||vdsMembership.rowCount()<=0)
        {
            //在Activiti中不存在，则新增，否则不用做任何操作
            StringBuffer sb1=new StringBuffer();
            // Column order here is user_id_ then group_id_, so userid binds to parameter 1, the
            // reverse of the select above, where roleid was bound first.
            sb1.append(" insert into  "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership(user_id_, group_id_) ");
            sb1.append(" values(?,?) ");
            sql.setSql(sb1.toString());
            sql.setString(1,userid);
            sql.setString(2,roleid);
            sql.executeUpdate();
        }
    }
    /**
     * No existence checks are made; a pair that is not present simply matches no rows in the
     * delete.
     */
    public void deleteActivitiMembership(String userid,String roleid) throws AppException
    {
        if(roleid==null||"".equals(roleid))
        {
            throw new AppException("删除Activiti中角色与用户关系时出错：入参roleid为空。");
        }
        if(userid==null||"".equals(userid))
        {
            throw new AppException("删除Activiti中角色与用户关系时出错：入参userid为空。");
        }
        //删除数据
        Sql sql=new Sql();
        StringBuffer sb=new StringBuffer();
        sb.append(" delete "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership t ");
        sb.append("  where t.group_id_=? ");
        sb.append("        and t.user_id_=? ");
        sql.setSql(sb.toString());
        // Parameter 1 is group_id_ and parameter 2 is user_id_, matching the where clause order.
        sql.setString(1,roleid);
        sql.setString(2,userid);
        sql.executeUpdate();
    }
}
