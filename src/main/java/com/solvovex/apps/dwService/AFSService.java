/*
 * Exposes this app's BKO and WSO calls to other apps. Each method forwards its parameters to one
 * AFSServiceBPO method under the default organisation and a fresh CurrentUser. The bookkeeping and
 * STM calls reshape the BPO result into jzbz and result; the rest return it unchanged.
 */
package com.solvovex.apps.dwService;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

/**
 * 微服务“appid_AFSService”：其他应用通过它调用本应用的BKO、WSO，业务由AFSServiceBPO完成。
 * ws_bookkeeping、doSTM收到的类名、方法名为bkoFullName、bkoMethodName，返回jzbz、result。
 */
public class AFSService extends SIO {
	/**
	 * One BPO per service instance, shared by all of its calls.
	 */
	BPO mbpo = new AFSServiceBPO();

	public DataObject ws_bookkeeping(DataObject para) throws Exception {
		return toJzbz(mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "executeBKO", para, new CurrentUser()));
	}

	public DataObject doSTM(DataObject para) throws Exception {
		// The bko keys are copied, not renamed, so the BPO sees both sets of names.
		para.put("wsoFullName", para.getString("bkoFullName"));
		para.put("wsoMethodName", para.getString("bkoMethodName"));
		return toJzbz(mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "executeSTM", para, new CurrentUser()));
	}

	public DataObject doWatchdog(DataObject para) throws Exception {
		return mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doWatchdog", para, new CurrentUser());
	}

	public DataObject getWSData(DataObject para) throws Exception {
		return mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWSData", para, new CurrentUser());
	}

	public DataObject getPolabel(DataObject para) throws Exception {
		return mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPolabel", para, new CurrentUser());
	}

	private DataObject toJzbz(DataObject bpoResult) throws Exception {
		DataObject result = new DataObject();
		// workFlag becomes jzbz and reportText becomes result; every other key of the BPO result
		// is dropped.
		result.put("jzbz", bpoResult.getString("workFlag"));
		result.put("result", bpoResult.getString("reportText"));
		return result;
	}
}
