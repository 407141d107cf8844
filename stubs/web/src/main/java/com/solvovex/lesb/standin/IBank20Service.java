// Stands in for the payment platform behind the service bus (service IBank20Service), which
// can't be had. It keeps the orders it makes in memory, reaches no bank, and no order is ever
// paid: every order answers unpaid (statecode "1").
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;

import java.security.SecureRandom;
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
		result = new DataObject();
		result.put("yhidvds", new DataStore());
		return result;
	}

	public DataObject setSelectedBank(DataObject para) throws AppException {
		return error("没有可用的网银，订单[" + para.getString("orderid") + "]无法支付。");
	}

	public DataObject appRequestRebirthOrder(DataObject para) throws AppException {
		return error("订单[" + para.getString("oldorderid") + "]未支付，无可转的款项。");
	}

	private DataObject error(String errtext) throws AppException {
		DataObject result = new DataObject();
		result.put("errcode", "-1");
		result.put("errtext", errtext);
		return result;
	}
}
