/*
 * Runs one remote transaction for a single business row, tracking its progress in a status column
 * and a transaction-id column of a table that the subclass names in init. doTS reads the row: a
 * row not yet started gets a new transaction id from the trading service and is moved to status 3
 * by a guarded update, which is committed before the remote call. A row already at status 3 is
 * sent again with its stored id, and a row at status 1 is reported as done. callService sends the
 * subclass's ticket, writes the result back into the status, runs the matching subclass callback,
 * and then checks that the callback left the status alone. Every statement is built and run in
 * turn on the single Sql object held by the instance.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.TaskUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public abstract class PTO {
	/**
	 * The table and column names here are set through setPTOColumns, and the service names through
	 * setTradingSevice; doTS refuses to run while any of them is null or empty.
	 */
	private String eidColumnName;
	private String tsidColumnName;
	private String tradingFlagColumnName;
	private String wstableName;
	private String tradingServiceName;
	private String tradingMethodName;
	/**
	 * Read from the request in doTS and kept on the instance, so driveProcessGoPrevious has
	 * something to act on only after doTS has run.
	 */
	private String tid;
	/**
	 * Given in seconds; callService multiplies it by 1000 when calling the service, so the default
	 * 60 becomes 60000 milliseconds.
	 */
	private int waittime = 60;
	public CurrentUser cuser;

	/**
	 * 本方法只能在子类的init方法中调用，调用完成后，子类通过此方法所设置的参数值供doTS方法调用。
	 * 
	 * @param wstableName
	 *            一张业务表的名称。不允许为空。
	 * @param eidColumnName
	 *            业务KEY字段的名称。不允许为空。
	 * @param tsidColumnName
	 *            交易辨识号字段的名称。交易辨识号在交易前产生，用于记录交易的唯一标识。不允许为空。
	 * @param tradingFlagColumnName
	 *            交易状态字段的名称。该字段记录了当前交易的状态， 1表示交易完成， 2或空表示交易未进行， 3表示交易进行中，
	 *            其它值都是非法值。不允许为空。
	 * @throws AppException
	 */
	protected void setPTOColumns(String wstableName, String eidColumnName,
			String tsidColumnName, String tradingFlagColumnName)
			throws AppException {
		// Each argument is rejected when null or empty, so a half-filled configuration is never
		// stored.
		if (wstableName == null || "".equals(wstableName)) {
			throw new AppException("调用setPTOColumns出错：wstableName不能为空。");
		}
		if (eidColumnName == null || "".equals(eidColumnName)) {
			throw new AppException("调用setPTOColumns出错：eidColumnName不能为空。");
		}
		if (tsidColumnName == null || "".equals(tsidColumnName)) {
			throw new AppException("调用setPTOColumns出错：tsidColumnName不能为空。");
		}
		if (tradingFlagColumnName == null || "".equals(tradingFlagColumnName)) {
			throw new AppException(
					"调用setPTOColumns出错：tradingFlagColumnName不能为空。");
		}

		this.wstableName = wstableName;
		this.eidColumnName = eidColumnName;
		this.tsidColumnName = tsidColumnName;
		this.tradingFlagColumnName = tradingFlagColumnName;
	}

	/**
	 * 本方法只能在子类的init方法中调用，调用完成后，子类通过此方法所设置的参数值供doTS方法调用。
	 * 
	 * @param tradingServiceName
	 *            远程交易服务名。不允许为空。
	 * @param tradingMethodName
	 *            远程交易请求服务路由码。不允许为空。
	 * @throws AppException
	 */
	protected void setTradingSevice(String tradingServiceName,
			String tradingMethodName) throws AppException {
		if (tradingServiceName == null || "".equals(tradingServiceName)) {
			throw new AppException("调用setTradingSevice出错：tradingServiceName不能为空。");
		}
		if (tradingMethodName == null || "".equals(tradingMethodName)) {
			throw new AppException("调用setTradingSevice出错：tradingMethodName不能为空。");
		}

		this.tradingServiceName = tradingServiceName;
		this.tradingMethodName = tradingMethodName;
	}

	/**
	 * 本方法只能在子类的init方法中调用，调用完成后，子类通过此方法所设置的参数值供doTS方法调用。
	 * 
	 * @param waittime
	 *            表示等待远程交易的时间，单位为秒。缺省为60秒。用户可以设置的最小等待时间为60秒。传入的值为60以上的值有效。
	 * @throws AppException
	 */
	protected void setWaitTime(int waittime) throws AppException {
		// Values below 60 are rejected: 59 throws, and 60 is the smallest value accepted.
		if (waittime < 60) {
			throw new AppException("调用setWaitTime出错：服务超时时间最小值为60秒。");
		}
		this.waittime = waittime;
	}

	/**
	 * 远程交易的核心，远程交易在此完成。
	 * 
	 * @param para
	 *            该参数中需要包含业务ID，键为eid
	 * @return
	 * @throws AppException
	 */
	public PRBean doTS(DataObject para) throws AppException {
		// init runs at the start of every doTS call, before the checks, so it must call the
		// setters on each pass.
		init();
		if (wstableName == null || "".equals(wstableName)) {
			throw new AppException("调用doTS出错：未在init方法中初始化参数wstableName。");
		}
		if (eidColumnName == null || "".equals(eidColumnName)) {
			throw new AppException("调用doTS出错：未在init方法中初始化参数eidColumnName。");
		}
		if (tsidColumnName == null || "".equals(tsidColumnName)) {
			throw new AppException("调用doTS出错：未在init方法中初始化参数tsidColumnName。");
		}
		if (tradingFlagColumnName == null || "".equals(tradingFlagColumnName)) {
			throw new AppException(
					"调用doTS出错：未在init方法中初始化参数tradingFlagColumnName。");
		}
		if (tradingServiceName == null || "".equals(tradingServiceName)) {
			throw new AppException(
					"调用doTS出错：未在init方法中初始化参数tradingServiceName。");
		}
		if (tradingMethodName == null || "".equals(tradingMethodName)) {
			throw new AppException("调用doTS出错：未在init方法中初始化参数tradingMethodName。");
		}

		// 取eid
		String eid = para.getString("eid");

		// 取tid
		tid = para.getString("tid");
		if (tid == null || "".equals(tid)) {
			throw new AppException("调用doTS出错：传入的tid为空，eid为[" + eid + "]");
		}

		// 取tsid和业务状态
		if (DatabaseSessionUtil.getDBType() == 0)// oracle
		{
			sql.setSql("select " + tsidColumnName + " , "
					+ "nvl(" + tradingFlagColumnName + ", '2') "+ tradingFlagColumnName + " from "
					+ wstableName + " where " + eidColumnName + " = ? ");

		} else if (DatabaseSessionUtil.getDBType() == 1)// postgre
		{
			sql.setSql("select " + tsidColumnName + " , "
					+ "COALESCE(" + tradingFlagColumnName + ", '2') "+ tradingFlagColumnName + " from "
					+ wstableName + " where " + eidColumnName + " = ? ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
	
		sql.setString(1, eid);
		DataStore ptoVds = sql.executeQuery();
		// Exactly one row must match the key; both zero rows and several rows are errors.
		if (ptoVds == null || ptoVds.rowCount() == 0) {
			throw new AppException("调用doTs出错：表[" + wstableName + "]中不存在"
					+ eidColumnName + "=" + eid + "的数据。");
		} else if (ptoVds.rowCount() > 1) {
			throw new AppException("调用doTs出错：表[" + wstableName + "]中存在多行"
					+ eidColumnName + "=" + eid + "的数据。");
		}

		String tradingFlag = ptoVds.getString(0, tradingFlagColumnName);
		String tsid = ptoVds.getString(0, tsidColumnName);
		// The query already turns null into '2', but an empty status still reaches this test and
		// is also treated as not started.
		if (tradingFlag == null || "".equals(tradingFlag)
				|| "2".equals(tradingFlag)// 交易未进行，调用远程交易，进行校验，并改变状态为“交易进行中”
		) {
			// A new id replaces the one read from the row, so every fresh attempt runs under its
			// own transaction id.
			tsid = getTsid();
			if (DatabaseSessionUtil.getDBType() == 0)// oracle
			{
				// The WHERE clause applies the change only while the status, with null read as
				// '2', is still '2', so the step from not-started to in-progress happens at most
				// once.
				sql.setSql("update " + wstableName + " set "
						+ tradingFlagColumnName + "=?, " + tsidColumnName
						+ "=? where " + eidColumnName + "=? "+" and "+"nvl(" + tradingFlagColumnName+",?"
								+ ")=?");

			} else if (DatabaseSessionUtil.getDBType() == 1)// postgre
			{
				sql.setSql("update " + wstableName + " set "
						+ tradingFlagColumnName + "=?, " + tsidColumnName
						+ "=? where " + eidColumnName + "=? "+" and "+"COALESCE(" + tradingFlagColumnName+",?"
						+ ")=?");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
						+ DatabaseSessionUtil.getDBType() + "】，不支持。");
			}
		
			// Parameter 1 is the new status '3' and 2 is the new id; 3 is the key, 4 is the value
			// substituted for null, and 5 is the status the row must still hold.
			sql.setString(1, "3");
			sql.setString(2, tsid);
			sql.setString(3, eid);
			sql.setString(4,"2");
			sql.setString(5,"2");

			// A count of 0 means the row no longer had status '2' when the update ran, for example
			// because a concurrent doTS got there first, so this request stops without committing.
			int mod_count = sql.executeUpdate();
			if (mod_count == 0)// 此处不进行commit，通过update时判断交易标志是否是2,防止并发进来的doTs请求同时进行交易
			{
				throw new AppException("调用doTS出错：发起doTS请求时，产生并发错误。"
						+ "您可以尝试重做，以解决此问题。");
			} else// 只有一个进程能将后面的access提交获得成功，其他并发的都会失败。
			{
				// Committing before the remote call keeps status 3 and the id stored even if the
				// call fails or times out, so a later doTS takes the status-3 branch and resends
				// the same id.
				Transaction tm = TransactionManager.getTransaction();
				tm.commit();
				return callService(tsid, eid);
			}
		} else {
			// Status '1' returns ALLDONE at once without contacting the service.
			if (tradingFlag.equals("1")) {
				PRBean bean = new PRBean();
				bean.setWorkFlag(PRBean.ALLDONE);
				bean.setReportText("交易完成");
				return bean;
			} else if (tradingFlag.equals("3")) {
				// Status '3' means an earlier attempt did not record a result, so the request is
				// sent again with the id already stored.
				return callService(tsid, eid);
			} else {
				throw new AppException("调用doTS出错：表[" + wstableName + "]中"
						+ eidColumnName + "=" + eid + "的值" + tradingFlagColumnName
						+ "不合法。");
			}
		}
	}

	private PRBean callService(String tsid, String eid) throws AppException {
		// 取tac
		DataObject tac = getTACByEid(eid);
		if (tac == null) {
			throw new AppException("调用doTS出错：通过方法getTAC获取的请求票据为空");
		}

		if (!tac.containsKey("tsid")) {
			throw new AppException("调用doTs出错：getTAC返回的请求票据必须包含key[tsid]");
		}
		String tsidInTAC = tac.getString("tsid");// 此处需要验证tac中的tsid字段与数据库中的tsid一致
		if (!tsidInTAC.equals(tsid)) {
			throw new AppException("调用doTS出错：getTAC中的tsid与数据库中的tsid不一致。");
		}

		// The application id is added to the ticket under caa303 before the ticket is turned into
		// XML.
		tac.put("caa303", BusinessNames.APPID);

		// 远程调用
		DataObject servicePara = new DataObject();
		servicePara.put("tsid", tsid);
		servicePara.put("eid", eid);
		// The ticket is sent as an XML string next to the plain tsid and eid values.
		servicePara.put("tac", XMLUtil.DataObjectToXmlString(tac));

		DataObject tc = null;
		try {
			tc = LocalServiceClient.invokeServiceWithWaitTime(
					tradingServiceName, tradingMethodName, servicePara, waittime * 1000);
		} catch (BusinessException e) {
			throw new AppException(e);
		}

		// The reply field tsflag decides the outcome: '1' is success, '2' is refusal, and any
		// other value throws.
		String tradingflag = tc.getString("tsflag");
		if ("1".equals(tradingflag))// 交易成功
		{
			// The success update matches the row by transaction id rather than by key.
			sql.setSql("update " + wstableName + " set "
					+ tradingFlagColumnName + "=?  where "
					+ tsidColumnName + "=? ");
			sql.setString(1, "1");
			sql.setString(2,tsid);
			sql.executeUpdate();
			// The callback runs after the status is set to '1', and a null text it returns becomes
			// an empty report.
			String doneText = callbackWhenTSDone(eid, tc);
			if (doneText == null) {
				doneText = "";
			}
			// The row is read again to confirm it still has status '1', so any change the callback
			// made to the status column ends in an exception.
			sql.setSql("select " + eidColumnName + " from " + wstableName
					+ " where " + eidColumnName + " =? and "
					+ tradingFlagColumnName + "=?");
			sql.setString(1, eid);
			sql.setString(2, "1");
			DataStore checkDoneVds = sql.executeQuery();
			if (checkDoneVds == null || checkDoneVds.rowCount() == 0) {
				throw new AppException("调用doTS出错：子类方法callbackWhenTSDone不允许修改表["
						+ wstableName + "]中列[" + tradingFlagColumnName
						+ "]的值。");
			}

			PRBean tsPRBean = new PRBean();
			tsPRBean.setWorkFlag(PRBean.ALLDONE);
			tsPRBean.setReportText(doneText);
			return tsPRBean;

		} else if ("2".equals(tradingflag))// 交易失败
		{
			// A refusal clears the id to an empty string and sets the status back to '2', so the
			// next doTS starts over with a new id.
			sql.setSql("update " + wstableName + " set "
					+ tsidColumnName + "=?, " + tradingFlagColumnName
					+ "=?  where " + eidColumnName + "=? ");
			sql.setString(1, "");
			sql.setString(2, "2");
			sql.setString(3, eid);
			sql.executeUpdate();
			String refusedText = callbackWhenTSRefused(eid, tc);
			if (refusedText == null) {
				refusedText = "";
			}
			// This is the same check as on success, except that the status expected after the
			// refusal callback is '2'.
			sql.setSql("select " + eidColumnName + " from " + wstableName
					+ " where " + eidColumnName + " =? and "
					+ tradingFlagColumnName + "=?");
			sql.setString(1, eid);
			sql.setString(2, "2");
			DataStore checkDoneVds = sql.executeQuery();
			if (checkDoneVds == null || checkDoneVds.rowCount() == 0) {
				throw new AppException("调用doTS出错：子类方法callbackWhenTSDone不允许修改表["
						+ wstableName + "]中列[" + tradingFlagColumnName
						+ "]的值。");
			}

			PRBean tsPRBean = new PRBean();
			// A refusal is reported as NOTHINGDONE with the text from the callback.
			tsPRBean.setWorkFlag(PRBean.NOTHINGDONE);
			tsPRBean.setReportText(refusedText);
			return tsPRBean;
		} else {
			throw new AppException("调用服务名为[" + tradingServiceName + "]，方法名为["
					+ tradingMethodName + "]的服务失败：返回结果不合法,返回结果只能为1或2");
		}
	}

	/**
	 * 请求交易辨识号的方法
	 * 
	 * @return
	 * @throws AppException
	 */
	private String getTsid() throws AppException {
		String serviceName = tradingServiceName;
		if (serviceName == null || "".equals(serviceName)) {
			throw new AppException(
					"调用doTS出错：未在init方法中初始化参数tradingServiceName。");
		}

		DataObject para = new DataObject();
		DataObject object = null;
		try {
			// The method name getTsid is fixed, and the request has no parameters; the new id is
			// read from the tsid field of the reply.
			object = LocalServiceClient.invokeService(serviceName, "getTsid",
					para);
		} catch (BusinessException e) {
			throw new AppException(e);
		}

		return object.getString("tsid");
	}

	/**
	 * The returned ticket must contain a tsid equal to the one stored for eid, or callService
	 * throws.
	 */
	protected abstract DataObject getTACByEid(String eid) throws AppException;

	/**
	 * The returned text becomes the report text; the callback must not change the status column,
	 * which is checked after it returns.
	 */
	protected abstract String callbackWhenTSDone(String eid, DataObject trc)
			throws AppException;

	protected abstract String callbackWhenTSRefused(String eid, DataObject trc)
			throws AppException;

	/**
	 * Implementations must call setPTOColumns and setTradingSevice here, and may call setWaitTime;
	 * doTS calls this method first on every run.
	 */
	protected abstract void init() throws AppException;

	/**
	 * A single Sql object is reused for every statement, each set up with setSql and setString and
	 * then executed.
	 */
	protected Sql sql = new Sql();

	/**
	 * 方便子类对用户进行访问
	 * 
	 * @return
	 */
	protected CurrentUser getCuser() {
		return cuser;
	}

	public void setCuser(CurrentUser cuser) {
		this.cuser = cuser;
	}

	/**
	 * 当前任务的模板为AUTWithPre时，流程尝试执行后退
	 * 
	 * @throws AppException
	 */
	protected void driveProcessGoPrevious() throws AppException {
		// Only when doTS has set tid and the task's template id is AUTWithPre is the task
		// completed with btn_goPrevious as user anonymous. Any exception is printed and not
		// rethrown, so the caller gets no sign of failure.
		if (tid != null && !"".equals(tid)) {
			TIBean tibean = new TIBean(tid);
			String tdid = tibean.getTdid();
			if ("AUTWithPre".equals(tdid))
			{
				try {
					CurrentUser temp = new CurrentUser();
					temp.setUserid("anonymous");
					TaskUtil.completeTask(tid, "btn_goPrevious", temp);// 执行后退
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
