/*
 * Builds the seed data a background task needs and stores it on the process instance.
 * autoExcuteMethod looks up the task's eid, piid and tpid and finds the caller's main poid. It
 * reads the BKO class, method, appid and label from the task definition's extra attributes,
 * fetches bljgid and biz from the instance's external variables, and collects the task handlers as
 * candidate roles. Everything goes into one DataObject, which ProcessUtil.setCalleeSeedByEid
 * writes against the eid as the last step. convertBTLabel expands ${name} placeholders in the
 * label from the same external variables, recursing while the result still holds $, { and }.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;

import java.util.ArrayList;
import java.util.List;

/**
 * ATO类描述:准备后台任务初始化的数据
 */
public class PrepareBTSeedATO extends ATO
{
    /**
     * 准备后台任务初始化的数据，并放入流程实例外部变量中
     *
     * @param tid  任务号
     * @param aCUser  当前用户
     * @return PRBean 执行结果
     */
    @Override
    public PRBean autoExcuteMethod(String tid,CurrentUser aCUser) throws AppException, BusinessException
    {
        WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

        try
        {
            //第一步。根据tid查询出tpid,piid和eid
            Sql sql = new Sql();
            // Only the first row returned for the tid is used; a null result or no row stops the
            // run with a BusinessException.
            sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
            sql.setString(1,tid);
            DataStore tids = sql.executeQuery();
            if(tids == null || tids.rowCount()==0)
                throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
            String tpid = tids.getString(0, "tpid");
            String piid = tids.getString(0, "piid");
            String eid = tids.getString(0, "eid");

            //校验上面得到的变量符合要求
            if(tpid==null || tpid.equals(""))
                throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在的tpid为空，请联系开发法人员！");
            if(piid==null || piid.equals(""))
                throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在的piid为空，请联系开发法人员！");

            //第二步。得到主poid——_process_btcaller_poid，作为后台任务的呼叫者的poid
            ProcessTool protool = new ProcessTool();
            String _process_btcaller_poid = protool.getMainPoidByEid(eid);

            //第三步。从任务定义的附加属性中取得BKOClassFullName、BKOMethodName、BKOAppid、BTLabel
            Class c = BKO.class;
            TDBean tdBean = TDBean.createTDBean(tpid);

            String _process_bt_bkoclass = tdBean.getFjsxMap().get("BKOClassFullName");
            // Class.forName loads the configured class so its type can be checked; a name that
            // resolves to no class raises ClassNotFoundException, which the catch at the end wraps
            // in an AppException.
            java.lang.Class bkoClass = java.lang.Class.forName(_process_bt_bkoclass);
            // The empty branch is the accepted case: the class must be BKO, WSO or a subclass of
            // either, otherwise an AppException names the class.
            if(c.isAssignableFrom(bkoClass) || WSO.class.isAssignableFrom(bkoClass))
            {

            }
            else
                throw new AppException("在tdid为[PrepareBTSeed]的任务上注册的附加属性[BKOClassFullName]错误：【" + bkoClass + "】不是BKO。");
            String _process_bt_bkomethod = tdBean.getFjsxMap().get("BKOMethodName");
            String _process_bt_bkoappid = tdBean.getFjsxMap().get("BKOAppid");
            String _process_bt_btlabel = tdBean.getFjsxMap().get("BTLabel");
            String pbtlabel = convertBTLabel(eid,_process_bt_btlabel);//把BTLabel中的变量转换成值，无论是否包含变量。
            
            //第四步，得到业务流水和办理机构
            String bljgid = (String) wfAPI.getEVarByEid(eid, "bljgid");
            String biz = (String) wfAPI.getEVarByEid(eid, "biz");	         

            //第五步。根据上面得到的信息后台任务初始化流程所需要的数据封装到后台任务的数据中
            DataObject calleeseed = new DataObject();
            calleeseed.put("bljgid",bljgid);
            calleeseed.put("biz",biz);
            calleeseed.put("_process_bt_bkoclass",_process_bt_bkoclass);
            calleeseed.put("_process_bt_bkomethod",_process_bt_bkomethod);
            calleeseed.put("_process_bt_bkoappid",_process_bt_bkoappid);
            calleeseed.put("_process_bt_btlabel",pbtlabel);
            calleeseed.put("_process_btcaller_piid",piid);
            calleeseed.put("_process_btcaller_eid",eid);
            calleeseed.put("_process_btcaller_poid",_process_btcaller_poid);

            //第六步，把任务处理人的ID取出来，作为候选角色列表
            DataStore vdsRole= wfAPI.getTaskHandlerBytid(tid,piid);
            List<String> _process_candidaterolelist = new ArrayList<String>();
            if (vdsRole!=null && vdsRole.rowCount()>0){
	            for(int i=0;i<vdsRole.rowCount();i++){
	            	String roleid = vdsRole.getString(i, "handlerid");
	            	_process_candidaterolelist.add(roleid);
	            }
            }
            calleeseed.put("_process_candidaterolelist", _process_candidaterolelist);

            //第七步，后台任务的数据放入eVar中
            ProcessUtil.setCalleeSeedByEid(eid,calleeseed);

            // Reaching this line means every seed value has been stored, so the report is ALLDONE.
            return super.setReport(PRBean.ALLDONE,"准备后台任务初始化的数据成功。");
        }
        catch(ClassNotFoundException e)
        {
            throw new AppException(e);
        }
    }

    /**
     * 把BTLabel中的${XXX}变量替换为流程实例外部变量的值
     *
     * @param eid    流程实例外部标识
     * @param pbtlabel BTLabel原值
     * @return String 转换后的BTLabel
     */
    private String convertBTLabel(String eid, String pbtlabel) throws AppException
    {
        //参数的形式可能是直接固定的值，也可能是包含流程变量的值。
        String s;
        int locate1=pbtlabel.lastIndexOf("$");
        int locate2=pbtlabel.lastIndexOf("{");
        int locate3=pbtlabel.lastIndexOf("}");
        // A label containing none of $, { or } is returned as is. Otherwise each of them must
        // be present. A label holding only some of them is rejected.
        if(locate1<0 && locate2<0 && locate3<0)
            s = pbtlabel;
        else
        if(locate1>=0 && locate2>=0 && locate3>=0)
        {
            //有包含${XXX}的情况需要进行转化。
            //取得${XXX}中的流程实例外部变量名
            int locate_begin = pbtlabel.indexOf("$");
            // The name is the text from two characters after the first $ up to the first }, so ${
            // must be adjacent. Example: for "Loan ${biz} ok" with biz = "B7", replacedStr is
            // "${biz}", varname is "biz", and the result is "Loan B7 ok".
            int locate_end = pbtlabel.indexOf("}");
            String replacedStr = pbtlabel.substring(locate_begin,locate_end+1);
            String varname = pbtlabel.substring(locate_begin+2,locate_end);
            String varvalue = (String) ProcessUtil.getEVarByEid(eid, varname);
            // String.replace swaps every occurrence of the same placeholder at once, not just the
            // first.
            String s1 = pbtlabel.replace(replacedStr,varvalue);

            locate1=s1.lastIndexOf("$");
            locate2=s1.lastIndexOf("{");
            locate3=s1.lastIndexOf("}");
            // If the result still holds all of $, { and }, the method recurses, so a second
            // placeholder, or one brought in by a substituted value, is expanded too; a leftover
            // holding only some of these characters is returned unchanged instead of rejected.
            if(locate1>=0 && locate2>=0 && locate3>=0)
            {
                //如果还需要进行转换则继续转换，直到再也没有$符号出现。
                s=convertBTLabel(eid,s1);
            }
            else
                s=s1;

        }
        else
            throw new AppException("BTLabel中定义的变量格式有错误，值应该为${XXX}。");
        return s;
    }
}
