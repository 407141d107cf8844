/*
 * Decides which workflow task a business item should open for the logged-in user, and returns a
 * numeric code plus a JSON info string that the caller uses to pick the next screen.
 * getWorklistAboutEidForMe first calls ProcessUtil.doAT. It then fetches the user's task rows
 * through getWorklistAboutEid and branches on row count, the process run flag, candidate
 * membership and follow-up processes to choose gettask_code 1 to 9. goProcess and goMProcess apply
 * a shorter decision table that yields goprocess_code 1, 2, 3 or 5. All methods share the wfAPI
 * field, and isTaskCandidateUser uses the inherited sql statement object.
 */
package com.solvovex.apps.process.component.worklist;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * userid/ryid/gid → 工单代办 / 工单已办 / 工单池 （给出piid/pdid）
 *
 * 事务建立业务数据关联后：eid→AT
 */
public class WorklistAboutEidBPO extends BPO {
	/**
	 * Obtained once per BPO instance and used for reading and writing process variables and for
	 * listing active tasks.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
    /**
     * 当前用户默认工单
     *
     * @param para 入参：piid,eid,pretid
     * @return 返回单结果：gettask_code,gettask_info
     * @throws Exception
     */
    public DataObject getWorklistAboutEidForMe(DataObject para) throws Exception {

        String piid = para.getString("piid");
        String eid = para.getString("eid");
        // Defaulting to "" keeps the later pretid.equals(tid) call from failing when the caller
        // sends no pretid.
        String pretid = para.getString("pretid", "");
        // The association is made before the worklist query so that the query runs against it; the
        // follow-up branch below repeats the same doAT-then-query order for the new piid.
        ProcessUtil.doAT(piid, this.getUser());
        JSONObject jobj = new JSONObject();
        // The whole para is passed, and getWorklistAboutEid reads only "eid" from it, so the rows
        // are selected by eid, not by piid.
        DataObject worklistResultObj = getWorklistAboutEid(para);
        DataStore worklistDS = worklistResultObj.getDataStore("worklistds");

        String tid;
        // Filled only in the single-row case, and read only when tid is non-empty, which can
        // happen only in that case.
        DataObject taskObj = new DataObject();
        DataObject result;
        // One bean serves the pdlabel and isrun lookups for the rest of the method.
        PIBean piBean = new PIBean(piid);
        // 有此piid对应的task待办
        if (worklistDS == null || worklistDS.rowCount() == 0)
            tid = "";
        else if (worklistDS.rowCount() != 1) { // 1.此piid有多个task待办
            //gettask_code=7 gettask_info={worklistwindowtitle:[piid]:[pdlabel]}
            // worklistDS的数量大于1条
            String gettask_code = "7";
            // Several rows make the method return code 7 at once, before the desktop-adjust
            // variables are read, so the info holds only worklistwindowtitle; for example, piid
            // "P1" with label "Leave" gives "P1[Leave]".
            String pdlabel = piBean.getPdlabel();
            String worklistWindowTitle = piid + "[" + pdlabel + "]";

            jobj.put("worklistwindowtitle", worklistWindowTitle);
            String gettask_info = jobj.toString();

            result = new DataObject();
            result.put("gettask_code", gettask_code);
            result.put("gettask_info", gettask_info);
            return result;
        } else { //2.此piid有task待办
            // With exactly one row, its tid and the full row are kept for the pretid and piid
            // comparisons further down.
            tid = worklistDS.getString(0, "tid");
            taskObj = worklistDS.getRow(0);
        }

		JSONObject jobjVar = new JSONObject();
		// The three process variables are read by piid, and any of them may come back null.
		String desktopadjustjsPiid = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjs_piid");
		String desktopadjustjsp = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjsp");
		String desktopadjustjs = (String) wfAPI.getTEEVarByPiid(piid, "_process_desktopadjustjs");
		if(desktopadjustjsPiid!=null && !"".equals(desktopadjustjsPiid)){
			DataObject varResult = wfAPI.getProcessVars(desktopadjustjsPiid);
			// Copies the business variables of the process named by _process_desktopadjustjs_piid
			// while skipping keys that start with "_" as well as FlowPath and pathkey; for
			// example, keys {amount, _x, FlowPath} copy only amount.
			Iterator<?> keyset = varResult.keySet().iterator();
			while(keyset.hasNext()){
				String key = (String) keyset.next();
				//把成员变量和系统变量排除
				if(!key.startsWith("_") && !key.equals("FlowPath") && !key.equals("pathkey")){
					Object value = varResult.get(key);
					jobjVar.put(key, value);
				}
			}
			// Because piid is put after the loop, it overwrites any process variable that is also
			// named piid.
			jobjVar.put("piid", desktopadjustjsPiid);
		}
		// Null values become "", so the JSON always carries these keys; putting a null value into
		// an org.json object would drop the key.
		if(desktopadjustjsp==null)desktopadjustjsp="";
		if(desktopadjustjs==null)desktopadjustjs="";
		jobj.put("desktopadjustjsp", desktopadjustjsp);
		jobj.put("desktopadjustjs", desktopadjustjs);
		// The variable set is nested as a string, so a client parses twice; it is "{}" when no
		// source piid was set.
		jobj.put("desktopadjustjsvar", jobjVar.toString());
        
        // From here on, jobj is the info for codes 2, 3, 4, 6, 8, 9 and 1, so each of them carries
        // pdlabel and the three desktop-adjust keys.
        String pdlabel = piBean.getPdlabel();

        jobj.put("pdlabel", pdlabel);

        // An empty tid means the worklist had no rows, or its single row had an empty tid column.
        if (tid == null || "".equals(tid)) { // 3.此piid不存在task待办
            String isrun = piBean.getIsrun();
            // Only "1" counts as running; any other isrun value, including null, takes the ended
            // branch.
            if ("1".equals(isrun)) { // a.此piid对应流程实例正在运行
                //业务当前登录人(因为现有体系认为有效登录人只有1个)
                String userid = this.getUser().getUserid();
                // pretid is used as the task id, giving code 3 when the user is not a candidate
                // for that task and code 9 when the user is.
                if (!isTaskCandidateUser(userid, pretid)) {
                    //gettask_code 3 gettask_info {pdlabel:[pdlabel]}
                    String gettask_code = "3";
                    String gettask_info = jobj.toString();

                    result = new DataObject();
                    result.put("gettask_code", gettask_code);
                    result.put("gettask_info", gettask_info);
                } else {
                    //gettask_code 9 gettask_info {pdlabel:[pdlabel]}
                    String gettask_code = "9";
                    String gettask_info = jobj.toString();

                    result = new DataObject();
                    result.put("gettask_code", gettask_code);
                    result.put("gettask_info", gettask_info);
                }
            } else { // b.此piid对应的流程实例已结束
                // 6.此piid对应的流程实例已结束
                FollowedProcessBPO fbpo = new FollowedProcessBPO();

                //判断当前业务是否是跟进流程
                String isfp = fbpo.isHaveFollowedProcess(para).getString("flag");
                // A flag of "0" means the item is not a follow-up process and yields code 4; any
                // other flag value goes to the follow-up branch.
                if ("0".equals(isfp)) {
                    //当前业务不是跟进流程
                    String gettask_code = "4";
                    String gettask_info = jobj.toString();

                    result = new DataObject();
                    result.put("gettask_code", gettask_code);
                    result.put("gettask_info", gettask_info);

                } else {
                    //当前业务是跟进流程

                    DataObject fpObj = fbpo.getFollowedProcess(para);
                    fpObj.put("inpara", fpObj);
                    // A new process instance is created for the follow-up through
                    // ProcessBPO.createPIImpl, and only its piid is kept.
                    BPO proBPO = this.newBPO(ProcessBPO.class);
                    String fppiid = proBPO.doMethod(GlobalNames.DEFAULT_BIZ, "createPIImpl", fpObj, this.getUser())
                            .getString("piid");

                    // eid is set to the new piid because getWorklistAboutEid selects by eid.
                    ProcessUtil.doAT(fppiid, this.getUser());

                    DataObject getActiveTaskPara = new DataObject();
                    getActiveTaskPara.put("piid", fppiid);
                    getActiveTaskPara.put("eid", fppiid);
                    DataObject fpworklistDO = this.getWorklistAboutEid(getActiveTaskPara);

                    DataStore fpworklistDS = fpworklistDO.getDataStore("worklistds");

                    /**
                     * 因为前面doAT了，所以fpworklistDS应该有一条任务
                     */
                    DataObject activeTaskObj = null;
                    // When the new process has several tasks, only the first row is used.
                    if (fpworklistDS != null && fpworklistDS.rowCount() > 0) {
                        activeTaskObj = fpworklistDS.getRow(0);
                    }

                    if (activeTaskObj != null) {
                        // gettask_code 5 gettask_info 跟进任务
                        activeTaskObj.put("desktopadjustjsp", desktopadjustjsp);
                		activeTaskObj.put("desktopadjustjs", desktopadjustjs);
                        String gettask_code = "5";
                        String gettask_info = activeTaskObj.toJSON();

                        result = new DataObject();
                        result.put("gettask_code", gettask_code);
                        result.put("gettask_info", gettask_info);
                    } else {
                        //此一般是在跟进流程邮件接收节点人还未生效
                        //gettask_code=6 gettask_info {pdlabel:[pdlabel]},
                        String gettask_code = "6";
                        // Code 6 means a follow-up process was created but no task of it is yet
                        // visible to this user.
                        String gettask_info = jobj.toString();

                        //清除EVar中的值
                		if(piBean.getIsrun().equals("1")){
                			wfAPI.setEVarByEid(eid, "_process_desktopadjustjs_piid", "");
                			wfAPI.setEVarByEid(eid, "_process_desktopadjustjsp", "");									
                			wfAPI.setEVarByEid(eid, "_process_desktopadjustjs", "");
                		}
                		
                        result = new DataObject();
                        result.put("gettask_code", gettask_code);
                        result.put("gettask_info", gettask_info);
                    }

                }
            }
        } else {
            //tid在pretid中存在
            if (pretid.equals(tid)) {
                // 10.此piid有task待办
                //gettask_code = 2 gettask_info = {pdlabel:[pdlabel]}
                String gettask_code = "2";
                // Code 2 means the only task equals pretid, which is the task the caller already
                // named.
                String gettask_info = jobj.toString();
                
                //清除EVar中的值
        		if(piBean.getIsrun().equals("1")){
        			// Resets the three desktop-adjust variables for eid to empty strings, and only
        			// while the instance is running.
        			wfAPI.setEVarByEid(eid, "_process_desktopadjustjs_piid", "");
        			wfAPI.setEVarByEid(eid, "_process_desktopadjustjsp", "");									
        			wfAPI.setEVarByEid(eid, "_process_desktopadjustjs", "");
        		}
        		
                result = new DataObject();
                result.put("gettask_code", gettask_code);
                result.put("gettask_info", gettask_info);

            } else {
                //此情况一般不存在。若存在可能是task对应piid正确，但并未从pretid中查出
                //提示工单待办获取有误

                //查询此tid对应的piid

                String piidForTask = taskObj.getString("piid");
                // The row's piid is compared with the requested one: a mismatch gives code 8 with
                // the window title and tid, and a match gives code 1 with tid; for example,
                // requested "P1" with a row piid of "P2" yields 8.
                if (!piid.equals(piidForTask)) {
                    // a.tid对应的piid与当前piid不一致，提示的冲突信息为：task对应piid。gettask_code = 8
                    String gettask_code = "8";
                    //worklistwindowtitle:[piid]:[pdlabel]
                    String worklistWindowTitle = piid + "[" + pdlabel + "]";
                    jobj.put("worklistwindowtitle", worklistWindowTitle);
                    jobj.put("tid", tid);
                    String gettask_info = jobj.toString();

                    result = new DataObject();
                    result.put("gettask_code", gettask_code);
                    result.put("gettask_info", gettask_info);

                } else {
                    // b.tid对应的piid与当前piid一致，直接执行
                    jobj.put("tid", tid);
                    String gettask_code = "1";
                    String gettask_info = jobj.toString();

                    result = new DataObject();
                    result.put("gettask_code", gettask_code);
                    result.put("gettask_info", gettask_info);
                }
            }
        }

        // Every branch that reaches this point has assigned result.
        return result;
    }

    /**
     * 判断当前登录用户是否是指定task的candidate
     *
     * @param userid 当前用户id
     * @param tid    任务id
     * @return 是否是指定task的candidate
     * @throws AppException
     */
    private boolean isTaskCandidateUser(String userid, String tid)
            throws AppException {
        // Returns true when the user is a candidate for the task, either through a direct identity
        // link or through a group the user belongs to; the two halves are joined with UNION.
        boolean z = true;
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select a.user_id_ ryid ");
        // ACTIVITI_DB_NAME qualifies each Activiti table with its schema name.
        sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
        sqlBF.append("WHERE a.user_id_=b.id_ ");
        sqlBF.append("      AND a.task_id_=? ");
        sqlBF.append("      AND a.type_='candidate' ");
        sqlBF.append("      AND b.id_=? ");
        sqlBF.append("UNION  ");
        sqlBF.append("SELECT e.id_ ryid  ");
        sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink c, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership d, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user e ");
        sqlBF.append("WHERE c.group_id_=d.group_id_ ");
        sqlBF.append("      AND d.user_id_=e.id_ ");
        sqlBF.append("      AND c.task_id_=? ");
        sqlBF.append("      AND c.type_= 'candidate'  ");
        sqlBF.append("      AND e.id_=? ");
        // The placeholders are bound in order as tid, userid, tid, userid, matching the first and
        // second halves of the UNION.
        sql.setSql(sqlBF.toString());
        sql.setString(1, tid);
        sql.setString(2, userid);
        sql.setString(3, tid);
        sql.setString(4, userid);
        DataStore ryDS = sql.executeQuery();
        if (ryDS == null || ryDS.rowCount() == 0)
            z = false;
        else {
            // Both halves return the given userid, so UNION leaves at most one distinct row, and
            // checking row 0 is enough.
            String ryid = ryDS.getString(0, "ryid");
            if (ryid == null || "".equals(ryid))
                z = false;
        }
        return z;
    }

    /**
     * 当前用户对应的所有task
     * 待办工单是1个，已办工单可能是多个
     *
     * @param para 入参：eid
     * @return worklistds: 某用户的工单待办/已办
     * @throws Exception
     */
    public DataObject getWorklistAboutEid(DataObject para) throws Exception {
        // The user always comes from the session; para supplies only eid.
        String userid = this.getUser().getUserid();
        String eid = para.getString("eid");

        // The worklist helper is built per call and scoped to this user.
        WorklistAboutEid worklist = new WorklistAboutEid(userid);
        DataStore worklistDS = worklist.getWorklistAboutEid(eid);

        // The store is wrapped under "worklistds", the key that getWorklistAboutEidForMe and the
        // controller read.
        DataObject result = new DataObject();

        //添加待办工单ds   ***重点，返回查询待办工单
        result.put("worklistds", worklistDS);

        return result;

    }

    /**
     * 根据piid去处理是否可转动作
     *
     * @param para 入参：dbid（可无）,piid
     * @return 某piid转动作所属子场景：转动作的回调地址
     * 1.转动作回调
     * goprocess_code = 1 转动作到具体task
     * goprocess_code = 2 直接转动作到流程详细内容页面
     * goprocess_code = 3 转动作到多展现界面：单选展现
     * <p>
     * 2.其他类型
     * goprocess_code = 5 无可转动作
     * @throws Exception
     */
    public DataObject goProcess(DataObject para) throws AppException, JSONException, BusinessException {

        // There is no default here, so a missing dbid is null and the check below is skipped.
        String dbid = para.getString("dbid");

        // A business error is raised through bizException only when a dbid is given and differs
        // from this system's DBID.
        if (dbid != null && !"".equals(dbid) && !dbid.equals(BusinessNames.DBID))
            bizException("传入piid的所属DBID为[" + dbid + "]，与当前系统的DBID[" + BusinessNames.DBID + "]不一致，请检查。");
        String piid = para.getString("piid");
        String userid = this.getUser().getUserid();
        WorklistAboutEid worklist = new WorklistAboutEid(userid);
        // piid is passed where the worklist helper takes an eid.
        DataStore worklistDS = worklist.getWorklistAboutEid(piid);

        DataObject result = new DataObject();
        JSONObject jobj = new JSONObject();

        //piid/pdlabel
        PIBean piBean = new PIBean(piid);
        String pdlabel = piBean.getPdlabel();
        jobj.put("piid", piid);
        jobj.put("pdlabel", pdlabel);


        //在worklistDS中查找
        String goprocess_code;
        String goprocess_info;

        // With no rows, the run flag decides: "0" gives code 5, and any other value gives code 2
        // together with the dptdlabel of the first active task.
        if (worklistDS == null || worklistDS.rowCount() == 0) {//待办任务中不存在

            String isRun = piBean.getIsrun();

            if ("0".equals(isRun)) {//piid对应流程实例已结束

                goprocess_code = "5"; //无可转动作
                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);

            } else {//piid对应流程实例未结束，但piid在待办中不存在
                //dptdlabel
                String dptdlabel = getActiveTaskDPTDLabel(piid);
                // When there is no active task, dptdlabel is null, and org.json then leaves the
                // key out.
                jobj.put("dptdlabel", dptdlabel);
                goprocess_code = "2";
                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);
            }

        } else {//查询结果有可能大于1条
            // Two or more rows give code 3 with only piid and pdlabel; exactly one row gives code
            // 1 and adds its tid.
            if (worklistDS.rowCount() > 1) {//待办中有此事务的多条piid

                //转多条piid集的回调
                goprocess_code = "3";
                //info
                goprocess_info = jobj.toString();
                //goprocess部分结果赋值
                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);
            } else {//待办中有此事务的1条piid

                //A.有且只有1条tid
                //直接转动作该tid
                String tid = worklistDS.getString(0, "tid");

                //转单条tid回调
                goprocess_code = "1";

                jobj.put("tid", tid);

                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);

            }
        }


        return result;
    }

    /**
     * （对goProcess的修改）
     * <p>
     * 根据piid去处理是否可转动作
     *
     * @param para 入参：dbid（可无）,piid
     * @return 某piid转动作所属子场景：转动作的回调地址
     * 1.转动作回调
     * goprocess_code = 1 转动作到具体task
     * goprocess_code = 2 直接转动作到流程详细内容页面
     * goprocess_code = 3 转动作到多展现界面：单选展现
     * <p>
     * 2.其他类型
     * goprocess_code = 5 无可转动作
     * @throws Exception
     */
    public DataObject goMProcess(DataObject para) throws AppException, JSONException, BusinessException {

        // Unlike goProcess, a missing dbid defaults to "".
        String dbid = para.getString("dbid", "");

        if (dbid != null && !"".equals(dbid) && !dbid.equals(BusinessNames.DBID))
            this.bizException("传入piid的所属DBID为[" + dbid + "]，与当前系统的DBID[" + BusinessNames.DBID + "]不一致，请检查。");
        String piid = para.getString("piid");
        String userid = this.getUser().getUserid();

        WorklistAboutEid worklist = new WorklistAboutEid(userid);
        // This method uses getMWorklistAboutEid; the code table that follows matches the one in
        // goProcess.
        DataStore worklistDS = worklist.getMWorklistAboutEid(piid);

        DataObject result = new DataObject();
        JSONObject jobj = new JSONObject();

        //piid/pdlabel
        PIBean piBean = new PIBean(piid);
        String pdlabel = piBean.getPdlabel();
        jobj.put("piid", piid);
        jobj.put("pdlabel", pdlabel);


        //在worklistDS中查找
        String goprocess_code;
        String goprocess_info;

        if (worklistDS == null || worklistDS.rowCount() == 0) {//待办任务中不存在

            String isRun = piBean.getIsrun();

            if ("0".equals(isRun)) {//piid对应流程实例已结束

                goprocess_code = "5"; //无可转动作
                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);

            } else {//piid对应流程实例未结束，但piid在待办中不存在
                //dptdlabel
                String dptdlabel = getActiveTaskDPTDLabel(piid);
                jobj.put("dptdlabel", dptdlabel);
                goprocess_code = "2";
                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);
            }

        } else {//查询结果有可能大于1条
            if (worklistDS.rowCount() > 1) {//待办中有此事务的多条piid

                //转多条piid集的回调
                goprocess_code = "3";
                //info
                goprocess_info = jobj.toString();
                //goprocess部分结果赋值
                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);
            } else {//待办中有此事务的1条piid

                //A.有且只有1条tid
                //直接转动作该tid
                String tid = worklistDS.getString(0, "tid");

                //转单条tid回调
                goprocess_code = "1";

                jobj.put("tid", tid);

                goprocess_info = jobj.toString();

                result.put("goprocess_code", goprocess_code);
                result.put("goprocess_info", goprocess_info);

            }
        }


        return result;
    }

    /**
     * 获取某piid对应的活动活动任务dptdlabel dp调用设计包接口时需要用此参数。
     *
     * @param piid
     * @return
     * @throws AppException
     */

    private String getActiveTaskDPTDLabel(String piid) throws AppException {

        // Only the first active task is considered: its tid leads through TIBean to a tpid, and
        // then through TDBean to the dptdlabel.
        List<String> tidlist = wfAPI.getActiveTidListByPiid(piid);

        String dptdlabel;

        if (tidlist == null || tidlist.size() == 0) {
            // No active tasks gives null, which the callers put into the JSON as is.
            dptdlabel = null;
        } else {
            String tid = tidlist.get(0);

            TIBean tiBean = new TIBean(tid);
            String tpid = tiBean.getTpid();

            TDBean tdBean = TDBean.createTDBean(tpid);

            dptdlabel = tdBean.getDptdlabel();
        }
        return dptdlabel;
    }
}
