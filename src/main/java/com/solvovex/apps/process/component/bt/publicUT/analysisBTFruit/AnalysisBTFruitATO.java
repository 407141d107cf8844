/*
 * Turns the result of a background job into a routing choice for a workflow task. autoExcuteMethod
 * first looks up the task's eid, piid and tpid in ti_view. It then reads the btid stored in the
 * callee fruit for that eid and fetches that job's btflag from btlist. Finally it writes
 * "completed" or "aborted" into the eid's pathkey variable. A missing row, a blank tpid or piid,
 * or an absent _process_btid throws before pathkey is written.
 */
package com.solvovex.apps.process.component.bt.publicUT.analysisBTFruit;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;

public class AnalysisBTFruitATO extends ATO{
    public PRBean autoExcuteMethod(String tid, CurrentUser cuser) throws AppException, BusinessException {
        Sql sql = new Sql();
        //----------------------------------------------------------------------------------
        //1、获取业务表单任务tid对应的eid、piid、tpid
        sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
        sql.setString(1,tid);
        DataStore tids = sql.executeQuery();
        // A null result or zero rows both mean the tid is unknown, so the run stops here.
        if(tids==null||tids.rowCount()==0){
            throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
        }
        String tpid = tids.getString(0,"tpid");
        String piid = tids.getString(0,"piid");
        String eid = tids.getString(0,"eid");
        // A blank tpid or piid aborts the run before any job lookup is made.
        if(tpid==null||tpid.equals("")){
            throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在的tpid为空，请联系开发法人员！");
        }

        if(piid==null||piid.equals("")){
            throw new BusinessException("执行AnalysisBTFruitATO时出错，任务号"+tid+"在的piid为空，请联系开发法人员！");
        }
        //----------------------------------------------------------------------------------
        //2、根据eid获得btid
        DataObject btFruitObj = ProcessUtil.getCalleeFruitByEid(eid);
        // The key is checked before getInt so that a missing variable raises an AppException that
        // names it.
        if(!btFruitObj.containsKey("_process_btid")){
            throw new AppException("calleeFruit中不存在变量_process_btid");
        }
        int btid = btFruitObj.getInt("_process_btid");
        //----------------------------------------------------------------------------------
        StringBuffer sb = new StringBuffer();
        sb.append(" select t.btflag ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where t.btid=? ");
        // The same Sql object is reused with the new statement, and position 1 is now bound to the
        // int btid.
        sql.setSql(sb.toString());
        sql.setInt(1, btid);
        DataStore vdsBT = sql.executeQuery();
        if(vdsBT==null||vdsBT.rowCount()==0){
            throw new AppException("不存在btid为["+btid+"]的后台任务信息。");
        }
        String btflag = vdsBT.getString(0,"btflag");
        String pathkey = "";
        // btflag为"2"时视为运行完毕，其余情况均按出错处理
        if(BTConstants.BTFLAG_ALLDONE.equals(btflag)){
            //Act中判定点流出弧名称
            pathkey = "completed";
        }else{
            //Act中判定点流出弧名称
            pathkey = "aborted";
        }
        //根据迁出弧名称填写走向
        ProcessUtil.setEVarByEid(eid, "pathkey", pathkey);

        // The report is ALLDONE whichever pathkey was chosen, since a failed job is routed rather
        // than treated as an error here.
        return setReport(PRBean.ALLDONE, "处理后台任务执行结果成功。");
    }
}
