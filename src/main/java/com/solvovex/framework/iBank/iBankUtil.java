/*
 * Wraps a payment order service behind a version switch: getIBankVersion checks the configured
 * iBankNames.iBankVersion, and each order operation then either reads a URL from sep.syspara and
 * calls IBankService remotely (1.0) or calls IBank20Service locally (2.0), turning the reply into
 * a ShopOrderHeadBean, ShopOrderBean, DataStore or DataObject. The two seed methods resolve a task
 * id to an eid through bpzone.ti_addition and check their inputs against process variables and
 * stored order rows. They also reject a third-party order id already used under
 * BusinessNames.APPID, gather the task's candidate groups and users, and store the result with
 * ProcessUtil.setCalleeSeedByEid. endPayProcessAboutSuccessOrder pushes a still-running payment
 * process on once its order reads as paid, completing the last task as an anonymous user.
 */
package com.solvovex.framework.iBank;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.apps.serviceclient.DirectServiceClient;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.util.ArrayList;
import java.util.List;

public class iBankUtil {

	/**
	 * No instance state exists; every other member is static, so the constructor does nothing.
	 */
	public iBankUtil() {

	}

	/**
	 * Returns the configured value only when it is exactly "1.0" or "2.0". Null or "" gets one
	 * message, and any other text such as "2" or "2.0 " gets the other. Every dispatching method
	 * calls this before choosing a branch, so a bad setting fails before any service call or
	 * query.
	 */
	public static String getIBankVersion() throws AppException {
		if ((iBankNames.iBankVersion == null) || "".equals(iBankNames.iBankVersion)) {
			throw new AppException("应用系统中没有配置iBank版本号变量【iBankNames.iBankVersion】，请检查!");
		}
		if (("1.0".equals(iBankNames.iBankVersion) == false) && ("2.0".equals(iBankNames.iBankVersion) == false)) {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		return iBankNames.iBankVersion;
	}


	/**
	 * 迁移订单
	 * 
	 * @param appid
	 * @param oldorderid
	 * @param oldjym
	 * @param neworderid
	 * @param newjym
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void rollUnilateralAccountToNewOrder(String appid, String oldorderid, String oldjym, String neworderid, String newjym) throws AppException,
			BusinessException {
		// Sends both order ids and both jym values by key to
		// IBank20Service.appRequestRebirthOrder. The method does no validation, ignores the reply
		// and never consults the version, so it always uses the 2.0 local service.
		DataObject paravdo = new DataObject();
		paravdo.put("appid", appid);
		paravdo.put("oldorderid", oldorderid);
		paravdo.put("neworderid", neworderid);
		paravdo.put("oldjym", oldjym);
		paravdo.put("newjym", newjym);
		LocalServiceClient.invokeService("IBank20Service", "appRequestRebirthOrder", paravdo);
	}
	
	
	/**
	 * 重置或创建新的订单，并向pay服务器申请
	 * 
	 * @param appid
	 * @param dsforderid
	 * @param jgid
	 * @param ywlxid
	 * @param jfje
	 * @param customtype
	 * @param customid
	 * @param customname
	 * @param description
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static ShopOrderHeadBean generateOrder(String appid, String dsforderid, String jgid, String ywlxid, String jfje, String customtype, String customid,
			String customname, String description) throws AppException, BusinessException {
		// Checks run in this order and the first failure throws, so a call missing both appid and
		// jgid reports only appid.
		if (appid == null || appid.trim().isEmpty()) {
			throw new BusinessException("初始化订单异常：业务系统appid为空");
		}
		if (jgid == null || jgid.trim().isEmpty()) {
			throw new BusinessException("初始化订单异常：收费机构ID为空");
		}
		if (ywlxid == null || ywlxid.trim().isEmpty()) {
			throw new BusinessException("初始化订单异常：业务类型ID为空");
		}
		// Any amount containing "." is refused, so jfje must be a whole-number string: "1050"
		// passes, "10.50" throws here.
		if (jfje == null || jfje.trim().isEmpty() || jfje.contains(".")) {
			throw new BusinessException("初始化订单异常：缴费金额为空");
		}
		// Long.valueOf throws NumberFormatException for text such as "abc" or "1,050", which
		// escapes as a runtime exception rather than a BusinessException; "0" and "-5" reach the
		// check and are rejected.
		if (Long.valueOf(jfje) <= 0) {
			throw new BusinessException("初始化订单异常：缴费金额为负数或0");
		}
		// dsforderid, customname and description are optional and become "" when null, so none of
		// them is sent as null; customtype and customid are required.
		if (dsforderid == null) {
			dsforderid = "";
		}
		if (customtype == null || customtype.trim().isEmpty()) {
			throw new BusinessException("初始化订单异常：客户类型为空");
		}
		if (customid == null || customid.trim().isEmpty()) {
			throw new BusinessException("初始化订单异常：客户ID为空");
		}
		if (customname == null) {
			customname = "";
		}
		if (description == null) {
			description = "";
		}
		// All nine values travel as strings, and jfje is passed exactly as the caller gave it.
		DataObject paravdo = new DataObject();
		paravdo.put("appid", appid);
		paravdo.put("jgid", jgid);
		paravdo.put("ywlxid", ywlxid);
		paravdo.put("jfje", jfje);
		paravdo.put("dsforderid", dsforderid);
		paravdo.put("customtype", customtype);
		paravdo.put("customid", customid);
		paravdo.put("customname", customname);
		paravdo.put("description", description);
		DataObject resultvdo = new DataObject();
		// The 1.0 path takes the URL from the sep.syspara row whose csbh is 'IBank_URL' and calls
		// generateOrder20 remotely; unlike 2.0, its reply is not checked for errcode.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			// No row means no URL and the call stops; if several rows match, row 0 is used.
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			resultvdo = DirectServiceClient.invokeService(ds.getString(0, "csz"), "IBankService",
					"generateOrder20", paravdo);
		} else if (getIBankVersion().equals("2.0")) {
			// A 2.0 reply with errcode "-1" throws with its errtext as the message; a missing
			// errcode defaults to "" and counts as success.
			resultvdo = LocalServiceClient.invokeService("IBank20Service", "generateOrder", paravdo);
			String errcode = resultvdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(resultvdo.getString("errtext"));
			}
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		// Only orderid and jym are copied out of the reply; callers need this pair for the later
		// query, bank and selection calls.
		ShopOrderHeadBean shopOrderHeadBean = new ShopOrderHeadBean();
		shopOrderHeadBean.setOrderid(resultvdo.getString("orderid"));
		shopOrderHeadBean.setJym(resultvdo.getString("jym"));
		return shopOrderHeadBean;
	}

	/**
	 * 根据订单号、校验码查询订单状态
	 * 
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static ShopOrderBean queryOrderState(String orderid, String jym, String appid, int jfje_fen)
			throws AppException, BusinessException {
		// orderid, jym and appid must be non-blank. jfje_fen is the amount the caller expects and
		// is compared with the order at the end, after either branch.
		if (orderid == null || orderid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：订单号为空！");
		}
		if (jym == null || jym.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：校验码为空！");
		}
		if (appid == null || appid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：业务系统APPID为空！");
		}
		DataObject paravdo = new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);
		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		// The 1.0 branch calls queryOrder remotely and translates its numeric orderzt code into
		// the statecontent strings itself.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			resultvdo = DirectServiceClient.invokeService(ds.getString(0, "csz"), "IBankService",
					"queryOrder", paravdo);
			// orderzt "1", "2" and "3" map to waiting, successed and failed, so "2" yields
			// statecode "2" with statecontent "successed"; any other value, null included, throws.
			String statecode = resultvdo.getString("orderzt");
			String statecontent = "";
			if ("1".equals(statecode)) {
				statecontent = "waiting";
			} else if ("2".equals(statecode)) {
				statecontent = "successed";
			} else if ("3".equals(statecode)) {
				statecontent = "failed";
			} else {
				throw new AppException("查询订单异常：订单状态返回非法！");
			}
			// Here orderid and jym are copied from the arguments, while the 2.0 branch takes them
			// from the reply. Fields the 1.0 reply does not carry are set to "" so the bean holds
			// no nulls for them.
			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// The amount is read as a double and narrowed to int, dropping any fraction.
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		} else if (getIBankVersion().equals("2.0")) {
			// The 2.0 branch passes statecode and statecontent through as returned, without the
			// mapping or range check used in 1.0.
			resultvdo = LocalServiceClient.invokeService("IBank20Service", "appQueryOrder", paravdo);
			String errcode = resultvdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(resultvdo.getString("errtext"));
			}
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// jfje must be an integer string here; a reply of "1050.0" or a missing value makes
			// Integer.parseInt throw NumberFormatException.
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			// Only yhid falls back to "" when absent; the other fields use the one-argument
			// getString.
			shopOrderBean.setYhid(resultvdo.getString("yhid", ""));
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		// Runs for both versions, so a bean is returned only when the order's amount equals
		// jfje_fen: if the caller passes 1050 and the order holds 1000, this throws even when the
		// state is successed.
		if (shopOrderBean.getJfjeFen() != jfje_fen) {
			throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");
		}
		return shopOrderBean;
	}

	/**
	 * 根据订单号、校验码查询订单状态（轻量查询）
	 * 
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static ShopOrderBean queryOrderStateLightly(String orderid, String jym, String appid, int jfje_fen)
			throws AppException, BusinessException {
		// Same validation and same 1.0 path as queryOrderState; only the 2.0 operation,
		// appQueryOrderLightly, differs.
		if (orderid == null || orderid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：订单号为空！");
		}
		if (jym == null || jym.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：校验码为空！");
		}
		if (appid == null || appid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：业务系统APPID为空！");
		}
		DataObject paravdo = new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);
		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		// For 1.0 there is no lighter call, so this branch matches the plain query field for
		// field, including the orderzt mapping.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			resultvdo = DirectServiceClient.invokeService(ds.getString(0, "csz"), "IBankService",
					"queryOrder", paravdo);
			String statecode = resultvdo.getString("orderzt");
			String statecontent = "";
			if ("1".equals(statecode)) {
				statecontent = "waiting";
			} else if ("2".equals(statecode)) {
				statecontent = "successed";
			} else if ("3".equals(statecode)) {
				statecontent = "failed";
			} else {
				throw new AppException("查询订单异常：订单状态返回非法！");
			}
			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		} else if (getIBankVersion().equals("2.0")) {
			// The 2.0 reply is read with the same keys as the plain query, with the same errcode
			// "-1" handling.
			resultvdo = LocalServiceClient.invokeService("IBank20Service", "appQueryOrderLightly",
					paravdo);
			String errcode = resultvdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(resultvdo.getString("errtext"));
			}
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// As in the plain query, a non-integer jfje string makes Integer.parseInt throw.
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			shopOrderBean.setYhid(resultvdo.getString("yhid", ""));
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		// The amount must still match jfje_fen exactly before the bean is returned.
		if (shopOrderBean.getJfjeFen() != jfje_fen) {
			throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");
		}
		return shopOrderBean;
	}

	/**
	 * 根据订单号、校验码查询订单状态（完整查询）
	 * 
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static ShopOrderBean queryOrderStateHeavy(String orderid, String jym, String appid, int jfje_fen)
			throws AppException, BusinessException {
		// Same validation and same 1.0 path as the other two queries; only the 2.0 operation,
		// appQueryOrderHeavy, differs.
		if (orderid == null || orderid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：订单号为空！");
		}
		if (jym == null || jym.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：校验码为空！");
		}
		if (appid == null || appid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：业务系统APPID为空！");
		}
		DataObject paravdo = new DataObject();
		paravdo.put("orderid", orderid);
		paravdo.put("jym", jym);
		paravdo.put("appid", appid);
		DataObject resultvdo = new DataObject();
		ShopOrderBean shopOrderBean = new ShopOrderBean();
		// The 1.0 branch again calls queryOrder, so all three query variants behave the same under
		// 1.0.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			resultvdo = DirectServiceClient.invokeService(ds.getString(0, "csz"), "IBankService",
					"queryOrder", paravdo);
			String statecode = resultvdo.getString("orderzt");
			String statecontent = "";
			if ("1".equals(statecode)) {
				statecontent = "waiting";
			} else if ("2".equals(statecode)) {
				statecontent = "successed";
			} else if ("3".equals(statecode)) {
				statecontent = "failed";
			} else {
				throw new AppException("查询订单异常：订单状态返回非法！");
			}
			shopOrderBean.setOrderid(orderid);
			shopOrderBean.setJym(jym);
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			// Like the light and plain queries, this 1.0 branch reads jfje as a number and
			// truncates it, so a value such as 1050.0 becomes 1050.
			shopOrderBean.setJfjeFen((int) resultvdo.getDouble("jfje"));
			shopOrderBean.setStatecode(statecode);
			shopOrderBean.setStatecontent(statecontent);
			shopOrderBean.setJfdzsj(resultvdo.getString("jfsj"));
			shopOrderBean.setDsforderid("");
			shopOrderBean.setCustomtype("");
			shopOrderBean.setCustomid("");
			shopOrderBean.setCustomname("");
			shopOrderBean.setDescription("");
			shopOrderBean.setYhid("");
		} else if (getIBankVersion().equals("2.0")) {
			// The 2.0 reply fills the same fields as the other query variants.
			resultvdo = LocalServiceClient.invokeService("IBank20Service", "appQueryOrderHeavy",
					paravdo);
			String errcode = resultvdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(resultvdo.getString("errtext"));
			}
			shopOrderBean.setOrderid(resultvdo.getString("orderid"));
			shopOrderBean.setJym(resultvdo.getString("jym"));
			shopOrderBean.setAppid(resultvdo.getString("appid"));
			shopOrderBean.setDsforderid(resultvdo.getString("dsforderid"));
			shopOrderBean.setJgid(resultvdo.getString("jgid"));
			shopOrderBean.setYwlxid(resultvdo.getString("ywlxid"));
			shopOrderBean.setJfjeFen(Integer.parseInt(resultvdo.getString("jfje")));
			shopOrderBean.setCustomtype(resultvdo.getString("customtype"));
			shopOrderBean.setCustomid(resultvdo.getString("customid"));
			shopOrderBean.setCustomname(resultvdo.getString("customname"));
			shopOrderBean.setDescription(resultvdo.getString("description"));
			shopOrderBean.setStatecode(resultvdo.getString("statecode"));
			shopOrderBean.setStatecontent(resultvdo.getString("statecontent"));
			shopOrderBean.setJfdzsj(resultvdo.getString("jfdzsj"));
			shopOrderBean.setYhid(resultvdo.getString("yhid", ""));
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		// The same amount check applies here, so a mismatch throws instead of returning the fuller
		// bean.
		if (shopOrderBean.getJfjeFen() != jfje_fen) {
			throw new AppException("调用iBankUtil.queryOrderState异常：传入的缴费金额与查询的订单金额不一致！");
		}
		return shopOrderBean;
	}

	/**
	 * 准备iPay流程种子
	 *
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void prepareIPayProcessSeed(String tid, String dsforderid, String jgid, String ywlxid,
			int jfje_fen, String customtype, String customid, String customname, String description,
			String rebirthPdid, String jfjzrq) throws AppException, BusinessException {
		// tid is used twice: to find the eid in bpzone.ti_addition and as task_id_ in the
		// candidate query below.
		if (tid == null || "".equals(tid)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：tid不能为空。");
		}
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.eid from bpzone.ti_addition t where t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		// Only row 0's eid is read; every later process-variable read and the final seed write use
		// this eid.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：在BPZone.ti_addtion中未创建tid为[" + tid
					+ "]的记录。");
		}
		String eid = tmpds.getString(0, "eid");

		DataObject ipaySeed = new DataObject();
		// 从eid中获取biz
		Object bizObj = ProcessUtil.getEVarByEid(eid, "biz");
		// getEVarByEid returns an Object that is cast to String next, so a non-String value raises
		// ClassCastException; null and "" both throw AppException.
		if (bizObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量biz为空。");
		}
		String biz = (String) bizObj;
		if ("".equals(biz)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量biz为空。");
		}
		ipaySeed.put("biz", biz);
		// 从eid中获取bljgid
		Object bljgidObj = ProcessUtil.getEVarByEid(eid, "bljgid");
		if (bljgidObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量bljgid为空。");
		}
		String bljgid = (String) bljgidObj;
		if ("".equals(bljgid)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：流程变量bljgid为空。");
		}
		ipaySeed.put("bljgid", bljgid);
		// 传入第三方订单号
		if (dsforderid == null || "".equals(dsforderid)) {
			// dsforderid, jgid, ywlxid, customtype, customid and customname must be non-null and
			// non-empty. No trim is applied, so whitespace-only text passes, and customname is
			// required here though generateOrder makes it optional.
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参dsforderid为空。");
		}
		ipaySeed.put("dsforderid", dsforderid);
		// 传入机构ID
		if (jgid == null || "".equals(jgid)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参jgid为空。");
		}
		ipaySeed.put("jgid", jgid);
		// 传入业务类型ID
		if (ywlxid == null || "".equals(ywlxid)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参ywlxid为空。");
		}
		ipaySeed.put("ywlxid", ywlxid);
		// 传入缴费金额
		ipaySeed.put("jfje", jfje_fen);
		// 传入客户类型
		if (customtype == null || "".equals(customtype)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customtype为空。");
		}
		ipaySeed.put("customtype", customtype);
		// 传入客户id
		if (customid == null || "".equals(customid)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customid为空。");
		}
		ipaySeed.put("customid", customid);
		// 传入客户名称
		if (customname == null || "".equals(customname)) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：入参customname为空。");
		}
		ipaySeed.put("customname", customname);
		// 传入订单描述
		if (description == null) {
			description = "";
		}
		// 传入缴费截止日期
		if (jfjzrq == null) {
			jfjzrq = "";
		}
		// The deadline is compared as text against today's yyyyMMdd string. This orders correctly
		// only when jfjzrq uses the same eight-digit form; a value equal to today passes, since
		// only a negative result throws.
		if (jfjzrq.trim().isEmpty() == false) {
			// A blank or whitespace-only jfjzrq skips this check, but the untrimmed original
			// string is what gets stored.
			String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
			if (jfjzrq.compareTo(cur_date_str) < 0) {
				throw new BusinessException("缴费截止日期【" + jfjzrq + "】小于当前日期！");
			}
		}
		ipaySeed.put("description", description);
		ipaySeed.put("jfjzrq", jfjzrq);
		// 记录需要重置的流程id
		ipaySeed.put("rebirthPdid", rebirthPdid);

		// Any existing ws_ipay_order row with this dsforderid under BusinessNames.APPID stops the
		// call. The check runs after all argument checks, so argument errors are reported first.
		sqlBF.setLength(0);
		sqlBF.append("select 1 from bpzone.ws_ipay_order t ");
		sqlBF.append("where t.dsforderid=?  ");
		sqlBF.append("      and t.appid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, dsforderid);
		sql.setString(2, BusinessNames.APPID);
		tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() > 0) {
			throw new BusinessException("调用IBankUtil.prepareIPayProcessSeed出错：对于第三方订单id，已经办理过支付业务，请检查。");
		}

		// 查询当前任务的有权处理人（组和用户）
		sqlBF.setLength(0);
		// Collects group ids and user ids linked to the task. The joins keep only ids present in
		// the group and user tables, and UNION drops duplicates; both placeholders are bound to
		// tid.
		sqlBF.append("select a.group_id_ candidateid ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group m ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.group_id_=m.id_ ");
		sqlBF.append("union        ");
		sqlBF.append("select a.user_id_ candidateid ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user m  ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.user_id_=m.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, tid);
		tmpds = sql.executeQuery();
		// A task with no linked group or user throws, so the seed never carries an empty candidate
		// list.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("调用IBankUtil.prepareIPayProcessSeed出错：当前任务节点[" + tid + "]上没有设置有效的有权处理人。");
		}

		// The list keeps the query's row order and is stored under _process_candidaterolelist.
		List<String> _process_candidaterolelist = new ArrayList<String>();
		for (int i = 0; i < tmpds.rowCount(); i++) {
			_process_candidaterolelist.add(tmpds.getString(i, "candidateid"));
		}
		ipaySeed.put("_process_candidaterolelist", _process_candidaterolelist);

		// This is the only write; every check above throws first, so a failing call leaves no seed
		// on the eid.
		ProcessUtil.setCalleeSeedByEid(eid, ipaySeed);
	}

	/**
	 * 准备iPay重置流程种子
	 *
	 * @param tid
	 * @param oldDsforderid
	 * @param newDsforderid
	 * @param jgid
	 * @param ywlxid
	 * @param jfje
	 * @param customtype
	 * @param customid
	 * @param customname
	 * @param newdescription
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static void prepareIPayRebirthProcessSeed(String tid, String oldDsforderid, String newDsforderid,
			String jgid, String ywlxid, int jfje, String customtype, String customid, String customname,
			String newdescription) throws AppException, BusinessException {
		// As in prepareIPayProcessSeed, tid locates the eid and is reused for the candidate query.
		if (tid == null || "".equals(tid)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：tid不能为空。");
		}
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.eid from bpzone.ti_addition t where t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：在BPZone.ti_addtion中未创建tid为[" + tid
					+ "]的记录。");
		}
		String eid = tmpds.getString(0, "eid");

		// The old order's id and jym come from process variables on the eid, not from arguments;
		// null throws, but "" is not rejected here and would only fail when no order row matches.
		Object oldorderidObj = ProcessUtil.getEVarByEid(eid, "oldorderid");
		if (oldorderidObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量中oldorderid为空。");
		}
		String oldorderid = (String) oldorderidObj;
		Object oldjymObj = ProcessUtil.getEVarByEid(eid, "oldjym");
		if (oldjymObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量中oldjym为空。");
		}
		String oldjym = (String) oldjymObj;

		DataObject ipaySeed = new DataObject();
		// 原订单
		sqlBF.setLength(0);
		// The old order may be in ws_ipay_order or in ws_ipay_abandon_order; both are searched by
		// orderid and only row 0 of the result is read.
		sqlBF.append("select t.jym, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype, t.customid, t.customname   ");
		sqlBF.append("\t\tfrom bpzone.ws_ipay_order t ");
		sqlBF.append("\t\twhere t.orderid=? union  ");
		sqlBF.append("select t2.jym, t2.dsforderid, t2.jgid, t2.ywlxid, t2.jfje, t2.customtype, t2.customid, t2.customname   ");
		sqlBF.append("    from  bpzone.ws_ipay_abandon_order t2  ");
		sqlBF.append("    where t2.orderid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, oldorderid);
		sql.setString(2, oldorderid);
		tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：不存在orderid为[" + oldorderid
					+ "]的订单信息。");
		}
		// 校验码
		String jymInTable = tmpds.getString(0, "jym");
		// A blank stored jym throws before the comparison.
		if (jymInTable == null || "".equals(jymInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的校验码为空。");
		}
		// The jym from process variables must equal the stored one exactly.
		if (oldjym.equals(jymInTable) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的校验码为[" + jymInTable + "]，与流程变量中的校验码[" + oldjym + "]不一致。");
		}
		ipaySeed.put("oldorderid", oldorderid);
		ipaySeed.put("oldjym", oldjym);
		// 第三方订单号
		String dsforderidInTable = tmpds.getString(0, "dsforderid");
		if (dsforderidInTable == null || "".equals(dsforderidInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的第三方订单号为空。");
		}
		// equals is called on the stored value, so a null oldDsforderid throws the mismatch
		// AppException rather than a NullPointerException.
		if (dsforderidInTable.equals(oldDsforderid) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的第三方订单号为[" + dsforderidInTable + "]，与入参中的第三方订单号[" + oldDsforderid + "]不一致。");
		}
		// 机构编号
		String jgidInTable = tmpds.getString(0, "jgid");
		// The stored jgid must be non-empty and equal to the argument; since equals is called on
		// the stored value, a null argument also throws AppException.
		if (jgidInTable == null || "".equals(jgidInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的机构编号为空。");
		}
		if (jgidInTable.equals(jgid) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的机构编号为[" + jgidInTable + "]，与入参中的机构编号[" + jgid + "]不一致。");
		}
		// Each field put into the seed is the argument, which by now equals the stored value.
		ipaySeed.put("jgid", jgid);
		// 业务类型ID
		String ywlxidInTable = tmpds.getString(0, "ywlxid");
		if (ywlxidInTable == null || "".equals(ywlxidInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的业务类型编号为空。");
		}
		// equals is called on the argument here and in the customtype and customid checks, so a
		// null argument raises NullPointerException instead of AppException.
		if (ywlxid.equals(ywlxidInTable) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的业务类型编号为[" + ywlxidInTable + "]，与流程变量中的业务类型编号[" + ywlxid + "]不一致。");
		}
		ipaySeed.put("ywlxid", ywlxid);
		// 缴费金额
		int jfjeInTable = tmpds.getInt(0, "jfje");
		if (jfjeInTable != jfje) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的缴费金额为[" + jfjeInTable + "]，与流程变量中的缴费金额[" + jfje + "]不一致。");
		}
		ipaySeed.put("jfje", jfje);
		// 客户类型
		String customtypeInTable = tmpds.getString(0, "customtype");
		if (customtypeInTable == null || "".equals(customtypeInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的客户类型为空。");
		}
		// Like ywlxid, a null customtype argument fails with NullPointerException at this
		// comparison.
		if (customtype.equals(customtypeInTable) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的客户类型为[" + customtypeInTable + "]，与流程变量中的客户类型[" + customtype + "]不一致。");
		}
		ipaySeed.put("customtype", customtype);
		// 客户编号
		String customidInTable = tmpds.getString(0, "customid");
		if (customidInTable == null || "".equals(customidInTable)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的客户编号为空。");
		}
		// The customid check works the same way; a null argument raises NullPointerException here.
		if (customid.equals(customidInTable) == false) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：orderid为[" + oldorderid
					+ "]的订单在数据库中记录的客户编号为[" + customidInTable + "]，与流程变量中的客户编号[" + customid + "]不一致。");
		}
		ipaySeed.put("customid", customid);
		// 从eid中获取biz
		Object bizObj = ProcessUtil.getEVarByEid(eid, "biz");
		// biz and bljgid are read from the eid and checked as in prepareIPayProcessSeed.
		if (bizObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量biz为空。");
		}
		String biz = (String) bizObj;
		if ("".equals(biz)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量biz为空。");
		}
		ipaySeed.put("biz", biz);
		// 从eid中获取bljgid
		Object bljgidObj = ProcessUtil.getEVarByEid(eid, "bljgid");
		if (bljgidObj == null) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量bljgid为空。");
		}
		String bljgid = (String) bljgidObj;
		if ("".equals(bljgid)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：流程变量bljgid为空。");
		}
		ipaySeed.put("bljgid", bljgid);
		// 传入第三方订单号
		if (newDsforderid == null || "".equals(newDsforderid)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：入参newDsforderid为空。");
		}
		ipaySeed.put("dsforderid", newDsforderid);
		// 传入客户姓名
		if (customname == null || "".equals(customname)) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：入参customname为空。");
		}
		ipaySeed.put("customname", customname);
		// 传入订单描述
		ipaySeed.put("description", newdescription == null ? "" : newdescription);

		// The duplicate check uses newDsforderid, so the new id must not already appear in
		// ws_ipay_order under BusinessNames.APPID.
		sqlBF.setLength(0);
		sqlBF.append("select 1 from bpzone.ws_ipay_order t ");
		sqlBF.append("where t.dsforderid=?  ");
		sqlBF.append("      and t.appid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, newDsforderid);
		sql.setString(2, BusinessNames.APPID);
		tmpds = sql.executeQuery();
		if (tmpds != null && tmpds.rowCount() > 0) {
			throw new BusinessException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：对于第三方订单id，已经办理过支付业务，请检查。");
		}

		// 查询当前任务的有权处理人（组和用户）
		sqlBF.setLength(0);
		// The candidate query is the same as in prepareIPayProcessSeed, bound to tid twice.
		sqlBF.append("select a.group_id_ candidateid ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group m ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.group_id_=m.id_ ");
		sqlBF.append("union        ");
		sqlBF.append("select a.user_id_ candidateid ");
		sqlBF.append("from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_identitylink a, ");
		sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user m  ");
		sqlBF.append("where a.task_id_=? ");
		sqlBF.append("      and a.user_id_=m.id_ ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.setString(2, tid);
		tmpds = sql.executeQuery();
		// A task with no linked group or user throws here too.
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("调用IBankUtil.prepareIPayRebirthProcessSeed出错：当前任务节点[" + tid + "]上没有设置有效的有权处理人。");
		}

		List<String> _process_candidaterolelist = new ArrayList<String>();
		for (int i = 0; i < tmpds.rowCount(); i++) {
			_process_candidaterolelist.add(tmpds.getString(i, "candidateid"));
		}
		ipaySeed.put("_process_candidaterolelist", _process_candidaterolelist);

		// As before, the seed is written only after every check has passed.
		ProcessUtil.setCalleeSeedByEid(eid, ipaySeed);
	}

	/**
	 * 获得订单支持的银行列表
	 * 
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataStore getOrderOptionalBanks(String orderid, String jym) throws AppException, BusinessException {
		// This empty DataStore is replaced in both branches; neither orderid nor jym may be blank,
		// and no appid is sent.
		DataStore yhidvds = new DataStore();
		if (orderid == null || orderid.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：订单号为空！");
		}
		if (jym == null || jym.trim().isEmpty()) {
			throw new BusinessException("订单查询异常：校验码为空！");
		}
		// The 1.0 path reads the URL as the other methods do and calls getOrderOptionBanks20
		// remotely.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			String iBankUrl = ds.getString(0, "csz");
			DataObject servicePara = new DataObject();
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			DataObject vdo = DirectServiceClient.invokeService(iBankUrl, "IBankService",
					"getOrderOptionBanks20", servicePara);
			// An empty reply throws; otherwise the bank list is read from the yhidvds key.
			if (vdo.isEmpty()) {
				throw new BusinessException("取订单对应的缴费银行失败！");
			}
			yhidvds = vdo.getDataStore("yhidvds");
		} else if (getIBankVersion().equals("2.0")) {
			DataObject servicePara = new DataObject();
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			DataObject vdo = LocalServiceClient.invokeService("IBank20Service",
					"getOrderOptionalBanks", servicePara);
			// In 2.0, errcode "-1" is checked before emptiness, so a service error surfaces with
			// its errtext rather than the generic message.
			String errcode = vdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(vdo.getString("errtext"));
			}
			if (vdo.isEmpty()) {
				throw new BusinessException("取订单对应的缴费银行失败！");
			}
			yhidvds = vdo.getDataStore("yhidvds");
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		return yhidvds;
	}

	/**
	 * 设置支付银行
	 * 
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataObject setSelectedBank(String orderid, String yhid, String jym) throws AppException,
			BusinessException {
		// Parameters arrive as orderid, yhid, jym, but the services receive them by key, so
		// argument order matters only to callers.
		DataObject vdo = new DataObject();
		if (orderid == null || orderid.trim().isEmpty()) {
			throw new BusinessException("获取支付银行信息异常：订单号为空！");
		}
		if (yhid == null || yhid.trim().isEmpty()) {
			throw new BusinessException("获取支付银行信息异常：传入的银行ID为空！");
		}
		if (jym == null || jym.trim().isEmpty()) {
			throw new BusinessException("获取支付银行信息异常：传入的校验码为空！");
		}
		// The 1.0 path calls setSelectedBank20 remotely with the URL from sep.syspara.
		if (getIBankVersion().equals("1.0")) {
			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" select csz ");
			sqlBF.append(" from sep.syspara ");
			sqlBF.append(" where csbh = 'IBank_URL' ");
			sql.setSql(sqlBF.toString());
			DataStore ds = sql.executeQuery();
			if (ds.rowCount() == 0) {
				throw new AppException("数据库配置的IBank_URL为空，请检查！");
			}
			String iBankUrl = ds.getString(0, "csz");
			DataObject servicePara = new DataObject();
			servicePara.put("yhid", yhid);
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			vdo = DirectServiceClient.invokeService(iBankUrl, "IBankService", "setSelectedBank20",
					servicePara);
		} else if (getIBankVersion().equals("2.0")) {
			DataObject servicePara = new DataObject();
			servicePara.put("yhid", yhid);
			servicePara.put("orderid", orderid);
			servicePara.put("jym", jym);
			// The 2.0 reply is checked for errcode "-1" first; its errtext becomes the exception
			// message.
			vdo = LocalServiceClient.invokeService("IBank20Service", "setSelectedBank", servicePara);
			String errcode = vdo.getString("errcode", "");
			if ("-1".equals(errcode)) {
				throw new AppException(vdo.getString("errtext"));
			}
		} else {
			throw new AppException("应用系统中配置的iBank版本号为【" + iBankNames.iBankVersion + "】，正确的值可选择【1.0】或【2.0】，请检查!");
		}
		// Applies to both versions: an empty reply throws, so the returned DataObject always has
		// content.
		if (vdo.isEmpty()) {
			throw new BusinessException("获取支付银行信息失败！");
		}
		return vdo;
	}

	/**
	 * 订单支付成功后，若对应的支付流程尚未结束，则主动推进流程直至结束。
	 * 
	 * @param orderid
	 * @return piid
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static String endPayProcessAboutSuccessOrder(String orderid) throws AppException, BusinessException {
		// Looks up the order's piid in ws_ipay_order; a missing order throws.
		Sql sql = new Sql();
		sql.setSql("  select a.piid, a.paystate from bpzone.ws_ipay_order a where a.orderid = ? ");
		sql.setString(1, orderid);
		DataStore ds = sql.executeQuery();
		if (ds.rowCount() == 0) {
			throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：不存在orderid为[" + orderid + "]的订单信息。");
		}
		String piid = ds.getString(0, "piid");
		ds.getString(0, "paystate");

		// An isrun value of "0" is treated as finished, and piid is returned with no further work.
		if ("0".equals(ProcessUtil.getPIBean(piid).getIsrun())) {
			// 流程已经结束，无需处理
		} else {
			// （1）先尝试推进流程
			ProcessUtil.doAT(piid);
			// （2）重新读取订单的支付状态
			sql.setSql("  select a.paystate from bpzone.ws_ipay_order a where a.orderid = ? ");
			sql.setString(1, orderid);
			ds = sql.executeQuery();
			// Row 0 is read without checking rowCount; the earlier query already found this
			// orderid.
			String paystatetmp = ds.getString(0, "paystate");
			if ("0".equals(ProcessUtil.getPIBean(piid).getIsrun())) {
				// 流程已经结束
			} else {
				// 流程仍在运行，检查当前所处的节点
				List<String> tidList = ProcessUtil.getActiveTidList(piid);
				// Exactly one active task is required; zero or several throw.
				if (tidList == null || tidList.size() != 1) {
					throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：根据PIID查询tid信息出错。");
				}
				String tid = tidList.get(0);
				TIBean tibean = new TIBean(tid);
				String tdid = tibean.getTdid();
				String tname = tibean.getTname();
				// Completes the task only when paystate is "2" and the task definition is
				// waitNetBankPay or paySucceedReport. For example, paystate "1" at waitNetBankPay
				// throws with the task name; completion uses button btn_goNext as the anonymous
				// user.
				if ("2".equals(paystatetmp) && ("waitNetBankPay".equals(tdid) || "paySucceedReport".equals(tdid))) {
					// 已支付成功且处于支付子流程节点，以匿名用户完成该任务
					try {
						TaskUtil.completeTask(tid, "btn_goNext", getAnonymousUser());
					} catch (Exception e) {
						// Any failure from completeTask is wrapped in an AppException; the process
						// state is not checked again after completion.
						throw new AppException(e);
					}
				} else {
					throw new AppException("调用iBankUtil.endPayProcessAboutSuccessOrder时出错：支付子流程处在节点" + tname);
				}
			}
		}
		// Every path that does not throw returns the piid read from the order row.
		return piid;
	}

	/**
	 * Builds a new CurrentUser each call with only userid "anonymous" and a display name set;
	 * endPayProcessAboutSuccessOrder uses it to complete a task without a logged-in user.
	 */
	private static CurrentUser getAnonymousUser() {
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		return cuser;
	}

}
