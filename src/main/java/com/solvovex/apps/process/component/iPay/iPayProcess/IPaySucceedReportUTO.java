/*
 * Builds the payment-success page data for the order with the given piid: its order id,
 * description, amount in yuan and the icon path of the bank stored on the order.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

public class IPaySucceedReportUTO extends UTO{
    public DataObject getSucceedReport(DataObject para)throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.jfje , t.yhid,t.orderid, t.description ");
        sqlBF.append(" from bpzone.ws_ipay_order t ");
        sqlBF.append(" where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,para.getString("piid"));
        DataStore tmpds = sql.executeQuery();

        // A missing order raises AppException instead of returning an empty report.
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new AppException("打开网银时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
        }

        DataObject result =new DataObject();
        // 金额以元为单位保留2位小数
        double ddje = Double.valueOf(tmpds.getInt(0, "jfje"));

        DecimalFormat df = new DecimalFormat("######0.00");
        String orderje = df.format(ddje / 100.0);

        result.put("orderid",tmpds.getString(0,"orderid"));
        result.put("jfje", orderje);
        result.put("description", tmpds.getString(0, "description"));

        //图标的路径也返回到页面。
        result.put("yhiconpath",iBankIconMap.iconPath.get(tmpds.getString(0,"yhid")));

        return result;
    }
}
