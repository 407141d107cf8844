/*
 * Builds print HTML for a process instance from a configured template and the instance's
 * work-sheet data. getWDH and getWIH each resolve the pdaid from the piid, read a single template
 * id (column wpt or wit) from bpzone.process_define_in_activiti, and hand it to
 * getWSHtmlByTemplet. That method fetches the main data object through getWSDataByWsofullname and
 * loads it into one SPrinter without key prefixes. It then repeats the fetch for every configured
 * row of bpzone.loadws, prefixing those keys with the row's wsdid. Data is fetched either by
 * reflection on a local class or through a service of another app, and printing uses the instance
 * variable "biz".
 */
package com.solvovex.apps.process.component.wsPrint;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.smartPrinter.DataStoreLoader;
import com.solvovex.framework.smartPrinter.SPrinter;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class WSPrint {

	/**
	 * 根据piid取流程定义中配置的工单打印模板(wpt)，生成工单打印html
	 * 
	 * @param piid
	 *            流程实例ID
	 * @return
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String getWDH(String piid) throws AppException, BusinessException {
		// 1.根据piid取pdaid

		ProcessBPO bpo = new ProcessBPO();
		// A null or blank pdaid stops here with a BusinessException, before any template query
		// runs.
		String pdaid = bpo.getPdaidByPiid(piid);
		if (pdaid == null || pdaid.trim().isEmpty()) {
			throw new BusinessException("根据piid【" + piid + "】取到的pdaid为空，请联系开发人员！");
		}
		// 2.取流程实例定义中打印模板
		Sql sql = new Sql();
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append(" select  wpt ");
		sqlBuf.append(" from   bpzone.process_define_in_activiti t ");
		sqlBuf.append(" where  t.pdaid=?  ");
		sql.setSql(sqlBuf.toString());
		sql.setString(1, pdaid);
		// Only the first row is read; no rows gives an AppException, and a blank wpt gives a
		// second one below.
		DataStore vdsWS = sql.executeQuery();
		if (vdsWS == null || vdsWS.rowCount() == 0) {
			throw new AppException("未配置工单信息，请联系开发人员。");
		}
		String wdt = vdsWS.getString(0, "wpt");
		if (wdt == null || wdt.trim().isEmpty()) {
			throw new AppException("未取到工单打印模板，请联系开发人员");
		}
		// The wpt value becomes dygsid, and getWSHtmlByTemplet resolves the pdaid again from the
		// same piid.
		return getWSHtmlByTemplet(piid, wdt);

	}

	/**
	 * 根据piid取流程定义中配置的收件单模板(wit)，生成收件单打印html
	 * 
	 * @param piid
	 *            流程实例ID
	 */
	public String getWIH(String piid) throws AppException, BusinessException {

		// 1.根据piid取pdaid
		ProcessBPO bpo = new ProcessBPO();
		String pdaid = bpo.getPdaidByPiid(piid);
		if (pdaid == null || pdaid.trim().isEmpty()) {
			throw new BusinessException("根据piid【" + piid + "】取到的pdaid为空，请联系开发人员！");
		}
		// 2.取流程实例定义中打印模板
		Sql sql = new Sql();
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append(" select wit ");
		sqlBuf.append(" from   bpzone.process_define_in_activiti t ");
		sqlBuf.append(" where  t.pdaid=?  ");
		sql.setSql(sqlBuf.toString());
		sql.setString(1, pdaid);
		DataStore vdsWS = sql.executeQuery();
		if (vdsWS == null || vdsWS.rowCount() == 0) {
			throw new AppException("未配置工单信息，请联系开发人员。");
		}
		// Same lookup as getWDH but on the wit column, so the two differ only in which template id
		// reaches the printer.
		String wit = vdsWS.getString(0, "wit");
		if (wit == null || wit.trim().isEmpty()) {
			throw new AppException("未取到工单打印模板，请联系开发人员！");
		}
		return getWSHtmlByTemplet(piid, wit);
	}

	/**
	 * 生成打印html
	 * 
	 * @param piid
	 *            流程实例ID
	 * @param dygsid
	 *            打印工单模版id
	 * @return
	 */
	public String getWSHtmlByTemplet(String piid, String dygsid) throws AppException, BusinessException {
		// 0.初始化变量
		ProcessBPO bpo = new ProcessBPO();
		String pdaid = bpo.getPdaidByPiid(piid);
		if (pdaid == null || pdaid.trim().isEmpty()) {
			throw new BusinessException("根据piid【" + piid + "】取到的pdaid为空，请联系开发人员！");
		}
		Sql sql = new Sql();

		// 1.主数据和其他实体数据处理，关联查询
		// 1.1 获取WSO全路径
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		// The WSO class name and its app id both come from the PDABean, and either one being blank
		// aborts before any data is fetched.
		String wsoName = pdaBean.getWso_fullname();
		String wso_appid = pdaBean.getWso_appid();
		if (wsoName == null || wsoName.trim().isEmpty()) {
			throw new AppException("未配置WSO全路径，请联系开发人员");
		}
		if (wso_appid == null || wso_appid.trim().isEmpty()) {
			throw new AppException("未配置WSO_APPID，请联系开发人员");
		}

		// 1.2 获取WSO的值
		DataObject result = getWSDataByWsofullname(piid, wso_appid, wsoName);
		if (result == null) {
			throw new BusinessException("未取到本工单数据，请联系开发人员。");
		}

		// 1.3 放到打印参数中
		SPrinter sprinter = new SPrinter();
		// Keys of the main data go in unprefixed, so the template reads them by their plain names.
		putDOToJR(result, sprinter);

		// 2.工单管理多工单数据查询
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.setLength(0);
		sqlBuf.append(" select wsdid,wsoname,wso_appid ");
		sqlBuf.append(" from bpzone.loadws ");
		sqlBuf.append(" where pdaid = ? ");
		sql.setSql(sqlBuf.toString());
		sql.setString(1, pdaid);
		DataStore vdsloadws = sql.executeQuery();
		// Rows are checked in order: a blank wsdid throws even when the row has no wsoname,
		// because that check runs first.
		for (int i = 0; i < vdsloadws.rowCount(); i++) {
			// 载入的工单数据以"wsdid.key"的形式放至参数中

			String wsdid = vdsloadws.getString(i, "wsdid");
			String wsoname = vdsloadws.getString(i, "wsoname");
			String wso_appid_load = vdsloadws.getString(i, "wso_appid");
			if (wsdid == null || wsdid.trim().isEmpty()) {
				throw new AppException("未取到的载入的工单wsdid为空，请联系开发人员。");
			}
			// 2.1 未配置WSO的载入工单跳过，已配置的必须有WSO_APPID

			if (wsoname == null || wsoname.trim().isEmpty()) {
				// A row with no wsoname is skipped without error, but a row that has one must also
				// carry a wso_appid.
				continue;
			}
			if (wso_appid_load == null || wso_appid_load.trim().isEmpty()) {
				// The index in the message is the zero-based row position in the loadws result.
				throw new AppException("根据pdaid【" + pdaid + "】取到的载入的工单中第【" + i + "】个工单的wso_appid为空，请联系开发人员。");
			}
			// 2.2根据WSO类和全路径获取WSO所有值
			DataObject result_load = getWSDataByWsofullname(piid, wso_appid_load, wsoname);
			if (result_load == null) {
				throw new BusinessException("没有查询到工单【" + wsdid + "】的信息，请联系开发人员。");
			}

			// Each loaded key becomes wsdid + "." + key, e.g. wsdid "A1" with key "name" gives
			// "A1.name", so it stays apart from the unprefixed main keys.
			putLoadWSDOToJR(wsdid, result_load, sprinter);

		}
		// 3.输出html
		String pBiz = (String) ProcessUtil.getTEEVarByPiid(piid, "biz");
		return sprinter.print(pBiz, dygsid);
	}

	private DataObject getWSDataByWsofullname(String piid, String wso_appid, String wsoname)
			throws AppException, BusinessException {

		DataObject vdo;
		String app_current = BusinessNames.APPID;
		// Reflection runs in this JVM only when the app id equals BusinessNames.APPID or the
		// literal "SEFSupportApp"; any other id goes through a service call. Callers have already
		// rejected a blank app id.
		if (wso_appid.equals(app_current) || wso_appid.equals("SEFSupportApp")) {
			try {
				// newInstance needs an accessible no-argument constructor on the named class.
				Class<?> simpleClass = Class.forName(wsoname);
				Object simpelObject = simpleClass.newInstance();
				// getDeclaredMethod finds only a getWSData(DataObject) declared on that class
				// itself, not an inherited one; setAccessible lets a non-public one be called.
				Method simpleMethod = simpleClass.getDeclaredMethod("getWSData", new Class[] { DataObject.class });
				simpleMethod.setAccessible(true);
				// 构造输入参数变量
				DataObject para = new DataObject();
				para.put("piid", piid);
				// The input DataObject carries only "piid", and the return value is cast to
				// DataObject, so a null return reaches the caller's null check.
				vdo = (DataObject) simpleMethod.invoke(simpelObject, new Object[] { para });
			} catch (ClassNotFoundException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (InstantiationException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (SecurityException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (NoSuchMethodException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (IllegalArgumentException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (IllegalAccessException e) {
				throw new AppException("调用ProcessUtil.getWSHtmlByTemplet出错：" + e);
			} catch (InvocationTargetException e) {
				// The cause is unwrapped so a BusinessException or AppException thrown inside
				// getWSData reaches the caller unchanged; any other cause is wrapped in an
				// AppException.
				Throwable t = e.getCause();
				if (t instanceof BusinessException)
					throw (BusinessException) t;
				else if (t instanceof AppException)
					throw (AppException) t;
				else
					throw new AppException(t);
			}
		} else {
			// 通过其他应用的服务调用WSO方法
			String serviceName = wso_appid + "_AFSService";
			DataObject paraWSData = new DataObject();
			paraWSData.put("wsoFullName", wsoname);
			paraWSData.put("wsoMethodName", "getWSData");
			paraWSData.put("piid", piid);
			vdo = LocalServiceClient.invokeService(serviceName, "getWSData", paraWSData);
		}

		return vdo;
	}

	/**
	 * 工单直接读取WSO内容
	 * 
	 * @param para
	 *            DataObject
	 * @param sprinter
	 *            SPrinter
	 */
	private void putDOToJR(DataObject para, SPrinter sprinter) {
		// Nested DataObject values are dropped, DataStore values are wrapped in a DataStoreLoader
		// so the template can iterate them, and every other value is passed as is.
		Iterator<Map.Entry<String, Object>> paraKeyIterator = para.entrySet().iterator();
		while (paraKeyIterator.hasNext()) {
			Map.Entry<String, Object> e = paraKeyIterator.next();
			Object value = e.getValue();
			String key = e.getKey();

			if (value instanceof DataObject) {
				// 嵌套的DataObject不放入打印参数
			} else if (value instanceof DataStore) {
				DataStore vdsvalue = (DataStore) value;
				DataStoreLoader dataset = new DataStoreLoader(vdsvalue);
				sprinter.putPara(key, dataset);
			} else {
				sprinter.putPara(key, value);
			}
		}
	}

	/**
	 * 多工单读取WSO内容
	 * 
	 * @param wsdid
	 *            载入工单id，作为参数名前缀
	 * @param para
	 *            DataObject
	 * @param sprinter
	 *            SPrinter
	 */
	private void putLoadWSDOToJR(String wsdid, DataObject para, SPrinter sprinter) {
		Iterator<Map.Entry<String, Object>> paraKeyIterator = para.entrySet().iterator();
		while (paraKeyIterator.hasNext()) {
			Map.Entry<String, Object> e = paraKeyIterator.next();
			Object value = e.getValue();
			String key = e.getKey();

			if (value instanceof DataObject) {
				// 嵌套的DataObject不放入打印参数
			} else if (value instanceof DataStore) {
				DataStore vdsvalue = (DataStore) value;
				DataStoreLoader dataset = new DataStoreLoader(vdsvalue);
				// Same routing as putDOToJR, differing only in the wsdid-dot prefix on each
				// parameter name.
				sprinter.putPara(wsdid + "." + key, dataset);
			} else {
				sprinter.putPara(wsdid + "." + key, value);
			}
		}
	}
}
