/*
 * Backs the bank-selection page for the payment order identified by piid. fwSelectBankUTC loads
 * the order and checks that orderid and jym are present. It then formats the amount and returns
 * the selectable banks together with a map from bank code to icon path. checkYhidExists reports
 * whether the order already has a bank, and saveSelectedYh stores a bank only while none is set.
 * Each method sets the statement text on the inherited sql helper before binding parameters and
 * executing, and raises AppException when piid matches no row.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.iBank.iBankNames;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;
import java.util.HashMap;

public class IPaySelectBankUTO extends UTO {
    public DataObject fwSelectBankUTC(DataObject para) throws Exception {
        // 取出选择银行页需要显示的订单信息。
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.orderid, t.jym, t.jfje,t.description,t.jfjzrq");
        sqlBF.append(" from bpzone.ws_ipay_order t");
        sqlBF.append(" where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();

        // Only row 0 is read; an unknown piid raises AppException instead of returning an empty
        // result.
        if(tmpds == null || tmpds.rowCount() == 0){
            throw new AppException("打开【选择银行】页面时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }

        String orderid = tmpds.getString(0,"orderid");
        if(orderid == null || "".equals(orderid))
            throw new AppException("打开【选择银行】页面时出错：piid为["+para.getString("piid")
                    +"]的工单中orderid为空。");

        String jym = tmpds.getString(0, "jym");
        if (jym == null || "".equals(jym)) {
            throw new AppException("打开【选择银行】页面时出错：piid为["+para.getString("piid")
                    +"]的工单中jym为空。");
        }

        String jfjzrq = tmpds.getString(0, "jfjzrq");
        // A null deadline is sent to the page as an empty string, while description is passed
        // through as read, possibly null.
        if(jfjzrq==null) {
        	jfjzrq="";
        }
        
        String description = tmpds.getString(0, "description");

        double ddje = tmpds.getDouble(0, "jfje");
        // 根据缴费项目取出可选银行，并建立银行代码和图标路径的对应关系map.
        HashMap<String, String> imgMap = new HashMap<String, String>();
        DataStore yhidvds = iBankUtil.getOrderOptionalBanks(orderid,jym);
        for (int i = 0; i < yhidvds.rowCount(); i++) {
            String yhid = yhidvds.getString(i, "yhid");

            // The map is filled from the full bank list before the filtering below, so it can
            // still hold banks later removed from yhidvds.
            imgMap.put(yhid, iBankIconMap.iconPath.get(yhid));
        }

        // 金额以元为单位保留2位小数
       DecimalFormat df = new DecimalFormat("######0.00");
       // jfje is stored in fen, so dividing by 100 gives yuan: 12345 becomes "123.45", and the
       // pattern keeps a leading zero, so 5 becomes "0.05".
       String orderje = df.format(ddje / 100.0);
        
       // 不显示全部银行时，去掉jsbz为0的银行
       if ("0".equals(iBankNames.SFXSQBYH)) {
           for (int i = 0; i < yhidvds.rowCount(); i++) {
               DataObject rowi = yhidvds.getRow(i);
               // A row without jsbz defaults to "1" and is kept.
               String jsbzi = rowi.getString("jsbz","1");
               if("0".equals(jsbzi)){
                   yhidvds.remove(i);
                   // Stepping back rechecks the row that shifts into the removed index; without
                   // this, two consecutive jsbz "0" rows would leave the second one in place.
                   i--;
               }
           }
       }
       DataObject result = new DataObject();
       result.put("jfje", orderje);
       result.put("orderid", orderid);
       result.put("jfjzrq", jfjzrq);
       result.put("description",description);
       result.put("yhidvds", yhidvds);
       result.put("yhidmap", imgMap);

       return result;
   }
    
    public DataObject saveSelectedYh(DataObject para)throws Exception{
        //保存用户在选择银行页面选择的银行到缴费订单的yhid字段。
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.ws_ipay_order t ");
        sqlBF.append("   set t.yhid=?, t.paystate = '1', t.netbank_opened = '0'  ");
        sqlBF.append(" where t.piid=? ");
        // Because of the null check, a repeated save updates zero rows and the first chosen bank
        // stays; paystate and netbank_opened are set only together with that first choice.
        sqlBF.append("   and t.yhid is null ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("yhid"));
        sql.setString(2, para.getString("piid"));
        sql.executeUpdate();

        // Callers get null here, not an update count.
        return null;
    }

    public DataObject checkYhidExists(DataObject para)throws Exception{
        //检测缴费订单中是否已经选择了银行
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.yhid ");
        sqlBF.append(" from bpzone.ws_ipay_order t ");
        sqlBF.append(" where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, para.getString("piid"));
        DataStore tmpds = sql.executeQuery();

        if(tmpds == null || tmpds.rowCount() == 0){
            throw new AppException("打开【选择银行】页面时出错：不存在piid为["+para.getString("piid")+"]的工单信息。");
        }
        String yhid = tmpds.getString(0,"yhid");

        DataObject result = new DataObject();
        // An empty string counts as no bank, the same as null.
        if(yhid ==null || "".equals(yhid)){
            result.put("yhidExists",false);
        }else{
            result.put("yhidExists",true);
        }

        return result;
    }
}
