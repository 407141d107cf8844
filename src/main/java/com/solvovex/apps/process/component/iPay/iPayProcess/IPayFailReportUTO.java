/*
 * Builds the data for the payment-failure report page from the order row matching the request's
 * piid. It formats the stored amount as a two-decimal yuan string, turns a null deadline into an
 * empty string and looks up the bank's icon path.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

import java.text.DecimalFormat;

public class IPayFailReportUTO extends UTO {

	public DataObject getFailReport(DataObject para) throws Exception {
		//sql语句
		StringBuffer sqlBF = new StringBuffer();

		//查询结果
		DataStore tmpds;

		sqlBF.setLength(0);
		//获取缴费金额,缴费银行
		sqlBF.append("select t.jfje,t.yhid,t.orderid, t.description,t.jfjzrq  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		// The piid from the request selects the order, and only the first returned row is used
		// below.
		sql.setString(1, para.getString("piid"));
		tmpds = sql.executeQuery();
		// A missing order aborts the page with an AppException that names the piid.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("打开网银时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}
		DataObject result = new DataObject();

		//生成前台数据
		double ddje = Double.valueOf(tmpds.getInt(0, "jfje"));//金额以分存储，换算为元并保留两位小数
		DecimalFormat df = new DecimalFormat("######0.00");
		// Example: a stored 12345 becomes "123.45" and 5 becomes "0.05"; the pattern's 0 before
		// the point keeps the leading zero.
		String orderje = df.format(ddje / 100);
		result.put("orderid", tmpds.getString(0, "orderid"));
		result.put("jfje", orderje);
		result.put("description", tmpds.getString(0, "description"));
		// A null deadline becomes an empty string, which the failure page handler treats as not
		// overdue.
		result.put("jfjzrq", tmpds.getString(0, "jfjzrq") == null ? "" : tmpds.getString(0, "jfjzrq"));
		result.put("yhiconpath", iBankIconMap.iconPath.get(tmpds.getString(0, "yhid")));

		return result;
	}
}
