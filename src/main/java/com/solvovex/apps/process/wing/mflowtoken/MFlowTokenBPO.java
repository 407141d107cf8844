package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFlowTokenBPO extends BPO
{
    /**
     * Overwritten with the incoming tid on every getFlowToken call.
     */
    private String pretid="";
    /**
     * Expects para to carry the piid, eid and tid of the task the user just handled, and returns
     * the token DataObject of whichever bean the branches below build. Nothing here catches
     * exceptions, so an AppException from a helper, such as an unknown assignee or a missing duty
     * position, reaches the caller and no token is returned.
     */
    public DataObject getFlowToken(DataObject para) throws Exception
    {
        String prepiid=para.getString("piid");
        String preeid=para.getString("eid");
        pretid=para.getString("tid");

        StringBuffer sqlBF=new StringBuffer();

        // 若 tid 对应的任务仍在运行，按其签领情况给出提示；
        // 否则沿执行流查找后续的任务或等待情况。
        MFlowTokenBean ftBean=null;
        DataStore tmpds=null;
        DataObject tokenDo;

        // sqlBF is cleared before each query so text from an earlier statement never leaks into
        // the next one; every helper repeats this pattern.
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        // setSql must precede setString, because bind values belong to the statement just set;
        // placeholders are numbered from 1.
        sql.setSql(sqlBF.toString());
        sql.setString(1,pretid);
        tmpds=sql.executeQuery();
        // A row here means the task was not completed but only kept, reassigned or released, so
        // the answer depends only on its current assignee.
        if(tmpds!=null && tmpds.rowCount()>0)
        {
            ftBean=new MFlowTokenBean();
            String assignee=tmpds.getString(0,"assignee_");
            if(assignee!=null && !"".equals(assignee))
            {
                // An assignee equal to the current user means the claim is kept; any other
                // non-empty id means someone else holds it, and getActivitiUserName throws if that
                // id has no act_id_user row.
                if(assignee.equals(this.getUser().getUserid()))
                {
                    ftBean.setMsgText("保持签领，此任务仍由您负责办理。");
                    ftBean.setURL("mflowtoken.do?method=fwStillClaimJSP");
                }
                else
                {
                    ftBean.setMsgText("此任务已调整为由"+getActivitiUserName(assignee)+"负责办理。");
                    ftBean.setURL("mflowtoken.do?method=fwAdjustAssigneeJSP");
                }
            }
            else   //为空则为退领
            {
                ftBean.setMsgText("您已退领任务，此任务可以由所有有权人办理。");
                ftBean.setURL("mflowtoken.do?method=fwGiveupClaimJSP");
            }
            tokenDo= ftBean.getTokenDo();
        }
        else
        {
            // doAT runs on every path where the task is gone, before the ei_addition lookup; its
            // returned eid is used only when that lookup finds a row, in which case the search
            // starts from the highest ancestor it reports instead of from preeid.
            String atPassedHighestAncestorEid = ProcessUtil.doAT(preeid, this.getUser());
            sqlBF.setLength(0);
            sqlBF.append("select t.rootpiid from bpzone.ei_addition t where t.eid=? ");
            sql.setSql(sqlBF.toString());

            sql.setString(1, preeid);
            tmpds = sql.executeQuery();
            // No ei_addition row for the execution is treated as the business having finished, so
            // the code turns to the root process instance and any follow-on process it may have.
            if(null==tmpds||tmpds.rowCount()<=0){  //ei_addition 中没有该执行流
                //逐级向上查找，取到顶级流程实例的 piid
                String rootPiid = prepiid;
                // Climbs super_process_instance_id_ in history until the parent is null or empty
                // or no history row exists; for example piid C with parent B, and B with parent A,
                // ends with rootPiid A, while an unknown C leaves rootPiid as C.
                while (true){
                    sqlBF.setLength(0);
                    sqlBF.append("select t.super_process_instance_id_ parentpiid  ");
                    sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_procinst t  ");
                    sqlBF.append("where t.proc_inst_id_=?  ");
                    sql.setSql(sqlBF.toString());

                    sql.setString(1, rootPiid);
                    DataStore tmpDS = sql.executeQuery();
                    if(null==tmpDS||tmpDS.rowCount()==0)
                        break;
                    String parentpiid = tmpDS.getString(0, "parentpiid");
                    if(null==parentpiid||"".equals(parentpiid))//已到顶级流程实例
                        break;
                    else
                        rootPiid = parentpiid;
                }

                //若有后续流程，则创建并显示其待办
                String fppiid = createFollowedProcess(rootPiid);
                // A non-empty id means a follow-on process was just created; its piid is passed on
                // as an execution id, which matches because an Activiti process instance's root
                // execution carries the same id as the instance.
                if(null!=fppiid&&!"".equals(fppiid))
                    ftBean = getFlowTokenFaceEi(fppiid);
                else  //按作废标志提示业务已作废或已结束
                {
                    // The void flag is read for prepiid, the instance the caller named, not for
                    // rootPiid; only the value "1" marks it voided, while a missing row or any
                    // other value yields the finished message.
                    sqlBF.setLength(0);
                    sqlBF.append("select zfbz ");
                    sqlBF.append("from bpzone.pi_hi_addition t  ");
                    sqlBF.append("where t.piid = ? ");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1,prepiid);
                    tmpds=sql.executeQuery();

                    ftBean =new MFlowTokenBean();
                    if(tmpds==null||tmpds.rowCount()==0)
                        ftBean.setMsgText("业务已结束。");
                    else
                    {
                        String zfbz=tmpds.getString(0,"zfbz");
                        if(null!=zfbz&&"1".equals(zfbz))
                            ftBean.setMsgText("业务已作废。");
                        else
                            ftBean.setMsgText("业务已结束。");
                    }

                }
            }
            else
            {
                ftBean = getFlowTokenFaceEi(atPassedHighestAncestorEid);
                //没有可打开的任务和待办时，查找本流程中其它分支的待办
                if("".equals(ftBean.getTidToOpen())&& ftBean.getWorklistCount()==0)
                {
                    // Uses preeid, the execution the user acted on, so ancestors and descendants
                    // are excluded relative to that branch, not to the ancestor the search began
                    // from.
                    addCosetWLToToken(preeid, ftBean);   //添加本流程中的其它待办
                    if(ftBean.getWorklistCount()>0)
                    {
                        ftBean.setMsgText("本业务分支已处理完成。您在本业务中，另有"+ftBean.getWorklistCount()+"个业务分支待办。");
                        ftBean.setURL("mflowtoken.do?method=fwOtherExecutionTodoJSP");
                    }
                    else if(null==ftBean.getMsgText()||"".equals(ftBean.getMsgText()))
                    {
                        ftBean.setMsgText("本业务分支已处理完成。");
                        ftBean.setURL("mflowtoken.do?method=fwCurrentExecutionDoneJSP");
                    }
                }
            }
            tokenDo = ftBean.getTokenDo();

       }
        return tokenDo;
    }

    /**
     * Resolves what follows on one execution by trying, in order, a task on the execution, a
     * waiting task point of task_type '1', the descendants of a still-running execution, and, for
     * an ended execution whose root instance still runs, its ancestors. Every path returns a
     * non-null bean. Only the first row of each lookup is used, so an execution with several tasks
     * is judged by whichever row the database returns first.
     */
    private MFlowTokenBean getFlowTokenFaceEi(String eid) throws Exception
    {
        StringBuffer sqlBF=new StringBuffer();

        MFlowTokenBean ftBean=null;
        DataStore tmpds=null;
        sqlBF.setLength(0);
        sqlBF.append("select t.id_ tid from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t ");
        sqlBF.append("WHERE t.execution_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,eid);
        DataStore tidDS=sql.executeQuery();
        if(tidDS!=null&&tidDS.rowCount()>0)
        {
            ftBean = getTokenFaceTi(tidDS.getString(0,"tid"));
        }
        else
        { //执行流上没有任务，看是否在等待 task_type='1' 的任务点
            sqlBF.setLength(0);
            sqlBF.append("select b.id_, a.tdlabel  ");
            sqlBF.append("from bpzone.task_point a,  ");
            sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b  ");
            sqlBF.append("where a.task_def_key_=b.act_id_    ");
            sqlBF.append("      and a.task_type='1'  ");
            sqlBF.append("     and b.id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,eid);
            DataStore rtDS=sql.executeQuery();
            if(rtDS!=null&&rtDS.rowCount()>0)
            {
                ftBean = new MFlowTokenBean();
                // Only the first waiting point's label is named in the message.
                ftBean.setMsgText("本岗工作完成，业务等候【"+rtDS.getString(0,"tdlabel")+"】。");
                ftBean.setURL("mflowtoken.do?method=fwWaitRTJSP");

            }
            else  //看eid是否仍为运行中的执行流
            {
                sqlBF.setLength(0);
                sqlBF.append("select id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
                sqlBF.append("WHERE t.id_=?  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,eid);
                DataStore eiDS=sql.executeQuery();
                // A running execution with no task and no waiting point has moved on into child
                // executions, so the search goes downward.
                if(eiDS!=null&&eiDS.rowCount()>0)    //向下查找子执行流的待办
                {
                    ftBean = getTokenFaceEiWithDescendant(eid);
                }
                else  //执行流已结束，若根流程实例仍在运行，则向上查找祖先执行流
                {
                    sqlBF.setLength(0);
                    sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
                    sqlBF.append("WHERE t.eid=? ");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1,eid);
                    DataStore eiRootDS=sql.executeQuery();
                    if(eiRootDS!=null&&eiRootDS.rowCount()>0)
                    {
                        sqlBF.setLength(0);
                        sqlBF.append("select id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t  ");
                        sqlBF.append("WHERE t.id_=?  ");
                        sql.setSql(sqlBF.toString());
                        // The root piid is looked up as an execution id, relying on the root
                        // execution sharing the instance id; a hit means the overall business
                        // still runs even though this execution has ended.
                        sql.setString(1,eiRootDS.getString(0,"rootpiid"));
                        DataStore rootPiidDS= sql.executeQuery();
                        if(rootPiidDS!=null&&rootPiidDS.rowCount()>0)
                        {
                            ftBean = getTokenFaceEiWithAncestor(eid);
                        }
                        else
                        {
                            ftBean = new MFlowTokenBean();
                            ftBean.setMsgText("业务已结束。");
                        }
                    }
                    else  //ei_addition 中没有记录，业务已结束
                    {
                        ftBean = new MFlowTokenBean();
                        ftBean.setMsgText("业务已结束。");
                    }
                }
            }
        }
        return ftBean;
    }

    /**
     * Decides, for one running task, whether the current user can open it now or which message to
     * show. Opening requires the task to be claimed by the user, or unclaimed with the user among
     * its candidates, and its task point to have a mobile URL; otherwise the bean gets a message
     * and page URL instead. Throws AppException when the task no longer exists.
     */
    private MFlowTokenBean getTokenFaceTi(String tid) throws AppException
    {
        MFlowTokenBean ftBean = new MFlowTokenBean();
        StringBuffer sqlBF = new StringBuffer();

        DataStore tmpds;
        sqlBF.setLength(0);
        sqlBF.append("select t.assignee_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task t  ");
        sqlBF.append("WHERE t.id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        tmpds = sql.executeQuery();
        if(null==tmpds||tmpds.rowCount()==0)
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceTi】，寻找新tid时出现异常，参数【tid="+tid+"】。");
        else
        {
            String assignee=tmpds.getString(0,"assignee_");
            if(assignee!=null && !"".equals(assignee))
            {
                if(assignee.equals(this.getUser().getUserid()))
                {
                    // Even the assignee gets a message instead of the task when its task point has
                    // no mobile URL.
                    if(supportMobile(tid))
                        ftBean.setTidToOpen(tid);
                    else                               //不支持移动端办理，提示在计算机端办理
                    {
                        ftBean.setURL("mflowtoken.do?method=fwNotSupportMobileJSP");
                        ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
                    }
                }
                else
                {
                    ftBean.setMsgText(getActivitiUserName(assignee)+"已签领了任务。");
                    ftBean.setURL("mflowtoken.do?method=fwSomeoneHasClaimJSP");
                }
            }
            else
            {   //未签领，看当前用户是否为有权办理人
                // isCandidateUserForTi rejects the task's exclusive user, so a candidate who is
                // also the exclusive user falls through to the avoidance message below rather than
                // opening the task.
                if(isCandidateUserForTi(tid))
                {
                    if(supportMobile(tid))
                        ftBean.setTidToOpen(tid);
                    else                    //不支持移动端办理，提示在计算机端办理
                    {
                        ftBean.setURL("mflowtoken.do?method=fwNotSupportMobileJSP");
                        ftBean.setMsgText("不支持在手机端办理，请在计算机端继续办理这笔业务。");
                    }
                }
                else
                {
                    if(isExclusiveUserOfTi(tid))
                    {
                        ftBean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tid)+"】继续处理，此岗AB角回避。");
                        ftBean.setURL("mflowtoken.do?method=fwAvoidABJSP");
                    }
                    else
                    {
                        ftBean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tid)+"】继续处理。");
                        ftBean.setURL("mflowtoken.do?method=fwGivenToOtherDPJSP");
                    }

                    // Candidates are listed as detail lines only in the two hand-over cases,
                    // covering groups and users with candidate links, each formatted as
                    // "[id]：name".
                    sqlBF.setLength(0);
                    //数据库类型：0为oracle，1为postgre
                    if(DatabaseSessionUtil.getDBType()== 0)
                    {
                        sqlBF.append("select '['||b.id_ || ']：'|| b.name_ candidatename  ");
                        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                        sqlBF.append("where a.group_id_=b.id_   ");
                        sqlBF.append("      and a.task_id_=?  ");
                        sqlBF.append("      and a.type_='candidate'  ");
                        // UNION also drops duplicates, so a group and a user that produce the same
                        // text appear only once.
                        sqlBF.append("union              ");
                        sqlBF.append("select  '['||m.id_ || ']：'||  n.last_ candidatename  ");
                        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                        sqlBF.append("where m.user_id_=n.id_  ");
                        sqlBF.append("      and m.task_id_=?  ");
                        sqlBF.append("      and m.type_='candidate' ");
                    }
                    else if(DatabaseSessionUtil.getDBType() == 1)
                    {
                        sqlBF.append("select '['|| COALESCE(b.id_,'') || ']：'|| COALESCE(b.name_,'') candidatename  ");
                        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a,  ");
                        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group b  ");
                        sqlBF.append("where a.group_id_=b.id_   ");
                        sqlBF.append("      and a.task_id_=?  ");
                        sqlBF.append("      and a.type_='candidate'  ");
                        sqlBF.append("union              ");
                        sqlBF.append("select  '['|| COALESCE(m.id_,'') || ']：'||  COALESCE(n.last_,'') candidatename  ");
                        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink m,  ");
                        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user n  ");
                        sqlBF.append("where m.user_id_=n.id_  ");
                        sqlBF.append("      and m.task_id_=?  ");
                        sqlBF.append("      and m.type_='candidate' ");
                    }
                    else
                        throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                                DatabaseSessionUtil.getDBType()+"】，不支持。");
                    sql.setSql(sqlBF.toString());
                    // Both placeholders take the same tid, one for the group half of the union and
                    // one for the user half.
                    sql.setString(1, tid);
                    sql.setString(2, tid);
                    tmpds = sql.executeQuery();
                    // The heading is added whenever a DataStore comes back, even with zero rows,
                    // so an empty candidate list still shows the heading alone.
                    if(tmpds!=null)
                    {
                        ftBean.addMsgDetail("有权办理人：");
                        for(int i=0;i<tmpds.rowCount();i++)
                        {
                            String candidatename = tmpds.getString(i, "candidatename");
                            ftBean.addMsgDetail("   "+candidatename);
                        }
                    }
                }
            }
        }
        return ftBean;
    }

    /**
     * Returns first_ followed directly by last_ with no separator; with first_ null and last_ set,
     * both the Oracle form and the COALESCE form give last_ alone. Throws instead of returning
     * null for an unknown id, which aborts the whole getFlowToken call.
     */
    private String getActivitiUserName(String activitiUserid) throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();

        DataStore tmpds;
        sqlBF.setLength(0);
        if(DatabaseSessionUtil.getDBType()== 0)
        {
            sqlBF.append("select t.first_||t.last_ username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append("select COALESCE(t.first_, '') || COALESCE(t.last_,'') username from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t  ");
            sqlBF.append("WHERE t.id_=? ");
        }
        else
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                    DatabaseSessionUtil.getDBType()+"】，不支持。");
        sql.setSql(sqlBF.toString());
        sql.setString(1, activitiUserid);
        tmpds = sql.executeQuery();
        if(null==tmpds||tmpds.rowCount()==0)
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getActivitiUserName】出错，Activiti中不存在id为【"+activitiUserid+"】的用户信息。");
        else
            return tmpds.getString(0,"username");
    }

    /**
     * True only when ti_view has a row for the task and its exclusiveuser equals the current user
     * id; a missing row or a null column gives false, and only the first row is checked.
     */
    private boolean isExclusiveUserOfTi(String tid) throws AppException
    {
        boolean result=true;

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT tia.exclusiveuser  ");
        sqlBF.append(" from bpzone.ti_view tia   ");
        sqlBF.append("WHERE  tia.tid= ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if(null==tmpds||tmpds.rowCount()==0)
            result=false;
        else
        {
            String exclusiveuser=tmpds.getString(0,"exclusiveuser");
            if(null==exclusiveuser||!exclusiveuser.equals(this.getUser().getUserid()))
                result=false;
        }
       return result;
    }
    /**
     * True when the query finds the task unassigned, assigned to an empty string or assigned to
     * the current user, with the user not recorded as its exclusive user, and linked to the user
     * either directly as a candidate or through membership of a candidate group.
     */
    private boolean isCandidateUserForTi(String tid) throws AppException
    {
        boolean result=true;

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if(DatabaseSessionUtil.getDBType()== 0)
        {
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            // nvl maps a null exclusive user to '-', so the <> test passes for ordinary user ids
            // instead of evaluating to unknown and dropping the row.
            sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append("SELECT A.ID_  ");
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("WHERE  a.id_= ? ");
            sqlBF.append("      AND tia.tid= ?  ");
            sqlBF.append("      and (A.ASSIGNEE_ IS NULL  OR A.ASSIGNEE_ ='' OR ASSIGNEE_=?) ");
            sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("      AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("                   WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                    AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                    OR  EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                  FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                 WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                       AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }
        else
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                    DatabaseSessionUtil.getDBType()+"】，不支持。");
        sql.setSql(sqlBF.toString());
        // Bind order follows the placeholders: the tid twice, for the task and the ti_addition
        // row, then the user id four times, for assignee, exclusive user, direct candidacy and
        // group membership.
        String userid = this.getUser().getUserid();
        sql.setString(1, tid);
        sql.setString(2, tid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        DataStore tmpds = sql.executeQuery();

        if(null==tmpds||tmpds.rowCount()==0)
            result=false;

        return result;
    }

    /**
     * Maps a task to its duty position label through its task definition key, task_point, and
     * dutyposition_task joined on pdid and dptdid; only the first label is used, and a broken
     * chain throws, aborting the caller.
     */
    private String getDPLabel(String tid) throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select c.dptdlabel   ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a, ");
        sqlBF.append("     bpzone.task_point b, ");
        sqlBF.append("     bpzone.dutyposition_task c ");
        sqlBF.append("WHERE a.id_=? ");
        sqlBF.append("      AND a.task_def_key_=b.task_def_key_ ");
        sqlBF.append("      AND b.pdid=c.pdid ");
        sqlBF.append("      AND b.dptdid=c.dptdid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore tmpds = sql.executeQuery();
        if(null==tmpds||tmpds.rowCount()==0)
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getDPLabel】出错，没有找到tid为【"+tid+"】的岗位信息。");
        else
            return tmpds.getString(0,"dptdlabel");
    }

    /**
     * Looks below a running execution: first for tasks the current user may handle on any
     * descendant, which become worklist items; failing that, for any descendant task regardless of
     * who may handle it, then for descendant waiting points, and otherwise returns an empty bean.
     * Throws when the execution has no ei_addition row.
     */
    private MFlowTokenBean getTokenFaceEiWithDescendant(String eid) throws AppException
    {
        MFlowTokenBean bean=new MFlowTokenBean();

        StringBuffer sqlBF = new StringBuffer();

        DataStore tmpds;

        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,eid);
        DataStore eiRootDS=sql.executeQuery();
        if(null==eiRootDS||eiRootDS.rowCount()==0)
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【"+eid+"】的信息。");
        String rootpiid=eiRootDS.getString(0, "rootpiid");
        sqlBF.setLength(0);
        if(DatabaseSessionUtil.getDBType()== 0)
        {
            sqlBF.append("select a.id_ , a.description_ ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("where a.id_=tia.tid   ");
            sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            // Descendants are found by LIKE on ancestoreid with the id wrapped in dots: eid 205
            // matches ".100.205." but not ".100.2051.", so the dots stop one id from matching
            // inside a longer one.
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            // nvl(ASSIGNEE_, user) = user keeps tasks that are unassigned or assigned to the
            // current user; the user id is bound twice for this single test.
            sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
            sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append("select a.id_ , a.description_ ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
            sqlBF.append("     bpzone.ti_addition tia   ");
            sqlBF.append("where a.id_=tia.tid   ");
            sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
            sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
            sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
            sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
            sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
            sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
            sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
            sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        }
        else
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                    DatabaseSessionUtil.getDBType()+"】，不支持。");
        sql.setSql(sqlBF.toString());
        String userid = this.getUser().getUserid();
        // Seven binds: rootpiid, eid, then the user id five times, for the nvl default, the
        // comparison, the exclusive-user check, direct candidacy and group membership.
        sql.setString(1, rootpiid);
        sql.setString(2, eid);
        sql.setString(3, userid);
        sql.setString(4, userid);
        sql.setString(5, userid);
        sql.setString(6, userid);
        sql.setString(7, userid);
        tmpds = sql.executeQuery();
        // This fallback ignores assignee and candidacy, so it reports tasks the user cannot
        // handle, naming only the duty position they went to.
        if(tmpds==null||tmpds.rowCount()<=0)
        {
            sqlBF.setLength(0);
            sqlBF.append("select a.id_ tid ");
            sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a   ");
            sqlBF.append("where exists ( select * from  bpzone.ei_addition b ");
            sqlBF.append("               where  b.eid=a.execution_id_ ");
            sqlBF.append("                      and b.rootpiid=?    ");
            sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,rootpiid);
            sql.setString(2,eid);
            DataStore tmpds1=sql.executeQuery();
            if(tmpds1!=null&&tmpds1.rowCount()>0)
            {
                // With several tasks only the first row's duty position is named; three tasks, for
                // instance, give a message with the count 3, the first label and 等 for the rest.
                if(tmpds1.rowCount()==1)
                {
                    bean.setMsgText("本岗工作完成，转给岗位【"+getDPLabel(tmpds1.getString(0,"tid"))+"】继续处理。");
                    bean.setURL("mflowtoken.do?method=fwGivenToOtherDPJSP");
                }
                else
                {
                    bean.setMsgText("本岗工作完成，形成"+tmpds1.rowCount()+"个任务，转给【"+getDPLabel(tmpds1.getString(0,"tid"))+"】等岗位继续处理。");
                    bean.setURL("mflowtoken.do?method=fwGivenToOtherDPSJSP");
                }
            }
            else
            {
                sqlBF.setLength(0);
                sqlBF.append("SELECT a.act_id_ task_def_key_, c.tdlabel   ");
                sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ,   ");
                sqlBF.append("     bpzone.task_point c    ");
                sqlBF.append("where a.act_id_=c.task_def_key_  ");
                // Same descendant test applied to running executions that sit at a task_type '1'
                // point; several such points again show only the first label, followed by 等.
                sqlBF.append("      and c.task_type='1'  ");
                sqlBF.append("      AND exists ( select * from  bpzone.ei_addition b     ");
                sqlBF.append("               where  b.eid=a.id_    ");
                sqlBF.append("                      and b.rootpiid=?        ");
                sqlBF.append("                      and  b.ancestoreid like '%.'||?||'.%' ) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,rootpiid);
                sql.setString(2,eid);
                tmpds1=sql.executeQuery();
                if(tmpds1!=null&&tmpds1.rowCount()>0)
                {
                    if(tmpds1.rowCount()==1)
                    {
                        bean.setMsgText("本岗工作完成，业务等候【"+tmpds1.getString(0,"tdlabel")+"】。");
                        bean.setURL("mflowtoken.do?method=fwWaitRTJSP");
                    }
                    else
                    {
                        bean.setMsgText("本岗工作完成，业务等候【"+tmpds1.getString(0,"tdlabel")+"】等。");
                        bean.setURL("mflowtoken.do?method=fwWaitRTSJSP");
                    }
                }
                else
                {
                    bean = new MFlowTokenBean();
                }
            }
        }
        else
        {
            // Each matching task becomes a worklist item of its id and description, after which
            // convertWlToTidWhenSingleWi is applied to the bean.
            for(int i=0;i<tmpds.rowCount();i++)
            {
                bean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
            }
            bean.convertWlToTidWhenSingleWi();

        }
        return bean;
    }
    /**
     * Looks upward for an ended execution. The first ancestor task found is judged by
     * getTokenFaceTi; otherwise an ancestor waiting point gives the waiting message, and failing
     * both a plain done message with its page URL is returned. Throws when the execution has no
     * ei_addition row.
     */
    private MFlowTokenBean getTokenFaceEiWithAncestor(String eid) throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append("SELECT t.rootpiid, t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,eid);
        DataStore eiRootDS=sql.executeQuery();
        if(null==eiRootDS||eiRootDS.rowCount()==0)
            throw new AppException("流程流转时出错：调用【FlowTokenBPO.getTokenFaceEiWithDescendant】出错，在bpzone.ei_addition没有找到eid为【"+eid+"】的信息。");
        String rootpiid=eiRootDS.getString(0, "rootpiid");
        String ancestoreid=eiRootDS.getString(0, "ancestoreid");
        sqlBF.setLength(0);
        sqlBF.append("select b.id_ tid ");
        sqlBF.append("from bpzone.ei_addition a, ");
        sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task b ");
        sqlBF.append("WHERE rootpiid=?  ");
        sqlBF.append("      AND a.eid=b.execution_id_ ");
        // Here the column sits inside the pattern and the bound ancestoreid is the subject, the
        // reverse of the descendant test; ancestoreid ".100.205." matches executions 100 and 205.
        sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,rootpiid);
        sql.setString(2,ancestoreid);
        DataStore tmpds=sql.executeQuery();

        MFlowTokenBean ftBean =null;
        if(tmpds!=null&&tmpds.rowCount()>0)
            ftBean=getTokenFaceTi(tmpds.getString(0,"tid"));
        else
        {
            sqlBF.setLength(0);
            sqlBF.append("SELECT b.act_id_ task_def_key_ ,c.tdlabel  ");
            sqlBF.append("from bpzone.ei_addition a,   ");
            sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution b,  ");
            sqlBF.append("     bpzone.task_point c   ");
            sqlBF.append("WHERE rootpiid=?    ");
            sqlBF.append("      AND a.eid=b.id_   ");
            sqlBF.append("      and b.act_id_=c.task_def_key_  ");
            sqlBF.append("      and c.task_type='1'  ");
            sqlBF.append("      AND ? like '%.'||a.eid||'.%' ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,rootpiid);
            sql.setString(2,ancestoreid);
            tmpds=sql.executeQuery();
            if(tmpds!=null&&tmpds.rowCount()>0)
            {
                ftBean = new MFlowTokenBean();
                ftBean.setMsgText("本岗工作完成，业务等候【"+tmpds.getString(0,"tdlabel")+"】。");
                ftBean.setURL("mflowtoken.do?method=fwWaitRTJSP");
            }
            else
            {
                ftBean = new MFlowTokenBean();
                ftBean.setMsgText("本岗工作完成。");
                ftBean.setURL("mflowtoken.do?method=fwCurrentDPDoneJSP");
            }

        }
        return ftBean;
    }

    /**
     * Appends to ftBean the current user's handleable tasks elsewhere under the same root
     * instance, leaving out this execution's descendants and ancestors. Does nothing when the
     * execution has no ei_addition row or is the root instance itself, and sets no message or URL;
     * the caller words the result from the item count.
     */
    private void addCosetWLToToken(String eid,MFlowTokenBean ftBean) throws AppException
    {
        //加入同一根流程实例下、不在本执行流祖先与后代中的本人待办
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.rootpiid,t.ancestoreid from bpzone.ei_addition t ");
        sqlBF.append("WHERE t.eid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,eid);
        DataStore eiRootDS=sql.executeQuery();
        if(eiRootDS!=null&&eiRootDS.rowCount()!=0)
        {
            String rootpiid=eiRootDS.getString(0, "rootpiid");
            String ancestoreid=eiRootDS.getString(0, "ancestoreid");
            if(!rootpiid.equals(eid))
            {
                sqlBF.setLength(0);
                if(DatabaseSessionUtil.getDBType()== 0)
                {
                    sqlBF.append("select a.id_ , a.description_ ");
                    sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
                    sqlBF.append("     bpzone.ti_addition tia   ");
                    sqlBF.append("where a.id_=tia.tid   ");
                    sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                    sqlBF.append("               where  b.eid=a.execution_id_ ");
                    sqlBF.append("                      and b.rootpiid=?    ");
                    // Two exclusions: the task's execution must not have eid in its ancestor
                    // chain, and eid's own ancestor chain must not contain the task's execution.
                    sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
                    sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
                    sqlBF.append("                      ) ");
                    sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?    ");
                    sqlBF.append("       AND nvl(tia.exclusiveuser,'-') <> ?     ");
                    sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
                    sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                    sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                    sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                    sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
                    sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                    sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
                }
                else if(DatabaseSessionUtil.getDBType() == 1)
                {
                    sqlBF.append("select a.id_ , a.description_ ");
                    sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,   ");
                    sqlBF.append("     bpzone.ti_addition tia   ");
                    sqlBF.append("where a.id_=tia.tid   ");
                    sqlBF.append("      and exists ( select * from  bpzone.ei_addition b ");
                    sqlBF.append("               where  b.eid=a.execution_id_ ");
                    sqlBF.append("                      and b.rootpiid=?    ");
                    sqlBF.append("                      and  b.ancestoreid not like '%.'||?||'.%'  ");
                    sqlBF.append("                      and  ? not like '%.'||a.execution_id_||'.%'  ");
                    sqlBF.append("                      ) ");
                    sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?    ");
                    sqlBF.append("       AND COALESCE(tia.exclusiveuser,'-') <> ?     ");
                    sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C   ");
                    sqlBF.append("\t\t                WHERE A.ID_ = C.TASK_ID_     ");
                    sqlBF.append("\t\t                      AND ((c.type_='candidate' AND c.user_id_=? )    ");
                    sqlBF.append("\t\t                      OR   EXISTS ( SELECT D.GROUP_ID_     ");
                    sqlBF.append("\t\t                                    FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D     ");
                    sqlBF.append("\t\t                                    WHERE D.USER_ID_ = ?      ");
                    sqlBF.append("\t\t                                          AND D.GROUP_ID_ = C.GROUP_ID_))) ");
                }
                else
                    throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+
                            DatabaseSessionUtil.getDBType()+"】，不支持。");

                sql.setSql(sqlBF.toString());
                String userid = this.getUser().getUserid();
                // Eight binds: rootpiid, eid, ancestoreid, then the user id five times in the same
                // roles as in getTokenFaceEiWithDescendant.
                sql.setString(1, rootpiid);
                sql.setString(2, eid);
                sql.setString(3, ancestoreid);
                sql.setString(4, userid);
                sql.setString(5, userid);
                sql.setString(6, userid);
                sql.setString(7, userid);
                sql.setString(8, userid);
                DataStore tmpds = sql.executeQuery();
                if(tmpds!=null&&tmpds.rowCount()>0)
                {
                    for(int i=0;i<tmpds.rowCount();i++)
                    {
                        ftBean.addWorklistItem(tmpds.getString(i, "id_"), tmpds.getString(i, "description_"));
                    }
                }
            }
        }
    }

    /**
     * Creates the follow-on process of piid when FollowedProcessBPO reports one and returns its
     * new piid, or null when the flag is "0". Any other flag value, null included, leads to
     * creation.
     */
    private String createFollowedProcess(String piid) throws Exception
    {
        String fppiid;
        FollowedProcessBPO fbpo=new FollowedProcessBPO();
        DataObject fppara=new  DataObject();
        fppara.put("piid",piid);
        String isfp=fbpo.isHaveFollowedProcess(fppara).getString("flag");
        if("0".equals(isfp))
            fppiid=null;
        else
        {
            DataObject fpObj=fbpo.getFollowedProcess(fppara);
            // The follow-on description is stored inside itself under inpara, so createPIImpl
            // receives the same object both as its parameters and as their inpara entry.
            fpObj.put("inpara", fpObj);
            BPO proBPO = newBPO(ProcessBPO.class);
            fppiid=proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, this.getUser()).getString("piid");
            // doAT is applied to the new instance id before it is returned, just as getFlowToken
            // applies it to the handled execution.
            ProcessUtil.doAT(fppiid, this.getUser());
        }
        return fppiid;

    }
    public DataObject getWorklist(DataObject para)throws AppException,JSONException
    {
        String workliststr=para.getString("worklist");
        DataStore worklistds = new DataStore();
        JSONArray jsonArray = new JSONArray(workliststr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject myjObject = jsonArray.getJSONObject(i);
            String tid = myjObject.getString("tid");
            String label = myjObject.getString("label");
            worklistds.put(i,"tid",tid);
            worklistds.put(i,"todoabstractmodel",label);
        }
        DataObject result = new DataObject();
        result.put("worklistds", worklistds);
        return result;
    }

    /**
     * True when the task's task_point row has a non-null mutc_url; a task with no task_point row
     * counts as not supported on mobile.
     */
    private boolean supportMobile(String tid) throws AppException
    {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select 1  ");
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a , ");
        sqlBF.append("     bpzone.task_point b  ");
        sqlBF.append("where a.task_def_key_=b.task_def_key_  ");
        sqlBF.append("      and a.id_=?  ");
        sqlBF.append("      and b.mutc_url is not null ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        DataStore vds= sql.executeQuery();
        if(null==vds||vds.rowCount()==0)
            return false;
        else
            return true;
    }
}
