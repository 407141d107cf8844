/*
 * Backs the steps of a workflow page where a user pays a bill order through online banking. Each
 * step reads or updates one row of bpzone.ws_ipay_order, chosen by the caller's piid. The display
 * step formats the stored amount and order id. Opening the bank marks netbank_opened and passes
 * the stored bank, order id and jym to iBankUtil.setSelectedBank. The succeed, fail and
 * heavy-query steps ask the payment platform only while the local paystate is '1', write a final
 * state guarded by that same value, then re-read the row so the reply reflects what the database
 * holds.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

/**
 * Each public method takes a DataObject that must carry piid and returns a new DataObject. Every
 * method raises AppException rather than returning an empty result when no row matches that piid.
 */
public class IPayWaitNetBankPayUTO extends UTO{
    /**
     * 检查缴费工单对应的缴费工单记录中的 netbank_opened 字段, 查看是否是已经打开过网银了.
     */
    public DataObject checkNetBankOpened(DataObject para) throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        
        sqlBF.setLength(0);
        sqlBF.append("select t.netbank_opened  ");
        sqlBF.append("  from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        // sql is not declared in this class, so it comes from UTO and is shared by every method
        // here; each statement sets both its text and every parameter before it runs.
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();
        // A null DataStore and an empty one are treated alike, as a missing order.
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("根据PIID取工单信息出错：工单信息不存在！");
        }
        
        String netbank_opened = tmpds.getString(0, "netbank_opened");
        DataObject result = new DataObject();
        // Only the literal values '1' and '0' pass; a NULL column or any other value raises
        // AppException instead of defaulting to not opened, so the row must already hold one of
        // them when this step runs.
        if("1".equals(netbank_opened)){
            result.put("netbank_opened", "1");
        }
        else if("0".equals(netbank_opened)){
            result.put("netbank_opened", "0");
        }
        else{
            throw new AppException("校验是否打开过网银失败：netbank_opened状态不合法！");
        }
        
        return result;
    }
    
    
    /**
     * 从数据库中取出该笔缴费工单对应的orderid等信息用于页面显示，用户根据orderid到支付平台进行用户选取网银并进行银行支付。
     */
    public DataObject fwWaitNetBankPayUTC(DataObject para) throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        double ddje;
        
        sqlBF.setLength(0);
        sqlBF.append("select t.orderid, t.jfje, t.yhid, t.description from bpzone.ws_ipay_order t where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();
        if(tmpds==null || tmpds.rowCount()==0){
            throw new AppException("打开【等待网银支付】页面时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        String orderid = tmpds.getString(0, "orderid");
        // An empty order id is rejected the same way as a NULL one.
        if(orderid==null||"".equals(orderid)){
            throw new AppException("打开【等待网银支付】页面时出错：piid为["+para.getString("piid")+"]的工单中orderid为空。");
        }
        // The stored amount is an integer count of hundredths; for example, jfje 12345 becomes
        // 12345 / 100.00 = 123.45.
        ddje = Double.valueOf(tmpds.getInt(0, "jfje"));
        // The pattern keeps at least one integer digit and exactly two decimals, so 5 shows as
        // "0.05" and 100 as "1.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        String orderje = df.format(ddje/100.00);
        
        DataObject result = new DataObject();
        result.put("jfje", orderje);
        result.put("orderid", orderid);
        result.put("description", tmpds.getString(0, "description"));
        // The icon path is looked up by the stored bank id in iBankIconMap.iconPath, and whatever
        // the lookup returns is put in the result as is.
        result.put("yhiconpath", iBankIconMap.iconPath.get(tmpds.getString(0,"yhid")));
        return result;
    }
    
    /**
     * 选中某银行，告知平台即可
     */
    public DataObject openNetBank(DataObject para) throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        
        //将缴费工单记录的状态标记为 【已经打开过网银】
        sqlBF.setLength(0);
        // The flag is written first, ahead of the lookup and the platform call; checkNetBankOpened
        // reads this same column.
        sqlBF.append("update bpzone.ws_ipay_order t  ");
        sqlBF.append("set t.netbank_opened='1'  ");
        sqlBF.append("where t.piid=?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        sql.executeUpdate();
        
        sqlBF.setLength(0);
        sqlBF.append("select t.yhid, t.orderid, jym  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("打开网银时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        String yhid = tmpds.getString(0, "yhid");
        String orderid = tmpds.getString(0, "orderid");
        String jym = tmpds.getString(0, "jym");
        // The stored order id, bank id and jym go to the platform helper, and the map it returns
        // becomes this step's result.
        DataObject result = iBankUtil.setSelectedBank(orderid, yhid, jym);
        // An empty map from the helper counts as a failed bank selection and is raised as
        // BusinessException rather than AppException.
        if(result.isEmpty()){
            throw new BusinessException("选中银行，更新缴费银行失败");
        }
        // yhid is added to the helper's map so the caller also learns which bank was selected.
        result.put("yhid", tmpds.getString(0, "yhid"));
        
        return result;
    }
    
    /**
     * 第一次检查缴费工单对应的网银支付的状态. 从本地数据库中提取IPay_Order 记录中的 paystate 支付状态，判断该笔缴费是否已经完成，是否需要继续监听.
     * 返回的是 paystate 的值.
     */
    public DataObject checkPayStateOnlyFromLocalDB(DataObject para) throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        
        sqlBF.setLength(0);
        // nvl maps a NULL paystate to '1', so an order that has never been settled reads as unpaid
        // here.
        sqlBF.append("select nvl(t.paystate, '1') paystate  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        // Each accepted value is copied into a new map; any other value raises AppException naming
        // the value found.
        String paystate = tmpds.getString(0, "paystate");
        DataObject result=null;
        if("1".equals(paystate)){//paystate为1同样表示未支付
            result = new DataObject();
            result.put("paystate", "1");
        }
        else if("2".equals(paystate)){//支付成功
            result = new DataObject();
            result.put("paystate", "2");
        }
        else if("3".equals(paystate)){//支付失败
            result = new DataObject();
            result.put("paystate", "3");
        }
        else{
            throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单记录的网银支付状态不合法，当前支付状态为["+paystate+"]，允许的合法值为1或2或3。");
        }
        return result;
    }
    
    
    /**
     * 当用户在网银界面选择银行并进行支付，支付完成后点击 【成功】 按钮的处理逻辑.
     * 返回值的含义：
     *   1-未支付
     *   2-支付成功
     *   3-支付失败
     */
    public DataObject pressSucceedBtn(DataObject para) throws Exception{
        // The steps are: read the row, query the platform only if the local state is '1', write
        // the platform's final state, then read the row again for the reply.
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds;
        String paystateDB;
        
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        // Unlike checkPayStateOnlyFromLocalDB, this select has no nvl, so only a stored '1'
        // triggers the platform query; a stored '2' or '3' skips straight to the re-read.
        paystateDB = tmpds.getString(0, "paystate");
        if("1".equals(paystateDB)){
            // The light query is used here, while pressFailBtn uses queryOrderState and
            // queryOrderHeavy uses queryOrderStateHeavy; each receives the stored order id, jym,
            // appid and the integer amount.
            ShopOrderBean orderResult = iBankUtil.queryOrderStateLightly(tmpds.getString(0, "orderid"), tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
            String paystate = orderResult.getStatecode();
            // The settle time jfdzsj is read before the state is known, but it is written only in
            // the success branch.
            String jfdzsj = orderResult.getJfdzsj();
            // A platform state of '1' changes nothing, and the re-read below then returns '1'.
            if("1".equals(paystate)){//未支付
                ;
            }
            else if("2".equals(paystate)){//支付成功
                //需要将缴费工单记录的支付状态改为“支付成功”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
                sqlBF.append(" where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, jfdzsj);
                sql.setString(2, para.getString("piid"));
                // The update count is not inspected. If another caller has already moved paystate
                // off '1', no row changes and the re-read returns that caller's value.
                sql.executeUpdate();
            }
            else if("3".equals(paystate)){//支付失败
                //需要将缴费工单记录的支付状态改为“支付失败”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("set t.paystate='3'  ");
                sqlBF.append("where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, para.getString("piid"));
                // As with success, a lost race leaves the row as the other caller set it.
                sql.executeUpdate();
            }
            else{
                // Any other platform state, including null, raises AppException before anything is
                // written.
                throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+"]，允许的合法值为1或2或3。");
            }
        }

        // The row is read again rather than trusting the branch taken above, because the guarded
        // update may have changed nothing.
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        // At this point a stored '1', '2' or '3' maps to the same string; NULL or any other value
        // raises AppException.
        paystateDB = tmpds.getString(0, "paystate");
        DataObject result=null;
        if("2".equals(paystateDB)){//支付成功
            result = new DataObject();
            result.put("paystate", "2");
        }
        else if("3".equals(paystateDB)){//支付失败
            result = new DataObject();
            result.put("paystate", "3");
        }
        else if("1".equals(paystateDB)){//待支付
            result = new DataObject();
            result.put("paystate", "1");
        }
        else{
            throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+"]，允许的合法值为1或2或3。");
        }
        return result;
    }
    
    
    /**
     * 当用户在网银界面选择银行并进行支付，支付完成后点击 【失败】 按钮的处理逻辑.
     * 返回值的含义：
     *   1-未支付
     *   2-支付成功
     *   3-支付失败
     */
    public DataObject pressFailBtn(DataObject para) throws Exception{
        // This follows the same flow as pressSucceedBtn. The button pressed does not change which
        // state is reported; only the platform's answer and the stored row do.
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds;
        String paystateDB;
        
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        paystateDB = tmpds.getString(0, "paystate");
        if("1".equals(paystateDB)){
            // This uses queryOrderState, and the bean's settle time is read only inside the
            // success branch.
            ShopOrderBean sbean = iBankUtil.queryOrderState(tmpds.getString(0, "orderid"), tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
            String paystate = sbean.getStatecode();
            // A null or empty platform state is rejected with its own message before the state
            // checks, which pressSucceedBtn does not do.
            if(paystate==null||"".equals(paystate)){
                throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单获取的网银支付状态为空。");
            }
            if("1".equals(paystate)){//未支付
                ;
            }
            else if("2".equals(paystate)){//支付成功
                //需要将缴费工单记录的支付状态改为“支付成功”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
                sqlBF.append(" where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate,'1')='1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, sbean.getJfdzsj());
                sql.setString(2, para.getString("piid"));
                sql.executeUpdate();
            }
            else if("3".equals(paystate)){//支付失败
                //需要将缴费工单记录的支付状态改为“支付失败”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("   set t.paystate='3'  ");
                sqlBF.append(" where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate,'1')='1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, para.getString("piid"));
                sql.executeUpdate();
            }
            else{
                throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+"]，允许的合法值为1或2或3。");
            }
        }

        // The row is re-read after the guarded update, for the same reason as in pressSucceedBtn.
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        paystateDB = tmpds.getString(0, "paystate");
        DataObject result=null;
        if("2".equals(paystateDB)){//支付成功
            result = new DataObject();
            result.put("paystate", "2");
        }
        else if("3".equals(paystateDB)){//支付失败
            result = new DataObject();
            result.put("paystate", "3");
        }
        else if("1".equals(paystateDB)){//待支付
            result = new DataObject();
            result.put("paystate", "1");
        }
        else{
            throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+"]，允许的合法值为1或2或3。");
        }
        return result;
    }
    
    
    /**
     * 重量级查单
     */
    public DataObject queryOrderHeavy(DataObject para) throws Exception {
        // This works like the button handlers but expects a final answer: a platform state of '1'
        // is not accepted, and the reply can only be '2' or '3'.
        StringBuffer sqlBF = new StringBuffer();
        DataStore tmpds;
        String paystateDB;
        
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        paystateDB = tmpds.getString(0, "paystate");
        if("1".equals(paystateDB)){
            // queryOrderStateHeavy is called only while the stored state is '1'; a stored '2' or
            // '3' makes no platform call.
            ShopOrderBean sbean = iBankUtil.queryOrderStateHeavy(tmpds.getString(0, "orderid"), tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
            String paystate = sbean.getStatecode();
            if(paystate==null||"".equals(paystate)){
                throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单获取的网银支付状态为空。");
            }
            // Unlike the button handlers, there is no branch here for a platform state of '1'.
            if("2".equals(paystate)){//支付成功
                //需要将缴费工单记录的支付状态改为“支付成功”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("   set t.paystate='2', t.jfdzsj=?  ");
                sqlBF.append(" where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate,'1')='1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, sbean.getJfdzsj());
                sql.setString(2, para.getString("piid"));
                sql.executeUpdate();
            }
            else if("3".equals(paystate)){//支付失败
                //需要将缴费工单记录的支付状态改为“支付失败”,记录的数据库中支付状态如果不为“1”,则不需要修改.
                //另外,为了防止多个线程同时监听该服务实例并同时修改paystate的值,采用乐观锁的方法,下述update语句的where条件中建立“nvl(paystate, '1')='1'”.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ws_ipay_order t ");
                sqlBF.append("   set t.paystate='3'  ");
                sqlBF.append(" where t.piid=? ");
                sqlBF.append("   and nvl(t.paystate,'1')='1' ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, para.getString("piid"));
                sql.executeUpdate();
            }
            else{
                // A platform state of '1' falls into this branch and raises AppException, so an
                // unpaid order makes the heavy query fail rather than report '1'.
                throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单查询到的网银支付状态不合法，查询到的支付状态为["+paystate+"]，允许的合法值为2或3。");
            }
        }

        // If the stored state was already '2' or '3', no platform call was made and this read
        // simply confirms it.
        sqlBF.setLength(0);
        sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
        sqlBF.append("from bpzone.ws_ipay_order t  ");
        sqlBF.append("where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        tmpds = sql.executeQuery();
        if(tmpds==null||tmpds.rowCount()==0){
            throw new AppException("校验网银支付状态时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        
        // A stored NULL skips the platform call above and also fails the checks below.
        paystateDB = tmpds.getString(0, "paystate");
        DataObject result=null;
        if("2".equals(paystateDB)){//支付成功
            result = new DataObject();
            result.put("paystate", "2");
        }
        else if("3".equals(paystateDB)){//支付失败
            result = new DataObject();
            result.put("paystate", "3");
        }
        else{
            throw new AppException("校验网银支付状态时出错：piid为["+para.getString("piid")+"]的工单记录的网银支付状态不合法，当前支付状态为["+paystateDB+"]，允许的合法值为2或3。");
        }
        return result;
    }

    
}
