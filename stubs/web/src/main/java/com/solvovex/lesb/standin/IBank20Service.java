// Stands in for the payment platform behind the service bus (service IBank20Service), which
// can't be had. It keeps the orders it makes in memory and offers the banks that lesb.properties
// names (IBank20Service.banks), keeping the one chosen for an order, but reaches no bank: a
// bank's payment page posts to about:blank. No order is ever paid: every order answers unpaid
// (statecode "1").
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IBank20Service {
	private static final Map<String, DataObject> orders = new ConcurrentHashMap<String, DataObject>();

	/** para: appid, jgid, ywlxid, jfje, dsforderid, customtype, customid, customname, description. */
	public DataObject generateOrder(DataObject para) throws AppException {
		DataObject order = para.clone();
		String orderid = StringUtil.getUUID();
		order.put("orderid", orderid);
		order.put("jym", String.format("%06d", new SecureRandom().nextInt(1000000)));
		order.put("statecode", "1");
		order.put("statecontent", "waiting");
		order.put("jfdzsj", "");
		orders.put(orderid, order);
		return order.clone();
	}

	public DataObject appQueryOrder(DataObject para) throws AppException {
		DataObject order = orders.get(para.getString("orderid"));
		if (order == null || !order.getString("jym").equals(para.getString("jym")))
			return error("订单[" + para.getString("orderid") + "]不存在或校验码不符。");
		return order.clone();
	}

	public DataObject appQueryOrderLightly(DataObject para) throws AppException {
		return appQueryOrder(para);
	}

	public DataObject appQueryOrderHeavy(DataObject para) throws AppException {
		return appQueryOrder(para);
	}

	public DataObject getOrderOptionalBanks(DataObject para) throws AppException {
		DataObject result = appQueryOrder(para);
		if (result.containsKey("errcode"))
			return result;
		DataStore yhidvds = new DataStore();
		for (String yhid : banks().keySet())
			yhidvds.put(yhidvds.rowCount(), "yhid", yhid);
		result = new DataObject();
		result.put("yhidvds", yhidvds);
		return result;
	}

	/** para: orderid, yhid, jym; answers the bank's interface type (jklx) and its payment address. */
	public DataObject setSelectedBank(DataObject para) throws AppException {
		DataObject result = appQueryOrder(para);
		if (result.containsKey("errcode"))
			return result;
		String jklx = banks().get(para.getString("yhid"));
		if (jklx == null)
			return error("银行[" + para.getString("yhid") + "]不能支付订单[" + para.getString("orderid") + "]。");
		orders.get(para.getString("orderid")).put("yhid", para.getString("yhid"));
		result = new DataObject();
		result.put("orderid", para.getString("orderid"));
		result.put("jklx", jklx);
		result.put("paymenturl", "about:blank");
		return result;
	}

	public DataObject appRequestRebirthOrder(DataObject para) throws AppException {
		return error("订单[" + para.getString("oldorderid") + "]未支付，无可转的款项。");
	}

	/** IBank20Service.banks of lesb.properties: yhid to jklx. */
	private static Map<String, String> banks() {
		Map<String, String> banks = new LinkedHashMap<String, String>();
		for (String bank : LocalServiceClient.getSetting("IBank20Service.banks", "").split(","))
			if (bank.contains(":"))
				banks.put(bank.substring(0, bank.indexOf(':')).trim(), bank.substring(bank.indexOf(':') + 1).trim());
		return banks;
	}

	private DataObject error(String errtext) throws AppException {
		DataObject result = new DataObject();
		result.put("errcode", "-1");
		result.put("errtext", errtext);
		return result;
	}
}
