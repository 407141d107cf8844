/*
 * Runs workflow components named by class in the request, and handles online-bank order callbacks
 * against bpzone.ws_ipay_order. The first group loads a WSO or BKO class from a fully qualified
 * name in para and runs one of its methods, copying a PRBean's work flag and report text into a
 * new DataObject when one comes back. The order callbacks check their required fields and then
 * move paystate from '1' to '2' or '3'. A rebirth request checks the stored order, tries to push a
 * matching running process into its roll-pay branch through letIPayProcessRollPay, and otherwise
 * starts a new rebirth process. All SQL goes through the inherited sql helper: each step calls
 * setSql, binds its parameters and then executes, and each setSql replaces the statement before
 * it.
 */
package com.solvovex.apps.dwService;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 第三方缴费平台业务接口。
 */
public class AFSServiceBPO extends BPO {
    /**
     * Loads the class named by wsoFullName, builds it through newWSO and runs its
     * getProcessVarFromWS under the default biz with the current user. The WSO's result is
     * returned as it is. An unknown class name ends in ClassNotFoundException from Class.forName.
     */
    public DataObject get_bpvar_from_wso(DataObject para) throws Exception {
        String wsoFullName = para.getString("wsoFullName");
        Class wsoClass = Class.forName(wsoFullName);
        WSO mwso = newWSO(wsoClass);

        return mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVarFromWS", para, getUser());
    }

    /**
     * Same dispatch as get_bpvar_from_wso, but it runs the WSO's getWSData method and returns that
     * result directly.
     */
    public DataObject getWSData(DataObject para) throws Exception {
        String wsoFullName = para.getString("wsoFullName");
        Class wsoClass = Class.forName(wsoFullName);
        WSO mwso = newWSO(wsoClass);

        return mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getWSData", para, getUser());
    }

    /**
     * Builds the BKO named by bkoFullName and runs the method named by bkoMethodName with the
     * whole para. The PRBean it returns is reduced to a new DataObject that holds only workFlag
     * and reportText.
     */
    public DataObject executeBKO(DataObject para) throws Exception {
        String bkoFullName = para.getString("bkoFullName");
        Class bkoClass = Class.forName(bkoFullName);
        BKO mbko = newBKO(bkoClass);

        PRBean prbean = mbko.doMethod(para.getString("bkoMethodName"), para);
        String jzbz = prbean.getWorkFlag();
        String reportText = prbean.getReportText();
        DataObject result = new DataObject();
        result.put("workFlag", jzbz);
        result.put("reportText", reportText);
        return result;
    }

    /**
     * Runs the STM method named by wsoMethodName on the WSO named by wsoFullName. Only the
     * PRBean's work flag and report text are returned, as in executeBKO.
     */
    public DataObject executeSTM(DataObject para) throws Exception {
        // The CurrentUser instance is not kept. Only the effect of setUserid, made before the WSO
        // is built, matters here.
        new CurrentUser().setUserid("admin");

        String wsoFullName = para.getString("wsoFullName");
        String wsoMethodName = para.getString("wsoMethodName");
        Class wsoClass = Class.forName(wsoFullName);
        WSO mwso = newWSO(wsoClass);

        PRBean prbean = mwso.doSTMMethod(wsoMethodName, para, getUser());
        String jzbz = prbean.getWorkFlag();
        String reportText = prbean.getReportText();
        DataObject result = new DataObject();
        result.put("workFlag", jzbz);
        result.put("reportText", reportText);
        return result;
    }

    /**
     * Calls getPolabel(String) on a fresh instance of the named class by reflection.
     * getDeclaredMethod finds only a method declared on that class itself, not one it inherits.
     * newInstance needs a no-argument constructor. The class is not checked against WSO here.
     */
    public DataObject getPolabel(DataObject para) throws Exception {
        String wsoFullName = para.getString("wsoFullName");
        String poid = para.getString("poid");

        Class<?> wsoClass = Class.forName(wsoFullName);
        Method method = wsoClass.getDeclaredMethod("getPolabel", String.class);
        String polabel = (String) method.invoke(wsoClass.newInstance(), poid);

        DataObject result = new DataObject();
        result.put("polabel", polabel);
        return result;

    }

    public DataObject doWatchdog(DataObject para) throws Exception {
        String wsoFullName = para.getString("wsoFullName");
        String wsoMethodName = para.getString("wsoMethodName");

        // initialize=false keeps static initializers from running until the WSO subtype check
        // below has passed. Any other class is rejected before an instance is built.
        Class<?> wsoClass = Class.forName(wsoFullName, false, AFSServiceBPO.class.getClassLoader());
        if (!WSO.class.isAssignableFrom(wsoClass))
            throw new AppException("调用AFService.doWatchdog时出错：参数wsoFullName不是WSO类。");
        // The method must be declared on the named class itself and take exactly one DataObject.
        // Its return value is cast to DataObject and passed back unchanged.
        Method method = wsoClass.getDeclaredMethod(wsoMethodName, DataObject.class);
        return (DataObject) method.invoke(wsoClass.newInstance(), para);
    }

    /**
     * Reissues a paid-for order under a new process. The call either hands the order to a running
     * process with the same key fields, or starts the configured rebirth process. All nine inputs
     * are required, and every one must match the stored order.
     */
    public DataObject iBankRequestRebirthOrder(DataObject para) throws Exception{
        String orderid = para.getString("orderid");
        if (orderid==null || "".equals(orderid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数orderid为空。");
        String jym = para.getString("jym");
        if (jym==null || "".equals(jym))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jym为空。");
        String dsforderid = para.getString("dsforderid");
        if (dsforderid==null || "".equals(dsforderid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数dsforderid为空。");
        String appid = para.getString("appid");
        if (appid==null || "".equals(appid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数appid为空。");
        String jgid = para.getString("jgid");
        if (jgid==null || "".equals(jgid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jgid为空。");
        String ywlxid = para.getString("ywlxid");
        if (ywlxid==null || "".equals(ywlxid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数ywlxid为空。");
        String customtype = para.getString("customtype");
        if (customtype==null || "".equals(customtype))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数customtype为空。");
        // The amount is read as an int and must be positive. It is compared as an int with the
        // stored jfje and bound as an int in the second query.
        int jfje = para.getInt("jfje");
        if (jfje<=0)
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数jfje小于等于0。");
        String customid = para.getString("customid");
        if (customid==null || "".equals(customid))
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：参数customid为空。");

        StringBuffer sqlBF = new StringBuffer();
        // 校验状态
        sqlBF.append(" select t.jym oldjym,t.dsforderid olddsforderid, ");
        sqlBF.append(" 	t.appid,t.jgid,t.ywlxid,t.jfje,t.customtype, ");
        sqlBF.append(" 	t.customid,t.rebirthpdid,t.biz,t.bljgid  ");
        sqlBF.append(" from bpzone.ws_ipay_order t ");
        sqlBF.append(" where t.orderid=? ");
        sqlBF.append(" 	union ");
        sqlBF.append(" select t2.jym oldjym,t2.dsforderid olddsforderid, ");
        sqlBF.append("  t2.appid,t2.jgid,t2.ywlxid,t2.jfje,t2.customtype, ");
        sqlBF.append(" 	t2.customid,t2.rebirthpdid,t2.biz,t2.bljgid  ");
        sqlBF.append(" from  bpzone.ws_ipay_abandon_order t2  ");
        sqlBF.append(" where t2.orderid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,orderid);
        sql.setString(2,orderid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds==null || tmpds.rowCount()==0) {
            throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：不存在orderid为["+orderid+"]的订单信息。");
        }
        else {
            // Each stored field must equal its input exactly. The first mismatch throws, and the
            // message quotes both values.
            if (!tmpds.getString(0, "olddsforderid").equals(dsforderid)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的第三方订单号为["
                                        +tmpds.getString(0, "olddsforderid")+"]，与入参中的第三方订单号["+dsforderid+"]不一致。");
            }
            if (!tmpds.getString(0, "oldjym").equals(jym)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的校验码为["
                                +tmpds.getString(0, "oldjym")+"]，与入参中的校验码号["+jym+"]不一致。");
            }
            if (!tmpds.getString(0, "jgid").equals(jgid)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的机构编号为["
                                +tmpds.getString(0, "jgid")+"]，与入参中的机构编号["+jgid+"]不一致。");
            }
            if (!tmpds.getString(0, "ywlxid").equals(ywlxid)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的业务类型为["
                                +tmpds.getString(0, "ywlxid")+"]，与入参中的业务类型["+ywlxid+"]不一致。");
            }
            // Amounts are compared as ints. For example, a stored 100 and an input 100 pass, while
            // 100 against 99 throws.
            if (tmpds.getInt(0, "jfje")!=jfje){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的缴费金额为["
                                +tmpds.getInt(0, "jfje")+"]，与入参中的缴费金额["+jfje+"]不一致。");
            }
            if (!tmpds.getString(0, "customtype").equals(customtype)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的客户类型为["
                                +tmpds.getString(0, "customtype")+"]，与入参中的客户类型["+customtype+"]不一致。");
            }
            if (!tmpds.getString(0, "customid").equals(customid)){
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的业务编号为["
                                +tmpds.getString(0, "customid")+"]，与入参中的业务编号["+customid+"]不一致。");
            }
            // The appid must equal both the stored value and BusinessNames.APPID, so an order can
            // only be reissued by the system that recorded it.
            if (!appid.equals(tmpds.getString(0, "appid"))) {
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的appid为["
                        +appid+ "]，与子流程的appid["+tmpds.getString(0, "appid")+"]不一致。");
            }
            if (!BusinessNames.APPID.equals(appid)) {
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单在数据库中记录的appid为["
                        +appid+"]，与当前系统的appid["+BusinessNames.APPID+"]不一致。");
            }
            // The process definition, biz and handling organisation come from the stored row, not
            // from the input. All three are required, because the new process started below needs
            // them.
            String rebirth_pdid = tmpds.getString(0, "rebirthpdid");
            if (rebirth_pdid==null || "".equals(rebirth_pdid))
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置转单流程。");
            String biz = tmpds.getString(0, "biz");
            if (biz==null || "".equals(biz))
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置biz。");
            String bljgid = tmpds.getString(0, "bljgid");
            if (bljgid==null || "".equals(bljgid))
                throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：orderid为["+orderid+"]的订单未配置bljgid。");

            // Finds the process instances of live orders with the same appid, jgid, ywlxid, jfje,
            // customtype and customid that are not yet paid. nvl counts a null paystate as '1', so
            // those rows are included. The exists clause keeps only piids that still have an
            // execution in the Activiti runtime table, which means the process is still running.
            sqlBF.setLength(0);
            sqlBF.append(" select piid ");
            sqlBF.append(" from bpzone.ws_ipay_order t ");
            sqlBF.append(" where t.appid = ? and t.jgid = ? and t.ywlxid = ? ");
            sqlBF.append(" 		and t.jfje = ? and t.customtype = ? ");
            sqlBF.append(" 		and t.customid = ? and nvl(t.paystate,'1') != '2' ");
            sqlBF.append(" 		and exists ");
            sqlBF.append(" 		(select * ");
            sqlBF.append("  	from "+ ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ");
            sqlBF.append(" 		where a.id_ = t.piid) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,appid);
            sql.setString(2,jgid);
            sql.setString(3,ywlxid);
            sql.setInt(4,jfje);
            sql.setString(5,customtype);
            sql.setString(6,customid);
            DataStore piid_vds = sql.executeQuery();

            // Each candidate first has ProcessUtil.doAT run on it. Only an instance with exactly
            // one active task is offered to letIPayProcessRollPay. If it reports true, the method
            // returns null, so a caller must handle a null result. If it reports false, the loop
            // moves on to the next candidate.
            if (piid_vds!=null && piid_vds.rowCount()>0){
                for(int i=0;i<piid_vds.rowCount();i++) {
                    String piid = piid_vds.getString(i, "piid");
                    ProcessUtil.doAT(piid);
                    List<String> tidList = ProcessUtil.getActiveTidList(piid);
                    if (tidList!=null && tidList.size()==1){
                        if (letIPayProcessRollPay(piid,orderid,tmpds.getString(0, "oldjym"))){
                            // 流程已退出
                            return null;
                        }
                    }
                }
            }

            // 无可转单的在途流程时，独立启动转单流程
            DataObject newProcessPara = new DataObject();
            // The new process gets the third-party order id, the order id and the check code of
            // the order being reissued, taken from the checked row.
            newProcessPara.put("olddsforderid", tmpds.getString(0, "olddsforderid"));
            newProcessPara.put("oldorderid", orderid);
            newProcessPara.put("oldjym", tmpds.getString(0, "oldjym"));
            // After starting the process, result and comment are read back from its variables by
            // piid. If the process has not set them, null is returned in their place.
            String piid = ProcessUtil.newProcessIndependently(biz, bljgid,rebirth_pdid,newProcessPara);
            String result = (String)ProcessUtil.getTEEVarByPiid(piid,"result");
            String comment = (String)ProcessUtil.getTEEVarByPiid(piid,"comment");
            DataObject rdo = new DataObject();
            rdo.put("result",result);
            rdo.put("comment",comment);
            return rdo;
        }
    }

    /**
     * Returns true when it has moved the instance's single active task along btn_goRollPay, which
     * means the reissue is taken over by that process. Returns false when the task is an
     * AUTWithoutPre or AUTWithPre task, when the payment turns out to be complete (the task is
     * then sent along btn_goNext), or when the instance does not have exactly one active task. Any
     * other task definition, or an unknown paystate, throws.
     */
    private boolean letIPayProcessRollPay(String piid, String oldOlderID, String oldjym) throws AppException, BusinessException {
        List<String> tidList = ProcessUtil.getActiveTidList(piid);
        // The active task list is read again here because doAT in the caller may have moved the
        // process on. Zero or several tasks fall through to return false with nothing changed.
        if (tidList!=null && tidList.size()==1) {
            String tid = tidList.get(0);
            TIBean tibean = new TIBean(tid);
            String tdid = tibean.getTdid();
            StringBuffer sqlBF = new StringBuffer();
            if ("AUTWithoutPre".equals(tdid)||"AUTWithPre".equals(tdid)){
                return false;
            }
            if ("selectBank".equals(tdid)||"payFailReport".equals(tdid)) {
                // oldorderid and oldjym are set on the process before the task is completed, so
                // they are already there when the roll-pay branch runs. Failures are wrapped in
                // AppException to fit the declared throws.
                try {
                    ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOlderID);
                    ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
                    TaskUtil.completeTask(tid,"btn_goRollPay",getUser());
                    ProcessUtil.doAT(piid);
                    return true;
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
            // While the process waits for a net-bank payment, the outcome depends on this order's
            // stored paystate. '3' goes to roll pay, '2' goes on to btn_goNext and returns false,
            // and '1' asks the bank for the real state.
            if ("waitNetBankPay".equals(tdid)) {
                sqlBF.setLength(0);
                sqlBF.append(" select t.orderid, t.jym, t.jfje, t.paystate ");
                sqlBF.append(" from bpzone.ws_ipay_order t where t.piid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, piid);
                DataStore tempds = sql.executeQuery();
                if (tempds == null || tempds.size() == 0) {
                    throw new AppException("调用AFService.iBankRequestRebirthOrder时出错：piid为[" + piid + "]的信息不存在。");
                }
                // Only the first order row for this piid is used.
                String paystateDB = tempds.getString(0, "paystate");
                if ("3".equals(paystateDB)) {
                    try {
                        ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOlderID);
                        ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
                        TaskUtil.completeTask(tid, "btn_goRollPay", getUser());
                        ProcessUtil.doAT(piid);
                        return true;
                    } catch (Exception e) {
                        throw new AppException(e);
                    }
                } else if ("2".equals(paystateDB)) {
                    try {
                        TaskUtil.completeTask(tid, "btn_goNext", getUser());
                        ProcessUtil.doAT(piid);
                        return false;
                    } catch (Exception e) {
                        throw new AppException(e);
                    }
                } else if ("1".equals(paystateDB)) {
                    // The bank is queried with the stored orderid, jym and jfje and the system
                    // appid. Its state code decides the branch below, and an empty code throws.
                    ShopOrderBean result = iBankUtil.queryOrderStateHeavy(tempds.getString(0, "orderid"),
                            tempds.getString(0, "jym"), BusinessNames.APPID, tempds.getInt(0, "jfje"));
                    String paystate = result.getStatecode();
                    if (paystate == null || "".equals(paystate)) {
                        throw new AppException("校验网银支付状态时出错：订单号为[" + oldOlderID + "]的订单查询到的转单结果中支付状态为空。");
                    }
                    // The local paystate update is committed before the task is completed. If
                    // completeTask then fails, the new paystate stays committed while the process
                    // is left where it was.
                    Transaction ts = TransactionManager.getTransaction();
                    // Example: the stored state is '1' and the bank reports '2'. The row becomes
                    // '2' with the bank's jfdzsj, the task goes to btn_goNext and false is
                    // returned, so the caller keeps looking and may start a new process.
                    if (paystate.equals("2")) {
                        sqlBF.setLength(0);
                        sqlBF.append(" update bpzone.ws_ipay_order t  ");
                        sqlBF.append(" set t.paystate='2', t.jfdzsj=?  ");
                        sqlBF.append(" where t.piid=? ");
                        sql.setSql(sqlBF.toString());
                        sql.setString(1, result.getJfdzsj());
                        sql.setString(2, piid);
                        sql.executeUpdate();
                        ts.commit();
                        try {
                            TaskUtil.completeTask(tid, "btn_goNext", getUser());
                            ProcessUtil.doAT(piid);
                            return false;
                        } catch (Exception e) {
                            throw new AppException(e);
                        }

                    } else if (paystate.equals("3")) {
                        sqlBF.setLength(0);
                        sqlBF.append(" update bpzone.ws_ipay_order t  ");
                        sqlBF.append(" set t.paystate='3'  ");
                        sqlBF.append(" where t.piid=? ");
                        sql.setSql(sqlBF.toString());
                        sql.setString(1, piid);
                        sql.executeUpdate();
                        ts.commit();
                        try {
                            ProcessUtil.setTEEVarByPiid(piid, "oldorderid", oldOlderID);
                            ProcessUtil.setTEEVarByPiid(piid, "oldjym", oldjym);
                            TaskUtil.completeTask(tid, "btn_goRollPay", getUser());
                            ProcessUtil.doAT(piid);
                            return true;
                        } catch (Exception e) {
                            throw new AppException(e);
                        }

                    } else {
                        // Any other bank state, such as one still pending, throws without changing
                        // the row or the process.
                        throw new AppException("校验网银支付状态时出错：订单号为[" + oldOlderID + "]的订单heavyQurey查询到的转单结果中支付状态为" + paystate + "。");
                    }
                } else {
                    // Reached for any stored paystate other than '1', '2' or '3', including null.
                    throw new AppException("子流程中支付状态非法！");
                }
            }
            // Reached when the single active task is none of the five task definitions handled
            // above.
            throw new AppException("子流程中TDID非法！");
        }
        return false;
    }

    /**
     * Marks an order as paid and records its jfdzsj. Only a row still at paystate '1' whose jym
     * and jfje also match is changed. A callback that matches no row updates nothing and still
     * returns an empty DataObject, so repeated callbacks have no further effect.
     */
    public DataObject iBankTellOrderPaySuccessed(DataObject para) throws AppException {
        String orderid = para.getString("orderid");
        if (orderid==null || "".equals(orderid))
            throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数orderid为空。");
        String jym = para.getString("jym");
        if (jym==null || "".equals(jym))
            throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jym为空。");
        String jfje = para.getString("jfje");
        if (jfje==null || "".equals(jfje))
            throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jfje为空。");
        String jfdzsj = para.getString("jfdzsj");
        if (jfdzsj==null || "".equals(jfdzsj))
            throw new AppException("调用AFService.iBankTellOrderPaySuccessed时出错：参数jfdzsj为空。");

        // 改paystate P-2
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" update bpzone.ws_ipay_order t  ");
        sqlBF.append(" set t.paystate='2', t.jfdzsj=?  ");
        sqlBF.append(" where t.orderid=? ");
        sqlBF.append("   and jym= ? ");
        sqlBF.append("   and jfje= ? ");
        sqlBF.append("   and paystate='1' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,jfdzsj);
        sql.setString(2,orderid);
        sql.setString(3,jym);
        // The amount arrives as text and is bound as a double, for example "100" as 100.0. Text
        // that is not a number throws NumberFormatException before the update runs.
        sql.setDouble(4,Double.valueOf(jfje));
        sql.executeUpdate();
        return new DataObject();
    }

    /**
     * Marks an order as failed by moving paystate from '1' to '3' when orderid and jym match. No
     * amount is checked, and an order that is already settled is left unchanged.
     */
    public DataObject iBankTellOrderPayFailed(DataObject para) throws AppException{
        String orderid = para.getString("orderid");
        if (orderid==null || "".equals(orderid))
            throw new AppException("调用AFService.iBankTellOrderPayFailed时出错：参数orderid为空。");
        String jym = para.getString("jym");
        if (jym==null || "".equals(jym))
            throw new AppException("调用AFService.iBankTellOrderPayFailed时出错：参数jym为空。");

        // 改paystate P-3
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" update bpzone.ws_ipay_order t ");
        sqlBF.append(" set t.paystate='3' ");
        sqlBF.append(" where t.orderid=? ");
        sqlBF.append("   and t.jym= ? ");
        sqlBF.append("   and t.paystate='1' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,orderid);
        sql.setString(2,jym);
        sql.executeUpdate();
        return new DataObject();
    }

    /**
     * Writes the state given in orderzt into paystate as it is, with no check of its value. jfsj,
     * or an empty string when it is absent, is written into jfdzsj. Only orders still at '1' are
     * changed, so a later callback cannot overwrite a settled state.
     */
    public DataObject iBank10TellOrderPayState(DataObject para) throws AppException{
        String orderid = para.getString("orderid");
        if (orderid==null || "".equals(orderid))
            throw new AppException("调用AFService.iBank10TellOrderPayState时出错：参数orderid为空。");
        String paystate = para.getString("orderzt");
        if (paystate==null || "".equals(paystate))
            throw new AppException("调用AFService.iBank10TellOrderPayState时出错：参数paystate为空。");

        // 改paystate 为1的订单
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" update bpzone.ws_ipay_order t  ");
        sqlBF.append(" set t.paystate=?,t.jfdzsj=?  ");
        sqlBF.append(" where t.orderid=? ");
        sqlBF.append("   and t.paystate = '1' ");

        sql.setSql(sqlBF.toString());
        sql.setString(1,paystate);
        sql.setString(2, para.getString("jfsj", ""));
        sql.setString(3,orderid);
        sql.executeUpdate();
        return new DataObject();
    }

}
