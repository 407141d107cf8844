/*
 * Keeps one row per process instance (piid) in bpzone.ws_ipay_order and moves it through an iPay
 * payment: the init steps insert the row from a seed held on the execution, createIBankOrderSTM
 * submits the order to iBank and stores its orderid and jym, and the watchdogs poll iBank and pick
 * the next route. abortOrderSTM and prepareRepaySTM retire a failed order so that a new one can be
 * created, and rollPayRequestSTM asks iBank to move the old order onto the new one. Step methods
 * return a PRBean; watchdogs return a DataObject whose "pathkey" names the route, with an empty
 * pathkey meaning no route yet. Each method reuses the inherited sql object in sequence: setSql,
 * then bind parameters, then execute.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.ShopOrderBean;
import com.solvovex.framework.iBank.ShopOrderHeadBean;
import com.solvovex.framework.iBank.iBankUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.WSO;

import java.util.Date;

/**
 * iPay工作流相关取值（用于工作流中获取流程变量的值，用于判断下一走向等场景）
 */
public class IPayWSO extends WSO {

	/**
	 * Both hooks return null; this class reads and writes order data only through the step and
	 * watchdog methods below.
	 */
	@Override
	public DataObject getProcessVarFromWS(DataObject para) throws Exception {
		return null;
	}

	@Override
	public DataObject getWSData(DataObject para) throws Exception {
		return null;
	}

	/**
	 * 根据传入的piid初始化iPay工单信息。
	 * 1、如果piid的工单已经存在，则不做任何操作；
	 * 2、如果piid的工单不存在，则根据流程分支中记录的calleeseed，新增一个新的工单记录。
	 */
	public PRBean initWSSTM(DataObject para) throws Exception {

		// piid keys the order row; eid names the execution whose variables hold the seed.
		String piid = para.getString("piid");
		String eid = para.getString("eid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// Existence check that makes the step repeatable: a second run finds the row and returns
		// ALLDONE without inserting again.
		sqlBF.append("select 1 from bpzone.ws_ipay_order t " + "where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();

		PRBean prbean;
		if (tmpds != null && tmpds.rowCount() > 0) {
			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("初始化iPay工单成功");
		} else {
			// If the seed variable is missing, the step throws instead of inserting a row with no
			// order data.
			Object seedObject = ProcessUtil.getEVarByEid(eid, "_process_calleeseed");
			if (seedObject == null) {
				throw new AppException("业务[智能支付]初始化订单时出错：未成功获取iPaySeed。");
			}
			DataObject seedDO = (DataObject) seedObject;
			sqlBF.setLength(0);
			sqlBF.append("insert into bpzone.ws_ipay_order ");
			// Fourteen placeholders are bound below, and netbank_opened is fixed at '0'; orderid,
			// jym and paystate are not set here and are filled by later steps.
			sqlBF.append("(piid, appid, dsforderid, jgid, ywlxid, jfje, customtype, customid, customname, description, netbank_opened, biz, bljgid, rebirthpdid,jfjzrq ) values ");
			sqlBF.append("(?,    ?,     ?,          ?,    ?,      ?,    ?,          ?,        ?,          ?,           '0',            ?,   ?,      ?  ,  ? ) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			sql.setString(2, BusinessNames.APPID);
			sql.setString(3, seedDO.getString("dsforderid"));
			sql.setString(4, seedDO.getString("jgid"));
			sql.setString(5, seedDO.getString("ywlxid"));
			// jfje is read from the seed as an int and bound as an int, unlike the string fields
			// around it.
			sql.setInt(6, seedDO.getInt("jfje"));
			sql.setString(7, seedDO.getString("customtype"));
			sql.setString(8, seedDO.getString("customid"));
			sql.setString(9, seedDO.getString("customname"));
			sql.setString(10, seedDO.getString("description"));
			sql.setString(11, seedDO.getString("biz"));
			sql.setString(12, seedDO.getString("bljgid"));
			sql.setString(13, seedDO.getString("rebirthpdid"));
			sql.setString(14, seedDO.getString("jfjzrq"));
			sql.executeUpdate();
			System.out.println(sql.getSqlString());

			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("初始化iPay工单成功");
		}

		return prbean;
	}

	/**
	 * 从iPay工单表中查询该工单的信息，如果该工单向iBank中提交过订单，则直接返回成功；如果没有提交过订单，则向iBank中提交订单，并记录订单信息到iPay工单表当中。
	 */
	public PRBean createIBankOrderSTM(DataObject para) throws Exception {

		String piid = para.getString("piid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select t.orderid, t.appid, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype, t.customid, t.customname, t.description ");
		sqlBF.append(" from bpzone.ws_ipay_order t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);

		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("不存在piid为[" + piid + "]的工单信息。");
		}

		// An empty or null orderid means no iBank order has been submitted for this row yet.
		String orderid = tmpds.getString(0, "orderid");

		PRBean prbean;
		// 判断是否提交过订单
		if (orderid == null || "".equals(orderid)) {
			// The amount is passed to iBank as text by concatenation, so a stored jfje of 100 is
			// sent as "100".
			ShopOrderHeadBean sbean = iBankUtil.generateOrder(tmpds.getString(0, "appid"), tmpds.getString(0, "dsforderid"), tmpds.getString(0, "jgid"), tmpds.getString(0, "ywlxid"),
					"" + tmpds.getInt(0, "jfje"), tmpds.getString(0, "customtype"), tmpds.getString(0, "customid"), tmpds.getString(0, "customname"), tmpds.getString(0, "description"));
			orderid = sbean.getOrderid();
			String jym = sbean.getJym();
			// Both orderid and jym must be non-empty before anything is written; otherwise the
			// step reports NOTHINGDONE and leaves the row as it was, so the step can run again.
			if (orderid != null && !"".equals(orderid) && jym != null && !"".equals(jym)) {
				// 只在工单中订单号仍为空时写入，不覆盖已记录的订单号
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("set t.orderid=?, t.jym=? ");
				sqlBF.append("where t.piid=? ");
				sqlBF.append("      and t.orderid is null ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, orderid);
				sql.setString(2, jym);
				sql.setString(3, piid);
				sql.executeUpdate();

				prbean = new PRBean();
				prbean.setWorkFlag(PRBean.ALLDONE);
				prbean.setReportText("创建iBank订单成功");
			} else {
				prbean = new PRBean();
				prbean.setWorkFlag(PRBean.NOTHINGDONE);
				prbean.setReportText("创建iBank订单失败");
			}
		} else {
			// A row that already has an orderid returns ALLDONE without calling iBank, so
			// re-running the step never submits a second order.
			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("piid为[" + piid + "]的工单已经设置过orderid。");
		}

		return prbean;
	}

	/**
	 * 将iPay工单中支付状态设为废弃状态
	 */
	public PRBean abortOrderSTM(DataObject para) throws Exception {

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("update bpzone.ws_ipay_order t ");
		sqlBF.append("   set t.paystate='3' ");
		sqlBF.append(" where t.piid=? ");
		// The nvl guard changes only rows that are unpaid or have no state; a row already at '2'
		// is left alone, and the check below then throws.
		sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		sql.executeUpdate();

		sqlBF.setLength(0);
		sqlBF.append("select paystate  ");
		sqlBF.append(" from bpzone.ws_ipay_order ");
		sqlBF.append(" where piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		// The state is re-read, not taken from the update count, so a row that was already '3'
		// before this call also succeeds.
		DataStore vds = sql.executeQuery();
		if (vds.rowCount() == 0) {
			throw new BusinessException("查询订单失败：根据传入的piid" + para.getString("piid") + "查询订单信息失败！");
		}
		String paystate = vds.getString(0, "paystate");
		// Example: paystate '2' → the update matches nothing → the read returns '2' →
		// BusinessException.
		if (!"3".equals(paystate)) {
			throw new BusinessException("piid为[" + para.getString("piid") + "]的工单中paystate值不为废弃状态。");
		}

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("废弃订单成功。");

		return prbean;
	}

	/**
	 * 准备重新支付的数据
	 * 0、判断当前工单支付表中的记录是否是支付失败的记录。
	 * 1、向废弃表插入一条记录；
	 * 2、清空支付表中订单号、校验码、支付结果、到账时间、银行ID，并重置是否进入过网银支付。
	 */
	public PRBean prepareRepaySTM(DataObject para) throws Exception {

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.orderid, t.paystate,t.jym, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("准备重新支付数据时出错：piid为[" + para.getString("piid") + "]的订单记录查询失败。");
		}
		String orderid = tmpds.getString(0, "orderid");
		String payState = tmpds.getString(0, "paystate");

		// Without an orderid nothing was ever submitted, so there is nothing to archive and the
		// step succeeds without touching the table.
		if (orderid != null && !"".equals(orderid)) {
			// 判断当前工单支付表中的记录的支付状态是否是支付失败。
			if (!"3".equals(payState)) {
				throw new AppException("准备重新支付数据时出错：订单号为[" + orderid + "]的订单记录的支付状态不是失败，当前状态是[" + payState + "]。");
			}
			sqlBF.setLength(0);
			// The copy into the abandon table must run before the update below clears orderid and
			// jym; in the other order the old order's identifiers would be lost.
			sqlBF.append("insert into bpzone.ws_ipay_abandon_order ");
			sqlBF.append("       ( piid,   orderid,   jym,   appid,   dsforderid,   jgid,   ywlxid,   jfje,   customtype,    customid,  customname,    description,   paystate,   jfdzsj,   yhid,   netbank_opened,   rebirthpdid,   biz,   bljgid ,jfjzrq) ");
			sqlBF.append("select t.piid, t.orderid, t.jym, t.appid, t.dsforderid, t.jgid, t.ywlxid, t.jfje, t.customtype,  t.customid, t.customname, t.description, t.paystate, t.jfdzsj, t.yhid, t.netbank_opened, t.rebirthpdid, t.biz, t.bljgid ,t.jfjzrq ");
			sqlBF.append("from bpzone.ws_ipay_order t ");
			sqlBF.append("where t.piid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, para.getString("piid"));
			sql.executeUpdate();

			sqlBF.setLength(0);
			sqlBF.append("update bpzone.ws_ipay_order t  ");
			// Clearing orderid lets the next createIBankOrderSTM submit a fresh order, clearing
			// paystate puts the row back into the unpaid state that the nvl guards accept, and
			// netbank_opened returns to '0'.
			sqlBF.append("set t.orderid='', t.jym='', t.paystate='', t.jfdzsj='', t.yhid='', t.netbank_opened='0'  ");
			sqlBF.append("where t.piid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, para.getString("piid"));
			sql.executeUpdate();

			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("准备重新支付数据成功");
			return prbean;
		} else {
			PRBean prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("准备重新支付数据成功");
			return prbean;
		}
	}

	/**
	 * 根据paystate、jfdzsj设置对应的流程变量
	 */
	public PRBean setOrderFruitSTM(DataObject para) throws Exception {

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate, t.jfdzsj  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("设置订单Fruit时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}

		// paystate is copied onto the execution as stored and may be null, unlike jfdzsj below.
		ProcessUtil.setEVarByEid(para.getString("eid"), "paystate", tmpds.getString(0, "paystate"));

		String jfdzsj = tmpds.getString(0, "jfdzsj");
		if (jfdzsj == null) { // 数据库中到账时间为null，到流程实例上替换为空字符串
			jfdzsj = "";
		}
		ProcessUtil.setEVarByEid(para.getString("eid"), "jfdzsj", jfdzsj);

		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("设置订单Fruit成功");

		return prbean;
	}

	/**
	 * 等待用户网银支付的看门狗，只在分钟值首位为0或1时进行查询，其余时间走向为空。
	 * 从iPay工单表中查询该工单的信息。根据信息向iBank系统中查询订单，如果工单表中记录的订单信息与iBank系统中查到的订单信息不一致，以iBank中查询到的订单信息为准，重新设置工单信息。
	 * 然后根据工单表中订单支付状态值跳转。
	 */
	public DataObject waitNetBankPayWatchdog(DataObject para) throws AppException, BusinessException {

		// Takes the first character of the minute text from DateUtil. If that text is "07" or
		// "15", the row is checked; if it is "42", the method returns an empty pathkey at once
		// without touching the database or iBank.
		String min = DateUtil.dateToString(new Date(), "min").substring(0, 1);
		DataObject result;
		if (!"0".equals(min) && !"1".equals(min)) {
			result = new DataObject();
			result.put("pathkey", "");
			return result;
		}

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("校验网银支付状态时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}

		/**
		 * 如果工单表中的信息表现为订单支付状态为“未支付”，则向iBank系统中查询订单，将查询到的结果写入工单表中。
		 */
		String paystateDB = tmpds.getString(0, "paystate");
		// iBank is queried only while the row is in state '1'. Rows in any other state go straight
		// to the re-read and routing below.
		if ("1".equals(paystateDB)) {
			ShopOrderBean orderResult = iBankUtil.queryOrderStateLightly(tmpds.getString(0, "orderid"), tmpds.getString(0, "jym"), tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
			String paystate = orderResult.getStatecode();
			String jfdzsj = orderResult.getJfdzsj();

			// 如果从iBank查询到的支付状态仍为未支付，则不更新工单
			if (!"1".equals(paystate)) {
				// The success update writes the arrival time reported by iBank. Its nvl guard only
				// overwrites a row that is still unpaid or null, so a state already written by
				// another step is kept.
				if ("2".equals(paystate)) { // 支付成功
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append("   set t.paystate='2', t.jfdzsj=? ");
					sqlBF.append(" where t.piid=? ");
					sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, jfdzsj);
					sql.setString(2, para.getString("piid"));
					sql.executeUpdate();
				} else if ("3".equals(paystate)) { // 支付失败
					sqlBF.setLength(0);
					sqlBF.append("update bpzone.ws_ipay_order t ");
					sqlBF.append("set t.paystate='3' ");
					sqlBF.append("where t.piid=? ");
					sqlBF.append("   and nvl(t.paystate, '1') = '1' ");
					sql.setSql(sqlBF.toString());
					sql.setString(1, para.getString("piid"));
					sql.executeUpdate();
				} else {
					// Any iBank state code other than 1, 2 or 3 stops the watchdog with an
					// AppException instead of routing.
					throw new AppException("校验网银支付状态时出错：piid为[" + para.getString("piid") + "]的工单查询到的网银支付状态不合法，查询到的支付状态为["
							+ paystate + "]，允许的合法值为1或2或3。");
				}
			}
		}

		/**
		 * 再次查询工单表中订单支付状态值，并根据这个支付状态值跳转相应走向。
		 */
		sqlBF.setLength(0);
		// Routing uses the state re-read from the table, not the value from iBank, because the
		// guarded updates may not have applied.
		sqlBF.append("select t.paystate,t.orderid, t.jym, t.appid, t.jfje  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, para.getString("piid"));
		tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("校验网银支付状态时出错：不存在piid为[" + para.getString("piid") + "]的工单信息。");
		}

		String paystate = tmpds.getString(0, "paystate");
		// Mapping: '2' routes to "successed", '3' to "failed", '1' to an empty pathkey (keep
		// waiting); anything else, including null, throws.
		if ("2".equals(paystate)) {
			result = new DataObject();
			result.put("pathkey", "successed");
		} else if ("3".equals(paystate)) {
			result = new DataObject();
			result.put("pathkey", "failed");
		} else if ("1".equals(paystate)) {
			result = new DataObject();
			result.put("pathkey", "");
		} else {
			throw new AppException("校验网银支付状态时出错：piid为[" + para.getString("piid") + "]的工单记录的网银支付状态不合法，当前支付状态为["
					+ paystate + "]，允许的合法值为1或2或3。");
		}

		return result;
	}

	/**
	 * Same idempotent insert as initWSSTM, but for the transfer flow: it binds twelve values and
	 * does not write rebirthpdid or jfjzrq. The existing-row check selects every column only to
	 * test whether a row is present.
	 */
	public PRBean initIPayRebirthProcessWSSTM(DataObject para) throws AppException {

		String piid = para.getString("piid");
		String eid = para.getString("eid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select * from bpzone.ws_ipay_order t " + "where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();

		PRBean prbean;
		if (tmpds != null && tmpds.rowCount() > 0) {
			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("业务[iPay转单]初始化工单成功");
		} else {
			// 转单流程会从流程分支的流程变量上取它的种子数据
			Object seedObject = ProcessUtil.getEVarByEid(eid, "_process_calleeseed");
			if (seedObject == null) {
				throw new AppException("业务[iPay转单]初始化订单时出错：未成功获取iPayRebirthSeed。");
			}
			DataObject seedDO = (DataObject) seedObject;
			sqlBF.setLength(0);
			sqlBF.append(" insert into bpzone.ws_ipay_order ");
			sqlBF.append(
					" (piid, appid, dsforderid, jgid, ywlxid, jfje, customtype, customid, customname, description, netbank_opened, biz, bljgid) values ");
			sqlBF.append(
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?) ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, piid);
			sql.setString(2, BusinessNames.APPID);
			sql.setString(3, seedDO.getString("dsforderid"));
			sql.setString(4, seedDO.getString("jgid"));
			sql.setString(5, seedDO.getString("ywlxid"));
			sql.setInt(6, seedDO.getInt("jfje"));
			sql.setString(7, seedDO.getString("customtype"));
			sql.setString(8, seedDO.getString("customid"));
			sql.setString(9, seedDO.getString("customname"));
			sql.setString(10, seedDO.getString("description"));
			sql.setString(11, seedDO.getString("biz"));
			sql.setString(12, seedDO.getString("bljgid"));
			sql.executeUpdate();

			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("业务[iPay转单]初始化工单成功");
		}

		return prbean;
	}

	/**
	 * 请求iBank单边转单
	 */
	public PRBean rollPayRequestSTM(DataObject para) throws AppException, BusinessException {

		// Inside the try, AppException and BusinessException are rethrown unchanged and any other
		// exception becomes an AppException with this step's prefix. For example, a
		// ClassCastException from a non-String oldorderid variable surfaces as an AppException.
		try {
		String piid = para.getString("piid");
		String eid = para.getString("eid");

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// The row's current orderid and jym are aliased as the new order, the one created for the
		// repayment.
		sqlBF.append("select t.orderid neworderid, t.jym newjym, t.appid  ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("请求iBank转单时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		// 重新支付过程中，产生的新订单的订单号、校验码
		String neworderid = tmpds.getString(0, "neworderid");
		if (neworderid == null || "".equals(neworderid)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的订单号为空。");
		}
		String newjym = tmpds.getString(0, "newjym");
		if (newjym == null || "".equals(newjym)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的校验码为空。");
		}

		// appid
		String appid = tmpds.getString(0, "appid");
		if (appid == null || "".equals(appid)) {
			throw new AppException("请求iBank转单时出错：piid未[" + piid + "]的工单中记录的appid为空。");
		}

		// 老订单的订单号、校验码保存在流程分支的流程变量当中
		Object oldorderidObj = ProcessUtil.getEVarByEid(eid, "oldorderid");
		if (oldorderidObj == null) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldorderid为空。");
		}
		String oldorderid = (String) oldorderidObj;
		if ("".equals(oldorderid)) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldorderid为空。");
		}

		Object oldjymObj = ProcessUtil.getEVarByEid(eid, "oldjym");
		if (oldjymObj == null) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldjym为空。");
		}
		String oldjym = (String) oldjymObj;
		if ("".equals(oldjym)) {
			throw new AppException("请求iBank转单时出错：流程分支[" + eid + "]上记录的流程变量oldjym为空。");
		}

		// 发送转单请求
		iBankUtil.rollUnilateralAccountToNewOrder(appid, oldorderid, oldjym, neworderid, newjym);
		}catch(Exception e) {
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			if (e instanceof BusinessException) {
				throw (BusinessException) e;
			}
			throw new AppException("请求iBank转单时出错：" + e.getMessage());
		}
		// The step reports ALLDONE once the request returns without an exception; the payment
		// outcome is not read here but by confirmRollPayResultSTM and
		// confirmRollPayResultWatchdog, which query iBank.
		PRBean prbean = new PRBean();
		prbean.setWorkFlag(PRBean.ALLDONE);
		prbean.setReportText("请求iBank转单结束");
		return prbean;
	}

	/**
	 * 确认转单请求结果
	 */
	public PRBean confirmRollPayResultSTM(DataObject para) throws AppException, BusinessException {

		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		// nvl reports a null paystate as '1', so a newly inserted or cleared row is treated as
		// unpaid.
		sqlBF.append(
				"select nvl(t.paystate, '1') paystate, jfdzsj, orderid, jym, appid, jfje ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("确认iBank转单结果时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		/**
		 * 1、如果工单中记录的支付状态暂时是支付成功或支付失败的，直接返回成功；
		 * 2、如果工单中记录的支付状态是未支付的，那么直接向iBank系统查询订单结果；如果工单记录和iBank系统中记录的状态不同，则重新更新工单记录。
		 */
		String payState = tmpds.getString(0, "paystate");
		PRBean prbean;
		// A row already at '2' or '3' is settled, so no iBank query is made.
		if ("2".equals(payState) || "3".equals(payState)) {
			prbean = new PRBean();
			prbean.setWorkFlag(PRBean.ALLDONE);
			prbean.setReportText("确认iBank转单结果成功");
		} else if ("1".equals(payState)) {
			String orderid = tmpds.getString(0, "orderid");
			// Uses iBank's queryOrderState, whereas waitNetBankPayWatchdog uses
			// queryOrderStateLightly.
			ShopOrderBean orderResult = iBankUtil.queryOrderState(orderid, tmpds.getString(0, "jym"),
					tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
			payState = orderResult.getStatecode();

			if (payState == null || "".equals(payState)) {
				throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果中支付状态为空。");
			} else if ("2".equals(payState)) {
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("set t.paystate=?, t.jfdzsj=?, t.yhid=? ");
				sqlBF.append("where t.piid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, payState);
				sql.setString(2, orderResult.getJfdzsj());
				sql.setString(3, orderResult.getYhid());
				sql.setString(4, piid);
				sql.executeUpdate();

				prbean = new PRBean();
				prbean.setWorkFlag(PRBean.ALLDONE);
				prbean.setReportText("确认iBank转单结果成功");
			} else if ("3".equals(payState)) {
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("set t.paystate=? ");
				sqlBF.append("where t.piid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, payState);
				sql.setString(2, piid);
				sql.executeUpdate();

				prbean = new PRBean();
				prbean.setWorkFlag(PRBean.ALLDONE);
				prbean.setReportText("确认iBank转单结果成功");
			} else if ("1".equals(payState)) {
				prbean = new PRBean();
				prbean.setWorkFlag(PRBean.NOTHINGDONE);
				prbean.setReportText("确认iBank转单结果失败");
			} else {
				throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid
						+ "]的订单查询到的转单结果不合法，查询到的结果为["
						+ payState + "]，合法状态为1或2或3。");
			}
		} else {
			throw new AppException(
					"确认iBank转单结果时出错：piid为[" + piid + "]的工单中记录的支付状态不合法，当前状态为["
							+ payState + "]，合法状态为1或2或3。");
		}

		return prbean;
	}

	/**
	 * Same query, iBank check and updates as confirmRollPayResultSTM, but returns a route:
	 * "confirm" once the row is or becomes '2' or '3', and an empty pathkey while iBank still
	 * reports '1'. Invalid or empty states throw in the same way.
	 */
	public DataObject confirmRollPayResultWatchdog(DataObject para) throws AppException, BusinessException {

		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(
				"select nvl(t.paystate, '1') paystate, jfdzsj, orderid, jym, appid, jfje ");
		sqlBF.append("from bpzone.ws_ipay_order t  ");
		sqlBF.append("where t.piid=?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("确认iBank转单结果时出错：不存在piid为[" + piid + "]的工单信息。");
		}

		/**
		 * 1、如果工单中记录的支付状态暂时是支付成功或支付失败的，直接返回确认走向；
		 * 2、如果工单中记录的支付状态是未支付的，那么直接向iBank系统查询订单结果；如果工单记录和iBank系统中记录的状态不同，则重新更新工单记录。
		 */
		String payState = tmpds.getString(0, "paystate");
		DataObject result;
		if ("2".equals(payState) || "3".equals(payState)) {
			result = new DataObject();
			result.put("pathkey", "confirm");
		} else if ("1".equals(payState)) {
			String orderid = tmpds.getString(0, "orderid");
			ShopOrderBean orderResult = iBankUtil.queryOrderState(orderid, tmpds.getString(0, "jym"),
					tmpds.getString(0, "appid"), tmpds.getInt(0, "jfje"));
			payState = orderResult.getStatecode();

			if (payState == null || "".equals(payState)) {
				throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果中支付状态为空。");
			} else if ("3".equals(payState)) {
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("set t.paystate=? ");
				sqlBF.append("where t.piid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, payState);
				sql.setString(2, piid);
				sql.executeUpdate();

				result = new DataObject();
				result.put("pathkey", "confirm");
			} else if ("2".equals(payState)) {
				sqlBF.setLength(0);
				sqlBF.append("update bpzone.ws_ipay_order t ");
				sqlBF.append("set t.paystate=?, t.jfdzsj=?, t.yhid=? ");
				sqlBF.append("where t.piid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, payState);
				sql.setString(2, orderResult.getJfdzsj());
				sql.setString(3, orderResult.getYhid());
				sql.setString(4, piid);
				sql.executeUpdate();

				result = new DataObject();
				result.put("pathkey", "confirm");
			} else if ("1".equals(payState)) {
				result = new DataObject();
				result.put("pathkey", "");
			} else {
				throw new AppException("确认iBank转单结果时出错：订单号为[" + orderid + "]的订单查询到的转单结果不合法，查询到的结果为["
						+ payState + "]，合法状态为1或2或3。");
			}
		} else {
			throw new AppException(
					"确认iBank转单结果时出错：piid为[" + piid + "]的工单中记录的支付状态不合法，当前状态为["
							+ payState + "]，合法状态为1或2或3。");
		}

		return result;
	}

	/**
	 * Routes on the Activiti runtime task for this execution, read from act_ru_task in the schema
	 * named by ProcessConstants.ACTIVITI_DB_NAME.
	 */
	public DataObject paySucceedReportWatchdog(DataObject para) throws AppException, BusinessException {
		String eid = para.getString("eid");

		StringBuffer sqlBF = new StringBuffer();
		Date now = new Date();
		long dqsj = now.getTime();
		sqlBF.setLength(0);
		sqlBF.append(" select a.create_time_ createtime, a.assignee_ assignee ");
		sqlBF.append("   from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a ");
		sqlBF.append("  where a.execution_id_ = ? ");
		// Rows with a null create time are excluded, so the getDate below always has a value to
		// convert.
		sqlBF.append("    and a.create_time_ is not null ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, eid);
		DataStore ds = sql.executeQuery();
		DataObject result;
		// Exactly one task is required. With zero tasks, or with several, the empty pathkey is
		// returned.
		if (ds.rowCount() == 1) {
			String assignee = ds.getString(0, "assignee");
			// An unassigned task routes to "gonext" at once, whatever its age.
			if ("".equals(assignee) || assignee == null) {
				result = new DataObject();
				result.put("pathkey", "gonext");
				return result;
			} else {
				Date createtime = ds.getDate(0, "createtime");
				long createtime_long = createtime.getTime();
				// 任务已分配超过30分钟则继续下一步
				if (Math.abs(dqsj - createtime_long) >= 1000 * 60 * 30) {
					result = new DataObject();
					result.put("pathkey", "gonext");
				} else {
					result = new DataObject();
					result.put("pathkey", "");
				}
				return result;
			}
		} else {
			result = new DataObject();
			result.put("pathkey", "");
			return result;
		}

	}
}
